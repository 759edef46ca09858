package com.zensalix.player;

public interface Logger {

	public abstract void logInformation(String s);

	public abstract void logDebugInformation(String s);

	public abstract void logThrowable(Throwable throwable);
}
