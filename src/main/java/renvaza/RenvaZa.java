package renvaza;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import renvaza.alarm.AlarmConfig;
import renvaza.chart.ControlPart;
import renvaza.chart.OverlayArea;
import renvaza.chart.SimpleElement;
import renvaza.monitor.MonitoringListener;
import renvaza.monitor.VisuException;
import renvaza.monitor.VisuMonitor;
import renvaza.util.BrowserPaneFactory;
import renvaza.util.ChoiceList;
import renvaza.util.ConfirmCallback;
import renvaza.util.ChangePasswordPanel;
import renvaza.util.ContentView;
import renvaza.util.CookieSettings;
import renvaza.util.DialogPanel;
import renvaza.util.FileOpenSaveDialog;
import renvaza.util.HashUtil;
import renvaza.util.KeyEventInstaller;
import renvaza.util.KeyPadDialog;
import renvaza.util.KeypadPanel;
import renvaza.util.LanguagePanel;
import renvaza.util.LoginConfigPanel;
import renvaza.util.MessageDialog;
import renvaza.util.XYLayout;
import renvaza.util.PasswordPanel;
import renvaza.util.ValueTextField;
import renvaza.util.XYConstraints;

/**
 * Diese Klasse ist der Container fuer eine Visualisierung im Webclient.
 * Hier kann eine Gruppe von <Code>ControlPart</Code> Objekten zusammengefasst werden.
 * Ueber Tastatur oder Maus-Eingabe werden die Bedingungen ueberprueft,
 * wobei die auszufuehrenden Aktionen ueber das Online-Layer weitergeggeben werden.
 * Auch die Updates der Visualisierung werden von dieser Klasse geregelt.
 * @see renvaza.chart.ControlPart
 * @version 2.3.8.0
 */
public class RenvaZa extends Applet implements MonitoringListener, KeyListener, MouseListener, MouseMotionListener, VisuParent, WindowListener {
	/**
	 * Flag fuer eine Anforderung vom Applet, welche aktuell nicht vorliegt und zukuenftig 
	 * bearbeitet werden muss. 
	 */
	private final int noActionFlag = 0;

	/**
	 * Flag fuer die Ueberpruefung des Logins bzw. dem Abschluss eines Login-Dialogs
	 */
	private final int endLoginFlag = 2;
	
	/**
	 * Flag fuer die Anforderung bzw. dem Ausfuehren des Ladens eines Cookies
	 * bzw. der darin enthaltenen Informationen von der Benutzerdatenbank
	 */
	private final int loadCookieFlag = 3;
	
	/**
	 * Flag fuer die Anforderung bzw. dem Ausfuehren des Speichern eines Cookies
	 * in der Benutzerdatenbank
	 */
	private final int storeCookieFlag = 4;

	/**
	 * Flag fuer das Anfordern bzw. der Abschluss des Auslesens des Benufernamens aus dem System
	 */
	private final int getUsernameFlag = 5;

	/**
	 * Versionsnummer des Webclients
	 */
	private final String version = "V2.3.8.0";
	
	/**
	 * Flag welches Aktion durchgefuehrt werden soll.
	 */
	private int flag = noActionFlag;
	
	/**
	 * letztes Aktions-Flag
	 */
	private int lastFlag = noActionFlag;
	
	private boolean flagQueried = false;
	
	/**
	 * Benutzername
	 */
	private static String userName = null;
	
	private String defaultText = null;
	
	/**
	 * auszulesender Cookie
	 */
	private String cookie = null;
	
	private boolean dirtyFlag = false;

	/**
	 * Flag, ob Tastaturereignisse protokolliert werden sollen
	 */
	private boolean logKeyEvents = false;
	
	/**
	 * wird gesetzt, sobald ein Login angestossen wurde
	 */
	public static boolean ms_bLogin = false;
	
	/**
	 * Konstante für das Reagieren auf Mausknopf-Druecken
	 */
	public static final int PRESSED = 0;
    
	/**
	 * Konstante für das Reagieren auf Mausknopf-Loslassen
	 */
    public static final int RELEASED = 1;
    
    /**
     * Konstante für das Reagieren auf Mausklick
     */
    public static final int CLICKED = 2;
    
    /**
     * Konstante für das Reagieren auf getippte Tasten
     */
    public static final int TYPED = 2;
    
    /**
     * Konstante für das Auslesen eines Rezeptes
     */
    public static final int READ_RECEIPT = 1;
    
    /**
     * Konstante für das Schreiben eines Rezeptes
     */
    public static final int WRITE_RECEIPT = 2;
    
    /**
     * Konstante für das Laden eines Rezeptes
     */
    public static final int LOAD_RECEIPT = 3;
    
    /**
     * Konstante für das Speichern eines Rezeptes
     */
    public static final int SAVE_RECEIPT = 4;
    
    /**
     * Hauptfenster des RenvaZa Applets
     */
    public static Frame m_fFrame = null;
    
    /**
     * Flag, setzt sich auf true, wenn keine Applet-Umgebung vorliegt,
     * sondern eine direkte Ausführung der Klasse RenvaZa mit main Methode
     */
    public static boolean isStandalone = false;
    
    /**
     * URL, welche das Applet laedt. Bekommt einen definierten Wert, wenn
     * die standalone Variante verwendet wird
     */
    private String standaloneUrl = "";
    
    public static boolean DEBUG = false;
    
    /**
     * Anzahl der Zeilen, die beim Debuggen ausgegeben wurden
     */
    public static int m_nDebugLines = 0;
    
    /**
     * merken wann die letzte aktuelle Taste gedrueckt wurde
     */
    public static long m_timeLastKeyDown = 0;
    
    /**
     * wurde noch nie gezeichnet oder nicht ?
     */
    public static boolean m_bFirstUpdate = true;

	/**
	 * Instanz des aktuellen RenvaZa Applets
	 */
	public static RenvaZa m_wvInstance;
	
	/**
	 * Instanz des Online-Moduls des Webclient
	 */
	public static VisuMonitor m_olOnlineLayer = null;

	/**
	 * Liste von Objekten, die zur aktuellen Visualisierung gehoeren
	 */
	private VisuPage visualList = new VisuPage();
	
	/**
	 * Info, ob das Eingabeverhalten des Benutzers unterbunden werden soll, da ein
	 * Textfeld oder Dialog gerade offen ist.
	 */
	private boolean disableInput = false;

	/**
	 * Image-Objekt, welches noetig ist, um das Flackern zu vermeiden
	 */
	private Image offscreenImage = null;
	
	/**
	 * das Hintergrundbild
	 */
	private Image background = null;
	
	/**
	 * Flag, ob die Animation im Ladefenster ausgefuehrt werden soll.
	 */
	private boolean animation = true;
	
	/**
	 * Hintergrundfarbe des Applets
	 */
	private static Color backgroundColor = new Color(0xffffff);
	
	URL documentBase = null;
	
	/**
	 * enthaelt die Liste der Rechtecke, welche in dieser Zeichenperiode neu gezeichnet werden muessen
	 */
	private static Vector dirtyRects = new Vector();
	
	/**
	 * bestimmt, ob alles neu gezeichnet werden muss
	 */
	private static boolean repaintAll = true;
	
	/**
	 * bestimmt, ob die Visualisierung nicht geladen werden konnte
	 */
	private static boolean visuLoadFailed = false;
	
	/**
	 * Anzahl der Frames, wie lange das Ganze neu gezeichnet werden soll.
	 */
	private static int repaintCounter = 0;
	
	/**
	 * Instanz der Alarm-Verarbeitungsklasse auf dem Client
	 */
	private static AlarmConfig alarmConfig = null;
	
	/**
	 * Rechteck mit dem vom letzten Zeichenvorgang ein noch gloeschter Bereich nachgetragen werden muss
	 */
	private static Rectangle pendingRect = null;
	
	/**
	 * Liste von Visualisierungen, welche schon vorab geladen werden sollen.
	 */
	private String[] preloadVisuals = null;
	
	/**
	 * letzte Laufzeit der SPS
	 */
	private static long lastUpTime = 0;
	
	/**
	 * Standard-Element, das fuer die Darstellung am Bildschirm zur Verfuegung steht
	 */
	private static SimpleElement defaultElem = null;
	
	//Liste der Parameter:
	/**
	 * Visualisierung (Applet Parameter STARTVISU)
	 */
	public static String m_stStartVisu = null;
	/**
	 * Updatetime (Applet Parameter UPDATETIME)
	 */
	public static String m_stUpdateTime = null;
	/**
	 * Current Visu (Applet Parameter USECURRENTVISU)
	 */
	public static String m_stUseCurrentVisu = null;
	/**
	 * Fix Socket Connection (Applet Parameter USEFIXSOCKETCONNECTION)
	 */
	public static String m_stUseFixSocketConnection = null;
	/**
	 * Auto Reload (Applet Parameter AUTORELOAD)
	 */
	public static String m_stAutoReload = null;
	
	/**
	 * Liste von Visualisierungen, die vorab geladen werden muessen
	 */
	private static String forcedLoad = null;
	
	/**
	 * alternativer Monitoring-Port (Applet Parameter MONITORINGPORT)
	 */
	public static String m_stOtherMonitoringPort = null;
	
	/**
	 * zustaendig für Selection (Dicke und Farbe)
	 */
	public static String m_stSelection = null;
	
	/**
	 * zustaendig für die URL Connection
	 */
	public static String m_stUseUrlConnection = null;
	
	/**
	 * merkt sich, wie viel Versuche Fehler abgefangen werden sollen
	 */
	private static int errorSensitivity = 0;

	/**
	 * benutzt das Keypad anstelle der Tastatur bei Texteingaben in Dialogen
	 */
	private static boolean keypadInDialogs = false;
    
	/**
	 * nutzt die Tatstatur anstelle des (virtuellen) Keypads auch bei Texteingaben in Dialogen
	 */
	private static boolean keyboardUsageFromDialogs = false;
    
	/**
	 * Flag fuer die Schreibzugriffssperre (WRITEACCESSLOCK)
	 */
	private static boolean writeAccessLock = false;
    
	/**
	 * enthält die Zeit zwischen zwei PLC-Statusabfragen in Miliskunden
	 */
	private static int readStatusInterval = 2000;
    
	/**
	 * enthält die Länge eines alarm update Blöckes
	 */
	private static int alarmUpdateBlockSize = 50;
	
	/**
	 * unterstuetzt die Tooltips auch innerhalb der Alarmtabelle
	 */
	private static boolean supportTooltipsInAlarmTable = false;

	/**
	 * Zu verwendendes Encoding (System Default)
	 */
	private static boolean defaultEncoding = false;
	
	/**
	 * Zu verwendendes Encoding
	 */
	private static String encodingString = "";

	/**
	 * Schriftarten fuer Tooltips, Datei-Dialog und Alarmtabelle
	 */
	private static String tooltipFont = "";
	private static String fileOpenSaveDialogFont = "";
	private static String alarmTableFont = "";

	/**
	 * Parameter für UseCurrentLanguage
	 */
	public static boolean m_bUseCurrentLanguage = false;
	
	/**
	 * Flag, das gesetzt ist, wenn die Dateien komprimiert geladen werden duerfen.
	 */
	private static boolean useCompressedFiles = false;
	
	/**
	 * skaliert die Visualisierung auf die Groesse des Applet-Fensters
	 */
	private static boolean bestFit = false;
	
	/**
	 * aktuelle ID eines Downloads
	 */
	private static long currentDownloadId = -1;
	
	/**
	 * merkt sich, welche Farbe bei einer Markierung benutzt werden soll
	 */
	private static Color selectionColor = Color.black;
	
	/**
	 * merkt sich, welche Strichdicke bei einer Markierung benutzt werden soll
	 */
	private static int selectionWidth = 2;
	
	/**
	 * Liste mit Objekten, welche die Variablen eines Rezeptes angeben.
	 */
	private Vector receipts = new Vector();
	
	/**
	 * hält den aktuellen Rezeptnamen
	 */
	private String currentReceipt;

	/**
	 * Flag, das anzeigt, dass die update-Funktion gerade zeichnet.
	 */
	private boolean inUpdate = false;
	
	/**
	 * enthaelt das offene Fenster aus dem renvaza.util Paket
	 */
	private static DialogPanel currentPanel = null;
	
