package renvaza.chart;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import renvaza.RenvaZa;
import renvaza.VisuPage;

/**
 * The button element: a raised 3-D box in its fill colour, drawn pressed while the mouse holds it
 * or while its toggle variable is set, with an optional bitmap (file-name) and its text.
 */
public class ButtonElement extends SimpleElement {

    protected String fileName = null;
    protected Image image = null;
    private boolean loadFailed = false;
    private boolean down = false;

    public ButtonElement(VisuPage page) {
        super(page);
    }

    public void setOption(String key, String value) {
        if (key.trim().equalsIgnoreCase("file-name")) {
            // The name is lower-cased before the directory and quotes are stripped, so the image
            // is looked up by its lower-case bare name.
            fileName = resolveFileName(value.toLowerCase());
        } else {
            super.setOption(key, value);
        }
    }

    protected void paintShape(Graphics g, Rectangle line) {
        Rectangle r = scaleRect(bounds);
        // pressed while the button is held or its toggle variable is set
        boolean pressed = down || (toggleExpr != null && evaluateCondition(toggleExpr));
        g.setColor(alarm ? alarmFillColor : fillColor);
        // the bevel lies inside the frame line
        drawFrame(g, r.x + 1, r.y + 1, r.width - 2, r.height - 2, pressed);
        // The load is tried once. A failure is remembered so it is not retried on every paint, and
        // no attempt is made until the online layer exists.
        if (fileName != null && image == null && !loadFailed && RenvaZa.getOnlineLayer() != null) {
            image = RenvaZa.getOnlineLayer().loadDefaultImage(fileName);
            loadFailed = image == null;
        }
        Rectangle inner = new Rectangle(bounds);
        // This is a design rectangle 2 units inside the bounds on each side; drawBitmap scales it.
        inner.grow(-2, -2);
        if (pressed) {
            // The image moves one unit down and right while pressed, together with the darkened
            // bevel.
            inner.translate(1, 1);
        }
        drawBitmap(g, RenvaZa.getInstance(), image, inner, 2, true);
        if (outlined) {
            g.setColor(alarm ? alarmFrameColor : frameColor);
            drawFrame(g, bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }

    public boolean handleMouseEvent(RenvaZa visu, int type, int x, int y, String key) {
        if (type == 0 || type == 1) {
            // A press sets down only on a visible, unlocked button; a release always clears it.
            down = type == 0 && visible && !isLocked();
            markChanged();
        }
        return super.handleMouseEvent(visu, type, x, y, key);
    }

    public Object clone() {
        ButtonElement c = new ButtonElement(null);
        copySimpleFields(c);
        c.fileName = fileName;
        // The copy shares the loaded image. loadFailed is not copied, so a copy without an image
        // tries to load it once again.
        c.image = image;
        return c;
    }
}
