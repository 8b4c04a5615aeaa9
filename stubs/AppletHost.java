/*
 * Stand-in for the browser with a Java plug-in that hosts RenvaZa as an applet. It does the host's part and no
 * more: it creates the applet, gives it an AppletStub and an AppletContext (PARAMs from a file and the command
 * line, the document base on the PLC web server, showStatus and showDocument printed), shows it in a Frame,
 * calls init and start, and plays the page script's part of the login and settings cookie exchange.
 *
 * Usage (program classes and the MinML jar on the class path):
 *   java -cp target/classes:<xmlrpc-1.2-b1.jar> stubs/AppletHost.java <document base URL> [params file] [NAME=VALUE ...]
 * The params file holds NAME=VALUE lines as the PARAM tags of the page would. A "?username=NAME" on the
 * document base is the user name the page script hands to the applet, as login.htm passes it.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import renvaza.RenvaZa;

public class AppletHost implements AppletStub, AppletContext {

	private final URL documentBase;
	private final Map<String, String> params = new HashMap<>();
	private final Map<String, InputStream> streams = new HashMap<>();
	private RenvaZa applet;
	private String loginCookie = "";
	private String settingsCookie = "";

	AppletHost(URL documentBase) {
		this.documentBase = documentBase;
	}

	public static void main(String[] args) throws Exception {
		AppletHost host = new AppletHost(new URL(args[0]));
		for (int i = 1; i < args.length; i++) {
			if (args[i].indexOf('=') > 0) {
				host.putParam(args[i]);
			} else {
				try (BufferedReader in = new BufferedReader(new FileReader(args[i]))) {
					for (String line; (line = in.readLine()) != null;) {
						if (line.indexOf('=') > 0 && !line.startsWith("#")) host.putParam(line);
					}
				}
			}
		}
		host.applet = new RenvaZa();
		host.applet.setStub(host);
		Frame frame = new Frame("RenvaZa applet");
		frame.add(host.applet, "Center");
		frame.setSize(820, 640);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				host.applet.stop();
				host.applet.destroy();
				System.exit(0);
			}
		});
		host.applet.init();
		host.applet.start();
		frame.setVisible(true);
		while (true) {
			host.pageScript();
			Thread.sleep(200);
		}
	}

	private void putParam(String line) {
		int sep = line.indexOf('=');
		params.put(line.substring(0, sep).trim().toUpperCase(), line.substring(sep + 1).trim());
	}

	/** The page's JavaScript, as it polls the applet: user name and login cookie, then the settings cookie. */
	void pageScript() {
		String flag = applet.getFlag();
		if (flag.equals("GET_USERNAME")) {
			String query = documentBase.getQuery();
			applet.javascript_to_java(query != null && query.startsWith("username=") ? query.substring(9) : "");
		} else if (flag.equals("LOAD_COOKIE")) {
			applet.javascript_to_java(loginCookie);
		} else if (flag.equals("STORE_COOKIE")) {
			loginCookie = applet.java_to_javascript();
		}
		String interaction = applet.databaseCookieInteraction();
		if (interaction.equals("write")) {
			settingsCookie = applet.databaseCookieGetValue();
			System.out.println("cookie stored: " + settingsCookie);
		} else if (interaction.equals("read")) {
			applet.databaseCookieSetValue(settingsCookie);
		}
	}

	// AppletStub

	public boolean isActive() {
		// Always true here, while a browser's stub is active only between start and stop.
		return true;
	}

	public URL getDocumentBase() {
		return documentBase;
	}

	public URL getCodeBase() {
		// Returns the document base, while a browser gives the URL of the directory that holds the
		// applet.
		return documentBase;
	}

	public String getParameter(String name) {
		return params.get(name.toUpperCase());
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
		applet.setSize(width, height);
	}

	// AppletContext

	public AudioClip getAudioClip(URL url) {
		return null;
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		// The name is ignored here, while a browser returns null when no applet has that name.
		return applet;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(Collections.<Applet>singletonList(applet));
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
		streams.put(key, stream);
	}

	public InputStream getStream(String key) {
		return streams.get(key);
	}

	public Iterator<String> getStreamKeys() {
		return streams.keySet().iterator();
	}
}