	/**
	 * enthält einen evtl. Container, der noch vor dem aktuellen offen ist
	 */
	private static DialogPanel previousPanel = null;
	
	/**
	 * enthält das offene Textfenster aus dem renvaza.util Paket
	 */
	private static ValueTextField textField = null;
	
	/**
	 * enthält die Absolute Position des ValueTextField-Objektes
	 */
	private static Rectangle textFieldBounds = null;

	/**
	 * Anzahl der Zeichenzyklen, die nach einem Fensterereignis komplett neu gezeichnet werden
	 */
	private static int repaintDelay = 2;

	/**
	 * enthält den Text, der zuletzt in der Statuszeile angezeigt werden soll.
	 */
	private String statusText = null;
	
	private static int lastMessageId = 0;
	
	/**
	 * enthaelt den zuletzt angezeigten HTML-Editor (falls vorhanden)
	 */
	private ContentView htmlEditor = null;

	/**
	 * beschreibt die Anzahl der versuchten Updates vor wieder einem Repaint
	 */
	private int frameDelay = 10;
	
	/**
	 * Anzahl der gerade laufenden Ladevorgaenge von Visualisierungen
	 */
	private int loadDepth = 0;
	
	
	/**
	 * This counts down the frames still to be skipped while a page loads. It is reset to
	 * frameDelay whenever no load is running.
	 */
	private int frameCountdown = frameDelay;

	/**
	 * This holds the cookie state that the page script reads and writes through the databaseCookie
	 * methods.
	 */
	private CookieSettings cookieManager = new CookieSettings();

	/**
	 * Initialisierungsfunktion des Applets, wird aufgerufen, wenn das Applet aufgerufen wird.
	 */
	public void init() {
		System.out.println("Applet initialised");
		try {
			initialize();
		} catch(Exception e) {
			outputErrorMessage(e, "");
		}
	}

	/**
	 * Methode, die aufgerufen wird, wenn das Applet aktiv gesetzt wird.
	 */
	public void start() {
		System.out.println("Applet startet");
		m_olOnlineLayer.startTimers();
		alarmConfig.activate();
		requestFocus();
	}

	/**
	 * Methode, die aufgerufen wird, wenn das Applet deaktiviert wird, z.B. Applet wird
	 * minimiert.
	 */
	public void stop() {
		System.out.println("Applet stopped");
		m_olOnlineLayer.stopTimers();
		alarmConfig.deactivate();
	}

	/**
	 * Methode, die aufgerufen wird, wenn das Applet zerstoert wird.
	 * Es wird stoppen und de-registrieren des Online-Timers durchgefuehrt.
	 */
	public void destroy() {
		System.out.println("Applet destroyed");
		m_olOnlineLayer.stopTimers();
		alarmConfig.deactivate();
	}

	/**
	 * Liefert Standard-Element, das fuer die Darstellung am Bildschirm zur Verfuegung steht
	 * @return Instanz des Element-Objektes 
	 */
	public SimpleElement getDefaultElem() {
		return defaultElem;
	}
	
	/**
	 * Liefert vom Applet aktuelle Abmessungen des Applet-Fensters zurueck.
	 * @return Abmessungen des Webclient-Fensters
	 */
	public Dimension getDisplayDimension() {
		return getSize();
	}

	/**
	 * Funktion, die zur DarstellungungAnzeige von Status-Zeilen benutzt
	 * werden sollte, damit entsprechend der Ausfuehrung als Applet bzw.
	 * als reine Javaanwendung die richtige Methode zur Ausgabe benutzt werden kann.
	 */
	public void outputOnBrowserStatusLine(String pStatusText) {
		// Standalone there is no applet context, so the status text is dropped.
		if (!isStandalone) {
			this.statusText = pStatusText;
			System.out.println("showStatus " + pStatusText);
			getAppletContext().showStatus(pStatusText);
		}
	}

	/**
	 * Initialisierung des Applets
	 * @throws Exception
	 */
	private void initialize() throws Exception {

		URL u = null;

		// Setzen der Default-Groesse fuer das Applet-Fenster
		this.setSize(800, 600);
		setRenvaZaCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		try {
			// Standalone, only values still null get defaults, so values from the settings file or
			// the command line are kept.
			if (isStandalone) {
				u = new URL(standaloneUrl);
				if (m_stStartVisu == null) m_stStartVisu = "PLC_VISU";
				if (m_stUpdateTime == null) m_stUpdateTime = "200";
				if (m_stUseCurrentVisu == null) m_stUseCurrentVisu = "FALSE";
				if (m_stUseFixSocketConnection == null) m_stUseFixSocketConnection = "FALSE";
				if (m_stAutoReload == null) m_stAutoReload = "FALSE";
				if (forcedLoad == null) forcedLoad = "";
				if (m_stOtherMonitoringPort == null) m_stOtherMonitoringPort = "";
				if (m_stSelection == null) m_stSelection = "";
				if (m_stUseUrlConnection == null) m_stUseUrlConnection = "";
			} else {
				m_stStartVisu = getParameter("STARTVISU");
				if (m_stStartVisu == null) m_stStartVisu = "PLC_VISU";
				m_stUpdateTime = getParameter("UPDATETIME");
				if (m_stUpdateTime == null) m_stUpdateTime = "200";
				m_stUseCurrentVisu = getParameter("USECURRENTVISU");
				if (m_stUseCurrentVisu == null) m_stUseCurrentVisu = "FALSE";
				m_stUseFixSocketConnection = getParameter("USEFIXSOCKETCONNECTION");
				if (m_stUseFixSocketConnection == null) m_stUseFixSocketConnection = "FALSE";
				m_stAutoReload = getParameter("AUTORELOAD");
				if (m_stAutoReload == null) m_stAutoReload = "FALSE";
				forcedLoad = getParameter("FORCEDLOAD");
				if (forcedLoad == null) forcedLoad = "";
				m_stOtherMonitoringPort = getParameter("MONITORINGPORT");
				if (m_stOtherMonitoringPort == null) m_stOtherMonitoringPort = "";
				m_stSelection = getParameter("SELECTION");
				if (m_stSelection == null) m_stSelection = "";
				m_stUseUrlConnection = getParameter("USEURLCONNECTION");
				if (m_stUseUrlConnection == null) m_stUseUrlConnection = "";

				// A number that cannot be parsed leaves the setting at its default.
				String nsensitivity = getParameter("ERRORSENSITIVITY");
				if (nsensitivity != null) {
					try {
						errorSensitivity = new Integer(nsensitivity).intValue();
					} catch (Exception e2) {
					}
				}
				
				String stKeypadInDialogs = getParameter("KEYPADINDIALOGS");
				if (stKeypadInDialogs != null) {
					keypadInDialogs = stKeypadInDialogs.equalsIgnoreCase("true");
				}
				
				String keyboardUsageFromDialogsVal = getParameter("KEYBOARDUSAGEFROMDIALOGS");
				if (keyboardUsageFromDialogsVal != null) {
					keyboardUsageFromDialogs = keyboardUsageFromDialogsVal.equalsIgnoreCase("true");
				}
				
		        String writeAccessLockVal = getParameter("WRITEACCESSLOCK");
		        if (writeAccessLockVal != null) {
		            writeAccessLock = writeAccessLockVal.equalsIgnoreCase("true");
		        }

		        
		        String defaultEncodingVal = getParameter("DEFAULTENCODING");
		        if (defaultEncodingVal != null) {
		            defaultEncoding = defaultEncodingVal.equalsIgnoreCase("true");
		        }
		        
		        String encodingStringVal = getParameter("ENCODINGSTRING");
		        if (encodingStringVal != null) {
		            encodingString = encodingStringVal;
		        }
				
		        String tooltipFontVal = getParameter("TOOLTIPFONT");
		        if (tooltipFontVal != null) {
		            tooltipFont = tooltipFontVal;
		        }
				
		        String fileOpenSaveDialogFontVal = getParameter("FILEOPENSAVEDIALOGFONT");
		        if (fileOpenSaveDialogFontVal != null) {
		            fileOpenSaveDialogFont = fileOpenSaveDialogFontVal;
		        }

		        String alarmTableFontVal = getParameter("ALARMTABLEFONT");
		        if (alarmTableFontVal != null) {
		            alarmTableFont = alarmTableFontVal;
		        }
		        
		        String strReadStatusInterval = getParameter("PLCSTATEINTERVAL");
		        if (strReadStatusInterval != null) {
		            try {
		                readStatusInterval = Integer.parseInt(strReadStatusInterval);
		            } catch (Exception e2) {
		            }
		        }
		    
		        String strAlarmUpdateBlockSize = getParameter("ALARMUPDATEBLOCKSIZE");
		        if (strAlarmUpdateBlockSize != null) {
		            try {
		                alarmUpdateBlockSize = Integer.parseInt(strAlarmUpdateBlockSize);
		            } catch (Exception e2) {
		            }
		        }

				String stSupportTooltipsInAlarmTable = getParameter("SUPPORTTOOLTIPSINALARMTABLE");
				if (stSupportTooltipsInAlarmTable != null) {
					supportTooltipsInAlarmTable = stSupportTooltipsInAlarmTable.equalsIgnoreCase("true");
				}
				
				String stUseCurrentLanguage = getParameter("USECURRENTLANGUAGE");
				if (stUseCurrentLanguage != null) {
					m_bUseCurrentLanguage = stUseCurrentLanguage.equalsIgnoreCase("true");
				}
				
		        // Applet mode needs a frame of its own as owner for dialogs, because no window is
		        // passed in from main.
		        m_fFrame = new Frame();
				u = getDocumentBase();
			}
			System.out.println("Version = " + version);
			System.out.println("STARTVISU = " + m_stStartVisu);
			System.out.println("UPDATETIME = " + m_stUpdateTime);
			System.out.println("USECURRENTVISU = " + m_stUseCurrentVisu);
			System.out.println("USEFIXSOCKETCONNECTION = " + m_stUseFixSocketConnection);
			System.out.println("AUTORELOAD = " + m_stAutoReload);
			System.out.println("FORCEDLOAD = " + forcedLoad);
			if (m_stOtherMonitoringPort.length() > 0) System.out.println("MONITORINGPORT = " + m_stOtherMonitoringPort);
			if (m_stSelection.length() > 0) System.out.println("SELECTION = " + m_stSelection);
			if (m_stUseUrlConnection.length() > 0) System.out.println("USEURLCONNECTION = " + m_stUseUrlConnection);
			if (errorSensitivity > 0) System.out.println("ERROR_SENSITIVITY = " + errorSensitivity);
			System.out.println("KEYPADINDIALOGS = " + keypadInDialogs);
			System.out.println("KEYBOARDUSAGEFROMDIALOGS = " + keyboardUsageFromDialogs);
			if (writeAccessLock) System.out.println("WRITEACCESSLOCK = " + writeAccessLock);
			if (defaultEncoding) System.out.println("DEFAULTENCODING = " + defaultEncoding);
			if (encodingString.length() > 0) System.out.println("ENCODINGSTRING = " + encodingString);
			if (supportTooltipsInAlarmTable) System.out.println("SUPPORTTOOLTIPSINALARMTABLE = " + supportTooltipsInAlarmTable);
			System.out.println("PLCSTATEINTERVAL = " + readStatusInterval);
			System.out.println("ALARMUPDATEBLOCKSIZE = " + alarmUpdateBlockSize);
			if (tooltipFont.length() > 0) System.out.println("TOOLTIPFONT = " + tooltipFont);
			if (fileOpenSaveDialogFont.length() > 0) System.out.println("FILEOPENSAVEDIALOGFONT = " + fileOpenSaveDialogFont);
			if (alarmTableFont.length() > 0) System.out.println("ALARMTABLEFONT = " + alarmTableFont);
			if (m_bUseCurrentLanguage) System.out.println("USECURRENTLANGUAGE = " + m_bUseCurrentLanguage);

			// The preload list must be built before the pages are loaded further down.
			parseVisuList();
		} catch (Exception e) {
			outputErrorMessage(e, "");
		}

		// Lokale Variablen setzen
		m_wvInstance = this;
		setBackground(Color.white);
		
		// The dispatcher is installed before the listeners, so dialogs receive keyboard input.
		if(keyboardUsageFromDialogs) {
			KeyEventInstaller.installDispatcher(this);
		}

		// Listener zur Behandlung der Events setzen
		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);
		transferFocus();

