/*
 * Keeps the curves of a trend panel, fills them by polling and paints them into the panel's plot
 * area. Each curve is built between two "variable-info" calls: toggleVariableInfo opens a new
 * TrendVariable and fixes the point count, later references and attributes go to that curve, and
 * setVariableAttribute with "variable-info" closes it and appends it. startUpdater runs a
 * PeriodicCaller that calls onTimer, which samples every curve, marks the panel changed and, for a
 * recording panel, stores the serialized state. paint turns each curve's ring buffer into
 * pointCount pixel points, fills gaps and draws lines, points, steps or bars, coloured against the
 * tolerance limits.
 */
package renvaza.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Vector;

import renvaza.util.HashUtil;
import renvaza.util.MonitorCallback;
import renvaza.util.PeriodicCaller;

class TrendChart implements MonitorCallback
{
    /**
     * Holds TrendVariable objects in configuration order; paint draws them in this order, so later
     * curves lie over earlier ones.
     */
    private Vector curves;
    /**
     * True while a variable-info block is open; both toggleVariableInfo and setVariableAttribute
     * toggle it.
     */
    private boolean inVariableInfo = false;
    private TrendVariable currentVariable = null;
    private PeriodicCaller updater;
    private ChartPanel context;
    private String caption = "";
    private long lastUpdateTime = 0;
    /**
     * Number of samples per curve, -1 until the first variable-info block. paint allocates this
     * many points, so it needs a block to have been opened first.
     */
    private int pointCount;

    public TrendChart( ChartPanel context )
    {
	this.context = context;
	curves = new Vector();
	updater = null;
	pointCount = -1;
    }

    /**
     * Hands back a chart bound to the new panel with a copy of every curve; the copy starts its
     * own poller on init, and this chart's poller keeps running.
     */
    public Object withContext( ChartPanel cp )
    {
	TrendChart copy = new TrendChart( cp );
	copy.pointCount = pointCount;
	for( int i = 0; i < curves.size(); i ++ )
	    copy.curves.addElement( getCurve( i ).copy() );
	return copy;
    }


    public long getLastUpdateTime()
    {
	return( lastUpdateTime );
    }

    /**
     * Deliberately ignored: lastUpdateTime is only set by onTimer.
     */
    public void setLastUpdateTime( long lastUpdateTime ) {}

    public String serialize()
    {
        // The format is the update time, then the name and value of each curve, all separated by
        // semicolons; one curve gives for example "1000;temp;21;". Each curve needs its trend
        // variable set.
        StringBuffer s = new StringBuffer( lastUpdateTime + ";");
        
        for( int i = 0; i < curves.size(); i ++ )
        {
            s.append( getCurve(i).serializeState() );
        }
        
        return s.toString();
    }

    public int getIndex( String vName )
    {
	// Returns 0 for any name.
	return( 0 );
    }

    public boolean hasSliderVariables()
    {
	for( int i = 0; i < curves.size(); i ++ )
	    if( getCurve( i ).hasSliderVariable() )
		return( true );
	return( false );
    }

    /**
     * Does nothing if a poller already exists. The interval is the axis time between points, and
     * the poller runs from its start.
     */
    public void startUpdater()
    {
	if( updater == null )
	{
	    updater = new renvaza.util.PeriodicCaller( this,
		    context.getHorizontalAxis().getTimeBetweenPoints(), 0 );
	    updater.start();
	    updater.resumeCalls();
	}
    }

    public void stopUpdater()
    {
	if( updater != null )
	{
	    // The poller is interrupted and then terminated, and clearing the field lets a later
	    // startUpdater create a new one.
	    updater.interrupt();
	    updater.terminate();
	    updater = null;
	}
    }

    public int getCurveCount()
    {
	return( curves.size() );
    }


    public TrendVariable getCurve( int i )
    {
	return( (TrendVariable)curves.elementAt( i ) );
    }
    
    public void toggleVariableInfo( String name )
    {
	// Only the "variable-info" name has an effect.
	if( name.equalsIgnoreCase( "variable-info" ) )
	{
	    inVariableInfo = !inVariableInfo;
	    // Computed once, with integer division: a span of 10000 with 3000 between points gives 3 +
	    // 1 = 4.
	    if( pointCount == -1 )
		pointCount = context.getHorizontalAxis().getTimeSpan() /
		    context.getHorizontalAxis().getTimeBetweenPoints() + 1;
	    if( inVariableInfo )
		currentVariable = new TrendVariable( pointCount );
	}
    }

    public void setVariableRefs( String name, Vector vvector )
    {
	// References go to the curve opened last; before any block has been opened they are dropped.
	if( currentVariable != null )
	    currentVariable.setVariableReference( name, vvector );
    }

