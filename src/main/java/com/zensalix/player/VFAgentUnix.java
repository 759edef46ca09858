/*
 * Unix client that finds a writable cache directory, downloads the player build matching the
 * system into a hidden timestamped file, marks it executable and launches it with the configured
 * options, sending status text to the page through the VFAgent. All the work happens in start;
 * init, stop and destroy do nothing, and options stay empty unless setPlayerOptions runs before
 * start.
 */
package com.zensalix.player;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * An VFAgentClient that can download and launch the player for unix clients
 */
public class VFAgentUnix implements VFAgentClient {

	private VFAgentUnix() {

	}

	public VFAgentUnix(Properties props) {
		sysProps = props;
	}


	protected Properties sysProps = null;

	private Vector options = new Vector();


	public void init() {

	}

	/**
	 * Errors from any step are logged, not thrown, so the page keeps its last status message.
	 */
	public void start(VFAgent vfa) {
		try {

			vfa.write_message(
				sysProps.getProperty("info.status.downloading", "Downloading..."));

			String downloadPath = getDownloadPath();
			// No writable directory: the reason is already logged, so it just returns.
			if (downloadPath == null)
				return;

			File player = downloadPlayer(downloadPath+File.separator);
			if (player == null)
				throw new IllegalStateException("Null player. Abort all");

			// Quoted command line used only for the debug message.
			StringBuffer sb = new StringBuffer("\"" + player.getAbsolutePath() + "\"");
			Enumeration elements = options.elements();
			while (elements.hasMoreElements()) {
				sb.append(" " + elements.nextElement());
			}

			// no shell: the player and the words of its options as an argument list
			String[] command = VFAgentUtil.getCommandTokens(player.getAbsolutePath(), options);
			// getCommandTokens quotes the path, but exec passes the words without a shell, so the
			// quotes are dropped here; options "-a -b" and "c" give path, -a, -b, c.
			command[0] = player.getAbsolutePath();
			VFAgentUtil.getLogger().logDebugInformation(
				"About to exeute " + sb);

			vfa.write_message(
				sysProps.getProperty("info.status.launching", "Launching..."));

			Process proc = Runtime.getRuntime().exec(command);
			// The player's output is drained and printed on background threads.
			VFAgentUtil.handles(proc);

		} catch (Exception x) {
			VFAgentUtil.getLogger().logThrowable(x);
		}
	}

	private File downloadPlayer(String downloadPath) {
		File playerPath = null;
		try {
			
			String rightAppName = VFAgentUtil.getAppName();
			// A leading dot and a timestamp: path /tmp/ and app vftv give /tmp/.vftv followed by
			// the milliseconds, and only the last path part of the app name is used.
			String fileName = downloadPath + "." + new File(rightAppName).getName() + System.currentTimeMillis();

			playerPath = downloadPlatformPlayer(fileName);
			VFAgentUtil.MakeExecutable(playerPath);
			return playerPath;
		} catch (Exception x) {
			VFAgentUtil.getLogger().logThrowable(x);
			return null;
		}
	}

	/**
	 * Downloads the player build for this platform to fileName, null if there is none.
	 */
	protected File downloadPlatformPlayer(String fileName) {
		File playerPath = null;
		String osName = System.getProperty("os.name").toLowerCase();
		// Any os.name without sun is treated as Linux.
		if (osName.indexOf("sun") < 0) {
			// pick the player build matching the installed libstdc++ version
			for (int i = 6; i >= 3; i--) {
				try {
					// The highest installed version wins and ends the loop even if its download
					// fails, which then falls back to the generic linux build.
					if ((new File("/usr/lib/libstdc++.so." + i)).exists()
						|| (new File("/usr/lib/i386-linux-gnu/libstdc++.so." + i)).exists()) {
						playerPath = VFAgentUtil.downloadPlayer("linux.stdc++"+i, fileName, sysProps);
						break;
					}
				} catch (Throwable ex) {
					VFAgentUtil.getLogger().logThrowable(ex);
				}
			}
			if (playerPath == null)
				playerPath = VFAgentUtil.downloadPlayer("linux", fileName, sysProps);

		} else {
			playerPath = VFAgentUtil.downloadPlayer("sunos", fileName, sysProps);
		}
		return playerPath;
	}

	private String getDownloadPath() {
		String result = null;
		try {
			String fileName = "vftvtest" + System.currentTimeMillis() + ".jnk";
			byte[] data = { 1, 2, 3, 4 };

			String dlPath = VFAgentUtil.getDefaultDownloadPath();

			String[] paths = { dlPath, "/var/tmp", "/tmp", System.getProperty("user.home") };
			boolean found = false;

			for (int i = 0; !found && i < paths.length; ) {
				result = paths[i++];

				// Skip paths that lie inside a Desktop folder
				while (result != null && result.toLowerCase().indexOf("desktop") >= 0) {
					result = (new File(result)).getParent();
				}

				if (result == null)
					continue;

				try {
					VFAgentUtil.getLogger().logDebugInformation("Searching " + result);
					// A real four-byte write proves the directory is writable; the test file is
					// deleted once found.
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(result + File.separator + fileName));
					bos.write(data, 0, data.length);
					bos.flush();
					bos.close();

					File file = new File(result + File.separator + fileName);
					if (file.canWrite()) {
						found = true;
						file.delete();
						VFAgentUtil.getLogger().logDebugInformation("OK");
					}
				} catch (Exception x) {
					// Try next
				}
			}

			if (!found) {
				result = null;
				VFAgentUtil.getLogger().logInformation(
					sysProps.getProperty("info.error.cannotcreatecache",
						"Cannot create cache entry, please notify your support organization."));
			}

			return result;
		} catch (Exception x) {
			VFAgentUtil.getLogger().logThrowable(x);
			return null;
		}
	}

	public void stop() {

		return;
	}

	public void destroy() {
		return;
	}

	public void setPlayerOptions(Vector op) {
		options = op;
	}
}
