package renvaza.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import renvaza.util.HashUtil;

/**
 * A scroll bar of a table: an arrow button at either end and a knob between them. It holds the
 * first shown of itemCount items (getFirstItem). Orientation 1 runs down the right edge over the
 * rows, 0 along the bottom edge over the columns. Coordinates are design units.
 */
public class ScrollBar {

    private int orientation;
    private Rectangle bounds;
    private int itemCount;
    private int thickness;
    private int value = 0;
    /** 0 nothing, 1 the first button, 2 the second button, 3 the knob is pressed */
    private int pressed = 0;

    public ScrollBar(int orientation, Rectangle bounds, int itemCount, int thickness) {
        this.orientation = orientation;
        this.bounds = bounds;
        this.itemCount = itemCount;
        this.thickness = thickness;
    }

    public int getThickness() {
        return thickness;
    }

    /**
     * The first shown item.
     */
    public int getFirstItem() {
        return value;
    }

    /**
     * Sets the item count; the first shown item stays within it.
     */
    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
        // With no items, the first shown item is 0, not -1.
        value = Math.max(0, Math.min(value, itemCount - 1));
    }

    public boolean contains(int x, int y) {
        return bounds.contains(x, y);
    }

    /**
     * The first (top or left) or the second (bottom or right) arrow button.
     */
    public Rectangle getButtonBounds(boolean second) {
        // Orientation 1 stacks buttons thickness tall at the top and bottom; otherwise they are
        // thickness wide at the left and right.
        if (orientation == 1)
            return new Rectangle(bounds.x, second ? bounds.y + bounds.height - thickness : bounds.y,
                    bounds.width, thickness);
        return new Rectangle(second ? bounds.x + bounds.width - thickness : bounds.x, bounds.y,
                thickness, bounds.height);
    }

    /**
     * Action 1 is a press: an arrow button steps one item back or on, a press elsewhere moves the
     * knob there and picks it up. Action 3 drags a picked-up knob. 0 and 2 release. Returns true
     * when the bar took the event.
     */
    public boolean handleMouse(int x, int y, int action) {
        switch (action) {
            case 1:
                if (getButtonBounds(false).contains(x, y)) {
                    pressed = 1;
                    // setValue clamps the value, so stepping past either end has no effect.
                    setValue(value - 1);
                } else if (getButtonBounds(true).contains(x, y)) {
                    pressed = 2;
                    setValue(value + 1);
                } else {
                    pressed = 3;
                    moveKnob(x, y);
                }
                return true;
            case 3:
                // A drag is taken only while the knob is held.
                if (pressed != 3)
                    return false;
                moveKnob(x, y);
                return true;
            default:
                // A release counts as taken only when something was pressed.
                boolean wasPressed = pressed != 0;
                pressed = 0;
                return wasPressed;
        }
    }

    public void paint(AbstractGrid grid, Graphics g) {
        g.setColor(new Color(230, 230, 230));
        grid.fillRectangle(g, bounds.x, bounds.y, bounds.width, bounds.height);
        HashUtil.paintArrowButton(grid, g, getButtonBounds(false), orientation == 0, pressed == 1, 1);
        HashUtil.paintArrowButton(grid, g, getButtonBounds(true), orientation == 0, pressed == 2, 0);
        // The knob goes value / (itemCount - 1) of the way along the track: a track of 100 with 11
        // items puts value 5 at 50. With one item or none, it stays at the start.
        int position = getTrackStart() + (itemCount > 1 ? value * getTrackLength() / (itemCount - 1) : 0);
        if (orientation == 1)
            ControlPart.drawBackground(g, new Rectangle(bounds.x, position, bounds.width, thickness), pressed == 3);
        else
            ControlPart.drawBackground(g, new Rectangle(position, bounds.y, thickness, bounds.height), pressed == 3);

    }

    private void setValue(int newValue) {
        value = Math.max(0, Math.min(newValue, itemCount - 1));
    }

    /**
     * The knob's centre follows the point along the track.
     */
    private void moveKnob(int x, int y) {
        // The offset is measured to the knob's centre, so the knob centres on the pointer.
        int offset = (orientation == 1 ? y : x) - getTrackStart() - thickness / 2;
        int length = getTrackLength();
        // Adding half the length rounds to the nearest item: length 100 with 11 items turns offset
        // 44 into 4. A bar shorter than three thicknesses has no track, and the knob does not
        // move.
        if (length > 0)
            setValue((offset * (itemCount - 1) + length / 2) / length);
    }

    private int getTrackStart() {
        return (orientation == 1 ? bounds.y : bounds.x) + thickness;
    }

    /**
     * The way the knob's top or left edge travels between the buttons.
     */
    private int getTrackLength() {
        // Two buttons and the knob itself each take one thickness.
        return (orientation == 1 ? bounds.height : bounds.width) - 3 * thickness;
    }
}
