package renvaza.util;

import java.awt.Dimension;

public class ScaleMetrics
{
	private int x,y;
	private int width,height;
	private double scaleX,scaleY;
	
	/**
	 * Only shrinks: the factor is the smaller of the two area/base size ratios, capped at 1, so
	 * base size 800x400 in area 400x300 gives 0.5 on both axes.
	 */
	public ScaleMetrics(int x, int y, int width, int height, Dimension baseSize, Dimension area)
	{
		this.x=x;
		this.y=y;
		this.width=width;
		this.height=height;
		
		double sX=((double)area.width/(double)baseSize.width);
		double sY=((double)area.height/(double)baseSize.height);
		double scale=Math.min(sX,sY);
		if(scale>=1)
		{
			this.scaleX=1;
			this.scaleY=1;
		}
		else
		{
			 this.scaleX=scale;
			 this.scaleY=scale;
		}
	}
	
	public int getScaledX()
	{
		// Adding 0.5 before the int cast rounds to nearest for non-negative values, for example 7
		// * 0.5 = 3.5, which gives 4.
		return (int)((x*scaleX)+0.5);
	}
	public int getScaledY()
	{
		return (int)((y*scaleY)+0.5);
	}
	public int getScaledWidth()
	{
		return (int)((width*scaleX)+0.5);
	}
	public int getScaledHeight()
	{
		return (int)((height*scaleY)+0.5);
	}
}
