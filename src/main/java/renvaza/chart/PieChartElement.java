package renvaza.chart;

import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.StringTokenizer;
import java.util.Vector;

import renvaza.RenvaZa;
import renvaza.VisuPage;
import renvaza.expression.DataValue;
import renvaza.monitor.VisuMonitor;
import renvaza.util.VectorUtil;

/**
 * Pie chart 
 * 
 */
public class PieChartElement extends ControlPart {
    
    /** Array of x coordinates */
    int[] pointX;
    /** Array of y coordinates */
    int[] pointY;
    /** Mutable array of x coordinates */
    int[] polyX;
    /** Mutable array of y coordinates */
    int[] polyY;
    
    /** Number of points defining the shape */
    int pointCount;
    /** Current point index when parsing options */
    int pointIndex = 0;

    /** Begin angle*/
    int startAngle = 0;
    /** End angle*/
    int endAngle = 0;
    /** PI*/
    double pi = 3.1415926535;
    /** arc-true, polygon-false*/
    public boolean enableArc=false;
    
    /** Expression for the begin angle*/
    String expressionAngle1;
    /** Expression for the end angle*/
    String expressionAngle2;
    
    /** Array angle X coordinates */
	int[] arcX;
	/** Array angle Y coordinates */
	int[] arcY;

	/**
	 * Constructor
	 * 
	 * @param vp Owning visualization page
	 */
    public PieChartElement(VisuPage vp) {
        super(vp);

        // The outline always has 360 vertices, one per whole degree, so these arrays are sized
        // once and reused on every paint.
        this.arcX = new int[360];
        this.arcY = new int[360];
    }

    /**
     * Applies an option by name and value
     * 
     * Overrides {@link ControlPart#setOption}
     * 
     * @param name Option name
     * @param value Option value
     */
    public void setOption(String name, String value) {
        // Reallocates all four point arrays, so "poly-count" must come before any "point" option;
        // a later "poly-count" discards the points already read.
        if (name.equalsIgnoreCase("poly-count")) {
            pointCount = (new Integer(value.trim())).intValue();
            pointX = new int[pointCount];
            pointY = new int[pointCount];
            polyX = new int[pointCount];
            polyY = new int[pointCount];
        } else if (name.equalsIgnoreCase("expr-angle1")) {
        	expressionAngle1 = super.evaluate(value);
        
        } else if (name.equalsIgnoreCase("expr-angle2")) {
            expressionAngle2 = super.evaluate(value);
        
        }else if (name.equalsIgnoreCase("enable-arc")) {
        	enableArc = (new Boolean(value)).booleanValue();
        }
        else if (name.equals("point")) {
            // Each "point" value is "x,y" and fills the next slot; more points than "poly-count"
            // allows throw an index exception, and a value without a comma throws from nextToken.
            StringTokenizer stok = new StringTokenizer(value, ",");
            pointX[pointIndex] = (new Integer(stok.nextToken().trim())).intValue();
            pointY[pointIndex] = (new Integer(stok.nextToken().trim())).intValue();
            // The mutable copy starts equal to the parsed point so the shape can be drawn before
            // any transform runs.
            polyX[pointIndex] = pointX[pointIndex];
            polyY[pointIndex] = pointY[pointIndex];
            pointIndex++;
        } else {
            // Let base class handle it.
            super.setOption(name, value);
        }
    }

