/*
 * Mutable pair of double coordinates that FixedPoint scales into fixed point.
 */
package geometry;

public class DoublePoint {
    double x,y;
  
    DoublePoint(double xi, double yi) {
	x = xi; 
	y = yi; 
    }
}
