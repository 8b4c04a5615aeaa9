package renvaza.chart;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import renvaza.AlarmVariable;
import renvaza.RenvaZa;
import renvaza.VisuPage;
import renvaza.expression.DataValue;
import renvaza.expression.TextValue;
import renvaza.monitor.VisuMonitor;
import renvaza.util.HashUtil;
import renvaza.util.UserEntryList;
import renvaza.util.VectorUtil;

/**
 * Base of every visualisation element. It holds what all elements share: the options and
 * expressions read from the visu file, the paint template steps, the repaint bookkeeping, focus,
 * keys and mouse, and the drawing helpers that map design coordinates to the screen through the
 * static scaling.
 */
public class ControlPart implements Cloneable {

    // Scaling from design to screen coordinates: screen = design * scaleX / baseWidth + offsetX.
    public static double scaleX = 1, baseWidth = 1, offsetX = 0;
    /**
     * These statics are shared by every element. setScaling and popTransform must be called in
     * pairs around each nested area.
     */
    public static double scaleY = 1, baseHeight = 1, offsetY = 0;
    // The same for mouse input, which runs outside the paint.
    private static double inScaleX = 1, inBaseWidth = 1, inOffsetX = 0;
    private static double inScaleY = 1, inBaseHeight = 1, inOffsetY = 0;
    /**
     * Each entry is the six scaling values saved by setScaling, restored last-in first-out.
     */
    private static Vector paintStack = new Vector();
    private static Vector inputStack = new Vector();
    private static Rectangle clipRect = null;
    private static ControlPart overlayElement = null;

    protected VisuPage page;

    /** The rectangle read from the "rect" option, in design coordinates. */
    public Rectangle rect = new Rectangle();
    /** The rectangle of the current paint, rect plus the dynamic offsets. */
    public Rectangle bounds = new Rectangle();
    public boolean visible = true;
    protected boolean isoFrame = false;

    /** The expressions of the element: tag to Vector of terms. */
    public Hashtable valueVectors = new Hashtable();
    // Tags of the expressions that a table re-indexes per row; null when unused.
    public String textKey, invisibleKey, toggleColorKey, leftKey, topKey;
    public String rightKey, bottomKey, frameColorKey, fillColorKey, disabledKey;
    protected String scaleExpr, offsetXExpr, offsetYExpr, rotateExpr;
    protected String minExpression, maxExpression, valueExpression, imageVariable;
    protected String toggleExpr, tapExpr, zoomExpr, inputExpr, disabledExpr;
    protected String frameColorExpr, fillColorExpr;

    protected UserEntryList actions = new UserEntryList();

    public Color frameColor = Color.black;
    public Color fillColor = Color.white;
    public Color textColor = Color.black;
    public Color alarmFrameColor = Color.black;
    public Color alarmFillColor = Color.red;
    public Color highlightColor = Color.yellow;
    public boolean outlined = true;
    public boolean filled = true;
    public boolean forceDraw = false;
    protected boolean alarm = false;
    public int lineWidth = 1;
    public int handleSize = 3;
    public int originX, originY;
    public String textFormat = null;
    public String horizontalAlign = "center";
    public String verticalAlign = "center";
    protected String fontName = "Arial";
    protected int fontHeight = 12;
    protected int fontStyle = Font.PLAIN;
    protected Color fontColor = Color.black;

    /** Input: 0 none, 1 keypad, 2 keyboard, 4 text field. */
    protected int inputType = 0;
    protected String inputMin = "", inputMax = "", inputTitle = "";
    public String inputText = null;

    /**
     * pending starts true so a new element reports its area at the first setAllocations.
     */
    private boolean pending = true;
    private boolean focused = false;
    private boolean pressed = false;
    private Cursor elementCursor = null;
    protected Vector credits = null;
    private int offX = 0, offY = 0;

    public ControlPart(VisuPage page) {
        this.page = page;
    }

    // ------------------------------------------------------------------ options and expressions

