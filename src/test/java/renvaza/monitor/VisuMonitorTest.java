package renvaza.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static renvaza.RunningProgram.waitFor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JEditorPane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import renvaza.PlcServerStub;
import renvaza.RenvaZa;
import renvaza.RunningProgram;
import renvaza.chart.ControlPart;
import renvaza.chart.SliderControl;
import renvaza.f.XorCipher;

/**
 * The online layer against the PLC stand-in, with the program started the way RenvaZa.main
 * starts it: the files it loads, the timers that poll, write and watch the PLC, and the error pages.
 */
public class VisuMonitorTest {

    private static RunningProgram program;
    private static PlcServerStub server;
    private static RenvaZa visu;

    @BeforeClass
    public static void startProgram() throws Exception {
        program = new RunningProgram();
        program.startInFrame(new Frame());
        server = program.plc;
        visu = program.visu;
    }

    @AfterClass
    public static void stopProgram() throws Exception {
        program.stop();
    }

    private static VisuMonitor online() {
        return RenvaZa.getOnlineLayer();
    }

    @Test
    public void startupLoadsTheServerFiles() {
        // error_ini.xml, visu_ini.xml and the start page
        assertNotNull(VisuMonitor.m_htHttpErrors.get("2000"));
        assertNotNull(VisuMonitor.getVariable("currentvisu"));
        // The current page name comes back in upper case, and variables are looked up by their
        // lower-case names.
        assertEquals("PLC_VISU", online().getCurrentVisuName());
        assertNotNull(online().getVariableByName("plc_prg.ivalue"));
    }

    @Test
    public void pollBringsTheServerValueIntoThePage() throws Exception {
        // Writes 17 straight into PLC memory at offset 142. Only polling can carry it into the
        // page's variable, so the test waits for it.
        program.write(142, 2, 1, "17");
        assertTrue(waitFor(() -> "17".equals(online().getVariableByName("plc_prg.ioffset").getValue())));
    }

    @Test
    public void writeReachesTheServerAndKeepsTheValue() throws Exception {
        // The variable is named in its declared case. Right after the call, with no waiting, the
        // value is both in PLC memory at offset 58 and in the page variable.
        online().writeVariable("PLC_PRG.iAngle", "33");
        assertEquals("|33|", program.read(58, 2, 1));
        assertEquals("33", online().getVariableByName("plc_prg.iangle").getValue());
    }

    @Test
    public void chosenLanguageIsWrittenToThePlcWhenThePageFollowsIt() throws Exception {
        // also on a page that logs in, where the other special variables are the client's own
        boolean login = RenvaZa.ms_bLogin;
        // These flags are static and seen by every later test, so the old login value is saved and
        // the flags are reset in finally.
        RenvaZa.ms_bLogin = true;
        RenvaZa.m_bUseCurrentLanguage = true;
        try {
            VisuMonitor.setCurrentLanguage("Deutsch");
            // The language name reaches PLC memory at offset 1082 in lower case.
            assertEquals("|deutsch|", program.read(1082, 41, 8));
            // The one-second pause lets the timers run before the language is read back, so the
            // choice must survive them.
            Thread.sleep(1000);
            assertEquals("deutsch", VisuMonitor.getCurrentLanguage());
        } finally {
            RenvaZa.m_bUseCurrentLanguage = false;
            RenvaZa.ms_bLogin = login;
            // Puts the language back to english for the tests that follow.
            VisuMonitor.setCurrentLanguage("english");
        }
    }

