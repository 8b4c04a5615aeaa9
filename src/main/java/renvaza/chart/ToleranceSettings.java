package renvaza.chart;

import java.awt.Color;

import renvaza.util.HashUtil;

/**
 * One tolerance limit of a trend curve: its value and the colour of the curve beyond it. The
 * value it starts with lies beyond every value, so an unset limit never colours a curve.
 */
public class ToleranceSettings {

    private double value;
    /**
     * Red until a tolerance-color option is applied.
     */
    private Color color = Color.red;

    public ToleranceSettings(double value) {
        this.value = value;
    }

    /**
     * Names are matched ignoring case and any other option is ignored. A value text that is no
     * number throws NumberFormatException and leaves the value as it was.
     */
    public void applyOption(String name, String text) {
        if (name.equalsIgnoreCase("tolerance-value"))
            value = new Double(text).doubleValue();
        else if (name.equalsIgnoreCase("tolerance-color"))
            color = HashUtil.parseColor(text);
    }

    public double getValue() {
        return value;
    }

    public Color getColor() {
        return color;
    }
}
