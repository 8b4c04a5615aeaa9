/*
 * Holds a chart renderer's shared settings (font, label step, symbol bar, line set, capacity and
 * zoom/offset expressions) and leaves layout and painting to subclasses. Settings arrive by name
 * through setProperty and setOptionList. A "line" property toggles a mode in which following
 * properties are also forwarded to the line set. computeRange builds the font from the settings
 * once and caches it, and copyTo carries the settings into another renderer.
 */
package renvaza.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

import renvaza.expression.TextValue;
import renvaza.util.HashUtil;

public abstract class RendererBase
{
	protected Color fontColor;
	protected String fontName;
	protected int fontHeight;
	protected int fontWeight;
	protected int fontCharSet;
	protected boolean fontItalic;
	protected boolean fontUnderline;
	protected boolean fontStrikeOut;

	/**
	 * Built on the first computeRange and kept afterwards; later font properties do not change it.
	 */
	protected Font cachedFont;

	protected double labelStep;
	protected Dimension size;
	protected boolean enabled;
	protected int symbolSize;
	protected int symbolCount;
	protected boolean visible;
	
	protected LineSet lineSet;
	
	protected boolean hasSymbolBar;
	protected NavigationBar symbolBar;
	
	protected int capacity;
	protected double offset;
	protected TextValue expressionZoom = null;
	protected TextValue expressionOffset = null;
	protected Rectangle scaleBounds;
	/**
	 * Flipped by each "line" property; while it is true, setProperty also forwards properties to
	 * lineSet.
	 */
	private boolean lineMode = false;

	public RendererBase()
	{
		// Display configurations get a line set created with true; all other renderers get one
		// created with false.
		if(this instanceof DisplayConfig)
			lineSet = new LineSet(true);
		else
			lineSet = new LineSet(false);
		capacity = 1000;
		offset = 0;
		scaleBounds = new Rectangle(0, 0, 0, 0);
		size = new Dimension();
		cachedFont = null;
	}
	
	public NavigationBar getSymbolBar() { return this.symbolBar; }
	
	public Dimension getPreferredSize() { return this.size; }

	
	public int getCapacity() { return this.capacity; }
	
	public void setCapacity(int capacity) { this.capacity = capacity; }
	
	public void toggleLineMode(String var)
	{
		if (var.equalsIgnoreCase("line"))
		{ lineMode = !lineMode; }
		
	}
	
	/**
	 * Matches names without regard to case and ignores names it does not know. The lineMode check
	 * at the end runs after any toggle. So the "line" property that switches the mode on is itself
	 * passed to the line set, and the one that switches it off is not.
	 */
	public void setProperty(String name, String value)
	{
		if (name.equalsIgnoreCase("font-color"))
			fontColor = HashUtil.parseColor(value);
		else if (name.equalsIgnoreCase("font-name"))
			fontName = value;
		else if (name.equalsIgnoreCase("font-height"))
		{
			// A height of 0 becomes 11 and a negative height becomes its absolute value, so -12
			// gives 12; non-numeric text throws NumberFormatException.
			fontHeight = new Integer(value).intValue();
			if(fontHeight == 0) fontHeight = 11;
			if(fontHeight < 0) fontHeight = Math.abs(fontHeight);
		}
		else if (name.equalsIgnoreCase("font-weight"))
			fontWeight = new Integer(value).intValue();
		else if (name.equalsIgnoreCase("font-char-set"))
			fontCharSet = new Integer(value).intValue();
		else if (name.equalsIgnoreCase("font-italic"))
			fontItalic = new Boolean(value).booleanValue();
		else if (name.equalsIgnoreCase("font-underline"))
			fontUnderline = new Boolean(value).booleanValue();
		else if (name.equalsIgnoreCase("font-strike-out"))
			fontStrikeOut = new Boolean(value).booleanValue();
		else if (name.equalsIgnoreCase("label-divisions"))
			labelStep = new Double(value).doubleValue();
		else if(name.equalsIgnoreCase("line-divisions"))
			lineSet.setAttribute(name, value);
		else if (name.equalsIgnoreCase("has-symbol-bar"))
		{
			// A symbol bar is created whatever the value, vertical for scale renderers and
			// horizontal otherwise; hasSymbolBar alone records whether it is enabled.
			hasSymbolBar = new Boolean(value).booleanValue();
			if(this instanceof ScaleRenderer)
				symbolBar = new NavigationBar(NavigationBar.VERTICAL);
			else
				symbolBar = new NavigationBar(NavigationBar.HORIZONTAL);
		}
		else if (name.equalsIgnoreCase("line"))
			toggleLineMode(name);
		else if (name.equalsIgnoreCase("line"))
			toggleLineMode(name);

		// attributes inside a "line" block belong to the line set
		if (lineMode)
			lineSet.setAttribute(name, value);
	}

