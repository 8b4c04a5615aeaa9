package renvaza.chart;

/**
 * The user's zoom and scroll of a trend chart's value axis, set by the value axis' symbol bar.
 * The accuracy scales the configured range (1000 = 100 %), the offset moves it in unzoomed units.
 */
public class ChartLayout {

    private double accuracy = 1000.0;
    private double offset = 0.0;
    private double range = 0.0;
    private double step = 0.0;

    /**
     * The currently shown range and one scroll step, both in shown units.
     */
    public void setRange(double range, double step) {
        this.range = range;
        this.step = step;
    }

    /**
     * Mode 1 zooms in (up) or out by a factor of 2. Mode 2 scrolls up or down: the outer button of
     * each pair (upper of the up pair, lower of the down pair) by the whole range, the inner one by
     * one step.
     */
    public void setMode(int mode, boolean up, boolean upper) {
        if (mode == 1) {
            // Zoom in halves the accuracy down to a floor of 10 (1 %); zoom out has no limit.
            // Example: 1000, 500, 250, ... 15.625, then 10.
            accuracy = up ? Math.max(accuracy / 2, 10.0) : accuracy * 2;
        } else if (mode == 2) {
            // The distance is converted to unzoomed units. Example: a range of 50 shown at
            // accuracy 500 moves the offset by 100.
            double distance = (up == upper ? range : step) * 1000.0 / accuracy;
            offset += up ? distance : -distance;
        }
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public void setOffset(double offset) {
        this.offset = offset;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public double getOffset() {
        return offset;
    }
}
