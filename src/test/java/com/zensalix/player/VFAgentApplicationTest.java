/*
 * Checks that a page whose application name contains a folder, zensalix/tv, still gets its player
 * downloaded as a single file and launched.
 */
package com.zensalix.player;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VFAgentApplicationTest {

	@Test
	void anApplicationNameWithAFolderIsDownloadedIntoTheDownloadFolder(@TempDir File dir) throws Exception {
		TestPage page = new TestPage(dir, "linux", false);
		// the settings of the page's application, zensalix/tv
		page.files.put("/vfagent.properties",
			new String((byte[]) page.files.get("/vfagent.properties")).replace("vftv.", "zensalix/tv.").getBytes());
		page.embed(new VFAgent(), new String[] { "propertyURL", "vfagent.properties", "application", "zensalix/tv" }).init();
		// The page gives no vfcla, so the player records an empty argument list.
		assertEquals("", page.launchedWith());
		assertEquals(1, page.downloads.list().length);
	}
}
