/*
 * Groups child parts so that they paint, hit-test, take mouse and key events, move and bind to
 * tables as one element. paint works out the group's offset as an enclosing group's offset plus
 * its own offset expressions, then paints each child with the group passed in, so children read
 * that offset through getOffsetX and getOffsetY; afterwards the group's bounds become the union of
 * the children's bounds. A press goes to the topmost child under the pointer and is remembered, so
 * the matching release reaches the same child. update, refresh, init, loadCredits and setPage run
 * the group's own step first and then each child's, while reset only forwards to the children.
 */
package renvaza.chart;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Vector;

import renvaza.RenvaZa;
import renvaza.VisuPage;
import renvaza.monitor.VisuMonitor;

/**
 * The group element: a container of elements that are drawn, hit, dragged and bound together and
 * move with the group's expr-x-pos/expr-y-pos. It passes itself to its children's paint, so they
 * take their place from the group's offset.
 */
public class DynamicTextElement extends ControlPart {

    /**
     * Kept in paint order: later children are drawn over earlier ones, and childAt searches from
     * the end, so a later child is hit first.
     */
    protected Vector children = new Vector();
    /**
     * Set only while paint runs on a visible group, so they hold the last painted offset and stay
     * 0 until the first visible paint.
     */
    private int offsetX = 0, offsetY = 0;
    /**
     * The child that took the last press (type 0); a release (type 1) goes to it and clears it.
     */
    private ControlPart pressedChild = null;

    public DynamicTextElement(VisuPage page) {
        super(page);
    }

    public void addChild(ControlPart child) {
        children.addElement(child);
    }

    private ControlPart child(int i) {
        return (ControlPart) children.elementAt(i);
    }

    /** The group's current translation in design coordinates, an enclosing group's included. */
    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    /** Binds the children to the tables, as the page does for its own elements. */
    public void applyGroupTables(Hashtable vars, Hashtable texts) {
        for (int i = 0; i < children.size(); i++) {
            ControlPart c = child(i);
            // Element children bind through applyElementTables, nested groups recurse into their
            // own children, and every child then also gets applyTables.
            if (c instanceof ControlElement) {
                ((ControlElement) c).applyElementTables(vars, texts);
            }
            if (c instanceof DynamicTextElement) {
                ((DynamicTextElement) c).applyGroupTables(vars, texts);
            }
            c.applyTables(vars, texts);
        }
    }

    public void paint(Graphics g, VisuMonitor monitor, DynamicTextElement group, Vector dirtyRects) {
        // Only a top-level group updates its own state here; a nested group is updated by its
        // parent's loop below before its paint is called.
        if (group == null) {
            updateState(monitor);
        }
        if (visible) {
            // Example: an enclosing group at offset 10 and an own expr-x-pos of 5 give offsetX 15,
            // which each child adds to its position.
            offsetX = (group == null ? 0 : group.getOffsetX()) + intValue(offsetXExpr, 0);
            offsetY = (group == null ? 0 : group.getOffsetY()) + intValue(offsetYExpr, 0);
            Rectangle area = null;
            for (int i = 0; i < children.size(); i++) {
                ControlPart c = child(i);
                // Children are updated here because they are painted with a non-null group and so
                // skip their own updateState call.
                c.updateState(monitor);
                c.paint(g, monitor, this, dirtyRects);
                // normalize works on a copy, never on the child's own bounds object.
                Rectangle b = new Rectangle(c.bounds);
                normalize(b);
                area = area == null ? b : area.union(b);
            }
            // A group without children keeps the bounds it had before.
            if (area != null) {
                bounds = area;
            }
        }
        finishPaint();
    }

    /** The children's design area moved by the offset the group will have on its next paint. */
    private Rectangle nextArea() {
        Rectangle r = getBoundingRect();
        r.translate(intValue(offsetXExpr, 0), intValue(offsetYExpr, 0));
        return scaleRect(r);
    }

    public void setAllocations(Vector dirtyRects) {
        // The area is the children's design area moved by the group's own offset expressions only,
        // then scaled to the screen.
        if (isVisualPending()) {
            // both where the group was drawn and where it moves to
            dirtyRects.addElement(nextArea());
        }
        super.setAllocations(dirtyRects);
        for (int i = 0; i < children.size(); i++) {
            child(i).setAllocations(dirtyRects);
        }
    }

    public boolean hasVisuals() {
        for (int i = 0; i < children.size(); i++) {
            if (child(i).hasVisuals()) {
                return true;
            }
        }
        return super.hasVisuals();
    }

    public void update() {
        super.update();
        for (int i = 0; i < children.size(); i++) {
            child(i).update();
        }
    }

    public void refresh() {
        super.refresh();
        for (int i = 0; i < children.size(); i++) {
            child(i).refresh();
        }
    }

