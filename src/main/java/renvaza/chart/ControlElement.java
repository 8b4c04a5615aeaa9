/*
 * Embeds a nested page of child elements inside this element's bounds and passes painting, visual
 * allocation, keyboard and mouse work on to those children. The methods that paint, allocate
 * visuals or handle input wrap their child calls in setScaling and a popTransform taking the same
 * arguments, so children work in the page's own coordinates; originalFrame selects which pair of
 * arguments is used. selectedIndex records which child has keyboard focus: setFocus and selectNext
 * set it, and focusLost clears it. Only while it is -1 can the element itself be the active
 * target. setOption loads the nested visualisation, sets the frame flags and records placeholder
 * entries.
 */
package renvaza.chart;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Shape;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import renvaza.VisuParent;
import renvaza.RenvaZa;
import renvaza.VisuPage;
import renvaza.monitor.VisuMonitor;

/**
 * Visualisations elements used in controls
 * 
 */

public class ControlElement extends ChartBase implements VisuParent {

    /**
     * The nested page whose elements this element draws and forwards input to. It stays null when
     * the visualisation could not be loaded, and most methods below return early in that case.
     */
    protected VisuPage visualList;

    protected String visualisationName;

    /**
     * Index in visualList of the child that holds keyboard focus, or -1 when no child does.
     */
    protected int selectedIndex = -1;

    protected boolean showFrame;

    /**
     * When set, painting is clipped to bounds, and mouse tests outside bounds report no hit.
     */
    protected boolean clipFrame;

    /**
     * True keeps the nested page at its own size, inset one pixel from the top-left of bounds.
     * False stretches the page over bounds.
     */
    protected boolean originalFrame = false;

    protected boolean masterLayer = false;

    private Hashtable savedClips = null;

    private Hashtable savedStates = null;

    /**
     * Maps lower-cased entry names to values set through the placeholderentry option. Clones share
     * this same table, because clone copies the reference.
     */
    Hashtable placeholderEntries = new Hashtable();

    public ControlElement(VisuPage visualList) {
        super(visualList);
    }

    /**
     * Option names are matched ignoring case, and unknown ones go to the base class. Boolean
     * options become true only for the text "true" in any case, as Boolean parsing does; any other
     * text, including null, gives false.
     */
    public void setOption(String var, String val) {
        if (var.equalsIgnoreCase("name")) {
            visualisationName = stripQuotes(val);
            // Setting the name asks the RenvaZa singleton to load that visualisation, passing this
            // element as the parent.
            RenvaZa.getInstance().loadVisualisation(visualisationName, null, null, this, false, "");
        } else if (var.equalsIgnoreCase("show-frame")) {
            showFrame = new Boolean(val).booleanValue();
        } else if (var.equalsIgnoreCase("clip-frame")) {
            clipFrame = new Boolean(val).booleanValue();
        } else if (var.equalsIgnoreCase("iso-frame")) {
            isoFrame = new Boolean(val).booleanValue();
        } else if (var.equalsIgnoreCase("original-frame")) {
            originalFrame = new Boolean(val).booleanValue();
        } else if (var.equalsIgnoreCase("master-layer")) {
            masterLayer = new Boolean(val).booleanValue();
        } else if (var.equalsIgnoreCase("placeholderentry")) {
            String name, value;
            // Splits on commas. The first token is the name, lower-cased but not trimmed; the
            // remaining tokens are lower-cased, trimmed and joined again with commas. For example,
            // "Unit, KG , M" stores key "unit" with value "kg,m".
            StringTokenizer strTokenizer = new StringTokenizer(val, ",");

            // An empty value, or one made only of commas, has no tokens, so nothing is stored.
            if (strTokenizer.countTokens() == 0) {
                return;
            }

            // A name with no value is stored with an empty string, so a lookup returns "" rather
            // than null.
            if (strTokenizer.countTokens() == 1) {
                name = strTokenizer.nextToken().toLowerCase();
                value = "";
                placeholderEntries.put(name, value);
                return;
            }

            name = strTokenizer.nextToken().toLowerCase();
            value = strTokenizer.nextToken().toLowerCase().trim();
            while (strTokenizer.hasMoreTokens()) {
                value += "," + strTokenizer.nextToken().toLowerCase().trim();
            }
            placeholderEntries.put(name, value);
        } else {
            super.setOption(var, val);
        }
    }

    public boolean isMasterLayer() {
        return masterLayer;
    }

