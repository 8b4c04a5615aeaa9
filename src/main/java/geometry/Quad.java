package geometry;

/**
 * Cubic Bezier segment with control points in fixed point; split and subdivideAt change this
 * object in place.
 */
public class Quad  {

    // The control points.

    FixedPoint p0,p1,p2,p3;

    public Quad(FixedPoint a,FixedPoint b,FixedPoint c,FixedPoint d) {
	p0 = a;
	p1 = b;
	p2 = c;
	p3 = d;
    }
    
    /**
     * Returns the larger distance of p1 and p2 from the chord p0 to p3, in pixels.
     */
    public double maxDeviation() {
	// This tests to see how far the interior control nodes
	// lie from the connecting line.
	float x0 = FixedMath.toFloat (p0.x);
	float y0 = FixedMath.toFloat (p0.y);
	float x1 = FixedMath.toFloat (p1.x);
	float y1 = FixedMath.toFloat (p1.y);
	float x2 = FixedMath.toFloat (p2.x);
	float y2 = FixedMath.toFloat (p2.y);
	float x3 = FixedMath.toFloat (p3.x);
	float y3 = FixedMath.toFloat (p3.y);
	// handle the case where the linear span is small
	if (Math.abs(x0-x3)<FixedMath.SCALE && Math.abs(y0-y3)<FixedMath.SCALE) {
	    float d1 = Math.abs(x1 - x0) + Math.abs (y1 - y0);
	    float d2 = Math.abs(x2 - x0) + Math.abs (y2 - y0);
	    return d2 > d1 ? d2 : d1;
	}
	// just use the distance from the line.
	double a=(y0-y3);
	double b=(x3-x0);
	float r = (float) Math.sqrt(a*a+b*b);
	double c;
	// The chord line is a*x + b*y = c, and dividing by r gives perpendicular distance.
	c=(x3*y0-x0*y3);
	float d1 = (float) Math.abs(a*x2+b*y2-c)/r;
	float d2 = (float) Math.abs(a*x1+b*y1-c)/r;
	return d1 > d2 ? d1 : d2;
    }
    
    /**
     * Midpoint de Casteljau split. This object becomes the first half from p0 to the curve
     * midpoint and the second half is returned.
     */
    public Quad split() {
	// just splits the curves in halves
	FixedPoint l1,l2,l3,ll1,ll2,ll3;
	ll1 = FixedPoint.midpoint(p0, p1);
	ll2 = FixedPoint.midpoint(p1, p2);
	ll3 = FixedPoint.midpoint(p2, p3);
	l1 = FixedPoint.midpoint(ll1, ll2);
	l2 = FixedPoint.midpoint(ll2, ll3);
	l3 = FixedPoint.midpoint(l1, l2);
	// The second half has to be built before p1 to p3 are overwritten, because it takes the
	// original p3.
	Quad q = new Quad(l3,l2,ll3,p3);
	p1 = ll1;
	p2 = l1;
	p3 = l3;
	return q;
    }    

    /**
     * De Casteljau split at t. The opposite of split(): the returned segment is the part before t
     * and this object keeps the part after t.
     */
    public Quad subdivideAt (double t) {
	FixedPoint l1,l2,l3,ll1,ll2,ll3;
	ll1 = FixedPoint.interpolate(p0, p1, t);
	ll2 = FixedPoint.interpolate(p1, p2, t);
	ll3 = FixedPoint.interpolate(p2, p3, t);
	l1 = FixedPoint.interpolate(ll1, ll2, t);
	l2 = FixedPoint.interpolate(ll2, ll3, t);
	l3 = FixedPoint.interpolate(l1, l2, t);
	// Create the new segment
	Quad q = new Quad (p0,ll1,l1,l3);
	// and reuse this one
	p0 = l3;
	p1 = l2;
	p2 = ll3;
	return q;
    }
    
    public String toString() {
	return 
	    "[" + 
	    p0.toString() + 
	    p1.toString() + 
	    p2.toString() + 
	    p3.toString() + "]";
    }
}
