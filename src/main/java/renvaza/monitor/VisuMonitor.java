/*
 * Fetches ini, error, alarm and login configuration, pages, language tables and images over HTTP,
 * caching the last three, and polls the server for variable values. Timers from the constructor
 * call onTimer, whose update event runs monitorVariables: it gathers page, alarm and config
 * variables into a pipe-delimited request, sends it by URLConnection or by a one-shot or kept-open
 * socket, then stores the answers in the variables by position. Caches, variables, socket, client
 * id and suffix are static and shared; loads clear m_bMonitoring so timer work pauses meanwhile.
 */
package renvaza.monitor;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xml.sax.SAXParseException;

import uk.co.wilson.xml.MinML;

import renvaza.RenvaZa;
import renvaza.AlarmVariable;
import renvaza.VisuParent;
import renvaza.VisuPage;
import renvaza.f.AlarmConfigParser;
import renvaza.f.ErrorMessageHandler;
import renvaza.f.LanguageXmlHandler;
import renvaza.f.UserListParser;
import renvaza.f.XorCipher;
import renvaza.f.VisualTextParser;
import renvaza.f.LanguageParser;
import renvaza.f.ConfigParser;
import renvaza.f.VisualParser;
import renvaza.util.SettingsDialog;
import renvaza.util.BmpReader;
import renvaza.util.HashUtil;
import renvaza.util.MonitorCallback;
import renvaza.util.PeriodicCaller;
import renvaza.util.VectorUtil;
import renvaza.util.VisuDescriptor;

/**
 * Implements onTimer for the PeriodicCaller timers and onChange for the ItemTable. Most state
 * below is static, so a second instance shares the caches, variables and socket of the first and
 * resets the caches when constructed.
 */
