package renvaza.chart;

import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * A copy of the trend of the sample start page (0..100 over 60 s, now at the right edge of the plot
 * area) with a second, blue curve, whose samples are put into the buffers by hand.
 */
public class TrendChartTest extends StartPage {

    @Test
    public void eachCurveIsDrawnAtItsOwnSamples() {
        ChartPanel chart = (ChartPanel) StartPage.element(ChartPanel.class).clone();
        TrendChart trend = chart.variableList;
        trend.toggleVariableInfo("variable-info");
        trend.setVariableAttribute("color", "0,0,255");
        trend.setVariableAttribute("variable-info", "");
        // 3 s and 2 s ago, then samples long past (as a playback pads a short history): both
        // curves have out-of-range samples at their newest end
        long now = System.currentTimeMillis();
        for (int k = 0; k < 2; k++) {
            trend.getCurve(k).getBuffer().add(k == 0 ? 50 : 20, now - 3000);
            trend.getCurve(k).getBuffer().add(k == 0 ? 50 : 80, now - 2000);
            for (int i = 2; i < 61; i++) trend.getCurve(k).getBuffer().add(0, 1);
        }
        BufferedImage image = StartPage.paint(chart);
        Rectangle r = chart.getPlotArea();
        int y80 = r.y + r.height - (int) Math.round(80.0 * r.height / 100);
        boolean blueAt80 = false;
        for (int x = r.x + r.width - 40; x <= r.x + r.width; x++) {
            for (int y = y80 - 1; y <= y80 + 1; y++) blueAt80 |= image.getRGB(x, y) == 0xff0000ff;
        }
        assertTrue(blueAt80);
    }
}
