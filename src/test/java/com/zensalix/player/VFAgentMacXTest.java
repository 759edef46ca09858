/*
 * Checks that with os.name set to Mac OS X, init launches the osx player with the page's options.
 */
package com.zensalix.player;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VFAgentMacXTest {

	@Test
	void theOsxPlayerIsLaunchedOnAMac(@TempDir File dir) throws Exception {
		TestPage page = new TestPage(dir, "osx", false);
		VFAgent agent = page.agent();
		System.setProperty("os.name", "Mac OS X");
		agent.init();
		assertEquals(TestPage.OPTIONS, page.launchedWith());
	}
}
