/*
 * Gates console logging by level: each method prints only when its flag, read once from the
 * properties at construction, is on, and throwables also print their stack trace.
 */
package com.zensalix.player;

import java.util.Properties;

public class DefaultLogger implements Logger {

	boolean infoOn = true;
	boolean debugOn = false;
	boolean errorOn = false;

	public DefaultLogger(Properties props) {
		// These reads overwrite the field initializers, so a missing key turns that level off,
		// info included.
		infoOn = Boolean.valueOf(props.getProperty("log.info.on", "false")).booleanValue();
		debugOn = Boolean.valueOf(props.getProperty("log.debug.on", "false")).booleanValue();
		errorOn = Boolean.valueOf(props.getProperty("log.error.on", "false")).booleanValue();
	}

	public void logInformation(String logMsg) {
		if (infoOn) {
			System.out.println(logMsg);
		}

	}

	public void logDebugInformation(String logMsg) {
		if (debugOn) {
			System.out.println("Debug: " + logMsg);
		}

	}

	public void logThrowable(Throwable exception) {
		if (errorOn) {
			System.out.println("Throwable caught:");
			exception.printStackTrace();
		}

	}
}
