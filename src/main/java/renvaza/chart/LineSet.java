package renvaza.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import renvaza.util.HashUtil;

/**
 * Grid lines of a chart axis across the plot area, one every line-divisions axis units: vertical
 * lines every line-divisions milliseconds for the time axis, horizontal lines for the value axis.
 * "color" inside a line block sets their colour.
 */
public class LineSet {

    private boolean vertical;
    private double divisions = 0.0;
    private Color color = Color.lightGray;

    public LineSet(boolean vertical) {
        this.vertical = vertical;
    }

    public void setAttribute(String name, String value) {
        if (name.equalsIgnoreCase("line-divisions"))
            divisions = new Double(value).doubleValue();
        else if (name.equalsIgnoreCase("color"))
            color = HashUtil.parseColor(value);
    }

    public void copyTo(LineSet target) {
        target.divisions = divisions;
        target.color = color;
    }

    public void paint(Graphics g, ChartPanel panel) {
        // With the default 0 no lines are drawn, and a zero step could never end the loops below.
        if (divisions <= 0)
            return;
        Rectangle r = panel.getPlotArea();
        g.setColor(color);
        if (vertical) {
            // Lines are counted in time from the newest edge: the right one on adjustment charts,
            // the left one otherwise.
            double span = panel.getHorizontalAxis().getTimeScale();
            // Lines start one step in and stop short of the span, so none is drawn on either edge.
            // Span 30000, divisions 5000 and width 600 give lines at 100, 200, up to 500.
            for (double t = divisions; t < span; t += divisions) {
                int x = (int) (t * r.width / span);
                x = panel.isAdjustmentType() ? r.x + r.width - x : r.x + x;
                g.drawLine(x, r.y, x, r.y + r.height);
            }
        } else {
            ScaleRenderer scale = panel.getVerticalAxis();
            double min = scale.getMinimum();
            double max = scale.getMaximum();
            // An empty or inverted range would divide by zero or go backwards.
            if (max <= min)
                return;
            // The first line falls on the smallest multiple of divisions at or above min: min -3
            // with divisions 2 starts at -2.
            for (double v = Math.ceil(min / divisions) * divisions; v <= max; v += divisions) {
                // Screen y grows downward, so min lies on the bottom edge.
                int y = r.y + r.height - (int) ((v - min) * r.height / (max - min));
                g.drawLine(r.x, y, r.x + r.width, y);
            }
        }
    }
}