    /**
     * Paints a selection rectangle
     * 
     * Overrides {@link ControlPart#drawOverlay}
     * 
     * @param g Graphics context
     * @param online Online layer (for displaying values)
     */
    public void drawOverlay(Graphics g, VisuMonitor online) {
        g.setColor(RenvaZa.GetSelectionColor());
        Rectangle rc = computeBounds();
        int selectionWidth = RenvaZa.GetSelectionWidth();
        // Starts at 1, so a selection width of 1 draws nothing and a width of 3 draws two frames,
        // growing outward by 1 pixel each.
        for (int i = 1; i < selectionWidth; i++) {
            drawFrame(g, rc.x - i, rc.y - i, rc.width + (i * 2), rc.height + (i * 2));
        }
    }

	   
    /**
     * Paint
     * 
     * Overrides {@link ControlPart#paint}
     * 
     * @param g Graphics context
     * @param online Online layer (for displaying values)
     * @param dynamic Enclosing group
     * @param dirtyRects Screen areas to redraw, or null for all
     */
    public void paint(Graphics g, VisuMonitor online, DynamicTextElement dynamic, Vector dirtyRects) {
        DataValue dv;
        
        // A group element supplies its own offset, so live values are only refreshed when
        // none is given.
        if (dynamic == null)
            updateState(online);

        if (visible) {
            if (dynamic == null)
                transformPoints();
            else
                applyDynamicOffset(dynamic);

            // This local hides the field of the same name; only the row check decides the early
            // return here.
            boolean visible = checkReplacement(dirtyRects, getReplacementKey());
            if (visible == false)
           	return;

            
            Rectangle rc = computeBounds();
            
            // An angle expression overrides the geometric angle; when its value is missing the
            // angle from the previous paint is kept.
            if (expressionAngle1 != null && expressionAngle1.length() > 0) {
                dv = VectorUtil.resolveValue((Vector)valueVectors.get(expressionAngle1));
                if (dv != null && dv.getValue() != null) {
                	startAngle = dv.getNumber().intValue();
                }
            } else {
            	// Without an expression the angle comes from the direction of point 2 relative to
            	// the centre, point 0, with the y offset scaled by width/height. The atan result
            	// lies in -90..90 degrees, and the quadrant is chosen by adding 270 or 90 from the
            	// sign of the y difference.
            	startAngle = (short)(360*Math.atan((polyX[0]-polyX[2])/(1.0d*(polyY[0]-polyY[2])*rc.width/rc.height))/(2*pi));
            	if((polyY[0]-polyY[2])<0){
            		startAngle = (short)(startAngle+270);
            	}else{
            		startAngle = (short)(startAngle+90);
            	}
            }
            
           if (expressionAngle2 != null && expressionAngle2.length() > 0) {
                dv = VectorUtil.resolveValue((Vector)valueVectors.get(expressionAngle2));
                if (dv != null && dv.getValue() != null) {
                	endAngle = dv.getNumber().intValue();
                }
            } else {
            	endAngle = (short)(360*Math.atan((polyX[0]-polyX[3])/(1.0d*(polyY[0]-polyY[3])*rc.width/rc.height))/(2*pi));
            	if((polyY[0]-polyY[3])<0){
            		endAngle = (short)(endAngle+270);
            	}else{
            		endAngle = (short)(endAngle+90);
            	}
            }
                        
            // Java's % keeps the sign, so -30 % 360 is -30; the next step adds 360 to give 330,
            // leaving both angles in 0..359.
            startAngle = (short)(startAngle%360);
            endAngle = (short)(endAngle%360);
            
            if (startAngle<0) startAngle+=360;
            if (endAngle<0) endAngle+=360;
     	   
           
            // A is the horizontal radius, the distance from the centre to the left edge of the
            // bounds; B scales it to the vertical radius.
            long A = polyX[0]-rc.x;
            double B = 1.0d*rc.height/rc.width;
            for (int i=0;i<360;i++){
         	   // Degrees strictly between start and end collapse onto the centre, cutting the
         	   // slice out of the ellipse. When start > end the cut range wraps through 0. The
         	   // boundary degrees stay on the rim.
         	   if((i>startAngle && i<endAngle) || (startAngle>endAngle && (i>startAngle || i<endAngle))){
         		   arcX[i] = polyX[0];
         		   arcY[i] = polyY[0];
         	   }else{
             	   // The +90 in computeArcX/computeArcY shifts degree 0; e.g. angle 0 gives
             	   // sin(90°)=1, so x = X + A and y = Y.
             	   arcX[i] = computeArcX((short)i, A,B,polyX[0]);
             	   arcY[i] = computeArcY((short)i, A,B,polyY[0]);
         	   }
            }

            // Rotation must follow the vertex calculation because it turns the finished outline
            // about the centre.
            rotate(arcX, arcY, 360);
            Polygon poly = new Polygon(arcX, arcY, 360);
            if (enableArc) {
                if (filled || forceDraw) {
                    g.setColor(fillColor);
                    // Copies the vertices from endAngle onward to index 0 so drawPolyline can take a
                    // prefix of the array; e.g. end 60 and start 300 pass 240 vertices.
                    if(startAngle>endAngle){
                  	  int[] newArcX = new int[360];
                  	  int[] newArcY = new int[360];
                  	  int j=0;
                  	  for (int i=endAngle;i<360;i++){
                  		  newArcX[j] = arcX[i]; 
                  		  newArcY[j] = arcY[i];
                  		  j++;
                  	  }
                  	  drawPolyline(g, newArcX, newArcY, startAngle-endAngle);
                    }else{
                  	  int[] newArcX = new int[360];
                  	  int[] newArcY = new int[360];
                  	  // Otherwise two prefixes are drawn: 0..startAngle-1, and endAngle..359
                  	  // copied down. The final segment joins vertex 359 back to vertex 0 across
                  	  // the wrap.
                  	  drawPolyline(g, arcX, arcY, startAngle);
                  	  int j=0;
                  	  for (int i=endAngle;i<360;i++){
                  		  newArcX[j] = arcX[i]; 
                  		  newArcY[j] = arcY[i];
                  		  j++;
                  	  }
                  	  drawPolyline(g, newArcX, newArcY, 360-endAngle);
                  	  drawSegment(g, arcX[359],arcY[359],arcX[0],arcY[0]);
                    }
                }             	
            	
            }else{    

            if (outlined || this.forceDraw) {
                g.setColor(frameColor);
                drawPolygon(g, arcX, arcY, 360);
            }

            if (filled || forceDraw) {
                g.setColor(fillColor);
                fillPoly(g, arcX, arcY, 360);
            }
            }                      


            // The bounds come from the rotated 360-vertex outline, so the reported area follows
            // the drawn shape.
            paintDecorations(g, online, poly.getBounds());
            
        }
        finishPaint();
    }
    