	/**
	 * Accepts only a single TextValue component; anything else prints an error and changes
	 * nothing. The value becomes the zoom or offset expression by name, and other names are
	 * ignored.
	 */
	public void setOptionList(String name, Vector expressionComponents)
	{
		if (expressionComponents.size() != 1)
		{
			System.out.println("Axis variable error");
			return;
		}
		if (!(expressionComponents.elementAt(0) instanceof TextValue))
		{
			System.out.println("Axis variable error");
			return;
		}

		if (name.equalsIgnoreCase("expr-trend-zoom"))
			expressionZoom = (TextValue) expressionComponents.elementAt(0);
		else if (name.equalsIgnoreCase("expr-trend-offset"))
			expressionOffset = (TextValue) expressionComponents.elementAt(0);
	}




	public boolean isSymbolBarEnabled() { return hasSymbolBar; }
	
	/**
	 * Defaults the name to Arial and stores it back into fontName. Only a weight of exactly 700
	 * makes the font bold, and the size is fontHeight, which is 0 if it was never set.
	 */
	public Font createFont()
	{
		int style = 0;
		
		if (fontName == null || fontName.length() == 0)
		  fontName = "Arial";

		if (fontWeight == 700)
			style |= Font.BOLD;
		if (fontItalic)
			style |= Font.ITALIC;
		
		return new Font(fontName, style, fontHeight);
	}
	
	public void computeRange(Graphics gr, ChartLayout layout, ChartPanel panel)
	{
		if (cachedFont == null)
			cachedFont = this.createFont();
	}
	
	protected abstract void layoutBounds(ChartPanel panel);

	public abstract void paintLabels(Graphics gr, ChartPanel panel);
	public abstract void paintTicks(Graphics gr, ChartPanel panel);
	protected abstract void paintContent(Graphics gr, ChartPanel panel);

	/**
	 * Draws the grid as the ticks unless a subclass overrides it.
	 */
	public void paintGrid(Graphics gr, ChartPanel panel)
	{ paintTicks(gr, panel); }
	
	/**
	 * Copies the settings into rtnRenderer. When this renderer has a symbol bar, the target gets a
	 * new bar, oriented by the target's own type. The line set is copied into the target's
	 * existing set. The cached font is not carried over, so the target builds its own on its first
	 * computeRange.
	 */
	protected void copyTo(RendererBase rtnRenderer)
	{
		rtnRenderer.fontColor = this.fontColor;
		rtnRenderer.fontName = this.fontName;
		rtnRenderer.fontHeight = this.fontHeight;
		rtnRenderer.fontWeight = this.fontWeight;
		rtnRenderer.fontCharSet = this.fontCharSet;
		rtnRenderer.fontItalic = this.fontItalic;
		rtnRenderer.fontUnderline = this.fontUnderline;
		rtnRenderer.fontStrikeOut = this.fontStrikeOut;

		rtnRenderer.labelStep = this.labelStep;

		rtnRenderer.enabled = this.enabled;
		rtnRenderer.symbolSize = this.symbolSize;
		rtnRenderer.symbolCount = this.symbolCount;
		
		if (this.hasSymbolBar)
		{
			rtnRenderer.hasSymbolBar = this.hasSymbolBar;
			if (rtnRenderer instanceof ScaleRenderer)
				rtnRenderer.symbolBar =	new NavigationBar(NavigationBar.VERTICAL);
			else
				rtnRenderer.symbolBar =	new NavigationBar(NavigationBar.HORIZONTAL);
		}

		if (this.lineSet != null)
			this.lineSet.copyTo(rtnRenderer.lineSet);
	}
}