    @Test
    public void newDownloadOnThePlcReloadsTheVisualisation() throws Exception {
        // Raising the download id in visu_ini.xml from 4711 to 4712 must make the program show a
        // notice page and then load the visualisation again.
        File ini = new File(server.getFolder(), "visu_ini.xml");
        String text = new String(Files.readAllBytes(ini.toPath()), StandardCharsets.ISO_8859_1);
        Files.write(ini.toPath(), text.replace("<download-id>4711</download-id>", "<download-id>4712</download-id>")
                .getBytes(StandardCharsets.ISO_8859_1));
        assertTrue(waitFor(() -> shownPage().contains("New download, reloading")));
        // The reload counts as finished once the new id is taken, a page is loaded and the notice
        // page is gone.
        assertTrue(waitFor(() -> visu.GetCurrentDownloadId() == 4712 && VisuMonitor.getCurrentVisu() != null
                && shownPage().length() == 0));
        assertEquals("PLC_VISU", online().getCurrentVisuName());
        // the scrollbar shares PLC_PRG.rSetpoint with the trend: a new value repaints it
        ControlPart scrollbar = null;
        // Keeps the last SliderControl on the reloaded page. The test needs at least one, or the
        // next line throws.
        for (int i = 0; i < VisuMonitor.getCurrentVisu().size(); i++)
            if (VisuMonitor.getCurrentVisu().elementAt(i) instanceof SliderControl) scrollbar = (ControlPart) VisuMonitor.getCurrentVisu().elementAt(i);
        // The pending flag is cleared first, so that only the write below can set it again.
        scrollbar.resetVisualPending();
        // Writes 55 at offset 4. The polled change must mark the slider for repainting.
        program.write(4, 4, 6, "55");
        assertTrue(waitFor(scrollbar::isVisualPending));
    }

    @Test
    public void reloadShowsTheChangedPage() throws Exception {
        File page = new File(server.getFolder(), "plc_visu.xml");
        String text = new String(Files.readAllBytes(page.toPath()), StandardCharsets.ISO_8859_1);
        // The element count before the edit. One simple element is appended before the closing
        // tag, and the assertion follows reloadVisualisation without waiting, so the reload must
        // be done when that call returns.
        int elements = VisuMonitor.getCurrentVisu().size();
        Files.write(page.toPath(), text.replace("</visualisation>", "<element type=\"simple\"><rect>1,1,5,5</rect></element></visualisation>")
                .getBytes(StandardCharsets.ISO_8859_1));
        online().reloadVisualisation();
        assertEquals(elements + 1, VisuMonitor.getCurrentVisu().size());
    }

    @Test
    public void loginFileLoadsPlainOrEncodedWithTheIndexOfTheRequest() throws Exception {
        // Each user is a Vector whose first entry is the name. The plain file gives admin first
        // and isSecure false.
        Vector users = online().loadLoginConfigFile();
        assertEquals("admin", ((Vector) users.elementAt(0)).elementAt(0));
        assertFalse(online().isSecure());
        File login = new File(server.getFolder(), "webserver_login.xml");
        byte[] plain = Files.readAllBytes(login.toPath());
        // The file is encoded in place with XorCipher index 0. Loading it again must decode it and
        // report secure, and finally writes the plain bytes back for later tests.
        Files.write(login.toPath(), new XorCipher((short) 0).encode(plain));
        try {
            users = online().loadLoginConfigFile();
            assertEquals("operator", ((Vector) users.elementAt(1)).elementAt(0));
            assertTrue(online().isSecure());
        } finally {
            Files.write(login.toPath(), plain);
        }
    }

    @Test
    public void bitmapLoadsFromTheServer() throws Exception {
        // The image may load asynchronously, so MediaTracker waits for it to complete before its
        // width of 32 is checked.
        Image image = online().loadImage("Lamp.bmp", false, Color.white);
        MediaTracker tracker = new MediaTracker(visu);
        tracker.addImage(image, 0);
        tracker.waitForAll();
        assertEquals(32, image.getWidth(null));
    }

    @Test
    public void lostConnectionPageComesAndGoesWithTheServer() throws Exception {
        server.halt();
        try {
            assertTrue(waitFor(() -> online().isErrorFlag() && shownPage().contains("No connection to the PLC")));
        } finally {
            server.start();
        }
        // With the server back, the error flag clears and the error page goes away.
        assertTrue(waitFor(() -> !online().isErrorFlag() && shownPage().length() == 0));
    }

    // the text of the error page shown over the visualisation, or ""
    private static String shownPage() {
        // Returns the text of the first container whose first child is an editor, visible or not.
        for (Component c : visu.getComponents()) {
            if (c instanceof Container && ((Container) c).getComponentCount() > 0
                    && ((Container) c).getComponent(0) instanceof JEditorPane) {
                return ((JEditorPane) ((Container) c).getComponent(0)).getText();
            }
        }
        return "";
    }
}