    public void init() {
        super.init();
        for (int i = 0; i < children.size(); i++) {
            child(i).init();
        }
    }

    public void reset() {
        for (int i = 0; i < children.size(); i++) {
            child(i).reset();
        }
    }

    public void loadCredits(Vector list) {
        super.loadCredits(list);
        for (int i = 0; i < children.size(); i++) {
            child(i).loadCredits(list);
        }
    }

    public void setPage(VisuPage page) {
        super.setPage(page);
        for (int i = 0; i < children.size(); i++) {
            child(i).setPage(page);
        }
    }

    public boolean contains(int x, int y) {
        // An invisible group, or one with no child under the point, is never hit.
        return visible && childAt(x, y) != null;
    }

    /** The topmost child under the point, or null. */
    private ControlPart childAt(int x, int y) {
        for (int i = children.size() - 1; i >= 0; i--) {
            if (child(i).contains(x, y)) {
                return child(i);
            }
        }
        return null;
    }

    public boolean isSelectable() {
        for (int i = 0; i < children.size(); i++) {
            // One selectable child makes the group selectable exactly while it is visible.
            if (child(i).isSelectable()) {
                return visible;
            }
        }
        return super.isSelectable();
    }

    /** The press goes to the child under the pointer, the release to the child that was pressed. */
    public boolean handleMouseEvent(RenvaZa visu, int type, int x, int y, String key) {
        if (!visible) {
            return false;
        }
        boolean done = super.handleMouseEvent(visu, type, x, y, key);
        // A release goes to the pressed child even when the pointer has moved off it; every other
        // event goes to the child under the point.
        ControlPart c = type == 1 ? pressedChild : childAt(x, y);
        // x and y of -1 together with a key mark typed text rather than a pointer event.
        if (x == -1 && y == -1 && key != null) {
            // typed text goes to the child with text input
            c = inputChild();
        }
        if (type == 0) {
            pressedChild = c;
        } else if (type == 1) {
            pressedChild = null;
        }
        return (c != null && c.handleMouseEvent(visu, type, x, y, key)) || done;
    }

    private ControlPart inputChild() {
        for (int i = 0; i < children.size(); i++) {
            // The first child of type 4 takes the text input.
            if (child(i).getType() == 4) {
                return child(i);
            }
        }
        return null;
    }

    public int getType() {
        // Reporting type 4 when any child takes text makes the page route typed text to this
        // group.
        return inputChild() != null ? 4 : super.getType();
    }

    /** Space on the focused group operates its first child that can be operated. */
    public boolean handleSpaceKey(boolean released, String key) {
        // Without focus the loop does not run and the key goes to the base handling.
        for (int i = 0; i < children.size() && hasFocus(); i++) {
            ControlPart c = child(i);
            if (c.isSelectable()) {
                Rectangle r = new Rectangle(c.bounds);
                normalize(r);
                // Turns the key into a press (0) or a release (1) at the centre of the child's
                // normalized bounds.
                return c.handleMouseEvent(RenvaZa.getInstance(), released ? 1 : 0, r.x + r.width / 2, r.y + r.height / 2, key);
            }
        }
        return super.handleSpaceKey(released, key);
    }

    public boolean isMouseOver(int x, int y, int rawX, int rawY, RenvaZa visu) {
        boolean over = false;
        for (int i = 0; i < children.size(); i++) {
            ControlPart c = child(i);
            // Every child is asked, so each can track its tooltip; the cursor of the last child
            // under the pointer wins.
            if (c.isMouseOver(x, y, rawX, rawY, visu) && visible) {
                over = true;
                setElementCursor(c.getMouseCursor());
            }
        }
        return over;
    }

    public boolean handleDrag(int x, int y, RenvaZa visu) {
        boolean done = false;
        for (int i = 0; i < children.size(); i++) {
            // Every child gets the drag, and each one that takes it is marked changed.
            if (child(i).handleDrag(x, y, visu)) {
                child(i).markChanged();
                done = true;
            }
        }
        return done;
    }

    public void move(int dx, int dy) {
        super.move(dx, dy);
        for (int i = 0; i < children.size(); i++) {
            child(i).move(dx, dy);
        }
    }

    /** The union of the children's design rectangles. */
    public Rectangle getBoundingRect() {
        Rectangle r = null;
        for (int i = 0; i < children.size(); i++) {
            Rectangle b = child(i).getBoundingRect();
            r = r == null ? b : r.union(b);
        }
        // Falls back to the base rectangle when there are no children.
        return r == null ? super.getBoundingRect() : r;
    }

    public Object clone() {
        DynamicTextElement c = new DynamicTextElement(null);
        copyPartFields(c);
        for (int i = 0; i < children.size(); i++) {
            ControlPart cc = (ControlPart) child(i).clone();
            // Each cloned child is given this group's page.
            cc.setPage(page);
            c.addChild(cc);
        }
        return c;
    }
}
