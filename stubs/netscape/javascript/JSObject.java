/*
 * Stand-in for the browser's JavaScript bridge (the Java plug-in's
 * netscape.javascript.JSObject), which JDK 17 no longer has. Only the members
 * that VFAgent calls: eval prints the script it was given, since the page's
 * JavaScript is the browser's. Compiled with the tests, never packaged.
 */
package netscape.javascript;

import java.applet.Applet;

public class JSObject {

	public static JSObject getWindow(Applet applet) {
		return new JSObject();
	}

	public Object eval(String js) {
		System.out.println("JavaScript: " + js);
		// Always null in this stub; a browser returns the script's result.
		return null;
	}
}
