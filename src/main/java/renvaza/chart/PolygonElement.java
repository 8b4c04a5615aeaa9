/*
 * Draws a closed polygon, an open polyline or a Bezier curve from design points that are read
 * option by option: poly-count allocates the point arrays and resets the write index, and each
 * point option stores the next point. paint updates state when the element stands alone, turns the
 * design points into drawn points in polyX and polyY, takes the bounds from those, then fills and
 * strokes them. The design points change only through move, so each paint starts again from them.
 */
package renvaza.chart;

import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.StringTokenizer;
import java.util.Vector;

import geometry.PolygonApproximator;

import renvaza.RenvaZa;
import renvaza.VisuPage;
import renvaza.monitor.VisuMonitor;

/**
 * The polygon element: a closed polygon, an open polyline or a Bezier curve through its points
 * (poly-count, then one "x,y" point option each), moved, scaled about the centre and turned by the
 * expressions of the element.
 */
public class PolygonElement extends ControlPart {

    /** 0 polygon, 1 polyline, 2 curve. */
    protected int polyShape = 0;
    /**
     * pointIndex is the slot the next point option writes to; point options must follow poly-count
     * and number at most pointCount.
     */
    protected int pointCount = 0;
    protected int pointIndex = 0;
    protected int[] pointX = new int[0], pointY = new int[0];
    /** The points as drawn: moved, scaled and turned. */
    protected int[] polyX = new int[0], polyY = new int[0];
    protected String tooltip = null;

    public PolygonElement(VisuPage page) {
        super(page);
    }

    public void setOption(String key, String value) {
        String k = key.trim().toLowerCase();
        if (k.equals("poly-shape")) {
            String s = value.trim().toLowerCase();
            polyShape = s.equals("polyline") ? 1 : s.equals("bezier") ? 2 : 0;
        } else if (k.equals("poly-count")) {
            pointCount = Integer.parseInt(value.trim());
            // A new poly-count drops every point read before it.
            pointX = new int[pointCount];
            pointY = new int[pointCount];
            polyX = new int[pointCount];
            polyY = new int[pointCount];
            pointIndex = 0;
        } else if (k.equals("point")) {
            StringTokenizer st = new StringTokenizer(value, ",");
            pointX[pointIndex] = Integer.parseInt(st.nextToken().trim());
            pointY[pointIndex] = Integer.parseInt(st.nextToken().trim());
            // The drawn points start as copies, so contains and computeBounds work before the
            // first paint.
            polyX[pointIndex] = pointX[pointIndex];
            polyY[pointIndex] = pointY[pointIndex];
            pointIndex++;
        } else if (k.equals("tooltip")) {
            tooltip = stripQuotes(value);
        } else {
            super.setOption(key, value);
        }
    }

    public void paint(Graphics g, VisuMonitor monitor, DynamicTextElement group, Vector dirtyRects) {
        // When checkReplacement refuses, nothing else runs, not even finishPaint.
        if (!checkReplacement(dirtyRects, getReplacementKey())) {
            return;
        }
        if (group == null) {
            updateState(monitor);
        }
        if (visible && pointCount > 0) {
            transformPoints(group);
            computeBounds();
            int[] xs = polyX, ys = polyY;
            int n = pointCount;
            if (polyShape == 2) {
                Polygon p = curve();
                xs = p.xpoints;
                ys = p.ypoints;
                n = p.npoints;
            }
            // Only a closed polygon is filled.
            if (polyShape == 0 && filled) {
                g.setColor(alarm ? alarmFillColor : fillColor);
                fillPoly(g, xs, ys, n);
            }
            // Polylines and curves are always stroked; a polygon is stroked only when outlined.
            if (polyShape != 0 || outlined) {
                g.setColor(alarm ? alarmFrameColor : frameColor);
                if (polyShape == 0) {
                    drawPolygon(g, xs, ys, n);
                } else {
                    drawPolyline(g, xs, ys, n);
                }
            }
            paintDecorations(g, monitor, bounds);
        }
        finishPaint();
    }