    /**
     * Lower-cases the key to match how names are stored, and returns null for a name that was
     * never set.
     */
    public String getPlaceholderEntry(String key) {
        return (String) placeholderEntries.get(key.toLowerCase());
    }

    /**
     * The nested page's elements are initialised before the base class.
     */
    public void init() {
        if (visualList != null) {
            visualList.initElements();
        }
        super.init();
    }

    /**
     * A page switch resets the nested page's elements as well.
     */
    public void reset() {
        if (visualList != null) {
            visualList.resetElements();
        }
        super.reset();
    }

    /**
     * Selectable itself or through a selectable child.
     */
    public boolean isSelectable() {
        if (super.isSelectable()) {
            return true;
        }
        // Children count only while this element is visible and its page exists.
        for (int i = 0; visible && visualList != null && i < visualList.size(); i++) {
            if (visualList.getElement(i).isSelectable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the nested visualisation could not be loaded.
     */
    public boolean isInvalid() {
        return visualList == null;
    }

    /**
     * Computes bounds, normalises them and optionally keeps them proportional. Then it draws the
     * bitmap and each child under the nested transform, and draws decorations and the frame in
     * outer coordinates. When an override element is given, the bounds come from it and
     * updateState is skipped.
     */
    public void paint(Graphics g, VisuMonitor monitor, DynamicTextElement override, Vector dirtyRects) {

        if (visualList == null) {
            return;
        }

        if (override == null) {
            updateState(monitor);
        }

        if (visible) {

            if (override == null) {
                computeBounds();
            } else {
                computeBoundsFrom(override);
            }

            // A negative width means the rectangle was measured from its right edge. For example,
            // x 100 with width -40 becomes x 60 with width 40; height is handled the same way
            // below.
            if (bounds.width < 0) {
                bounds.width = -bounds.width;
                bounds.x -= bounds.width;
            }

            if (bounds.height < 0) {
                bounds.height = -bounds.height;
                bounds.y -= bounds.height;
            }

            // Example: bounds of 300 by 100 over a 600 by 400 page give f = min(0.5, 0.25) = 0.25,
            // so the bounds become 150 by 100. The top-left corner stays in place, and the casts
            // truncate.
            if (isoFrame && !originalFrame && visualList.getSize() != null) {
                // Keeps the proportions of the nested page inside the frame.
                double f = Math.min((double) bounds.width / visualList.getSize().x, (double) bounds.height / visualList.getSize().y);
                bounds.width = (int) (visualList.getSize().x * f);
                bounds.height = (int) (visualList.getSize().y * f);
            }

            // The previous clip is kept so it can be restored after the frame contents and
            // decorations are drawn, which means decorations are clipped too.
            Shape oldClip = g.getClip();

            if (clipFrame) {
                // Maps design coordinates to screen coordinates as coord * scaled / design +
                // offset. For example, x=100 with scaleX 800, baseWidth 400 and offsetX 10
                // gives 210. Width and height are taken as scaled end minus scaled start, so they
                // match the scaled edges.
                int startX = (int) (bounds.x * ControlPart.scaleX / ControlPart.baseWidth + ControlPart.offsetX);
                int startY = (int) (bounds.y * ControlPart.scaleY / ControlPart.baseHeight + ControlPart.offsetY);
                g.setClip(startX, startY,
                        (int) ((bounds.x + bounds.width) * ControlPart.scaleX / ControlPart.baseWidth
                                + ControlPart.offsetX) - startX,
                        (int) ((bounds.y + bounds.height) * ControlPart.scaleY / ControlPart.baseHeight
                                + ControlPart.offsetY) - startY);
            }

            synchronized (new Object()) {
                // The page bitmap, when present, is drawn first, so the children appear on top of
                // it.
                if (visualList.getBitmap() != null) {
                    drawBitmap(g, RenvaZa.getInstance(), visualList.getBitmap(), bounds, 3, false);
                }

                // Every setScaling in this class is paired with a popTransform taking the same
                // arguments. Keep the two in step. With originalFrame the page keeps its own size,
                // inset by one pixel. Otherwise it is stretched over bounds, one pixel wider.
                if (originalFrame) {
                    setScaling(visualList.getSize().x, visualList.getSize().y, bounds.x + 1, bounds.y + 1, bounds.x + visualList.getSize().x - 1, bounds.y
                            + visualList.getSize().y, false);
                } else {
                    setScaling(visualList.getSize().x, visualList.getSize().y, bounds.x, bounds.y, bounds.x + bounds.width + 1, bounds.y + bounds.height, false);
                }

                // Children are painted in index order, so later ones cover earlier ones.
                for (int i = 0; i < visualList.size(); i++) {
                    ((ControlPart) visualList.elementAt(i)).paint(g, monitor, null, dirtyRects);
                }

                // The focused child's overlay is drawn inside the nested transform, so it lines up
                // with the child.
                if (selectedIndex >= 0 && hasFocus()) {
                    visualList.getElement(selectedIndex).drawOverlay(g, monitor);
                }

                if (originalFrame) {
                    popTransform(visualList.getSize().x, visualList.getSize().y, bounds.x + 1, bounds.y + 1, bounds.x + visualList.getSize().x - 1, bounds.y
                            + visualList.getSize().y, false);
                } else {
                    popTransform(visualList.getSize().x, visualList.getSize().y, bounds.x, bounds.y, bounds.x + bounds.width + 1, bounds.y + bounds.height, false);
                }
            }

            // Decorations are drawn after popTransform, so they use this element's own
            // coordinates.
            paintDecorations(g, monitor, bounds);

            if (clipFrame) {
                g.setClip(oldClip);
            }

            if (showFrame) {
                g.setColor(frameColor);
                // Bounds shrink by one pixel in each direction before the frame is drawn, and the
                // field keeps that change after paint returns.
                bounds.width--;
                bounds.height--;
                drawFrame(g, bounds.x, bounds.y, bounds.width, bounds.height);
            }
        }

        // Reached whenever a page exists, including when the element is invisible.
        finishPaint();
    }

    /**
     * Also makes this element the page's parent. A null page throws here, because setParent is
     * called on it.
     */
    public void setVisualList(VisuPage visualList) {
        this.visualList = visualList;
        this.visualList.setParent(this);
    }

    public VisuPage getVisualList() {
        return visualList;
    }

    /**
     * While a child is focused, callers see that child's type instead of this element's type, and
     * this also changes the cursor choice in isMouseOver.
     */
    public int getType() {
        if (selectedIndex >= 0) {
            return visualList.getElement(selectedIndex).getType();
        }
        return super.getType();
    }

    /**
     * Draws this element's own overlay only when it has focus and no child is selected. Otherwise
     * it enters the nested transform and draws the selected child's overlay, drawing nothing if no
     * child is selected.
     */
    public void drawOverlay(Graphics g, VisuMonitor monitor) {
        if (selectedIndex == -1 && hasFocus()) {
            super.drawOverlay(g, monitor);
        } else {

            synchronized (new Object()) {
                if (originalFrame) {
                    setScaling(visualList.getSize().x, visualList.getSize().y, bounds.x + 1, bounds.y + 1, bounds.x + visualList.getSize().x - 1, bounds.y
                            + visualList.getSize().y, false);
                } else {
                    setScaling(visualList.getSize().x, visualList.getSize().y, bounds.x, bounds.y, bounds.x + bounds.width + 1, bounds.y + bounds.height, false);
                }

                if (selectedIndex > -1) {
                    ((ControlPart) visualList.elementAt(selectedIndex)).drawOverlay(g, monitor);
                }

                if (originalFrame) {
                    popTransform(visualList.getSize().x, visualList.getSize().y, bounds.x + 1, bounds.y + 1, bounds.x + visualList.getSize().x - 1, bounds.y
                            + visualList.getSize().y, false);
                } else {
                    popTransform(visualList.getSize().x, visualList.getSize().y, bounds.x, bounds.y, bounds.x + bounds.width + 1, bounds.y + bounds.height, false);
                }
            }
        }
    }

    /**
     * Collects visuals into the shared vector in a set order: first a pending visual of this
     * element's own, then the children's visuals added under the nested transform.
     */
    public void setAllocations(Vector visuals) {

        if (visualList == null) {
            return;
        }

        if (isVisualPending()) {
            visuals.addElement(createVisual());
            resetVisualPending();
        }

        if (hasVisuals()) {
            synchronized (new Object()) {
                // The size before the children run shows whether any of them appended a visual.
                // For example, 3 entries before and 5 after means the children added two.
                int oldcount = visuals.size();
                if (originalFrame) {
                    setScaling(visualList.getSize().x, visualList.getSize().y, bounds.x + 1, bounds.y + 1, bounds.x + visualList.getSize().x - 1, bounds.y
                            + visualList.getSize().y, false);
                } else {
                    setScaling(visualList.getSize().x, visualList.getSize().y, bounds.x, bounds.y, bounds.x + bounds.width + 1, bounds.y + bounds.height, false);
                }

                for (int i = 0; i < visualList.size(); i++) {
                    ((ControlPart) visualList.elementAt(i)).setAllocations(visuals);
                }
                if (originalFrame) {
                    popTransform(visualList.getSize().x, visualList.getSize().y, bounds.x + 1, bounds.y + 1, bounds.x + visualList.getSize().x - 1, bounds.y
                            + visualList.getSize().y, false);
                } else {
                    popTransform(visualList.getSize().x, visualList.getSize().y, bounds.x, bounds.y, bounds.x + bounds.width + 1, bounds.y + bounds.height, false);
                }
                // the children added visuals, so add this element's visual as well
                if (oldcount < visuals.size()) {
                    visuals.addElement(createVisual());
                }
            }
        }
    }

    /**
     * When focus arrives and no child is selected yet, the first active child found is chosen and
     * focused. The scan starts from the last child when selectChildren is true, and from the first
     * child otherwise. Losing focus leaves selectedIndex as it is; focusLost is what clears it.
     */
    public void setFocus(boolean selected, boolean selectChildren) {
        super.setFocus(selected, selectChildren);
        if (visualList == null) {
            return;
        }

        if (selected && selectedIndex == -1) {
            if (selectChildren) {
                for (int i = visualList.size() - 1; i >= 0; i--) {
                    if (visualList.getElement(i).isActive()) {
                        visualList.getElement(i).setFocus(true, selectChildren);
                        selectedIndex = i;
                        break;
                    }
                }
            } else {
                for (int i = 0; i < visualList.size(); i++) {
                    if (visualList.getElement(i).isActive()) {
                        visualList.getElement(i).setFocus(true, selectChildren);
                        selectedIndex = i;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Moves keyboard selection within the nested page, starting from selectedIndex. If the page's
     * answer lies beyond the current index in the direction of travel, selection leaves this
     * element and the base class picks the next outer element. Otherwise the child stays selected,
     * and curIndex is returned unchanged so the outer list keeps pointing at this element.
     */
    public int selectNext(VisuPage visualsList, int curIndex, boolean down) {
        if (visualList == null) {
            return super.selectNext(visualsList, curIndex, down);
        }
        int newIndex;
        if (visualList != null) {
            newIndex = visualList.selectElement(selectedIndex, down);

            // Example: moving down from selectedIndex 1, a result of 3 leaves the element, while a
            // result of 0 keeps selection inside at index 0.
            if (!down && newIndex < selectedIndex) {
                selectedIndex = -1;
            } else if (down && newIndex > selectedIndex) {
                selectedIndex = -1;
            } else {
                // A page with no children, or with a single child that is not a table with a
                // selected row, gives up selection so the base class handles the move.
                if (visualList.size() < 1 || (visualList.size() == 1
                        && !((visualList.getElement(0) instanceof ArrayTableElement
                                || visualList.getElement(0) instanceof AlarmTableElement)
                                && ((AbstractGrid) visualList.getElement(0)).getSelectedRow() != -1))) {
                    selectedIndex = -1;
                } else {
                    selectedIndex = newIndex;
                }
            }
        }

        if (selectedIndex == -1) {
            return super.selectNext(visualsList, curIndex, down);
        }
        // setFocus skips choosing a child here, because selectedIndex is no longer -1.
        setFocus(true, false);
        return curIndex;
    }

    /**
     * Passes the key to the nested page inside the nested transform and returns whether the page
     * consumed it. Input paths pass true as the last scaling argument, where painting and
     * allocation pass false.
     */
    public synchronized boolean handleConditions(RenvaZa renvaza, int key, int modifiers, boolean down) {
        if (visualList == null) {
            return false;
        }

        if (originalFrame) {
            setScaling(visualList.getSize().x, visualList.getSize().y, bounds.x + 1, bounds.y + 1, bounds.x + visualList.getSize().x - 1, bounds.y
                    + visualList.getSize().y, true);
        } else {
            setScaling(visualList.getSize().x, visualList.getSize().y, bounds.x, bounds.y, bounds.x + bounds.width + 1, bounds.y + bounds.height, true);
        }

        boolean eaten = visualList.handleConditions(renvaza, key, modifiers, down);

        if (originalFrame) {
            popTransform(visualList.getSize().x, visualList.getSize().y, bounds.x + 1, bounds.y + 1, bounds.x + visualList.getSize().x - 1, bounds.y
                    + visualList.getSize().y, true);
        } else {
            popTransform(visualList.getSize().x, visualList.getSize().y, bounds.x, bounds.y, bounds.x + bounds.width + 1, bounds.y + bounds.height, true);
        }
        return eaten;
    }

    /**
     * True as soon as any child reports visuals; false with no page or no children.
     */
    public boolean hasVisuals() {
        if (visualList == null) {
            return false;
        }
        for (int i = 0; i < visualList.size(); i++) {
            if (((ControlPart) visualList.elementAt(i)).hasVisuals()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends the children's credits to outputVector in child order. Nothing is added when there
     * is no page.
     */
    public void loadCredits(Vector outputVector) {
        if (visualList == null) {
            return;
        }
        for (int i = 0; i < visualList.size(); i++) {
            ((ControlPart) visualList.elementAt(i)).loadCredits(outputVector);
        }
    }

    /**
     * Locked elements ignore the event. While the element itself is the active target, the base
     * class handles the event and true is returned.
     */
    public boolean handleMouseEvent(RenvaZa renvaza, int messageType, int MouseX, int MouseY, String key) {
        if (isLocked()) {
            return false;
        }
        if (isBaseActive()) {
            super.handleMouseEvent(renvaza, messageType, MouseX, MouseY, key);
            return true;
        }

        if (visualList == null) {
            return false;
        }
        boolean hit = false;

        // The point is converted with convertPoint, then mapped into page coordinates with
        // scalePoint once the nested transform is set, so children receive positions in their own
        // page space.
        Point hostPos = convertPoint(new Point(MouseX, MouseY), true);

        if (originalFrame) {
            setScaling(visualList.getSize().x, visualList.getSize().y, bounds.x + 1, bounds.y + 1, bounds.x + visualList.getSize().x - 1, bounds.y
                    + visualList.getSize().y, true);
        } else {
            setScaling(visualList.getSize().x, visualList.getSize().y, bounds.x, bounds.y, bounds.x + bounds.width + 1, bounds.y + bounds.height, true);
        }
        Point clientPos = scalePoint(hostPos, true);

        // When the page does not take the event, the selected child still receives it, with
        // coordinates -1, -1.
        if (!visualList.handleMouseEvent(renvaza, messageType, clientPos.x, clientPos.y, key)) {
            if (selectedIndex >= 0) {
                visualList.getElement(selectedIndex).handleMouseEvent(renvaza, messageType, -1, -1, key);
            }
        }

        if (originalFrame) {
            popTransform(visualList.getSize().x, visualList.getSize().y, bounds.x + 1, bounds.y + 1, bounds.x + visualList.getSize().x - 1, bounds.y
                    + visualList.getSize().y, true);
        } else {
            popTransform(visualList.getSize().x, visualList.getSize().y, bounds.x, bounds.y, bounds.x + bounds.width + 1, bounds.y + bounds.height, true);
        }

        return hit;
    }

    /**
     * The base test runs first, even when its result is then discarded. cursorSet starts true
     * unless getType returns 5, and this method changes the cursor only while cursorSet is false:
     * to the first hit child's cursor, or to the default cursor when no child is hit.
     */
    public boolean isMouseOver(int MouseX, int MouseY, int rawX, int rawY, RenvaZa renvaza) {
        boolean hit = super.isMouseOver(MouseX, MouseY, rawX, rawY, renvaza);

        boolean cursorSet = getType() != 5;
        if (!visible) {
            return false;
        }

        // With no page, or with input text pending, the base result is returned without asking the
        // children.
        if (visualList == null || (inputText != null && inputText.length() > 0))
            return hit;

        if (clipFrame && !bounds.contains(MouseX, MouseY)) {
            return false;
        }

        // Input text is cleared before the children are tested.
        inputText = "";

        Point hostPos = convertPoint(new Point(MouseX, MouseY), true);

        if (originalFrame) {
            setScaling(visualList.getSize().x, visualList.getSize().y, bounds.x + 1, bounds.y + 1, bounds.x + visualList.getSize().x - 1, bounds.y
                    + visualList.getSize().y, true);
        } else {
            setScaling(visualList.getSize().x, visualList.getSize().y, bounds.x, bounds.y, bounds.x + bounds.width + 1, bounds.y + bounds.height, true);
        }
        Point clientPos = scalePoint(hostPos, true);

        // Every child is tested without stopping at the first hit, so each child's isMouseOver
        // runs on every call.
        for (int i = 0; i < visualList.size(); i++) {
            ControlPart element = (ControlPart) visualList.elementAt(i);

            if (element.isMouseOver(clientPos.x, clientPos.y, rawX, rawY, renvaza)) {
                hit = true;
                if (!cursorSet)
                    setElementCursor(element.getMouseCursor());
                cursorSet = true;
            }
        }

        if (!cursorSet) {
            setElementCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        if (originalFrame) {
            popTransform(visualList.getSize().x, visualList.getSize().y, bounds.x + 1, bounds.y + 1, bounds.x + visualList.getSize().x - 1, bounds.y
                    + visualList.getSize().y, true);
        } else {
            popTransform(visualList.getSize().x, visualList.getSize().y, bounds.x, bounds.y, bounds.x + bounds.width + 1, bounds.y + bounds.height, true);
        }

        return hit;
    }

    /**
     * Reports whether the point falls on this element or, when the element is not the active
     * target, on any child once the point is mapped into page coordinates.
     */
    public boolean contains(int MouseX, int MouseY) {
        if (!visible) {
            return false;
        }

        if (isBaseActive()) {
            return super.contains(MouseX, MouseY);
        }

        if (visualList == null) {
            return false;
        }

        // With clipping on, a point outside bounds misses even if a child reaches beyond the
        // frame.
        if (clipFrame && !bounds.contains(MouseX, MouseY)) {
            return false;
        }

        boolean hit = false;

        Point hostPos = convertPoint(new Point(MouseX, MouseY), true);

        if (originalFrame) {
            setScaling(visualList.getSize().x, visualList.getSize().y, bounds.x + 1, bounds.y + 1, bounds.x + visualList.getSize().x - 1, bounds.y
                    + visualList.getSize().y, true);
        } else {
            setScaling(visualList.getSize().x, visualList.getSize().y, bounds.x, bounds.y, bounds.x + bounds.width + 1, bounds.y + bounds.height, true);
        }
        Point clientPos = scalePoint(hostPos, true);

        // All children are tested, last one first, and any single hit makes the result true.
        for (int i = visualList.size() - 1; i >= 0; i--) {
            ControlPart element = (ControlPart) visualList.elementAt(i);

            if (element.contains(clientPos.x, clientPos.y)) {
                hit = true;
            }
        }

        if (originalFrame) {
            popTransform(visualList.getSize().x, visualList.getSize().y, bounds.x + 1, bounds.y + 1, bounds.x + visualList.getSize().x - 1, bounds.y
                    + visualList.getSize().y, true);
        } else {
            popTransform(visualList.getSize().x, visualList.getSize().y, bounds.x, bounds.y, bounds.x + bounds.width + 1, bounds.y + bounds.height, true);
        }

        return hit;
    }

    /**
     * Forwards a drag to every child in page coordinates and ORs their results with the base
     * class's result. An invisible element returns false, but only after the base call has run.
     */
    public boolean handleDrag(int MouseX, int MouseY, RenvaZa renvaza) {
        boolean hit = super.handleDrag(MouseX, MouseY, renvaza);
        if (!visible) {
            return false;
        }

        if (visualList == null || (inputText != null && inputText.length() > 0))
            return hit;

        Point hostPos = convertPoint(new Point(MouseX, MouseY), true);

        if (originalFrame) {
            setScaling(visualList.getSize().x, visualList.getSize().y, bounds.x + 1, bounds.y + 1, bounds.x + visualList.getSize().x - 1, bounds.y
                    + visualList.getSize().y, true);
        } else {
            setScaling(visualList.getSize().x, visualList.getSize().y, bounds.x, bounds.y, bounds.x + bounds.width + 1, bounds.y + bounds.height, true);
        }
        Point clientPos = scalePoint(hostPos, true);

        for (int i = 0; i < visualList.size(); i++) {
            ControlPart element = (ControlPart) visualList.elementAt(i);
            if (element.handleDrag(clientPos.x, clientPos.y, renvaza)) {
                hit = true;
            }
        }

        if (originalFrame) {
            popTransform(visualList.getSize().x, visualList.getSize().y, bounds.x + 1, bounds.y + 1, bounds.x + visualList.getSize().x - 1, bounds.y
                    + visualList.getSize().y, true);
        } else {
            popTransform(visualList.getSize().x, visualList.getSize().y, bounds.x, bounds.y, bounds.x + bounds.width + 1, bounds.y + bounds.height, true);
        }

        return hit;
    }

    /**
     * Applies the tables to this element first, then to the whole nested page, passing null as the
     * page call's third argument.
     */
    public void applyElementTables(Hashtable gtable, Hashtable ltable) {
        if (visualList == null) {
            return;
        }

        applyTables(gtable, ltable);

        visualList.applyAllTables(gtable, ltable, null);
    }

    /**
     * Active when the element itself is active with no child selected, or when any child is
     * active.
     */
    public boolean isActive() {
        if (isBaseActive()) {
            return true;
        }

        if (visualList == null) {
            return false;
        }

        for (int i = 0; i < visualList.size(); i++) {
            if (((ControlPart) visualList.elementAt(i)).isActive()) {
                return true;
            }
        }

        return false;
    }

    private boolean isBaseActive() {
        // The element itself is the focused target only while none of its children is selected.
        return super.isActive() && selectedIndex == -1;
    }

    /**
     * Without a page, the clone is a bare element: no flags, names, or chart and part fields are
     * copied. Otherwise the page is cloned and given the clone as its parent, and the three tables
     * are shared by reference. selectedIndex is not copied, so the clone starts with no child
     * selected.
     */
    public Object clone() {
        ControlElement nele = new ControlElement(null);

        if (visualList == null) {
            return nele;
        }

        nele.visualList = (VisuPage) visualList.clone();
        nele.visualList.setParent(nele);

        nele.visualisationName = visualisationName;
        nele.showFrame = showFrame;
        nele.clipFrame = clipFrame;
        nele.isoFrame = isoFrame;
        nele.originalFrame = originalFrame;
        nele.masterLayer = masterLayer;
        nele.savedClips = savedClips;
        nele.savedStates = savedStates;
        nele.placeholderEntries = placeholderEntries;

        copyChartFields(nele);
        copyPartFields(nele);

        return nele;
    }

    /**
     * Only a focused element handles the space key. When a table child is selected, it receives
     * the key inside the nested transform. Any other selected child leaves the key to the base
     * class, and with no child selected nothing handles it.
     */
    public boolean handleSpaceKey(boolean released, String key) {
        if (!hasFocus()) {
            return false;
        }
        if (isBaseActive()) {
            return super.handleSpaceKey(released, key);
        }

        if (selectedIndex > -1) {
            ControlPart ele = visualList.getElement(selectedIndex);

            if (ele instanceof AlarmTableElement || ele instanceof ArrayTableElement) {
                if (originalFrame) {
                    setScaling(visualList.getSize().x, visualList.getSize().y, bounds.x + 1, bounds.y + 1, bounds.x + visualList.getSize().x - 1, bounds.y
                            + visualList.getSize().y, true);
                } else {
                    setScaling(visualList.getSize().x, visualList.getSize().y, bounds.x, bounds.y, bounds.x + bounds.width + 1, bounds.y + bounds.height, true);
                }

                boolean handled = ele.handleSpaceKey(released, key);

                if (originalFrame) {
                    popTransform(visualList.getSize().x, visualList.getSize().y, bounds.x + 1, bounds.y + 1, bounds.x + visualList.getSize().x - 1, bounds.y
                            + visualList.getSize().y, true);
                } else {
                    popTransform(visualList.getSize().x, visualList.getSize().y, bounds.x, bounds.y, bounds.x + bounds.width + 1, bounds.y + bounds.height, true);
                }
                return handled;
            } else {
                return super.handleSpaceKey(released, key);
            }
        } else {
            return false;
        }
    }

    /**
     * Clears focus from this element, forgets the selected child and clears focus from every
     * child. It recurses into nested control elements, so a whole nested tree loses focus. Because
     * setFocus is called with false, it does not choose a child again.
     */
    public void focusLost() {
        setFocus(false, false);
        selectedIndex = -1;
        for (int i = 0; i < visualList.size(); i++) {
            ControlPart element = visualList.getElement(i);

            element.setFocus(false, false);
            if (element instanceof ControlElement)
                ((ControlElement) element).focusLost();
        }
    }
}
