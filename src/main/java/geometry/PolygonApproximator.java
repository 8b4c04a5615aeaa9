package geometry;

import java.awt.Polygon;

public class PolygonApproximator {

    /**
     * Largest distance, in pixels, that an inner control point may lie from its chord before the
     * segment is split again.
     */
    static double TOLERANCE = 0.5;

  /** internal Polygon data structure */
  Polygon polygon;

  int count;
  
  DoublePoint corner1, corner2, corner3, corner4;

  public PolygonApproximator() {
    polygon = new Polygon();
  }
  
  public void addPoint(int x, int y) {
    polygon.addPoint(x,y);
  }

  /**
   * The curve starts at the polygon's last vertex, so at least one point must have been added
   * first.
   */
  public int addCurve(int x1, int y1, int x2, int y2, int x3, int y3) {
      DoublePoint p1 = new DoublePoint(x1,y1);
      DoublePoint p2 = new DoublePoint(x2,y2);
      DoublePoint p3 = new DoublePoint(x3,y3);
      return subdivide(polygon, p1, p2, p3);
  }

  /**
   * Flattens a cubic Bezier from the polygon's last vertex through the three given points and
   * appends the segment end points to the polygon. Returns how many vertices were added.
   */
  public int subdivide(Polygon polygon, DoublePoint p1, DoublePoint p2, DoublePoint p3) {

      int sp = 0;     // Stackpointer
      int stackpointer = 0;            // Stack pointer for output
      // Both stacks start with 64 entries; the output grows when a large curve needs more
      // segments, while the split stack holds no more than one entry per level of splitting.
      Quad[] stack = new Quad[64];  // Space for recursion control
      Quad[] output = new Quad[64]; // Space for output  

      // Integer pixel coordinates are shifted into fixed point, for example 10 becomes 640 with
      // SHIFT 6.
      int px = polygon.xpoints[polygon.npoints-1] << FixedMath.SHIFT;
      int py = polygon.ypoints[polygon.npoints-1] << FixedMath.SHIFT;
      FixedPoint firstPoint = new FixedPoint(px,py);

      FixedPoint point1 = new FixedPoint(p1);
      FixedPoint point2 = new FixedPoint(p2);
      FixedPoint point3 = new FixedPoint(p3);
      Quad q0 = new Quad(firstPoint, point1, point2, point3);

      // Push the initial curve segment
      
      stack[sp++] = q0;

      // And apply bezier-subdivision until every segment
      // deviates from its direct line by no more than TOLERANCE.

      while (sp>0) {
	  sp--;
	  Quad q = stack[sp];
	  if (q.maxDeviation() > TOLERANCE) {
	      // Split the segment, and push 
	      // both halves onto the stack
	      Quad secondHalf = q.split();
	      // split() turns q into its first half and returns the second half, so the second half is
	      // popped and tested first.
	      stack[sp++] = q;
	      stack[sp++] = secondHalf;
	  } else {
	      // Simple enough.  Mark it for output.
	      if (stackpointer == output.length) output = java.util.Arrays.copyOf(output, output.length * 2);
	      output [stackpointer++] = q;
	  }
      }

      // Output the destination

      count = 0;
      // Output was filled last segment first, so reading it backwards appends the end points in
      // curve order.
      while (stackpointer>0) {
	  stackpointer--;
	  Quad q = output [stackpointer];
	  polygon.addPoint (q.p3.x >> FixedMath.SHIFT, q.p3.y >> FixedMath.SHIFT);
	  count++;
      }

      return count;
  }

  public Polygon getPolygon() {
    return polygon;
  }

  public int getCount() {
    return count;
  }
}