    /**
     * Takes one option of the element from the visu file. The closing tag of an expression arrives
     * here with its own name as the value.
     */
    public void setOption(String key, String value) {
        // Only the key is trimmed and lower-cased; each branch decides how to clean up its value.
        String k = key.trim().toLowerCase();
        try {
            if (k.equals("rect")) {
                int[] v = parseInts(value, 4);
                // The value gives two corners, "x1,y1,x2,y2". Example: "10,20,110,70" is 100 x 50
                // at (10,20). Reversed corners give a negative size, which normalize handles
                // later.
                rect = new Rectangle(v[0], v[1], v[2] - v[0], v[3] - v[1]);
                bounds = new Rectangle(rect);
            } else if (k.equals("center")) {
                int[] v = parseInts(value, 2);
                originX = v[0];
                originY = v[1];
            } else if (k.equals("frame-color")) {
                frameColor = HashUtil.parseColor(value);
            } else if (k.equals("fill-color")) {
                fillColor = HashUtil.parseColor(value);
            } else if (k.equals("frame-color-alarm")) {
                alarmFrameColor = HashUtil.parseColor(value);
            } else if (k.equals("fill-color-alarm")) {
                alarmFillColor = HashUtil.parseColor(value);
            } else if (k.equals("text-color") || k.equals("font-color")) {
                textColor = HashUtil.parseColor(value);
                fontColor = textColor;
            } else if (k.equals("has-frame-color")) {
                // new Boolean(String) is true only for "true", in any case.
                outlined = new Boolean(value.trim()).booleanValue();
            } else if (k.equals("has-inside-color")) {
                filled = new Boolean(value.trim()).booleanValue();
            } else if (k.equals("line-width")) {
                lineWidth = Integer.parseInt(value.trim());
            } else if (k.equals("text-format")) {
                textFormat = value;
            } else if (k.equals("text-align-horz")) {
                horizontalAlign = value.trim();
            } else if (k.equals("text-align-vert")) {
                verticalAlign = value.trim();
            } else if (k.equals("font-name")) {
                fontName = value.trim();
            } else if (k.equals("font-height")) {
                fontHeight = Math.abs(Integer.parseInt(value.trim()));
            } else if (k.equals("font-weight")) {
                // A weight of 700 or more is bold, and the italic bit is kept. Example: 400 clears
                // bold.
                fontStyle = (fontStyle & Font.ITALIC) | (Integer.parseInt(value.trim()) >= 700 ? Font.BOLD : 0);
            } else if (k.equals("font-italic")) {
                fontStyle = (fontStyle & Font.BOLD) | (new Boolean(value.trim()).booleanValue() ? Font.ITALIC : 0);
            } else if (k.equals("input-type")) {
                String t = value.trim().toLowerCase();
                // An unknown input type gives 0, so the element takes no input.
                inputType = t.equals("keypad") ? 1 : t.equals("keyboard") ? 2 : t.equals("text") ? 4 : 0;
            } else if (k.equals("input-min")) {
                inputMin = value.trim();
            } else if (k.equals("input-max")) {
                inputMax = value.trim();
            } else if (k.equals("input-title")) {
                inputTitle = value.trim();
            } else if (k.equals("expr-text-display")) {
                textKey = evaluate(value);
            } else if (k.equals("expr-invisible")) {
                invisibleKey = evaluate(value);
            } else if (k.equals("expr-toggle-color")) {
                toggleColorKey = evaluate(value);
            } else if (k.equals("expr-left")) {
                leftKey = evaluate(value);
            } else if (k.equals("expr-top")) {
                topKey = evaluate(value);
            } else if (k.equals("expr-right")) {
                rightKey = evaluate(value);
            } else if (k.equals("expr-bottom")) {
                bottomKey = evaluate(value);
            } else if (k.equals("expr-frame-color")) {
                frameColorExpr = evaluate(value);
                frameColorKey = frameColorExpr;
            } else if (k.equals("expr-fill-color")) {
                fillColorExpr = evaluate(value);
                fillColorKey = fillColorExpr;
            } else if (k.equals("expr-input-disabled")) {
                disabledExpr = evaluate(value);
                disabledKey = disabledExpr;
            } else if (k.equals("expr-scale")) {
                scaleExpr = evaluate(value);
            } else if (k.equals("expr-x-pos")) {
                offsetXExpr = evaluate(value);
            } else if (k.equals("expr-y-pos")) {
                offsetYExpr = evaluate(value);
            } else if (k.equals("expr-angle")) {
                rotateExpr = evaluate(value);
            } else if (k.equals("expr-lower-bound")) {
                minExpression = evaluate(value);
            } else if (k.equals("expr-upper-bound")) {
                maxExpression = evaluate(value);
            } else if (k.equals("expr-value")) {
                valueExpression = evaluate(value);
            } else if (k.equals("expr-bitmap-var")) {
                imageVariable = evaluate(value);
            } else if (k.equals("expr-toggle-var")) {
                toggleExpr = evaluate(value);
            } else if (k.equals("expr-tap-var")) {
                tapExpr = evaluate(value);
            } else if (k.equals("expr-zoom")) {
                zoomExpr = evaluate(value);
            } else if (k.equals("expr-write-var")) {
                inputExpr = evaluate(value);
            }
        } catch (RuntimeException ex) {
            // an option with a bad value keeps the previous setting
        }
    }

    private static int[] parseInts(String value, int n) {
        // Fewer than n numbers throw NoSuchElementException, which setOption catches, so the old
        // setting stays. Extra numbers are ignored.
        StringTokenizer st = new StringTokenizer(value, ",");
        int[] v = new int[n];
        for (int i = 0; i < n; i++) {
            v[i] = Integer.parseInt(st.nextToken().trim());
        }
        return v;
    }

    /** Called for every start tag inside the element; sections are handled by the subclasses. */
    public void openAttribute(String tag, String typeAttr) {
    }

    /** Keeps the terms of an expression under its tag. */
    public void setExpression(String tag, Vector terms) {
        if (tag != null && terms != null) {
            // The tag is trimmed through evaluate, the same way setOption stores its keys, so
            // surrounding blanks do not break the match.
            valueVectors.put(evaluate(tag), terms);
        }
    }

    /** The key under which the expression of a tag is kept. */
    public String evaluate(String tag) {
        return tag == null ? null : tag.trim();
    }

    public UserEntryList getActions() {
        return actions;
    }

