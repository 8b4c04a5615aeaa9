/*
 * Checks the value scale: counting decimals must give the same result under the US and German
 * default locales, and a 0..0.3 scale labelled every 0.1 must draw its end label at the top of the
 * plot area.
 */
package renvaza.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Locale;

import org.junit.Test;

public class ScaleRendererTest extends StartPage {

    @Test
    public void decimalsAreCountedWithTheLocalesSeparator() {
        Locale locale = Locale.getDefault();
        try {
            for (Locale l : new Locale[] {Locale.US, Locale.GERMANY}) {
                // The default locale is process-wide, so it is restored in finally for the tests
                // that follow.
                Locale.setDefault(l);
                assertEquals(1, new ScaleRenderer().countDecimals(2.5));
                assertEquals(0, new ScaleRenderer().countDecimals(20));
            }
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void theEndLabelIsDrawnWhenTheStepDividesTheRange() {
        // a copy of the trend of the start page with a value scale 0..0.3 labelled every 0.1
        ChartPanel chart = (ChartPanel) StartPage.element(ChartPanel.class).clone();
        chart.setOption("vertical-axis", "vertical-axis");
        chart.setOption("scale-end", "0.3");
        chart.setOption("label-divisions", "0.1");
        BufferedImage image = StartPage.paint(chart);
        Rectangle r = chart.getPlotArea();
        int dark = 0;
        for (int x = chart.bounds.x + 2; x < r.x - 12; x++) {
            // The end value 0.3 is drawn at the top of the plot area, so its label's ink lies
            // within 5 pixels of r.y and left of the scale.
            for (int y = r.y - 5; y <= r.y + 5; y++) {
                if ((image.getRGB(x, y) & 0xff) < 128) dark++;
            }
        }
        assertTrue(dark > 5);
    }
}
