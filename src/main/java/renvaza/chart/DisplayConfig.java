package renvaza.chart;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.text.SimpleDateFormat;
import java.util.Date;

import renvaza.RenvaZa;

/**
 * The time axis of a trend chart: the time span the curves hold (time-span, ms), the time between
 * two samples (time-interval, ms), time labels every label-divisions ms below the plot area (with
 * the date in a second row when has-date-row is true) and the symbol bar that plays back history
 * and zooms the shown part of the span.
 */
public class DisplayConfig extends RendererBase {

    private int timeSpan = 60000;
    private int timeBetweenPoints = 1000;
    private boolean doubleRow = false;
    /** The shown part of the time span, 1000 = all of it. */
    private int zoom = 1000;

    public void setProperty(String name, String value) {
        // Property names match in any case, and other names go to the base. A value that is not a
        // number makes new Integer throw NumberFormatException.
        if (name.equalsIgnoreCase("time-span"))
            timeSpan = new Integer(value).intValue();
        else if (name.equalsIgnoreCase("time-interval"))
            timeBetweenPoints = new Integer(value).intValue();
        else if (name.equalsIgnoreCase("has-date-row"))
            doubleRow = new Boolean(value).booleanValue();
        else
            super.setProperty(name, value);
    }

    public boolean isDoubleRow() {
        return doubleRow;
    }

    public int getTimeSpan() {
        return timeSpan;
    }

    public int getTimeBetweenPoints() {
        return timeBetweenPoints;
    }

    /**
     * The shown time in ms.
     */
    public int getTimeScale() {
        // The long cast keeps the product from overflowing int: an hour's span of 3600000 ms times
        // zoom 1000 exceeds int, though the result fits. Zoom 500 on 60000 ms gives 30000.
        return (int) ((long) timeSpan * zoom / 1000);
    }

    /**
     * The x range of the chart's AxisGrid: the time span.
     */
    public int getXRange() {
        return timeSpan;
    }

    public java.awt.Dimension getLabelSize() {
        return size;
    }

    /**
     * A playback step of the symbol bar moves by the shown time.
     */
    public int getTimeStep() {
        return getTimeScale();
    }

    public int getZoom() {
        return zoom;
    }

    /**
     * Thousandths of the time span, with no range check; 500 shows half of it.
     */
    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    /**
     * The label size is that of a time, or of a date when dates are shown.
     */
    public void computeRange(Graphics g, ChartLayout layout, ChartPanel panel) {
        super.computeRange(g, layout, panel);
        FontMetrics fm = g.getFontMetrics(cachedFont);
        // The sample date is wider than the sample time, so a two-row axis reserves room for its
        // wider row.
        size.setSize(fm.stringWidth(doubleRow ? "00.00.0000" : "00:00:00"), fm.getMaxAscent() + fm.getMaxDescent());
    }

    protected void layoutBounds(ChartPanel panel) {
        Rectangle r = panel.getPlotArea();
        scaleBounds = new Rectangle(r.x, getLabelTop(panel, r), r.width, panel.getAxisHeight());
    }

    public void paintLabels(Graphics g, ChartPanel panel) {
        Rectangle r = panel.getPlotArea();
        int span = getTimeScale();
        // Without label-divisions, only the two ends of the shown span get a label.
        double step = labelStep > 0 ? labelStep : span;
        // A zoomed chart shows the oldest part of the time span (see AxisGrid.toPixelX).
        long now = (panel.isLoaded() ? panel.getPlaybackTime() : System.currentTimeMillis()) - (timeSpan - span);
        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat date = new SimpleDateFormat("dd.MM.yyyy");
        g.setColor(fontColor != null ? fontColor : Color.black);
        g.setFont(cachedFont);
        FontMetrics fm = g.getFontMetrics();
        // The baseline lies one ascent below the label top plus MARGIN, so the text's top starts
        // MARGIN below the label top.
        int y = getLabelTop(panel, r) + ChartPanel.MARGIN + fm.getMaxAscent();
        // The bound is inclusive, so the far end of the span gets a label when the step divides
        // it.
        for (double age = 0; age <= span; age += step) {
            int x = toX(panel, r, age);
            // A label at age a shows now minus a, counting back from the newest shown time.
            Date d = new Date(now - (long) age);
            String text = time.format(d);
            // Each label is centred on its tick's x.
            g.drawString(text, x - fm.stringWidth(text) / 2, y);
            if (doubleRow) {
                text = date.format(d);
                g.drawString(text, x - fm.stringWidth(text) / 2, y + fm.getHeight());
            }
        }
    }

    public void paintTicks(Graphics g, ChartPanel panel) {
        Rectangle r = panel.getPlotArea();
        int span = getTimeScale();
        double step = labelStep > 0 ? labelStep : span;
        int top = getLabelTop(panel, r);
        g.setColor(Color.black);
        for (double age = 0; age <= span; age += step) {
            int x = toX(panel, r, age);
            // Ticks hang 5 pixels down from the label top.
            g.drawLine(x, top, x, top + 5);
        }
    }

    public void paintSelection(Graphics g, ChartPanel panel) {
        lineSet.paint(g, panel);
    }

    public void paintContent(Graphics g, ChartPanel panel) {
        if (hasSymbolBar)
            symbolBar.paint(g, panel);
    }

    public boolean handleClick(RenvaZa visu, int eventType, int x, int y, ChartPanel panel) {
        if (hasSymbolBar)
            return symbolBar.handleMouse(visu, eventType, x, y, panel);
        return false;
    }

    protected void copyFieldsTo(ChartPanel panel) {
        // The fields are written into the panel's existing horizontal axis, and copyTo carries
        // over the base's fields.
        DisplayConfig target = panel.getHorizontalAxis();
        target.timeSpan = timeSpan;
        target.timeBetweenPoints = timeBetweenPoints;
        target.doubleRow = doubleRow;
        target.zoom = zoom;
        copyTo(target);
    }

    /**
     * The labels start below the plot area and the time axis' symbol bar.
     */
    private int getLabelTop(ChartPanel panel, Rectangle r) {
        // The symbol bar takes BUTTON_SIZE below the plot area, so labels and ticks start under
        // it.
        return r.y + r.height + (hasSymbolBar ? NavigationBar.BUTTON_SIZE : 0);
    }

    /**
     * Age 0, the newest time shown, lies on the right edge of adjustment charts and on the left edge
     * of the others.
     */
    private int toX(ChartPanel panel, Rectangle r, double age) {
        // The shown time maps onto the plot width. With width 600 and a shown time of 30000, age
        // 10000 gives 200, so x is r.x + 200, or r.x + 400 on adjustment charts.
        int x = (int) (age * r.width / getTimeScale());
        return panel.isAdjustmentType() ? r.x + r.width - x : r.x + x;
    }
}
