package renvaza.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;

import renvaza.RenvaZa;

/**
 * Base of the dialogs opened over the visualisation (RenvaZa.openPanel): lays out its controls
 * at positions given for the default size, shrunk to fit the visualisation's area, and draws the
 * dialog frame before the subclass paints its content.
 */
public abstract class DialogPanel extends Panel {

  protected RenvaZa visu;
  protected int panelId;
  /** the scaled panel size */
  protected Dimension size;
  /** folder icon of the file dialog; none is shipped, a null image draws nothing */
  Image iconImage;

  private double scale = 1.0;
  private Dimension area;
  private Rectangle innerRect;
  private Rectangle outerRect;
  private Rectangle visibleArea;

  protected DialogPanel(XYLayout layout, RenvaZa visu, int panelId) {
    setLayout(layout);
    this.visu = visu;
    this.panelId = panelId;
    setBackground(Color.lightGray);
    Dimension def = getDefaultSize();
    // Without a visualisation the area is empty and falls back to the default size.
    area = visu != null ? visu.getSize() : new Dimension();
    // only ever shrinks; an area not laid out yet leaves the default size
    if (area.width <= 0 || area.height <= 0) {
      area = def;
    }
    // Example: area 155x300, default 310x150 gives min(0.5, 2.0) = 0.5.
    scale = Math.min(1.0, Math.min((double) area.width / def.width, (double) area.height / def.height));
    // Runs during construction, before subclass fields are set, so getDefaultSize must not depend
    // on them.
    size = getScaledSize();
  }

  /**
   * Sets the frame rectangle and the outer rectangle, both unscaled.
   */
  public void setLayoutRects(Rectangle inner, Rectangle outer) {
    innerRect = inner;
    outerRect = outer;
  }

  public XYConstraints createScaledComponent(int x, int y, int w, int h) {
    return new XYConstraints(scaleRect(new Rectangle(x, y, w, h)));
  }

  public double getScale() {
    return scale;
  }

  public Rectangle scaleRect(Rectangle r) {
    ScaleMetrics m = new ScaleMetrics(r.x, r.y, r.width, r.height, getDefaultSize(), area);
    return new Rectangle(m.getScaledX(), m.getScaledY(), m.getScaledWidth(), m.getScaledHeight());
  }

  /**
   * Called after all controls are added.
   */
  public void initLayout() {
    setSize(size);
    validate();
  }

  /**
   * Lays out the controls before their fonts are fitted; the container's own method must be
   * called holding the tree lock.
   */
  protected void validateTree() {
    synchronized (getTreeLock()) {
      super.validateTree();
    }
  }

  /**
   * Draws a sunken frame of the given thickness.
   */
  public void drawBorder(Graphics g, Rectangle r, int thickness) {
    g.setColor(getBackground());
    for (int i = 0; i < thickness; i++) {
      // Each ring is inset one pixel. The -1 is needed because draw3DRect covers width + 1 pixels.
      g.draw3DRect(r.x + i, r.y + i, r.width - 2 * i - 1, r.height - 2 * i - 1, false);
    }
  }

  public void paint(Graphics g) {
    g.setColor(getBackground());
    g.fillRect(0, 0, size.width, size.height);
    if (outerRect != null) {
      Rectangle o = scaleRect(outerRect);
      // Same -1 as in drawBorder.
      g.draw3DRect(o.x, o.y, o.width - 1, o.height - 1, true);
    }
    if (innerRect != null) {
      Rectangle i = scaleRect(innerRect);
      g.draw3DRect(i.x, i.y, i.width - 1, i.height - 1, true);
    }
    // Content is drawn before super.paint, so child components paint over it.
    paintContent(g);
    super.paint(g);
  }

  protected abstract void paintContent(Graphics g);

  protected abstract Dimension getDefaultSize();

  public Dimension getScaledSize() {
    Dimension d = getDefaultSize();
    return scaleRect(new Rectangle(d)).getSize();
  }

  public void setVisibleArea(Rectangle r) {
    visibleArea = r;
  }

  public Rectangle getVisibleArea() {
    return visibleArea;
  }
}