    public void setVariableAttribute( String name, String value )
    {
	if( name.equalsIgnoreCase( "variable-info" ) )
	{
	    // The second "variable-info" closes the block, and only then is the finished curve
	    // appended.
	    inVariableInfo = !inVariableInfo;
	    if( !inVariableInfo && currentVariable != null )
		curves.addElement( currentVariable );
	}
	if( inVariableInfo )
	{
	    // Attributes that arrive while a block is open go to the current curve, which ignores
	    // names it does not know.
	    currentVariable.setAttribute( name, value );
	}
    }
    
    public void onTimer( int par )
    {
	boolean dataUpdated = false;
	lastUpdateTime = System.currentTimeMillis ();
	// Each curve's update is called before the OR, so every curve is sampled even after an earlier
	// one has reported a change.
	for( int i = 0; i < curves.size(); i ++ )
	    dataUpdated = getCurve( i ).update( context ) || dataUpdated;
	// the curves moved on: the panel is drawn again with the next paint
	context.markChanged();
	
	// A row is stored only for a recording panel that has a database, and only when at least one
	// curve's value changed.
	if( context.isRecordType() && context.getDatabase() != null && dataUpdated)
	    context.getDatabase().append( getLastUpdateTime(), serialize() );
	 
    }


    // Returns the point where the segment from p1 to p2 crosses the
    // horizontal line at yValue, or p1 if the segment does not cross it.
    public Point interpolateAtY( Point p1, Point p2, int yValue )
    {
	// The comparisons are strict, so an endpoint lying on the line returns p1, and p1.y never
	// equals p2.y in the division. Example: p1 (0,10), p2 (10,30) and yValue 20 give x = 0 +
	// 10*10/20 = 5.
	if( ( p1.y < yValue && yValue < p2.y ) ||
		( p1.y > yValue && yValue > p2.y ) )
	{
	    Point p = new Point();
	    p.y = yValue;
	    p.x = p1.x + ( ( p2.x - p1.x ) * Math.abs( p1.y - yValue ) ) / Math.abs( p2.y - p1.y );
	    return( p );
	}
	else 
	    return( p1 );
    }

    // Mirrors x across the centre between axis1 and axis2
    int reflectAcross(int x, int axis1, int axis2){
	// Example: axes at 10 and 110 give centre 60, so x 30 becomes 90; the centre uses integer
	// division.
	int center = (axis1+axis2)/2;
	int diff = center - x;

	return center+diff;
    }
    
