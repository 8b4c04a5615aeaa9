/*
 * Draws a strip of seven 32-pixel buttons beside a chart panel and turns clicks on them into chart
 * changes. A vertical bar sits right of the plot area and either switches the layout mode or
 * resets accuracy and offset. A horizontal bar sits centred below it, steps or restarts playback
 * and changes the time zoom. paint places the bar and loads its images on the first call, and
 * handleMouse hit-tests the same rectangles, so paint must run before any mouse event. A press
 * only marks the button so it is drawn sunken, and a release performs the action of the button
 * under the pointer.
 */
package renvaza.chart;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Vector;

import renvaza.RenvaZa;
import renvaza.monitor.VisuMonitor;

/**
 * The NavigationBar provides navigation capabilities for the chart.
 * <br>Its buttons zoom and scroll the chart.
 *
 */
class NavigationBar {
  public static final int BUTTON_SIZE = 32;
  public static final int VERTICAL = 0;
  public static final int HORIZONTAL = 1;

  /**
   * Null until the first paint, which sets it from the panel area.
   */
  private Rectangle bounds = null;
  private int orientation = VERTICAL;
  private boolean visible = true;
  private boolean active = false;

  /**
   * Button images in button order; when an image is null, only the button frame is drawn.
   */
  private Vector images;

  /**
   * Index of the pressed button, drawn sunken; -1 when none is pressed.
   */
  private int selectedButton = -1;
  /**
   * Used as the image observer when drawing.
   */
  private RenvaZa applet = null;

  //******************************************************************************************
  //* Constructor
  //******************************************************************************************

  public NavigationBar(int orientation) {
    this.orientation = orientation;
    images = new Vector();
    applet = RenvaZa.getInstance();
  }

  //******************************************************************************************
  //* Operations
  //******************************************************************************************

  public boolean handleMouse(RenvaZa applet, int eventType, int x, int y, ChartPanel panel) {
    ScaleRenderer valueAxis = panel.getVerticalAxis();
    DisplayConfig timeAxis = panel.getHorizontalAxis();

    // The vertical bar consumes every event, hit or not, so this branch always returns true.
    if (orientation == VERTICAL) {

      // check for buttons
      Rectangle r = new Rectangle();

      // Button i starts 1 pixel below bounds.y + i * BUTTON_SIZE, the same offset paint uses.
      for (int i = 0; i < 7; i++) {
        r.x = bounds.x;
        r.y = bounds.y + i * BUTTON_SIZE + 1;
        r.width = BUTTON_SIZE;
        r.height = BUTTON_SIZE;

        if (r.contains(x, y)) {
          if (eventType == 0) {
            selectedButton = i;
            return true;
          } else if (eventType == 1) {
            selectedButton = -1;
            ChartLayout layout = panel.getLayout();

            // Every release first sets the layout range to the full value-axis span with a step of
            // a fifth of it, e.g. minimum 0 and maximum 100 give range 100 and step 20.
            double range = valueAxis.getMaximum() - valueAxis.getMinimum();

            layout.setRange(range, range / 5.0);

            // Buttons 0 to 5 pick a layout mode with two flags; button 6 sets the accuracy to 1000
            // and the offset to 0.
            switch (i) {
              case 0:
                layout.setMode(1, true, false);
                return true;

              case 1:
                layout.setMode(1, false, false);
                return true;

              case 2:
                layout.setMode(2, true, true);
                return true;

              case 3:
                layout.setMode(2, true, false);
                return true;

              case 4:
                layout.setMode(2, false, true);
                return true;

              case 5:
                layout.setMode(2, false, false);
                return true;

              case 6:
                layout.setAccuracy(1000.0);
                layout.setOffset(0.0);
                return true;

              default:
                return true;
            }
          } else {
            return true;
          }
        }
      }
    } else {
      // The horizontal bar ignores events on panels that are not of record type; on those that
      // are, it returns true for every event.
      if (!panel.isRecordType()) {
        return false;
      }

      // An adjustment panel reverses the direction of the four step buttons.
      boolean adjustment = panel.isAdjustmentType();

      Rectangle r = new Rectangle();

      for (int i = 0; i < 7; i++) {
        r.x = bounds.x + i * BUTTON_SIZE + 1;
        r.y = bounds.y;
        r.width = BUTTON_SIZE;
        r.height = BUTTON_SIZE;

        if (r.contains(x, y)) {
          if (eventType == 0) {
            selectedButton = i;
          }
          else if (eventType == 1) {
            selectedButton = -1;
            // Buttons 1 and 2 move by a fifth of the time step using integer division, e.g. step
            // 12 moves 2; buttons 0 and 3 move by the full step.
            int step = timeAxis.getTimeStep();

            switch (i) {
              case 0:
                if (adjustment) {
                  panel.updatePlayback(-(long) step, false);
                } else {
                  panel.updatePlayback((long) step, false);
                }
                break;

              case 1:
                if (adjustment) {
                  panel.updatePlayback(-(long) (step / 5), false);
                } else {
                  panel.updatePlayback((long) (step / 5), false);
                }
                break;

              case 2:
                if (adjustment) {
                  panel.updatePlayback((long) (step / 5), false);
                } else {
                  panel.updatePlayback(-(long) (step / 5), false);
                }
                break;

              case 3:
                if (adjustment) {
                  panel.updatePlayback((long) step, false);
                } else {
                  panel.updatePlayback(-(long) step, false);
                }
                break;

              case 4:
                // Button 4 passes a zero offset with the flag set.
                panel.updatePlayback(0L, true);
                break;

              case 5:
                // Zoom grows in steps of 100 and is capped at 1000, e.g. 950 becomes 1050 and is
                // then cut to 1000.
                if (timeAxis.getZoom() < 1000) {
                  timeAxis.setZoom(timeAxis.getZoom() + 100);
                }
                if (timeAxis.getZoom() > 1000) {
                  timeAxis.setZoom(1000);
                }
                break;

              case 6:
                // Zoom shrinks by 100 only while it is above 100, e.g. 300 becomes 200.
                if (timeAxis.getZoom() > 100) {
                  timeAxis.setZoom(timeAxis.getZoom() - 100);
                }
                break;
            }
          }
          // The search ends at the first button hit.
          break;
        }
      }
    }

    return true;
  }


