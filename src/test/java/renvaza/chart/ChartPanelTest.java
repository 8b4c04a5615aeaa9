package renvaza.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Vector;

import org.junit.Test;

import renvaza.RenvaZa;
import renvaza.expression.TextValue;

/**
 * The trend of the sample start page: PLC_PRG.rSetpoint (REAL at offset 4, drawn in red) on a 0..100
 * scale, sampled every second over 60 s, with history from the stand-in's file "trend". Now lies at
 * the right edge of the plot area. The stand-in's history rows hold the values of the trend's own
 * variables.
 */
public class ChartPanelTest extends StartPage {

    /**
     * Opaque red as getRGB returns it, with the alpha byte set.
     */
    private static final int RED = 0xffff0000;

    // the y of a value on the 0..100 scale of the plot area
    private static int y(ChartPanel chart, double value) {
        Rectangle r = chart.getPlotArea();
        // Worked example with a plot 200 high: value 75 gives 150 above the bottom edge, so y =
        // r.y + 50. The result is rounded to the nearest pixel.
        return r.y + r.height - (int) Math.round(value * r.height / 100);
    }

    // whether the curve is drawn in the rows of that value, within the last 40 pixels of the plot
    private static boolean drawnAt(ChartPanel chart, BufferedImage image, double value) {
        Rectangle r = chart.getPlotArea();
        // The right edge is included, since the newest sample is drawn there.
        for (int x = r.x + r.width - 40; x <= r.x + r.width; x++) {
            // One row above and below absorbs rounding and line width.
            for (int y = y(chart, value) - 1; y <= y(chart, value) + 1; y++) {
                if (image.getRGB(x, y) == RED) return true;
            }
        }
        return false;
    }

    private static boolean paintsAt(ChartPanel chart, double value) throws Exception {
        // Each attempt repaints, because samples come only once a second.
        return StartPage.waitFor(() -> drawnAt(chart, StartPage.paint(chart), value));
    }

    private static void setpoint(String value) throws Exception {
        StartPage.write(4, 4, 6, value);
        // The values are compared as numbers, since the polled text of a REAL may differ from the
        // written text, e.g. "75" against "75.0".
        assertTrue(StartPage.waitFor(() -> Double.parseDouble(StartPage.value("plc_prg.rsetpoint")) == Double.parseDouble(value)));
    }

    @Test
    public void sampledValuesAreDrawnAtTheirHeight() throws Exception {
        setpoint("75");
        assertTrue(paintsAt(StartPage.element(ChartPanel.class), 75));
    }

    @Test
    public void theNewestSampleIsDrawnAtNow() throws Exception {
        ChartPanel chart = StartPage.element(ChartPanel.class);
        setpoint("66");
        // now is the right edge of the plot area, one second before it 1/60 of its width to the left
        assertTrue(StartPage.waitFor(() -> {
            BufferedImage image = StartPage.paint(chart);
            Rectangle r = chart.getPlotArea();
            // Worked example with a plot 600 wide: one second is 10 pixels, so the sample lies at
            // r.x + 590.
            return image.getRGB(r.x + r.width - r.width / 60, y(chart, 66)) == RED;
        }));
    }

    @Test
    public void playbackDrawsTheHistoryBeforeItsTime() throws Exception {
        ChartPanel chart = StartPage.element(ChartPanel.class);
        // another variable of the page, at an address before the trend's
        StartPage.write(2, 2, 1, "95");
        setpoint("20");
        // The pauses spread the writes in time, so "before" falls after 40 and ahead of 90.
        Thread.sleep(300);
        setpoint("40");
        Thread.sleep(300);
        long before = System.currentTimeMillis();
        Thread.sleep(300);
        setpoint("90");
        try {
            // The offset is negative, so playback shows the trend up to "before". 20 and 40 are
            // then visible, but 90 is not.
            assertTrue(chart.updatePlayback(before - System.currentTimeMillis(), false));
            BufferedImage image = StartPage.paint(chart);
            assertTrue(drawnAt(chart, image, 40));
            assertTrue(drawnAt(chart, image, 20));
            assertFalse(drawnAt(chart, image, 90));
            // 95 belongs to another variable and must not appear in the history curve.
            assertFalse(drawnAt(chart, image, 95));
        } finally {
            // In finally so the shared start page trend returns to live drawing for the other
            // tests.
            chart.updatePlayback(0L, true);
        }
    }

