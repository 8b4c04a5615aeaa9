/*
 * Checks VisuPage's table merging and bitmap loading, with one program started for the whole class
 * in a frame that is never shown and stopped after the last test.
 */
package renvaza;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static renvaza.RunningProgram.waitFor;

import java.awt.Frame;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** A page as the online layer loads it: its variable tables and its bitmap. */
public class VisuPageTest {

    private static RunningProgram program;

    @BeforeClass
    public static void startProgram() throws Exception {
        program = new RunningProgram();
        program.startInFrame(new Frame());
    }

    @AfterClass
    public static void stopProgram() throws Exception {
        program.stop();
    }

    @Test
    public void variablesOfAZoomStayWithThatLoad() {
        VisuPage page = new VisuPage();
        page.setBaseTable(new Hashtable());
        Hashtable zoom = new Hashtable();
        zoom.put("plc_prg.ivalue", "x");
        page.applyAllTables(null, null, zoom);
        // A zoom table's entries hold only for the call that passed it; the next call without one
        // drops them.
        assertTrue(page.getCurrentTable().containsKey("plc_prg.ivalue"));
        page.applyAllTables(null, null, null);
        assertFalse(page.getCurrentTable().containsKey("plc_prg.ivalue"));
    }

    @Test
    public void bitmapThatFailsToLoadEndsTheLoadingAlsoOnACopy() throws Exception {
        VisuPage page = new VisuPage();
        page.applyAttribute("bitmap", "nosuch.gif");
        // The copy is made while the missing bitmap may still be loading; both page and copy must
        // report loaded within waitFor's 15 s.
        VisuPage copy = (VisuPage) page.clone();
        assertTrue(waitFor(page::isLoaded));
        assertTrue(waitFor(copy::isLoaded));
    }
}
