/*
 * Point whose x and y are fixed-point ints in FixedMath's format. The double constructors multiply
 * by 64 and truncate, while the int constructor stores values that are already scaled. Midpoint
 * and interpolation work coordinate by coordinate through FixedMath.
 */
package geometry;

public class FixedPoint {
    int x;
    int y;

    public FixedPoint(int xi, int yi) {
	x = xi; 
	y = yi; 
    }

    public FixedPoint(DoublePoint p) {
	// The cast truncates toward zero: 1.51 becomes 96 raw counts, which reads back as 1.5.
	x = (int) (p.x * (1 << FixedMath.SHIFT));
	y = (int) (p.y * (1 << FixedMath.SHIFT));
    }

    public FixedPoint(double xi, double yi) {
	x = (int) (xi * (1 << FixedMath.SHIFT));
	y = (int) (yi * (1 << FixedMath.SHIFT));
    }

    public String toString() {
	return "(" + Double.toString (FixedMath.toDouble (x)) + ", " + 
	    Double.toString (FixedMath.toDouble (y)) + ")";
    }

    /**
     * Returns the midpoint of the two points.
     */
    public static FixedPoint midpoint (FixedPoint p1, FixedPoint p2) {
	int tx = FixedMath.average (p1.x, p2.x);
	int ty = FixedMath.average (p1.y, p2.y);
	return new FixedPoint (tx, ty);
    }

    public static FixedPoint interpolate (FixedPoint p1, FixedPoint p2, double t) {
	int tx = FixedMath.lerp (p1.x, p2.x, t);
	int ty = FixedMath.lerp (p1.y, p2.y, t);
	return new FixedPoint (tx, ty);
    }
    
}
