/*
 * Stand-in for the web browser with the Java plug-in, the applets' real host,
 * which cannot run here. It does the host's part and no more: reads the page's
 * <applet code=...> elements and their <param>s, creates each applet in one
 * window and calls init(), then start(), in page order; stop() and destroy()
 * when the window is closed. Navigating is the browser's, so showDocument only
 * prints the URL and target. Run it with --limit-modules java.se, so that the
 * JavaScript bridge stand-in netscape.javascript.JSObject is the one used.
 *
 * java --limit-modules java.se -cp ... StandInBrowser <page URL>
 */

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInBrowser implements AppletStub, AppletContext {

	private static Vector applets = new Vector();

	private URL page;
	private Hashtable params = new Hashtable();

	public StandInBrowser(URL page) {
		this.page = page;
	}

	public static void main(String[] args) throws Exception {
		// This JDK launches processes as Linux, Mac OS X or AIX only: ready its launcher as the
		// Linux it runs on, so that a page started as Solaris (-Dos.name=SunOS) can launch too.
		String osName = System.getProperty("os.name");
		System.setProperty("os.name", "Linux");
		Runtime.getRuntime().exec(new String[] { "true" }).waitFor();
		System.setProperty("os.name", osName);

		URL page = new URL(args[0]);
		InputStream is = page.openStream();
		String html = new String(is.readAllBytes(), "UTF-8");
		is.close();

		Frame window = new Frame("Stand-in browser: " + page);
		window.setLayout(new FlowLayout());
		Matcher tag = Pattern.compile("<applet([^>]*)>(.*?)</applet>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(html);
		while (tag.find()) {
			StandInBrowser stub = new StandInBrowser(page);
			Matcher param = Pattern.compile("<param\\s+name=\"([^\"]*)\"\\s+value=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(tag.group(2));
			while (param.find()) {
				stub.params.put(param.group(1), param.group(2));
			}
			String code = attribute(tag.group(1), "code").replaceAll("\\.class$", "");
			Applet applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
			applet.setStub(stub);
			applet.setPreferredSize(new Dimension(Integer.parseInt(attribute(tag.group(1), "width")), Integer.parseInt(attribute(tag.group(1), "height"))));
			window.add(applet);
			applets.addElement(applet);
		}
		window.pack();
		window.setVisible(true);
		window.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				for (int i = 0; i < applets.size(); i++) {
					((Applet) applets.elementAt(i)).stop();
				}
				for (int i = 0; i < applets.size(); i++) {
					((Applet) applets.elementAt(i)).destroy();
				}
				System.exit(0);
			}
		});

		for (int i = 0; i < applets.size(); i++) {
			((Applet) applets.elementAt(i)).init();
		}
		for (int i = 0; i < applets.size(); i++) {
			((Applet) applets.elementAt(i)).start();
		}
	}

	private static String attribute(String attributes, String name) {
		Matcher m = Pattern.compile(name + "\\s*=\\s*\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(attributes);
		return m.find() ? m.group(1) : null;
	}

	// AppletStub

	public boolean isActive() {
		// Always true in this stub; a real applet stub is active only between start and stop.
		return true;
	}

	public URL getDocumentBase() {
		return page;
	}

	public URL getCodeBase() {
		try {
			return new URL(page, ".");
		} catch (Exception e) {
			return page;
		}
	}

	public String getParameter(String name) {
		return (String) params.get(name);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
	}

	// AppletContext

	public AudioClip getAudioClip(URL url) {
		// Null in this stub, where a browser returns a playable clip.
		return null;
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		// Null in this stub even for an applet named on the page, which a browser would return.
		return null;
	}

	public Enumeration getApplets() {
		return applets.elements();
	}

	public void showDocument(URL url) {
		showDocument(url, "_self");
	}

	public void showDocument(URL url, String target) {
		System.out.println("showDocument " + url + " " + target);
	}

	public void showStatus(String status) {
		System.out.println("status: " + status);
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator getStreamKeys() {
		return Collections.emptyIterator();
	}
}
