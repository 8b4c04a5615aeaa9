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
        // Both are separate copies, so computeBounds and move do not touch the caller's rectangle
        // or rect.
        rect = new Rectangle(r);
        bounds = new Rectangle(r);
        markChanged();
    }

    /**
     * Called by the clones beside copyPartFields, which already copies the rectangle settings
     * (rect, bounds, isoFrame) of every element; nothing is left to copy here.
     */
    public void copyChartFields(ChartBase target) {
    }
}