    public int computeArcX(short angle,long A,double B, int X){
 	   // B is not used here; the horizontal radius is A alone.
 	   return (int)(X+A*Math.sin((angle+90)*2*pi/360));
    }
 
    public int computeArcY(short angle,long A,double B, int Y){
 	   // Vertical radius is B*A, i.e. A scaled by height/width, so a non-square bounding box gives
 	   // an ellipse.
 	   return (int)(Y+B*A*Math.cos((angle+90)*2*pi/360));
    }
    	  

    /**
     * Applies scale and offset information from valuevectors.
     * Stores the transformed coordinats in polyX and polyY.
     */
    protected void transformPoints() {
        // Start from the untransformed points
        for (int i = 0; i < pointCount; i++) {
            polyX[i] = pointX[i];
            polyY[i] = pointY[i];
        }

        // Scale points
        if (scaleExpr != null && scaleExpr.length() > 0) {
            DataValue s;
            s = VectorUtil.resolveValue((Vector)valueVectors.get(scaleExpr));
            if (s != null && s.getValue() != null) {
                // Scale is in thousandths about the origin: 500 halves each distance, so a point
                // 40 px from the origin moves to 20 px.
                double v = s.getNumber().intValue();
                for (int i = 0; i < pointCount; i++) {
                    polyX[i] = originX + (int)(v * (pointX[i] - originX) / 1000d);
                    polyY[i] = originY + (int)(v * (pointY[i] - originY) / 1000d);
                }
            }
        }

        // Offset X
        if (offsetXExpr != null && offsetXExpr.length() > 0) {
            DataValue s;
            s = VectorUtil.resolveValue((Vector)valueVectors.get(offsetXExpr));
            if (s != null && s.getValue() != null) {
                int v = s.getNumber().intValue();
                for (int i = 0; i < pointCount; i++) {
                    polyX[i] += v;
                }
            }
        }

        // Offset Y
        if (offsetYExpr != null && offsetYExpr.length() > 0) {
            DataValue s;
            s = VectorUtil.resolveValue((Vector)valueVectors.get(offsetYExpr));
            if (s != null && s.getValue() != null) {
                int v = s.getNumber().intValue();
                for (int i = 0; i < pointCount; i++) {
                    polyY[i] += v;
                }
            }
        }
    }
    
