/*
 * Interpolates points and rectangles toward a target point and rotates a point about a centre by
 * degrees, truncating every result to int pixels.
 */
package renvaza.util;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * Utility class to help with calculation of geometrical structures.
 */

public class GeometryUtils
{

	public static Point interpolatePoint(Point p1, Point p2, double pct)
	{
		int x,y;
		
		// Casting truncates toward zero: from (0,0) to (10,5) at pct 0.5 gives (5,2), since 2.5
		// becomes 2.
		x=p1.x+(int)(pct*(p2.x-p1.x));
		y=p1.y+(int)(pct*(p2.y-p1.y));
		return new Point(x,y);
	}
	
	public static Rectangle interpolateRectangle(Rectangle r1, Point destP, double pct)
	{
		Point p1= new Point(r1.x, r1.y);
		Point p2= interpolatePoint(p1, destP, pct);
		Point p3= new Point(r1.x+r1.width,r1.y);
		Point p4= new Point(r1.x,r1.y+r1.height);
		// The top-right and bottom-left corners also move toward destP, so at pct 1 the rectangle
		// collapses to zero size at destP.
		p1= interpolatePoint(p3,destP, pct);
		p3= interpolatePoint(p4,destP, pct);
		
		return new Rectangle(p2.x, p2.y, p1.x-p2.x, p3.y-p2.y);
	}
	
	public static Point rotatePoint(Point p, Point center, double angle)
	{
		int x,y;
		
		// Degrees become negated radians; rotating (cx+10, cy) by 90 gives (cx, cy+10).
		x= center.x+ (int)(Math.cos((2*Math.PI*-angle)/360.0)*(p.x-center.x) + Math.sin((2*Math.PI*-angle)/360.0)*(p.y-center.y));
		y= center.y+(int)(Math.cos((2*Math.PI*-angle)/360.0)*(p.y-center.y) - Math.sin((2*Math.PI*-angle)/360.0)*(p.x-center.x));
		
		return new Point(x, y);
	}

}
