package com.zensalix.player;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TamperedPlayerTest {

	@Test
	void aPlayerThatNoLongerMatchesItsSignatureIsDeletedAndNotLaunched(@TempDir File dir) throws Exception {
		// The served player carries an extra line, so it no longer matches the signature.
		TestPage page = new TestPage(dir, "linux", true);
		page.agent().init();
		// a launched player would still lie in the download folder
		assertEquals(0, page.downloads.list().length);
	}
}
