package com.zensalix.player;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VFAgentSunOSTest {

	@Test
	void theSunosPlayerIsLaunchedOnSolaris(@TempDir File dir) throws Exception {
		TestPage page = new TestPage(dir, "sunos", false);
		VFAgent agent = page.agent();
		// this JDK's process launcher knows no SunOS: ready it before the name changes
		Runtime.getRuntime().exec(new String[] { "true" }).waitFor();
		// Only the property changes; the settings hold only sunos entries, so init must pick that
		// player.
		System.setProperty("os.name", "SunOS");
		agent.init();
		assertEquals(TestPage.OPTIONS, page.launchedWith());
	}
}
