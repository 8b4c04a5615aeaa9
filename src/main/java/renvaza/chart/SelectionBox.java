package renvaza.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * The cursor of a trend chart: a vertical line over the plot area that a press inside the area
 * picks up and the following move or release places. Its position counts from the left edge.
 */
public class SelectionBox {

    private Rectangle area = new Rectangle();
    private int position = 0;
    private boolean dragging = false;

    public SelectionBox(ChartPanel panel) {
    }

    public void updateBounds(Rectangle r) {
        area = new Rectangle(r);
        // The position stays within a narrowed area; it never goes below 0.
        position = Math.min(position, area.width);
    }

    public void paint(Graphics g) {
        g.setColor(Color.black);
        g.drawLine(area.x + position, area.y, area.x + position, area.y + area.height);
    }

    public boolean contains(int x, int y) {
        return area.contains(x, y);
    }

    public void press(int x, int y) {
        // A press outside the area drops the cursor, so later drags are ignored until a press
        // inside.
        dragging = contains(x, y);
    }

    /**
     * Moves the cursor to x, kept within the area, while a press picked it up; true when it moved.
     */
    public boolean drag(int x, int y) {
        if (!dragging)
            return false;
        // The position runs from 0 to the full width inclusive, so the line can lie on the right
        // edge.
        int newPosition = Math.max(0, Math.min(area.width, x - area.x));
        // Only a real move reports true, so callers can skip repainting.
        boolean moved = newPosition != position;
        position = newPosition;
        return moved;
    }

    public int getWidth() {
        return area.width;
    }

    public int getPosition() {
        return position;
    }
}
