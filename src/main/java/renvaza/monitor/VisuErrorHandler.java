/*
 * Tracks the one error state currently shown and displays its page, text and status line through
 * the RenvaZa instance. States are ranked by number, lower meaning more important, and
 * setErrorNumber only swaps the shown state for a more important one. clearError removes the page
 * and resets to -1, so any state may follow. Page content comes from descriptors in
 * VisuMonitor.m_htHttpErrors, keyed by the code string at the state's index in STATE_CODES. The
 * autoreload state also stops the instance and may start a timer that reloads and clears the
 * error.
 */
package renvaza.monitor;

import java.net.URL;

import renvaza.RenvaZa;
import renvaza.util.MonitorCallback;
import renvaza.util.PeriodicCaller;
import renvaza.util.VisuDescriptor;
import renvaza.util.XYConstraints;

public class VisuErrorHandler  {

    // Error state constants, a lower number is more important
    public final static int STATE_OK        = 0x0000;

    /**
     * Shares the value 0 with STATE_OK; StatusReader stores it as its requested status bits to
     * stop polling.
     */
    public final static int STATE_IDLE      = STATE_OK;
    public final static int STATE_GENERAL_ERROR = 1;
    public final static int STATE_AUTORELOAD = 2;
    public final static int STATE_PLC_COMPILE = 3;
    public final static int STATE_PLC_SEQUENCE = 4;
    public final static int STATE_PLC_WARNING = 5;
    public final static int STATE_PLC_ERROR = 6;
    /**
     * Upper bound checked by setErrorNumber; STATE_CODES needs one entry for every state from 0 to
     * STATE_MAX, because showErrorPage indexes it directly.
     */
    public final static int STATE_MAX       = STATE_PLC_ERROR;

    private static String STATE_CODES[] =   {
                                            "1000",    /* OK            */
                                            "1001",    /* GENERAL_ERROR */
                                            "1006",    /* AUTORELOAD    */
                                            "1002",    /* PLC_COMPILE   */
                                            "1003",    /* PLC_SEQUENCE  */
                                            "1004",    /* PLC_WARNING   */
                                            "1005"     /* PLC_ERROR     */
                                            };

    // error number with its http-page is active
    // -1 if nothing is activated
    private int errorNumber = -1;
    /**
     * Non-null only while an autoreload timer is pending; startAutoReload won't start a second
     * one.
     */
    private PeriodicCaller reloadTimer = null;

    //-------------------------------------------------------------------------
    public int getErrorNumber() {
        return errorNumber;
    }
    //-------------------------------------------------------------------------
    // Shows the error page of the given number, if it is more important
    // (lower) than the error that is currently shown.
    public void setErrorNumber( int number ) {

        // Out-of-range numbers, including -1, are rejected before they can be used as an index
        // into STATE_CODES.
        if(number<0 || number> STATE_MAX) {
            throw new RuntimeException("Invalid Errornumber");
        }

        // Equal or less important states are ignored: with PLC_WARNING (5) shown, AUTORELOAD (2)
        // replaces it, but PLC_ERROR (6) changes nothing.
        if( errorNumber==-1 || number < errorNumber) {
           errorNumber = number;
           showErrorPage();
        }
    }
    //-------------------------------------------------------------------------
    public void clearError() {
        // Skips the display calls when nothing is shown.
        if(errorNumber != -1)  {
            clearErrorPage();
            errorNumber = -1;
        }
    }
    //-------------------------------------------------------------------------
    // insert the error-text and do the necessary actions
    private void showErrorPage() {
        String errCode = STATE_CODES[errorNumber];
        VisuDescriptor descr = (VisuDescriptor)VisuMonitor.m_htHttpErrors.get(errCode);

        // The previous page and status line are removed first, so a state without a descriptor
        // leaves the display empty.
        clearErrorPage();

        if( descr != null ) {

            String sHTMLPage = descr.getUrl( VisuMonitor.getCurrentLanguage() );
            String sHTMLText = descr.getDefaultText( VisuMonitor.getCurrentLanguage() );
            String sStatus = descr.getStatusText( VisuMonitor.getCurrentLanguage() );
            XYConstraints constraints = descr.getConstraints();

            // A page URL takes priority over inline text; it is resolved against the online
            // layer's base URL, and if building or adding it throws, the default text is shown
            // instead.
            if( sHTMLPage!=null && sHTMLPage.length()>0 ) {
                try {
                    URL url = new URL( RenvaZa.getOnlineLayer().getBaseUrl(), sHTMLPage );
                    RenvaZa.getInstance().addHtmlEditor( url, constraints );
                } catch( Exception e ) {
                    // If unable to create the URL, use the sHTMLText instead
                    RenvaZa.getInstance().addHtmlEditor( sHTMLText, constraints, true );
                }
            } else {
                if( sHTMLText!=null && sHTMLText.length()>0 ) {
                    RenvaZa.getInstance().addHtmlEditor( sHTMLText, constraints, true );
                }

            }

            if( sStatus != null ) {
                RenvaZa.getInstance().outputOnBrowserStatusLine( sStatus );
            }

            // If the error is an auto loading one, read the interval
            // and start a timer
            if( errorNumber == STATE_AUTORELOAD ) {
                // The instance is stopped even without an interval; only a numeric autoreload
                // property starts the timer, and a non-numeric one leaves the instance stopped
                // with no timer.
                String sInterval = descr.getProperty( "autoreload" );
                RenvaZa.getInstance().stop();

                if( sInterval != null ) {
                    try {
                        int nInterval = Integer.parseInt( sInterval );
                        startAutoReload( nInterval  );
                    } catch( Exception e ) {
                        // Just ignore the exception
                    }
                }

            }
        }

    }
    //-------------------------------------------------------------------------
    private void startAutoReload(int duration) {
        // Prevents stacking timers while one is pending; a negative duration starts nothing.
        if( reloadTimer!=null ) {
            return;
        }

        if( duration<0 ) {
            return;
        }

        reloadTimer = new PeriodicCaller( new MonitorCallback() {
            public void onTimer( int nLoopCount ) {
                reloadVisu();
            }
        }
        , duration
        , 0
        );

        // Started and armed straight away; reloadVisu ends it before dropping the
        // reference.
        reloadTimer.start();
        // The callback runs reloadVisu, which terminates this timer on its first call.
        reloadTimer.resumeCalls();

    }
    //-------------------------------------------------------------------------
    private void clearErrorPage() {
        RenvaZa.getInstance().outputOnBrowserStatusLine("");
        RenvaZa.getInstance().removeHtmlEditor();
    }
    //-------------------------------------------------------------------------
    private void reloadVisu() {
        RenvaZa.getInstance().reload();
        System.out.println("Reloading the visu after a detected download");
        clearError();
        // Dropping the reference lets a later autoreload state start a new timer.
        if( reloadTimer!=null ) {
            reloadTimer.terminate();
            reloadTimer = null;
        }
    }
}
