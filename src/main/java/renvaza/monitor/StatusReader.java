/*
 * Polls the server for a status word over the online layer and turns the reply into error pages
 * through its own VisuErrorHandler. readStatus builds a request from the currently requested
 * status bits and parses the pipe-separated reply in a fixed token order: the status first, then
 * either an error code or a download id, then a value. It then shows the matching error state or
 * clears it. Failures between successful parses are counted in errorCount; after MAX_ERRORS of
 * them, the requested bits become STATE_IDLE and every later readStatus returns at once.
 */
package renvaza.monitor;

import java.util.StringTokenizer;

import renvaza.RenvaZa;

public class StatusReader {


    // readStatus is stopped after MAX_ERRORS-Error requests from PLC
    private final static int MAX_ERRORS = 5;

    // bits of readStatus
    private final static int FLAG_DOWNLOAD  = 0x0001;
    private final static int FLAG_PLC  = 0x0002;
    private final static int FLAG_VALUE = 0x0002;


    // status bits requested from the server
    private int lastStatus = 3;



    // number of consecutive failed requests
    private int errorCount = 0;

    /**
     * Counts consecutive reads whose status differed from lastStatus; a read with a matching
     * status resets it to 0.
     */
    private int changedCount = 0;

    private VisuErrorHandler errorHandler = new VisuErrorHandler();



