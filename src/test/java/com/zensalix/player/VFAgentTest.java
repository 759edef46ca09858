/*
 * Checks both steps of the agent on a Linux page: init launches the player with the vfcla options,
 * then start shows dispatch.html.
 */
package com.zensalix.player;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.net.URL;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VFAgentTest {

	@Test
	void initLaunchesThePlayerWithThePageOptionsAndStartDispatches(@TempDir File dir) throws Exception {
		TestPage page = new TestPage(dir, "linux", false);
		VFAgent agent = page.agent();
		agent.init();
		assertEquals(TestPage.OPTIONS, page.launchedWith());

		agent.start();
		assertEquals(new URL(page.page, "dispatch.html"), page.shown.lastElement());
	}
}
