package renvaza.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import renvaza.RenvaZa;
import renvaza.monitor.VisuMonitor;

/**
 * The tooltip box: shown as the page's overlay element below the pointer while it rests on an
 * element with a tooltip, in the TOOLTIPFONT. Its last screen rectangle is kept, so the page
 * redraws that area on the next frame.
 */
public class OverlayArea extends ControlPart {

    /**
     * Static, because only one tooltip shows at a time, whichever instance drew it.
     */
    private static Rectangle lastBounds = new Rectangle();

    private ControlPart owner;
    private String text;
    private int x, y;

    public OverlayArea(ControlPart owner, String text, int x, int y) {
        super(null);
        this.owner = owner;
        this.text = text;
        this.x = x;
        this.y = y;
    }

    /** The screen rectangle of the last drawn tooltip. */
    public static Rectangle getLastBounds() {
        return lastBounds;
    }

    /**
     * Called on every mouse move over an element: shows the element's tooltip while the pointer is
     * over it and takes it away when the pointer leaves.
     */
    static void track(ControlPart element, String text, boolean over, int x, int y, RenvaZa visu) {
        ControlPart current = getOverlayElement();
        // The tooltip counts as shown only when the overlay is a tooltip owned by this same
        // element.
        boolean shown = current instanceof OverlayArea && ((OverlayArea) current).owner == element;
        if (over && text != null && text.length() > 0) {
            if (!shown) {
                // The tooltip is not recreated while it is shown, so the box stays where the
                // pointer first entered.
                setOverlayElement(new OverlayArea(element, text, x, y));
            }
        } else if (shown) {
            setOverlayElement(null);
        } else {
            // With nothing changed, no repaint is requested.
            return;
        }
        visu.doRepaint();
    }

    /** Draws the box in screen coordinates, kept inside the window. */
    public void drawOverlay(Graphics g, VisuMonitor monitor) {
        RenvaZa visu = RenvaZa.getInstance();
        Font font = AlarmTableElement.parseFont(visu.GetTooltipFont());
        // When parseFont gives null, a 12-point Arial is used.
        g.setFont(font == null ? new Font("Arial", Font.PLAIN, 12) : font);
        FontMetrics fm = g.getFontMetrics();
        // The box starts 20 below the pointer, with 3 pixels of padding each side and 2 above and
        // below the text.
        Rectangle r = new Rectangle(x, y + 20, fm.stringWidth(text) + 6, fm.getHeight() + 4);
        // The box is kept within the window's width; a box wider than the window starts at 0.
        r.x = Math.max(0, Math.min(r.x, visu.getSize().width - r.width - 1));
        if (r.y + r.height >= visu.getSize().height) {
            // When the box would reach the bottom edge, it flips above the pointer.
            r.y = y - r.height - 4;
        }
        g.setColor(new Color(255, 255, 225));
        g.fillRect(r.x, r.y, r.width, r.height);
        g.setColor(Color.black);
        g.drawRect(r.x, r.y, r.width, r.height);
        g.drawString(text, r.x + 3, r.y + 2 + fm.getAscent());
        // drawRect covers width + 1 by height + 1 pixels, so the kept area is one larger.
        lastBounds = new Rectangle(r.x, r.y, r.width + 1, r.height + 1);
    }
}