    /** The Bezier curve from the first point through each following triple of points. */
    private Polygon curve() {
        PolygonApproximator a = new PolygonApproximator();
        a.addPoint(polyX[0], polyY[0]);
        int i = 1;
        // Example: 7 points give curves through 1–3 and 4–6; with 6 points, after the curve
        // through 1–3, points 4 and 5 are added by the loop below as straight segments.
        for (; i + 2 < pointCount; i += 3) {
            a.addCurve(polyX[i], polyY[i], polyX[i + 1], polyY[i + 1], polyX[i + 2], polyY[i + 2]);
        }
        for (; i < pointCount; i++) {
            a.addPoint(polyX[i], polyY[i]);
        }
        return a.getPolygon();
    }

    /**
     * Sets the drawn points: in a group moved by the group's offset, otherwise scaled in
     * thousandths about the centre, moved by expr-x-pos/expr-y-pos and turned about the centre.
     */
    protected void transformPoints(DynamicTextElement group) {
        // Inside a group only the group's offset applies; scale and rotation expressions are
        // ignored.
        int dx = group == null ? intValue(offsetXExpr, 0) : group.getOffsetX();
        int dy = group == null ? intValue(offsetYExpr, 0) : group.getOffsetY();
        int scale = group == null ? intValue(scaleExpr, 1000) : 1000;
        double angle = group == null ? convertAngle(intValue(rotateExpr, 0)) : 0;
        double cos = Math.cos(angle), sin = Math.sin(angle);
        for (int i = 0; i < pointCount; i++) {
            // Scale is in thousandths about the origin: origin 100, point 150 and scale 2000 give
            // 200.
            double x = originX + (pointX[i] - originX) * scale / 1000.0;
            double y = originY + (pointY[i] - originY) * scale / 1000.0;
            // Turns the scaled point about the origin by the angle.
            double tx = originX + (x - originX) * cos - (y - originY) * sin;
            double ty = originY + (x - originX) * sin + (y - originY) * cos;
            // Rounded first, then moved by the offset.
            polyX[i] = (int) Math.round(tx) + dx;
            polyY[i] = (int) Math.round(ty) + dy;
        }
    }

    /** The bounding box of the drawn points. */
    public Rectangle computeBounds() {
        if (pointCount == 0) {
            return super.computeBounds();
        }
        bounds = new Polygon(polyX, polyY, pointCount).getBounds();
        return bounds;
    }

    public boolean contains(int x, int y) {
        if (!visible || pointCount == 0) {
            return false;
        }
        // Hits are tested against the drawn points' bounding box grown by one pixel, not the
        // polygon's interior.
        Rectangle r = new Polygon(polyX, polyY, pointCount).getBounds();
        r.grow(1, 1);
        return r.contains(x, y);
    }

    public Rectangle getBoundingRect() {
        // Uses the design points, not the drawn ones.
        return pointCount == 0 ? super.getBoundingRect() : new Polygon(pointX, pointY, pointCount).getBounds();
    }

    public void move(int dx, int dy) {
        super.move(dx, dy);
        for (int i = 0; i < pointCount; i++) {
            pointX[i] += dx;
            pointY[i] += dy;
        }
    }

    public boolean isMouseOver(int x, int y, int rawX, int rawY, RenvaZa visu) {
        // Shows the tooltip while the pointer is inside the hit box.
        OverlayArea.track(this, tooltip, contains(x, y), rawX, rawY, visu);
        return super.isMouseOver(x, y, rawX, rawY, visu);
    }

    public Object clone() {
        PolygonElement c = new PolygonElement(null);
        copyPartFields(c);
        c.polyShape = polyShape;
        c.pointCount = pointCount;
        c.pointIndex = pointIndex;
        // The arrays are copied, so moving the clone leaves this element's points as they are.
        c.pointX = pointX.clone();
        c.pointY = pointY.clone();
        c.polyX = polyX.clone();
        c.polyY = polyY.clone();
        c.tooltip = tooltip;
        return c;
    }
}
