package renvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import renvaza.monitor.VisuMonitor;
import renvaza.util.VectorUtil;

/** RenvaZa started as an applet: its PARAMs, the browser's showDocument, the cookie exchange with the page. */
public class AppletStartTest {

	private PlcServerStub plc;
	private final Vector<Frame> frames = new Vector<Frame>();
	private final Vector<RenvaZa> applets = new Vector<RenvaZa>();
	private final Hashtable<String, String> params = new Hashtable<String, String>();
	private final Vector<String> shown = new Vector<String>();

	@Before
	public void startServer() throws Exception {
		plc = new PlcServerStub();
		// Both are static fields, so values left by an earlier test would carry over unless set
		// back here.
		RenvaZa.isStandalone = false;
		RenvaZa.m_stStartVisu = null;
	}

	@After
	public void stopAll() throws Exception {
		for (RenvaZa applet : applets) applet.stop();
		for (Frame frame : frames) frame.dispose();
		plc.stop();
	}

	/** The browser's part: PARAMs, document base, showDocument. */
	private RenvaZa startApplet() throws Exception {
		final RenvaZa applet = new RenvaZa();
		final URL base = plc.getBaseUrl();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return base; }
			public URL getCodeBase() { return base; }
			// A PARAM the test did not put gives null.
			public String getParameter(String name) { return params.get(name); }
			public void appletResize(int width, int height) { }
			public AppletContext getAppletContext() {
				return new AppletContext() {
					public AudioClip getAudioClip(URL url) { return null; }
					public Image getImage(URL url) { return null; }
					public Applet getApplet(String name) { return applet; }
					public Enumeration<Applet> getApplets() { return null; }
					// The one-argument form is recorded with target _self, which the intern link
					// test expects.
					public void showDocument(URL url) { showDocument(url, "_self"); }
					public void showDocument(URL url, String target) { shown.addElement(url + " " + target); }
					public void showStatus(String status) { }
					public void setStream(String key, InputStream stream) { }
					public InputStream getStream(String key) { return null; }
					public Iterator<String> getStreamKeys() { return null; }
				};
			}
		});
		Frame frame = new Frame();
		frame.add(applet, "Center");
		frame.setSize(800, 600);
		frame.setVisible(true);
		frames.addElement(frame);
		applets.addElement(applet);
		// init before start, in the order a browser calls them.
		applet.init();
		applet.start();
		return applet;
	}

	@Test
	public void paramsTakeEffect() throws Exception {
		params.put("STARTVISU", "SUB_VISU");
		params.put("ERRORSENSITIVITY", "3");
		RenvaZa applet = startApplet();
		// Upper-casing makes the check independent of the case of the page's name.
		assertEquals("SUB_VISU", applet.getVisualList().getName().toUpperCase());
		assertEquals(3, RenvaZa.GetErrorSensitivity());
	}

	@Test
	public void numberParamThatIsNoNumberKeepsTheStart() throws Exception {
		params.put("STARTVISU", "SUB_VISU");
		// ERRORSENSITIVITY and SELECTION carry text that is no number; the start page must still
		// be SUB_VISU.
		params.put("ERRORSENSITIVITY", "some");
		params.put("SELECTION", "red");
		RenvaZa applet = startApplet();
		assertEquals("SUB_VISU", applet.getVisualList().getName().toUpperCase());
	}

	@Test
	public void arrowKeyLeavesThePollingOn() throws Exception {
		RenvaZa applet = startApplet();
		// A down-arrow press, after which polling must still be on.
		applet.keyPressed(new KeyEvent(applet, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
		assertTrue(RenvaZa.getOnlineLayer().isMonitoring());
	}

	@Test
	public void internLinkReachesShowDocument() throws Exception {
		final RenvaZa applet = startApplet();
		// The user name is expected as the username query parameter of the link.
		VisuMonitor.setStaticVariable("currentusername", "operator");
		// invokeAndWait runs the command on the event thread and returns only once it has run, so
		// shown holds its entry before the assert.
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				VectorUtil.runCommand(applet, VectorUtil.INTERN, null, null, "INTERN LINK http://localhost/login.htm", null);
			}
		});
		assertEquals("http://localhost/login.htm?username=operator _self", shown.lastElement());
	}

	@Test
	public void chosenLanguageIsKeptThroughTheCookie() throws Exception {
		RenvaZa first = startApplet();
		// At start the page is asked to read; after a language change the interaction is write and
		// the value carries savelanguage=deutsch.
		assertEquals("read", first.databaseCookieInteraction());
		first.databaseCookieSetValue("");
		VectorUtil.runCommand(first, VectorUtil.INTERN, null, null, "INTERN LANGUAGE deutsch", null);
		assertEquals("write", first.databaseCookieInteraction());
		String cookie = first.databaseCookieGetValue();
		assertTrue(cookie, cookie.indexOf("savelanguage=deutsch") >= 0);

		// Switching to english first shows the second applet's language comes from the handed
		// cookie, not from the last command.
		VectorUtil.runCommand(first, VectorUtil.INTERN, null, null, "INTERN LANGUAGE english", null);
		RenvaZa second = startApplet();
		assertEquals("read", second.databaseCookieInteraction());
		second.databaseCookieSetValue(cookie);
		assertEquals("deutsch", VisuMonitor.getCurrentLanguage());
	}
}
