/*
 * Checks that a progress applet started after the agent's init shows the agent's dispatch page.
 */
package com.zensalix.player;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.net.URL;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VFAgentProgressTest {

	@Test
	void progressAfterTheAgentDispatchesToTheAgentsDispatchPage(@TempDir File dir) throws Exception {
		TestPage page = new TestPage(dir, "linux", false);
		page.agent().init();
		VFAgentProgress progress = (VFAgentProgress) page.embed(new VFAgentProgress(), new String[] { "image", "progress.png" });
		progress.init();
		progress.start();
		// dispatch.html comes from the agent's dispatch parameter, resolved against the page URL;
		// the progress applet was given only an image.
		assertEquals(new URL(page.page, "dispatch.html"), page.shown.lastElement());
	}
}
