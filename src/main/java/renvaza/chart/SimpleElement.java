package renvaza.chart;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.StringTokenizer;
import java.util.Vector;

import renvaza.RenvaZa;
import renvaza.VisuPage;
import renvaza.monitor.VisuMonitor;
import renvaza.util.HashUtil;

/**
 * The simple element: a rectangle, rounded rectangle, ellipse or line in its frame and fill
 * colours (the alarm colours while expr-toggle-color is true), with its text wrapped into the
 * rectangle and an optional tooltip.
 */
public class SimpleElement extends ChartBase {

    /** 0 rectangle, 1 rounded rectangle, 2 ellipse, 3 line. */
    protected int shape = 0;
    /** How many lines the text may take; 0 for as many as fit. */
    protected int maxLines = 0;
    protected String tooltip = null;

    public SimpleElement(VisuPage page) {
        super(page);
    }

    public void setOption(String key, String value) {
        String k = key.trim().toLowerCase();
        if (k.equals("shape")) {
            String s = value.trim().toLowerCase();
            // Any other shape name gives a rectangle.
            shape = s.equals("round-rect") ? 1 : s.equals("circle") ? 2 : s.equals("line") ? 3 : 0;
        } else if (k.equals("tooltip")) {
            tooltip = stripQuotes(value);
        } else {
            super.setOption(key, value);
        }
    }

    public void setMaxLines(int lines) {
        maxLines = lines;
    }

    /** Sets the fill colour (0) or the frame colour (3). */
    public void setColor(Color color, int which) {
        if (which == 0) {
            fillColor = color;
        } else if (which == 3) {
            frameColor = color;
        }
        // The element is marked changed, so it redraws in the new colour.
        markChanged();
    }

    /** Draws the shape: the rectangle as the base draws it, the others into the screen rectangle of bounds. */
    protected void paintShape(Graphics g, Rectangle line) {
        if (shape == 0) {
            super.paintShape(g, line);
            return;
        }
        Graphics gc = clipped(g);
        // Rounded rectangles and ellipses fill the scaled bounds; only the line uses the line
        // parameter.
        Rectangle r = scaleRect(bounds);
        // A line width of 0 or less is drawn as one pixel.
        int lw = Math.max(1, lineWidth);
        Color frame = alarm ? alarmFrameColor : frameColor;
        if (shape == 3) {
            gc.setColor(frame);
            // Lines closer to horizontal are thickened vertically and steeper ones horizontally.
            // The strokes are centred: width 3 draws offsets -1, 0 and 1.
            boolean flat = Math.abs(line.width) >= Math.abs(line.height);
            for (int i = 0; i < lw; i++) {
                int dx = flat ? 0 : i - lw / 2, dy = flat ? i - lw / 2 : 0;
                gc.drawLine(line.x + dx, line.y + dy, line.x + line.width + dx, line.y + line.height + dy);
            }
        } else {
            // The corner arc is a third of the shorter side: 90 by 60 gives 20.
            int arc = Math.min(r.width, r.height) / 3;
            if (filled) {
                gc.setColor(alarm ? alarmFillColor : fillColor);
                if (shape == 1) {
                    gc.fillRoundRect(r.x, r.y, r.width, r.height, arc, arc);
                } else {
                    gc.fillOval(r.x, r.y, r.width, r.height);
                }
            }
            if (outlined) {
                gc.setColor(frame);
                for (int i = 0; i < lw; i++) {
                    if (shape == 1) {
                        // A thick frame is drawn as nested outlines, each one pixel further in.
                        gc.drawRoundRect(r.x + i, r.y + i, r.width - 2 * i, r.height - 2 * i, arc, arc);
                    } else {
                        gc.drawOval(r.x + i, r.y + i, r.width - 2 * i, r.height - 2 * i);
                    }
                }
            }
        }
        done(g, gc);
    }

    /** Draws the text, wrapped at its line breaks and at the width, centred as a block. */
    public void paintDecorations(Graphics g, VisuMonitor monitor, Rectangle r) {
        String text = getDisplayText();
        if (text == null || text.length() == 0) {
            return;
        }
        Graphics gc = clipped(g);
        Rectangle sr = scaleRect(r);
        gc.setFont(createFont(null));
        gc.setColor(fontColor);
        FontMetrics fm = gc.getFontMetrics();
        Vector lines = new Vector();
        // With one line allowed, the text is neither split at line breaks nor wrapped.
        if (maxLines == 1) {
            lines.addElement(text);
        } else {
            StringTokenizer st = new StringTokenizer(text, "\n");
            while (st.hasMoreTokens()) {
                // Wrapping uses a width 4 less than the scaled rectangle.
                HashUtil.wrapText(lines, st.nextToken(), fm, sr.width - 4);
            }
        }
        // Lines beyond maxLines are dropped from the end.
        while (maxLines > 0 && lines.size() > maxLines) {
            lines.removeElementAt(lines.size() - 1);
        }
        int h = fm.getHeight();
        Rectangle block = new Rectangle(sr.x, sr.y, sr.width, h * lines.size());
        // Top and bottom keep a one-pixel inset. Any other value centres the block, which then
        // starts above the rectangle when taller than it.
        if ("top".equalsIgnoreCase(verticalAlign)) {
            block.y = sr.y + 1;
        } else if ("bottom".equalsIgnoreCase(verticalAlign)) {
            block.y = sr.y + sr.height - block.height - 1;
        } else {
            block.y = sr.y + (sr.height - block.height) / 2;
        }
        for (int i = 0; i < lines.size(); i++) {
            String s = (String) lines.elementAt(i);
            // Each line is aligned horizontally by horizontalAlign and centred vertically in its
            // own row.
            Point p = alignText(gc, new Rectangle(block.x, block.y + i * h, block.width, h), s, horizontalAlign, "center");
            gc.drawString(s, p.x, p.y);
        }
        done(g, gc);
    }

    /** Shows the tooltip while the pointer is over the element. */
    public boolean isMouseOver(int x, int y, int rawX, int rawY, RenvaZa visu) {
        OverlayArea.track(this, tooltip, contains(x, y), rawX, rawY, visu);
        return super.isMouseOver(x, y, rawX, rawY, visu);
    }

    public Object clone() {
        SimpleElement c = new SimpleElement(null);
        // Copying goes through copySimpleFields, so subclasses can copy these fields into their
        // own clones.
        copySimpleFields(c);
        return c;
    }

    protected void copySimpleFields(SimpleElement c) {
        copyPartFields(c);
        c.shape = shape;
        c.maxLines = maxLines;
        c.tooltip = tooltip;
    }
}
