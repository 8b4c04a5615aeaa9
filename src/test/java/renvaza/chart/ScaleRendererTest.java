package renvaza.chart;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class ScaleRendererTest {

    @Test
    public void decimalsAreCountedWithTheLocalesSeparator() {
        Locale locale = Locale.getDefault();
        try {
            for (Locale l : new Locale[] {Locale.US, Locale.GERMANY}) {
                Locale.setDefault(l);
                assertEquals(1, new ScaleRenderer().countDecimals(2.5));
                assertEquals(0, new ScaleRenderer().countDecimals(20));
            }
        } finally {
            Locale.setDefault(locale);
        }
    }
}