		// alarmConfig and the monitor are made here, and start, stop and destroy rely on both
		// existing.
		alarmConfig = new AlarmConfig();
		// Instanz des Online-Moduls anlegen
		m_olOnlineLayer = new VisuMonitor(this, u);
		m_olOnlineLayer.resetClientId();
		m_olOnlineLayer.appendLog("Version = " + version + '\n');
		
		setLayout(new XYLayout());
		setVisible(true);
		
		AlarmVariable.clearSymbols();
		
		m_nDebugLines = 0;
			
		// SELECTION has the form "width|red|green|blue". Example: "3|255|0|0" gives a red frame 3
		// pixels wide. If a later part is not a number, the width may already be set while the
		// colour keeps its default.
		if (m_stSelection.length() > 0) {
			try {
				StringTokenizer st = new StringTokenizer(m_stSelection, "|", false);
				selectionWidth = new Integer(st.nextToken()).intValue();
				int red = new Integer(st.nextToken()).intValue();
				int green = new Integer(st.nextToken()).intValue();
				int blue = new Integer(st.nextToken()).intValue();
				selectionColor = new Color(red, green, blue);
			} catch (NumberFormatException e2) {
			}
		}
		
		// The error, ini and alarm files must be loaded before the first page.
		initOnlineChecks();
		
		System.out.println("BESTFIT = "+bestFit);
		System.out.println("COMPRESSEDFILES = "+useCompressedFiles);
		
		// Preloaded pages are loaded before the start page, so the start page is the one left
		// showing.
		for (int i=0;i<preloadVisuals.length;i++){
			loadVisualisation(preloadVisuals[i], null, null, null, false, "");
		}
		
		// A failed start page makes update show the error text instead of the page.
		if (! loadVisualisation(m_stStartVisu, null, null, null, false, "")) {
			visuLoadFailed = true;
		}
		// Timers are started here only when no login is needed. A needed login instead starts the
		// exchange with the page script.
		if (!tryLogin()) m_olOnlineLayer.startTimers();

