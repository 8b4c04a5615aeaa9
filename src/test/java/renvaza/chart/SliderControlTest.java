package renvaza.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import renvaza.RenvaZa;

/**
 * The scrollbar of the sample start page: 630,310 to 790,340, range 0..100, value PLC_PRG.rSetpoint
 * (REAL at offset 4). Its arrows are 30 units wide and the knob 20, so the track is 80 units and a
 * unit of the track is 1.25.
 */
public class SliderControlTest extends StartPage {

    private static double setpoint() throws Exception {
        // read returns the value between bars, e.g. "|50|".
        return Double.parseDouble(StartPage.read(4, 4, 6).replace("|", ""));
    }

    private static SliderControl slider(String value) throws Exception {
        StartPage.write(4, 4, 6, value);
        // The slider is painted only after the poll, so the knob stands at the new value.
        assertTrue(StartPage.waitFor(() -> Double.parseDouble(StartPage.value("plc_prg.rsetpoint")) == Double.parseDouble(value)));
        SliderControl slider = StartPage.element(SliderControl.class);
        StartPage.paint(slider);
        return slider;
    }

    @Test
    public void theArrowsStepTheValueWithinItsRange() throws Exception {
        SliderControl slider = slider("99.5");
        // 780 lies in the right arrow at 760..790.
        slider.handleMouseEvent(RenvaZa.getInstance(), 0, 780, 325, null);
        slider.handleMouseEvent(RenvaZa.getInstance(), 1, 780, 325, null);
        // 99.5 plus a step of 1.25 would exceed 100, so the value stops at 100.
        assertEquals(100.0, setpoint(), 0.0);

        slider = slider("10");
        slider.handleMouseEvent(RenvaZa.getInstance(), 0, 640, 325, null);
        slider.handleMouseEvent(RenvaZa.getInstance(), 1, 640, 325, null);
        // One step of the left arrow at 630..660 is one track unit: 10 - 1.25 = 8.75.
        assertEquals(8.75, setpoint(), 0.0);
    }

    @Test
    public void draggingTheKnobWritesTheValueAtItsPlace() throws Exception {
        SliderControl slider = slider("0");
        // At value 0 the knob spans 660..680, so 670 is its middle.
        slider.handleMouseEvent(RenvaZa.getInstance(), 0, 670, 325, null);
        // 40 units along the track: 630 + 30 arrow + 10 half knob + 40
        slider.handleDrag(710, 325, RenvaZa.getInstance());
        slider.handleMouseEvent(RenvaZa.getInstance(), 1, 710, 325, null);
        // 40 units × 1.25 = 50.
        assertEquals(50.0, setpoint(), 0.0);
    }
}
