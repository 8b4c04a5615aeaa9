/*
 * Represents one curve of a trend chart: its colour, line type, two ring buffers of equal size,
 * the TextValue it samples and an optional slider variable. TrendChart configures it through
 * setVariableReference and setAttribute and calls update on each poll. update appends the current
 * number to the sample buffer and reports whether it changed. While the panel shows a selection,
 * update also finds the sample nearest in time to the selection's position and writes it to the
 * slider variable through the online layer.
 */
package renvaza.chart;

import java.awt.Color;
import java.util.Vector;

import renvaza.AlarmVariable;
import renvaza.RenvaZa;
import renvaza.expression.TextValue;
import renvaza.monitor.VisuMonitor;
import renvaza.util.HashUtil;

// This class describes a trend variable
class TrendVariable
{
    private Color color;
    private int lineType;
    private double lastValue = 0.0d;
    // The buffer which keeps track of values for this variable
    private RingBuffer buffer;
    // And a buffer which is used when the chart shows loaded data
    private RingBuffer liveBuffer;
    // This determines the length of the buffer
    private int size;
    // The variable reference which gets matched with the trendviewer's
    // vars
    private TextValue trendVariable = null;
    private TextValue sliderVariable = null;

    public TrendVariable( int size )
    {
	buffer = new RingBuffer( size );
	liveBuffer = new RingBuffer( size );
	this.size = size;
    }

    /**
     * A curve with the same settings and empty buffers.
     */
    public TrendVariable copy()
    {
	TrendVariable copy = new TrendVariable( size );
	copy.color = color;
	copy.lineType = lineType;
	// The copy shares the same TextValue objects as this curve.
	copy.trendVariable = trendVariable;
	copy.sliderVariable = sliderVariable;
	return copy;
    }

    public String serializeState(){
	return trendVariable.getVariableName()+";"+trendVariable.getValue()+";";
    }

    public boolean hasSliderVariable()
    {
	return sliderVariable != null;
    }

    public Color getColor()
    {
	return( color );
    }

    public int getLineType()
    {
	return( lineType );
    }

    public RingBuffer getBuffer()
    {
	return buffer;
    }

    public RingBuffer getLiveBuffer()
    {
	return liveBuffer;
    }

    public void registerPermanently( VisuMonitor vm )
    {
	// The variable found in the monitor is put into its variable handler under the same name; when
	// none is found, a message is printed only in debug mode.
	AlarmVariable variable = vm.getVariableByName( trendVariable.getVariableName() );

	if( variable != null )
	{
	    vm.getVariableHandler().putItem( 
		    trendVariable.getVariableName(), variable );
	}
	else if(RenvaZa.DEBUG)
	{
	    System.out.println ("Registering trendvariable permanantly failed because of missing varlocation");
	}

    }

    public void setVariableReference( String name, Vector vref )
    {
	// Anything other than exactly one TextValue is reported and ignored, and names other than the
	// two below are ignored as well.
	if( vref.size() != 1 )
	{
	    System.out.println( "Trend variable error" );
	    return;
	}

	if( !( vref.elementAt( 0 ) instanceof TextValue ) )
	{
	    System.out.println( "Trend variable error" );
	    return;
	}

	if( name.equalsIgnoreCase( "trend-variable" ) )
	    this.trendVariable = (TextValue)vref.elementAt( 0 );
	else if( name.equalsIgnoreCase( "slider-variable" ) )
	    this.sliderVariable = (TextValue)vref.elementAt( 0 );
    }

    public void setAttribute( String name, String value )
    {
	// A line-type value that is not an integer throws NumberFormatException.
	if( name.equalsIgnoreCase( "line-type" ) )
	    lineType = new Integer( value ).intValue();
	else if( name.equalsIgnoreCase( "color" ) )
	    color = HashUtil.parseColor( value );
    }

    public boolean update( ChartPanel chartpanel )
    {
	// Check if this curve has a trendVariable
	if( trendVariable != null )
	    if( trendVariable.getValue() != null ) {
		double sample = trendVariable.getNumber().doubleValue();
		boolean ret = false;

		// Only the sample buffer is filled here; the live buffer is not touched.
		buffer.add( sample, 0 );    
		// The first sample is compared with 0.0.
		if(lastValue!=sample)
		    ret  = true;
		lastValue = sample;

		SelectionBox sb = chartpanel.getSelection();
		// While a selection is shown, the value at its position is
		// written to the slider variable
		if( sb != null && sb.getWidth() != 0 )
		{
		    int posInSb;

		    int timeBetweenPoints = chartpanel.
			getHorizontalAxis().getTimeBetweenPoints();
		    int pointCount = ((int)((double)chartpanel.
				getHorizontalAxis().getTimeSpan() /
			    timeBetweenPoints))+1;

		    // Example: 61 samples, position 15 and width 60 give 61*15/60 → 15 on an adjustment
		    // panel and 61 - 15 - 1 = 45 on a mirrored one. With 61 points, the offsets are then
		    // 45 and 15 steps back from now.
		    if(chartpanel.isAdjustmentType())
			posInSb = (int)(buffer.getCount()*sb.getPosition()/sb.getWidth());
		    else
			posInSb = buffer.getCount()-(int)(buffer.getCount()*sb.getPosition()/sb.getWidth())-1;

		    int offset = pointCount-1 - posInSb;

		    RingBuffer samples;

		    if( sliderVariable == null )
			return ret;

		    if( chartpanel.isLoaded() )
			samples = liveBuffer;
		    else
                    {
			samples = buffer;
                    }

                    // Without a buffer, false is returned even if the value changed.
                    if (samples == null)
			return false;
            
            
            
		    long globalTime = System.currentTimeMillis();
		    double now;
		    if( chartpanel.isLoaded() )
			now = chartpanel.getPlaybackTime();
		    else
			now = globalTime;
            
		    double comparetotime = now - offset*timeBetweenPoints;
		    double value = 0.0;
		    double closestvalue = 0.0;
		    double mindiff = 1e21; 
		    samples.rewind();
                    // Find the sample closest in time to the selection position
                    for (int currentPoint = size - 1; currentPoint >= 0; 
                                  currentPoint--)
                    {
                        double visuvalue = samples.getValue();
                        double time = samples.getTimestamp();
        
                        double diff = comparetotime-time;
                        if( diff < 0.0 )
			    diff *= -1;

                        // The walk stops at the first sample farther away than the best so far, so
                        // it assumes the distance falls and then rises along the buffer.
                        if (mindiff < diff && diff < 1e21)
                        {
                            break;
                        }

                        mindiff = diff;
                        closestvalue = visuvalue;
            
                        samples.advance();
                    }
            
            
		    VisuMonitor vm = RenvaZa.getOnlineLayer();
		    AlarmVariable alarminfo = vm.getVariableByName( sliderVariable.getVariableName() );
		    if( alarminfo == null )
			return( ret );

		    String text = "";
		    // The listed codes get the value cut to an integer, so 3.7 gives "3". Codes 6 and 22
		    // get the full double text, and any other code writes an empty string.
		    switch( alarminfo.getDataType() )
		    {
			case 1:
			case 2:
			case 4:
			case 16:
			case 17:
			    text =(int)closestvalue+"";
			    break;
			case 6:
			case 22:
			    text = closestvalue+"";
			    break;
			default:
			    break;
		    }
		    if( alarminfo != null )
		    {
			vm.writeVariable( alarminfo.getName(), text );
		    }

		    return( ret );
		}
		else
		    return( ret );
	    }
	return false;
    }
}
