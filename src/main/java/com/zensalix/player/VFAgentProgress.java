/*
 * Second applet that rebuilds the agent setup from the static session map filled by VFAgent.init
 * instead of from its own parameters, then creates and initializes the platform client without
 * starting a download. Its start only navigates to the dispatch URL, stop and destroy forward to
 * the client, and paint draws the image named by its own image parameter.
 */
package com.zensalix.player;

import java.applet.Applet;
import java.awt.Graphics;
import java.awt.Image;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.Vector;

/**
 * An applet that loads the agent settings from the session map,
 * prepares the platform specific client and shows a progress image.
 */


public class VFAgentProgress extends Applet {

   protected Properties props;
   protected VFAgentClient client;
   protected Logger logger = null;
   protected String vftvPattern;
   protected long maxPlayerLife;


    /**
     * Needs VFAgent.init to have run first in the same class loader; until then getSessionMap
     * returns null.
     */
    public void init(){
        loadProperties();
        // If VFAgent already created a client, the cached instance comes back and these properties
        // are not stored again.
        client = VFAgentUtil.getVFAgentClientInstance(props);
        VFAgentUtil.getLogger().logInformation("ZensaLix VFAgentProgress"+VFAgentUtil.getVersion()); 

        Vector options=new Vector();
        String playerOptions=(String)VFAgentUtil.getSessionMap().get("vfcla");
        if (playerOptions!=null) {
            options.addElement(playerOptions);
        }
        if (client != null) {
            client.setPlayerOptions(options);
            client.init();
        }
    }


    private void loadProperties() {
        props = new Properties();
        InputStream is = null;
        try {
            String propertiesURL = (String)VFAgentUtil.getSessionMap().get("propertyURL");
            if (propertiesURL != null) {
                if (propertiesURL.startsWith("http:")) {
                    is = new URL(propertiesURL).openStream();
                } else {
                    URL codeBase= (URL)VFAgentUtil.getSessionMap().get("codeBase");
                    is = new URL(codeBase, propertiesURL).openStream();
                }
            } else {
                URL documentBase= (URL)VFAgentUtil.getSessionMap().get("documentBase");
                is = new URL(documentBase, VFAgentUtil.getConfigFile()).openStream();
            }

            props.load(is);
            is.close();
            if (props.getProperty("download.server") == null) {
                // Unlike the other settings, this fallback uses this applet's own code base rather
                // than the one in the session map.
                props.put("download.server", getCodeBase().getHost());
            }
            
            String appName = (String)VFAgentUtil.getSessionMap().get("application");
            if (appName != null) {
                VFAgentUtil.setAppName(appName);
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

	public void start() {      
        // With no client for this platform, the dispatch navigation is skipped as well.
        if(client == null) return;
        try {
            String dispatchURL = (String)VFAgentUtil.getSessionMap().get("dispatch");
            if(dispatchURL != null) {
                URL documentBase= (URL)VFAgentUtil.getSessionMap().get("documentBase");
                getAppletContext().showDocument(new URL(documentBase,dispatchURL), "_self");
            }
        } catch (Exception e) {
            VFAgentUtil.getLogger().logThrowable(e);
        }
	}

	public void paint(Graphics g){
		try {
		// The image is requested on every repaint; any failure only prints a stack trace.
		Image image = this.getImage(new URL(getDocumentBase(), getParameter("image")));
		g.drawImage(image,0,0,this);
			
		} catch (Exception e) {
			e.printStackTrace();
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