    public void paint( Graphics g )
    {
	ScaleRenderer va = context.getVerticalAxis();
	DisplayConfig ha = context.getHorizontalAxis();
	Rectangle r = context.getPlotArea();
	CurveSet cs = context.getCurves();
	AxisGrid axisGrid = context.getAxisGrid();
	Shape savedClip = g.getClip();
	// Drawing is clipped to the plot area, and the old clip is restored at the end.
	g.setClip( r.x, r.y, r.width, r.height );
	Point points[] = new Point[ pointCount ];
	int yp0, yp1, yp;
	Point p1, p2;
	// Declared outside the curve loop, so each curve starts with the clip state the previous curve
	// left. A value of 1 means the current colour is a limit colour.
	int clipper = 0;
	double timestamp,timeValue , lowerLimit , upperLimit;
	int lowerLimitInPixels;
	int upperLimitInPixels;
	int currentPoint;
	int mode;
    double now = 0.0;
	Color belowLowerColor , aboveUpperColor;
	long startTime = System.currentTimeMillis();
	for( int i = 0; i < points.length; i ++ )
	    points[ i ] = new Point();
	// The horizontal pixel extent passed here is 1000 * width / time scale.
	axisGrid.configure( ha.getTimeSpan(), 0.0, va.getMinimum(), va.getMaximum(),
		( 1000.0 * r.width ) / ha.getTimeScale(), r.height,
		r.x, r.y );
	mode = cs.getToleranceType();

	lowerLimit = cs.getLowerLimit().getValue();
	upperLimit = cs.getUpperLimit().getValue();

	belowLowerColor = cs.getLowerLimit().getColor();
	aboveUpperColor = cs.getUpperLimit().getColor();

	lowerLimitInPixels = axisGrid.toPixel( lowerLimit );
	upperLimitInPixels = axisGrid.toPixel( upperLimit );

	// The time covered by one point; samples up to one step outside the span are still placed on
	// the plot.
	int step = ha.getTimeSpan()/(pointCount-1);
	double range = ha.getTimeSpan();

	if( context.isLoaded() )
	    now = context.getPlaybackTime ();
	else
	    now = startTime;

	// In modes 1 and 2 the two limit lines are drawn, each in its limit colour, and only when both
	// limits lie inside the vertical range.
	if (mode == 1 || mode == 2)
	{
	    g.setColor( belowLowerColor );
	    if (va.getMinimum() < lowerLimit &&
		    upperLimit < va.getMaximum())
		g.drawLine( r.x+1, lowerLimitInPixels,
			r.x+r.width, lowerLimitInPixels );
	    g.setColor( aboveUpperColor );
	    if (va.getMinimum() < lowerLimit &&
		    upperLimit < va.getMaximum())
		g.drawLine( r.x+1, upperLimitInPixels,
			r.x+r.width, upperLimitInPixels );
	}



        // Loop through all curves
	for( int i = 0; i < curves.size(); i ++ )
	{
	    TrendVariable  curve = getCurve( i );
	    g.setColor( curve.getColor () );
	    RingBuffer samples;
	    // A panel showing loaded data draws the live buffer against the playback time; any other
	    // panel draws the sample buffer against the wall clock.
	    if( context.isLoaded () )
		samples = curve.getLiveBuffer ();
	    else
		samples = curve.getBuffer ();
	    
	    // A curve without a buffer is skipped; the later curves are still drawn.
	    if (samples == null) continue;
	    
	    samples.rewind();
            // Calculate the y and x pixel values of each of the pairs
	    for( currentPoint = pointCount - 1; currentPoint >= 0;
		    currentPoint-- )
	    {
		// The first sample read fills the last slot, so the buffer is laid out from the end of the
		// array backwards. The timestamp holds the sample's age relative to now.
		timeValue = samples.getValue();
		timestamp = now - samples.getTimestamp();
		// Samples outside the visible time range are marked with 20000
		if( timestamp < -step || timestamp > range+step )
		{
		    points[ currentPoint ].y = 20000;
		    points[ currentPoint ].x = 20000;
		}
		else
		{
		    points[ currentPoint ].y =
			axisGrid.toPixel( timeValue );
		    points[ currentPoint ].x =
			axisGrid.toPixelX( timestamp );
		    // Unless the panel is of adjustment type, x is mirrored across the plot centre, so
		    // time runs the other way.
		    if(!context.isAdjustmentType())
			points[currentPoint].x = reflectAcross(points[currentPoint].x,r.x,r.x+r.width);
		}
		samples.advance();
	    }
    
	    fillGaps(points , pointCount);

	    boolean drawBlobs = false;
	    String bitmapFile = cs.getBitmapFile();
	    
	    // Blobs are drawn only when no bitmap file is set; otherwise its images are drawn after the
	    // switch instead.
	    if( ( cs.showsPoints() || cs.getCurveType()==3 ) && (bitmapFile==null || bitmapFile.length()==0) )	
		drawBlobs = true;
	    // Types 0 and 3 share the line code, with 0 drawing lines and 3 only points. Type 1 draws
	    // steps or bars, and other types draw only the bitmap points.
	    switch ( cs.getCurveType() )
	    {
		case 0:
		case 3:
                    {
	            boolean drawLines = cs.getCurveType() == 0;
	            yp0 = points[ 0 ].y;
	            p1 = new Point( points[ 0 ] );
	            // Modes 0 and 2 colour by level: a pixel y greater than the lower limit's pixel
	            // gets the lower colour, and one smaller than the upper limit's pixel gets the
	            // upper colour.
	            if( mode == 0 || mode == 2 )
	                if( yp0 > lowerLimitInPixels)
	                {
	                    g.setColor( belowLowerColor );
	                   clipper = 1;
	                }
	                else if( yp0 < upperLimitInPixels)
                        {
	                    g.setColor( aboveUpperColor );
	                    clipper = 1;
	                }
	                else if (clipper == 1)
	                {
	                    g.setColor( curve.getColor() );
	                    clipper = 0;
	                }
	            // Modes other than 0 and 2 draw the whole curve in its own colour and then leave
	            // the switch.
	            if( mode != 0 && mode != 2 )
	            {
	        	g.setColor( curve.getColor() );
	        	if( drawLines )
	        	    context.drawPolyline( g, points, pointCount, curve.getLineType() );
	        	if( drawBlobs )
	        	    for( currentPoint = 0; currentPoint < pointCount;
	        		    currentPoint++ )
	        		g.fillRect( points[ currentPoint ].x - 2,
	        			points[ currentPoint ].y - 2, 4, 4 );
	        	break;
	            }
	            // p1 starts at point 0, so the first pass draws a segment of zero length.
	            for( currentPoint = 0; currentPoint < pointCount;
	        	    currentPoint++ )
	            {
	        	yp1 = points[ currentPoint ].y;

	        	if( ( yp1 > lowerLimitInPixels ) &&
	        		( mode == 0 || mode == 2 ) )
	        	{
	        	    // When the curve leaves the band, the segment is cut where it crosses the
	        	    // limit, and the part up to the crossing keeps the old colour. Example: with
	        	    // the lower limit at pixel 200, a previous y of 180 and a current y of 220,
	        	    // the crossing lies at y 200, halfway between the two x positions.
	        	    if (clipper == 0 && ( currentPoint > 1 ))
	        	    {
	        		p2 = interpolateAtY( points[ currentPoint ],
	        			points[ currentPoint - 1 ], lowerLimitInPixels );
	        		if( drawLines )
	        		{
	        		    if (curve.getLineType()==0)
	        			g.drawLine( p1.x, p1.y, p2.x, p2.y );
	        		    else
	        			HashUtil.drawStyledLine( g, p1.x, p1.y, p2.x, p2.y, curve.getLineType() );
	        		}
	        		if( drawBlobs )
	        		    g.fillRect( p2.x - 2, p2.y - 2, 4, 4 );
	        		p1.x = p2.x;
	        		p1.y = p2.y;
	        	    }
	        	    g.setColor( cs.getLowerLimit().getColor() );
	        	    clipper = 1;
	        	}
	        	else if( ( yp1 < upperLimitInPixels ) &&
	        		( mode == 0 || mode == 2 ) )
	        	{
	        	    if (clipper == 0 && ( currentPoint > 1 ))
	        	    {
	        		p2 = interpolateAtY( points[ currentPoint ],
	        			points[ currentPoint - 1 ], upperLimitInPixels );
	        		if( drawLines )
	        		{
	        		    if (curve.getLineType()==0)
	        			g.drawLine( p1.x, p1.y, p2.x, p2.y );
	        		    else
	        			HashUtil.drawStyledLine( g, p1.x, p1.y, p2.x, p2.y, curve.getLineType() );
	        		}
	        		if( drawBlobs )
	        		    g.fillRect( p2.x - 2, p2.y - 2, 4, 4 );
	        		p1.x = p2.x;
	        		p1.y = p2.y;
	        	    }
	        	    g.setColor( cs.getUpperLimit().getColor() );
	        	    clipper = 1;
	        	}
	        	else if( clipper == 1 )
	        	{
	        	    if( ( currentPoint > 1 ) )
	        	    {
	        		// When the curve comes back, the crossing is at the upper limit if the
	        		// previous point was above it, and at the lower limit otherwise.
	        		yp = points[currentPoint - 1].y < upperLimitInPixels ? 
	        		    upperLimitInPixels     : lowerLimitInPixels;
	        		p2 = interpolateAtY( points[ currentPoint ],
	        			points[ currentPoint - 1 ], yp );
	        		if( drawLines )
	        		{
	        		    if (curve.getLineType()==0)
	        			g.drawLine( p1.x, p1.y, p2.x, p2.y );
	        		    else
	        			HashUtil.drawStyledLine( g, p1.x, p1.y, p2.x, p2.y, curve.getLineType() );
	        	    
	        		}
	        		if( drawBlobs )
	        		    g.fillRect( p2.x - 2, p2.y - 2, 4, 4 );
	        		p1.x = p2.x;
	        		p1.y = p2.y;
	        	    }
	        	    g.setColor( curve.getColor() );
	        	    clipper = 0;
	        	}

	        	// The rest of the segment, from the last point or crossing to this point, is drawn
	        	// in the colour just chosen.
	        	if( drawLines )
	        	{
	        	    if (curve.getLineType()==0)
	        		g.drawLine( p1.x, p1.y, points[ currentPoint ].x,
	        			points[ currentPoint ].y );
	        	    else
	        		HashUtil.drawStyledLine( g, p1.x, p1.y, points[ currentPoint ].x,
	        			points[ currentPoint ].y, curve.getLineType() );
	        
	        	}
	        	if( drawBlobs )
	        	    g.fillRect( points[ currentPoint ].x - 2,
	        		    points[ currentPoint ].y - 2, 4, 4 );
	        	p1.x = points[ currentPoint ].x;
	        	p1.y = points[ currentPoint ].y;
	            }
                    }
	            break;

		case 1:	// bars

		    // Without bars a step line is drawn: from each point straight up or down to the next
		    // point's level, then across to the next point. Each step is coloured by the next
		    // point's level.
		    if( !cs.hasBars() )
		    {
		        if( mode == 0 || mode == 2 )
		            if( points[0].y > lowerLimitInPixels)
		            {
		                g.setColor( belowLowerColor );
		                clipper = 1;
		            }
		            else if( points[0].y < upperLimitInPixels)
		            {
		                g.setColor( aboveUpperColor );
		                clipper = 1;
		            }
		            else if (clipper == 1)
		            {
		                g.setColor( curve.getColor() );
		                clipper = 0;
		            }
		        for( currentPoint = 0; currentPoint < pointCount - 1;
		        	currentPoint++ )
		        {
		            yp1 = points[ currentPoint + 1 ].y;
		            if( ( yp1 > lowerLimitInPixels ) &&
		        	    ( mode == 0 || mode == 2 ) )
		            {
		                g.setColor( cs.getLowerLimit().getColor() );
		                clipper = 1;
		            }
		            else if( ( yp1 < upperLimitInPixels ) &&
		        	         ( mode == 0 || mode == 2 ) )
		            {
		                g.setColor( cs.getUpperLimit().getColor() );
		                clipper = 1;
		            }
		            else if( clipper == 1 )
		            {
		                g.setColor( curve.getColor() );
		                clipper = 0;
		            }
		            g.drawLine( points[ currentPoint ].x,
		        		    points[ currentPoint ].y,
					    points[ currentPoint ].x,
					points[ currentPoint + 1 ].y );
		            g.drawLine( points[ currentPoint ].x,
					points[ currentPoint + 1 ].y,
					points[ currentPoint + 1 ].x,
					points[ currentPoint + 1 ].y );
		            if( drawBlobs )
		                g.fillRect( points[ currentPoint ].x - 2,
				      points[ currentPoint ].y - 2, 4, 4 );
		        }
		    }
		    else
		    {
		        g.setColor( curve.getColor() );
		        // Each bar runs from the point down to the bottom of the plot area and is one
		        // pixel narrower than the gap to the previous point. The sign of the width flips
		        // for the mirrored layout, and point 0 gets no bar.
		        for( currentPoint = 1; currentPoint < pointCount; 
				currentPoint ++ )
		        {
		            yp = points[ currentPoint ].y;
		            if( ( yp > lowerLimitInPixels ) &&
		        	( mode == 0 || mode == 2 ) )
		                g.setColor( belowLowerColor );
		            else if( ( yp < upperLimitInPixels ) &&
		        	       ( mode == 0 || mode == 2 ) )
		                g.setColor( aboveUpperColor );
		            else
		                g.setColor( curve.getColor() );
			    if(!context.isAdjustmentType())
				g.fillRect (points[currentPoint].x,points[currentPoint].y, points[currentPoint].x - points[currentPoint-1].x -1 ,r.y+r.height - points[currentPoint].y);
			    else 
				g.fillRect (points[currentPoint].x,points[currentPoint].y, points[currentPoint-1].x-points[currentPoint].x - 1 ,r.y+r.height - points[currentPoint].y);
		        }
		    }
		    break;
		default:
		    break;
	    }

	    // Mark the points with the bitmap when a bitmap file is set
	    if( ( cs.showsPoints() || cs.getCurveType()==3 ) && !drawBlobs )
	    {
		// When a bitmap file is set, the curve set draws its images at the points instead of
		// blobs.
		cs.paint( g, points, pointCount );
	    }
	}

	g.setClip( savedClip );
    }

    // Points marked with x 20000 take over the position of a neighbouring point
    private void fillGaps(Point[] points , int pointCount)
    {
	int i = 0;
	int firstGoodPoint = 0;
	int lastGoodPoint = 0;
	
	
	// Skips the leading marked points; if every point is marked, they all stay at 20000 and fall
	// outside the clip.
	for (i = 0 ; i < pointCount && points[i].x == 20000 ; i ++)
	{
	}
	if (i==pointCount)
	{
	    return;
	}

	    
	// The neighbour's position is copied, so every slot keeps its own Point for the next curve.
	for ( i = i+1 ; i < pointCount ; i ++)
	{
	    // The forward pass gives a marked point the previous point's place.
	    if (points[i].x == 20000)
		points[i].setLocation(points[i-1]);
	}
	// The backward pass from the end fills the leading marks from the next point. Example: x
	// values M, M, 5, M, 9 become 5, 5, 5, 5, 9.
	for ( i = i-1 ; i >= 0 ; i --)
	{
	    if (points[i].x == 20000)
	    {
		points[i].setLocation(points[i+1]);
	    }
	}
    }
}
