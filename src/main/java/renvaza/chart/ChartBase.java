package renvaza.chart;

import java.awt.Rectangle;

import renvaza.VisuPage;

/**
 * An element placed by a rectangle: the base of the simple and button elements, bitmaps,
 * references, user controls, scroll bars, tables and trends.
 */
public class ChartBase extends ControlPart {

    public ChartBase(VisuPage page) {
        super(page);
    }

    /** Places the element at a design rectangle (a table cell). */
    public void setRect(Rectangle r) {
        rect = new Rectangle(r);
        bounds = new Rectangle(r);
        markChanged();
    }

    /** Copies the rectangle settings into a copy of the element. */
    public void copyChartFields(ChartBase target) {
        target.rect = new Rectangle(rect);
        target.bounds = new Rectangle(bounds);
        target.isoFrame = isoFrame;
    }

    public Object clone() {
        ChartBase c = new ChartBase(null);
        copyChartFields(c);
        copyPartFields(c);
        return c;
    }
}
