package renvaza.chart;

/**
 * Maps chart values to pixels: a value range onto a height measured up from the bottom, and a time
 * in milliseconds onto the x axis at a number of pixels per second, measured back from the end of
 * the x range: xMin + xRange lies on x0, and xMin the x range's width to the right of it.
 */
public class AxisGrid {

    private int xRange;
    private double xMin;
    private double yMin;
    private double yMax;
    private double pixelsPerSecond;
    private int height;
    private int x0;
    private int y0;

    public void configure(int xRange, double xMin, double yMin, double yMax,
            double pixelsPerSecond, int height, int x0, int y0) {
        this.xRange = xRange;
        this.xMin = xMin;
        this.yMin = yMin;
        this.yMax = yMax;
        this.pixelsPerSecond = pixelsPerSecond;
        this.height = height;
        this.x0 = x0;
        this.y0 = y0;
    }

    /**
     * yMin lies on the bottom edge (y0 + height), yMax on the top edge y0; values far outside stop
     * at the int range. An empty range maps every value to the bottom edge.
     */
    public int toPixel(double value) {
        if (yMax == yMin) {
            return y0 + height;
        }
        // floor with +0.5 rounds half up, and the double-to-int cast stops at the int range.
        // Example: yMin 0, yMax 100, height 200, y0 10, value 25 gives 10 + 200 - 50 = 160.
        return (int) Math.floor(y0 + height - (value - yMin) * height / (yMax - yMin) + 0.5);
    }

    public int toPixelX(double ms) {
        // Example: xRange 60000, xMin 0, 2 pixels per second, x0 100. ms 60000 lands on 100, and
        // ms 0 lands on 100 + 120 = 220.
        return x0 + (int) Math.round((xRange - (ms - xMin)) * pixelsPerSecond / 1000.0);
    }
}
