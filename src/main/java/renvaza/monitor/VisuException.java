/*
 * Checked exception with an optional message; both constructors pass straight to Exception.
 */
package renvaza.monitor;

public class VisuException extends Exception {
    //---------------------------------------------------------------------
    public VisuException( ) {
        super();
    }
    //---------------------------------------------------------------------
    public VisuException( String s ) {
        super(s);
    }
}
