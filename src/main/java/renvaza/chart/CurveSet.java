/*
 * Holds the drawing settings for a chart's curves (curve type, bars, point markers, marker bitmap
 * and upper and lower tolerance settings) and paints the point markers. Settings arrive as
 * name/value pairs through setOption, which keeps state: naming a tolerance toggles a mode that
 * sends the following options to that tolerance's settings, so the order of calls decides where an
 * option lands. copyTo passes the settings on to a panel's own curve set.
 */
package renvaza.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;

import renvaza.RenvaZa;

public class CurveSet {

    public static final int CURVE_TYPE_NONE = 0;
    public static final int CURVE_TYPE_LINE = 1;
    public static final int CURVE_TYPE_STEP = 2;
    public static final int CURVE_TYPE_SPLINE = 3;

    public static final int TOLERANCE_NONE = 0;
    public static final int TOLERANCE_ABSOLUTE = 1;
    public static final int TOLERANCE_RELATIVE = 2;
    public static final int TOLERANCE_BOTH = 3;

    private int curveType;
    private boolean bars;
    private boolean points;

    private String bitmapFile = null;
    protected Image bitmap = null;
    private RenvaZa visu = null;

    private int toleranceType;  // off=0, abs=1, rel=2, both=3
    private boolean lowerTolerance = false;
    private ToleranceSettings lowerSet; 
    private boolean upperTolerance = false;
    private ToleranceSettings upperSet;

    /**
     * The lower set is built from -Double.MAX_VALUE and the upper from Double.MAX_VALUE.
     */
    public CurveSet() {
        lowerSet = new ToleranceSettings(-Double.MAX_VALUE);
        upperSet = new ToleranceSettings(Double.MAX_VALUE);
    }

    public boolean hasBars() { return bars; }
    public boolean showsPoints() { return points; }
    public int getCurveType() { return curveType; }
    
    public int getToleranceType() { return toleranceType; }
    public ToleranceSettings getUpperLimit() { return upperSet; }
    public ToleranceSettings getLowerLimit() { return lowerSet; }
    
    public void toggleTolerance(String name) {
        if (name.equalsIgnoreCase("upper-tolerance"))
            upperTolerance = !upperTolerance;
        else if (name.equalsIgnoreCase("lower-tolerance"))
            lowerTolerance = !lowerTolerance;
    }

    /**
     * E.g. upper-tolerance, then a pair X, then upper-tolerance again sends X to the upper
     * settings and then switches back; when both modes are on, upper wins. Integer values that
     * fail to parse throw NumberFormatException, and booleans are true only for "true" in any
     * letter case.
     */
    public void setOption(String name, String value) {
        if (name.equalsIgnoreCase("upper-tolerance"))
            upperTolerance = !upperTolerance;
        else if (name.equalsIgnoreCase("lower-tolerance"))
            lowerTolerance = !lowerTolerance;
        else if (upperTolerance)
            upperSet.applyOption(name, value);
        else if (lowerTolerance)
            lowerSet.applyOption(name, value);
        else if (name.equalsIgnoreCase("curve-type"))
            curveType = (new Integer(value)).intValue();
        else if (name.equalsIgnoreCase("bars"))
            bars = (new Boolean(value)).booleanValue();
        else if (name.equalsIgnoreCase("points"))
            points = (new Boolean(value)).booleanValue();
        else if (name.equalsIgnoreCase("tolerance-type"))
            toleranceType = (new Integer(value)).intValue();
        else if (name.equalsIgnoreCase("bitmap"))
            bitmapFile = value;
    }
    
    String getBitmapFile() {
        return bitmapFile;
    }
    
    /**
     * Marks the first count points of p, which must hold at least that many. While bitmap is null,
     * loading is tried again on every paint and black 4x4 squares are drawn instead.
     */
    public void paint(Graphics g, Point[] p, int count) {
        if (this.visu == null)
            this.visu = RenvaZa.getInstance();

        if (bitmapFile != null && bitmap == null) {
            bitmap = RenvaZa.getOnlineLayer().loadDefaultImage(bitmapFile.trim());
        }
        
        if (bitmap != null) {
            for (int i = 0; i < count; i++) {
                // Each image's top-left corner sits 2 pixels up and left of its point, with the
                // RenvaZa instance as image observer.
                g.drawImage(bitmap, p[i].x-2, p[i].y-2, bitmap.getWidth(visu), bitmap.getHeight(visu), visu);
            }
        } else {
            g.setColor(Color.black);
            for (int i = 0; i < count; i++) {
                g.fillRect(p[i].x-2, p[i].y-2, 4, 4);
            }
        }
    }
    
    public void setChartPanel(ChartPanel cp) {
    }

    /**
     * Copies the settings into the panel's curve set; the bitmap is loaded again on its first
     * paint.
     */
    public void copyTo(ChartPanel panel) {
        CurveSet target = panel.getCurves();
        target.curveType = curveType;
        target.bars = bars;
        target.points = points;
        target.bitmapFile = bitmapFile;
        target.toleranceType = toleranceType;
        // The tolerance settings objects are shared rather than copied, so a later change through
        // either curve set shows in both.
        target.lowerSet = lowerSet;
        target.upperSet = upperSet;
    }

    
}
