/*
 * Places components at fixed offsets inside the container's insets. Each component's XYConstraints
 * sit in a table keyed by the component, filled when it is added with such constraints and emptied
 * when it is removed. layoutContainer and preferredLayoutSize resolve width and height the same
 * way, so the reported size fits what layout draws. A component without constraints is neither
 * moved nor counted in the size.
 */
package renvaza.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.Hashtable;

/**
 * Layout that places each component at its XYConstraints (x, y, width, height); a width or
 * height of 0 or less takes the component's preferred size.
 */
public class XYLayout implements LayoutManager2 {

  private Hashtable constraints = new Hashtable();

  public void addLayoutComponent(Component comp, Object constr) {
    // Any other constraint object, including the null of a plain add, registers nothing.
    if (constr instanceof XYConstraints) {
      constraints.put(comp, constr);
    }
  }

  public void addLayoutComponent(String name, Component comp) {
  }

  public void removeLayoutComponent(Component comp) {
    constraints.remove(comp);
  }

  public void layoutContainer(Container parent) {
    Insets in = parent.getInsets();
    Component[] comps = parent.getComponents();
    for (int i = 0; i < comps.length; i++) {
      XYConstraints c = (XYConstraints) constraints.get(comps[i]);
      // Such a component keeps whatever bounds it already has.
      if (c == null) continue;
      Dimension d = comps[i].getPreferredSize();
      // Example: left inset 5, x 10, width 0, preferred width 80 gives bounds x 15, width 80.
      comps[i].setBounds(in.left + c.x, in.top + c.y, c.width > 0 ? c.width : d.width, c.height > 0 ? c.height : d.height);
    }
  }

  public Dimension preferredLayoutSize(Container parent) {
    Insets in = parent.getInsets();
    Dimension size = new Dimension();
    Component[] comps = parent.getComponents();
    for (int i = 0; i < comps.length; i++) {
      XYConstraints c = (XYConstraints) constraints.get(comps[i]);
      if (c == null) continue;
      Dimension d = comps[i].getPreferredSize();
      // The size is the farthest right and bottom edge; x 10 with preferred width 80 needs 90.
      size.width = Math.max(size.width, c.x + (c.width > 0 ? c.width : d.width));
      size.height = Math.max(size.height, c.y + (c.height > 0 ? c.height : d.height));
    }
    // Insets are added once, after the largest extent is found.
    size.width += in.left + in.right;
    size.height += in.top + in.bottom;
    return size;
  }

  public Dimension minimumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
  }

  public Dimension maximumLayoutSize(Container parent) {
    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  public float getLayoutAlignmentX(Container parent) {
    return 0.5f;
  }

  public float getLayoutAlignmentY(Container parent) {
    return 0.5f;
  }

  public void invalidateLayout(Container target) {
  }
}
