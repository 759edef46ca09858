/*
 * Checks that getCommandTokens quotes a player path that contains a space and splits each option
 * string on whitespace, with the double space giving no empty token.
 */
package com.zensalix.player;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class VFAgentUtilTest {

	@Test
	void windowsCommandLineQuotesThePlayerAndSplitsTheOptions() {
		Vector options = new Vector();
		options.addElement("-channel 5  -fullscreen");
		options.addElement("-x");
		assertArrayEquals(new String[] { "\"C:\\Program Files\\vftv.exe\"", "-channel", "5", "-fullscreen", "-x" },
			VFAgentUtil.getCommandTokens("C:\\Program Files\\vftv.exe", options));
	}
}
