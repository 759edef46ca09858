/*
 * Finds a writable directory, has VFAgentUtil download the "win32" player into a dot-prefixed file
 * there, and launches it with the options supplied through setPlayerOptions. getDownloadPath
 * chooses the directory by writing and deleting a small probe file in each candidate location in
 * turn. The properties given to the constructor supply status and error texts, with built-in
 * defaults when a key is missing.
 */
package com.zensalix.player;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.Vector;

public class VFAgentWin implements VFAgentClient {

    /**
     * The private constructor leaves this null, and start reads it on every launch, so only the
     * public constructor gives a usable instance.
     */
    private Properties sysProps = null;
    /**
     * Passed to getCommandTokens to build the command line; setPlayerOptions replaces the
     * reference, so the caller's Vector is shared.
     */
    private Vector options = new Vector();

    private VFAgentWin() {
    }

    public VFAgentWin(Properties props) {
        sysProps = props;
    }

    public void init() {
    }

    public void setPlayerOptions(Vector opts) {
        options = opts;
    }

    /**
     * Any exception is logged rather than thrown, and the JVM then exits with status 0; the early
     * return when no directory is found skips that exit.
     */
    public void start(VFAgent vfa) {
        try {
            String path = getDownloadPath();
            if (path == null) {
                return;
            }

            vfa.write_message(
                    sysProps.getProperty("info.status.downloading", "Downloading..."));

            // Download the player
            String name = VFAgentUtil.getAppName();
            // The target is the directory, a dot, the base name of the app path and the current
            // milliseconds, e.g. C:\tmp, player.exe and 12345 give C:\tmp\.player.exe12345.
            File ex_file =
                    VFAgentUtil.downloadPlayer("win32", path + File.separator + "." + new File(name).getName() + System.currentTimeMillis(), sysProps);
            // A null result becomes an exception, which the catch below logs before the exit.
            if (ex_file == null)
                throw new IllegalStateException("Null player. Abort all");

            // Get the executable path
            String exe_path = ex_file.getAbsolutePath();
            ex_file = null;
            VFAgentUtil.getLogger().logDebugInformation("Player download path:" + exe_path);

            // Create the command line
            String[] cmd_tokens = VFAgentUtil.getCommandTokens(exe_path, options);

            // Launch the player
            Process proc = Runtime.getRuntime().exec(cmd_tokens, null, null);
            VFAgentUtil.handles(proc);
        } catch (Exception ex) {
            VFAgentUtil.getLogger().logThrowable(ex);
        }

        System.exit(0);
    }

    public void stop() {
    }

    public void destroy() {
    }

    /**
     * Returns the first candidate where a probe file can be created, written, seen on disk and
     * deleted, or null; every failure is swallowed, so this method never throws.
     */
    private String getDownloadPath() {
        String dnld_path = null;
        try {
            boolean ok = false;
            String prefix = "vftvtest";
            String suffix = ".jnk";

            // Create a fake file
            long seed = System.currentTimeMillis();
            // Gives a probe name such as vftvtest12345.jnk.
            String fn = prefix + seed + suffix;
            byte[] contents = new byte[]{1, 2, 3, 4};

            // Search for place to put it
            String def_path = VFAgentUtil.getDefaultDownloadPath();
            // Candidates in order of preference; a null system property leaves a null entry that
            // the loop skips.
            String[] pathlist = new String[]{def_path,
                System.getProperty("user.home"),
                System.getProperty("java.io.tmpdir"),
                System.getProperty("user.dir")};

            // On Vista, leave out the user home directory
            String os_name = System.getProperty("os.name").toLowerCase();
            // A missing os.name would throw here, and the outer catch would then return null.
            if (os_name.indexOf("vista") >= 0) {
                pathlist = new String[]{def_path,
                    System.getProperty("java.io.tmpdir"),
                    System.getProperty("user.dir")};
            }

            try {
                // The ok flag doubles as the loop's exit, so the search stops at the first
                // directory that passes.
                for (int i = 0; ok == false && i < pathlist.length; i++) {

                    // Walk up out of any desktop folder
                    dnld_path = pathlist[i];
                    // Climbs while the path contains "desktop" in any case, e.g.
                    // C:\Users\me\Desktop\app becomes C:\Users\me; a root with no parent yields
                    // null and is skipped.
                    while (dnld_path != null && dnld_path.toLowerCase().indexOf("desktop") >= 0)
                        dnld_path = new File(dnld_path).getParent();

                    if (dnld_path != null)
                        try {

                            VFAgentUtil.getLogger().logDebugInformation("Searching " + dnld_path);
                            // Failure to create or write the probe falls into the empty catch
                            // below, and the next candidate is tried.
                            BufferedOutputStream str =
                                    new BufferedOutputStream(
                                            new FileOutputStream(dnld_path + File.separator + fn));

                            str.write(contents, 0, contents.length);
                            str.flush();
                            str.close();
                            str = null;

                            // Check it impacted the filesystem
                            File test = new File(dnld_path + File.separator + fn);
                            try {
                                if (test.exists() && test.length() > 0 && test.canWrite()) {
                                    ok = true;
                                    VFAgentUtil.getLogger().logDebugInformation("Download path found: " + dnld_path);
                                }
                            } catch (Throwable th) {
                            } finally {
                                // The probe is removed whether or not the check passed.
                                if (test.exists())
                                    test.delete();
                                test = null;
                            }
                        } catch (Exception ex) {
                        }
                }

                if (ok == false) {
                    dnld_path = null;
                    VFAgentUtil.getLogger().logInformation(
                            sysProps.getProperty("info.error.cannotcreatecache",
                                    "Cannot create cache entry, please notify your support organization."));
                }
            } catch (Exception ex) {
                VFAgentUtil.getLogger().logThrowable(ex);
                dnld_path = null;
            }
        } catch (Throwable th) {
        }
        return dnld_path;
    }
}