public class VisuMonitor
  implements MonitorCallback, ChangeListener 
{
  /**
   * These names are resolved against the install URL. When a directory suffix is set, each loader
   * turns 'name.xml' into 'name|suffix.xml' with the suffix lower-cased.
   */
  public static final String c_stErrorFileName = "error_ini.xml";
  public static final String c_stFileNameVisuIni = "visu_ini.xml";
  public static final String c_stFileNameAlmIni = "alm_ini.xml";
  public static final String c_stFileNameLoginIni = "webserver_login.xml";
  /**
   * Requested by loadLoginConfigFile only when the primary login file is not answered with status
   * 200. usingFallbackLogin then becomes true, and nothing in this class sets it back.
   */
  public static final String c_stFileNameLoginIniDefault = "weblogin.xml";

  /**
   * parseValues replaces each occurrence of this marker in values of data type 8 with one '|'
   * through replaceSecretMarkers. A raw '|' inside a value would be split apart by the tokenizer.
   */
  public final static String RS_MARKER = "§§RS§§";

  public static boolean usingFallbackLogin = false;

  private static final int SOCKET_MODE_NONE   = 0;
  private static final int SOCKET_MODE_ACTIVE = 1;
  private int m_iSocketMode = SOCKET_MODE_ACTIVE;
  private static final int m_iSocketTimeOut = 1000;

  /**
   * Static one-shot switch: the first read with the platform default encoding prints that
   * encoding's name, and later reads stay quiet.
   */
  private static boolean m_bPrintEncoding = true;
  private boolean m_bFixSocket = false;
  /**
   * When true, the update timer fires every 20 ms, continuous reads use request mode 8 (or 2 in
   * the binary format), and writes go through sendMonitorRequest instead of sendAndReceive.
   */
  private static boolean m_bMonServer = false;
  private boolean m_bPaintTimeLog = false;
  private boolean m_bTimingLog  = false;
  private boolean m_bMonitorLog = false;
  private boolean m_bMonitorLogVerbose = false;
  private boolean m_bLogWrites = false;
  private boolean m_bVerbose = false;
  /**
   * Selects the URLConnection transport in monitorVariables and sendMonitorRequest. The socket
   * paths set it back to true when an IOException message contains 'timed out'.
   */
  private boolean m_bUseUrlConnection = true;
  /**
   * m_bErrorFlag is the error state last applied by handleHttpError. m_iErrorChangeCount counts
   * reports of the opposite state since then, and m_bLoggingEnabled set to false turns that
   * handling off entirely.
   */
  private boolean m_bErrorFlag = false;
  private boolean m_bLoggingEnabled = true;
  private int     m_iErrorChangeCount = 0;
  /**
   * Counts kept-socket replies that were not longer than the variable count. Once it is above 1,
   * monitorVariables drops the fixed socket and rebuilds the full request.
   */
  private int     m_iNoResponseCounter = 0;
  /**
   * Holds log text until a settings dialog exists; appendLog discards it once it passes 10000
   * characters.
   */
  private StringBuffer m_stbLogBuffer = new StringBuffer();
  /**
   * With block-wise update, each poll adds the next m_iUpdateBlockSize alarm entries to the
   * request, starting at m_iBlockStartIndex. The block size comes from the visu in the
   * constructor.
   */
  private boolean m_bUpdateBlockWise = true;
  private int     m_iUpdateBlockSize = 50;
  private int     m_iBlockStartIndex = 0;
  /**
   * m_vAlarmItems (names) and m_vAlarmValues (AlarmVariables) are parallel and must stay
   * index-aligned; updateAlarmBlock does nothing while their sizes differ. m_vAlarmList is the
   * list the page elements fill.
   */
  private Vector  m_vAlarmList = new Vector();
  private Vector  m_vAlarmItems = new Vector();
  private Vector  m_vAlarmValues = new Vector();
  private boolean m_bShowStatus = false;
  /**
   * Public trigger: when true, the next monitorVariables call rebuilds the whole request.
   * updateAlarmList sets it, and monitorVariables clears it after rebuilding.
   */
  public boolean  m_bAllVariablesChanged = false;
  private boolean m_bUseVisuReference = false;
  private boolean m_bAutoReload = false;
  private boolean m_bHideUserLevel = false;
  /**
   * Set by each loadVisualisation call, even one answered from the cache. It is read with
   * isUpdateRequested and cleared by clearUpdateRequest.
   */
  private boolean m_bUpdateRequested = false;

// monitoring

  private static Vector m_vGlobalRespMonitor = null;
  private static Hashtable m_htGlobalPrecache = null;
  /**
   * The request text last built by monitorVariables. It is resent unchanged on each poll until one
   * of the rebuild conditions holds.
   */
  private static StringBuffer m_stbGlobalRequest = null;
  private static StringBuffer m_stbGlobalResponse = null;
  /**
   * Cached login request vector and text for getLoginVariables. Setting either one to null makes
   * the next call rebuild both; setHideUserLevel and initLoginVariables do this.
   */
  private static Vector     m_vGlobalLoginVector = null;
  private static StringBuffer m_stbGlobalLoginBuffer = null;

// log dialog
  private static SettingsDialog m_cCfgDialog = null;

//io requests
  public static final int REQUEST_QUIT            = 0;
  /**
   * The send methods use iFlags 0 for a read and 1 for a write. sendAndReceive also accepts
   * REQUEST_LOGIN and REQUEST_READ_CONTINUOUS, and when the reply is full either one keeps its
   * socket open.
   */
  public static final int REQUEST_READ            = 1;
  public static final int REQUEST_WRITE           = 2;
  public static final int REQUEST_VISU_UP         = 3;
  public static final int REQUEST_VISU_DOWN       = 4;
  public static final int REQUEST_DIR_UP          = 5;
  public static final int REQUEST_LOAD_TABLE      = 6;
  public static final int REQUEST_LOGIN           = 7;  
  public static final int REQUEST_READ_CONTINUOUS = 8;
  public static final int REQUEST_READ_UPDATE     = 9;
  public static final int REQUEST_NEW_CLIENT_ID   =10;
  public static final int REQUEST_INDEX_REQUEST   =11;
  
  // prefixes of the binary requests
  public static final char CHAR_A = 'a';
  /**
   * The request builders and sendIndexRequest write these prefixes as string literals: '|b|' for
   * binary reads, '|c|' for binary writes and '|d|' for index requests.
   */
  public static final char CHAR_B = 'b';
  public static final char CHAR_C = 'c';
  public static final char CHAR_D = 'd';
  
//config type constants
  public static final String c_stConfigUserLevel = "currentuserlevel";
  /**
   * Names of the client configuration variables held in m_htVariables. They are loaded from the
   * ini file and polled or written separately from the page variables.
   */
  public static final String c_stConfigVisu = "currentvisu";
  public static final String c_stConfigCaller = "currentcaller";
  public static final String c_stConfigLanguage = "currentlanguage";
  public static final String c_stConfigUserName = "currentusername";
  public static final String c_stConfigPassword = "currentpassword";
  public static final String c_stConfigUserId = "currentuserid";
  public static final String c_stConfigLockId = "currentwriteaccessclientid";

  /**
   * getUserLevel accepts only 0 to 7 and falls back to 7 for any other value. LEVEL_0 is used for
   * the synthetic client id variable.
   */
  public static final int LEVEL_0  =  0;
  public static final int LEVEL_1  =  1;
  public static final int LEVEL_2  =  2;
  public static final int LEVEL_3  =  3;
  public static final int LEVEL_4  =  4;
  public static final int LEVEL_5  =  5;
  public static final int LEVEL_6  =  6;
  public static final int LEVEL_7  =  7;
  public static final int LEVEL_8  =  8;
  public static final int LEVEL_9  =  9;
  public static final int LEVEL_10 = 10;
  public static final int LEVEL_11 = 11;
  public static final int LEVEL_12 = 12;
  public static final int LEVEL_13 = 13;
  public static final int LEVEL_14 = 14;
  public static final int LEVEL_15 = 15;
  public static final int LEVEL_30 = 30;

//browser variables

  private static URL m_urlInstallPath = null;
  /**
   * Built in the constructor from the install URL's host and port; an install URL without an
   * explicit port gets port 80. URLConnection reads and writes post here unless m_urlOtherPort is
   * set.
   */
  private static URL m_urlMonitoring = null;
  /**
   * Set only when RenvaZa.m_stOtherMonitoringPort is non-empty. Both sendMonitorRequest and
   * sendAndReceive then use that port in preference to the install and monitoring URLs.
   */
  private static URL m_urlOtherPort = null;
  /**
   * -1 until a response carries a client id. It is sent in binary requests and reset to -1
   * whenever handleHttpError switches the error state.
   */
  private static int m_iClientId = -1;

  /**
   * Taken from UseWriteAccessLock. It selects the binary '|b|'/'|c|' request formats and makes
   * response parsing strip a leading client id.
   */
  private static boolean m_bUseClientId = false;
  /**
   * Forces the next poll to rebuild its request. It is set when the client id changes or when
   * handleHttpError switches state.
   */
  private static boolean m_bReloadVisu = false;
  /**
   * The page being shown and the one before it. loadVisualisation keeps the previous page so the
   * 'zoomtocaller' pseudo name can return to it.
   */
  private static VisuPage m_tCurrentVisuData = null;
  private static VisuPage m_tLastVisuData = null;
  /**
   * Current language name, kept lower-case by setCurrentLanguage and compared with the server's
   * currentlanguage variable on each input tick.
   */
  private static String m_stLanguage = "deutsch";
  /**
   * Language from the cookie manager, read once in the constructor. The first language table load
   * whose symbols include it switches to it, and m_bLanguageChanged then stops that from happening
   * again.
   */
  private static String m_stCookieLanguage;
  private static boolean m_bAlarm = false;
  private static boolean m_bLanguageChanged = false;

  /**
   * Caches keyed by the file name after suffix insertion. m_htSymbolTable is shared by every
   * language parser and is not cleared along with the caches.
   */
  private static Hashtable m_htVisuCache;
  private static Hashtable m_htLangCache;
  private static Hashtable m_htSymbolTable = new Hashtable();
  public static Hashtable  m_htImageCache;
  public static Hashtable  m_htHttpErrors;
  /**
   * Client configuration variables parsed from the ini file by ConfigParser and keyed by name.
   * getVariable, setStaticVariable and the special-variable paths all read this table.
   */
  public static Hashtable  m_htVariables;
  /**
   * Maps each file loaded for the current page to the text after the last '/' of its Server
   * header. It is filled while m_bFileOptim is true and handed to the page with setTableMap.
   */
  private Hashtable m_htFiles;

  /**
   * Collects the variables the page monitors. Its change listener is this monitor, so onChange
   * forces a rebuild; loadVisualisation replaces it when resetUrl is set.
   */
  private ItemTable m_tAlarmItems = new ItemTable();
  private boolean m_bForceVarUpdate = false;
  public static Hashtable  m_htEmpty = new Hashtable();
  public static InputStream m_cInStream = null;
  private RenvaZa m_cVisu = null;
  /**
   * Gate for onTimer: loads and requests clear it and restore it on exit, so timer ticks that
   * arrive meanwhile do no work.
   */
  private boolean m_bMonitoring = true;
  private int     m_iMonitoringCounter = 0;
  private boolean m_bMonitoringDataReady = false;
  /**
   * True from the start of a top-level page load until its parse ends, so files that nested
   * parsers load during that parse are recorded in m_htFiles.
   */
  private boolean m_bFileOptim = true;

  /**
   * Poll period in milliseconds, clamped to 20..10000 in the constructor and sent inside
   * continuous and binary requests.
   */
  private static int m_iUpdateTime = 300;
  /**
   * Timers with event numbers 0 (update), 1 (status, 2000 ms), 2 (input, 500 ms) and 3 (read
   * status, created only when an interval is configured).
   */
  private PeriodicCaller updateTimer = null;
  private PeriodicCaller statusTimer = null;
  private PeriodicCaller inputTimer  = null;
  private PeriodicCaller readStatusTimer = null;

  /**
   * Streams of loads in progress, held in fields so that stopTimers can close them.
   */
  private static InputStream m_inErrorStream = null;
  private static InputStream m_inIniStream = null;
  private static InputStream m_inVisuStream = null;
  private static InputStream m_inLangStream = null;
  private static InputStream m_inBmpStream = null;
  private static InputStream m_inReloadStream = null;
  private static InputStream m_inReadStream = null;

  /**
   * True once a login or continuous request succeeded on a socket. Later polls then reuse
   * m_socket, and closeSocket clears the flag.
   */
  private boolean  m_bUseSocket = false;
  /**
   * Consecutive polls on the kept socket that got no data within 500 ms; the third one closes the
   * socket.
   */
  private static int m_iEmptyRead = 0;

  /**
   * The kept-open monitoring socket and its streams, created by sendAndReceive and released by
   * closeSocket.
   */
  private static Socket m_socket = null;
  private static PrintWriter m_out = null;
  private static InputStream m_in = null;
  private static BufferedReader m_socketReader = null;
  private static long m_iLastSocketTime = 0;
  private static String m_stBufferNull = "";
  /**
   * Directory suffix, set by loadVisualisation on a reset. It is inserted into file names and
   * request headers, so it must not be null when requests are built.
   */
  private static String m_stSuffix = "";
  /**
   * Receive buffers: m_pcBuffer holds sendMonitorRequest socket bodies and m_pcBuffer2 holds
   * sendAndReceive bodies. A body longer than 16384 characters makes readCharsChunk return 0, and
   * the body is ignored. m_pcBuffer3 holds the single character skipToChunk reads.
   */
  private static char[] m_pcBuffer = new char[16384];
  private static char[] m_pcBuffer2 = new char[16384];
  private static byte[] m_pcByteBuffer = new byte[16384];
  private static char[] m_pcBuffer3 = new char[2];

  /**
   * False unless the login file could only be read after XorCipher decoding; isSecure reports it.
   */
  private boolean m_bLoginWorks = false;
  /**
   * Its readStatus runs on each tick of the read status timer (event 3).
   */
  private StatusReader m_cStatusReader = new StatusReader();
  static int m_iCounter = 0;


// public constructors

  public VisuMonitor(RenvaZa r_cVisu, URL r_urlInstallPath) {
    // The visu supplies the write-lock switch and the alarm block size. Most remaining settings
    // come from RenvaZa's static string fields.
    m_cVisu = r_cVisu;
    m_urlInstallPath = r_urlInstallPath;

    m_bUseClientId = m_cVisu.UseWriteAccessLock();
    m_iUpdateBlockSize = m_cVisu.GetAlarmUpdateBlockSize();
    
    // Any exception while building the monitoring URLs is ignored, and the URLs stay null.
    try {
        // The monitoring port always uses standard http
        String stHost = m_urlInstallPath.getHost();
        int iPort = m_urlInstallPath.getPort();
        // getPort returns -1 when the install URL names no port, so 80 is used instead.
        if( iPort == -1) iPort = 80;
        String stUrl = "http://" + stHost + ":" + iPort + "/";

        m_urlMonitoring = new URL(stUrl);
        System.out.println("Use monitoring port: " + stUrl );

        // With another monitoring port configured, requests go to the same host on that port.
        if( RenvaZa.m_stOtherMonitoringPort.length() > 0) {
            stHost = m_urlInstallPath.getHost();
            stUrl = "http://" + stHost + ":" + RenvaZa.m_stOtherMonitoringPort + "/";
            m_urlOtherPort = new URL(stUrl);
            System.out.println("Use monitoring port: " + stUrl );
        }
        if( RenvaZa.m_stUseUrlConnection.length() > 0 && RenvaZa.m_stUseUrlConnection.equals( "TRUE")) {
          m_bUseUrlConnection = true; 
        }
    } catch (Exception e) {

    }

    // Fresh caches and tables. Because these fields are static, constructing a monitor drops
    // whatever an earlier instance had loaded.
    m_htVisuCache = new Hashtable();
    m_htLangCache = new Hashtable();
    m_htImageCache = new Hashtable();
    m_htVariables = new Hashtable();
    m_htHttpErrors = new Hashtable();

    // new Integer throws NumberFormatException for a non-numeric setting, and the exception leaves
    // the constructor. Worked bounds: '5' becomes 20 and '60000' becomes 10000.
    m_iUpdateTime = (new Integer(RenvaZa.m_stUpdateTime)).intValue();
    if (m_iUpdateTime < 20) m_iUpdateTime = 20;
    if (m_iUpdateTime > 10000) m_iUpdateTime = 10000;
    m_tAlarmItems.setChangeListener(this);
    
    // new Boolean(String) is true only for 'true' in any letter case; any other text gives false.
    m_bUseVisuReference = (new Boolean(RenvaZa.m_stUseCurrentVisu)).booleanValue();
    m_bFixSocket = (new Boolean(RenvaZa.m_stUseFixSocketConnection)).booleanValue();
    // A fixed socket turns off the URLConnection transport unless the URL-connection setting is
    // exactly 'TRUE'.
    if( m_bFixSocket && !RenvaZa.m_stUseUrlConnection.equals( "TRUE")) m_bUseUrlConnection = false;
    m_bAutoReload = (new Boolean(RenvaZa.m_stAutoReload)).booleanValue(); 

    // In monitor-server mode the update timer ticks every 20 ms instead of the configured period.
    if( m_bMonServer) 
      updateTimer = new PeriodicCaller(this, 20, 0);
    else
      updateTimer = new PeriodicCaller(this, m_iUpdateTime, 0);
    updateTimer.start();

    // The last argument is the event number passed to onTimer, which dispatches on 0 to 3.
    statusTimer = new PeriodicCaller(this, 2000, 1);
    statusTimer.start();
    inputTimer = new PeriodicCaller(this, 500, 2);
    inputTimer.start();

    // The read status timer exists only for a positive interval, so every other use of it checks
    // for null.
    if( r_cVisu.GetReadStatusInterval() > 0) {
      readStatusTimer = new PeriodicCaller(this, r_cVisu.GetReadStatusInterval(), 3);
      readStatusTimer.start();
    }

    // Kept so that loadLanguageTable can switch to the cookie's language once its symbols are
    // known.
    m_stCookieLanguage = r_cVisu.GetCookieManager().getLanguageSetting().getLanguage();
  }


  public void appendLog( String stText) {
    // The buffer is replaced once it passes 10000 characters, before the new text is added. It
    // therefore holds at most that much plus one entry.
    if( m_stbLogBuffer.length() > 10000) m_stbLogBuffer = new StringBuffer();
    m_stbLogBuffer.append( stText + "\r\n");
    if( m_cCfgDialog != null) m_cCfgDialog.appendText( stText);
  }

  /**
   * Dropping the cached login vector makes getLoginVariables rebuild it with or without
   * currentuserlevel.
   */
  public void setHideUserLevel(boolean bHide) {
  	m_bHideUserLevel = bHide;
  	m_vGlobalLoginVector = null;
  }

  public RenvaZa getVisu() {
	return m_cVisu;
  }

  public void resetClientId() {
	// The next binary request then carries -1 until a response assigns a new id.
	m_iClientId = -1;
  }

// public instance methods

  public void startTimers() {
    // Resumes the timers created in the constructor. After stopTimers, the ini file and a page
    // must be loaded again before polling does anything.
    updateTimer.resumeCalls();
    statusTimer.resumeCalls();
    inputTimer.resumeCalls();
    if( readStatusTimer != null) readStatusTimer.resumeCalls();
  }

  
  public void stopTimers() {
    // Pauses all timers, closes any load still holding a stream, and discards caches, variables
    // and alarm items. With m_tCurrentVisuData null, monitorVariables returns at once.
    updateTimer.pauseCalls();
    statusTimer.pauseCalls();
    inputTimer.pauseCalls();
    if( readStatusTimer != null) readStatusTimer.pauseCalls();
   
    try {
      // An IOException from one close skips the remaining closes, but every field is nulled below
      // regardless.
      if (m_inErrorStream != null) m_inErrorStream.close();
      if (m_inIniStream != null) m_inIniStream.close();
      if (m_inVisuStream != null) m_inVisuStream.close();
      if (m_inLangStream != null) m_inLangStream.close();
      if (m_inBmpStream != null) m_inBmpStream.close();
      if (m_inReloadStream != null) m_inReloadStream.close();
      if (m_inReadStream != null) m_inReadStream.close();
    } catch(IOException e) {};

    m_inErrorStream = null;
    m_inIniStream = null;
    m_inVisuStream = null;
    m_inLangStream = null;
    m_inBmpStream = null;
    m_inReloadStream = null;
    m_inReadStream = null;

    m_htVisuCache = new Hashtable();
    m_htLangCache = new Hashtable();
    m_htImageCache = new Hashtable();
    m_htVariables = new Hashtable();
    m_htHttpErrors = new Hashtable();
    m_tAlarmItems.clearItems();

    m_tCurrentVisuData = null;
  }


  public void setUpdateInterval( int iInterval) {
    updateTimer.setInterval( iInterval);
  }


  public int getUpdateInterval() {
    return updateTimer.getInterval();
  }


  public void setCurrentVisuName( String stPathFile) {
    // Delegates to RenvaZa.loadVisualisation with the instance as parent, no tables, no reset and
    // an empty suffix.
    RenvaZa tRenvaZa = RenvaZa.getInstance();
    tRenvaZa.loadVisualisation( stPathFile, null, null, RenvaZa.getInstance(), false, "");
  }


  public String getCurrentVisuName() {
    // Needs a loaded page: m_tCurrentVisuData is null before the first load and after stopTimers.
    return m_tCurrentVisuData.getName();
  }

  public void clearUpdateRequest () {
    m_bUpdateRequested = false;
  }

  public boolean isUpdateRequested(){
    return m_bUpdateRequested;
  }

  public void setAlarmFlag( boolean bAlarm) {
    m_bAlarm = bAlarm;
  }


  public boolean isAlarmFlag() {
    return m_bAlarm;
  }

  public void setMonitorHttpHeader( boolean bVerbose) {
    // Also makes the loaders and sendAndReceive log outgoing URLs and headers to the settings
    // dialog.
    m_bVerbose = bVerbose;
  }

  public boolean isMonitorHttpHeader() {
    return m_bVerbose;
  }

  public void setWriteLogEnabled( boolean bEnabled) {
    m_bLoggingEnabled = bEnabled;
  }

  public boolean isWriteLogEnabled() {
    return m_bLoggingEnabled;
  }


  public void setPaintTimeLog( boolean bLog) {
    m_bPaintTimeLog = bLog;
  }

  public boolean isPaintTimeLog() {
    return m_bPaintTimeLog;
  }

  public void setTimingLog( boolean bLog) {
    m_bTimingLog = bLog;
  }

  public boolean isTimingLog() {
    return m_bTimingLog;
  }

  public void setMonitorUpdateRequest( boolean bLog) {
    m_bMonitorLog = bLog;
  }

  public boolean isMonitorLog() {
    return m_bMonitorLog;
  }

  /**
   * Adds the full request and response text to the monitoring log. It only has an effect while
   * m_bMonitorLog is set.
   */
  public void setMonitorUpdateValues( boolean bVerbose) {
    m_bMonitorLogVerbose = bVerbose;
  }

  public boolean isMonitorUpdateValues() {
    return m_bMonitorLogVerbose;
  }

  /**
   * When set, writeVariable logs the start, the value and the end of each write. The log goes to
   * the dialog if one exists, otherwise to the log buffer.
   */
  public void setMonitorWriteRequest( boolean bLog) {
    m_bLogWrites = bLog;
  }

  public boolean isLogWrites() {
    return m_bLogWrites;
  }

  public boolean isUseCurrentVisu() {
    return m_bUseVisuReference;
  }

  public void setUseCurrentVisu( boolean bUse) {
    m_bUseVisuReference = bUse;
  }

  public boolean isUseFixSocket() {
    return m_bFixSocket;
  }

  public void setUseFixSocket( boolean bUse) {
    m_bFixSocket = bUse;
  }

  
  public void setUseUrlConnection( boolean bUse) {
    m_bUseUrlConnection = bUse;
  }

  public boolean isUseUrlConnection() {
    return m_bUseUrlConnection;
  }

// monitor interface


  public void onTimer( int iEvent) {
  
    // Counts update ticks that arrive while monitoring is switched off.
    if( iEvent == 0 && !m_bMonitoring) {
      m_iMonitoringCounter++;
      appendLog( "callTimerEvent m_bMonitoring: " + m_bMonitoring + " Counter: " + m_iMonitoringCounter);
    }
    
    // After more than 10 such ticks, monitoring is forced back on. A flag left false therefore
    // unblocks after eleven update periods, e.g. 3.3 s at 300 ms.
    if( m_iMonitoringCounter > 10) {
      m_bMonitoring = true;
      m_iMonitoringCounter = 0;
    }

    if( m_bMonitoring && iEvent == 0) {
      // The other timers are paused during a poll so their events do not interleave with it, and
      // are resumed afterwards.
      statusTimer.pauseCalls();
      inputTimer.pauseCalls();
      if( readStatusTimer != null) readStatusTimer.pauseCalls();
      
      monitorVariables();

      statusTimer.resumeCalls();
      inputTimer.resumeCalls();
      if( readStatusTimer != null) readStatusTimer.resumeCalls();
    }

    // Status ticks reload the page data only when auto reload is configured.
    if( m_bMonitoring && iEvent == 1 && m_bAutoReload) reloadVisualisation();

    // Input ticks follow changes the server made to the currentlanguage and currentvisu variables.
    if( m_bMonitoring && iEvent == 2) {
      if( RenvaZa.getInstance().GetUseCurrentLanguage()) {
        AlarmVariable tLangVar = (AlarmVariable) m_htVariables.get( c_stConfigLanguage);
        if( tLangVar != null && m_stLanguage != null) {
          String stCurrentLang = tLangVar.getValue().toLowerCase();
          // Example: the server sets 'English' while m_stLanguage is 'deutsch'. The lower-cased
          // 'english' differs, so it is applied. An empty value never changes the language.
          if( !m_stLanguage.equals( stCurrentLang) && stCurrentLang.length() > 0)
            setCurrentLanguage( stCurrentLang);
        }
      }
      
      if( m_bUseVisuReference) {
        AlarmVariable tVisuVar = (AlarmVariable) m_htVariables.get( c_stConfigVisu);
        if( tVisuVar != null && m_tCurrentVisuData != null) {
          String stCurrentVisuName = m_tCurrentVisuData.getName().toLowerCase();
          String stNewVisuName = tVisuVar.getValue().toLowerCase();
          // Names are compared case-insensitively. A new name starting with '0' causes no
          // navigation; any other name goes to VectorUtil.runCommand with command 3.
          if( !stCurrentVisuName.equals( stNewVisuName) && stNewVisuName.length() > 0) {
            int iPage=0;
            if( stNewVisuName.startsWith("0")) {
              iPage++;
            } else {
              VectorUtil.runCommand( m_cVisu, 3, null, null, stNewVisuName, null); 
            }
          }
        }
      }
    }
    
    if( m_bMonitoring && iEvent == 3) {
      m_cStatusReader.readStatus();
    }
  }

/**
 * Reads the HTTP error descriptions into m_htHttpErrors, which the loaders and handleHttpError
 * look up by status code text. Returns false when the server does not answer with 200, when the
 * body is shorter than announced, or when parsing fails.
 */
public boolean loadErrorFile() throws VisuException {

  // Each return path below sets monitoring back to true.
  m_bMonitoring = false;
  
  if( m_bShowStatus) m_cVisu.showStatus("RenvaZa: loading error-file.");

  String  stFileName = c_stErrorFileName;
  // Example: suffix 'Line2' turns 'error_ini.xml' into 'error_ini|line2.xml'.
  if( m_stSuffix != null && m_stSuffix.length() > 0) {
    String stIndexName = stFileName.substring(0, stFileName.indexOf("."));
    stIndexName = stIndexName + "|" + m_stSuffix.toLowerCase();
    stFileName = stIndexName + stFileName.substring( stFileName.indexOf("."), stFileName.length());
  }

  StringBuffer stbFile = new StringBuffer();
  String       stPathFile = "";
  int          iReadCount = 0;

  try {    
    URL tUrl = new URL( m_urlInstallPath, stFileName);
    URLConnection tUrlCon = tUrl.openConnection();
    tUrlCon.setUseCaches( false);
    // Success is judged by the status line (header field 0) containing '200'; any other answer
    // ends the load with false.
    if( tUrlCon == null || tUrlCon.getHeaderField( 0) == null || tUrlCon.getHeaderField( 0).indexOf( "200") == -1) {
      m_bMonitoring = true;
      return false;
    }
    
    String stPortInfo = tUrlCon.getHeaderField("Server");
    String stNumber = "";
    // getContentLength is -1 when the header is absent, so the length check below always passes in
    // that case.
    int iCount = tUrlCon.getContentLength();    
    if (stPortInfo != null) stNumber = stPortInfo.substring( stPortInfo.lastIndexOf("/")+1, stPortInfo.length());

    m_inErrorStream = tUrlCon.getInputStream();

    if (m_inErrorStream != null) {
      // readStreamToBuffer counts two extra characters per line, which matches a CRLF-terminated
      // ISO-8859-1 file byte for byte. For example, three 10-character lines count 36 against a
      // Content-Length of 36.
      iReadCount = readStreamToBuffer(m_inErrorStream, "ISO-8859-1", stbFile);
      m_inErrorStream.close();
      m_inErrorStream = null;
      if( iReadCount < iCount) {
        m_bMonitoring = true;
        return false;
      }
    }

    // The handler stores VisuDescriptor objects, which the loaders later look up with three-digit
    // status strings such as '404'.
    MinML p = new ErrorMessageHandler(m_htHttpErrors);
    p.parse(new StringReader(stbFile.toString()));
  } catch (Exception ex) {
    m_bMonitoring = true;
    RenvaZa.outputErrorMessage(ex, "");
    return false;
  }
  if (m_bShowStatus) m_cVisu.showStatus("RenvaZa: error-file loaded.");

  m_bMonitoring = true;
  return true;
}


 
  /**
   * Loads the client ini into m_htVariables and resets the login variables. With bShowErrors, a
   * non-200 answer shows the configured error page or text and a status line before the method
   * returns false.
   */
  public boolean loadIniFile( boolean bShowErrors) throws VisuException {

    m_bMonitoring = false;

    if (m_bShowStatus) m_cVisu.showStatus("RenvaZa: loading ini-file.");

    String  stFileName = c_stFileNameVisuIni;
    if( m_stSuffix != null && m_stSuffix.length() > 0) {
      String stIndexName = stFileName.substring(0, stFileName.indexOf("."));
      stIndexName = stIndexName + "|" + m_stSuffix.toLowerCase();
      stFileName = stIndexName + stFileName.substring( stFileName.indexOf("."), stFileName.length());
    }

    StringBuffer stbFile = new StringBuffer();
    String       stPathFile = "";
    int          iReadCount = 0;

    try {
      URL tUrl = new URL( m_urlInstallPath, stFileName);
      URLConnection tUrlCon = tUrl.openConnection();
      tUrlCon.setUseCaches( false);
      if( tUrlCon == null ||
          tUrlCon.getHeaderField( 0) == null ||
          tUrlCon.getHeaderField( 0).indexOf( "200") == -1) {
        m_bMonitoring = true;
        // The status code is the three characters after the first blank of the status line; for
        // example, 'HTTP/1.1 404 Not Found' gives '404'. A missing status line falls back to
        // '400'.
        if( bShowErrors) {
          String stErrorCode = tUrlCon.getHeaderField( 0);
          String stStatusCode = "400";
          if( stErrorCode != null) {
            int iIndex = stErrorCode.indexOf(" ");
            stStatusCode = stErrorCode.substring( iIndex+1, iIndex+1+3);
          }
          // Without a descriptor for the code nothing is shown. With one, its URL opens in the
          // HTML editor; the fallback text is shown only if that URL cannot be built.
          VisuDescriptor tError = (VisuDescriptor) m_htHttpErrors.get( stStatusCode);
          if( tError != null) {
            String stHtmlPage = tError.getUrl( m_stLanguage);
            String stHtmlFallback = tError.getDefaultText( m_stLanguage);
            if( stHtmlPage != null && stHtmlPage.length() > 0) {
              try {
                URL tErrorUrl = new URL( m_urlInstallPath, tError.getUrl( m_stLanguage));
                RenvaZa.getInstance().addHtmlEditor( tErrorUrl, tError.getConstraints());
              } catch( Exception e) {
                RenvaZa.getInstance().addHtmlEditor( stHtmlFallback, tError.getConstraints(), true);
              }
            }
            String stStatusText = tError.getStatusText( m_stLanguage);
            if( stStatusText != null && stStatusText.length() > 0)
              RenvaZa.getInstance().outputOnBrowserStatusLine( stStatusText);
          }
        }
        return false;
      }
      
      String stPortInfo = tUrlCon.getHeaderField("Server");
      String stNumber = "";
      int iCount = tUrlCon.getContentLength();
      if (stPortInfo != null) stNumber = stPortInfo.substring( stPortInfo.lastIndexOf("/")+1, stPortInfo.length());

      m_inIniStream = tUrlCon.getInputStream();

      if (m_inIniStream != null) {
        iReadCount = readStreamToBuffer(m_inIniStream, "ISO-8859-1", stbFile);
        m_inIniStream.close();
        m_inIniStream = null;
        if( iReadCount < iCount) {
          m_bMonitoring = true;
          return false;
        }
      }

      // ConfigParser adds the configured variables to m_htVariables. initLoginVariables must
      // follow, because it expects currentusername, currentpassword and currentuserid to exist; a
      // missing one ends in the catch below, and the method returns false.
      MinML p = new ConfigParser(m_cVisu, m_htVariables);
      p.parse(new StringReader(stbFile.toString()));
      initLoginVariables();
    } catch (Exception ex) {
      m_bMonitoring = true;
      RenvaZa.outputErrorMessage(ex, "");
      return false;
    }
    if (m_bShowStatus) m_cVisu.showStatus("RenvaZa: ini-file loaded.");

    m_bMonitoring = true;
    return true;
  }

  /**
   * Clears the user name and password and sets the user id to '-1' in the freshly parsed
   * variables.
   */
  private void initLoginVariables() {
    AlarmVariable tLookupVal = getVariable( c_stConfigUserName);
    tLookupVal.setValue("");
    tLookupVal = getVariable( c_stConfigPassword);
    tLookupVal.setValue("");
    tLookupVal = getVariable( c_stConfigUserId);
    tLookupVal.setValue( "-1");
    // the login variables are new: the login request is built again from them
    m_vGlobalLoginVector = null;
  }



  /**
   * Every '.' becomes '_' before '.zip' is added; for example, 'main|l2.xml' becomes
   * 'main|l2_xml.zip'.
   */
  private String zipFileName( String r_stFileName) {
    String stZipFile =r_stFileName.replace( '.', '_');
    stZipFile = stZipFile.concat( ".zip");
    return stZipFile;
  }

/**
 * Shows a page, from the cache or by loading it, either as the top-level page (parent is RenvaZa)
 * or into a nested parent. With resetUrl it first switches the suffix and reloads the ini and
 * alarm config. Returns false when the file cannot be fetched, arrives short, or fails to parse.
 */
public boolean loadVisualisation( String r_stPathFile, Hashtable r_htC_table,
                                  Hashtable r_htV_table, VisuParent r_cParent, boolean resetUrl, 
                                  String stSuffix, boolean bShowErrors) {
    m_bMonitoring = false;

    // The suffix in effect before this call, needed to name the page currently shown.
    String stSuffixParam = m_stSuffix;
    if (m_bShowStatus) m_cVisu.showStatus("RenvaZa: Loading visualisation " + r_stPathFile);

    if( resetUrl) {
      // A reset drops the fixed socket, replaces the item table and clears the page cache before
      // taking the new suffix.
      m_bFixSocket = false;
      m_tAlarmItems = new ItemTable();
      m_tAlarmItems.setChangeListener(this);
      m_htVisuCache.clear();
      m_stSuffix = stSuffix;
      try {
        // Retry scheme: with sensitivity N, the first attempt shows errors only if N is 0. Up to N
        // retries follow, and only the one made with the counter at 1 shows errors. For N=2 the
        // attempts pass false, false, then true.
        int iEmergency = RenvaZa.GetErrorSensitivity();
        boolean bLoadInisOK = loadIniFile( iEmergency==0);

        while( !bLoadInisOK && iEmergency > 0) {
          bLoadInisOK = loadIniFile( iEmergency==1);
          iEmergency--; 
        }
   
        iEmergency = RenvaZa.GetErrorSensitivity();
        bLoadInisOK = loadAlarmConfigFile( iEmergency == 0);

        while( !bLoadInisOK && iEmergency > 0) {
          bLoadInisOK = loadAlarmConfigFile( iEmergency == 1);
          iEmergency--; 
        }
      } catch (Exception e) {
        RenvaZa.outputErrorMessage(e, "");
      }
    }
    m_bUpdateRequested = true;
    boolean bFromCache = false;
    String stFileName = "";
    // Cache key and file name: the lower-case page name, an optional '|suffix', then '.xml'. For
    // example, 'Main' with suffix 'L2' gives 'main|l2.xml'.
    if( m_stSuffix != null && m_stSuffix.length() != 0) {
      stFileName = r_stPathFile.toLowerCase() + "|" + m_stSuffix.toLowerCase() + ".xml";
    } else {
      stFileName = r_stPathFile.toLowerCase() + ".xml";
    }
    // 'zoomtocaller' loads the previous page's file instead. stNewVisu below still uses the
    // requested name.
    if( stFileName.startsWith( "zoomtocaller") && m_tLastVisuData != null) {
      if( m_stSuffix != null && m_stSuffix.length() != 0) {
        stFileName = m_tLastVisuData.getName().toLowerCase() + "|" + m_stSuffix.toLowerCase() + ".xml";
      } else {
        stFileName = m_tLastVisuData.getName().toLowerCase() + ".xml";
      }
    }

    // Upper-case names are compared to detect a repeated request. The current page name is joined
    // with the suffix that was in effect before this call.
    String stNewVisu = "";
    if( m_stSuffix != null && m_stSuffix.length() != 0) {
      stNewVisu = r_stPathFile.toUpperCase() + "|" + m_stSuffix.toUpperCase();
    } else {
      stNewVisu = r_stPathFile.toUpperCase();
    }

    String stCurrentVisu = "";
    if( m_tCurrentVisuData != null) {
      if( stSuffixParam != null && stSuffixParam.length() != 0) {
        stCurrentVisu = m_tCurrentVisuData.getName().toUpperCase() + "|" + stSuffixParam.toUpperCase();
      } else {
        stCurrentVisu = m_tCurrentVisuData.getName().toUpperCase();
      }
    }
 
    // A request for the page already shown, with its file cached, returns at once for the
    // top-level parent, without resetting or re-publishing anything.
    if( m_tCurrentVisuData != null &&
        stCurrentVisu.equals( stNewVisu) &&
        m_htVisuCache.containsKey( stFileName) &&
        r_cParent instanceof RenvaZa) {
      m_bMonitoring = true;
      return true;
    }

    System.out.println("Loading visualization " + stFileName);
    VisuPage tV_cCurrentTable = (VisuPage) m_htVisuCache.get(stFileName);

    if (tV_cCurrentTable != null) {   // in the cache
      if( r_cParent instanceof RenvaZa) {
        // The old page's elements are reset before the cached page becomes current.
        // m_tLastVisuData keeps the old page for 'zoomtocaller'.
        if( m_tCurrentVisuData != null) m_tCurrentVisuData.resetElements();
        r_cParent.setVisualList( tV_cCurrentTable);
        m_tLastVisuData = m_tCurrentVisuData;
        m_tCurrentVisuData = tV_cCurrentTable;
        m_htFiles = m_tCurrentVisuData.getTableMap();
        m_tCurrentVisuData.applyAllTables( null, r_htC_table, r_htV_table);
        // With the visu reference on, the new page name is written to the server's currentvisu
        // variable so that server and client agree.
        if( m_bUseVisuReference) {
          AlarmVariable tVisuVar = (AlarmVariable) m_htVariables.get( c_stConfigVisu);
          if( tVisuVar != null) {
            tVisuVar.setValue( m_tCurrentVisuData.getName().toUpperCase());
            Vector vAlarmVector = new Vector();
            vAlarmVector.addElement( tVisuVar);
            sendVector( vAlarmVector);
          }
        }
        bFromCache = true;
        // Marking the data not ready and forcing a full update makes the next poll rebuild from
        // the new page's alarm list.
        m_bMonitoringDataReady = false;
        m_cVisu.setUpdateAll();
        updateAlarmList();
      } else {
        // A nested parent gets a clone with invalid elements removed, so that removal does not
        // change the cached page itself.
        VisuPage tV_cCurrentPage = (VisuPage) tV_cCurrentTable.clone();
        tV_cCurrentPage.removeInvalidElements();
        r_cParent.setVisualList( tV_cCurrentPage);
        bFromCache = true;
      }
    }

    if( !bFromCache) {
      StringBuffer sb = new StringBuffer();
      String       stNumber = "";
      try {
        URL tUrl = null;
        URLConnection tUrlCon = null;
        boolean bPrimary = false;
        boolean bUseZip = false;
        String  stFile = "";

        System.out.println("Loading visualization file " + stFileName );
        // With compressed files on, 'name_xml.zip' is tried first; any non-200 answer falls back
        // to the plain file.
        if( RenvaZa.getInstance().UseCompressedFiles() ) {
          stFile = zipFileName( stFileName);
          tUrl = new URL( m_urlInstallPath, stFile);
          if( m_bVerbose) m_cCfgDialog.appendText( "HTTP_HEADER_OUT:" + tUrl.toString());
          
          tUrlCon = tUrl.openConnection();
          tUrlCon.setUseCaches( false);
          if( tUrlCon == null ||
              tUrlCon.getHeaderField( 0) == null ||
              tUrlCon.getHeaderField( 0).indexOf( "200") == -1) {
            bPrimary = false;
          } else {
            bPrimary = true;
            bUseZip = true;
          }
        }
        if( !bPrimary) {
          stFile = stFileName;
          tUrl = new URL( m_urlInstallPath, stFile);
          if( m_bVerbose) m_cCfgDialog.appendText( "HTTP_HEADER_OUT:" + tUrl.toString());
          tUrlCon = tUrl.openConnection();
          tUrlCon.setUseCaches( false);
          if( tUrlCon == null ||
              tUrlCon.getHeaderField( 0) == null ||
              tUrlCon.getHeaderField( 0).indexOf( "200") == -1) {
            m_bMonitoring = true;
            if( bShowErrors) {
              String stErrorCode = tUrlCon.getHeaderField( 0);
              String stStatusCode = "400";
              if( stErrorCode != null) {
                int iIndex = stErrorCode.indexOf(" ");
                stStatusCode = stErrorCode.substring( iIndex+1, iIndex+1+3);
              }
              VisuDescriptor tError = (VisuDescriptor) m_htHttpErrors.get( stStatusCode);
              if( tError != null) {
                String stHtmlPage = tError.getUrl( m_stLanguage);
                String stHtmlFallback = tError.getDefaultText( m_stLanguage);
                if( stHtmlPage != null && stHtmlPage.length() > 0) {
                  try {
                    URL tErrorUrl = new URL( m_urlInstallPath, tError.getUrl( m_stLanguage));
                    RenvaZa.getInstance().addHtmlEditor( tErrorUrl, tError.getConstraints());
                  } catch( Exception e) {
                    RenvaZa.getInstance().addHtmlEditor( stHtmlFallback, tError.getConstraints(), true);
                  }
                } else if( stHtmlFallback != null && stHtmlFallback.length() > 0) {
                  RenvaZa.getInstance().addHtmlEditor( stHtmlFallback, tError.getConstraints(), true);
                }
                String stStatusText = tError.getStatusText( m_stLanguage);
                if( stStatusText != null && stStatusText.length() > 0)
                  RenvaZa.getInstance().outputOnBrowserStatusLine( stStatusText);
              }
            }
            m_bMonitoring = true;
            return false;
          }
        }

        // The text after the last '/' of the Server header is kept as stNumber. It is recorded for
        // nested files and becomes the title of a top-level page.
        String stPortInfo = tUrlCon.getHeaderField("Server");
        if (stPortInfo != null) stNumber = stPortInfo.substring( stPortInfo.lastIndexOf("/")+1, stPortInfo.length());

        m_inVisuStream = tUrlCon.getInputStream();
        int iCount = tUrlCon.getContentLength();

        if (m_inVisuStream != null) {
          if( bUseZip) {
            // The archive's first entry must carry exactly the requested file name, ignoring case.
            // Otherwise the IOException ends the load through the catch below.
            ZipInputStream cZipIn = new ZipInputStream( m_inVisuStream);
            ZipEntry cZipEnt = cZipIn.getNextEntry();
            if( cZipEnt == null || 
                !cZipEnt.getName().equalsIgnoreCase( stFileName)) {
              throw(new IOException("Invalid Zip archive uploaded."));
            }
            m_inVisuStream = cZipIn;
          }

          int iReturn=0;
          // Encoding order: the platform default if the visu asks for it, otherwise a configured
          // encoding, otherwise ISO-8859-1.
          if( m_cVisu.UseDefaultEncoding()) {
           iReturn = readStreamToBuffer(m_inVisuStream, null, sb);
          } else if( m_cVisu.GetEncodingString().length() > 0) {
           iReturn = readStreamToBuffer(m_inVisuStream, m_cVisu.GetEncodingString(), sb);
          } else {
            iReturn = readStreamToBuffer(m_inVisuStream, "ISO-8859-1", sb);
          }

          m_inVisuStream.close();
          m_inVisuStream = null;
          // Short-read guard with wide tolerance: with a Content-Length of 1000, at least 498 must
          // be counted. Without a length (-1) the threshold is -2 and is always met. For a zip,
          // the length is that of the compressed data.
          if( iReturn < (iCount/2) - 2) {
            m_bMonitoring = true;
            return false;
          }
        }

        // A top-level load starts a fresh m_htFiles and turns recording on. Nested loads during
        // the parse add themselves while recording lasts.
        if( r_cParent instanceof RenvaZa) {
          m_htFiles = new Hashtable();
          m_bFileOptim = true;
        } else if( m_bFileOptim) {
          m_htFiles.put( stFileName, stNumber);
        }

        // VisualParser fills the parent's visual list, which is cached under the file name right
        // after parsing.
        MinML p = new VisualParser(r_cParent);
        p.parse(new StringReader(sb.toString()));

        m_htVisuCache.put( stFileName, r_cParent.getVisualList());
        if( r_cParent instanceof RenvaZa) {
          // Recording ends once the top-level parse is done. The parsed page then becomes current,
          // with its file map, title and tables.
          m_bFileOptim = false;
          if( m_tCurrentVisuData != null) m_tCurrentVisuData.resetElements();

          m_tLastVisuData = m_tCurrentVisuData;
          m_tCurrentVisuData = r_cParent.getVisualList();
          m_tCurrentVisuData.setTableMap( m_htFiles);
          m_tCurrentVisuData.setPageTitle( stNumber);
          m_tCurrentVisuData.applyAllTables( null, r_htC_table, r_htV_table);

          // Clears the animation flag that handleTag sets before a server-triggered reload, and
          // forces a full update so the next poll rebuilds from this page.
          m_cVisu.setAnimation( false);
          m_bMonitoringDataReady = false;
          m_cVisu.setUpdateAll();
          updateAlarmList();
          if( m_bUseVisuReference) {
            AlarmVariable tVisuVar = (AlarmVariable) m_htVariables.get( c_stConfigVisu);
            if( tVisuVar != null) {
              tVisuVar.setValue( m_tCurrentVisuData.getName().toUpperCase());
              Vector vAlarmVector = new Vector();
              vAlarmVector.addElement( tVisuVar);
              sendVector( vAlarmVector);
            }
          }
        } else {
          VisuPage tV_cCurrentPage = (VisuPage) r_cParent.getVisualList().clone();
          tV_cCurrentPage.removeInvalidElements();
          r_cParent.setVisualList( tV_cCurrentPage);
        }
      } catch (Exception ex) {
        // Any exception while fetching, unzipping or parsing ends the load with false and
        // monitoring restored.
        m_bMonitoring = true;
        RenvaZa.outputErrorMessage(ex, "");
        return false;
      }
    }

    if( m_bShowStatus) m_cVisu.showStatus("RenvaZa: Visualisation " + r_stPathFile + " loaded.");
    m_bMonitoring = true;
    return true;
  }



/**
 * Loads the alarm configuration into RenvaZa.getAlarmConfig(). Error display follows the same
 * rules as loadIniFile.
 */
public boolean loadAlarmConfigFile( boolean bShowErrors) throws VisuException {

  m_bMonitoring = false;

  if (m_bShowStatus) m_cVisu.showStatus("RenvaZa: loading alarmconfig-file.");

  String  stFileName = c_stFileNameAlmIni;
  if( m_stSuffix != null && m_stSuffix.length() > 0) {
    String stIndexName = stFileName.substring(0, stFileName.indexOf("."));
    stIndexName = stIndexName + "|" + m_stSuffix.toLowerCase();
    stFileName = stIndexName + stFileName.substring( stFileName.indexOf("."), stFileName.length());
  }

  StringBuffer stbFile = new StringBuffer();
  String       stPathFile = "";
  int          iReadCount = 0;

  try {
    URL tUrl = new URL( m_urlInstallPath, stFileName);
    URLConnection tUrlCon = tUrl.openConnection();
    tUrlCon.setUseCaches( false);
    if( tUrlCon == null ||
        tUrlCon.getHeaderField( 0) == null ||
        tUrlCon.getHeaderField( 0).indexOf( "200") == -1) {
      m_bMonitoring = true;
      if( bShowErrors) {
        String stErrorCode = tUrlCon.getHeaderField( 0);
        String stStatusCode = "400";
        if( stErrorCode != null) {
          int iIndex = stErrorCode.indexOf(" ");
          stStatusCode = stErrorCode.substring( iIndex+1, iIndex+1+3);
        }
        VisuDescriptor tError = (VisuDescriptor) m_htHttpErrors.get( stStatusCode);
        if( tError != null) {
          String stHtmlPage = tError.getUrl( m_stLanguage);
          String stHtmlFallback = tError.getDefaultText( m_stLanguage);
          if( stHtmlPage != null && stHtmlPage.length() > 0) {
            try {
              URL tErrorUrl = new URL( m_urlInstallPath, tError.getUrl( m_stLanguage));
              RenvaZa.getInstance().addHtmlEditor( tErrorUrl, tError.getConstraints());
            } catch( Exception e) {
              RenvaZa.getInstance().addHtmlEditor( stHtmlFallback, tError.getConstraints(), true);
            }
          }
          String stStatusText = tError.getStatusText( m_stLanguage);
          if( stStatusText != null && stStatusText.length() > 0)
            RenvaZa.getInstance().outputOnBrowserStatusLine( stStatusText);
        }
      }
      m_bMonitoring = true;
      return false;
    }

    InputStream tInStream = tUrlCon.getInputStream();
    int iCount = tUrlCon.getContentLength();
    if (tInStream != null) {
      iReadCount = readStreamToBuffer(tInStream, "ISO-8859-1", stbFile);
      tInStream.close();
      // A body shorter than the Content-Length returns false without being parsed.
      if( iReadCount < iCount) return false;
    }

    MinML p = new AlarmConfigParser(RenvaZa.getAlarmConfig());
    p.parse(new StringReader(stbFile.toString()));
  } catch (Exception ex) {
    m_bMonitoring = true;
    RenvaZa.outputErrorMessage(ex, "");
    return false;
  }
  if (m_bShowStatus) m_cVisu.showStatus("RenvaZa: alarmconfig-file loaded.");

  m_bMonitoring = true;
  return true;
}

/**
 * Returns the users parsed from the login file. The result is an empty Vector when neither the
 * primary nor the fallback file is served, and null when fetching or parsing throws.
 */
public Vector loadLoginConfigFile() throws VisuException {

  Vector vInitVector = null;

  m_bMonitoring = false;

  if (m_bShowStatus) m_cVisu.showStatus("RenvaZa: loading login-config-file.");

  String  stFileName = c_stFileNameLoginIni; 
  if( m_stSuffix != null && m_stSuffix.length() > 0) {
    String stIndexName = stFileName.substring(0, stFileName.indexOf("."));
    stIndexName = stIndexName + "|" + m_stSuffix.toLowerCase();
    stFileName = stIndexName + stFileName.substring( stFileName.indexOf("."), stFileName.length());
  }
  StringBuffer stbFile = new StringBuffer();
  String       stPathFile = "";

  try {
    // Random index 0..255 (x*255+0.5, truncated), sent as '?index=' with the request. The same
    // value keys the XorCipher below.
    short shValue = (short) ((Math.random()*255) + 0.5);
    String stRequestName = stFileName + "?index=" + String.valueOf( shValue);
    URL tUrl = new URL( m_urlInstallPath, stRequestName);
    URLConnection tUrlCon = tUrl.openConnection();
    tUrlCon.setUseCaches( false);
    if( tUrlCon == null ||
        tUrlCon.getHeaderField( 0) == null ||
        tUrlCon.getHeaderField( 0).indexOf( "200") == -1) {
      
      // The fallback login file is requested without the index parameter.
      stFileName = c_stFileNameLoginIniDefault;
      if( m_stSuffix != null && m_stSuffix.length() > 0) {
        String stIndexName = stFileName.substring(0, stFileName.indexOf("."));
        stIndexName = stIndexName + "|" + m_stSuffix.toLowerCase();
        stFileName = stIndexName + stFileName.substring( stFileName.indexOf("."), stFileName.length());
      }     
      tUrl = new URL( m_urlInstallPath, stFileName);
      tUrlCon = tUrl.openConnection();
      tUrlCon.setUseCaches( false);
      if( tUrlCon == null ||
          tUrlCon.getHeaderField( 0) == null ||
          tUrlCon.getHeaderField( 0).indexOf( "200") == -1) {
        m_bMonitoring = true;
        return new Vector();
      }
      usingFallbackLogin = true;
    }  

    InputStream tInStream = tUrlCon.getInputStream();
    byte[] stContent = new byte[0];
    if (tInStream != null) {
      // The raw bytes are kept so the same content can be decoded if it turns out not to be plain
      // XML.
      stContent = readAllBytes( tInStream);    
      tInStream.close();
      stbFile = readStreamToString(new ByteArrayInputStream( stContent), "ISO-8859-1");
    }

  	// m_bLoginWorks turns true only when the decoded content parses.
  	m_bLoginWorks = false;
    try { 
      UserListParser tParser = new UserListParser();
      tParser.parse( new StringReader(stbFile.toString()));
      vInitVector = tParser.getUsers();
    } catch( SAXParseException e) {
      // not plain XML: decode with the random index sent along with the request
      byte[] pDecoded = new XorCipher( shValue).decode( stContent);
      UserListParser tParser = new UserListParser();
      StringBuffer stbDecoded = readStreamToString(new ByteArrayInputStream( pDecoded), "ISO-8859-1");
      tParser.parse( new StringReader(stbDecoded.toString()));
      vInitVector = tParser.getUsers();
  	  m_bLoginWorks = true;
    }
    
  } catch (Exception ex) {
    RenvaZa.outputErrorMessage(ex, "");
  }
  if (m_bShowStatus) m_cVisu.showStatus("RenvaZa: login-config-file loaded.");

  m_bMonitoring = true;
  return vInitVector;
}


  /**
   * Returns the translation table for a language file, from the cache or freshly loaded; the
   * extension picks the parser ('.tlt', '.vis' or '.xml'). Returns null when the file is not
   * served or arrives short. A parse exception is reported, and the method returns whatever table
   * it has so far.
   */
  public Hashtable loadLanguageTable( String r_fileName, VisuPage cVisu, boolean bShowErrors) {
    m_bMonitoring = false;
    if (m_bShowStatus) m_cVisu.showStatus("RenvaZa: Loading language file " + r_fileName);
    boolean bFound = false;
    String stFileName = r_fileName.toLowerCase();
    // With a suffix set, the name must contain a '.', because this step runs outside the try
    // block.
    if( m_stSuffix != null && m_stSuffix.length() > 0) {
      String stIndexName = stFileName.substring(0, stFileName.indexOf("."));
      stIndexName = stIndexName + "|" + m_stSuffix.toLowerCase();
      stFileName = stIndexName + stFileName.substring( stFileName.indexOf("."), stFileName.length());
    }
    Hashtable tV_cCurrentLang = (Hashtable) m_htLangCache.get(stFileName);
    if (tV_cCurrentLang != null) bFound = true;

    if( !bFound) {

      StringBuffer sb = new StringBuffer();
      String       stNumber = "";

      try {
        URL tUrl = null;
        URLConnection tUrlCon = null;
        boolean bUseZip = false;

        // Same zip-first lookup as in loadVisualisation; here bFound is reused to mean that the
        // zip was served.
        if( RenvaZa.getInstance().UseCompressedFiles() ) {
          tUrl = new URL( m_urlInstallPath, zipFileName( stFileName));
          if( m_bVerbose) m_cCfgDialog.appendText( "HTTP_HEADER_OUT:" + tUrl.toString());
          tUrlCon = tUrl.openConnection();
          tUrlCon.setUseCaches( false);
          if( tUrlCon == null ||
              tUrlCon.getHeaderField( 0) == null ||
              tUrlCon.getHeaderField( 0).indexOf( "200") == -1) {
            bFound = false;
          } else {
            bFound = true;
            bUseZip = true;
          }
        }
      
        if( !bFound) {
          tUrl = new URL( m_urlInstallPath, stFileName);
          tUrlCon = tUrl.openConnection();
          tUrlCon.setUseCaches( false);
          if( tUrlCon == null || 
              tUrlCon.getHeaderField( 0) == null ||
              tUrlCon.getHeaderField( 0).indexOf( "200") == -1) {
            m_bMonitoring = true;
            if( bShowErrors) {
              String stErrorCode = tUrlCon.getHeaderField( 0);
              String stStatusCode = "400";
              if( stErrorCode != null) {
                int iIndex = stErrorCode.indexOf(" ");
                stStatusCode = stErrorCode.substring( iIndex+1, iIndex+1+3);
              }
              VisuDescriptor tError = (VisuDescriptor) m_htHttpErrors.get( stStatusCode);
              if( tError != null) {
                String stHtmlPage = tError.getUrl( m_stLanguage);
                String stHtmlFallback = tError.getDefaultText( m_stLanguage);
                if( stHtmlPage != null && stHtmlPage.length() > 0) {
                  try {
                    URL tErrorUrl = new URL( m_urlInstallPath, tError.getUrl( m_stLanguage));
                    RenvaZa.getInstance().addHtmlEditor( tErrorUrl, tError.getConstraints());
                  } catch( Exception e) {
                    RenvaZa.getInstance().addHtmlEditor( stHtmlFallback, tError.getConstraints(), true);
                  }
                }
                String stStatusText = tError.getStatusText( m_stLanguage);
                if( stStatusText != null && stStatusText.length() > 0)
                  RenvaZa.getInstance().outputOnBrowserStatusLine( stStatusText);
              }
            }
            m_bMonitoring = true;
            return null;
          }
        }
        
        String stPortInfo = tUrlCon.getHeaderField("Server");
        if (stPortInfo != null) stNumber = stPortInfo.substring( stPortInfo.lastIndexOf("/")+1, stPortInfo.length());
        m_inLangStream = tUrlCon.getInputStream();
        int iCount = tUrlCon.getContentLength();

        if (m_inLangStream != null) {
          if( bUseZip) {
            ZipInputStream cZipIn = new ZipInputStream( m_inLangStream);
            ZipEntry cZipEnt = cZipIn.getNextEntry();
            if( cZipEnt == null || 
                !cZipEnt.getName().equalsIgnoreCase( stFileName)) {
              throw(new IOException("Invalid zip archive uploaded: "));
            }
            m_inLangStream = cZipIn;
          }
          
          int iReturn = 0;
          // XML language files are read byte-for-char in ISO-8859-1 so that copyUtf16Buffer can
          // reassemble UTF-16 content below. Other formats follow the visu's encoding rules.
          if( stFileName.endsWith(".xml")) {
            iReturn = readStreamToBuffer(m_inLangStream, "ISO-8859-1", sb);
          } else {
            if( m_cVisu.UseDefaultEncoding()) {
              iReturn = readStreamToBuffer(m_inLangStream, null, sb);
            } else if( m_cVisu.GetEncodingString().length() > 0) {
              iReturn = readStreamToBuffer(m_inLangStream, m_cVisu.GetEncodingString(), sb);
            } else {
              iReturn = readStreamToBuffer(m_inLangStream, "ISO-8859-1", sb);
            }
          }
              
          m_inLangStream.close();
          m_inLangStream = null;
          // Same short-read guard as for pages: at least half the Content-Length minus 2 must be
          // counted.
          if( iReturn < (iCount/2) - 2) {
            m_bMonitoring = true;
            return null;
          }
        }

        if( stFileName.endsWith( ".tlt")) {
          // '.tlt' yields the parser's items and '.vis' its translations, both sharing
          // m_htSymbolTable. '.xml' fills the page's dynamic text table, and that table is
          // returned.
          VisualTextParser tParser = new VisualTextParser(sb.toString(), m_htSymbolTable);
          tParser.parse();
          tV_cCurrentLang = tParser.getItems();
        }

        if( stFileName.endsWith( ".vis")) {
          LanguageParser tParser = new LanguageParser( sb.toString(), m_htSymbolTable,
                                                       cVisu.getLanguageTable());
          tParser.parse();
          tV_cCurrentLang = tParser.getTranslations();
        }

        if( stFileName.endsWith( ".xml")) {
          MinML tParser = new LanguageXmlHandler(cVisu, m_htSymbolTable);
          StringBuffer tLocBuf = new StringBuffer();
          // The UTF-16 reassembly must happen before parsing, because the raw buffer still holds
          // one byte per char.
          copyUtf16Buffer( tLocBuf, sb);
          StringReader tReader = new StringReader( tLocBuf.toString());
          tParser.parse( tReader);
          tV_cCurrentLang = cVisu.getDynamicTextTable();
        }

        m_htLangCache.put( stFileName, tV_cCurrentLang);

        // The cookie language is applied once, and only after a table whose symbols include it has
        // been loaded. The alarm flag is set as well.
        if( m_stCookieLanguage != null && m_stCookieLanguage.length() > 0 &&
            m_htSymbolTable.get( m_stCookieLanguage) != null &&
            !m_bLanguageChanged) {
          setCurrentLanguage( m_stCookieLanguage);
          m_bLanguageChanged = true;
          setAlarmFlag( true);
        }

        // The file is recorded in the page's file map only while a top-level parse is running.
        if( m_bFileOptim) m_htFiles.put( stFileName, stNumber);

      } catch (Exception ex) {
        RenvaZa.outputErrorMessage(ex, "");
      }
    }

    if (m_bShowStatus) m_cVisu.showStatus("RenvaZa: Language file " + r_fileName + " loaded.");
    m_bMonitoring = true;
    return tV_cCurrentLang;
  }



  /**
   * In log mode all codes go into one log line; for example, 'AB' gives ' ,value 65 ,value 66'.
   * Otherwise each character is printed on its own line.
   */
  public void dumpBuffer( StringBuffer r_stbBuffer,boolean r_bLogFlag) {

    StringBuffer vOutput = new StringBuffer();

    for( int iChar=0; iChar < r_stbBuffer.length(); iChar++) {

      if( r_bLogFlag) {
        Integer tI = new Integer( r_stbBuffer.charAt( iChar));
        vOutput.append( " ,value " + tI);
      } else {
        Integer tI = new Integer( r_stbBuffer.charAt( iChar));
        System.out.println("Char " + iChar + " value " + tI);
      }
    }

    if( r_bLogFlag) appendLog( vOutput.toString());
    return;
  }


  public Hashtable getTranslationTable() {
    return m_htSymbolTable;
  }

  /**
   * Each input char holds one byte, as read in ISO-8859-1. After a 0xFF 0xFE mark, pairs are
   * combined as described below; for example, 0x41 0x00 gives 'A'.
   */
  public void copyUtf16Buffer( StringBuffer r_stbOut, 
                               StringBuffer r_stbIn) {
    char cIn1;
    char cIn2;         

    int iSize = r_stbIn.length();
    // Fewer than two chars leave the output unchanged.
    if( iSize < 2) return;

    cIn1 = r_stbIn.charAt( 0);
    cIn2 = r_stbIn.charAt( 1);

    if( cIn1 == 255 && cIn2 == 254) {
      int iActual = 2;
      // little endian UTF-16: combine low and high byte
      while( iActual < iSize-1) {
        // The loop needs two chars left, so a trailing odd byte is dropped.
        cIn1 = r_stbIn.charAt( iActual++);
        cIn2 = r_stbIn.charAt( iActual++);
        r_stbOut.append( (char) (cIn1 | (cIn2 << 8)));
      }
    } else {
      // Without the mark, every char but the last is copied. After readStreamToBuffer, that last
      // char is the '\n' added after the final line.
      for( int iAdd = 0; iAdd < iSize-1; iAdd++) {
        r_stbOut.append( r_stbIn.charAt(iAdd));
      }
    }
  }



  /**
   * Loads an image with white as the colour argument and without modifying transparency.
   */
  public Image loadDefaultImage( String r_stFileName) {
    return loadImage( r_stFileName, false, Color.white);
  }

  /**
   * Returns a cached or newly loaded image, or null when the file is not served or its type is not
   * .bmp, .gif or .jpg. BMP files are fetched and decoded here; GIF and JPEG files go to the
   * platform image loader.
   */
  public Image loadImage( String r_stFileName, boolean bModifyTransparent, Color tColor) {

    m_bMonitoring = false;
    if (m_bShowStatus) m_cVisu.showStatus("RenvaZa: Loading image " + r_stFileName);
    boolean bFound = false;
    String stFileName = r_stFileName.toLowerCase();

    Image imLoadImage = null;
   
    // Only the last path part is kept, split at '/' and then at a backslash. For example,
    // 'img/sub\Pic.BMP' after lower-casing becomes 'pic.bmp'.
    if (stFileName.lastIndexOf("/") >= 0 || stFileName.lastIndexOf("\\") >= 0) {
      String stHelp = stFileName.substring(stFileName.lastIndexOf("/") + 1, stFileName.length());
      stFileName = stHelp.substring(stHelp.lastIndexOf("\\") + 1, stHelp.length());
    }
    // The cache is looked up under that bare name, before any suffix is inserted.
    imLoadImage = (Image) m_htImageCache.get(stFileName);
    if (imLoadImage != null) bFound = true;

    if( !bFound) {
      try {
      
        if( m_stSuffix != null && m_stSuffix.length() > 0) {
          String stIndexName = stFileName.substring(0, stFileName.indexOf("."));
          stIndexName = stIndexName + "|" + m_stSuffix.toLowerCase();
          stFileName = stIndexName + stFileName.substring( stFileName.indexOf("."), stFileName.length());
        }

        if( stFileName.endsWith(".bmp")) {
          String stNumber = "";
          URL tUrl = null;
          URLConnection tUrlCon = null;
          boolean bUseZip = false;

          if( RenvaZa.getInstance().UseCompressedFiles() ) {
            String  stFile = zipFileName( stFileName);
            tUrl = new URL( m_urlInstallPath, stFile);
            if( m_bVerbose) m_cCfgDialog.appendText( "HTTP_HEADER_OUT:" + tUrl.toString());
            tUrlCon = tUrl.openConnection();
            tUrlCon.setUseCaches( false);
            if( tUrlCon == null ||
                tUrlCon.getHeaderField( 0) == null ||
                tUrlCon.getHeaderField( 0).indexOf( "200") == -1) {
              bFound = false;
            } else {
              bFound = true;
              bUseZip = true;
            }
          }
      
          if( !bFound) {
            tUrl = new URL( m_urlInstallPath, stFileName);
            if( m_bVerbose) m_cCfgDialog.appendText( "HTTP_HEADER_OUT:" + tUrl.toString());
            tUrlCon = tUrl.openConnection();
            tUrlCon.setUseCaches( false);
            if( tUrlCon == null || 
                tUrlCon.getHeaderField( 0) == null ||
                tUrlCon.getHeaderField( 0).indexOf( "200") == -1) {
              m_bMonitoring = true;
              return null;
            }
          }
          
          String stPortInfo = tUrlCon.getHeaderField("Server");
          if (stPortInfo != null) stNumber = stPortInfo.substring( stPortInfo.lastIndexOf("/")+1, stPortInfo.length());
          m_inBmpStream = tUrlCon.getInputStream();
          
          BmpReader readerBmp = new BmpReader(bModifyTransparent, tColor);
          // BmpReader's static error state is reset before each read.
          BmpReader.ignoreFlag = false;
          BmpReader.errorCode = 0;
          if (m_inBmpStream != null) {
            if( bUseZip) {
              ZipInputStream cZipIn = new ZipInputStream( m_inBmpStream);
              ZipEntry cZipEnt = cZipIn.getNextEntry();
              if( cZipEnt == null || 
                  !cZipEnt.getName().equalsIgnoreCase( stFileName)) {
                throw(new IOException("Invalid Zip archive uploaded."));
              }
              m_inBmpStream = cZipIn;
            }

            readerBmp.readFrom(m_inBmpStream);
            // The image is created from the decoded pixel data through RenvaZa.m_wvInstance.
            imLoadImage = RenvaZa.m_wvInstance.createImage(readerBmp.getData());
            m_inBmpStream.close();
            m_inBmpStream = null;
          }
          if (m_bFileOptim && m_htFiles != null) {
            m_htFiles.put( stFileName, stNumber);
          }
        } else if( stFileName.endsWith(".gif") || stFileName.endsWith(".jpg") ) {
          // Inside a browser the visu's own getImage is used; when standalone, the default Toolkit
          // loads the image from the URL.
          if( !RenvaZa.isStandalone) {
            imLoadImage = m_cVisu.getImage( m_urlInstallPath, stFileName);
          } else {
            String stFilePath = m_urlInstallPath.toString() + stFileName;
            imLoadImage = Toolkit.getDefaultToolkit().getImage( new URL( m_urlInstallPath, stFileName));
          }
        }
        if( imLoadImage != null) {
          m_htImageCache.put( stFileName, imLoadImage);
        }
      } catch(Exception e) {
        // A failure only produces a message; the method then returns whatever image it obtained,
        // possibly null.
        if( m_bShowStatus) m_cVisu.showStatus("Image could not be loaded: " + e.getMessage());
        else System.out.println( "Image could not be loaded: " + e.getMessage());
      }
    }
    m_bMonitoring = true;
    return imLoadImage;
  }


  /**
   * Fetches a receipt file and hands its text to the visu. Failures are reported, and the method
   * still returns normally.
   */
  public void loadReceipt( String r_stFileName) throws VisuException {

    m_bMonitoring = false;

    if (m_bShowStatus) m_cVisu.showStatus("RenvaZa: loading receipt.");

    String stFileName = r_stFileName;
    // Unlike the other loaders, this one appends the suffix without '|'; for example, 'r.txt' with
    // suffix 'L2' becomes 'rl2.txt'.
    if( m_stSuffix != null && m_stSuffix.length() > 0) {
      String stIndexName = stFileName.substring(0, stFileName.indexOf("."));
      stIndexName = stIndexName + m_stSuffix.toLowerCase();
      stFileName = stIndexName + stFileName.substring( stFileName.indexOf("."), stFileName.length());
    }
    StringBuffer stbFile = new StringBuffer();
    String       stPathFile = "";

    try {
      URL tUrl = new URL( m_urlInstallPath, stFileName);
      URLConnection tUrlCon = tUrl.openConnection();
      tUrlCon.setUseCaches( false);
      if( tUrlCon == null ||
          tUrlCon.getHeaderField( 0) == null ||
          tUrlCon.getHeaderField( 0).indexOf( "200") == -1) {
        m_bMonitoring = true;
        return;
      }
      
      String stPortInfo = tUrlCon.getHeaderField("Server");
      String stNumber = "";
      if (stPortInfo != null) stNumber = stPortInfo.substring( stPortInfo.lastIndexOf("/")+1, stPortInfo.length());

      m_inIniStream = tUrlCon.getInputStream();

      if (m_inIniStream != null) {
        stbFile = readStreamToString(m_inIniStream, "ISO-8859-1");
        m_inIniStream.close();
        m_inIniStream = null;
      }

      m_cVisu.loadReceipt( stbFile.toString());
    } catch (Exception ex) {
      RenvaZa.outputErrorMessage(ex, "");
    }

    if (m_bShowStatus) m_cVisu.showStatus("RenvaZa: receipt loaded.");

    m_bMonitoring = true;
  }


  /**
   * Exact match for the config names, except the user name and password, which match by prefix so
   * indexed forms such as 'currentpasswords[3]' count too. getVariableByName and writeVariable in
   * login mode use this test to route names to m_htVariables.
   */
  public boolean isSpecialVariable( String r_stVariableName) {
    if( r_stVariableName.equals( c_stConfigUserLevel) ||
        r_stVariableName.equals( c_stConfigVisu) ||
        r_stVariableName.equals( c_stConfigCaller) ||
        r_stVariableName.equals( c_stConfigLanguage) ||
        r_stVariableName.startsWith( c_stConfigUserName) ||
        r_stVariableName.startsWith( c_stConfigPassword) ||
        r_stVariableName.equals( c_stConfigUserId) ||
        r_stVariableName.equals( c_stConfigLockId)) return true;
    return false;
  }

  public AlarmVariable getAlarmVariable( String r_stName) {
    return (AlarmVariable) RenvaZa.getAlarmConfig().getVariables().get( r_stName);
  }


  /**
   * Lookup order: the synthetic 'currentclientid', special names in m_htVariables, the item table,
   * the current page's table, and finally the alarm configuration. The page-table step needs a
   * current page.
   */
  public AlarmVariable getVariableByName( String r_stName) {

      AlarmVariable tLookupVal = null;
      // A new variable is built on each call from the current client id, so nothing written to it
      // persists.
      if( r_stName.toLowerCase().equals( "currentclientid")) {
        return new AlarmVariable( 0, LEVEL_0, LEVEL_0, 5, "" + m_iClientId,
                                  "currentclientid", false);
      }
      if( isSpecialVariable( r_stName)) {
        tLookupVal = getVariable( r_stName);
      } else if( m_tAlarmItems.containsItem( r_stName)) {
        tLookupVal = m_tAlarmItems.getItem( r_stName);
      } else {
        tLookupVal = (AlarmVariable) m_tCurrentVisuData.getCurrentTable().get( r_stName);
      }
      if( tLookupVal == null) tLookupVal = getAlarmVariable( r_stName);

    return tLookupVal;
  }

  public void setMonitoring( boolean r_bMonitoring) {
    m_bMonitoring = r_bMonitoring;
  }

  public boolean isMonitoring() {
    return m_bMonitoring;
  }


  public static String getCurrentLanguage() {
    return m_stLanguage;
  }

  /**
   * Lower-cases the name, stores it in the cookie and refreshes the page texts. The server's
   * currentlanguage variable is written only when it differs, so the value echoed back on the next
   * input tick does not trigger another change.
   */
  public static void setCurrentLanguage( String r_stLanguage) {

    m_stLanguage = r_stLanguage.toLowerCase();
    RenvaZa.getInstance().GetCookieManager().getLanguageSetting().setLanguage( m_stLanguage);
    if( m_tCurrentVisuData != null) m_tCurrentVisuData.refreshElements();

    if( RenvaZa.getInstance().GetUseCurrentLanguage()) {
      AlarmVariable tVisuVar = (AlarmVariable) m_htVariables.get( c_stConfigLanguage);
      if( tVisuVar != null) {
        String stOld = tVisuVar.getValue().toLowerCase();
        if( !m_stLanguage.equals( stOld)) {
          tVisuVar.setValue( m_stLanguage);
          Vector vLangVector = new Vector();
          vLangVector.addElement( tVisuVar);
          RenvaZa.getOnlineLayer().sendVector( vLangVector);
        }
      }
    }
  }

  public static VisuPage getCurrentVisu() {
    return m_tCurrentVisuData;
  }



  public void printHashtable( Hashtable r_htMyTable) {

    Enumeration enum0 = r_htMyTable.keys();
    while (enum0.hasMoreElements()) {
      System.out.println( "key " + enum0.nextElement());
    }
    Enumeration enum1 = r_htMyTable.elements();
    while (enum1.hasMoreElements()) {
      System.out.println( "value" + enum1.nextElement());
    }
  }


  public boolean isMonitoringDataReady() {
    return m_bMonitoringDataReady;
  }


  /**
   * Rebuilds the three alarm vectors: the page elements fill m_vAlarmList, and the alarm
   * configuration derives the items and values from it. Needs a current page.
   */
  public void updateAlarmList() {

    m_bAllVariablesChanged = true;

    m_vAlarmList.removeAllElements();
    m_vAlarmItems.removeAllElements();
    m_vAlarmValues.removeAllElements();
    m_tCurrentVisuData.setAlarmListOnElements( m_vAlarmList);
    RenvaZa.getAlarmConfig().fillAlarmVectors( m_vAlarmList, m_vAlarmItems, m_vAlarmValues);
  }

  /**
   * Name and value are appended together so that the two vectors stay aligned.
   */
  public void addAlarmEntry( String r_stName, AlarmVariable r_tVar) {
    m_vAlarmItems.addElement( r_stName);
    m_vAlarmValues.addElement( r_tVar);
  }

  /**
   * Removes the name and the value at the same index, which keeps the two vectors aligned.
   */
  public void removeAlarmEntry( String r_stName, AlarmVariable r_tVar) {
    for( int i=0; i<m_vAlarmItems.size(); i++) {
      if( m_vAlarmItems.elementAt( i).equals( r_stName)) {
        m_vAlarmItems.removeElementAt( i);
        m_vAlarmValues.removeElementAt( i);
      }
    }
  }

  /**
   * Adds alarm values to the request table, either all at once or one block per poll. Example with
   * 120 entries and block size 50: the polls cover indexes 0..49, 50..99 and 100..119, then the
   * start passes 120 and wraps to 0.
   */
  public void updateAlarmBlock( Hashtable r_htPrecache ) {

    if( m_vAlarmItems.size() > 0 && m_vAlarmItems.size() == m_vAlarmValues.size()) {
      if( m_bUpdateBlockWise) {
        if( m_iBlockStartIndex + m_iUpdateBlockSize > m_vAlarmItems.size()) {
          HashUtil.fillAlarmTable( r_htPrecache, m_vAlarmItems, m_vAlarmValues,
                               m_iBlockStartIndex, m_vAlarmItems.size());
        } else {
          HashUtil.fillAlarmTable( r_htPrecache, m_vAlarmItems, m_vAlarmValues,
                               m_iBlockStartIndex, m_iBlockStartIndex + m_iUpdateBlockSize);
        }
        m_iBlockStartIndex += m_iUpdateBlockSize;
        if( m_iBlockStartIndex > m_vAlarmItems.size()) m_iBlockStartIndex =0;
      } else {
        HashUtil.fillAlarmTable( r_htPrecache, m_vAlarmItems, m_vAlarmValues,
                               0, m_vAlarmItems.size());
      }
    }
  }

  /**
   * One poll: rebuild the request when needed, send it over the chosen transport, and let the
   * response update the variables. Returns at once when no page is current.
   */
  public void monitorVariables() {

    if( m_tCurrentVisuData == null) return;
    m_bMonitoring = false;
  
    // More than one too-short kept-socket reply gives up the fixed socket and forces a full
    // rebuild.
    if( m_iNoResponseCounter > 1) {
      m_bFixSocket = false;
      m_bAllVariablesChanged = true;
    }
  
    // A rebuild happens when everything changed, nothing was built yet, a fixed socket still has
    // to be opened, the item table changed, a reload was flagged, or alarm entries are polled
    // block-wise.
    if( m_bAllVariablesChanged ||
        m_vGlobalRespMonitor == null ||
        (!m_bUseSocket && m_bFixSocket) ||
        m_bForceVarUpdate || 
        m_bReloadVisu ||
        (m_bUpdateBlockWise && m_vAlarmItems.size() > 0)) {
        
      Hashtable tV_cCurrentVisu = m_tCurrentVisuData.getCurrentTable();
      m_tAlarmItems.loadItems( tV_cCurrentVisu);

      Hashtable htPrecache = null;
      // With alarm entries, a copy of the page table is filled so that alarm values are not added
      // to the page's own table.
      if( m_vAlarmItems.size() > 0) {
        htPrecache = new Hashtable();
        HashUtil.merge( htPrecache, tV_cCurrentVisu);
      } else {
        htPrecache = tV_cCurrentVisu;
      }
      
      updateAlarmBlock( htPrecache);

      m_bForceVarUpdate = false;
      m_bReloadVisu = false;
      m_vGlobalRespMonitor = new Vector();

      // Request order is the lock id, then the selected config variables, then the page and alarm
      // values. Responses are applied by position in this same vector, so building and parsing
      // must both use it unchanged.
      AlarmVariable tVisuVar = getVariableByName( c_stConfigLockId);
      if( tVisuVar != null) {
        m_vGlobalRespMonitor.addElement( tVisuVar);
      }
      Enumeration enumLookup = m_htVariables.elements();
      while( enumLookup.hasMoreElements()) {
        AlarmVariable itLookup = (AlarmVariable) enumLookup.nextElement();
        String stLookupName = itLookup.getName();

        if( stLookupName.equals( c_stConfigVisu) ||
            stLookupName.equals( c_stConfigCaller) ||
            stLookupName.equals( c_stConfigLanguage)) {
          m_vGlobalRespMonitor.addElement( itLookup);
        }
        // currentuserlevel is polled only while the user level is not hidden.
        if( !m_bHideUserLevel && stLookupName.equals( c_stConfigUserLevel)) {
			m_vGlobalRespMonitor.addElement( itLookup);
        }
      }

      if( htPrecache != null) {
        Enumeration enumMonitor = htPrecache.elements();
        while( enumMonitor.hasMoreElements()) {
          m_vGlobalRespMonitor.addElement( enumMonitor.nextElement());
        }
      }

      m_stbGlobalRequest = new StringBuffer();
      // The continuous flag is set when a fixed socket is wanted but not open yet, so this request
      // doubles as the login that opens it.
      buildMonitorRequest( m_vGlobalRespMonitor, m_stbGlobalRequest, !m_bUseSocket && m_bFixSocket);
      m_bAllVariablesChanged = false;
    } else if( m_bUseSocket && m_bFixSocket && m_stbGlobalRequest.length() > 5) {
      m_stbGlobalRequest = new StringBuffer();
      m_stbGlobalRequest.append( "|0|0|");
    }

    if( m_bMonitorLog) {
      long lStart = System.currentTimeMillis();
      Date tDate = new Date( lStart);
      m_cCfgDialog.appendText( "Monitoring started **    " + tDate.toString() + " " + lStart +
                 "     ******************");
      if( m_bMonitorLogVerbose)
        m_cCfgDialog.appendText( m_stbGlobalRequest.toString());
    }

    // Transport choice: URLConnection when it is enabled; otherwise a login or continuous request
    // that opens the fixed socket; otherwise the kept socket or a one-shot socket through
    // sendAndReceive.
    if( m_bUseUrlConnection) {
      if( m_bMonitorLog) m_cCfgDialog.appendText( "URL connection ...");
      sendMonitorRequest( m_vGlobalRespMonitor, m_stbGlobalRequest, 0);
    } else if( !m_bUseSocket && m_bFixSocket) {
      if( m_bMonitorLog) m_cCfgDialog.appendText( "Login request ...");
      if( m_bMonServer)
        sendAndReceive( m_vGlobalRespMonitor, m_stbGlobalRequest,
                                     REQUEST_READ_CONTINUOUS);
      else 
        sendAndReceive( m_vGlobalRespMonitor, m_stbGlobalRequest,
                                     REQUEST_LOGIN);
    } else {
      if( m_bMonitorLog) {
        if( m_bUseSocket && m_bFixSocket)
          m_cCfgDialog.appendText( "Fix socket connection ...");
        else 
          m_cCfgDialog.appendText( "Socket connection ...");
      }
      sendAndReceive( m_vGlobalRespMonitor, m_stbGlobalRequest, 0);
    }

    // The data is marked ready and the visu notified after every attempt, whether or not it
    // succeeded.
    m_bMonitoringDataReady = true;
    m_cVisu.onMonitoringDataChange();
    m_bMonitoring = true;
  }



  /**
   * Posts the preSendHook text (empty in this class) to the install URL and parses an XML answer;
   * a 'file' tag in it triggers a reload of the named page. Needs a current page and a file map.
   */
  public void reloadVisualisation() {
  
    if( m_htFiles == null || m_tCurrentVisuData == null) return;

    m_bMonitoring = false;
    StringBuffer tBuf = new StringBuffer();
    StringBuffer stbFile = new StringBuffer();
    String       stReceive = null;
    preSendHook( tBuf);
    try {
      URLConnection tUrlCon = m_urlInstallPath.openConnection();
      tUrlCon.setDoInput(true);
      tUrlCon.setDoOutput(true);
      tUrlCon.setUseCaches(false);
      tUrlCon.setRequestProperty("Content-Type", "text/xml");

      DataOutputStream ds = new DataOutputStream(tUrlCon.getOutputStream());
      ds.writeBytes(tBuf.toString().trim());
      ds.flush();
      ds.close();
      if( tUrlCon == null ||
          tUrlCon.getHeaderField( 0) == null ||
          tUrlCon.getHeaderField( 0).indexOf( "200") == -1) {
        m_bMonitoring = true;
        return;
      }

      int iCount = tUrlCon.getContentLength();
      int iReceivedLength=0;

      m_inReloadStream = tUrlCon.getInputStream();
      if (m_inReloadStream != null) {
        stReceive = readStreamToString(m_inReloadStream, "ISO-8859-1").toString();
        iReceivedLength = stReceive.length();
        m_inReloadStream.close();
        m_inReloadStream = null;
      }

      // Only a response whose line-normalised text length equals the Content-Length is parsed. It
      // is parsed with no variable vector, so 'var' tags are ignored.
      if( iCount == iReceivedLength && stReceive != null) {
        parseXmlResponse( null, stReceive, iReceivedLength);
      }
    } catch (Exception ex) {
      System.out.println("Reload visu request failed: " + ex);
    }
    m_bMonitoring = true;
  }


  /**
   * Reads the stream line by line, appending '\n' after each line, and closes it. A null encoding
   * means the platform default. On IOException the text read so far is returned.
   */
  public static StringBuffer readStreamToString(InputStream r_inStream, String r_stEncoding) {

    StringBuffer strBuf = new StringBuffer();
    String line;

    try {
      InputStreamReader tInStreamReader = null;
      if( r_stEncoding != null) {
        tInStreamReader = new InputStreamReader( r_inStream, r_stEncoding);
      } else {
        tInStreamReader = new InputStreamReader( r_inStream);
        if( m_bPrintEncoding) {
          System.out.println("Encoding " + tInStreamReader.getEncoding());
          m_bPrintEncoding = false;
        }
      }

      BufferedReader br = new BufferedReader( tInStreamReader);

      while ((line = br.readLine()) != null) {
        strBuf.append(line + "\n");
      }
      br.close();
      r_inStream.close();
    } catch (IOException e) {
      System.out.println(e);
    }
    return strBuf;
  }


  /**
   * Reads single bytes until end of stream and copies them into an exactly sized array. The stream
   * is left open.
   */
  public static byte[] readAllBytes( InputStream cIn ) throws IOException {
    int iByte = 0;
    Vector vBuild = new Vector();
    iByte = cIn.read();
    while( iByte >= 0) {
      vBuild.addElement( new Byte( (byte) iByte));
      iByte = cIn.read();
    }
    byte[] pResult = new byte[vBuild.size()];
    for( int i=0; i<vBuild.size(); i++) {
      pResult[i] = ((Byte) vBuild.elementAt( i)).byteValue();
    }
    return pResult;
  }  
  
  
  /**
   * Appends the text as readStreamToString does and returns the character count plus two per line.
   * That is the byte length a CRLF-terminated single-byte file would have.
   */
  public static int readStreamToBuffer( InputStream r_inStream, String r_stEncoding,
                                        StringBuffer strBuf) {

    String line;
    int    iReturnValue = 0;

    try {
      InputStreamReader tInStreamReader = null;
      if( r_stEncoding != null) {
        tInStreamReader = new InputStreamReader( r_inStream, r_stEncoding);
      } else {
        tInStreamReader = new InputStreamReader( r_inStream);
        if( m_bPrintEncoding) {
          System.out.println("Encoding " + tInStreamReader.getEncoding());
          m_bPrintEncoding = false;
        }
      }

      BufferedReader br = new BufferedReader( tInStreamReader);

      while ((line = br.readLine()) != null) {
        iReturnValue += (line.length()+2);
        strBuf.append(line + "\n");
      }
      br.close();
      r_inStream.close();
    } catch (IOException e) {
      System.out.println(e);
    }
    return iReturnValue;
  }




public void printStream( InputStream r_inStream) {

  String line;

  try {

    BufferedReader br = new BufferedReader( new InputStreamReader(r_inStream));

    while ((line = br.readLine()) != null) {
        System.out.println( line);
    }
    r_inStream.close();
  } catch (IOException e) {
    System.out.println(e);
  }
}


  /**
   * Polls the lock id, the user level (unless hidden) and every 'currentpasswords[...]' variable
   * as a read, which refreshes their values in m_htVariables, then returns that table. Errors are
   * swallowed.
   */
  public Hashtable getLoginVariables() {

    m_bMonitoring = false;
    try {

      if( m_vGlobalLoginVector == null ||  m_stbGlobalLoginBuffer == null) {

        m_vGlobalLoginVector = new Vector();

        AlarmVariable tVisuVar = getVariableByName( c_stConfigLockId);
        if( tVisuVar != null) {
          m_vGlobalLoginVector.addElement( tVisuVar);
        }

        Enumeration enumLookup = m_htVariables.elements();
        while( enumLookup.hasMoreElements()) {
          AlarmVariable itLookup = (AlarmVariable) enumLookup.nextElement();
          if( (!m_bHideUserLevel && itLookup.getName().startsWith( c_stConfigUserLevel)) ||
              itLookup.getName().startsWith( "currentpasswords[")) {
            m_vGlobalLoginVector.addElement( itLookup);
          }
        }

        m_stbGlobalLoginBuffer = new StringBuffer();
        buildMonitorRequest( m_vGlobalLoginVector, m_stbGlobalLoginBuffer, false);
      }

      sendMonitorRequest( m_vGlobalLoginVector, m_stbGlobalLoginBuffer, 0);

    } catch (Exception ex) {}
    m_bMonitoring = true;

    return m_htVariables;
  }

  public void setClientPassword( int iClientId, String r_stPassword) {

    // Example: client 3 writes 'currentpasswords[3]'. Nothing is sent if the ini did not define
    // that variable.
    String stVar = "currentpasswords[" + iClientId + "]";
    AlarmVariable tVar = (AlarmVariable) m_htVariables.get(stVar);
    if (tVar != null) {
      tVar.setValue(r_stPassword);
      Vector vLokList = new Vector();
      vLokList.addElement(tVar);
      sendVector(vLokList);
    }
  }

  public void setUserLevel( int r_iLevel) {
    writeVariable( c_stConfigUserLevel, r_iLevel + "");
  }

  /**
   * Defaults to 7: a missing variable, a non-number or a value outside 0..7 all give 7. For
   * example, '12' gives 7 and '3' gives 3.
   */
  public static int getUserLevel() {
    int iRetLevel = 7;
    try {
      AlarmVariable tVar = getVariable( c_stConfigUserLevel);
      iRetLevel = new Integer( tVar.getValue()).intValue();
      if( iRetLevel < 0 || iRetLevel > 7) iRetLevel = 7;	
    } catch (Exception e) {
      iRetLevel = 7;
    }
    return iRetLevel;
  }

  public static AlarmVariable getVariable( String r_stVarName) {
    return (AlarmVariable) m_htVariables.get( r_stVarName);
  }



  /**
   * Subclass hook that fills the reload request body; reloadVisualisation does not use the return
   * value.
   */
  protected boolean preSendHook( StringBuffer stbRequest) {
    return true;
  }




  /**
   * Assigns pipe-separated values to the variables in order and stops when all have one; returns
   * true in every case. Example '|12||ab|' with three variables: the first gets '12', the second
   * '' and the third 'ab'.
   */
  boolean parseValues( Vector vVariables, String stLine, int iLength) {

    boolean success = true;
    int iNumberOfVar = vVariables.size();
    int iVarCount = 0;
    int iSepCount = 0;

    StringTokenizer cTokenizer = new StringTokenizer( stLine, "|", true);
    while( cTokenizer.hasMoreTokens() && iVarCount < iNumberOfVar) {
      String stToken = cTokenizer.nextToken();
      if( stToken.equals( "|")) iSepCount++;
      else iSepCount = 0;

      // a single separator only delimits, consecutive ones mark empty values
      if( iSepCount != 1 && iVarCount < iNumberOfVar) {
        AlarmVariable variable= (AlarmVariable) vVariables.elementAt(iVarCount);
        if( iSepCount > 1) stToken = "";
        // Only type 8 values are searched for RS_MARKER; all other types are stored as received.
        if( variable.getDataType() == 8) {
        	if( stToken.indexOf(RS_MARKER) < 0) {
          variable.updateValueCoalesced( stToken);
          } else {
          String stReplace = replaceSecretMarkers( stToken);
          variable.updateValueCoalesced( stReplace);
          } 
        } else {
          variable.updateValueCoalesced( stToken);
        }
        iVarCount ++;
      }
    }

    return success;
  }



  /**
   * Hand-written parser for an XML-like response; the states follow the comments below, and 30 is
   * the error state. Returns 1 when the text ends right after a closing tag, otherwise -1. The
   * attribute arrays hold at most five attributes per tag, and values must be in double quotes.
   */
  int parseXmlResponse( Vector vVariables, String buffer, int iLength) {

    String stTag = "";
    String stAttrNames[] = {"", "", "", "", ""};
    String stAttrValues[] = {"", "", "", "", ""};
    String stText = "";


    int iState=0;
    int iStart=0;
    int iPos=0;
    int iAttributesFound=0;

    if (m_bMonitorLog) {
      if (m_bMonitorLogVerbose) {
        m_cCfgDialog.appendText( "Resonse ***************************");
        m_cCfgDialog.appendText( buffer);
      }
      long lStop = System.currentTimeMillis();
      Date tDate = new Date( lStop);
      m_cCfgDialog.appendText( "Monitoring ended **    " + tDate.toString() + " " + lStop +
                 "     ******************");
    }

    while( iPos < iLength) {
      switch( iState) {
        case 0:
          // read first '<' sign
          while( iPos < iLength) {
            if( buffer.charAt( iPos)== ' ' ||
                buffer.charAt( iPos)== '\n' ||
                buffer.charAt( iPos)== '\r') iPos++;
            else break;
          }
          if( iPos < iLength && buffer.charAt( iPos)=='<') iState = 1;
          else iState = 30;  // error state
        break;
        case 1:
          // skip blanks after '<' sign
          iPos++;
          while( iPos < iLength) {
            if( buffer.charAt( iPos)== ' ') iPos++;
            else break;
          }
          if( iPos < iLength) iState=3;
          else iState=30;  // error state
          iStart=iPos;
        break;
        case 2:
          // handleTag runs here for each complete opening tag. Example '<response><var i="0"
          // v="5"></var></response>': 'response' has no attributes and 'var' has values '0' and
          // '5', so variable 0 gets '5'. The two closing tags end in state 14.
          handleTag( vVariables, stTag, iAttributesFound, stAttrNames, stAttrValues);
          iAttributesFound=0;

          // read text between XML tags
          while( iPos < iLength) {
            if( buffer.charAt( iPos)== ' ' ||
                buffer.charAt( iPos)== '\n' ||
                buffer.charAt( iPos)== '\r') iPos++;
            else break;
          }

          if( iPos < iLength) {
            if( buffer.charAt( iPos) != ' ' &&
                buffer.charAt( iPos) != '<') iState = 9;
              else if( buffer.charAt( iPos) == '<' && buffer.charAt( iPos+1)=='/') {
                iState = 13;
                iPos++;
                iPos++;
              } else if( buffer.charAt( iPos) == '<' && buffer.charAt( iPos+1)!='/')
                iState=1;
              else iState=30; // error state
          } else iState=30; // error state
        break;
        case 3:
          // read tag name
          while( iPos < iLength) {
            if( buffer.charAt( iPos)!= ' ' && buffer.charAt( iPos)!='>') iPos++;
            else break;
          }
          if( iPos < iLength) {
            if( buffer.charAt( iPos)== ' ') iState=4;
            else if( buffer.charAt( iPos)=='>') iState = 2;
            else iState=30; // error state
            
            stTag = buffer.substring( iStart, iPos);
            iPos++;
          } else iState=30; // error state
        break;
        case 4:
          // find next attribute or closing tag after space
          while( iPos < iLength) {
            if( buffer.charAt( iPos)== ' ') iPos++;
            else break;
          }
          if( iPos < iLength) {
            if( buffer.charAt( iPos) == ' ' || buffer.charAt( iPos) == '>') {
              if( buffer.charAt( iPos) == '>') iState=2;
              else iState=30; // error state
            }
            else iState=5;
          } else iState=30; // error state
        break;
        case 5:
          // read attribute name
          iStart=iPos;
          while( iPos < iLength) {
            if( buffer.charAt( iPos)!= '=') iPos++;
            else break;
          }
          // An attribute name must be followed directly by '="'; the two increments step past both
          // characters.
          if( iPos < iLength && buffer.charAt( iPos)== '=' && buffer.charAt( iPos+1)=='"')
            iState=6;
          else iState=30; // error state

          stAttrNames[iAttributesFound] = buffer.substring( iStart, iPos);
          iPos++;
          iPos++;
        break;
        case 6:
          if( iPos < iLength && buffer.charAt( iPos) != '>') iState=7;
          else  iState=30; // error state
        break;
        case 7:
          // read attribute value
          iStart=iPos;
          while( iPos < iLength) {
            if( buffer.charAt( iPos)!= '"') iPos++;
            else break;
          }
          if( iPos < iLength && buffer.charAt( iPos)== '"') iState=8;
            else iState=30; // error state
          
          stAttrValues[iAttributesFound] = buffer.substring( iStart, iPos);
          iPos++;
          iAttributesFound ++;
        break;
        case 8:
          // check if finished tag or directly proceeded with new attribute
          while( iPos < iLength) {
            if( buffer.charAt( iPos) == ' ') iPos++;
            else break;
          }
          if( iPos < iLength) {
            if( buffer.charAt( iPos)!= '>') iState=5;
            else if( buffer.charAt( iPos) == '>') {
              iState = 2;
              iPos++;
            } else
            iState=30; // error state
          } else iState=30; // error state
        break;
        case 9:
          // read text between XML tags
          iStart=iPos;
          while( iPos < iLength) {
            if( buffer.charAt( iPos)!= '<') iPos++;
            else break;
          }
          if( iPos < iLength && buffer.charAt( iPos)== '<') iState=10;
          else iState=30; // error state

          stText = buffer.substring( iStart, iPos);
          iPos++;
        break;
        case 10:
          // read tag closing after text
          handleText( stText);
          if( iPos < iLength && buffer.charAt( iPos)=='/') iState=13;
          else
          iState=30; // error state
          iPos++;
        break;
        case 13:
          // read blank after closing tag name
          while( iPos < iLength) {
            if( buffer.charAt( iPos) == ' ') iPos++;
            else break;
          }
          if( iPos < iLength) iState=11;
          else iState=30; // error state

        break;
        case 11:
          // read tag name after closing tag name
          iStart=iPos;
          while( iPos < iLength) {
            if( buffer.charAt( iPos)!= ' ' && buffer.charAt( iPos)!='>') iPos++;
            else break;
          }
          if( iPos < iLength && buffer.charAt( iPos)== '>') iState=14;
          else iState=30; // error state

          stTag = buffer.substring( iStart, iPos);
          iPos++;
          handleTagName( stTag);
          while( iPos < iLength) {
            if( buffer.charAt( iPos)== ' ' ||
                buffer.charAt( iPos)== '\n' ||
                buffer.charAt( iPos)== '\r') iPos++;
            else break;
          }
        break;
        case 14:
          // find next tag name or closing tags after blank
          while( iPos < iLength) {
            if( buffer.charAt( iPos)== ' ' ||
                buffer.charAt( iPos)== '\n' ||
                buffer.charAt( iPos)== '\r') iPos++;
            else break;
          }

          if( iPos < iLength) {
            if( buffer.charAt( iPos)== '<' && buffer.charAt( iPos+1)=='/') {
              iState = 13;
              iPos++;
              iPos++;
            } else if( buffer.charAt( iPos)=='<' && buffer.charAt( iPos+1)!='/')
              iState=1;
            else iState=30; // error state
          } else iState=30; // error state
        break;


        case 30:
          return( -1);
     }
   }

   if( iState==14) {
    return( 1);
   }
   return -1;
  }






  /**
   * A 'var' tag with exactly two attributes sets the variable at index value[0] to value[1].
   * Attribute names are ignored, variables named 'cv_...' are skipped, and nothing happens without
   * a vector. A 'file' tag with one attribute clears all caches and reloads that page.
   */
  private void handleTag( Vector vContent, String stTag,
                          int iCount,
                          String stNames[], String stValues[]) {
    if( stTag != null) {
      // variable response
      if( stTag.equalsIgnoreCase( "var") && iCount == 2 &&
          vContent != null && stValues[0] != null &&
          stValues[1] != null && stValues[0].length() > 0) {
        AlarmVariable tVariable = 
          (AlarmVariable) vContent.elementAt( new Integer( stValues[0]).intValue());
        if( tVariable != null && !tVariable.getName().startsWith( "cv_")) {
          tVariable.updateValueCoalesced( stValues[1]);
        }
      }

      if( stTag.equalsIgnoreCase( "file") && iCount == 1 &&
          stValues[0] != null && stValues[0].length() > 0) {
        String stPathFile = stValues[0];
        m_bMonitoring = false;
        m_cVisu.setAnimation(true);
        m_cVisu.doRepaint();
        m_htVisuCache.clear();
        m_htLangCache.clear();
        m_htImageCache.clear();
        m_tAlarmItems.clearItems();
        // The name is passed without '.xml', matching how loadVisualisation builds file names; for
        // example, 'plant.xml' becomes 'plant'.
        if( stPathFile.endsWith( ".xml")) {
          m_cVisu.loadVisualisation( stPathFile.substring( 0, stPathFile.indexOf( ".xml")), null, null, null, false, "");
        } else {
          m_cVisu.loadVisualisation( stPathFile, null, null, null, false, "");
        }
      }
    }
  }



  /**
   * Called by parseXmlResponse with each closing tag name; does nothing.
   */
  private void handleTagName( String stText) {
  }




  /**
   * Called by parseXmlResponse with the text between tags; does nothing.
   */
  private void handleText( String stText) {
  }


  /**
   * Opens the settings dialog on first use, which needs a current page for its name, then appends
   * the text.
   */
  public void logApplet( String stLogText) {

    if( m_cCfgDialog == null) {
      m_cCfgDialog = new SettingsDialog( RenvaZa.m_fFrame, "Applet configuration:", false,
                                             m_cVisu, getUpdateInterval(), m_tCurrentVisuData.getName(),
                                             m_bUseVisuReference, m_bAutoReload);
      m_cCfgDialog.appendText( stLogText);
    } else {
      m_cCfgDialog.appendText( stLogText);
    }

  }


  /**
   * Opens a new dialog each time and moves the buffered log into it.
   */
  public void showAppletConfig() {

    m_cCfgDialog = new SettingsDialog( RenvaZa.m_fFrame, "Applet configuration:", false,
                                           m_cVisu, getUpdateInterval(), m_tCurrentVisuData.getName(),
                                           m_bUseVisuReference, m_bAutoReload);
    m_cCfgDialog.appendText( m_stbLogBuffer.toString());
    m_stbLogBuffer = new StringBuffer();    
  }

  /**
   * Sends the variables as a read request, so the response updates them. Errors are swallowed.
   */
  public void sendVariables( Vector vVariables) {

    m_bMonitoring = false;
    try {
      StringBuffer stbVars = new StringBuffer();
      buildMonitorRequest( vVariables, stbVars, false);
      sendMonitorRequest( vVariables, stbVars, 0);
    } catch (Exception ex) {}
    m_bMonitoring = true;
  }




  /**
   * Sets a configuration variable locally only, after dropping a leading '.' and lower-casing the
   * name. Unknown names are ignored.
   */
  public static void setStaticVariable( String stName, String stValue) {

    AlarmVariable tVisuVar = null;
    if( stName.startsWith(".")) stName = stName.substring( 1);
    tVisuVar = (AlarmVariable) m_htVariables.get( stName.toLowerCase());
    if( tVisuVar != null) {
      tVisuVar.setValue( stValue);
    }
  }

  /**
   * Writes one value to the server. Special names in login mode stay local; otherwise the variable
   * takes the user value, the visu is notified, and the write goes out. The old value is restored
   * if the server rejects the write.
   */
  public void writeVariable( String stName, String stValue) {

    m_bMonitoring = false;
  
    try {

      AlarmVariable tVisuVar = null;

      // A leading '.' is dropped, so '.Motor.On' becomes 'Motor.On'; the lookup then uses the
      // lower-case form.
      if( stName.startsWith(".")) stName = stName.substring( 1);

      if( RenvaZa.ms_bLogin && isSpecialVariable( stName)) {
        setStaticVariable( stName, stValue);
      } else {
        tVisuVar = getVariableByName( stName.toLowerCase());
        if (tVisuVar != null) {

          String stOldValue = tVisuVar.getValue();
          // The old value is kept so that a failed write can put it back with setValue.
          tVisuVar.setUserValue( stValue);

          m_cVisu.onMonitoringDataChange();
          Vector vVarVector = new Vector();
          vVarVector.addElement( tVisuVar);
          StringBuffer stbVars = new StringBuffer();
          buildWriteRequest( vVarVector, stbVars);
          if( m_bLogWrites) {
            long lStart = System.currentTimeMillis();
            Date tDate = new Date( lStart);
            if( m_cCfgDialog == null) {
              appendLog( "Write started **    " + tDate.toString() + " " + lStart +
                         "     ******************");
              appendLog( "Write value " + stName + " : " + stValue);
            } else {
              m_cCfgDialog.appendText( "Write started **    " + tDate.toString() + " " + lStart +
                         "     ******************");
              m_cCfgDialog.appendText( "Write value " + stName + " : " + stValue);
            }
          }

          // In URLConnection or monitor-server mode the write goes through sendMonitorRequest,
          // otherwise through sendAndReceive; both are called with flag 1.
          if( m_bMonServer || m_bUseUrlConnection) {
            if( !sendMonitorRequest( vVarVector, stbVars, 1)) {
              tVisuVar.setValue( stOldValue);
            }
          } else if( !sendAndReceive( vVarVector, stbVars, 1)) {
            tVisuVar.setValue( stOldValue);
          }
          if( m_bLogWrites) {
            long lStart = System.currentTimeMillis();
            Date tDate = new Date( lStart);
            if( m_cCfgDialog == null) 
              appendLog( "Write ended **    " + tDate.toString() + " " + lStart +
                         "     ******************");
            else
              m_cCfgDialog.appendText( "Write ended **    " + tDate.toString() + " " + lStart +
                         "     ******************");
          }
        }
      }
    } catch(Exception e) { }
    m_bMonitoring = true;
  }



  /**
   * Writes the variables' current values with flag 1. Unlike writeVariable, a rejected write
   * leaves the local values as they are.
   */
  public void sendVector( Vector var) {

    m_bMonitoring = false;

    try {
      StringBuffer stbVars = new StringBuffer();
      buildWriteRequest( var, stbVars);
      sendMonitorRequest( var, stbVars, 1);
    } catch(Exception e) { }
    m_bMonitoring = true;
  }

  // doubles every '|' in the value
  private static String escapePipes( String r_stInput) {
    int iCurrentIndex = 0;
    int iIndex = -1;
    StringBuffer vOutput = new StringBuffer();

    // Each pass copies text up to and including the next '|' and then adds one more; for example,
    // 'a|b|' becomes 'a||b||'.
    while( (iIndex = r_stInput.indexOf( '|', iCurrentIndex))>=0) {
      vOutput.append( r_stInput.substring( iCurrentIndex, iIndex+1));
      vOutput.append( '|');
      iCurrentIndex = iIndex+1;
    }
    vOutput.append( r_stInput.substring( iCurrentIndex, r_stInput.length()));
  
    return vOutput.toString();
  }

  // replaces every marker by '|'
  private static String replaceSecretMarkers( String r_stInput) {
    int iCurrentIndex = 0;
    int iIndex = -1;
    StringBuffer vOutput = new StringBuffer();

    // Text between markers is copied and each marker becomes one '|'; for example, 'x§§RS§§y'
    // becomes 'x|y'.
    while( (iIndex = r_stInput.indexOf( RS_MARKER, iCurrentIndex))>=0) {
      if( iIndex - iCurrentIndex > 0) {
        vOutput.append( r_stInput.substring( iCurrentIndex, iIndex));
      }
      vOutput.append( '|');
      iCurrentIndex = iIndex + RS_MARKER.length();
    }
    if( iCurrentIndex < r_stInput.length()) {
      vOutput.append( r_stInput.substring( iCurrentIndex, r_stInput.length()));
    }
  
    return vOutput.toString();
  }



  /**
   * Without client ids, the header is '|1|n|' or '|10|suffix|n|', followed per variable by
   * 'index|digits|scale|maxLength|dataType|value|'. Example: one variable with digits 2, scale 1,
   * max length 10, type 3 and value '7' gives '|1|1|0|2|1|10|3|7|'. With client ids the binary
   * format is used instead.
   */
  public static synchronized void buildWriteRequest( Vector var, StringBuffer stbVars) {

    if( !m_bUseClientId) {
      if( m_stSuffix.length() > 0) {
        stbVars.append( "|10|" + m_stSuffix + "|" + var.size() + "|");
      } else {
        stbVars.append( "|1|" + var.size() + "|");
      }
      for( int iActualVar = 0; iActualVar < var.size(); iActualVar++) {
        AlarmVariable  tVisuVar = (AlarmVariable) var.elementAt( iActualVar);

        String stVarValue = tVisuVar.getValue();
        if( stVarValue.indexOf( "|") >= 0) stVarValue = escapePipes( stVarValue);

        stbVars.append(iActualVar + "|"
                        + tVisuVar.getDigits() + "|"
                        + tVisuVar.getScale() + "|"
                        + tVisuVar.getMaxLength() + "|"
                        + tVisuVar.getDataType() + "|"
                        + stVarValue + "|");
      }
      return;
    }
    buildBinaryWriteRequest( var, stbVars);
  }


/**
 * Request modes: 9 with a suffix (the continuous flag is then ignored), 8 for continuous reads in
 * monitor-server mode (with the update time), 7 for continuous reads, 0 for a single read.
 * Per-variable fields are as for writes but without a value.
 */
public static synchronized void buildMonitorRequest( Vector var, StringBuffer stbVars,
                                          boolean bContinuous) {
    if( !m_bUseClientId) {
      if( m_stSuffix.length() > 0) {
        stbVars.append( "|9|" + m_stSuffix + "|" + var.size() + "|");
      } else if( bContinuous) {
        if( m_bMonServer)
          stbVars.append( "|8|" + m_iUpdateTime + "|" + 
                        var.size() + "|");
        else
          stbVars.append( "|7|" + var.size() + "|");
      } else {
        stbVars.append( "|0|" + var.size() + "|");
      }
      for( int iActualVar = 0; iActualVar < var.size(); iActualVar++) {
        AlarmVariable  tVisuVar = (AlarmVariable) var.elementAt( iActualVar);
        stbVars.append(iActualVar + "|"
                        + tVisuVar.getDigits() + "|"
                        + tVisuVar.getScale() + "|"
                        + tVisuVar.getMaxLength() + "|"
                        + tVisuVar.getDataType() + "|");
      }
      return;
    }
    buildBinaryRequest( var, stbVars, bContinuous);
  }


  /**
   * Header '|c|clientId|suffix|n|', where an empty suffix gives '||', followed by the same
   * per-variable fields with values as buildWriteRequest; for example '|c|-1||1|0|...'.
   */
  public static void buildBinaryWriteRequest( Vector var, StringBuffer stbVars) {

        stbVars.append(  "|c|");
        stbVars.append(  m_iClientId + "|");
        stbVars.append( m_stSuffix + "|");
        stbVars.append( var.size() + "|");
        for( int iActualVar = 0; iActualVar < var.size(); iActualVar++) {
          AlarmVariable  tVisuVar = (AlarmVariable) var.elementAt( iActualVar);

          String stVarValue = tVisuVar.getValue();
          if( stVarValue.indexOf( "|") >= 0) stVarValue = escapePipes( stVarValue);

          stbVars.append(iActualVar + "|"
                          + tVisuVar.getDigits() + "|"
                          + tVisuVar.getScale() + "|"
                          + tVisuVar.getMaxLength() + "|"
                          + tVisuVar.getDataType() + "|"
                          + stVarValue + "|");
         }
  }

  /**
   * Header '|b|clientId|mode|updateTime|suffix|n|', with mode 0 for a single read, 1 for
   * continuous, 2 for continuous in monitor-server mode. Example: '|b|5|0|300||2|' followed by two
   * variable descriptions.
   */
  public static void buildBinaryRequest( Vector var, StringBuffer stbVars,
                                         boolean bContinuous) {
          
        stbVars.append(  "|b|");
        stbVars.append(  m_iClientId + "|");
        if( bContinuous) {
          if( m_bMonServer)
            stbVars.append(  "2|");
          else
            stbVars.append(  "1|");
        } else {
          stbVars.append(  "0|");
        }
        stbVars.append( m_iUpdateTime + "|");
        stbVars.append( m_stSuffix + "|");
        stbVars.append( var.size() + "|");
        for( int iActualVar = 0; iActualVar < var.size(); iActualVar++) {
          AlarmVariable  tVisuVar = (AlarmVariable) var.elementAt( iActualVar);
          stbVars.append(iActualVar + "|"
                          + tVisuVar.getDigits() + "|"
                          + tVisuVar.getScale() + "|"
                          + tVisuVar.getMaxLength() + "|"
                          + tVisuVar.getDataType() + "|");
        }
   }

// sockets

  public static boolean isDigit( char r_cChar) {
    boolean bDigit = false;
    if( r_cChar >= '0' && r_cChar <= '9') bDigit = true;
    return bDigit;
  }

  /**
   * Reads single characters until a 'c' is consumed or the reader yields nothing.
   */
  private void skipToChunk( BufferedReader r_cReader) {
    try {
      do {
        if( readChars( r_cReader, m_pcBuffer3, 0, 1) <= 0) return;
      } while( m_pcBuffer3[0] != 'c');
    } catch ( Exception e) {
      RenvaZa.outputErrorMessage(e, "");
    }
  }

  public boolean isErrorFlag() {
    return m_bErrorFlag;
  }

  /**
   * Debounces the error display. Each applied change resets the client id, flags a reload, and
   * shows or removes the error page or message.
   */
  public void handleHttpError( int iErrorCode, boolean bErrorFlag) {
    if( !m_bLoggingEnabled) return;
    // A report matching the current state returns here without touching the counter, so a success
    // between errors does not restart the count.
    if( bErrorFlag != m_bErrorFlag) {
      m_iErrorChangeCount++;
      // Clearing applies on the first opposite report; setting needs the counter above 5, i.e. the
      // sixth error report since the last change.
      if( !bErrorFlag || m_iErrorChangeCount > 5) {
        m_bErrorFlag = bErrorFlag;
        m_iClientId = -1;
        m_bReloadVisu = true;
        m_iErrorChangeCount = 0;
        if( bErrorFlag) {
          VisuDescriptor tError = (VisuDescriptor) m_htHttpErrors.get( String.valueOf( iErrorCode));
          if( tError !=  null) {
            boolean bMessageBox = false;
            String stHtmlPage = tError.getUrl( m_stLanguage);
            String stHtmlFallback = tError.getDefaultText( m_stLanguage);
            String stStatusText = tError.getStatusText( m_stLanguage);
            if( stHtmlPage != null && stHtmlPage.length() > 0) {
              try {
                URL tErrorUrl = new URL( m_urlInstallPath, stHtmlPage);
                RenvaZa.getInstance().addHtmlEditor( tErrorUrl, tError.getConstraints());
                bMessageBox = true;
              } catch( Exception e) {
                RenvaZa.getInstance().addHtmlEditor( stHtmlFallback, tError.getConstraints(), true);
                bMessageBox = true;
              }
            }
            if( !bMessageBox && stHtmlFallback != null && stHtmlFallback.length() > 0) {
              RenvaZa.getInstance().addHtmlEditor( stHtmlFallback, tError.getConstraints(), true);
            }

            if( stStatusText != null && stStatusText.length() > 0) {
              RenvaZa.getInstance().outputOnBrowserStatusLine( stStatusText);
            }
          } else {
            // Without a descriptor a built-in text is shown, in a message box when standalone and
            // on the browser status line otherwise.
            String stStatusText = httpStatusText( iErrorCode);
            if( RenvaZa.isStandalone) {
              RenvaZa.getInstance().openOKMessageBox( stStatusText);
            } else {
              RenvaZa.getInstance().outputOnBrowserStatusLine( stStatusText);
            }
          }
        } else {
          RenvaZa.getInstance().removeHtmlEditor();
          RenvaZa.getInstance().outputOnBrowserStatusLine( "");
        }
      }
    }
  }



  /**
   * Sends '|d|start|clientId|' as a plain request. The reply is appended to the same buffer, so
   * the part after the head is the server's answer.
   */
  public void sendIndexRequest( int r_iStartIndex) {

    StringBuffer stbRequest = new StringBuffer();
    stbRequest.append( "|d|");
    stbRequest.append( r_iStartIndex + "|");
    stbRequest.append( m_iClientId + "|");
    String stHead = stbRequest.toString();
  	sendMonitorRequest( null, stbRequest, 100);
    String stBody = stbRequest.toString().substring( stHead.length());

    StringTokenizer cTokenizer = new StringTokenizer( stBody, "|", false);

  }

/**
 * Three paths: a plain text request for flags other than 0 and 1, URLConnection when it is
 * enabled, or a one-shot raw socket. Returns whether the request succeeded; for writes, the
 * server's answer decides.
 */
public synchronized boolean sendMonitorRequest( Vector vMonitorVector,
                                             StringBuffer r_stbMonitorVars, int iFlags) {

    if( r_stbMonitorVars.length() <= 0) return false;

    boolean bMonitorOk = false;
    try {
      // flags other than read (0) and write (1): plain request, response is appended to the buffer
      if( iFlags != 1 && iFlags != 0) {
        URLConnection tUrlCon = null;
        if( m_urlOtherPort != null) {
          tUrlCon = m_urlOtherPort.openConnection();
        } else {
          tUrlCon = m_urlInstallPath.openConnection();
        }
        tUrlCon.setDoInput(true);
        tUrlCon.setDoOutput(true);
        tUrlCon.setUseCaches(false);

        String stRequest = r_stbMonitorVars.toString();
        tUrlCon.setRequestProperty("Content-Type", "text/plain");
        tUrlCon.setRequestProperty("Content-Length", "" + stRequest.length());
        
        DataOutputStream ds = new DataOutputStream(tUrlCon.getOutputStream());
        ds.writeBytes(r_stbMonitorVars.toString().trim());
        ds.flush();
        ds.close();
        if( tUrlCon == null) return false;

        int iCount = tUrlCon.getContentLength();
        
        int iReturn = 0;
        // The answer is appended only when the server announces a positive length, and only then
        // is the result true.
        if( iCount > 0) {
          m_inReadStream = tUrlCon.getInputStream();
          if (m_inReadStream != null) {
            r_stbMonitorVars.append( readStreamToString(m_inReadStream, "ISO-8859-1").toString());
            m_inReadStream.close();
            m_inReadStream = null;
            bMonitorOk = true;
          }
        }
      } else if( m_bUseUrlConnection) {
        long lStart = System.currentTimeMillis();
        URLConnection tUrlCon = null;
    
        if( m_urlOtherPort != null) {
          tUrlCon = m_urlOtherPort.openConnection();
        } else {
          tUrlCon = m_urlMonitoring.openConnection();
        }
        tUrlCon.setDoInput(true);
        tUrlCon.setDoOutput(true);
        tUrlCon.setUseCaches(false);
        tUrlCon.setRequestProperty("Content-Type", "text/xml");
        DataOutputStream ds = new DataOutputStream(tUrlCon.getOutputStream());
        ds.writeBytes(r_stbMonitorVars.toString().trim());
        ds.flush();
        ds.close();
  
        // Non-200 answer: show the configured error, then report the parsed status to
        // handleHttpError and return false.
        if( tUrlCon == null || tUrlCon.getHeaderField( 0) == null ||
           tUrlCon.getHeaderField( 0).indexOf( "200") == -1) {

          String stErrorCode = tUrlCon.getHeaderField( 0);
          String stStatusCode = "400";
          if( stErrorCode != null) {
            int iIndex = stErrorCode.indexOf(" ");
            stStatusCode = stErrorCode.substring( iIndex+1, iIndex+1+3);
          }
          VisuDescriptor tError = (VisuDescriptor) m_htHttpErrors.get( stStatusCode);
          if( tError != null) {
            String stHtmlPage = tError.getUrl( m_stLanguage);
            String stHtmlFallback = tError.getDefaultText( m_stLanguage);
            if( stHtmlPage != null && stHtmlPage.length() > 0) {
              try {
                URL tErrorUrl = new URL( m_urlInstallPath, tError.getUrl( m_stLanguage));
                RenvaZa.getInstance().addHtmlEditor( tErrorUrl, tError.getConstraints());
              } catch( Exception e) {
                RenvaZa.getInstance().addHtmlEditor( stHtmlFallback, tError.getConstraints(), true);
              }
            }
            String stStatusText = tError.getStatusText( m_stLanguage);
            if( stStatusText != null && stStatusText.length() > 0)
              RenvaZa.getInstance().outputOnBrowserStatusLine( stStatusText);
          }
          handleHttpError( parseHttpStatus( tUrlCon.getHeaderField( 0)), true);
          return false;
        }
        // A 200 answer clears any error state and counts as success unless a write answer says
        // otherwise.
        handleHttpError( 0, false);
        bMonitorOk = true;

        BufferedReader tInput = new BufferedReader(
                 new InputStreamReader(tUrlCon.getInputStream()));
        StringBuffer tBuffer = new StringBuffer();
        String stXmlRespLine;
        do {
           stXmlRespLine = tInput.readLine();
           if( stXmlRespLine != null)
             tBuffer.append( stXmlRespLine).append("\n");
        } while (stXmlRespLine != null);

        String stResponse = tBuffer.toString();
        if( m_bMonitorLog) m_cCfgDialog.appendText( "Response: " + stResponse);
        // For a write, a response whose first '0' sits at index 1, such as '|0|', marks the write
        // as rejected.
        if( iFlags == 1 && stResponse.indexOf("0") == 1) bMonitorOk = false;

        if (m_bTimingLog) {
          long lEnd = System.currentTimeMillis();
          Date tDate = new Date( lEnd);
          m_cCfgDialog.appendText( "monitoring needed time : " + (System.currentTimeMillis() - lStart));
        }
  
        if( iFlags == 0 && stResponse.length() > 0) {
          // With client ids the reply starts with '|id'. For example, '|17|5|6|' gives id 17 and
          // leaves '|5|6|'; a changed id flags a reload.
          if( m_bUseClientId) {
            stResponse = stResponse.substring( 1);
            int iNewClientId = new Integer( stResponse.substring( 0, stResponse.indexOf("|"))).intValue();
            if( m_iClientId != iNewClientId) {
              m_iClientId = iNewClientId;
              m_bReloadVisu = true;
            }
            stResponse = stResponse.substring( stResponse.indexOf("|"));
          }
          // Replies starting with '<response>' go to the XML parser; all others go to the
          // pipe-value parser.
          if( stResponse.startsWith( "<response>"))
            parseXmlResponse( vMonitorVector, stResponse, stResponse.length());
          else
            parseValues( vMonitorVector, stResponse, stResponse.length());
        }
      } else {
  	    try {
  	      String stRequest = r_stbMonitorVars.toString();
          StringBuffer stbHeader = new StringBuffer();
          boolean bHeaderExit = false;
          int iPort = 80;
          if( m_urlOtherPort == null) {
            iPort = m_urlInstallPath.getPort();
            if (iPort <= 0) iPort = 80; // use default
          } else {
            iPort = new Integer( RenvaZa.m_stOtherMonitoringPort ).intValue();
          }      

          // One-shot socket: a minimal HTTP POST, after which header lines are read up to the
          // blank line.
          Socket tSocket = new Socket( m_urlInstallPath.getHost(), iPort);

          PrintWriter out = new PrintWriter(tSocket.getOutputStream(), true);
          out.println( "POST / HTTP/1.1\r\nContent-Length:" + stRequest.length() +
                       "\r\n\r\n" + stRequest);
          out.flush();
          InputStream inRaw = tSocket.getInputStream();
          BufferedReader in = new BufferedReader(new InputStreamReader(inRaw));

          String stLine;
          while( !bHeaderExit && (stLine = in.readLine()) != null) {
            stbHeader.append( stLine);
            if( stLine.equals("")) bHeaderExit = true;
          }
          if( bHeaderExit) {
            // Header lines are joined without separators and lower-cased; the status is read from
            // characters 9 to 11 of the first line.
            String stFull = stbHeader.toString().toLowerCase();
            int iHttpStatus = parseHttpStatus( stFull);
            if( iHttpStatus != 200) {
              VisuDescriptor tError = (VisuDescriptor) m_htHttpErrors.get( iHttpStatus + "");
              if( tError != null) {
                String stHtmlPage = tError.getUrl( m_stLanguage);
                String stHtmlFallback = tError.getDefaultText( m_stLanguage);
                if( stHtmlPage != null && stHtmlPage.length() > 0) {
                  try {
                    URL tErrorUrl = new URL( m_urlInstallPath, tError.getUrl( m_stLanguage));
                    RenvaZa.getInstance().addHtmlEditor( tErrorUrl, tError.getConstraints());
                  } catch( Exception e) {
                    RenvaZa.getInstance().addHtmlEditor( stHtmlFallback, tError.getConstraints(), true);
                  }
                }
                String stStatusText = tError.getStatusText( m_stLanguage);
                if( stStatusText != null && stStatusText.length() > 0)
                  RenvaZa.getInstance().outputOnBrowserStatusLine( stStatusText);
              }
              handleHttpError( iHttpStatus, true);
              return false;
            }
            handleHttpError( 0, false);
            int iLength = stFull.length();
            int iStart = stFull.indexOf( "content-length:");
            // Once status 200 is seen, a write counts as successful unless the body says
            // otherwise.
            if( iFlags == 1) bMonitorOk = true;
            if( iStart >= 0) {
              // Skips 'content-length:' (15 characters); the digits and blanks after it are taken
              // and trimmed.
              iStart += 15;
              int iEnd = iStart+1;
              while( iEnd < iLength) {
                if( !isDigit( stFull.charAt( iEnd)) && stFull.charAt( iEnd) != ' ') break;
                iEnd++;
              }
              String stLength = stFull.substring( iStart, iEnd).trim();

              try {
                int iChunk = new Integer( stLength).intValue();
                // The body must arrive completely within readCharsChunk's timeout, otherwise it is
                // ignored. For writes, '2' at index 1 confirms and '0' rejects.
                int iActualReadLength = readCharsChunk( in, m_pcBuffer, iChunk);
                if( iActualReadLength == iChunk && iFlags == 0) {
                  String stBufferFull = new String( m_pcBuffer, 0, iChunk);
                  if( m_bUseClientId && iFlags == 0) {
                    stBufferFull = stBufferFull.substring( 1);
                    stBufferFull = stBufferFull.substring( stBufferFull.indexOf("|"));
                  }
                  if( stBufferFull.startsWith( "<response>"))
                    parseXmlResponse( vMonitorVector, stBufferFull, iActualReadLength);
                  else
                    parseValues( vMonitorVector, stBufferFull, iActualReadLength);
                } else if( iActualReadLength == iChunk && iFlags == 1) {
                  String stBufferFull = new String( m_pcBuffer, 0, iChunk);
                  if( stBufferFull.indexOf("2") == 1) bMonitorOk = true;
                  else if( stBufferFull.indexOf("0") == 1) bMonitorOk = false;
                }
              } catch( NumberFormatException e) {
              }
            }
          }
          inRaw.close();
          out.close();
          tSocket.close();
  	    } catch (UnknownHostException e) {
          RenvaZa.outputErrorMessage(e, "Unknown host");
        } catch (IOException e) {
          System.out.println( e.getMessage());
          // A timeout switches later requests to URLConnection.
          if( e.getMessage().indexOf( "timed out") >= 0) m_bUseUrlConnection = true;
          RenvaZa.outputErrorMessage(e, "Could not get IO");
        }
      }
    } catch (Exception ex) {
      // Any other exception is reported as code 2000, lost monitoring connection.
      handleHttpError( 2000, true);
      RenvaZa.outputErrorMessage(ex, "");
    }
    return bMonitorOk;
}

  /**
   * Closes the kept socket and clears its fields so that the next sendAndReceive opens a new one.
   */
  public void closeSocket() {
      try {
        m_in.close();
        m_out.close();
        m_socket.close();
        m_socket = null;
        m_out = null;
        m_in = null;
        m_socketReader = null;
        m_bUseSocket = false;
      } catch( Exception e) {

      }
  }

/**
 * Socket transport: reuses the kept socket when one is open, otherwise opens one with an HTTP
 * POST. Handles reads (0), writes (1), REQUEST_LOGIN and REQUEST_READ_CONTINUOUS; other flags
 * return false. A login or continuous read with a full reply keeps the socket for later polls.
 */
public synchronized boolean sendAndReceive( Vector vMonitorVector,
                                             StringBuffer r_stbMonitorVars, int iFlags) {

    if( r_stbMonitorVars.length() <= 0) return false;

    boolean bMonitorOk = false;
    if( iFlags == 1 || iFlags == 0 ||
        iFlags == REQUEST_LOGIN || iFlags == REQUEST_READ_CONTINUOUS) {
      try {
          long lStart = System.currentTimeMillis();
          StringBuffer stbHeader = new StringBuffer();
          boolean bHeaderExit = false;
          
          if( m_bUseSocket && m_socket != null) {
            // On the kept socket, requests go out without an HTTP header, and in monitor-server
            // mode only continuous reads are sent. Example: a 23-character request goes out as
            // '|23    ' followed by the request.
            if( iFlags == REQUEST_READ_CONTINUOUS || !m_bMonServer) {
              // the length is sent as a blank padded field of six characters
              StringBuffer stbLength = new StringBuffer( r_stbMonitorVars.length() + "");
              while( stbLength.length() < 6) stbLength.append( " ");
              String stRequest = "|" + stbLength.toString() + r_stbMonitorVars.toString();
              if( m_bMonitorLog) m_cCfgDialog.appendText( "s_socket_out:" + stRequest);
              if( m_bVerbose) m_cCfgDialog.appendText( "HTTP_HEADER_OUT:" + stbLength.toString());
              m_out.println( stRequest);
              m_out.flush();
            }
          } else {
            int iPort = 80;
            if( m_urlOtherPort == null) {
              iPort = m_urlInstallPath.getPort();
              if (iPort <= 0) iPort = 80; // use default
            } else {
              iPort = new Integer( RenvaZa.m_stOtherMonitoringPort ).intValue();
            }
            
            // The socket and its streams are stored in the static fields so that a successful
            // login can keep them.
            m_socket = new Socket( m_urlInstallPath.getHost(), iPort);
            m_out = new PrintWriter(m_socket.getOutputStream(), true);
            m_out.println( "POST / HTTP/1.1\r\nContent-Length:" + r_stbMonitorVars.length() +
                     "\r\n\r\n" + r_stbMonitorVars.toString());
                     
            if( m_bVerbose) m_cCfgDialog.appendText( "HTTP_HEADER_OUT: POST / HTTP/1.1\r\nContent-Length:" + 
              r_stbMonitorVars.length());
                     
            m_out.flush();
            m_in = m_socket.getInputStream();
            m_socketReader = new BufferedReader(new InputStreamReader(m_in));
          }

          if( m_bUseSocket && m_socket != null) {
            long lStart2 = System.currentTimeMillis();
            // Waits for data in 5 ms steps for up to 500 ms; three empty waits in a row close the
            // socket.
            while( m_in.available() == 0) {
              Thread.sleep( 5);
              if( (System.currentTimeMillis() - lStart2) > 500) break;
            }
            
            if( m_in.available() <= 0) {
              m_iEmptyRead ++;
              if( m_iEmptyRead > 2) closeSocket();
              return false;
            }
            m_iEmptyRead = 0;
            String stLine;
            // On the kept socket the header is a single line.
            if( (stLine = m_socketReader.readLine()) != null) {
              stbHeader.append( stLine);
              bHeaderExit = true;
            }
          } else {
            String stLine;
            while( !bHeaderExit && (stLine = m_socketReader.readLine()) != null) {
              stbHeader.append( stLine);
              if( stLine.equals("")) bHeaderExit = true;
            }
          }
          if( bHeaderExit) {
            String stFull = stbHeader.toString().toLowerCase();
            if( m_bVerbose) m_cCfgDialog.appendText( "HTTP_HEADER_IN:" + stFull);
            int iContentLength = parseContentLength( stFull);
            int iHttpStatus = parseHttpStatus( stFull);
            if( iHttpStatus != 200) {
              VisuDescriptor tError = (VisuDescriptor) m_htHttpErrors.get( iHttpStatus + "");
              if( tError != null) {
                String stHtmlPage = tError.getUrl( m_stLanguage);
                String stHtmlFallback = tError.getDefaultText( m_stLanguage);
                if( stHtmlPage != null && stHtmlPage.length() > 0) {
                  try {
                    URL tErrorUrl = new URL( m_urlInstallPath, tError.getUrl( m_stLanguage));
                    RenvaZa.getInstance().addHtmlEditor( tErrorUrl, tError.getConstraints());
                  } catch( Exception e) {
                    RenvaZa.getInstance().addHtmlEditor( stHtmlFallback, tError.getConstraints(), true);
                  }
                }
                String stStatusText = tError.getStatusText( m_stLanguage);
                if( stStatusText != null && stStatusText.length() > 0)
                  RenvaZa.getInstance().outputOnBrowserStatusLine( stStatusText);
              }
              handleHttpError( iHttpStatus, true);
              return false;
            }
            handleHttpError( 0, false);
            // skip responses that are older than the last one in the stream
            while( m_in.available() > iContentLength + stFull.length()) {
              m_in.skip( iContentLength + stFull.length() - 1);
              String stLine;
              if( (stLine = m_socketReader.readLine()) != null) {
                stbHeader.append( stLine);
              }
              stFull = stbHeader.toString().toLowerCase();
              iContentLength = parseContentLength( stFull);
            }            
     
            if( iContentLength >= 0) {
              try {
                int iActualReadLength = readCharsChunk( m_socketReader, m_pcBuffer2, iContentLength);
                if( iActualReadLength == iContentLength && 
                    (iFlags == 0 || iFlags == REQUEST_LOGIN ||
                     iFlags == REQUEST_READ_CONTINUOUS)) {
                  String stBufferFull = new String( m_pcBuffer2, 0, iContentLength);

                  if( m_bMonitorLog) {
                    if( m_bMonitorLogVerbose) {
                      m_cCfgDialog.appendText( "");
                      m_cCfgDialog.appendText( "Values ...");
                      m_cCfgDialog.appendText( stBufferFull);
                    }
                    long lEnd = System.currentTimeMillis();
                    Date tDate = new Date( lEnd);
                    m_cCfgDialog.appendText( "Monitoring ended **    " + tDate.toString() + " " + lEnd +
                               "     ******************");
                  }

                  if( iFlags == REQUEST_LOGIN || iFlags == REQUEST_READ_CONTINUOUS) {
                    m_bUseSocket = true;
                  }
                  
                  // A reply not longer than the number of variables counts as no response;
                  // monitorVariables gives up the fixed socket after two such replies.
                  if( iContentLength > vMonitorVector.size()) {
                    if( m_bUseClientId) {
                      // The client id is stripped as in sendMonitorRequest, so '|17|5|' gives id
                      // 17 and leaves '|5|'.
                      stBufferFull = stBufferFull.substring( 1);
                      int iEnd = stBufferFull.indexOf("|");
                      String stClientId = stBufferFull.substring( 0, iEnd);
                      stBufferFull = stBufferFull.substring( iEnd);

                      int iNewClientId = new Integer( stClientId).intValue();
                      if( m_iClientId != iNewClientId) {
                        System.out.println("Client ID: " + iNewClientId);
                        m_iClientId = iNewClientId;        
                        m_bReloadVisu = true;
                      }
                    }
          
                    m_iNoResponseCounter = 0;
                    if( stBufferFull.startsWith( "<response>"))
                      parseXmlResponse( vMonitorVector, stBufferFull,
                                        iActualReadLength);
                    else
                      parseValues( vMonitorVector, stBufferFull,
                                       iActualReadLength);
                  } else {
                    m_iNoResponseCounter ++;
                  }
                } else if( iActualReadLength == iContentLength && iFlags == 1) {
                  String stBufferFull = new String( m_pcBuffer2, 0, iContentLength);
                  if( stBufferFull.indexOf("2") == 1) bMonitorOk = true;
                  else if( stBufferFull.indexOf("0") == 1) bMonitorOk = false;
                }
              } catch( NumberFormatException e) {
              }
            }
          }
          // A socket not marked for reuse is closed after each exchange.
          if( !m_bUseSocket) closeSocket();

          if (m_bTimingLog) {
            long lEnd = System.currentTimeMillis();
            Date tDate = new Date( lEnd);
            m_cCfgDialog.appendText( "monitoring needed time : " + (System.currentTimeMillis() - lStart));
          }

      } catch (UnknownHostException e) {
        // An unknown host is reported as code 2001 and a refused connection as 2000; a timeout
        // switches to URLConnection.
        closeSocket();
	    handleHttpError( 2001, true);
        RenvaZa.outputErrorMessage(e, "Unknown host");
      } catch (IOException e) {
        if( e.getMessage().indexOf( "timed out") >= 0) m_bUseUrlConnection = true;
        if( e.getMessage().toLowerCase().startsWith( "connection refused")) {
	      handleHttpError( 2000, true);
        }
        closeSocket();
        RenvaZa.outputErrorMessage(e, "Could not get IO");
      } catch (Exception ex) {
        RenvaZa.outputErrorMessage(ex, ex.getMessage());
      }
    }
    return bMonitorOk;
}



/**
 * Returns -1 when there is no 'content-length:' field. The first character after the colon is
 * always taken, then digits and blanks, and the result is trimmed; for example, 'content-length:
 * 42' gives 42. A non-numeric value throws NumberFormatException.
 */
private int parseContentLength( String stFull) {

  int iContentLength =-1;

  int iLength = stFull.length();
  int iStart = stFull.indexOf( "content-length:");
  String stCLength = "";
  if( iStart >= 0) {
    iStart += 15;
    int iEnd = iStart+1;
    while( iEnd < iLength) {
      if( !isDigit( stFull.charAt( iEnd)) && stFull.charAt( iEnd) != ' ') break;
      iEnd++;
    }
    stCLength = stFull.substring( iStart, iEnd).trim();
    iContentLength = new Integer( stCLength).intValue();
  }
  return iContentLength;
}


/**
 * Reads the three characters at positions 9 to 11; for example, 'http/1.1 404 not found' gives
 * 404. Text that is not a number there gives 200.
 */
private int parseHttpStatus( String stFull) {

  int iStatus = 200;
  try {
    iStatus = Integer.parseInt(stFull.substring(9,12));
  } catch( NumberFormatException e) {
    
  }
  return iStatus;
}


/**
 * Fixed texts for client errors 400 to 417, for 420, and for the internal codes 2000 (lost
 * connection) and 2001 (unknown host). Any other code gives 'HTTP error code: ' followed by the
 * number.
 */
private String httpStatusText( int r_iCode) {
  String stText = "";
  switch( r_iCode) {
    case 400: stText = "Bad Request";
    break;
    case 401: stText = "Unauthorized";
    break;
    case 402: stText = "Payment Required";
    break;
    case 403: stText = "Forbidden";
    break;
    case 404: stText = "Not Found";
    break;
    case 405: stText = "Method Not Allowed";
    break;
    case 406: stText = "Not Acceptable";
    break;
    case 407: stText = "Proxy Authentication Required";
    break;
    case 408: stText = "Request Timeout";
    break;
    case 409: stText = "Conflict";
    break;
    case 410: stText = "Gone";
    break;
    case 411: stText = "Length Required";
    break;
    case 412: stText = "Precondition Failed";
    break;
    case 413: stText = "Request Entity Too Large";
    break;
    case 414: stText = "Request-URI Too Long";
    break;
    case 415: stText = "Unsupported Media Type";
    break;
    case 416: stText= "Requested Range Not Satisfiable";
    break;
    case 417: stText= "Expectation Failed";
    break;
    case 420: stText= "Too many monitoring variables";
    break;
    case 2000: stText = "Lost monitoring connection";
    break;
    case 2001: stText = "Unknown host";
    break;
    default: stText = "HTTP error code: " + r_iCode;
  }
  return stText;
}


/**
 * Reads exactly r_iLength chars or returns 0; a negative length, or one above the buffer size,
 * also gives 0. Starts with a 1 s timeout and stops early at end of stream.
 */
private int readCharsChunk( BufferedReader r_cReader, char[] r_pcBuffer, int r_iLength) {

  if( r_iLength < 0 || r_iLength > r_pcBuffer.length) {
    return 0;
  }
  long lStart = System.currentTimeMillis();
  long TIMEOUTVAL = 1000L;

  int iRead = 0;
  int iLength = 0;
  while( (System.currentTimeMillis() - lStart) < TIMEOUTVAL && r_iLength-iLength > 0) {
    try {
      iRead = readChars( r_cReader, r_pcBuffer, iLength, r_iLength - iLength);
      if( iRead <= 0) break;
    } catch ( IOException e) {
      return 0;
    }
    // iLength counts the chars read so far. After partial progress the timeout is reset below; for
    // example, 2000 of 8000 chars after 400 ms gives 400*4+1000 = 2600 ms.
    iLength += iRead;
    if( iLength == r_iLength) break;
    // extend the timeout in proportion to the progress so far
    if( iLength > 0) 
      TIMEOUTVAL = (long) ((System.currentTimeMillis() - lStart) * 
      ((double) r_iLength/iLength)) + 1000L;
  }
  if( iLength < r_iLength) {
  	return 0;
  }
  return iLength;
}

private int readChars( BufferedReader r_cReader, char[] r_pcBuffer, int r_iStartAdr, int r_iLength) throws IOException {
    return r_cReader.read( r_pcBuffer, r_iStartAdr, r_iLength);
}


/**
 * Same exact-length read with a growing timeout as readCharsChunk, but for bytes.
 */
private int readBytesWithTimeout( InputStream r_cReader, byte[] r_pcBuffer, int r_iLength) {

  if( r_iLength < 0 || r_iLength > r_pcBuffer.length) {
    return 0;
  }
  long lStart = System.currentTimeMillis();
  long TIMEOUTVAL = 1000L;

  int iRead = 0;
  int iLength = 0;
  while( (System.currentTimeMillis() - lStart) < TIMEOUTVAL && r_iLength-iLength > 0) {
    try {
      iRead = readBytesSingle( r_cReader, r_pcBuffer, iLength, r_iLength - iLength);
      if( iRead <= 0) break;
    } catch ( IOException e) {
      return 0;
    }
    iLength += iRead;
    if( iLength == r_iLength) break;
    if( iLength > 0) 
      TIMEOUTVAL = (long) ((System.currentTimeMillis() - lStart) * 
      ((double) r_iLength/iLength)) + 1000L;
  }
  if( iLength < r_iLength) {
  	return 0;
  }
  return iLength;
}

private int readBytesSingle( InputStream r_cReader, byte[] r_pcBuffer, int r_iStartAdr, int r_iLength) throws IOException {
    return r_cReader.read( r_pcBuffer, r_iStartAdr, r_iLength);
}


/**
 * Same logic again, reading through readBytesChunk.
 */
private int readBytes( InputStream r_cReader, byte[] r_pcBuffer, int r_iLength) {

  if( r_iLength < 0 || r_iLength > r_pcBuffer.length) {
    return 0;
  }
  long lStart = System.currentTimeMillis();
  long TIMEOUTVAL = 1000L;

  int iRead = 0;
  int iLength = 0;
  while( (System.currentTimeMillis() - lStart) < TIMEOUTVAL && r_iLength-iLength > 0) {
    try {
      iRead = readBytesChunk( r_cReader, r_pcBuffer, iLength, r_iLength - iLength);
      if( iRead <= 0) break;
    } catch ( IOException e) {
      return 0;
    }
    iLength += iRead;
    if( iLength == r_iLength) break;
    if( iLength > 0) 
      TIMEOUTVAL = (long) ((System.currentTimeMillis() - lStart) * 
      ((double) r_iLength/iLength)) + 1000L;
  }
  if( iLength < r_iLength) {
  	return 0;
  }
  return iLength;
}

private int readBytesChunk( InputStream r_cReader, byte[] r_pcBuffer, int r_iStartAdr, int r_iLength) throws IOException {
    return r_cReader.read( r_pcBuffer, r_iStartAdr, r_iLength);
}


public ItemTable getVariableHandler() {
  return m_tAlarmItems;
}

/**
 * ItemTable callback: forces the next poll to rebuild its request.
 */
public void onChange (){
  m_bForceVarUpdate = true;
}

/**
 * True only when the login file had to be decoded.
 */
public boolean isSecure() {
  return m_bLoginWorks;
}

public URL getBaseUrl () {
  return m_urlInstallPath;
}

public String getCurrentDirSuffix () {
  return m_stSuffix;
}

}
