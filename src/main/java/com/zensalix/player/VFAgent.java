/*
 * Applet entry point that gathers page parameters, loads properties, picks the platform client
 * through VFAgentUtil and starts the player download from init. Page parameters and both base URLs
 * go into the static session map. start can navigate the page to a dispatch URL, while stop and
 * destroy go to the client when one exists.
 */
package com.zensalix.player;

import java.applet.Applet;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import netscape.javascript.JSObject;

public class VFAgent extends Applet {

	protected Properties props;
	protected VFAgentClient client;
	protected Logger logger = null;
	protected String vftvPattern;
	protected long maxPlayerLife;
	protected boolean forward=false;

	public void run_js(String js)
	{
		// Any failure, such as a missing JavaScript bridge, is ignored.
		try {
			JSObject win = JSObject.getWindow(this);
			win.eval(js);
		} catch (Exception e) {
		}
	}

	public void write_message(String status)
	{
		// The page's write_message is called only when it is defined, with the status placed
		// inside single quotes.
		String js="if(typeof write_message == 'function'){write_message('"+status+"');}";
		run_js(js);
	}

	public void init(){
		// hand the page's settings on to VFAgentProgress
		Hashtable sessionMap=new Hashtable();
		String[] names={"propertyURL", "application", "vfcla", "dispatch"};
		for (int i=0; i<names.length; i++) {
			if (this.getParameter(names[i])!=null)
				sessionMap.put(names[i], this.getParameter(names[i]));
		}
		sessionMap.put("codeBase", this.getCodeBase());
		sessionMap.put("documentBase", this.getDocumentBase());
		VFAgentUtil.setSessionMap(sessionMap);
		// Properties must load before the client lookup, which stores them for VFAgentUtil; the
		// logger is cached on first use, so calling getLogger earlier would fix it to an empty
		// configuration.
		loadProperties();
		client = VFAgentUtil.getVFAgentClientInstance(props);
		VFAgentUtil.getLogger().logInformation("ZensaLix VFAgentProgress"+VFAgentUtil.getVersion());

		Vector options=new Vector();
		if (this.getParameter("vfcla")!=null) {
			options.addElement(this.getParameter("vfcla"));
		}
		if (client != null) {
			client.setPlayerOptions(options);
			client.init();
		}
		VFAgentUtil.getLogger().logDebugInformation("Start player download from init()...");
		startAgent();
		VFAgentUtil.getLogger().logDebugInformation("Exist init()");
	}


	private void loadProperties() {
		props = new Properties();
		InputStream is = null;
		try {
			String propertiesURL = this.getParameter("propertyURL");
			if (propertiesURL != null) {
				// Only a URL starting with http: is opened as is; anything else resolves against
				// the code base, and with no parameter the config file next to the document is
				// used.
				if (propertiesURL.startsWith("http:")) {
					is = new URL(propertiesURL).openStream();
				} else {
					is = new URL(this.getCodeBase(), propertiesURL).openStream();
				}
			} else {
				is = new URL(this.getDocumentBase(), VFAgentUtil.getConfigFile()).openStream();
			}

			props.load(is);
			is.close();
			// Without a configured download server, the host that served the applet is used.
			if (props.getProperty("download.server") == null) {
				props.put("download.server", this.getCodeBase().getHost());
			}
			
			String appName=this.getParameter("application");
			if (appName!=null)
					VFAgentUtil.setAppName(appName);
		} catch (Exception x) {
			x.printStackTrace();
		}

	}

	private void startAgent() {

		if (client == null) {
			return;//no player for this platform, no logging needed
		}

		client.start(this);
	}

	public void start() {
		VFAgentUtil.getLogger().logDebugInformation("Browser calling VFAgent start()...");
		try {
			String dispatchURL = this.getParameter("dispatch");
			if (dispatchURL != null) {
				getAppletContext().showDocument(new URL(getDocumentBase(), dispatchURL), "_self");
			}
		} catch (Exception e) {
			VFAgentUtil.getLogger().logThrowable(e);
		}
	}

	public void stop() {

		if (client == null) {
			return;
		}
		client.stop();
	}

	public void destroy() {
		if (client == null) {
			return;
		}

		client.destroy();
	}
}