    public String stripQuotes(String s) {
        s = s.trim();
        // The length check keeps a lone quote character as it is.
        if (s.length() > 1 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    /** The bare file name: without quotes and without a directory part. */
    public String resolveFileName(String name) {
        String s = stripQuotes(name);
        // Both "/" and "\\" separators are cut off. Example: "\"img/sub\\a.bmp\"" gives a.bmp.
        s = s.substring(s.lastIndexOf('/') + 1);
        return s.substring(s.lastIndexOf('\\') + 1);
    }

    /** The current value of an expression, or null when there is none. */
    protected DataValue valueOf(String key) {
        if (key == null) {
            return null;
        }
        Vector terms = (Vector) valueVectors.get(key);
        if (terms == null || terms.size() == 0) {
            return null;
        }
        // An expression that fails to resolve counts as having no value.
        try {
            return VectorUtil.resolveValue(terms);
        } catch (RuntimeException ex) {
            return null;
        }
    }

    /** The value of the expression as text, or null. */
    public String readVariable(String key) {
        DataValue v = valueOf(key);
        return (v == null || v.getValue() == null) ? null : v.getValue().toString();
    }

    /** True when the expression has a true value. */
    public boolean evaluateCondition(String key) {
        DataValue v = valueOf(key);
        return v != null && v.getBooleanValue();
    }

    protected int intValue(String key, int def) {
        DataValue v = valueOf(key);
        // A value that is not a number gives the default.
        if (v == null || v.getNumber() == null) {
            return def;
        }
        return v.getNumber().intValue();
    }

    public double convertAngle(int deg) {
        return deg * Math.PI / 180.0;
    }

    // ------------------------------------------------------------------ paint template

    /** Draws the element: its shape (paintShape) and its text. Overridden by most concrete elements. */
    public void paint(Graphics g, VisuMonitor monitor, DynamicTextElement override, Vector dirtyRects) {
        // The element skips the paint when its screen area meets none of the dirty rectangles, and
        // then stays pending.
        if (!checkReplacement(dirtyRects, getReplacementKey())) {
            return;
        }
        // Inside a group (override set) the element's own state is not evaluated, and the bounds
        // come from the group's offset.
        if (override == null) {
            updateState(monitor);
        }
        if (visible) {
            if (override == null) {
                computeBounds();
            } else {
                computeBoundsFrom(override);
            }
            // a line runs between the corners as given; the other shapes normalise the rectangle
            Rectangle line = scaleRect(bounds);
            normalize(bounds);
            paintShape(g, line);
            paintDecorations(g, monitor, bounds);
        }
        // This is reached only after a real paint, visible or not, so a skipped paint keeps the
        // element pending.
        finishPaint();
    }

    /** Draws the rectangle of bounds in the fill and frame colours; line is its screen rectangle as given. */
    protected void paintShape(Graphics g, Rectangle line) {
        if (filled) {
            g.setColor(alarm ? alarmFillColor : fillColor);
            fillRectangle(g, bounds.x, bounds.y, bounds.width, bounds.height);
        }
        if (outlined) {
            g.setColor(alarm ? alarmFrameColor : frameColor);
            drawFrame(g, bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }

    /** True when the area meets one of the dirty rectangles (all of them when there are none). */
    public boolean checkReplacement(Vector dirtyRects, Rectangle area) {
        // A null dirty list means a full repaint.
        if (dirtyRects == null || area == null) {
            return true;
        }
        for (int i = 0; i < dirtyRects.size(); i++) {
            if (area.intersects((Rectangle) dirtyRects.elementAt(i))) {
                return true;
            }
        }
        return false;
    }

    public Rectangle getReplacementKey() {
        return createVisual();
    }

    /** Evaluates the expressions of the element for this paint. */
    public void updateState(VisuMonitor monitor) {
        // Visibility and alarm state are evaluated again on every paint.
        visible = !(invisibleKey != null && evaluateCondition(invisibleKey));
        alarm = toggleColorKey != null && evaluateCondition(toggleColorKey);
        if (frameColorExpr != null && valueOf(frameColorExpr) != null) {
            // The value is read as 0xRRGGBB, for example 0xff0000 for red. The field is
            // overwritten, so it keeps the last colour once the expression has no value.
            frameColor = new Color(intValue(frameColorExpr, 0));
        }
        if (fillColorExpr != null && valueOf(fillColorExpr) != null) {
            fillColor = new Color(intValue(fillColorExpr, 0xffffff));
        }
    }

    /** Sets bounds from rect plus the dynamic offsets and returns it. */
    public Rectangle computeBounds() {
        Rectangle r = new Rectangle(rect);
        // Example: rect (10,10,100,50), left +5, right -5 and x-pos +20 give x1 15 and x2 105, so
        // r.x = 35 and width 90.
        int dx = intValue(offsetXExpr, 0), dy = intValue(offsetYExpr, 0);
        int x1 = r.x + intValue(leftKey, 0), y1 = r.y + intValue(topKey, 0);
        int x2 = r.x + r.width + intValue(rightKey, 0), y2 = r.y + r.height + intValue(bottomKey, 0);
        r = new Rectangle(x1 + dx, y1 + dy, x2 - x1, y2 - y1);
        if (scaleExpr != null) {
            // The scale is in per mille: 500 halves the size, and a missing value counts as 1000.
            // Integer division truncates.
            int s = intValue(scaleExpr, 1000);
            r.width = r.width * s / 1000;
            // The scale keeps the top left corner; only width and height change.
            r.height = r.height * s / 1000;
        }
        bounds = r;
        return bounds;
    }

    /** Bounds inside a group: rect moved by the group's offset. */
    public void computeBoundsFrom(DynamicTextElement group) {
        bounds = new Rectangle(rect);
        bounds.translate(group.getOffsetX(), group.getOffsetY());
    }

    /** Draws the text of the element (text-format with the value of expr-text-display). */
    public void paintDecorations(Graphics g, VisuMonitor monitor, Rectangle r) {
        String text = getDisplayText();
        if (text == null || text.length() == 0) {
            return;
        }
        Graphics gc = clipped(g);
        Rectangle sr = scaleRect(r);
        Font font = createFont(null);
        gc.setFont(font);
        gc.setColor(fontColor);
        Point p = alignText(gc, sr, text, horizontalAlign, verticalAlign);
        gc.drawString(text, p.x, p.y);
        done(g, gc);
    }

    /** The text to show: text-format with %s/%d/%f replaced by the displayed value. */
    public String getDisplayText() {
        String value = textKey == null ? null : readVariable(textKey);
        if (textFormat == null) {
            return value;
        }
        // Only the format is translated; the value is inserted untranslated.
        String fmt = translate(stripQuotes(textFormat));
        int p = fmt.indexOf('%');
        // Without a % spec or without a value, the format is shown as it stands, including a
        // literal % spec.
        if (p < 0 || value == null) {
            return fmt;
        }
        int e = p + 1;
        // These are flag, width and precision characters. Example: in "Temp %5.1f C", e stops at
        // the f and the spec is "%5.1f".
        while (e < fmt.length() && "0123456789.-+ ".indexOf(fmt.charAt(e)) >= 0) {
            e++;
        }
        // A format that ends inside the spec, with no conversion character, is shown unchanged.
        if (e >= fmt.length()) {
            return fmt;
        }
        String spec = fmt.substring(p, e + 1);
        String out;
        try {
            char c = fmt.charAt(e);
            if (c == 'd' || c == 'i' || c == 'x' || c == 'X' || c == 'o') {
                // Integer conversions round the value first. 'i' becomes 'd' because
                // java.util.Formatter has no %i. Example: "%d" with "2.6" gives "3".
                out = String.format(spec.replace('i', 'd'), Long.valueOf(Math.round(Double.parseDouble(value))));
            } else if (c == 'f' || c == 'e' || c == 'g') {
                out = formatValue(spec, value);
            } else {
                // Other conversions, such as %s, insert the raw text.
                out = value;
            }
        } catch (RuntimeException ex) {
            // A value that is not a number is inserted as it is.
            out = value;
        }
        // Only the first spec is replaced. Example: "%d of %d" with 3 gives "3 of %d".
        return fmt.substring(0, p) + out + fmt.substring(e + 1);
    }

    /**
     * The text in the current language from the page's language file: a .vis file keeps a table
     * per language, a .tlt file a table per text ("#text#"). Without a translation the text stays.
     */
    protected String translate(String text) {
        Hashtable table = page == null ? null : page.getLanguageTable();
        String language = VisuMonitor.getCurrentLanguage();
        if (table == null || language == null || text.length() == 0) {
            return text;
        }
        language = language.trim().toLowerCase();
        Object t = null;
        // A language table is keyed by the lower-case text. A text table is keyed by "#text#"
        // exactly, then by the lower-case language.
        if (page.getType() == VisuPage.LANGUAGE_TYPE && table.get(language) instanceof Hashtable) {
            t = ((Hashtable) table.get(language)).get(text.toLowerCase());
        } else if (page.getType() == VisuPage.TEXT_TYPE && table.get("#" + text + "#") instanceof Hashtable) {
            t = ((Hashtable) table.get("#" + text + "#")).get(language);
        }
        return t instanceof String ? (String) t : text;
    }

    public void finishPaint() {
        pending = false;
    }

    // ------------------------------------------------------------------ repaint bookkeeping

    public void setAllocations(Vector dirtyRects) {
        // The area is reported once per change; the dirty rectangle is the same screen area that
        // the paint tests against.
        if (isVisualPending()) {
            dirtyRects.addElement(createVisual());
            resetVisualPending();
        }
    }

    public boolean isVisualPending() {
        return pending;
    }

    /** The screen area of the element under the current scaling, with room for the selection. */
    public Rectangle createVisual() {
        // An empty bounds (zero or negative size) falls back to rect, for example before the first
        // paint.
        Rectangle r = new Rectangle(bounds.isEmpty() ? rect : bounds);
        normalize(r);
        // the focus frame is drawn in page units
        r.grow(RenvaZa.GetSelectionWidth(), RenvaZa.GetSelectionWidth());
        Rectangle s = scaleRect(r);
        // This is an extra margin in screen pixels for the pen width. Example: selection width 2
        // and line width 1 grow the area by 2 design units and then by 4 pixels.
        int w = RenvaZa.GetSelectionWidth() + lineWidth + 1;
        s.grow(w, w);
        return s;
    }

    public void resetVisualPending() {
        pending = false;
    }

    public boolean hasVisuals() {
        return isVisualPending();
    }

    /** Takes the alarm list (or another list) that the page hands to its elements. */
    public void loadCredits(Vector list) {
        credits = list;
    }

    public void markChanged() {
        pending = true;
    }

    /** Listener callback of the element's variables. */
    public void valueChanged() {
        pending = true;
    }

    /** Full repaint: everything is drawn, so nothing stays pending. */
    public void update() {
        pending = false;
    }

    /** Language change: texts are read again on the next paint. */
    public void refresh() {
        markChanged();
    }

    public void init() {
        markChanged();
    }

    public void reset() {
    }

    /**
     * Binds the element to its variables: each variable of its expressions gets the element as
     * listener, so a polled change repaints it.
     */
    public void applyTables(Hashtable vars, Hashtable match) {
        // Each expression's terms are walked, including nested term Vectors.
        for (Enumeration en = valueVectors.elements(); en.hasMoreElements();) {
            Object o = en.nextElement();
            if (o instanceof Vector) {
                register((Vector) o, vars);
            }
        }
        markChanged();
    }

    private void register(Vector terms, Hashtable vars) {
        for (int i = 0; i < terms.size(); i++) {
            Object t = terms.elementAt(i);
            if (t instanceof Vector) {
                register((Vector) t, vars);
            } else if (t instanceof TextValue) {
                String name = ((TextValue) t).getVariableName();
                AlarmVariable v = null;
                if (vars != null) {
                    // The variable is looked up in the given table first, then in the online
                    // layer.
                    Object o = vars.get(name);
                    v = o instanceof AlarmVariable ? (AlarmVariable) o : null;
                }
                if (v == null && RenvaZa.getOnlineLayer() != null) {
                    v = RenvaZa.getOnlineLayer().getVariableByName(name);
                }
                if (v != null) {
                    v.addListener(this);
                }
            }
        }
    }

    // ------------------------------------------------------------------ focus and keys

    /** True while the element has the keyboard focus. */
    public boolean isActive() {
        return focused;
    }

    public boolean hasFocus() {
        return focused;
    }

    public void setFocus(boolean focus, boolean stackPriority) {
        // A repaint is requested only when the focus really changes.
        if (focused != focus) {
            markChanged();
        }
        focused = focus;
    }

    /** An element that can be operated (actions, toggle, tap, zoom or input) takes the focus. */
    public boolean isSelectable() {
        return visible && (actions.hasEntries() || toggleExpr != null || tapExpr != null
                || zoomExpr != null || (inputExpr != null && inputType != 0));
    }

    public boolean isFocusable() {
        return isSelectable();
    }

    /**
     * Moves the focus on from this element: a table moves its row first; otherwise the next
     * selectable element of the page in that direction gets the focus; -1 when there is none, so a
     * reference element hands the focus on to its own page.
     */
    public int selectNext(VisuPage list, int index, boolean up) {
        // A grid that can still move its own row keeps the focus at the same index.
        if (this instanceof AbstractGrid && ((AbstractGrid) this).moveSelection(up)) {
            return index;
        }
        // The search starts at the neighbour in the given direction and stops at either end of the
        // page.
        for (int i = up ? index - 1 : index + 1; i >= 0 && i < list.size(); i += up ? -1 : 1) {
            ControlPart cp = list.getElement(i);
            if (cp.isSelectable()) {
                cp.setFocus(true, up);
                return i;
            }
        }
        return -1;
    }

    /** Frames the element in the selection colour. */
    public void drawOverlay(Graphics g, VisuMonitor monitor) {
        Rectangle r = new Rectangle(bounds);
        normalize(r);
        g.setColor(RenvaZa.GetSelectionColor());
        int width = RenvaZa.GetSelectionWidth();
        // Each pass draws one frame a unit further out, so width frames form the selection border.
        for (int i = 0; i < width; i++) {
            drawFrame(g, r.x - i, r.y - i, r.width + i * 2, r.height + i * 2);
        }
    }

    /** Space on the focused element: pressed and released as with the mouse. */
    public boolean handleSpaceKey(boolean released, String key) {
        if (!hasFocus()) {
            return false;
        }
        Rectangle r = new Rectangle(bounds);
        normalize(r);
        int x = r.x + r.width / 2, y = r.y + r.height / 2;
        // Space down acts as a press (0) at the centre, and space up as a release (1).
        return handleMouseEvent(RenvaZa.getInstance(), released ? 1 : 0, x, y, key);
    }

    /** 4 for an element with text input. */
    public int getType() {
        return inputType == 4 ? 4 : 0;
    }

    /** True when input is disabled by expr-input-disabled. */
    public boolean isLocked() {
        return disabledExpr != null && evaluateCondition(disabledExpr);
    }

    /** Runs the click actions as if the element were pressed (key bindings "#n"). */
    public void trigger(RenvaZa visu, int x, int y, boolean press, boolean release, String key) {
        Rectangle r = new Rectangle(bounds);
        normalize(r);
        // The press comes first because a release without a preceding press is ignored.
        handleMouseEvent(visu, 0, r.x + r.width / 2, r.y + r.height / 2, key);
        handleMouseEvent(visu, 1, r.x + r.width / 2, r.y + r.height / 2, key);
    }

    // ------------------------------------------------------------------ mouse

    /**
     * type 0 press, 1 release, 2 click. Press and release run the actions, the tap and toggle
     * variables; the release runs the zoom and opens the input. x = y = -1 with a key is typed
     * text for an input element.
     */
    public boolean handleMouseEvent(RenvaZa visu, int type, int x, int y, String key) {
        // A locked or invisible element reports the event as not handled.
        if (isLocked() || !visible) {
            return false;
        }
        boolean done = false;
        // Typed text goes straight to the input and runs no press or release steps.
        if (x == -1 && y == -1 && key != null) {
            return inputExpr != null && openInput(visu, key);
        }
        if (type == 0) {
            pressed = true;
            // Each step is written before "|| done" so it always runs; the other order would skip
            // the later steps once one has succeeded.
            done = run(visu, VectorUtil.SET_ON, tapExpr) || done;
            if (actions.hasEntries()) {
                done = actions.execute(visu, this, true) || done;
            }
        } else if (type == 1) {
            // A release is ignored unless this element saw the press, so releasing over it after
            // pressing elsewhere triggers nothing.
            if (!pressed) {
                return false;
            }
            pressed = false;
            done = run(visu, VectorUtil.SET_OFF, tapExpr) || done;
            done = run(visu, VectorUtil.TOGGLE, toggleExpr) || done;
            if (actions.hasEntries()) {
                done = actions.execute(visu, this, false) || done;
            }
            done = run(visu, VectorUtil.LOAD_VISU, zoomExpr) || done;
            if (inputExpr != null) {
                done = openInput(visu, null) || done;
            }
        }
        markChanged();
        return done;
    }

    private boolean run(RenvaZa visu, int kind, String key) {
        Vector terms = key == null ? null : (Vector) valueVectors.get(key);
        // An expression with no terms does nothing and counts as not handled.
        return terms != null && terms.size() > 0 && VectorUtil.runCommand(visu, kind, terms, null, "", this);
    }

    /** Opens the text field or the keypad for the input variable. */
    private boolean openInput(RenvaZa visu, String typed) {
        if (inputType == 0 || visu == null) {
            return false;
        }
        Vector terms = (Vector) valueVectors.get(inputExpr);
        // The variable written is the first source name in the input expression.
        String name = terms == null ? "" : VectorUtil.firstSourceName(terms);
        AlarmVariable v = RenvaZa.getOnlineLayer() == null ? null : RenvaZa.getOnlineLayer().getVariableByName(name);
        if (v == null) {
            return false;
        }
        // shown as the element shows it (true/false, T#.. literals), which is the form the input checks
        Object shown = v.getTypedValue();
        // Typed text wins over the current value of the variable.
        String value = typed != null ? typed : (shown == null ? "" : shown.toString());
        if (inputType == 4) {
            Rectangle r = new Rectangle(bounds);
            normalize(r);
            // The input scaling gives the screen position of the text field, since it is opened
            // outside the paint.
            Point a = convertPoint(new Point(r.x, r.y), true);
            Point b = convertPoint(new Point(r.x + r.width, r.y + r.height), true);
            visu.openTextField(new Rectangle(a.x, a.y, b.x - a.x, b.y - a.y), value, 80, false, name, inputMin, inputMax, v);
            inputText = value;
        } else {
            Vector list = new Vector();
            // The list is positional: title, min, max, current text, variable.
            list.addElement(inputTitle);
            list.addElement(inputMin);
            list.addElement(inputMax);
            list.addElement(value);
            list.addElement(v);
            visu.openPanel(inputType, list);
        }
        return true;
    }

    public boolean contains(int x, int y) {
        if (!visible) {
            return false;
        }
        Rectangle r = new Rectangle(bounds.isEmpty() ? rect : bounds);
        normalize(r);
        return r.contains(x, y);
    }

    public boolean handleDrag(int x, int y, RenvaZa visu) {
        return false;
    }

    /** True when the pointer is over an element that can be operated; it then shows the hand. */
    public boolean isMouseOver(int x, int y, int rawX, int rawY, RenvaZa visu) {
        boolean over = contains(x, y) && isSelectable();
        // The hand cursor is created once and kept; isMouseOver never resets it.
        if (over && elementCursor == null) {
            elementCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
        }
        return over;
    }

    public Cursor getMouseCursor() {
        return elementCursor == null ? Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR) : elementCursor;
    }

    public void setElementCursor(Cursor cursor) {
        elementCursor = cursor;
    }

    public void move(int dx, int dy) {
        rect.translate(dx, dy);
        bounds.translate(dx, dy);
        originX += dx;
        originY += dy;
        markChanged();
    }

    /** The design rectangle, used for the size of a page. */
    public Rectangle getBoundingRect() {
        Rectangle r = new Rectangle(rect);
        normalize(r);
        return r;
    }

    // ------------------------------------------------------------------ page and copy

    public void setPage(VisuPage page) {
        this.page = page;
    }

    public VisuPage getPage() {
        return page;
    }

    public Object clone() {
        ControlPart c = new ControlPart(null);
        copyPartFields(c);
        return c;
    }

    /** Copies the settings of this element into a new copy. */
    public void copyPartFields(ControlPart c) {
        c.page = page;
        c.rect = new Rectangle(rect);
        c.bounds = new Rectangle(bounds);
        c.visible = visible;
        c.isoFrame = isoFrame;
        c.valueVectors = new Hashtable();
        for (Enumeration en = valueVectors.keys(); en.hasMoreElements();) {
            Object k = en.nextElement();
            Object v = valueVectors.get(k);
            // Term Vectors are cloned one level deep; nested Vectors stay shared with the
            // original.
            c.valueVectors.put(k, v instanceof Vector ? ((Vector) v).clone() : v);
            // the copy's placeholders are looked up from the copy's page
            for (int i = 0; v instanceof Vector && i < ((Vector) v).size(); i++) {
                Object t = ((Vector) v).elementAt(i);
                if (t instanceof DataValue) ((Vector) c.valueVectors.get(k)).setElementAt(((DataValue) t).resolve(c), i);
            }
        }
        c.textKey = textKey; c.invisibleKey = invisibleKey; c.toggleColorKey = toggleColorKey; c.leftKey = leftKey;
        c.topKey = topKey; c.rightKey = rightKey; c.bottomKey = bottomKey; c.frameColorKey = frameColorKey;
        c.fillColorKey = fillColorKey; c.disabledKey = disabledKey;
        c.scaleExpr = scaleExpr; c.offsetXExpr = offsetXExpr; c.offsetYExpr = offsetYExpr; c.rotateExpr = rotateExpr;
        c.minExpression = minExpression; c.maxExpression = maxExpression; c.valueExpression = valueExpression;
        c.imageVariable = imageVariable; c.toggleExpr = toggleExpr; c.tapExpr = tapExpr; c.zoomExpr = zoomExpr;
        c.inputExpr = inputExpr; c.disabledExpr = disabledExpr;
        c.frameColorExpr = frameColorExpr; c.fillColorExpr = fillColorExpr;
        // The actions are copied for the copy, with the copy passed in as their element.
        c.actions = (UserEntryList) actions.copy(c);
        c.frameColor = frameColor; c.fillColor = fillColor; c.textColor = textColor;
        c.alarmFrameColor = alarmFrameColor; c.alarmFillColor = alarmFillColor; c.highlightColor = highlightColor;
        c.outlined = outlined; c.filled = filled; c.forceDraw = forceDraw; c.lineWidth = lineWidth;
        c.handleSize = handleSize; c.originX = originX; c.originY = originY;
        c.textFormat = textFormat; c.horizontalAlign = horizontalAlign; c.verticalAlign = verticalAlign;
        c.fontName = fontName; c.fontHeight = fontHeight; c.fontStyle = fontStyle; c.fontColor = fontColor;
        c.inputType = inputType; c.inputMin = inputMin; c.inputMax = inputMax; c.inputTitle = inputTitle;
        c.elementCursor = elementCursor;
        // The copy starts pending so it is drawn at the first paint.
        c.pending = true;
    }

    // ------------------------------------------------------------------ scaling

    /**
     * Maps a dw x dh design area onto (x1,y1)-(x2,y2) of the current coordinates; input selects
     * the mouse scaling. popTransform with the same arguments undoes it.
     */
    public void setScaling(int dw, int dh, int x1, int y1, int x2, int y2, boolean input) {
        if (input) {
            // The current values are saved before they change, and popTransform restores this
            // snapshot. popTransform uses none of its arguments.
            inputStack.addElement(new double[] {inScaleX, inBaseWidth, inOffsetX, inScaleY, inBaseHeight, inOffsetY});
            // The offsets are updated with the old scale, so they must come before the scale
            // lines.
            inOffsetX += x1 * inScaleX / inBaseWidth;
            inOffsetY += y1 * inScaleY / inBaseHeight;
            inScaleX *= (x2 - x1);
            inBaseWidth *= dw;
            inScaleY *= (y2 - y1);
            inBaseHeight *= dh;
        } else {
            paintStack.addElement(new double[] {scaleX, baseWidth, offsetX, scaleY, baseHeight, offsetY});
            // Example: a 1000-wide design area mapped to x 100..600 at scale 1 gives offsetX 100,
            // scaleX 500 and baseWidth 1000, so design 200 lands at 200 * 500 / 1000 + 100 = 200.
            offsetX += x1 * scaleX / baseWidth;
            offsetY += y1 * scaleY / baseHeight;
            scaleX *= (x2 - x1);
            baseWidth *= dw;
            scaleY *= (y2 - y1);
            baseHeight *= dh;
        }
    }

    public void popTransform(int dw, int dh, int x1, int y1, int x2, int y2, boolean input) {
        Vector stack = input ? inputStack : paintStack;
        // A pop without a matching push is ignored.
        if (stack.isEmpty()) {
            return;
        }
        double[] s = (double[]) stack.lastElement();
        stack.removeElementAt(stack.size() - 1);
        if (input) {
            inScaleX = s[0]; inBaseWidth = s[1]; inOffsetX = s[2];
            inScaleY = s[3]; inBaseHeight = s[4]; inOffsetY = s[5];
        } else {
            scaleX = s[0]; baseWidth = s[1]; offsetX = s[2];
            scaleY = s[3]; baseHeight = s[4]; offsetY = s[5];
        }
    }

    public static void resetScaling() {
        scaleX = 1; baseWidth = 1; offsetX = 0;
        scaleY = 1; baseHeight = 1; offsetY = 0;
        // Only the paint stack is cleared; the input stack has its own reset.
        paintStack.removeAllElements();
    }

    public static void resetInputScaling() {
        inScaleX = 1; inBaseWidth = 1; inOffsetX = 0;
        inScaleY = 1; inBaseHeight = 1; inOffsetY = 0;
        inputStack.removeAllElements();
    }

    /** Design to screen. */
    public Point convertPoint(Point p, boolean input) {
        if (input) {
            // Input rounds to the nearest pixel, while the paint scaling in sx and sy truncates.
            return new Point((int) Math.round(p.x * inScaleX / inBaseWidth + inOffsetX),
                    (int) Math.round(p.y * inScaleY / inBaseHeight + inOffsetY));
        }
        return new Point(sx(p.x), sy(p.y));
    }

    /** Screen to design. */
    public Point scalePoint(Point p, boolean input) {
        if (input) {
            // floor makes this the inverse of the design-to-screen mapping for any point inside a
            // design unit.
            return new Point((int) Math.floor((p.x - inOffsetX) * inBaseWidth / inScaleX),
                    (int) Math.floor((p.y - inOffsetY) * inBaseHeight / inScaleY));
        }
        return new Point((int) Math.floor((p.x - offsetX) * baseWidth / scaleX),
                (int) Math.floor((p.y - offsetY) * baseHeight / scaleY));
    }

    private static int sx(double x) {
        // The cast truncates toward zero, so negative screen positions move right by up to a
        // pixel.
        return (int) (x * scaleX / baseWidth + offsetX);
    }

    private static int sy(double y) {
        return (int) (y * scaleY / baseHeight + offsetY);
    }

    public int roundCoordinate(double v) {
        return (int) Math.round(v);
    }

    public static Rectangle scaleRect(int x, int y, int w, int h) {
        int x1 = sx(x), y1 = sy(y);
        // Width and height come from scaled corners, so rectangles that touch in design units also
        // touch on screen without gaps.
        return new Rectangle(x1, y1, sx(x + w) - x1, sy(y + h) - y1);
    }

    public static Rectangle scaleRect(Rectangle r) {
        return scaleRect(r.x, r.y, r.width, r.height);
    }

    public static void setClip(Rectangle r) {
        // A copy is kept, so later changes to the caller's rectangle do not move the clip.
        clipRect = r == null ? null : new Rectangle(r);
    }

    /** The graphics to draw with: clipped to the rectangle of setClip while one is set. */
    protected static Graphics clipped(Graphics g) {
        if (clipRect == null) {
            return g;
        }
        // The clip is applied to a child Graphics so that g keeps its clip. Callers hand the child
        // to done, which disposes it.
        Graphics c = g.create();
        c.clipRect(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
        return c;
    }

    public static ControlPart getOverlayElement() {
        return overlayElement;
    }

    public static void setOverlayElement(ControlPart element) {
        overlayElement = element;
    }

    static void normalize(Rectangle r) {
        // Example: (10,10,-4,5) becomes (6,10,4,5).
        if (r.width < 0) {
            r.x += r.width;
            r.width = -r.width;
        }
        if (r.height < 0) {
            r.y += r.height;
            r.height = -r.height;
        }
    }

    public void inflateRect(Rectangle r, int dx, int dy, int dw, int dh) {
        r.x += dx;
        r.y += dy;
        r.width += dw;
        r.height += dh;
    }

    public void resetBounds() {
        bounds = new Rectangle(rect);
    }

    // ------------------------------------------------------------------ drawing helpers (design coordinates)

    public void drawFrame(Graphics g, int x, int y, int w, int h) {
        Graphics gc = clipped(g);
        Rectangle r = scaleRect(x, y, w, h);
        // The line width is in screen pixels and at least 1; each further frame lies one pixel
        // inside the last.
        int lw = Math.max(1, lineWidth);
        for (int i = 0; i < lw; i++) {
            gc.drawRect(r.x + i, r.y + i, r.width - 2 * i, r.height - 2 * i);
        }
        done(g, gc);
    }

    public void fillRectangle(Graphics g, int x, int y, int w, int h) {
        Graphics gc = clipped(g);
        Rectangle r = scaleRect(x, y, w, h);
        gc.fillRect(r.x, r.y, r.width, r.height);
        done(g, gc);
    }

    public void drawPolygon(Graphics g, int[] xs, int[] ys, int n) {
        Graphics gc = clipped(g);
        gc.drawPolygon(sxs(xs, n), sys(ys, n), n);
        done(g, gc);
    }

    public void fillPoly(Graphics g, int[] xs, int[] ys, int n) {
        Graphics gc = clipped(g);
        gc.fillPolygon(sxs(xs, n), sys(ys, n), n);
        done(g, gc);
    }

    /** An open polyline through the first n points. */
    public void drawPolyline(Graphics g, int[] xs, int[] ys, int n) {
        Graphics gc = clipped(g);
        gc.drawPolyline(sxs(xs, n), sys(ys, n), n);
        done(g, gc);
    }

    public void drawSegment(Graphics g, int x1, int y1, int x2, int y2) {
        Graphics gc = clipped(g);
        gc.drawLine(sx(x1), sy(y1), sx(x2), sy(y2));
        done(g, gc);
    }

    /**
     * Draws an image into a design rectangle: mode 1 stretched, 2 keeping its aspect ratio,
     * 3 at its own size (scaled like the page).
     */
    public void drawBitmap(Graphics g, RenvaZa observer, Image image, Rectangle r, int mode, boolean clip) {
        if (image == null) {
            return;
        }
        Graphics gc = clipped(g);
        Rectangle s = scaleRect(r);
        if (clip) {
            // A child Graphics is made when clipped returned g itself, so the clip below does not
            // stay on the caller's Graphics.
            if (gc == g) {
                gc = g.create();
            }
            // The extra pixel keeps the right and bottom edges of the image area inside the clip.
            gc.clipRect(s.x, s.y, s.width + 1, s.height + 1);
        }
        int iw = image.getWidth(observer), ih = image.getHeight(observer);
        if (mode == 2 && iw > 0 && ih > 0) {
            // Example: a 200 x 100 image in a 100 x 100 area gives f 0.5, so the image is 100 x 50
            // and centred 25 pixels down.
            double f = Math.min((double) s.width / iw, (double) s.height / ih);
            int w = (int) (iw * f), h = (int) (ih * f);
            gc.drawImage(image, s.x + (s.width - w) / 2, s.y + (s.height - h) / 2, w, h, observer);
        } else if (mode == 3 && iw > 0 && ih > 0) {
            gc.drawImage(image, s.x, s.y, (int) (iw * scaleX / baseWidth), (int) (ih * scaleY / baseHeight), observer);
        } else {
            // This also covers an image whose size is not known yet: getWidth and getHeight return
            // -1 while it is still loading.
            gc.drawImage(image, s.x, s.y, s.width, s.height, observer);
        }
        done(g, gc);
    }

    static void done(Graphics g, Graphics gc) {
        // Only a child made by clipped or drawBitmap is disposed, never the caller's Graphics.
        if (gc != g) {
            gc.dispose();
        }
    }

    private static int[] sxs(int[] xs, int n) {
        int[] r = new int[n];
        for (int i = 0; i < n; i++) {
            r[i] = sx(xs[i]);
        }
        return r;
    }

    private static int[] sys(int[] ys, int n) {
        int[] r = new int[n];
        for (int i = 0; i < n; i++) {
            r[i] = sy(ys[i]);
        }
        return r;
    }

    /** A 3-D box in screen coordinates in the current colour, raised or pressed. */
    public static void drawFrame(Graphics g, int x, int y, int w, int h, boolean pressed) {
        Graphics gc = clipped(g);
        Color c = gc.getColor();
        gc.fillRect(x, y, w, h);
        // Raised is light at top and left and dark at bottom and right; pressed swaps the two.
        gc.setColor(pressed ? c.darker().darker() : c.brighter());
        gc.drawLine(x, y, x + w, y);
        gc.drawLine(x, y, x, y + h);
        gc.setColor(pressed ? c.brighter() : c.darker().darker());
        // The edges are drawn at x + w and y + h, one pixel beyond the fill, so the box covers w +
        // 1 by h + 1 pixels.
        gc.drawLine(x + w, y, x + w, y + h);
        gc.drawLine(x, y + h, x + w, y + h);
        // The caller's colour is restored for the drawing that follows.
        gc.setColor(c);
        done(g, gc);
    }

    /** A grey 3-D button box around a design rectangle, raised or pressed. */
    public static void drawBackground(Graphics g, Rectangle r, boolean pressed) {
        Rectangle s = scaleRect(r);
        g.setColor(AbstractGrid.BACKGROUND_COLOR);
        drawFrame(g, s.x, s.y, s.width, s.height, pressed);
    }

    /** The font from the font-* options, scaled like the page. */
    public Font createFont(Object ref) {
        // The height follows the vertical page scale and is at least 1. Example: height 12 at
        // scaleY 600 and baseHeight 1200 gives 6.
        int h = (int) Math.max(1, Math.round(fontHeight * scaleY / baseHeight));
        return new Font(fontName, fontStyle, h);
    }

    /** The baseline point of a text aligned in a screen rectangle. */
    public static Point alignText(Graphics g, Rectangle r, String text, String hAlign, String vAlign) {
        FontMetrics fm = g.getFontMetrics();
        int w = fm.stringWidth(text);
        // The text is centred by default; left and right alignment keep 2 pixels from the edge.
        int x = r.x + (r.width - w) / 2;
        if ("left".equalsIgnoreCase(hAlign)) {
            x = r.x + 2;
        } else if ("right".equalsIgnoreCase(hAlign)) {
            x = r.x + r.width - w - 2;
        }
        // For centring, the full font height is centred and the ascent is added to reach the
        // baseline.
        int y = r.y + (r.height - fm.getHeight()) / 2 + fm.getAscent();
        if ("top".equalsIgnoreCase(vAlign)) {
            y = r.y + fm.getAscent() + 1;
        } else if ("bottom".equalsIgnoreCase(vAlign)) {
            y = r.y + r.height - fm.getDescent() - 1;
        }
        return new Point(x, y);
    }

    /** Formats a number with a printf pattern such as "%1.2f". */
    public static String formatValue(String format, String number) {
        try {
            // Locale.US keeps the decimal point as "." whatever the default locale is. A value
            // that is not a number comes back unchanged.
            return String.format(java.util.Locale.US, format, Double.valueOf(number.trim()));
        } catch (RuntimeException ex) {
            return number;
        }
    }
}