    /**
     * Moves the points by the offset of a group element.
     */
    protected void applyDynamicOffset(DynamicTextElement dyne) {
      int dynamicOffsetX = dyne.getOffsetX();
      int dynamicOffsetY = dyne.getOffsetY();
    
      for (int i = 0; i < pointCount; i++) {
            // Replaces, rather than adds to, any scale or offset from transformPoints.
            polyX[i] = pointX[i]+dynamicOffsetX;
            polyY[i] = pointY[i]+dynamicOffsetY;
      }  
    }

    /**
     * Creates a copy of this object
     * 
     * @return Copy of this element
     */
    public Object clone() {
    	// The clone has no page; the caller must attach it, as ArrayRowElement does with
    	// setParent.
    	PieChartElement cpe = new PieChartElement(null);
        super.copyPartFields(cpe);
        this.copyTo(cpe);
        return cpe;
    }

    /**
     * Copies the contents of this element to another element.
     * 
     * @param ce Target pie chart element
     */
    public void copyTo(PieChartElement ce) {
        ce.pointCount = pointCount;
        ce.startAngle = startAngle;
        ce.endAngle = endAngle;
        ce.enableArc = enableArc;
        ce.expressionAngle1 = expressionAngle1;
        ce.expressionAngle2 = expressionAngle2;

        // Fresh arrays so the clone and this element never share point storage; arcX/arcY are
        // already fresh from the constructor.
        ce.pointX = new int[pointCount];
        ce.pointY = new int[pointCount];
        ce.polyX = new int[pointCount];
        ce.polyY = new int[pointCount];
        for (int i = 0; i < pointCount; i++) {
            ce.pointX[i] = pointX[i];
            ce.pointY[i] = pointY[i];
            ce.polyX[i] = polyX[i];
            ce.polyY[i] = polyY[i];
        }
    }

    /**
     * Moves an element by a displacement
     * 
     * Overrides {@link ControlPart#move}
     * 
     * @param offx Offset in x
     * @param offy Offset in y
     */
    public void move(int offx, int offy) {
        originX += offx;
        originY += offy;

        for (int i = 0; i < pointCount; i++) {
            pointX[i] += offx;
            pointY[i] += offy;
            // Resets the transformed points to the moved base points; scale and offsets are
            // applied again on the next transformPoints.
            polyX[i] = pointX[i];
            polyY[i] = pointY[i];
        }
    }

    /**
     * Hit test
     * 
     * Overrides {@link ControlPart#contains}
     * 
     * @param x Hit x
     * @param y Hit y
     * @return <code>true</code> if rectangle contains the location
     */
    public boolean contains(int x, int y) {
        if (!visible)
            return false;

        return computeBounds().contains(x, y);
    }

