/*
 * Shrinks the fonts of a container's children so their text fits. A static probe checks by
 * reflection whether Font offers getStringBounds. If it does not, every child gets a fixed 8-point
 * Arial. Otherwise computeFont measures each Button and Label with fitFont and keeps the smallest
 * size that fits, and that single font is applied to all children or to all but an excluded set.
 */
package renvaza.util;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.lang.reflect.Method;
import java.util.Vector;

public final class LayoutHelper
{
  static
  {
    detectVm();
  }
  /**
   * Declared without an initializer, so it keeps the value detectVm assigned in the static block
   * above.
   */
  private static boolean simpleScaling;

  public static void scaleFonts(Container cont)
  {
    FontScaler.applyScaledFont(cont);
  }

  public static void scaleFontsExcept(Container cont, Component[] excluded)
  {
    FontScaler.applyFontExcept(cont, excluded);
  }

  // detect JVM
  private static void detectVm()
  {
    try
    {
      // Looks the method up by name so that no call to getStringBounds is needed; if any exception
      // occurs, simpleScaling stays false.
      Class fontClass = Class.forName("java.awt.Font");
      Method[] methods = fontClass.getMethods();
      for (int i = 0; i < methods.length; i++)
      {
	if (methods[i].getName().equals("getStringBounds"))
	{
	  simpleScaling = false;
	  return;
	}
      }
      // this method is not available, we must be in microsoft vm than
      simpleScaling = true;
      System.out.println("ScalingUtils: Microsoft VM detected, using simple code for scaling dialogs");
    }
    catch (Exception e)
    {
    }
  }

  private static class FontScaler
  {
    public static void applyScaledFont(Container cont)
    {
      // Every child receives the font, including components that computeFont skips because they
      // are neither Button nor Label.
      Font useFont = chooseFont(cont, cont.getComponents());
      for (int i = 0; i < cont.getComponentCount(); i++)
	cont.getComponent(i).setFont(useFont);
    }

    public static void applyFontExcept(Container cont, Component[] excluded)
    {
      Container dummy = new Container();
      Vector v = new Vector();
      for (int i = 0; i < cont.getComponentCount(); i++)
      {
	Component comp = cont.getComponent(i);
	boolean ok = true;
	for (int j = 0; j < excluded.length; j++)
	{
	  if (comp == excluded[j])
	  {
	    ok = false;
	    break;
	  }
	}
	if (ok)
	{
	  v.addElement(comp);
	}
      }
      // Only non-excluded children feed the size computation, and the loop below applies the
      // result to the same set, so excluded components keep their own fonts.
      Font useFont = chooseFont(cont, (Component[]) v.toArray(new Component[]
	  {
      }));

      for (int i = 0; i < cont.getComponentCount(); i++)
      {
	Component comp = cont.getComponent(i);
	boolean ok = true;
	for (int j = 0; j < excluded.length; j++)
	{
	  if (comp == excluded[j])
	  {
	    ok = false;
	    break;
	  }
	}
	if (ok)
	{
	  comp.setFont(useFont);
	}
      }
    }

    /**
     * Starts from 12-point Arial; an empty array returns it directly. Each Button or Label is
     * fitted from its own font, or from the running base if it has none. The size never rises
     * above 12; for example, fits of 10 and 8 give 8.
     */
    public static Font computeFont(Component[] components)
    {
      Font baseFont = new Font("Arial", Font.PLAIN, 12);
      float fontSize = baseFont.getSize();
      if (components.length == 0)
	return baseFont;
      for (int i = 0; i < components.length; i++)
      {
	Component comp = components[i];
	Font labelFont = null;
	if (comp instanceof Button)
	{
	  Button button = (Button) comp;
	  labelFont = fitFont(button.getLabel(), (button.getFont() != null) ? button.getFont() : baseFont, button.getBounds());
	} else if (comp instanceof Label)
	{
	  Label label = (Label) comp;
	  labelFont = fitFont(label.getText(), (label.getFont() != null) ? label.getFont() : baseFont, label.getBounds());
	} else
	{
	  continue;
	}
	fontSize = Math.min(labelFont.getSize(), fontSize);
	baseFont = new Font(baseFont.getName(), baseFont.getStyle(), (int) fontSize);

      }
      return new Font(baseFont.getName(), baseFont.getStyle(), (int) fontSize);
    }

    /**
     * Measures text with an identity render context. It returns the font unchanged if the text is
     * already strictly smaller than the bounds, or if either bound is zero. Otherwise it drops one
     * point at a time; for example, text 60 wide in a 52-wide button at 12 points steps down until
     * its width is under 52.
     */
    public static Font fitFont(String text, Font baseFont, Rectangle fitInBounds)
    {
      FontRenderContext renderContext = new FontRenderContext(AffineTransform.getScaleInstance(1, 1), false, false);
      Dimension d = baseFont.getStringBounds(text,
	      renderContext).getBounds().getSize();
      // check if we are already ok
      if ((d.width < fitInBounds.width && d.height < fitInBounds.height) || fitInBounds.width == 0 || fitInBounds.height == 0)
	return baseFont;
      // no, we need to scale
      while ((d.width >= fitInBounds.width || d.height >= fitInBounds.height))
      {
	baseFont = new Font(baseFont.getName(), baseFont.getStyle(), baseFont.getSize() - 1);
	d = baseFont.getStringBounds(text,
		renderContext).getBounds().getSize();
      }
      return baseFont;
    }

    // decide which algorithm to use to adjust the font size
    // the simple algorithm is used for microsoft VM
    private static Font chooseFont(Container cont, Component[] comps)
    {
      // Used when getStringBounds is unavailable, since fitFont relies on that method.
      if (simpleScaling)
      {
	return new Font("Arial", Font.PLAIN, 8); // 8 points
      }
      else
      {
	return computeFont(comps);
      }
    }
  }
}