		doRepaint();
	}
	
	/**
	 * Initialwerte der Online-Pruefungen setzen
	 */
	private void initOnlineChecks() {
		try {
			// Each file gets errorSensitivity extra attempts, without any wait between them. For
			// the ini and alarm files, the flag is true only on the final attempt.
			int errors = errorSensitivity;
			boolean ok = m_olOnlineLayer.loadErrorFile();
			while (!ok && (errors > 0)) {
				ok = m_olOnlineLayer.loadErrorFile();
				errors--;
			}
			errors = errorSensitivity;
			ok = m_olOnlineLayer.loadIniFile(errors == 0);
			while (!ok && (errors > 0)) {
				ok = m_olOnlineLayer.loadIniFile(errors == 1);
				errors--;
			}
			errors = errorSensitivity;
			ok = m_olOnlineLayer.loadAlarmConfigFile(errors == 0);
			while (!ok && (errors > 0)) {
				ok = m_olOnlineLayer.loadAlarmConfigFile(errors == 1);
				errors--;
			}
		} catch (Exception e) {
			outputErrorMessage(e, "");
		}
	}

	/**
	 * Funktion, die aus der main Funktion aufgerufen wird und
	 * URL+Port der SPS uebermittelt, welche dann in der initialize
	 * Funktion geparst wird.
	 *
	 */
	public void SetStandaloneUrl(String pstUrl) {
		standaloneUrl = pstUrl;
	}   

	/**
	 * Funktion, die das Applet simuliert neu startet und so erneut
	 * die Visualisierungen laedt und die Online-Verbindung startet.
	 */
	public void reload() {
		// The old alarm handling is turned off before it is replaced, and recipes and symbols are
		// cleared, so nothing from the last page is left over.
		alarmConfig.deactivate();
		alarmConfig = new AlarmConfig();
		receipts.clear();
		AlarmVariable.clearSymbols();
		initOnlineChecks();
		for (int i = 0; i < preloadVisuals.length; i++) {
			loadVisualisation(preloadVisuals[i], null, null, null, false, "");
		}
		if (!loadVisualisation(m_stStartVisu, null, null, null, false, "")) {
			visuLoadFailed = true;
		}
		m_olOnlineLayer.startTimers();
		// The alarm list is updated only once a current page exists.
		if (VisuMonitor.getCurrentVisu() != null) m_olOnlineLayer.updateAlarmList();
		alarmConfig.activate();
		doRepaint();
	}   
	
	/**
	 * gibt die selektierte Farbe zurueck
	 * @return Farbe als Color-Objekt
	 */
	public static Color GetSelectionColor() {
		return selectionColor;
	}
	
	/**
	 * gibt die Dicke der Selektion zurueck
	 * @return Dicke des Selektions-Rahmens
	 */
	public static int GetSelectionWidth() {
		return selectionWidth;
	}
	
	/**
	 * gibt den Status zurueck, ob komprimierte Visualisierungsdateien
	 * geladen werden sollen.
	 * @return true bei komprimierten Dateien, false bei unkomprimierten
	 */
	public boolean UseCompressedFiles() {
	    return useCompressedFiles;
	}

	/**
	 * gibt den Status zurueck, ob ein sperrender Zugriff verwendet wird
	 * @return
	 */
	public boolean UseWriteAccessLock() {
	    return writeAccessLock;
	}
	
	/**
	 * gibt den Status zurueck, ob das Systemdefault-Encoding verwendet wird
	 * @return
	 */
	public boolean UseDefaultEncoding() {
	    return defaultEncoding;
	}
	
	/**
	 * gibt den Status zurueck, mit welchem Encoding gearbeitet wird
	 * @return
	 */
	public String GetEncodingString() {
	    return encodingString;
	}

	/**
	 * gibt die Schriftart fuer Tooltips zurück
	 * @return
	 */
	public String GetTooltipFont() {
	    return tooltipFont;
	}

	/**
	 * gibt die Schriftart fuer den FileOpenSaveDialog zurück
	 * @return
	 */
	public String GetFileOpenSaveDialogFont() {
	    return fileOpenSaveDialogFont;
	}

	/**
	 * gibt die Schriftart fuer die Alarm-Tabelle zurück
	 * @return
	 */
	public String GetAlarmTableFont() {
	    return alarmTableFont;
	}
	
	/**
	 * gibt den Status zurueck, ob im Dialog immer das virtuelle Keypad verwendet werden soll.
	 * @return
	 */
	public boolean UseKeypadInDialogs() {
	    return keypadInDialogs; 
	}
	
	/**
	 * gibt den Status zurueck, welche Zeit zwischen zwei PLC-State-Abfragen liegen muss
	 * @return
	 */
	public int GetReadStatusInterval() {
	    return readStatusInterval;
	}

    /**
     * gibt die Groesse eines alarm update Blockes zurueck
     * @return
     */
    public int GetAlarmUpdateBlockSize() {
        return alarmUpdateBlockSize;
    }    
    
    /**
     * gibt den Status zurueck, ob Tooltips auch in der Alarmtabelle
     * unterstuetzt werden
     * @return
     */
    public boolean GetSupportTooltipsInAlarmTable() {
        return supportTooltipsInAlarmTable; 
    }    

    /**
     * gibt den Status zurueck, ob die aktuelle Spracheinstellung aus dem Kontext heraus uebernommen werden soll
     * @return m_bUseCurrentLanguage
     */    
    public boolean GetUseCurrentLanguage() {
        return m_bUseCurrentLanguage; 
    }    
    
	/**
	 * liefert die aktuelle ID des Downloads zurueck.
	 * @return aktuelle Download-ID
	 */
	public long GetCurrentDownloadId() {
		return currentDownloadId;
	}
	
	/**
	 * setzt die aktuelle ID des Downloads.
	 * @param pCurrentDownloadId neue, aktuelle ID.
	 */
	public void SetCurrentDownloadId(long pCurrentDownloadId) {
		currentDownloadId = pCurrentDownloadId;
	}
	
	/**
	 * setzt bestFit auf true oder false (Default ist false), was Bedeutet, dass
	 * das Applet seine Elemente auf die Fenstergroesse skaliert.
	 * @param besfitval den neuen Wert von bestFit
	 */
	public void setBestFit(boolean besfitval) {
		bestFit = besfitval; 
		// The scaling element is made only when BESTFIT is switched on. Switching it off keeps the
		// element.
		if (bestFit) {
			defaultElem = new SimpleElement(null);
		}
	}
	
	/**
	 * Setzt, ob die Visualisierung komprimiert geladen werden soll.
	 * @param compval neuer Wert
	 */
	public void setCompression(boolean compval) {
		useCompressedFiles = compval;
	}
	
	/**
	 * gibt die Anzahl an Versuchen fuer Fehlerabfangmethoden zurueck
	 * @return
	 */
	public static int GetErrorSensitivity() {
		return errorSensitivity;
	}

	/**
	 * Prueft, ob ein Login noetig ist und stoesst diesen bei Bedarf an
	 */
	private boolean tryLogin() {
		// When login is needed, the first request to the page script asks for the user name.
		if (visualList.needsLogin()) {
			ms_bLogin = true;
			setFlag(getUsernameFlag);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Funktion, um ueber JavaScriptSchnittstelle den Cookie zu setzen.
	 */
	public void setCookie(String newCookie) {
		cookie = newCookie;
		setFlag(storeCookieFlag);
	}

	/**
	 * ueber diese Funktion wird abgefragt, ob der Cookie gespeichert
	 * bzw. ausgelesen werden muss.
	 */
	public String databaseCookieInteraction() {
		// A pending write wins over a read and is reported only once, because the dirty mark is
		// cleared here. A read is reported for as long as the settings count as fresh. An empty
		// string means there is nothing to do.
		if (cookieManager.isDirty()) {
			cookieManager.clearDirty();
			return "write";
		} else if (cookieManager.isFresh()) {
			return "read";
		} else {
			return "";
		}
	}
	
	/**
	 * liefert den Cookie-Wert.
	 * @return Cookie
	 */
	public String databaseCookieGetValue() {
		return cookieManager.buildCookie();
	}
	
	/**
	 * setzt den cookie-Wert.
	 * @param pcookie Ausgangswert
	 */
	public void databaseCookieSetValue(String pcookie) {
		cookieManager.readCookie(pcookie);
	}
	
	/**
	 * Funktion, die den aktuellen Cookie-Manager liefert.
	 * @return aktuelle Instanz von {@link CookieSettings}
	 */
	public CookieSettings GetCookieManager() {
		return cookieManager;
	}
	
	/**
	 * ueber diese Funktion wird der Cookie an Javascript geliefert.
	 * Die Funktion wird von Javascript aufgerufen.
	 */
	public String java_to_javascript() { 
		if (cookie != null && cookie.length() > 0) {
			return cookie;
		} else return "";
	}

	/**
	 * Diese Funktion nimmt die Antwort des Javascript-Teils entgegen, z.B.
	 * Benutzernamen oder Cookie-Inhalt.
	 */
	public void javascript_to_java(String value) { 
		// je nach vorhergegangener Funktion wird was anderes ausgefuehrt
		if (value == null) return;
		// The page script answers through this method, and the switch goes by the request it last
		// collected through getFlag, not by the current flag. The login runs as a chain: tryLogin
		// sets GET_USERNAME, the reply to that sets LOAD_COOKIE, and the reply to that sets
		// END_LOGIN. A null reply is dropped before the switch, so the chain stops at that step.
		switch (lastFlag) {
			case loadCookieFlag:
				// daten zusaztlich splitten und uerbprufen
				StringTokenizer tokens = new StringTokenizer(value, "@", false);
				// The cookie reply is split at '@' into user name, user id, user level and
				// visualisation name, in that order. The first token is compared with the stored
				// user name without regard to case. If it does not match, no variable is set and
				// no visualisation is loaded, but the login is still marked as ended.
				if (tokens.hasMoreTokens() && tokens.nextToken().toLowerCase().equals(userName.toLowerCase())) {
					// jetzt dem VisuMonitor die Parameter mitgeben
					VisuMonitor.setStaticVariable("currentusername", userName);
					VisuMonitor.setStaticVariable("currentuserid", tokens.nextToken());
					VisuMonitor.setStaticVariable("currentuserlevel", tokens.nextToken());
					getOnlineLayer().setHideUserLevel(true);
					loadVisualisation(tokens.nextToken(), null, null, null, false, "");
				}
				// Login abschliessen
				setFlag(endLoginFlag);
				break;
			// The reply to GET_USERNAME becomes the user name for this class and the monitor. The
			// next request then asks the page for the stored cookie.
			case getUsernameFlag:
				userName = value;
				VisuMonitor.setStaticVariable("currentusername", userName);
				setFlag(loadCookieFlag);
				break;
			default:
				break;
		}
	}

	/**
	 * Funktion, die von "getUsernameFlag" den Benutzername liefert.
	 * @return Benutzername
	 */
	public static String getUserName() {
	    return userName;
	}
	
	/**
	 * setzen der Flags (fuer Javascript)
	 *
	 */
	public void setFlag(int value) {
		flag = value;
	}
	
	/**
	 * Abfragefunktion fuer das aktuelle Anforderungsflag.
	 * @return Anforderungsflag als String
	 */
	public synchronized String getFlag() {
		// The page polls this method. Each call hands out the pending request only once: it is
		// recorded in lastFlag for the later reply and then reset to NO_ACTION. Any flag value
		// that is not one of the four known ones is reported as NO_ACTION.
		if (!flagQueried) {
			flagQueried = true;
		}
		String returnFlag = new String();

		if (flag == storeCookieFlag) {
			returnFlag = "STORE_COOKIE";
		} else if (flag == loadCookieFlag) {
			returnFlag = "LOAD_COOKIE";
		} else if (flag == getUsernameFlag) {
			returnFlag = "GET_USERNAME";
		} else if (flag == endLoginFlag) {
			returnFlag = "END_LOGIN";
		} else {
			returnFlag = "NO_ACTION";
		}
		
		// Info ueber letzte Anfrage von JavaScript speichern.
		lastFlag = flag;						
		// This reset makes a second poll without a new setFlag return NO_ACTION, so the page never
		// runs the same request twice.
		this.flag = noActionFlag;
		return returnFlag;
	}
	
	/**
	 * Funktion, die, aufgrund des Namens der neuen Visualisierung, diese bereitstellen muss.
	 * @param pstNewVisuName Namen der Visualisierung
	 * @param pMatchingTable uebereinstimmende Variablen zwischen alter und neuer Visualisierung
	 * @param pVariableList Liste der Variablen, die in der Visualisierung benutzt werden
	 * @param pNewParent Parent-Objekt, welches die Visualisierung angefordert hat.
	 * @param forceReload forciert das Neuladen bei true
	 * @return true bei erfolgreichem laden, sonst false 
	 */
	public boolean loadVisualisation(String pstNewVisuName, Hashtable pMatchingTable, Hashtable pVariableList, VisuParent pNewParent, boolean forceReload, String password) {
		boolean ok = false;

		if ((pstNewVisuName == null) || (pstNewVisuName.length() == 0)) return false;
		// While loadDepth is above zero, update skips drawing for up to frameDelay frames. This
		// keeps a half-loaded page from being painted. The counter is restarted at frameDelay on
		// every load.
		loadDepth++; //erhoehe loadDepth und hemme dadurch das Zeichnen
		frameCountdown = frameDelay;
		try {
			int errors = errorSensitivity;
			// errorSensitivity gives the number of extra attempts, and each retry waits 200 ms
			// first. The last argument is true only on the final attempt. Example: with 2 there
			// are three attempts, flagged false, false, true, and up to 400 ms of waiting. With 0
			// there is one attempt, flagged true.
			ok = m_olOnlineLayer.loadVisualisation(pstNewVisuName, pMatchingTable, pVariableList, (pNewParent != null ? pNewParent : this), forceReload, password, errors == 0);
			while (!ok && (errors > 0)) {
				Thread.sleep(200);
				ok = m_olOnlineLayer.loadVisualisation(pstNewVisuName, pMatchingTable, pVariableList, (pNewParent != null ? pNewParent : this), forceReload, password, errors == 1);
				errors--;
			}
		}
		catch (Exception e) {
			System.out.println(e);
			System.out.println("Visualisation " + pstNewVisuName + " could not be loaded." + e);
		}
		
		// A full repaint is requested only when the page is loaded for the applet itself. A page
		// loaded for another parent leaves the screen alone.
		if (pNewParent instanceof RenvaZa || pNewParent == null) {
			doRepaintAll();
		}
		// This is reached even after an exception, because the catch above does not rethrow, so
		// the load depth always goes back down. A null or empty name returns before the counter is
		// touched.
		loadDepth--;
		return ok;
	}

	/**
	 * Diese Methode wird aufgerufen, wenn das Applet darzustellen ist.
	 * Es ist erforderlich, weil bei Fensterwechsel das Applet neu gezeichnet werden muss.
	 */
	public void paint(Graphics g) {
		// A paint from the system, for example after the window is uncovered, turns into a full
		// repaint over the next few frames.
		super.paint(g);
		doRepaintAll();
	}
	
	/**
	 * Funktion, welche ein umgebendes Rechteck fuer ein Rechteck und eine Liste von 
	 * Rechtecken berechnet.
	 * @param pList Liste von Rechteckobjekten.
	 * @param pMinRect Vorgabe fuer das kleinst moegliche Rechteck
	 * @return umgebendes Rechteck
	 */
	public Rectangle GetSurroundRect(Vector pList, Rectangle pMinRect) {
		Rectangle lrRect = pMinRect;
		// pMinRect must not be null. An empty list returns pMinRect itself.
		for (int i=0;i<pList.size();i++) {
			lrRect = lrRect.union((Rectangle)pList.elementAt(i));
		}
		return lrRect;
	}

	/**
	 * Diese Methode wird ausgefuehrt, wenn das Applet upgedated werden muss.
	 */
	public synchronized void update(Graphics g) {
		inUpdate = true;
		long cycleStartTime = System.currentTimeMillis();

		dirtyRects.removeAllElements();
		if (m_bFirstUpdate) {
			requestFocus();
			m_bFirstUpdate = false;
		}
		// While a load is running, up to frameDelay update calls return without drawing. When the
		// countdown runs out, loadDepth is forced back to 0, so drawing resumes even if a load
		// never finishes.
		if (loadDepth > 0) {
			if (frameCountdown > 0) {
				frameCountdown--;
				inUpdate = false;
				return;
			} else {
				loadDepth = 0;
				frameCountdown = frameDelay;
			}
		} else {
			frameCountdown = frameDelay;
		}
	
		// The stored status text is shown once more on the next update and then cleared.
		if (statusText != null && statusText.length() > 0) {
			outputOnBrowserStatusLine(statusText);
			statusText = null;
		}
		
		try {
			// The off-screen buffer is made again whenever the applet size no longer matches it.
			// All drawing goes into this buffer first and is then copied to the screen, which
			// avoids flicker.
			if (offscreenImage == null
				|| offscreenImage.getWidth(this) != this.getSize().width
				|| offscreenImage.getHeight(this) != this.getSize().height) {
				offscreenImage = this.createImage(this.getSize().width, this.getSize().height);
			}
			Graphics drawGraphic = g;
			drawGraphic = offscreenImage.getGraphics();
			// If the buffer gives no graphics context, drawing goes straight to the screen
			// instead.
			if (drawGraphic == null) drawGraphic = g;
			drawGraphic.setColor(backgroundColor);
			drawGraphic.fillRect(0, 0, this.getSize().width, this.getSize().height);

			// While the animation is on, or the start page failed to load, only the loading frame
			// with its message is drawn.
			if ( (!animation) && (! visuLoadFailed)) {
				if (background != null) {
					if (!visualList.isLoaded()) repaintAll = true;
					drawGraphic.drawImage(background, 0, 0,  this);
				}
				// Nothing is drawn, and repaintAll stays as it is, until the monitor reports that
				// its data is ready.
				if (m_olOnlineLayer.isMonitoringDataReady()) {
					ControlPart.resetScaling();
					// In BESTFIT mode the page's clip rectangle is scaled to the current display
					// size. Example: a 400x300 page in an 800x600 applet is drawn at twice its
					// size.
					if (bestFit) {
						Rectangle Rect = visualList.getClipRect();
						Dimension dispdim = this.getDisplayDimension();
						defaultElem.setScaling(Rect.width, Rect.height, 0, 0, dispdim.width, dispdim.height, false);
					}
					if (repaintAll) {
						// dirtyRects was emptied at the start of update, so this union is simply
						// the whole applet area.
						Rectangle MaxRect = GetSurroundRect(dirtyRects, new Rectangle(0, 0, getSize().width, getSize().height));
						dirtyRects.removeAllElements();
						visualList.updateElements();
						dirtyRects.addElement(MaxRect);
					} else {
						// In partial mode each element adds the rectangles it changed to
						// dirtyRects.
						visualList.setVectorOnElements(dirtyRects);
					}

					int actualElement = 0;
					// This adds the area the overlay covered in the last frame, so it is redrawn
					// after the overlay moves or disappears. A rectangle with zero width is kept
					// for a later frame.
					if (pendingRect != null) {
						if (pendingRect.width > 0) {
							dirtyRects.addElement(pendingRect);
							pendingRect = null;
						}
					}

					// Above 20 rectangles, one rectangle for the whole applet replaces them all.
					// This bounds the number of clipped copies made per frame.
					if (dirtyRects.size() > 20) {
						dirtyRects.removeAllElements();
						dirtyRects.addElement(new Rectangle(0,0,this.getSize().width,this.getSize().height));
					}

					// Element updates above may have changed the global scaling, so it is reset
					// and set again before painting.
					ControlPart.resetScaling();
					if (bestFit) {
						Rectangle Rect = visualList.getClipRect();
						Dimension dispdim = this.getDisplayDimension();
						defaultElem.setScaling(Rect.width, Rect.height, 0, 0, dispdim.width, dispdim.height, false);
					}
					Enumeration anEnum = visualList.elements();
					while (anEnum.hasMoreElements()) {
						ControlPart obj = (ControlPart) anEnum.nextElement();
						obj.paint(drawGraphic, m_olOnlineLayer, null, dirtyRects);
						// The focus frame and the overlay are drawn after the last element, so
						// they lie on top. With an empty page this branch never runs, and neither
						// of them is drawn.
						if (!anEnum.hasMoreElements()) {
							// alle Objekte gezeichnet, jetzt Auswahl und Overlay zeichnen
							actualElement = visualList.findSingleFocusedElement();
							if (actualElement >= 0) {
								visualList.getElement(actualElement).drawOverlay(drawGraphic, m_olOnlineLayer);
							}
							if (ControlPart.getOverlayElement() != null) {
								ControlPart.getOverlayElement().drawOverlay(drawGraphic, m_olOnlineLayer);
								// The overlay's bounds are kept for the next frame and also copied
								// to the screen in this frame.
								pendingRect = new Rectangle(OverlayArea.getLastBounds());
								if (pendingRect.width != 0 && pendingRect.height != 0) {
									dirtyRects.addElement(pendingRect);
								}
							}
						}
					}
					
					// In partial mode only the dirty rectangles are copied from the buffer.
					// Everything else on screen stays as it was.
					if (!repaintAll) {
						// nur die geaenderten Bereiche auf den Bildschirm kopieren
						for (int i=0;i<dirtyRects.size();i++) {
							Rectangle updateRect = (Rectangle)dirtyRects.elementAt(i);
							g.setClip(updateRect.x, updateRect.y, updateRect.width, updateRect.height);
							g.drawImage(offscreenImage, 0, 0, this);
						}
						// The clip is widened again so that later drawing with this context is not
						// cut off.
						g.setClip(0,0,2000,2000);
					}else {
						g.drawImage(offscreenImage, 0, 0, this);
					}

					ControlPart.resetScaling();

					// A full repaint lasts repaintCounter more frames. Example: doRepaintAll sets
					// the counter to 2, which gives three full frames (2→1, 1→0, then off).
					if (repaintCounter == 0) {
						repaintAll = false;
					} else {
						repaintCounter--;
					}
				}
			} else {
				drawGraphic.setColor(Color.lightGray);
				drawGraphic.drawRect(50, 50, 400, 300);
				if (background != null) drawGraphic.drawImage(background, 55, 55, 380, 250, this);
				drawGraphic.setFont(new Font("Arial", Font.PLAIN, 24));
				if (visuLoadFailed) {
					drawGraphic.drawString("The visualization " + m_stStartVisu, 55, 290);
					drawGraphic.drawString("could not be loaded ...", 55, 320);
				}
				else {
					drawGraphic.drawString("Loading visualisation ...", 55, 320);
				}
			}
		} catch (Exception e) {
			// As an applet the error goes to the browser status line. Standalone it is printed,
			// within the output limit.
			if (!isStandalone) {
			  showStatus(e.getMessage());
			} else {
			  outputErrorMessage(e, "");
			}
		}

		if (m_olOnlineLayer.isPaintTimeLog()) {
			m_olOnlineLayer.logApplet("painting time needed time : " + (System.currentTimeMillis() - cycleStartTime));
		}
		// A pending update request is cleared once a frame has been drawn. The input handlers
		// ignore events while such a request is pending.
		if (m_olOnlineLayer.isUpdateRequested()) {
			m_olOnlineLayer.clearUpdateRequest();
		}
		inUpdate = false;
	}
	
	/**
	 * gibt zurueck, ob gerade ein Zeichenvorgang aktiv ist.
	 * @return true, wenn in einer update-Methode, false sonst. 
	 */
	public boolean isInUpdate(){
		return inUpdate;
	}

	public static String getLastUpTime() {
		return "Up " + lastUpTime;
	}
	
	public void onMonitoringDataChange() {
		doRepaint();
	}

    public void mousePressed(MouseEvent e) {
		requestFocus();
		handleMouseOnline(PRESSED, e.getX(), e.getY());
    }

    public void mouseReleased(MouseEvent e) {
		handleMouseOnline(RELEASED, e.getX(), e.getY());
    }

    public void mouseClicked(MouseEvent e) {
		handleMouseOnline(CLICKED, e.getX(), e.getY());
    }
	
	/**
	 * Funktion, die den online-Mausbefehl ausfuehrt.
	 */
    public void handleMouseOnline(int MouseAction, int x, int y) {
		try {
			// Mouse input is dropped while a screen update is pending, so it never acts on a page
			// that is out of date.
			if (m_olOnlineLayer.isUpdateRequested()) return;
        
			Point p = new Point(x, y);
			// In BESTFIT mode the screen point is mapped back into page coordinates before the hit
			// test.
			if (bestFit) {
				ControlPart.resetInputScaling();
				Rectangle Rect = visualList.getClipRect();
				Dimension dispdim = this.getDisplayDimension();
				p = defaultElem.convertPoint(new Point(x, y), true);
				defaultElem.setScaling(Rect.width, Rect.height, 0, 0, dispdim.width, dispdim.height, true);
				p = defaultElem.scalePoint(p, true);
			}
			// Monitoring is paused while the input writes values, and it is turned on again
			// afterwards. The catch below also turns it back on when the handler fails.
			if (disableInput == false) {
			  	//Plc Write
				m_olOnlineLayer.setMonitoring(false);
					visualList.handleMouseEvent(this, MouseAction, p.x, p.y, null);
				//Plc write ende
			
				doRepaint();
				m_olOnlineLayer.setMonitoring(true);
			} else if (textField != null && textFieldBounds != null && MouseAction == PRESSED && !textFieldBounds.contains(p.x, p.y)) {
				// While a text field is open, a press outside its bounds submits the field.
				// Presses inside are left to the field itself.
				textField.submit();
			}
		}catch (Exception e) {
			// Whatever went wrong, monitoring must not stay paused.
			m_olOnlineLayer.setMonitoring(true);
		}
	}

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
		try {
			if (m_olOnlineLayer.isUpdateRequested()) return;
	
			if (disableInput == false) {
				//Plc Write
				m_olOnlineLayer.setMonitoring(false);

				Point p = new Point(e.getX(), e.getY());
				if (bestFit) {
					ControlPart.resetInputScaling();
					Rectangle Rect = visualList.getClipRect();
					Dimension dispdim = this.getDisplayDimension();
					p = defaultElem.convertPoint(new Point(e.getX(), e.getY()), true);
					defaultElem.setScaling(Rect.width, Rect.height, 0, 0, dispdim.width, dispdim.height, true);
					p = defaultElem.scalePoint(p, true);
				}
				Enumeration anEnum = visualList.elements();
				while (anEnum.hasMoreElements()) {
					ControlPart obj = (ControlPart) anEnum.nextElement();
					if (obj.handleDrag(p.x, p.y, this)) {
						obj.markChanged();
					}
				}
				//Plc Write End
				m_olOnlineLayer.setMonitoring(true);
			}
		}catch (Exception e2) {
			m_olOnlineLayer.setMonitoring(true);
		}
    }

    public void mouseMoved(MouseEvent e) {
		try {
			if (m_olOnlineLayer.isUpdateRequested()) return;
			if (disableInput == false) {
				//Plc Write
				m_olOnlineLayer.setMonitoring(false);
				ControlPart.resetInputScaling();
				Point p = new Point(e.getX(), e.getY());
				if (bestFit) {
					Rectangle Rect = visualList.getClipRect();
					Dimension dispdim = this.getDisplayDimension();
					p = defaultElem.convertPoint(new Point(e.getX(), e.getY()), true);
					defaultElem.setScaling(Rect.width, Rect.height, 0, 0, dispdim.width, dispdim.height, true);
					p = defaultElem.scalePoint(p, true);
				}
				// Every element under the pointer sets its own cursor, so the last element in the
				// list wins. If no element matches, the default cursor is restored.
				boolean elementCursorSet = false;
				Enumeration anEnum = visualList.elements();
				while (anEnum.hasMoreElements()) {
					ControlPart obj = (ControlPart) anEnum.nextElement();
					if (obj.isMouseOver(p.x, p.y, e.getX(), e.getY(), this)) {
						setRenvaZaCursor(obj.getMouseCursor());
						elementCursorSet = true;
					}
				}
				//Plc Write End
				if (!elementCursorSet) {
					setRenvaZaCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
				m_olOnlineLayer.setMonitoring(true);
			}
		}catch (Exception e2) {
			m_olOnlineLayer.setMonitoring(true);
		}
	}

	
	public void selectNextElement(boolean pbUp) {
		// This does nothing on an empty page. Both the old and the new focused element are marked
		// changed, so the partial repaint redraws both frames.
		if (visualList.size() == 0) return;
		int actualElement = visualList.findSingleFocusedElement();
		int nextElement = 0;
		
		nextElement = visualList.selectElement(actualElement, pbUp);
		if (actualElement > -1) visualList.getElement(actualElement).markChanged();
		if (nextElement > -1) visualList.getElement(nextElement).markChanged();
		doRepaint();
	}

	/**
	 * Key Event Funktion, fuer Auswertungen die immer gebraucht werden
	 */
	public void doKeyEventAction(KeyEvent e) {
		if(logKeyEvents) {
			getOnlineLayer().appendLog("Key Action Key: " + e.getKeyCode() + " Mod: " + e.getModifiers() + " ID: " + e.getID());
		}
		// This runs only while a dialog panel or text field is open. It passes key presses and
		// releases to the page conditions even though normal input is blocked then.
		if (currentPanel != null || textField != null) {
			if (e.getID() == KeyEvent.KEY_PRESSED) {
				if(logKeyEvents) {
					getOnlineLayer().appendLog("Key pressed Action Key: " + e.getKeyCode() + " Mod: " + e.getModifiers());
				}
				visualList.handleConditions(this, e.getKeyCode(), e.getModifiers(), true);
			} else if (e.getID() == KeyEvent.KEY_RELEASED) {
				if(logKeyEvents) {
					getOnlineLayer().appendLog("Key released Action Key: " + e.getKeyCode() + " Mod: " + e.getModifiers());
				}
				visualList.handleConditions(this, e.getKeyCode(), e.getModifiers(), false);
			}
		}
	}
	
	/** Sets the input scaling for key input as the mouse handlers do under BESTFIT. */
	private void setKeyInputScaling() {
		if (bestFit) {
			ControlPart.resetInputScaling();
			Rectangle Rect = visualList.getClipRect();
			Dimension dispdim = this.getDisplayDimension();
			defaultElem.setScaling(Rect.width, Rect.height, 0, 0, dispdim.width, dispdim.height, true);
		}
	}

	public void keyPressed(KeyEvent e) {
	  try {
		if(logKeyEvents) {
			getOnlineLayer().appendLog("Key pressed Key: " + e.getKeyCode() + " Mod: " + e.getModifiers());
		}
		if (m_olOnlineLayer.isUpdateRequested()) return;

		m_olOnlineLayer.setMonitoring(false);
		setKeyInputScaling();
		visualList.handleKeyEvent(e, PRESSED);
		// DOWN and ENTER move the focus, and UP moves it back. These keys return before the page
		// conditions and the focused element see them.
		if ((e.getKeyCode() == KeyEvent.VK_DOWN) || (e.getKeyCode() == KeyEvent.VK_ENTER)) {
			// This counts as backward only when SHIFT is the sole modifier, because the comparison
			// is exact.
			selectNextElement(e.getModifiers() == KeyEvent.SHIFT_MASK);
			m_olOnlineLayer.setMonitoring(true);
			return;
		} else if (e.getKeyCode() == KeyEvent.VK_UP) {
			selectNextElement(true);
			m_olOnlineLayer.setMonitoring(true);
			return;
		}

		boolean keyProcessed = false;
		// Page conditions are checked only while no dialog or text field blocks input. A key that
		// a condition used does not reach the focused element.
		if (disableInput == false) {
			//Plc Write
			keyProcessed = visualList.handleConditions(this, e.getKeyCode(), e.getModifiers(), true);
			//Plc Write End
		}
		if (!keyProcessed) {
			int elm = visualList.findSingleFocusedElement();
			if (elm >= 0) {
		    if (e.getKeyCode() == KeyEvent.VK_SPACE) {
		      visualList.getElement(elm).handleSpaceKey(false, null);
		    } else if (visualList.getElement(elm).getType() == 4) {
					// Only keys outside this filter reach an element of type 4 as a typed
					// character. The code must be below 0xf000, must not be one of the listed
					// codes, and must lie outside 0x70–0x7b and 0x21–0x24. Keys pressed with CTRL
					// alone are also excluded.
					if (e.getKeyCode() < 0xf000 
						&& e.getKeyCode() != 0xe2 && e.getKeyCode() != 0xe3 && e.getKeyCode() != 0xe0
						&& e.getKeyCode() != 0xe1 && e.getKeyCode() != 0x9c && e.getKeyCode() != 0x1e
						&& e.getKeyCode() != 0x03 && e.getKeyCode() != 0x0c && e.getKeyCode() != 0x13
						&& e.getKeyCode() != 0x9a && e.getKeyCode() != 0x90 && e.getKeyCode() != 0x91
						&& e.getKeyCode() != 0x25 && e.getKeyCode() != 0x27 && e.getKeyCode() != 0x26
						&& e.getKeyCode() != 0x28 && e.getKeyCode() != 0x10 && e.getKeyCode() != 0x11
						&& e.getKeyCode() != 0x12 && e.getKeyCode() != 0xff7e && e.getKeyCode() != 0x9b
						&& e.getKeyCode() != 0x7f && e.getModifiers() != KeyEvent.CTRL_MASK && ( e.getKeyCode() < 0x70 || e.getKeyCode() > 0x7b )
						&& e.getKeyCode() != 0x1b && ( (e.getKeyCode() < 0x21 || e.getKeyCode() > 0x24 ) ) ) {
		        // Only in simplified input mode is the key passed on, as a press with the
		        // coordinates -1, -1 and the key's character.
		        if (visualList.isSymplifiedUserInput()) visualList.getElement(elm).handleMouseEvent(this, PRESSED, -1, -1, e.getKeyChar() + "");
					}
				}
			}
		}
		
		m_olOnlineLayer.setMonitoring(true);
	  }catch (Exception e2) {
		m_olOnlineLayer.setMonitoring(true);
	  }
	}
	
	public void keyReleased(KeyEvent e) {
	  try {
		if(logKeyEvents) {
			getOnlineLayer().appendLog("Key released Key: " + e.getKeyCode() + " Mod: " + e.getModifiers());
		}
		if (m_olOnlineLayer.isUpdateRequested()) return;
		m_olOnlineLayer.setMonitoring(false);
		setKeyInputScaling();
		visualList.handleKeyEvent(e, RELEASED);
		boolean keyProcessed = false;
		if (disableInput == false) {
			//Plc Write
			if ((e.getModifiers() == KeyEvent.SHIFT_MASK) && (e.getKeyCode() == KeyEvent.VK_SPACE)) {
	  		// SHIFT with SPACE, released with no other modifier, opens the applet settings. The
	  		// key then still goes on to the page conditions.
	  		m_olOnlineLayer.showAppletConfig();
			}
			keyProcessed = visualList.handleConditions(this, e.getKeyCode(), e.getModifiers(), false);
			//Plc Write End
		}
		if (!keyProcessed) {
			if (e.getKeyCode() == KeyEvent.VK_SPACE) {
				int elm = visualList.findSingleFocusedElement();
				if (elm >= 0) visualList.getElement(elm).handleSpaceKey(true, null);
			}
		}
	    m_olOnlineLayer.setMonitoring(true);
	  }catch (Exception ex) {
		m_olOnlineLayer.setMonitoring(true);
	  }
	}
    
	public void keyTyped(KeyEvent e) {
	  try {
	    visualList.handleKeyEvent(e, TYPED);
	  }catch (Exception e2) {
	    m_olOnlineLayer.setMonitoring(true);
	  }
	}

	/**
	 * gibt die aktuelle Instanz der Applet-Klasse RenvaZa zurück
	 * @return
	 */
	public static RenvaZa getInstance() {
		return m_wvInstance;
	}
	
	/**
	 * gibt das Online-Modul zurück
	 * @return
	 */
	public static VisuMonitor getOnlineLayer() {
		return m_olOnlineLayer;
	}

	/**
	 * setzt das Flag, das ein sperrendes Fenster offen ist, wo der Benutzer keine Eingaben an der Visualisierung vornehmen darf.
	 * @param pDisableInput
	 */
	public void setDisableInput(boolean pDisableInput) {
		disableInput = pDisableInput;
	}
	
	/**
	 * Methode zum Setzen einer anderen Liste von ControlPart-Objekten
	 * @param pVisualList neue Liste
	 */    
	public void setVisualList(VisuPage pVisualList) {
	  visualList = pVisualList;
	  visualList.setParent(this);
	  background = visualList.getBitmap();
	  // In simplified input mode a new page always starts with one element focused.
	  if (visualList.isSymplifiedUserInput()) {
		if (visualList.findSingleFocusedElement() < 0) {
		  selectNextElement(false);
		}
	  }
	}
	
	/**
	 * liefert die Liste von ControlPart-Objekten, die gerade angezeigt werden.
	 * @return 
	 */
	public VisuPage getVisualList() {
	  return visualList;
	}

	/**
	 * gibt Referenz auf Alarm-Konfiguration zurück
	 * @return
	 */
	public static AlarmConfig getAlarmConfig() {
		return alarmConfig;
	}

	public void drawImage(Graphics pGraph, Image pImage) {
		if (pImage != null)	pGraph.drawImage(pImage, 0, 0, pImage.getWidth(this), pImage.getHeight(this), this);
	}

	/**
	 * Methode, ueber welches das Anzeigen der Animation
	 * de / aktiviert werden kann.
	 * @param panim true, wenn die Animation gezeichnet werden soll.
	 */
	public void setAnimation(boolean panim) {
		animation = panim;
		// The loading image depends on whether the class runs standalone or as an applet. Turning
		// the animation off shows the page's own background.
		if (animation) {
			if (isStandalone) {
				background = m_olOnlineLayer.loadDefaultImage("3s_small.bmp");
			} else {
				background = m_olOnlineLayer.loadDefaultImage("Circles.gif");
			}
		} else {
			background = visualList.getBitmap();  
		}
		doRepaint();
	}

	/**
	 * setzt das Hauptfenster fuer die RenvaZa
	 * @param pfFrame Frame-Objekt des Hauptfensters
	 */
	public static void setFrame(Frame pfFrame) {
		m_fFrame = pfFrame;
	}
	
	/**
	 * Windows-Actionevents
	 */
	public void windowActivated(WindowEvent e) {
	  // Window events only set the full-repaint state. The full frames are drawn on the next
	  // update.
	  repaintAll = true;
	  repaintCounter = repaintDelay;
	}
	public void windowClosed(WindowEvent e) {
		// Closing the window ends the whole Java process, not just the applet.
		System.exit(0);
	}
	public void windowClosing(WindowEvent e) {
		System.exit(0);
	}
	public void windowDeactivated(WindowEvent e) {
		repaintAll = true;
		repaintCounter = repaintDelay;
	}
	public void windowDeiconified(WindowEvent e) {
		//force a complete repaint
		repaintAll = true;
		repaintCounter = repaintDelay;
	}
	public void windowIconified(WindowEvent e) {
	}
	public void windowOpened(WindowEvent e) {
		repaintAll = true;
		repaintCounter = repaintDelay;
	}

	/**
	 * Methode, die zum kompletten reinitialisieren des Hauptfensters noetig ist. Objekte werden
	 * entfernt und neu eingefuegt.
	 */
	public void setUpdateAll() {
		doRepaintAll();
		// removeAll takes off every child component, including open dialogs, text fields and the
		// HTML view, before the elements are set up again.
		this.removeAll();
		visualList.initElements();
	}

	/**
	 * Methode, die beim naechsten Event ein komplettes neuzeichnen der Visualisierung forciert.
	 */
	public void doRepaintAll() {
		repaintAll = true;
		repaintCounter = repaintDelay;
		repaint();
	}

	/**
	 * Methode, die ein Neuzeichnen anfordert.
	 */
	public void doRepaint() {
		repaint();
	}

	/**
	 * fuegt ein gegebenes Control ins Hauptfenster ein.
	 * @param pNewComponent hinzuzufuegende Komponente
	 * @param pConstraints Layout-Vorgabe
	 */
	public void addComponent(Component pNewComponent, XYConstraints pConstraints) {
		this.add(pNewComponent, pConstraints);
		validate();
		doRepaint();
	}

	public void addHtmlEditor(String pValue, XYConstraints pConstraint, boolean pReuse) {
		// With pReuse, or when there is no view yet, a new view replaces the old one. Otherwise
		// only the text of the existing view is replaced.
		if (htmlEditor == null || pReuse) {
			//create new htmleditor
			if (htmlEditor != null) this.remove(htmlEditor.getComponent());
			htmlEditor = BrowserPaneFactory.create();
			htmlEditor.setContent("text/html", pValue);
			htmlEditor.setEditable(false);
			//and add it as a component
			addComponent(htmlEditor.getComponent(), pConstraint);
		} else {
			htmlEditor.setText(pValue);
		}
	}

	public void addHtmlEditor(URL pURL, XYConstraints pConstraint) throws Exception {
		//create new htmleditor
		if (htmlEditor == null) {
			// A page from a URL is shown only when no view exists yet. If one exists, this call
			// changes nothing.
			htmlEditor = BrowserPaneFactory.create();
			htmlEditor.setEditable(false);
			htmlEditor.setPage(pURL);
			//and add it as a component
			addComponent(htmlEditor.getComponent(), pConstraint);
		}
	}

	public void removeHtmlEditor() {
		if (htmlEditor != null) {
			this.remove(htmlEditor.getComponent());
			htmlEditor = null;
		}
		validate();
		doRepaint();
	}

	/**
	 * Methode, um ein Textfeld am Bildschirm ueber der Visualisierung zu oeffnen, um hier Daten vom Benutzer
	 * zu uebernehmen.
	 * @param pBounds Dimension des Textfeldes
	 * @param pText Text der im Textfeld zu Beginn angezeigt wird
	 * @param pTextLength zu verwendende Laenge der String-Werte
	 * @param pTruncLeft Art des Kuerzens zu langer Strings
	 * @param pObjectId Objekt-ID
	 * @param pControlID ControlPart-CID
	 * @param pPLCID Variablen-ID
	 * @param pAlarmVariable Variablenobjekt
	 */
	public void openTextField(Rectangle pBounds, String pText, int pTextLength, boolean pTruncLeft, String pObjectId, String pControlID, String pPLCID, AlarmVariable pAlarmVariable) {
	  // Values of data type 8 are escaped before they are shown in the field.
	  if (pAlarmVariable.getDataType() == 8) {
	    textField = new ValueTextField(HashUtil.escapeText(pText), pTextLength, pTruncLeft, this, pObjectId, pControlID, pPLCID, pAlarmVariable);
	  } else {
		textField = new ValueTextField(pText, pTextLength, pTruncLeft, this, pObjectId, pControlID, pPLCID, pAlarmVariable);
	  }
	  add(textField, new XYConstraints(pBounds));
	  textField.requestFocus();
	  textField.setCaretPosition(pText.length());
	  // These bounds are kept for the mouse handler, which submits the field on a press outside
	  // them. disableInput then blocks the page's own input until the field is closed.
	  textFieldBounds = new Rectangle(pBounds);
	  disableInput = true;
	  validate();
	}
	
	public void closeTextField() {
	  textField.setVisible(false);
	  textField = null;
	  disableInput = false;
	  // This removes every child component, not only the text field. It needs a text field to be
	  // open.
	  removeAll();
	  doRepaint();
	  requestFocus();
	  if (visualList.isSymplifiedUserInput()) {
		selectNextElement(false);
	  }
	}
  
	public void openOKMessageBox(String pValue) {
	  Vector v = new Vector();
	  v.addElement(new String("Message"));
	  Vector v2 = new Vector();
	  StringTokenizer st = new StringTokenizer(pValue, "\n", false);
	  // The message always has exactly three lines. Missing lines are filled with empty strings,
	  // and lines after the third are dropped. Example: "a\nb" gives "a", "b", "".
	  while (v2.size() != 3) {
		if (st.hasMoreTokens()) {
		  v2.addElement(st.nextToken());
		}else {
		  v2.addElement(new String(""));
		}
	  }
	  v.addElement(v2);
	  openPanel(7, v);
	}
  
  /**
   * Methode, um ein beliebiges Fenster-Objekt zu oeffnen, um hier Daten vom Benutzer
   * zu uebernehmen.
   * @param pType Typ des Fensters, welches geoeffnet werden soll.
   * @param pList Daten, welche im Dialog verwendet werden sollen
   */    
  public void openPanel(int pType, Vector pList) {
	try {
	  XYLayout panel = new XYLayout();
	  // Wenn es schon ein Panel gibt: Sichern und entfernen
	  if (this.getComponentCount() > 0) {
	    // An open DialogPanel is kept as previousPanel and taken off the screen. The new panel can
	    // then be put in front of it and the old one restored later.
	    Component pComp[] = this.getComponents();
		for (int i=0;i<getComponentCount();i++) {
		  if (pComp[i] instanceof DialogPanel) {
		    previousPanel = (DialogPanel)pComp[i];
		    this.remove(previousPanel);
		  }
	    }
		validate();
	  }

	  // The panel type decides the class: 1 KeyPadDialog, 2 and 10 KeypadPanel, 3 PasswordPanel, 4
	  // ChangePasswordPanel, 5 and 6 FileOpenSaveDialog, 7 and 8 MessageDialog, 9
	  // LoginConfigPanel, 11 LanguagePanel.
	  switch (pType) {
		case 1:
		  // Types 1 and 2 need exactly five list entries, and type 10 needs four. With any other
		  // count no new panel is made.
		  if (pList.size() == 5) {
		    AlarmVariable lv = (AlarmVariable)pList.elementAt(4);
            if (lv.getDataType() == 8) {
              currentPanel = new KeyPadDialog(panel, this, pType, (String)pList.elementAt(0), (String)pList.elementAt(1), (String)pList.elementAt(2), HashUtil.escapeText((String)pList.elementAt(3)), (AlarmVariable)pList.elementAt(4));
            } else {
		    currentPanel = new KeyPadDialog(panel, this, pType, (String)pList.elementAt(0), (String)pList.elementAt(1), (String)pList.elementAt(2), (String)pList.elementAt(3), (AlarmVariable)pList.elementAt(4));
            }
		  }
		  break;
		case 2:
		  if (pList.size() == 5) {
		    AlarmVariable lv = (AlarmVariable)pList.elementAt(4);
            if (lv.getDataType() == 8) {
              currentPanel = new KeypadPanel(panel, this, pType, (String)pList.elementAt(0), (String)pList.elementAt(1), (String)pList.elementAt(2), HashUtil.escapeText((String)pList.elementAt(3)), (AlarmVariable)pList.elementAt(4));
		  } else {
		    currentPanel = new KeypadPanel(panel, this, pType, (String)pList.elementAt(0), (String)pList.elementAt(1), (String)pList.elementAt(2), (String)pList.elementAt(3), (AlarmVariable)pList.elementAt(4));
		  }
		  }
		  break;
		case 3:
		  // pList: Benutzername, Ausgangslevel, String-Array mit allen Levels
		  currentPanel = new PasswordPanel(panel, this, pType, (String)pList.elementAt(0), (Integer)pList.elementAt(1), (String[])pList.elementAt(2));
		  break;
		case 4:
		  // pList: Benutzername, Ausgangslevel, String-Array mit allen Levels
		  currentPanel = new ChangePasswordPanel(panel, this, pType, (String)pList.elementAt(0), (Integer)pList.elementAt(1), (String[])pList.elementAt(2));
		  break;
		case 5:
		  currentPanel = new FileOpenSaveDialog(panel, this, pType);
		  break;
		case 6:
		  currentPanel = new FileOpenSaveDialog(panel, this, pType);
		  break;
		case 7:
		  currentPanel = new MessageDialog(panel, this, pType, (String)pList.elementAt(0), (Vector)pList.elementAt(1), null);
		  break;
		case 8:
		  currentPanel = new MessageDialog(panel, this, pType, (String)pList.elementAt(0), (Vector)pList.elementAt(1), (ConfirmCallback)pList.elementAt(2));
		  break;
		case 9:
		  currentPanel = new LoginConfigPanel(panel, this, pType, pList);
		  break;
		case 10:
		  // pList: Text, Button-Text, Flag, Listener
		  if (pList.size() == 4) {
			String pText = (String)pList.elementAt(0);
			String pButtonString = (String)pList.elementAt(1);
			boolean masked = ((Boolean)pList.elementAt(2)).booleanValue();
			ActionListener listener = (ActionListener)pList.elementAt(3);
			KeypadPanel pp = new KeypadPanel(panel, this, pText, "", "", pButtonString, masked);
			pp.addListener(listener);
			currentPanel = pp;
		  }
		  break;
		case 11:
		  currentPanel = new LanguagePanel(panel, this, pType, pList);
		  break;
			default:
				break;
	  }
	  
	  if (currentPanel != null) {
	    // Fenstergroesse anpassen
	    Dimension lrDim = currentPanel.getScaledSize();
		// The panel is centred in the applet. Example: a 300x200 panel in an 800x600 applet is
		// placed at 250,200.
		Rectangle lrRect = new Rectangle((this.getSize().width - lrDim.width) / 2, (this.getSize().height - lrDim.height) / 2, lrDim.width, lrDim.height);
		currentPanel.setVisibleArea(lrRect);
		// The new panel goes in at index 0, so it is in front. A previous panel is put back at
		// index 1 with its old area, behind the new one.
		this.add(currentPanel, new XYConstraints(lrRect), 0);
		// Wenn es bereits ein altes Panel gibt, dann dieses mit seinem Rahmen dahinter einfuegen
		if (previousPanel != null) this.add(previousPanel, new XYConstraints(previousPanel.getVisibleArea()), 1);
		currentPanel.requestFocus();
		disableInput = true;
		validate();
	  }
	  doRepaint();
    } catch (Exception e) {
      System.out.println(e);
	}
  }
  
  /**
   * Methode, um ein aktuelles Fenster-Objekt zu schliessen. Hierbei wird bei der Speicherung
   * eines Rezepten die entsprechende Funktion angesprochen.
   * @param pType Typ des Panels
   * @param pDoClosing gibt an, ob die Eingabe uebernommen werden soll oder ob es zu einem Abbruch kommen soll.
   * @param pFileString Dateiname des Rezeptes
   */    
  public void closePanel(int pType, boolean pDoClosing, String pFileString) {
	try {
	  currentPanel.setVisible(false);
	  // Only file panels closed with confirmation touch a recipe. Type 6 with a name saves it.
	  // Every other case loads the file, and load errors are ignored.
	  if (pDoClosing && (pType == 5 || pType == 6)) {
		//Rezept schreiben
		if (pFileString.length() > 0 && !pFileString.endsWith(".wtc")) {
			// Example: "batch" becomes "batch.wtc". An empty name stays empty.
			pFileString = pFileString + ".wtc";
		}
		if (pType == 6 && pFileString.length() > 0) {
			saveReceipt(pFileString);
		} else {
			try {
				//Rezept laden
				m_olOnlineLayer.loadReceipt(pFileString);
			} catch (VisuException ve) {
			}
		}
	  }
	  disableInput = false;
	  
	  // Wenn es weitere Panels gibt, wird das vorherige wieder aktuell
	  boolean lbPanelFound = false;
	  Component pComp[] = this.getComponents();
	  boolean firstMatch = true; // nur das erste Panel darf entfernt werden, der rest bleibt
	  // With more than one component, only the first copy of the current panel is removed, and the
	  // previous panel becomes current again. Otherwise every DialogPanel is removed.
	  if (this.getComponentCount() > 1) {
		for (int i=0;i<getComponentCount();i++) {
		  if ((pComp[i] instanceof DialogPanel) && (pComp[i] == currentPanel) && firstMatch) {
		    // dieses enthaltene Panel muss entfernt werden
			this.remove(pComp[i]);
			// aktuelles Panel ist dann das alte Panel
			currentPanel = previousPanel;
			previousPanel = null;
			lbPanelFound = true;
			firstMatch = false;
		  }
		}
		requestFocus();
	  } else {
		for (int i = 0; i < getComponentCount(); i++) {
		  if (pComp[i] instanceof DialogPanel) {
		    this.remove(pComp[i]);
		  }
		}
		requestFocus();
	  }
	  // If no previous panel could be restored, no panel counts as open any more.
	  if (!lbPanelFound) {
	    currentPanel = null;
	  }
	  validate();
	  doRepaint();
	} catch (Exception e) {
	  System.out.println(e);
	}
  }


  /**
   * Methode, ueber welche Rezeptliste uebergeben wird
   * @param pCurrentReceipt ChoiceList-Objekt mit Variablenliste
   */    
  public void addReceipt(ChoiceList pCurrentReceipt) {
	receipts.addElement(pCurrentReceipt);
	currentReceipt = pCurrentReceipt.getName();
  }

  /**
   * Methode, ueber welches das aktuelle Rezept gesetzt werden kann
   * @param pstCurrentReceipt Name des Rezeptes
   */    
  public void setCurrentReceipt(String pstCurrentReceipt) {
	currentReceipt = pstCurrentReceipt;
  }

  /**
   * Methode, die das Lesen und Schreiben eines Rezeptes ermoeglicht
   * @param pType Typ (Lesen / Schreiben)
   */    
  public void readWriteReceipt(int pType) {
	for (int i=0;i<receipts.size();i++) {
	  ChoiceList cl = (ChoiceList)receipts.elementAt(i);
	  if (cl.getName().equals(currentReceipt)) {
	  	// Only the first recipe with the current name is used. WRITE_RECEIPT sends its values, and
	  	// any other type reads the variables instead.
	  	if (pType == WRITE_RECEIPT) m_olOnlineLayer.sendVector(cl.getItems());
		else m_olOnlineLayer.sendVariables(cl.getItems());
		break;
	  }
	}
  }

  /**
   * Methode, die beim Speichern eines Rezeptes aufgerufen wird. Es werden alle Variablen ausgelesen, parameterisiert
   * und in einen String zusammengefasst.
   * @param pFileString Name des Rezeptes
   */    
  public void saveReceipt(String pFileString) {
	  StringBuffer sb = new StringBuffer();
	  // The request text is "|3|name|" followed by one "name:=value;" line per variable. Values of
	  // data type 8 are put in single quotes, and null values are written as empty. Example:
	  // "|3|r.wtc|a:=5;\nb:='x';\n".
	  sb.append("|3|"+pFileString+"|");
	  ChoiceList cl = null;
	  for (int i=0;i<receipts.size();i++) {
	    cl = (ChoiceList)receipts.elementAt(i);
	    if (cl.getName().equals(currentReceipt)) {
	    	Vector vl = cl.getItems();
	    	for (int j=0;j<vl.size();j++) {
	    		AlarmVariable av = (AlarmVariable)vl.elementAt(j);
	    		Object ob = av.getTypedValue();
	    		String s = null;
	    		if (ob == null) {
	    		    s = "";
	    		} else if (av.getDataType() == 8) {
	    			s = "'"+ob.toString()+"'";
	    		} else {
	    			s = ob.toString();
	    		} 
	    		sb.append(av.getName()+":="+s+";\n");
	    	}
	    }
	  }
	  m_olOnlineLayer.sendMonitorRequest(null, sb, 3);
  }

  /**
   * Methode, die beim Laden eines Rezeptes aufgerufen wird. Es werden alle Variablen auf online geschrieben
   * @param pFileString Inhalt der Rezeptdatei
   */    
  public void loadReceipt(String pFileString) {
	  ChoiceList cl = null;
	  for (int i=0;i<receipts.size();i++) {
	    cl = (ChoiceList)receipts.elementAt(i);
	    if (cl.getName().equals(currentReceipt)) break; else cl = null;
	  }
	  if (cl == null) return;
	  Vector vl = cl.getItems();
	  int eqPos = 0;
	  int oldPos = 0;
	  // Each "name := value" pair runs to the end of its line, and a trailing ';' is dropped.
	  // Names not found in the current recipe are skipped.
	  while ((eqPos = pFileString.indexOf(":=", oldPos)) >= 0) {
	    String s = pFileString.substring(oldPos, eqPos).trim();
	    AlarmVariable av = null;
	    for (int j=0;j<vl.size();j++) {
	    	av = (AlarmVariable)vl.elementAt(j);
	    	// The name from the file is put in lower case, but the variable name is not. A match
	    	// therefore needs a variable name in lower case.
	    	if (s.toLowerCase().equals(av.getName())) break; else av = null;
	    }
	    int endPos = 0;
	    // The line end is searched for after the ":=". Without a line end, the value runs to the
	    // end of the text.
	    int ep = pFileString.substring(eqPos+2).indexOf("\n");
	    if (ep < 0) endPos = pFileString.length();
	    else endPos = ep+eqPos+2;
	    String value = pFileString.substring(eqPos+2, endPos).trim();
	    if (value.endsWith(";")) value = value.substring(0, value.length()-1);
	    if (av != null) av.parseValue(value);
	    // The search goes on after the line break, so the text must use line breaks between pairs.
	    // The whole variable list is sent afterwards, whether or not any name matched.
	    oldPos = endPos+1;
	  }
	  m_olOnlineLayer.sendVector(vl);
  }
  
  /**
   * Funktion, um Liste von Rezepten abzufragen
   * @return
   */
  public Vector getReceiptFileNames() {
  	Vector v = new Vector();
	StringBuffer sb = new StringBuffer();
	sb.append("|2|");
	m_olOnlineLayer.sendMonitorRequest(null, sb, 2);
	String s = sb.toString();
	if (s.length() > 0) {
		// After the request the buffer is read as the reply. Its first two characters are skipped,
		// and the rest is split at '|' and at line breaks.
		s = s.substring(2, s.length());
		StringTokenizer st = new StringTokenizer(s, "|\n", false);
		while (st.hasMoreTokens()) {
			v.addElement(st.nextToken());
		}
		return v;
	} else return v;
  }

	/**
	 * funktion, um Fehler beim Entwickeln bei der ausgefuehrten Methode auszugeben.
	 * @param e Exception-Objekt, welches weiterverarbeitet wird.
	 * @param outputString String, den man zusaetzlich ausgeben moechte
	 */
	public static void outputErrorMessage(Exception e, String outputString) {
		// Ausgabe auf 100 Meldungen begrenzen
		if (m_nDebugLines < 100) {
			// The counter is static and is reset only in initialize, so the limit of 100 applies
			// across all instances until the next initialisation.
			e.printStackTrace(System.out);
			if (outputString != null && outputString.length() > 0) {
				System.out.println(outputString);
			}
			m_nDebugLines++;
		}
	}

	/**
	 * funktion, um auf dem Web-Client den Cursor zu setzen
	 * @param acursor
	 */
	public void setRenvaZaCursor(Cursor acursor) {
		setCursor(acursor);
	}

	/**
	 * funktion, um vorab zu ladende Visualisierungen zu definieren.
	 */
	private void parseVisuList() {
		// The list is split at commas and each name is trimmed. Empty tokens between commas are
		// skipped. An empty list means nothing is preloaded.
		preloadVisuals = new String[0];
		if (this.forcedLoad != null) {
			Vector v = new Vector();
			StringTokenizer st = new StringTokenizer(forcedLoad, ",");
			while (st.hasMoreTokens()) {
				String visu = st.nextToken().trim();
				v.addElement(visu);
			}
			preloadVisuals = new String[v.size()];
			v.copyInto(preloadVisuals);
		}
	}

	/**
	 * Initialisierung durch Ausnutzung einer lokalen Datei.
	 * In dieser Datei sind die noetigen Verbindungsinformationen gespeichert.
	 */
	public boolean getConfValues(RenvaZa pvisu, Frame pframe) {
	  try {
	  	String parameterName = null;
	  	String parameterValue = null;
	  	String stdParamString = null;
	  	// The settings file is read from the current working directory. If it is missing or cannot
	  	// be read, false is returned, and main then falls back to the command line.
	  	String userdir = System.getProperty("user.dir");
	  	String slash = File.separator;
	  	String lastPiece = "webclient_conf.ini";
	  	String confFileName = userdir + slash + lastPiece;
	  	BufferedReader is = new BufferedReader(new FileReader(confFileName));
	  	//auslesen der Parameter
	  	String line = null;
	  	while ((line = is.readLine()) != null) {
	  	  try {
	  		// Leerzeilen, Kommentare, Abschnittsueberschriften und Zeilen ohne '=' ueberspringen
	  		if (line.equals("")) continue;
	  		if (line.startsWith("#")) continue;
	  		if (line.startsWith("[") && line.endsWith("]")) continue;
	      
	  		// Lines are split at the first '=', so a value may itself contain '='. Key names are
	  		// compared without regard to case. Unknown keys are ignored.
	  		int trenn = line.indexOf("=");
	  		if (trenn < 0) continue;
	  		parameterName = line.substring(0, trenn).trim().toLowerCase();
	  		parameterValue = line.substring(trenn + 1).trim();
	  		if (parameterName.equalsIgnoreCase("URL")) {
	  			pvisu.standaloneUrl = parameterValue;
				continue;
	  		}
	  		if (parameterName.equalsIgnoreCase("SIZE")) {
	  			StringTokenizer st = new StringTokenizer(parameterValue, ",");
	        	// SIZE takes "width,height" or "x,y,width,height". Any other number of parts is
	        	// ignored.
	        	if (st.countTokens() == 2) {
	  	    		int x = new Integer(st.nextToken()).intValue();
	  	    		int y = new Integer(st.nextToken()).intValue();
	  			  pframe.setSize(x, y);
	  	    	} else if (st.countTokens() == 4) {
	  	        	int xl = new Integer(st.nextToken()).intValue();
		        	int yl = new Integer(st.nextToken()).intValue();
		        	int dx = new Integer(st.nextToken()).intValue();
		        	int dy = new Integer(st.nextToken()).intValue();
	        		pframe.setLocation(xl, yl);
	        		pframe.setSize(dx, dy);
	  	    	}
				continue;
	  		}
	  		if (parameterName.equalsIgnoreCase("STARTVISU")) {
	  			m_stStartVisu = parameterValue;
				continue;
	  		}
	  		if (parameterName.equalsIgnoreCase("UPDATETIME")) {
	  			m_stUpdateTime = parameterValue;
				continue;
	  		}
	  		if (parameterName.equalsIgnoreCase("USECURRENTVISU")) {
	  			m_stUseCurrentVisu = parameterValue;
				continue;
	  		}
	  		if (parameterName.equalsIgnoreCase("USEFIXSOCKETCONNECTION")) {
	  			m_stUseFixSocketConnection = parameterValue;
				continue;
	  		}
	  		if (parameterName.equalsIgnoreCase("AUTORELOAD")) {
	  			m_stAutoReload = parameterValue;
				continue;
	  		}
	  		if (parameterName.equalsIgnoreCase("FORCEDLOAD")) {
	  			// Liste von Visu-Namen
	  			forcedLoad = parameterValue;
				continue;
	  		}
	  		if (parameterName.equalsIgnoreCase("MONITORINGPORT")) {
	  			m_stOtherMonitoringPort = parameterValue;
				continue;
	  		}
	  		if (parameterName.equalsIgnoreCase("SELECTION")) {
	  			m_stSelection = parameterValue;
				continue;
	  		}
	  		if (parameterName.equalsIgnoreCase("USEURLCONNECTION")) {
	  			m_stUseUrlConnection = parameterValue;
				continue;
	  		}
			// In this file the key is ERROR_SENSITIVITY, while the applet parameter is
			// ERRORSENSITIVITY.
			if (parameterName.equalsIgnoreCase("ERROR_SENSITIVITY")) {
				this.errorSensitivity = new Integer(parameterValue).intValue();
				continue;
	  		}
			if (parameterName.equalsIgnoreCase("KEYPADINDIALOGS")) {
				this.keypadInDialogs = parameterValue.equalsIgnoreCase("true");
				continue;
	  		}		
			if (parameterName.equalsIgnoreCase("KEYBOARDUSAGEFROMDIALOGS")) {
				this.keyboardUsageFromDialogs = parameterValue.equalsIgnoreCase("true");
				continue;
			}			
	        if (parameterName.equalsIgnoreCase("WRITEACCESSLOCK")) {
	        	this.writeAccessLock = parameterValue.equalsIgnoreCase("true");
	        	continue;
	        }
	        if (parameterName.equalsIgnoreCase("DEFAULTENCODING")) {
	        	this.defaultEncoding = parameterValue.equalsIgnoreCase("true");
	        	continue;
	        }
	        if (parameterName.equalsIgnoreCase("ENCODINGSTRING")) {
	        	this.encodingString = parameterValue;
	        	continue;
	        }
	        if (parameterName.equalsIgnoreCase("PLCSTATEINTERVAL")) {
	        	this.readStatusInterval = new Integer(parameterValue).intValue();
	        	continue;
	        }
	        if (parameterName.equalsIgnoreCase("ALARMUPDATEBLOCKSIZE")) {
	        	this.alarmUpdateBlockSize = new Integer(parameterValue).intValue();
	        	continue;
	        }
			if (parameterName.equalsIgnoreCase("SUPPORTTOOLTIPSINALARMTABLE")) {
				this.supportTooltipsInAlarmTable = parameterValue.equalsIgnoreCase("true");
				continue;
			}
	        if (parameterName.equalsIgnoreCase("TOOLTIPFONT")) {
	        	this.tooltipFont = parameterValue;
	        	continue;
	        }
	        if (parameterName.equalsIgnoreCase("FILEOPENSAVEDIALOGFONT")) {
	        	this.fileOpenSaveDialogFont = parameterValue;
	        	continue;
	        }
	        if (parameterName.equalsIgnoreCase("ALARMTABLEFONT")) {
	        	this.alarmTableFont = parameterValue;
	        	continue;
	        }
			if (parameterName.equalsIgnoreCase("USECURRENTLANGUAGE")) {
	  			this.m_bUseCurrentLanguage = parameterValue.equalsIgnoreCase("true");
				continue;
			}
	  	  } catch (NumberFormatException e) {
	  		// ein Wert, der keine Zahl ist, laesst die Einstellung auf ihrem Vorgabewert
	  	  }
	  	}
	  	
	  } catch (Exception e) {
	  	return false;
	  }
	  return true;
	}

	/**
	 * main-Funktion, wenn Applet als Java-Anwendung gestartet wird.
	 */
	public static void main(String[] aparam) {
		RenvaZa pvisu = new RenvaZa();
		// isStandalone must be set before init. Otherwise initialize reads applet parameters, and
		// there is no applet context for them here.
		isStandalone = true;
		Frame pframe = new Frame();
		
		Dimension sc = Toolkit.getDefaultToolkit().getScreenSize();

		pframe.setSize(sc);
		pframe.setLocation(0,0);
		pframe.setBackground(Color.white);
		RenvaZa.setFrame(pframe);

		//Manuelles Setzen des Titles
		pframe.setTitle("WebVisualization www.visu-vendor.example");
		pframe.add(pvisu, "Center");

		m_fFrame = pframe;

		pframe.addKeyListener(pvisu);
		pframe.addWindowListener(pvisu);
		
		boolean confOK = pvisu.getConfValues(pvisu, pframe);
		// Command-line arguments are used only when the settings file could not be read. They are
		// read by position: URL, start page, size, update time, USECURRENTVISU, AUTORELOAD, fixed
		// socket, keyboard in dialogs, keypad in dialogs, PLC state interval, write lock, error
		// sensitivity, alarm block size, tooltips in the alarm table.
		if (!confOK && aparam != null && aparam.length >= 1) {
			if (aparam.length >= 1) {
				pvisu.standaloneUrl = aparam[0];
			}
			if (aparam.length >= 2) {
				RenvaZa.m_stStartVisu = aparam[1];
			}
			if (aparam.length >= 3) {
				StringTokenizer st = new StringTokenizer(aparam[2], ",");
	        	if (st.countTokens() == 2) {
	  	    		int x1 = new Integer(st.nextToken()).intValue();
	  	    		int y1 = new Integer(st.nextToken()).intValue();
	  			  pframe.setSize(x1, y1);
	  	    	} else if (st.countTokens() == 4) {
	  	        	int xl = new Integer(st.nextToken()).intValue();
		        	int yl = new Integer(st.nextToken()).intValue();
		        	int dx = new Integer(st.nextToken()).intValue();
		        	int dy = new Integer(st.nextToken()).intValue();
	        		pframe.setLocation(xl, yl);
	        		pframe.setSize(dx, dy);
	  	    	}				
			}
			if (aparam.length >= 4) {
				RenvaZa.m_stUpdateTime = aparam[3];
			}
			if (aparam.length >= 5) {
				RenvaZa.m_stUseCurrentVisu = aparam[4];
			}
			if (aparam.length >= 6) {
				RenvaZa.m_stAutoReload = aparam[5];
			}
			if (aparam.length >= 7) {
				RenvaZa.m_stUseFixSocketConnection = aparam[6];
			}
			if (aparam.length >= 8) {
				pvisu.keyboardUsageFromDialogs = aparam[7].equalsIgnoreCase("true");
			}
			if (aparam.length >= 9) {
				pvisu.keypadInDialogs = aparam[8].equalsIgnoreCase("true");
			}
			if (aparam.length >= 10) {
			    try {
				pvisu.readStatusInterval = Integer.parseInt(aparam[9]);
			    } catch (Exception e2) {
			    }
			}   
			if (aparam.length >= 11) {
			    pvisu.writeAccessLock = aparam[10].equalsIgnoreCase("true");
			}   
			if (aparam.length >= 12) {
			    try {
				errorSensitivity = Integer.parseInt(aparam[11]);
			    } catch (Exception e2) {
			    }
			}  
			if (aparam.length >= 13) {
			    try {
				alarmUpdateBlockSize = Integer.parseInt(aparam[12]);
			    } catch (Exception e2) {
			    }
			}    
			if (aparam.length >= 14) {
				pvisu.supportTooltipsInAlarmTable = aparam[13].equalsIgnoreCase("true");
			}    
		} else if (!confOK) {
			// These defaults apply only when there is neither a settings file nor any argument.
			pvisu.standaloneUrl = "http://localhost:8080/";
			RenvaZa.m_stUpdateTime = "200";
		}
		
		pvisu.init();
		pvisu.start();
		
		//Groessenanpassung moeglich
		pframe.setResizable(true);
		pframe.setVisible(true);
	}
}
