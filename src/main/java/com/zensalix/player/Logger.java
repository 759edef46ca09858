/*
 * Logging contract with three levels: information, debug and throwables.
 */
package com.zensalix.player;

public interface Logger {

	public void logInformation(String s);

	public void logDebugInformation(String s);

	public void logThrowable(Throwable throwable);
}
