/*
 * Fixed-point arithmetic on plain ints with six fraction bits, so one whole unit is 64 raw counts.
 * The helpers convert between that format and int, float or double, and blend two values;
 * FixedPoint builds its midpoint and interpolation on them.
 */
package geometry;

public class FixedMath {
    static int SHIFT = 6;               // Number of bits after the point
    static int MASK = (1 << SHIFT) - 1;
    static double SCALE = 1.0 / (1<<SHIFT);

    public static int toFixed (int i) {
	return (i << SHIFT);
    }

    public static int toFixedFromDouble (double d) {
	return ((int) (d * (1 << SHIFT)));
    }

    public static int average (int a, int b) {
	// The arithmetic shift floors the halved sum: average(3, 4) gives 3, average(-3, -4) gives -4.
	return ((a+b) >> 1);
    }

    public static int lerp (int a, int b, double t) {
	return ((int) ((((1.0 - t) * toDouble(a)) + (t * toDouble(b))) * (1 << SHIFT)));
    }

    public static int toInt (int a) {
	return (a >> SHIFT);
    }

    public static double toDouble (int a) {
	return ((double) a / (1<<SHIFT));
    }

    public static float toFloat (int a) {
	return ((float) a / (1<<SHIFT));
    }

    public static String format (int a) {
	return Double.toString (toDouble (a));
    }

    FixedMath() {
    }
}