    /**
     * Returns the tightest bounding box.
     * 
     * Overrides {@link ControlPart#computeBounds}
     * 
     * @return Bounding rectangle 
     */
    public Rectangle computeBounds() {
        Rectangle rc = new Rectangle();
        // Point 0 is the centre and point 1 a corner; the box spans the x and y distances to it on
        // both sides, plus 1 px. E.g. centre (50,50), corner (80,70) gives x 19, y 29, width 62,
        // height 42.
        rc.x = polyX[0] - Math.abs(polyX[0]-polyX[1]) - 1;
        rc.y = polyY[0] - Math.abs(polyY[0]-polyY[1]) - 1;
        rc.width = polyX[0] + Math.abs(polyX[0]-polyX[1]) + 1 - rc.x;
        rc.height = polyY[0] + Math.abs(polyY[0]-polyY[1]) + 1 - rc.y;
        return rc;
    }

    /**
     * Returns rectangle suitable for clamped resizing.
     * 
     * Overrides {@link ControlPart#createVisual}
     * 
     * @return Resize rectangle
     */
    public Rectangle createVisual() {
        Rectangle rc = scaleRect(computeBounds());
        inflateRect(rc, -((handleSize + 1)), -((handleSize + 1)), (2 * (handleSize + 1)), (2 * (handleSize + 1)));

        // Overwrites polyX/polyY with the transformed points as a side effect of asking for
        // bounds.
        transformPoints();
        int[] xs = new int[pointCount];
        int[] ys = new int[pointCount];
        
        for (int i = 0; i < pointCount; i++) {
            xs[i] = polyX[i];
            ys[i] = polyY[i];
        }
        rotate(xs, ys, pointCount);
        Rectangle r2 = new Rectangle();
        r2.x = xs[0] - Math.abs(xs[0]-xs[1]) - 1;
        r2.y = ys[0] - Math.abs(ys[0]-ys[1]) - 1;
        r2.width = xs[0] + Math.abs(xs[0]-xs[1]) + 1 - r2.x;
        r2.height = ys[0] + Math.abs(ys[0]-ys[1]) + 1 - r2.y;
        rc = rc.union(scaleRect(r2));
        resetBounds();
        inflateRect(rc, -((handleSize + 1)), -((handleSize + 1)), (2 * (handleSize + 1)), (2 * (handleSize + 1)));
        
        int selectionWidth = RenvaZa.GetSelectionWidth();
        if(selectionWidth > 2){
            inflateRect(rc, -selectionWidth, -selectionWidth, 2 * selectionWidth, 2 * selectionWidth);
        }

        // A square of the longer side, centred on rc, so the shape fits whichever way it is turned.
        if(rc.width>rc.height){
    	  return new Rectangle(rc.x, rc.y+rc.height/2-rc.width/2, rc.width, rc.width);
        }else{
    	  return new Rectangle(rc.x+rc.width/2-rc.height/2, rc.y, rc.height, rc.height);
        }
        
        
    }


	private double getRotationAngle() {
	    DataValue rotation;
	    double angle = 0.0;
	    if (rotateExpr != null && rotateExpr.length() > 0) {
	        rotation = VectorUtil.resolveValue((Vector)valueVectors.get(rotateExpr));
	        if (rotation != null && rotation.getValue() != null) {
	            // Uses the value's integer part before conversion, so fractional rotations are
	            // dropped.
	            angle = convertAngle(rotation.getNumber().intValue());
	        }
	    }
	    return angle;
	}

	private void rotate(int[] outX, int[] outY, int count) {
	    double angle = getRotationAngle();

	    if (angle != 0) {
	        // Apply rotation matrix around the first point.
	        double cosVal = Math.cos(angle);
	        double sinVal = Math.sin(angle);
	        int dx, dy, tx, ty;
	        for (int i = 0; i < count; i++) {
	            // Rotates about polyX[0]/polyY[0], the current centre, so outX/outY must be in the
	            // same coordinates as polyX; results are truncated toward zero.
	            dx = outX[i] - polyX[0];
	            dy = outY[i] - polyY[0];
	            tx = (int)((cosVal * dx) - (sinVal * dy));
	            ty = (int)((cosVal * dy) + (sinVal * dx));        
	            outX[i] = polyX[0] + tx;
	            outY[i] = polyY[0] + ty;
	        }
	    }
	}

}
