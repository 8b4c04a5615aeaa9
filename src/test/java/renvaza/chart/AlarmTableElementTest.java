package renvaza.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Label;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.BeforeClass;
import org.junit.Test;

import renvaza.RenvaZa;
import renvaza.util.MessageDialog;

/**
 * The alarm job against the PLC stand-in: the alm_ini.xml beside this test (an alarm of group
 * Boiler with state, acknowledge, date and time variables) downloaded and loaded by a reload, the
 * PLC's state variable raising the alarm, the start page's alarm table showing it in its class
 * colours, a click acknowledging it by writing the acknowledge variable, and the class's message
 * action opening the message box.
 */
public class AlarmTableElementTest extends StartPage {

    // alm_ini.xml: alarm 1 (class 1: INTO fill red, ACK yellow) state INT at 200, acknowledge BOOL
    // at 202, DATE at 204, TIME_OF_DAY at 208; alarm 2 (class 2: INTO fill magenta) the same from 210
    static final int STATE = 200, ACK = 202, STATE2 = 210;
    // first data row below the title row (table rect 10,310 - 450,450, rows of 20), and its message cell
    static final int X = 13, Y = 333, MESSAGE_X = 250;

    static AlarmTableElement table;

    @BeforeClass
    public static void startProgram() throws Exception {
        // Copied into the served folder, then a reload makes the program download and load it.
        try (InputStream in = AlarmTableElementTest.class.getResourceAsStream("alm_ini.xml")) {
            Files.copy(in, new File(StartPage.server.getFolder(), "alm_ini.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        RenvaZa.getInstance().reload();
        table = StartPage.element(AlarmTableElement.class);
    }

    static boolean rowShows(Color color) throws Exception {
        // The table changes with the program's timers, so its painting is polled.
        return StartPage.waitFor(() -> StartPage.paint(table).getRGB(X, Y) == color.getRGB());
    }

    @Test
    public void alarmIsShownAcknowledgedAndAnnounced() throws Exception {
        // Cleared first so the row starts white whatever earlier tests left.
        StartPage.write(STATE, 2, 1, "0");
        assertTrue(rowShows(Color.white));

        // the message box shows the alarm's own date and time (DATE TIME MESSAGE)
        StartPage.write(204, 4, 18, "1765497600");
        // 1765497600 s is 2025-12-12 00:00 UTC and 37230000 ms is 10:20:30, hence "12.12.2025
        // 10:20:30".
        StartPage.write(208, 4, 19, "37230000");
        StartPage.write(STATE, 2, 1, "1");
        assertTrue(rowShows(Color.red));
        assertTrue(StartPage.waitFor(() -> {
            for (Component c : RenvaZa.getInstance().getComponents())
                if (c instanceof MessageDialog)
                    for (Component l : ((MessageDialog) c).getComponents())
                        if (l instanceof Label && ((Label) l).getText().equals("12.12.2025 10:20:30 Lamp is on")) return true;
            return false;
        }));

        // a click selects the row, a second click on it acknowledges the alarm
        table.handleMouseEvent(RenvaZa.getInstance(), 0, X, Y, null);
        // The first click only selects; the acknowledge variable is still 0.
        assertEquals("|0|", StartPage.read(ACK, 1, 0));
        table.handleMouseEvent(RenvaZa.getInstance(), 0, X, Y, null);
        // The write goes through the program's timers, so it is waited for.
        assertTrue(StartPage.waitFor(() -> "|1|".equals(StartPage.read(ACK, 1, 0))));

        // the PLC confirms: state ACK, drawn in the ACK fill colour
        StartPage.write(STATE, 2, 1, "2");
        assertTrue(rowShows(Color.yellow));
    }

    @Test
    public void rowsAreSortedNewestFirstAndFilteredByClass() throws Exception {
        // Alarm 2's time of day (2000 ms) is later than alarm 1's (1000 ms), so alarm 2 is the
        // first row.
        StartPage.write(204, 4, 18, "1765540000");
        StartPage.write(208, 4, 19, "1000");
        StartPage.write(214, 4, 18, "1765540000");
        StartPage.write(218, 4, 19, "2000");
        StartPage.write(STATE, 2, 1, "1");
        StartPage.write(STATE2, 2, 1, "1");
        try {
            assertTrue(rowShows(Color.magenta));
            // With only class 1 shown, alarm 1 moves up into the first row.
            table.setOption("alarm-class", "1");
            assertTrue(rowShows(Color.red));
        } finally {
            // Clears the class filter and alarm 2, so later tests see alarm 1 alone in the first
            // row.
            table.classIds.removeAllElements();
            StartPage.write(STATE2, 2, 1, "0");
            assertTrue(StartPage.waitFor(() -> StartPage.paint(table).getRGB(X, Y) != Color.magenta.getRGB()));
        }
    }

    @Test
    public void cellTextIsTheTooltipWhenSupported() throws Exception {
        StartPage.write(STATE, 2, 1, "1");
        assertTrue(StartPage.waitFor(() -> StartPage.paint(table).getRGB(X, Y) != Color.white.getRGB()));
        // Private static flag, set by reflection and reset in finally so other tests keep it off.
        Field flag = RenvaZa.class.getDeclaredField("supportTooltipsInAlarmTable");
        flag.setAccessible(true);
        flag.setBoolean(null, true);
        try {
            table.isMouseOver(MESSAGE_X, Y, MESSAGE_X, Y, RenvaZa.getInstance());
            assertTrue(ControlPart.getOverlayElement() instanceof OverlayArea);
            // Y - 20 is the title row, where no overlay is shown.
            table.isMouseOver(MESSAGE_X, Y - 20, MESSAGE_X, Y - 20, RenvaZa.getInstance());
            assertNull(ControlPart.getOverlayElement());
        } finally {
            flag.setBoolean(null, false);
        }
    }

    /**
     * A reload runs the new alm_ini.xml alone; its alarm watches a STRING value, which the evaluation
     * must read without failing.
     */
    @Test
    public void reloadEvaluatesTheNewConfiguration() throws Exception {
        File file = new File(StartPage.server.getFolder(), "alm_ini.xml");
        byte[] sample = Files.readAllBytes(file.toPath());
        // INTO fill red becomes blue, and the expression watches the STRING variable
        // PLC_PRG.sText.
        String changed = new String(sample, StandardCharsets.ISO_8859_1)
                .replace("<alarmclass-bgcolor-into>255,0,0<", "<alarmclass-bgcolor-into>0,0,255<")
                .replace("<alarm-expression><expr><var>PLC_PRG.bLamp<", "<alarm-expression><expr><var>PLC_PRG.sText<");
        try {
            // State 0 before the reload, so the alarm is raised only under the new configuration.
            StartPage.write(STATE, 2, 1, "0");
            Files.write(file.toPath(), changed.getBytes(StandardCharsets.ISO_8859_1));
            RenvaZa.getInstance().reload();
            StartPage.write(STATE, 2, 1, "1");
            assertTrue(rowShows(Color.blue));
        } finally {
            // The sample file is restored and reloaded even when the test fails.
            Files.write(file.toPath(), sample);
            StartPage.write(STATE, 2, 1, "0");
            RenvaZa.getInstance().reload();
        }
    }
}
