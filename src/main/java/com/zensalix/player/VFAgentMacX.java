package com.zensalix.player;

import java.io.File;
import java.util.Properties;

/**
 * An VFAgentClient that can download and launch the player for Mac OS X clients
 */
public class VFAgentMacX extends VFAgentUnix {

	public VFAgentMacX(Properties props) {
		super(props);
	}

	/**
	 * Passes the osx platform key; the Mac test serves vftv.osx.path and .sig.
	 */
	protected File downloadPlatformPlayer(String fileName) {
		return VFAgentUtil.downloadPlayer("osx", fileName, sysProps);
	}
}