    @Test
    public void aCopyKeepsItsCurvesAndTheOriginalGoesOnSampling() throws Exception {
        ChartPanel chart = StartPage.element(ChartPanel.class);
        ChartPanel copy = (ChartPanel) chart.clone();
        // The copy needs init to sample on its own. It is reset in finally so it doesn't outlive
        // the test.
        copy.init();
        try {
            setpoint("60");
            assertTrue(paintsAt(copy, 60));
            assertTrue(paintsAt(chart, 60));
        } finally {
            copy.reset();
        }
    }

    @Test
    public void theCursorWritesTheValueUnderIt() throws Exception {
        // A clone keeps the cursor variable off the start page's own trend.
        ChartPanel chart = (ChartPanel) StartPage.element(ChartPanel.class).clone();
        Vector slider = new Vector();
        slider.addElement(new TextValue("PLC_PRG.iRow"));
        // The cursor's value goes to PLC_PRG.iRow, read back below at offset 56.
        chart.variableList.getCurve(0).setVariableReference("slider-variable", slider);
        chart.init();
        try {
            setpoint("33");
            assertTrue(paintsAt(chart, 33));
            // a click at the right edge puts the cursor on the newest sample; the next poll writes it
            Rectangle r = chart.getPlotArea();
            chart.handleMouseEvent(RenvaZa.getInstance(), 0, r.x + r.width - 1, r.y + 10, null);
            // Pressed just inside the right edge and released on it, which puts the cursor on the
            // newest sample.
            chart.handleMouseEvent(RenvaZa.getInstance(), 1, r.x + r.width, r.y + 10, null);
            assertTrue(StartPage.waitFor(() -> StartPage.read(56, 2, 1).equals("|33|")));
        } finally {
            chart.reset();
        }
    }

    @Test
    public void valueLabelsAreDrawnLeftOfTheScale() throws Exception {
        ChartPanel chart = StartPage.element(ChartPanel.class);
        BufferedImage image = StartPage.paint(chart);
        Rectangle r = chart.getPlotArea();
        int dark = 0;
        // Only pixels more than 12 left of the plot area are counted. A blue channel below 128
        // counts as label ink.
        for (int x = chart.bounds.x + 2; x < r.x - 12; x++) {
            for (int y = r.y - 6; y < r.y + r.height + 6; y++) {
                if ((image.getRGB(x, y) & 0xff) < 128) dark++;
            }
        }
        assertTrue(dark > 20);
    }

    @Test
    public void theValueBarZoomsIntoTheScale() throws Exception {
        // a copy of the trend with the value axis' symbol bar
        ChartPanel chart = (ChartPanel) StartPage.element(ChartPanel.class).clone();
        chart.setOption("vertical-axis", "vertical-axis");
        chart.setOption("has-symbol-bar", "true");
        chart.setOption("vertical-axis", "has-symbol-bar");
        StartPage.paint(chart);
        Rectangle r = chart.getPlotArea();
        // the value axis' bar stands right of the plot area; its first button zooms in
        chart.handleMouseEvent(RenvaZa.getInstance(), 0, r.x + r.width + 10, r.y + 10, null);
        chart.handleMouseEvent(RenvaZa.getInstance(), 1, r.x + r.width + 10, r.y + 10, null);
        StartPage.paint(chart);
        // Zooming in halves the 0..100 scale's maximum to 50.
        assertEquals(50.0, chart.getVerticalAxis().getMaximum(), 0.0);
    }
}
