/*
 * Platform player lifecycle driven by the applets: options, init, start, stop, destroy.
 */
package com.zensalix.player;

import java.util.Vector;

public interface VFAgentClient {
	
	public void init();

	public void start(VFAgent vfa);

	public void stop(); 

	public void destroy();
	
	public void setPlayerOptions(Vector options);
}
