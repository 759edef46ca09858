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
   private static String appName = "vftv";
   private static Vector args;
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
		String v = System.getProperty("os.name").toLowerCase();
		if (v.indexOf("mac") >= 0 ) {
			return true;
		} else {
			return false;
		}
	}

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
          if (instance != null) return instance;
            try {
		    String v="com.zensalix.player.VFAgentWin";
                    sysProp=props;
		    if (VFAgentUtil.isMac()) {
			    v="com.zensalix.player.VFAgentMacX";
		    } else if (VFAgentUtil.isUnix()) {
			    v="com.zensalix.player.VFAgentUnix";
		    }

                    Class className;

                    className = Class.forName(v);

                    Class[] poNameS=new Class[1];
                    poNameS[0]=Properties.class;
                    Constructor constructor=className.getConstructor(poNameS);
                    Object[] construcorpara=new Object[1];
                    construcorpara[0]=props;

                    VFAgentClient vfa= (VFAgentClient)constructor.newInstance(construcorpara);
                    instance=vfa;
            } catch (Exception e) {
                e.printStackTrace();
                instance=null;
            }
            return instance;
	}


	public static Logger getLogger() {
        if  (logger!=null) return logger;
                  try {
                                    String className;
                                    if  ( (className=sysProp.getProperty("runtime.logger.class")) !=null) {
                                            Class cabc = Class.forName(className);

                                            Class[] poNameS=new Class[1];
                                            poNameS[0]=Properties.class;
                                            Constructor constructor=cabc.getConstructor(poNameS);
                                            Object[] construcorpara=new Object[1];
                                            construcorpara[0]=sysProp;

                                            logger= (Logger)constructor.newInstance(construcorpara);
                                    } else {
                                            logger= (Logger)new DefaultLogger(sysProp);
                                    }
                } catch (Throwable e) {
                    logger= (Logger)new DefaultLogger(sysProp);
                    logger.logThrowable(e);
                }
		return logger;
	}

	public static boolean isUnix(){
		String v = System.getProperty("os.name").toLowerCase();

		if (v.indexOf("nix") >= 0 || v.indexOf("nux") >= 0 || v.indexOf("sunos") >= 0) {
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

		ProcessStreamHandler errorThread = new ProcessStreamHandler(err, "stderr");
		ProcessStreamHandler outThread = new ProcessStreamHandler(out, "stdout");

		errorThread.start();
		outThread.start();
	}

	public static String[] getCommandTokens(String player, Vector options) {
		// quote the player path so spaces in it are kept
		Vector commandWords = new Vector();
		commandWords.addElement("\"" + player + "\"");

		StringBuffer sb = new StringBuffer();
		Enumeration enum1 = options.elements();
		while (enum1.hasMoreElements()) {
			sb.append((String) enum1.nextElement() + " ");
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

    public static File downloadPlayer(String forWhat, String playerPath, Properties sysPorps) {
        String rightAppName = VFAgentUtil.getAppName();

        String osArch = System.getProperty("os.arch");
        getLogger().logDebugInformation("os.arch=" + osArch);
        
        getLogger().logDebugInformation(rightAppName + "." + forWhat + "." + osArch + ".path= " + sysPorps.getProperty(rightAppName + "." + forWhat + "." + osArch + ".path"));
        getLogger().logDebugInformation(rightAppName + "." + forWhat + ".path= " + sysPorps.getProperty(rightAppName + "." + forWhat + ".path"));
        File result=null;
        if (osArch != null && !osArch.equals("")) {
            result=downloadPlayer2(rightAppName + "." + forWhat + "." + osArch, playerPath, sysPorps);
        }
        if (result==null) {
            result=downloadPlayer2(rightAppName + "." + forWhat, playerPath, sysPorps);
        } 
        return result;
    }

	private static File downloadPlayer2(String search4Me, String playerPath, Properties sysProps) {
		File playerFile = null;
		String relativePath = null;
		
		relativePath = sysProps.getProperty(search4Me + ".path");
		if (relativePath==null) return null; 
		
		getLogger().logDebugInformation("Downloading: " + relativePath);
                
                try {
			getLogger().logDebugInformation("Trying to download " + relativePath+ "...");

			URL url = new URL("http", sysProps.getProperty("download.server"), 
				parseInt(sysProps.getProperty("download.port"), 80), relativePath);
			BufferedInputStream playerRemote= new BufferedInputStream(url.openStream());
			
			getLogger().logDebugInformation("Found "+relativePath);
			BufferedOutputStream playerLocal = new BufferedOutputStream(new FileOutputStream(playerPath));
			byte[] path = new byte[8192];
			int read=path.length;
			int marker=playerRemote.read(path,0,read);
			
			while (marker!=-1){
				playerLocal.write(path,0,marker);
				marker=playerRemote.read(path,0,read);
			}
                        playerLocal.flush();
			playerRemote.close();
			playerLocal.close();
			playerFile = new File(playerPath);
			
			boolean verification = hvEncryption.VerifySignature(
                                com.zensalix.player.VFAgentUtil.class.getResourceAsStream("certificate"), 
                                playerFile, sysProps.getProperty(search4Me + ".sig"));
			if (!verification) {
				playerFile.delete();
				throw new IllegalStateException("Bad signature for " + (String)null);
			}
                        return playerFile;
		} catch (Throwable e) {
			getLogger().logThrowable(e);
		}
                try {
                    new File(playerPath).delete();
                } catch (Throwable e) {
                    getLogger().logThrowable(e);
                }  
                return null;
	}

	public static void MakeExecutable(File playerPath)throws Exception {
		if (playerPath==null) return;

		String[] command=new String[3];
		command[0]="chmod";
		command[1]="+x";
		command[2]=playerPath.getPath();

		Process p=Runtime.getRuntime().exec(command);
		handles(p);
		int retcode=p.waitFor();
		if (retcode!= 0) {
			playerPath.delete();
			throw new RuntimeException("Error running chmod +x, exit code = "+retcode+". Abort player launch process");
		}
	}
}
