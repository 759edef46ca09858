package com.zensalix.player;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import com.sun.net.httpserver.HttpServer;

/**
 * Plays the browser and the web and download server for the applet tests:
 * serves the settings and a player signed with the stand-in key on 127.0.0.1,
 * gives applets their parameters and records the documents they show.
 */
class TestPage {

	static final String OPTIONS = "-channel 5 -fullscreen -title News&Sport";

	/**
	 * Served bodies keyed by request path; any other path gets a 404.
	 */
	Hashtable files = new Hashtable();
	/**
	 * The URLs passed to showDocument, in call order.
	 */
	Vector shown = new Vector();
	URL page;
	File downloads;
	File args;

	/** Serves the player for the platform key; a tampered one no longer matches its signature. */
	TestPage(File dir, String platform, boolean tampered) throws Exception {
		downloads = new File(dir, "downloads");
		downloads.mkdir();
		args = new File(dir, "args");
		// Port 0 lets the system pick a free port, which is read back for the page URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = (byte[]) files.get(exchange.getRequestURI().getPath());
			// A length of -1 sends no body; the length must be sent before the body is written.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
				exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		page = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/page.html");

		// the player records the arguments it was started with
		String player = "#!/bin/sh\necho \"$@\" > " + args + ".tmp && mv " + args + ".tmp " + args + "\n";
		// The signature covers the untampered script; a tampered body differs by one trailing
		// line.
		String signature = hvEncryption.GetSignature(HvEncryptionTest.KEY, new ByteArrayInputStream(player.getBytes()));
		files.put("/player", (tampered ? player + "echo changed\n" : player).getBytes());
		// The download port is the page's own, and unix and osx share the download folder.
		files.put("/vfagent.properties", ("download.port=" + page.getPort()
			+ "\nunix.dlpath=" + downloads + "\nosx.dlpath=" + downloads
			+ "\nvftv." + platform + ".path=/player\nvftv." + platform + ".sig=" + signature + "\n").getBytes());
	}

	Applet embed(Applet applet, String[] params) {
		Hashtable values = new Hashtable();
		// Parameters come as name, value pairs; an odd count throws on the last name.
		for (int i = 0; i < params.length; i += 2)
			values.put(params[i], params[i + 1]);
		// One proxy acts as both stub and context, so getAppletContext returns the proxy itself.
		// Any other call gives null.
		applet.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { AppletStub.class, AppletContext.class }, (proxy, method, arguments) -> {
				String name = method.getName();
				if (name.equals("getParameter"))
					return values.get(arguments[0]);
				if (name.equals("getDocumentBase"))
					return page;
				if (name.equals("getCodeBase"))
					return new URL(page, ".");
				if (name.equals("getAppletContext"))
					return proxy;
				if (name.equals("showDocument"))
					shown.addElement(arguments[0]);
				return null;
			}));
		return applet;
	}

	VFAgent agent() {
		return (VFAgent) embed(new VFAgent(), new String[] {
			"propertyURL", "vfagent.properties", "vfcla", OPTIONS, "dispatch", "dispatch.html" });
	}

	/** The arguments the player was launched with, once it has written them. */
	String launchedWith() throws Exception {
		// Waits up to about ten seconds (100 x 100 ms); after that, reading the missing file
		// throws.
		for (int i = 0; i < 100 && !args.exists(); i++)
			Thread.sleep(100);
		return new String(Files.readAllBytes(args.toPath())).trim();
	}
}
