/*
 * Static helper shared by both applets and the clients: holds the session map, the loaded
 * properties, the app name and single cached client and logger instances, and does platform
 * detection, player download and launch. getVFAgentClientInstance stores the properties that
 * getLogger, getDefaultDownloadPath and downloadPlayer later read, so it should run first.
 * downloadPlayer picks a property key, downloadPlayerByKey fetches the file over HTTP and checks
 * its signature, and MakeExecutable plus handles prepare and watch the child processes.
 */
package com.zensalix.player;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class VFAgentUtil {

   private static String configFile = "vfagent.properties";
   private static final String version = " Version 4.2.2.20100624 ";
   private static VFAgentClient instance;
   private static Logger logger;
   private static Properties sysProp=new Properties();
   /**
    * Default app name, used in property keys and file names until setAppName replaces it.
    */
   private static String appName = "vftv";
   private static Vector args;
   /**
    * Set by VFAgent.init and read by VFAgentProgress; null until then.
    */
   private static Hashtable sessionMap;
   
   public static Hashtable getSessionMap() {
       return sessionMap;
   }

   public static void setSessionMap(Hashtable aSessionMap) {
       sessionMap = aSessionMap;
   }

	private VFAgentUtil() { }

	public static String getVersion(){
		return version;
	}
	
	public static String getConfigFile() {
		return configFile;
	}

	public static boolean isMac() {
		String osName = System.getProperty("os.name").toLowerCase();
		if (osName.indexOf("mac") >= 0 ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns def for null or non-numeric input, e.g. parseInt(null, 80) gives 80.
	 */
	public static int parseInt(String p, int def) {
		try {
			return Integer.parseInt(p);
		} catch (Exception x) {
			return def;
		} catch (Throwable x) {
			return def;
		}
	}
        
	public static VFAgentClient getVFAgentClientInstance(Properties props) {
          // The first created client is kept for good; later calls return it and ignore their
          // props, and a failed creation leaves null so the next call tries again.
          if (instance != null) return instance;
            try {
		    String className="com.zensalix.player.VFAgentWin";
                    sysProp=props;
		    // Mac is checked before Unix, and anything else gets the Windows client.
		    if (VFAgentUtil.isMac()) {
			    className="com.zensalix.player.VFAgentMacX";
		    } else if (VFAgentUtil.isUnix()) {
			    className="com.zensalix.player.VFAgentUnix";
		    }

                    Class clientClass = Class.forName(className);

                    Class[] parameterTypes=new Class[1];
                    parameterTypes[0]=Properties.class;
                    // Each client class must have a public constructor taking Properties.
                    Constructor constructor=clientClass.getConstructor(parameterTypes);
                    Object[] parameters=new Object[1];
                    parameters[0]=props;

                    instance= (VFAgentClient)constructor.newInstance(parameters);
            } catch (Exception e) {
                e.printStackTrace();
                instance=null;
            }
            return instance;
	}


	public static Logger getLogger() {
        // Cached on first call, so a logger made before the properties are set reads an empty
        // configuration and has every level off.
        if  (logger!=null) return logger;
                  try {
                                    String className;
                                    // A custom logger class named by runtime.logger.class needs a
                                    // public Properties constructor; if creating it fails,
                                    // DefaultLogger takes over and logs the error.
                                    if  ( (className=sysProp.getProperty("runtime.logger.class")) !=null) {
                                            Class loggerClass = Class.forName(className);

                                            Class[] parameterTypes=new Class[1];
                                            parameterTypes[0]=Properties.class;
                                            Constructor constructor=loggerClass.getConstructor(parameterTypes);
                                            Object[] parameters=new Object[1];
                                            parameters[0]=sysProp;

                                            logger= (Logger)constructor.newInstance(parameters);
                                    } else {
                                            logger= new DefaultLogger(sysProp);
                                    }
                } catch (Throwable e) {
                    logger= new DefaultLogger(sysProp);
                    logger.logThrowable(e);
                }
		return logger;
	}

	public static boolean isUnix(){
		String osName = System.getProperty("os.name").toLowerCase();

		// Substring match on the lower-cased name, e.g. linux matches nux, and sunos is matched
		// directly.
		if (osName.indexOf("nix") >= 0 || osName.indexOf("nux") >= 0 || osName.indexOf("sunos") >= 0) {
			return true;
		} else {
			return false;
		}
	}

	public static String getDefaultDownloadPath() {
		String cache = null;

		if (VFAgentUtil.isMac()) {
			cache = (String) sysProp.get("osx.dlpath");
		} else {
			if (VFAgentUtil.isUnix()) {
				cache = (String) sysProp.get("unix.dlpath");
			} else {
				cache = (String) sysProp.get("win32.dlpath");
			}
		}

		// One trailing separator is removed so callers can append their own, e.g. /var/cache/
		// becomes /var/cache.
		if (cache != null && cache.endsWith(File.separator)) {
			cache = cache.substring(0, cache.length() - 1);
		}
		return cache;

	}

	public static void setAppName(String appName) {
		VFAgentUtil.appName = appName;
	}

	public static String getAppName() {
		return VFAgentUtil.appName;
	}
        
        
	public static void handles(Process proc) {

		InputStream err = proc.getErrorStream();
		InputStream out = proc.getInputStream();

		// Both streams are drained on separate threads so a child filling either pipe cannot
		// block.
		ProcessStreamHandler errorThread = new ProcessStreamHandler(err, "stderr");
		ProcessStreamHandler outThread = new ProcessStreamHandler(out, "stdout");

		errorThread.start();
		outThread.start();
	}

	public static String[] getCommandTokens(String player, Vector options) {
		// quote the player path so spaces in it are kept
		Vector commandWords = new Vector();
		commandWords.addElement("\"" + player + "\"");

		// Options are joined with spaces and split on whitespace, so words inside one quoted
		// option are not kept together; player p and options "-x 1" and "-y" give p in quotes, -x,
		// 1, -y.
		StringBuffer sb = new StringBuffer();
		Enumeration elements = options.elements();
		while (elements.hasMoreElements()) {
			sb.append(elements.nextElement() + " ");
		}
		StringTokenizer parser = new StringTokenizer(sb.toString());
		while (parser.hasMoreTokens()) {
			commandWords.addElement(parser.nextToken());
		}

		String[] commands = new String[commandWords.size()];
		for (int i = 0; i < commands.length; i++) {
			commands[i] = (String) commandWords.elementAt(i);
		}

		return commands;
	}

    public static File downloadPlayer(String forWhat, String playerPath, Properties sysProps) {
        String rightAppName = VFAgentUtil.getAppName();

        String osArch = System.getProperty("os.arch");
        getLogger().logDebugInformation("os.arch=" + osArch);
        
        getLogger().logDebugInformation(rightAppName + "." + forWhat + "." + osArch + ".path= " + sysProps.getProperty(rightAppName + "." + forWhat + "." + osArch + ".path"));
        getLogger().logDebugInformation(rightAppName + "." + forWhat + ".path= " + sysProps.getProperty(rightAppName + "." + forWhat + ".path"));
        File result=null;
        // The architecture-specific key is tried first, then the generic one; with app vftv,
        // forWhat linux and arch amd64 the keys are vftv.linux.amd64 and vftv.linux, each looked
        // up with .path.
        if (osArch != null && !osArch.equals("")) {
            result=downloadPlayerByKey(rightAppName + "." + forWhat + "." + osArch, playerPath, sysProps);
        }
        if (result==null) {
            result=downloadPlayerByKey(rightAppName + "." + forWhat, playerPath, sysProps);
        } 
        return result;
    }

	private static File downloadPlayerByKey(String playerKey, String playerPath, Properties sysProps) {
		File playerFile = null;
		String relativePath = sysProps.getProperty(playerKey + ".path");
		// No path property for this key means nothing to download.
		if (relativePath==null) return null; 
		
		getLogger().logDebugInformation("Downloading: " + relativePath);
                
                try {
			getLogger().logDebugInformation("Trying to download " + relativePath+ "...");

			// Plain HTTP to download.server, on download.port or 80 when that is missing or not a
			// number.
			URL url = new URL("http", sysProps.getProperty("download.server"), 
				parseInt(sysProps.getProperty("download.port"), 80), relativePath);
			BufferedInputStream playerRemote= new BufferedInputStream(url.openStream());
			
			getLogger().logDebugInformation("Found "+relativePath);
			BufferedOutputStream playerLocal = new BufferedOutputStream(new FileOutputStream(playerPath));
			byte[] buffer = new byte[8192];
			int read=playerRemote.read(buffer,0,buffer.length);
			
			// Copies in 8 KB blocks until read returns -1.
			while (read!=-1){
				playerLocal.write(buffer,0,read);
				read=playerRemote.read(buffer,0,buffer.length);
			}
                        playerLocal.flush();
			playerRemote.close();
			playerLocal.close();
			playerFile = new File(playerPath);
			
			// The file is kept only when VerifySignature accepts it against the bundled
			// certificate resource and the key's .sig property; otherwise it is deleted.
			boolean verification = hvEncryption.VerifySignature(
                                VFAgentUtil.class.getResourceAsStream("certificate"), 
                                playerFile, sysProps.getProperty(playerKey + ".sig"));
			if (!verification) {
				playerFile.delete();
				throw new IllegalStateException("Bad signature for " + null);
			}
                        return playerFile;
		} catch (Throwable e) {
			getLogger().logThrowable(e);
		}
                // Reached on any failure, removing a partial download before returning null.
                try {
                    new File(playerPath).delete();
                } catch (Throwable e) {
                    getLogger().logThrowable(e);
                }  
                return null;
	}

	public static void MakeExecutable(File playerPath)throws Exception {
		// A null file, as from a failed download, is silently skipped.
		if (playerPath==null) return;

		String[] command=new String[3];
		command[0]="chmod";
		command[1]="+x";
		command[2]=playerPath.getPath();

		Process p=Runtime.getRuntime().exec(command);
		// Output is drained before waitFor so chmod cannot stall on a full pipe; a non-zero exit
		// deletes the player and aborts the launch.
		handles(p);
		int retcode=p.waitFor();
		if (retcode!= 0) {
			playerPath.delete();
			throw new RuntimeException("Error running chmod +x, exit code = "+retcode+". Abort player launch process");
		}
	}
}