    //-------------------------------------------------------------------------
    // Requests the status from the server and evaluates it
    public void readStatus() {

        // return if reading was stopped or the online layer has an error
        if( lastStatus == VisuErrorHandler.STATE_IDLE ||
                RenvaZa.getOnlineLayer().isErrorFlag() ) {
            // STATE_IDLE is 0, the value logError stores after too many failures; the narrowing
            // AND below can't run while it is 0, so reading stays stopped for the life of this
            // object.
            return;
        }

        // constructing a request-message
        StringBuffer header = new StringBuffer();
        // The request has the form |a|<lastStatus>|<dir suffix>|, for example |a|3|<suffix>| with
        // the initial bits 3.
        header.append( '|' );
        header.append( 'a' );
        header.append( '|' );
        header.append( lastStatus );
        header.append( '|' );
        header.append( RenvaZa.getOnlineLayer().getCurrentDirSuffix() );
        header.append( '|' );

        // The header buffer itself is handed to sendMonitorRequest, and the reply is read from
        // whatever follows this request text in that same buffer.
        String headerStr = header.toString();


        // sending request to the server
        boolean result = RenvaZa.getOnlineLayer().sendMonitorRequest(null, header, -1);
        if( !result ) {
            logError("ReadStatus failed due to communication error");
            return;
        }

        // returned value: head + status
        String responseStr = header.toString().substring(headerStr.length());

        StringTokenizer ST = new StringTokenizer(responseStr, "|");

        // Fewer than two tokens can't hold a status plus its payload, so the read counts as a
        // failure.
        switch (ST.countTokens()) {
        case 0:
        case 1:
            logError("ReadStatus failed due to invalid response: " + responseStr);
            return;
        }

        String statusToken = ST.nextToken();


        // A missing token makes nextToken throw and a non-numeric one makes a parse throw; both
        // land in the catch below and count toward MAX_ERRORS.
        try {

            // using long due to possible overflows
            boolean errorRead = false;
            long stat = Long.parseLong(statusToken);

            // 0x80000000 is 2147483648, just above Integer.MAX_VALUE, which is why the status is
            // parsed as a long; it marks an error reply whose next token is the error code.
            if (stat == 0x80000000L) {
                // use the next token to determine what kind of error occured
                int error = Integer.parseInt(ST.nextToken().trim());
                // write errors to the debug-console
                handleErrorCode( error );
                errorRead = true;
            }
            else {
            	// something has changed??
                if(stat != lastStatus){
                	changedCount++;
                	// After two differing reads in a row, lastStatus is ANDed with the reply, so
                	// it can only lose bits: with lastStatus 3 and stat 1 twice, it becomes 1&3 =
                	// 1.
                	if( changedCount>=2 ){
                		// clear Flags off lastStatus
						lastStatus = ((int)stat)&lastStatus;
                	}
				}
				else
				{
					changedCount = 0;
				}

                //*******************
                // DOWNLOAD
                //*******************
                 if( (stat & FLAG_DOWNLOAD) != 0 ) {
                     // The download id token precedes the value token, so this check must stay
                     // ahead of the value check; a differing id counts as a download only when a
                     // current id is known (not -1).
                     long project = Long.parseLong(ST.nextToken().trim());
                     if( ( project != RenvaZa.getInstance().GetCurrentDownloadId() )
                     && RenvaZa.getInstance().GetCurrentDownloadId() != -1 ) {
                    	 errorRead = true;
                         onDownloadDetected();
                     }
                 }

                //*******************
                 // VALUE
                 //*******************
                 if( (stat & FLAG_VALUE) != 0 ) {
                     String val = ST.nextToken();
                     int value=Integer.parseInt(val.trim());
                     // The OR keeps an error already flagged by the download check, even when the
                     // value itself reports none.
                     errorRead |= applyStatusCode( value );
                 }
				
            }

            // Any fully parsed reply, including an error reply, resets the failure count.
            errorCount = 0;
            // on success, clear the error
            if( !errorRead ) {
                // Only a reply that requested no error state hides the page currently shown.
                errorHandler.clearError();
            }


        }
        catch (Exception exc){
            logError("ReadStatus failed due to invalid response: " + responseStr);
            return;
        }
    }
    //-------------------------------------------------------------------------
    private void handleErrorCode(int error) {
        // Code 1 goes through logError. Code 2 passes STATE_OK (0), the lowest state, which
        // setErrorNumber always accepts. Any other code requests STATE_GENERAL_ERROR.
        switch (error) {
            case 1:
                logError("General Error: Invalid Request");
                break;
            case 2:
                System.out.println("General Error: PLC not available");
                errorHandler.setErrorNumber( VisuErrorHandler.STATE_OK );
                break;

            default:
                System.out.println("General Error: unknown");
                errorHandler.setErrorNumber( VisuErrorHandler.STATE_GENERAL_ERROR );
                break;
        }
    }
    //-------------------------------------------------------------------------
    private void onDownloadDetected() {
        System.out.println("Download detected");
        // Ranked 2, the autoreload page replaces any higher-numbered state, such as a PLC warning
        // or error page.
        errorHandler.setErrorNumber( VisuErrorHandler.STATE_AUTORELOAD );
    }
    //-------------------------------------------------------------------------
    private boolean applyStatusCode(int value) {
        boolean bErrorRead = false;

        // Value 0 is the only code that leaves the read error-free. Values 5 to 7 fall through,
        // requesting STATE_PLC_SEQUENCE (4) and then STATE_PLC_ERROR (6). After the first request
        // errorNumber is at most 4, so the second never replaces it.
        switch( value ) {

            case 1:
                bErrorRead = true;
                errorHandler.setErrorNumber( VisuErrorHandler.STATE_PLC_COMPILE );
                break;

            case 2:
            case 3:
            case 4:
            case 8:
                bErrorRead = true;
                errorHandler.setErrorNumber( VisuErrorHandler.STATE_PLC_WARNING );
                break;
            case 0:
                bErrorRead = false;
                break;
            case 5:
            case 6:
            case 7:
                bErrorRead = true;
                errorHandler.setErrorNumber( VisuErrorHandler.STATE_PLC_SEQUENCE );
                // falls through
            default:
                bErrorRead = true;
                errorHandler.setErrorNumber( VisuErrorHandler.STATE_PLC_ERROR );
                break;
        }
        return bErrorRead;
    }
    //-------------------------------------------------------------------------
    private void logError(String error) {
        // write out the errors
        if (errorCount == 0) {
            // Only the first failure of a run is printed, so repeated failures don't flood the
            // console.
            System.out.println(error);
        }
        errorCount++;

        // if Error-limit is reached, reading the status is stopped
        if (errorCount >= MAX_ERRORS) {
            // Storing STATE_IDLE (0) as the requested bits is what makes readStatus return at its
            // first check.
            lastStatus = VisuErrorHandler.STATE_IDLE;
            System.out.println("Stopped ReadStatus");
        }
    }
}
