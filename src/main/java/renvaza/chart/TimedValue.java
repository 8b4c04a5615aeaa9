/*
 * Holds one numeric value paired with a long time, both changeable through setters; toString gives
 * a single line ending in a newline.
 */
package renvaza.chart;

class TimedValue {
    protected double value;
    protected long time;

    public TimedValue(double v, long t) {
        value = v;
        time = t;
    }

    public double getValue() {
        return value;
    }

    public long getTime() {
        return time;
    }

    public void setValue(double v) {
        value = v;
    }

    public void setTime(long t) {
        time = t;
    }

    public String toString() {
        return "Value : " + value + "  Time : " + time + "\n";
    }
}