  public void paint(Graphics g, ChartPanel panel) {
    // Each call takes BUTTON_SIZE off the width or height of the rectangle the panel returns as
    // its area, to leave room for the bar.
    if (orientation == VERTICAL) {
      panel.getArea().width -= BUTTON_SIZE;
    } else {
      panel.getArea().height -= BUTTON_SIZE;
    }

    // Bounds and images are set up only once, and later paints reuse them.
    if (bounds == null) {
      if (orientation == VERTICAL) {
        bounds = new Rectangle(panel.getArea());
        bounds.x = panel.getArea().x + panel.getArea().width;
        bounds.width = BUTTON_SIZE;

        if (images.size() == 0) {
          VisuMonitor guilayer = RenvaZa.getOnlineLayer();
          images.addElement(guilayer.loadDefaultImage("loupe__b.bmp"));
          images.addElement(guilayer.loadDefaultImage("loupe_b.bmp"));
          images.addElement(guilayer.loadDefaultImage("upup.bmp"));
          images.addElement(guilayer.loadDefaultImage("up.bmp"));
          images.addElement(guilayer.loadDefaultImage("down.bmp"));
          images.addElement(guilayer.loadDefaultImage("downdown.bmp"));
          images.addElement(guilayer.loadDefaultImage("home.bmp"));
        }
      } else {
        bounds = new Rectangle(panel.getArea());
        // The seven buttons are centred, e.g. an area at x 0 with width 400 gives bounds.x 200 -
        // 112 = 88.
        bounds.x = panel.getArea().x + panel.getArea().width / 2 - (BUTTON_SIZE * 7 / 2);
        bounds.y = panel.getArea().y + panel.getArea().height;
        bounds.height = BUTTON_SIZE;

        if (images.size() == 0) {
          VisuMonitor guilayer = RenvaZa.getOnlineLayer();
          images.addElement(guilayer.loadDefaultImage("leftleft.bmp"));
          images.addElement(guilayer.loadDefaultImage("left.bmp"));
          images.addElement(guilayer.loadDefaultImage("right.bmp"));
          images.addElement(guilayer.loadDefaultImage("rightrig.bmp"));

          // The fifth image depends on the panel's adjustment type, as the stepping direction
          // does.
          if (panel.isAdjustmentType()) {
            images.addElement(guilayer.loadDefaultImage("rightest.bmp"));
          } else {
            images.addElement(guilayer.loadDefaultImage("leftest.bmp"));
          }

          images.addElement(guilayer.loadDefaultImage("loupe_b.bmp"));
          images.addElement(guilayer.loadDefaultImage("loupe__b.bmp"));
        }
      }
    }

    // draw buttons

    Rectangle r = new Rectangle();

    // Buttons are drawn only while visible, and each frame is a pixel or two smaller than its hit
    // rectangle; a pressed button is drawn sunken with its image shifted one more pixel right and
    // down.
    if (visible) {
      int count = 7;

      for (int i = 0; i < count; i++) {
        if (orientation == VERTICAL) {
          r.x = bounds.x;
          r.y = bounds.y + i * BUTTON_SIZE + 1;
          r.width = BUTTON_SIZE - 2;
          r.height = BUTTON_SIZE - 1;
        } else {
          r.x = bounds.x + i * BUTTON_SIZE + 1;
          r.y = bounds.y - 1;
          r.width = BUTTON_SIZE - 1;
          r.height = BUTTON_SIZE;
        }

        g.setColor(AbstractGrid.BACKGROUND_COLOR);
        ControlPart.drawFrame(g, r.x, r.y, r.width, r.height, selectedButton == i);
        Image image = (Image) images.elementAt(i);

        if (image != null) {
          int w = image.getWidth(applet);
          int h = image.getHeight(applet);

          if (selectedButton == i) {
            g.drawImage(image, r.x + 2, r.y + 2, w, h, applet);
          } else {
            g.drawImage(image, r.x + 1, r.y + 1, w, h, applet);
          }
        }
      }
    }
  }
}
