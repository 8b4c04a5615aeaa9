/*
 * Draws a trend chart inside a page element and fills its curves from a recorded history.
 * Configuration arrives as a stream of keys: section tags flip flags, and openAttribute, setOption
 * and setOptionList send each later key to whichever section is open. Each paint lays out the
 * value scale, the time axis and the plot area in screen coordinates, and stores area and
 * axisHeight before the axis helpers, which receive this panel, draw. Axes, grid, curves and an
 * optional selection box are then drawn in that order. updatePlayback queries the DataSource for a
 * playback time and appends the parsed records to each curve's live buffer; mouse events go to the
 * selection box and to both axes.
 */
package renvaza.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import renvaza.RenvaZa;
import renvaza.VisuPage;
import renvaza.history.DataSource;
import renvaza.history.MemoryDataSource;
import renvaza.monitor.VisuMonitor;
import renvaza.util.HashUtil;
import renvaza.util.IndexHolder;

public class ChartPanel extends ChartBase {

    public static final int TICK_COUNT = 5;
    /**
     * MARGIN is in pixels: it offsets the plot area from the top edge, starts both axisHeight and
     * axisWidth, and is the smallest right-hand gap of the plot area.
     */
    public static final int MARGIN = 10;
    public static final boolean ENABLE_ZOOM = false;
    public static final boolean ENABLE_PAN = true;
    public static final boolean SHOW_LEGEND = false;
    public static final boolean SHOW_TITLE = true;

    /**
     * Set by the setOption keys curve-type, adjustment-type and record-type, each true only for
     * the exact value "1"; all three start true.
     */
    protected boolean curveType;
    protected boolean adjustmentType;
    protected boolean recordType;
    /**
     * The time axis: its span and point spacing set how many samples updatePlayback asks for, and
     * its label size sets the right-hand room and the axis height in paint.
     */
    protected DisplayConfig horizontalAxis;
    protected ScaleRenderer verticalAxis;
    protected CurveSet curves;
    /**
     * Holds the drawn curves: init starts its updater and registers each curve, updatePlayback
     * appends to each curve's live buffer, and paint draws them just before the selection box.
     */
    protected TrendChart variableList;
    /**
     * Null until openAttribute meets the database key and creates a MemoryDataSource;
     * updatePlayback returns at once while it is null.
     */
    private DataSource database = null;
    protected ChartLayout layout;
    protected AxisGrid axisGrid;
    /**
     * Created only by init when slider variables exist; paint and the mouse handlers skip it while
     * it is null.
     */
    protected SelectionBox selection = null;
    private int defaultDivisions = 2;
    /**
     * True after updatePlayback filled the curves; false after a pass that found no usable
     * playback time or fewer than two records.
     */
    private boolean loaded = false;
    /**
     * Section flags: each tag flips its flag, so the first occurrence opens a section and the next
     * one closes it. When several are open, the horizontal axis wins, then the vertical axis,
     * curve, variable info and database.
     */
    private boolean horizontalAxisOn = false;
    private boolean verticalAxisOn = false;
    private boolean curveOn = false;
    private boolean variableInfoOn = false;
    private boolean databaseOn = false;
    /**
     * Recomputed by each paint and read by getRendererBounds; both sizes are zero until the first
     * paint.
     */
    private int axisHeight = 0;
    private int axisWidth = 0;
    /**
     * Milliseconds on the System.currentTimeMillis scale; zero means no playback is under way, and
     * the next updatePlayback then starts from the current time.
     */
    private long playbackTime;
    /**
     * Replaced by a new Rectangle on each paint, so a reference obtained from getArea is current
     * only until the next paint.
     */
    private Rectangle area = new Rectangle();


    /**
     * Builds every part with its defaults and binds the variable list to this panel; the database
     * and selection stay null, and the axis sizes stay zero, until configuration, init and paint
     * set them.
     */
    public ChartPanel(VisuPage visuPage) {
        super(visuPage);
        adjustmentType = true;
        curveType = true;
        recordType = true;
        horizontalAxis = new DisplayConfig();
        verticalAxis = new ScaleRenderer();
        curves = new CurveSet();
        variableList = new TrendChart(this);
        axisGrid = new AxisGrid();
        layout = new ChartLayout();
        playbackTime = 0;
    }


    public DataSource getDatabase() {
        return database;
    }


    public boolean isLoaded() {
        return loaded;
    }


    public int getAxisHeight() {
        return axisHeight;
    }


    public int getAxisWidth() {

        return axisWidth;
    }


    public long getPlaybackTime() {
        return playbackTime;
    }


    public boolean isAdjustmentType() {
        return adjustmentType;
    }


    public boolean isRecordType() {
        return recordType;
    }


    public ScaleRenderer getVerticalAxis() {
        return verticalAxis;
    }


    public DisplayConfig getHorizontalAxis() {
        return horizontalAxis;
    }


    public AxisGrid getAxisGrid() {
        return axisGrid;
    }


    public ChartLayout getLayout() {
        return layout;
    }


    public SelectionBox getSelection() {
        return selection;
    }


    public CurveSet getCurves() {
        return curves;
    }


    /**
     * The area of the curves: the area of this paint less the symbol bars.
     */
    public Rectangle getPlotArea() {
        // Returns a copy, so a caller such as the selection box can change it without moving the
        // live area.
        return new Rectangle(area);
    }


    /**
     * The area of this paint, set up anew on each paint; the symbol bars shrink it in place.
     */
    public Rectangle getArea() {
        return area;
    }


    /**
     * The value scale's share of the chart: the plot area widened to the left edge and by half a
     * time label at the right, from half a value label above it down to the bottom of the time
     * axis. The caller may change the copy.
     */
    public Rectangle getRendererBounds() {
        // With a value label 12 high, half is 6. With the area at x 55 and width 315, a time label
        // 60 wide and the scaled left edge at 0, the width is 55 + 315 + 30 - 0 = 400. The height
        // adds 6 above the area and axisHeight below it.
        int half = verticalAxis.getPreferredSize().height / 2;
        int left = scaleRect(bounds).x;
        return new Rectangle(left, area.y - half,
                area.x + area.width + horizontalAxis.getPreferredSize().width / 2 - left,
                area.height + half + axisHeight);
    }


    /**
     * Draws the first n points as one line: solid for line type 0, else in that dash pattern.
     */
    public void drawPolyline(Graphics g, Point[] points, int n, int lineType) {
        // Draws n - 1 segments between neighbouring points, so n below 2 draws nothing and n must
        // not exceed the array length; n of 3 joins points 0 to 1 and 1 to 2.
        for (int i = 1; i < n; i++) {
            if (lineType == 0) {
                g.drawLine(points[i - 1].x, points[i - 1].y, points[i].x, points[i].y);
            } else {
                HashUtil.drawStyledLine(g, points[i - 1].x, points[i - 1].y, points[i].x, points[i].y, lineType);
            }
        }
    }


    /**
     * Leaving the page stops the poller; init starts it again.
     */
    public void reset() {
        super.reset();
        variableList.stopUpdater();
    }


    @Override
    public void init() {
        // The updater is started, and then each curve of the list is registered with the online
        // layer. A SelectionBox is made only when the list reports slider variables; otherwise an
        // existing box is kept.
        variableList.startUpdater();
        for (int i = 0; i < variableList.getCurveCount(); i++) {
            variableList.getCurve(i).registerPermanently(RenvaZa.getOnlineLayer());
        }
        if (variableList.hasSliderVariables()) {
            selection = new SelectionBox(this);
        }
    }


    public void clearSelection() {
        // Drops the box; paint and the mouse handlers then ignore it until init makes a new one.
        if (selection != null) {
            selection = null;
        }
    }


    /**
     * A section tag flips its flag before the dispatch below, so the opening tag is also handed to
     * the newly opened section. The first horizontal-axis key sets the flag and then calls
     * horizontalAxis.toggleLineMode with that key, while a closing tag is passed on only if
     * another section is still open. The value is not read.
     */
    public void openAttribute(String key, String value) {
        /*
         * section tags toggle the active section, the key is then passed to it
         */
        if (key.equalsIgnoreCase("horizontal-axis")) {
            horizontalAxisOn = !horizontalAxisOn;
        } else if (key.equalsIgnoreCase("vertical-axis")) {
            verticalAxisOn = !verticalAxisOn;
        } else if (key.equalsIgnoreCase("curve")) {
            curveOn = !curveOn;
        } else if (key.equalsIgnoreCase("variable-info-list")) {
            variableInfoOn = !variableInfoOn;
        } else if (key.equalsIgnoreCase("database")) {
            // Only this path creates the database; the database key in setOption flips the flag
            // but creates nothing, so database keys given there need an earlier openAttribute.
            if (database == null) {
                database = new MemoryDataSource(1);
            }
            databaseOn = !databaseOn;
        }

        // The database section has no branch in this chain, so its keys are not passed on here.
        if (horizontalAxisOn) {
            horizontalAxis.toggleLineMode(key);
        } else if (verticalAxisOn) {
            verticalAxis.toggleLineMode(key);
        } else if (curveOn) {
            curves.toggleTolerance(key);
        } else if (variableInfoOn) {
            variableList.toggleVariableInfo(key);
        }
    }


    /**
     * Unlike openAttribute, a section tag is not passed on, and any other key goes only to the
     * first open section in the same priority order. Top-level keys are read only when no section
     * is open, and unknown ones fall through to the base class.
     */
    public void setOption(String key, String value) {

        if (key.equalsIgnoreCase("horizontal-axis")) {
            horizontalAxisOn = !horizontalAxisOn;
        } else if (key.equalsIgnoreCase("vertical-axis")) {
            verticalAxisOn = !verticalAxisOn;
        } else if (key.equalsIgnoreCase("curve")) {
            curveOn = !curveOn;
        } else if (key.equalsIgnoreCase("variable-info-list")) {
            variableInfoOn = !variableInfoOn;
        } else if (key.equalsIgnoreCase("database")) {
            databaseOn = !databaseOn;
        } else if (horizontalAxisOn) {
            horizontalAxis.setProperty(key, value);
        } else if (verticalAxisOn) {
            verticalAxis.setProperty(key, value);
        } else if (curveOn) {
            curves.setOption(key, value);
        } else if (variableInfoOn) {
            variableList.setVariableAttribute(key, value);
        } else if (databaseOn) {
            // Needs database to exist, which only the database key in openAttribute brings about.
            database.setParameter(key, value);
        } else if (key.equalsIgnoreCase("curve-type")) {
            // Only the exact string "1" gives true; "0", "true" or any other text gives false.
            curveType = value.equals("1");
        } else if (key.equalsIgnoreCase("adjustment-type")) {
            adjustmentType = value.equals("1");
        } else if (key.equalsIgnoreCase("record-type")) {
            recordType = value.equals("1");
        } else {
            super.setOption(key, value);
        }
    }


    /**
     * Lists follow the same priority as setOption; the curve section has no list handling, and a
     * list given while no section is open is dropped.
     */
    public void setOptionList(String key, Vector srcList) {
        if (horizontalAxisOn) {
            horizontalAxis.setOptionList(key, srcList);
        } else if (verticalAxisOn) {
            verticalAxis.setOptionList(key, srcList);
        } else if (variableInfoOn) {
            variableList.setVariableRefs(key, srcList);
        } else if (databaseOn) {
            database.setVectorParameter(key, srcList);
        }
    }


    public void paint(Graphics g, VisuMonitor visuMon, DynamicTextElement requestedDTE, Vector dteCollection) {
        Dimension d;
        Color chartAxis = new Color(0, 0, 0);
        int axisFontHeight, stringWidth = 1000;
        Shape oldClip;

        // A null requested element means a normal paint: the state is refreshed from the monitor
        // and the bounds are computed anew. Otherwise the bounds come from the requested element,
        // and the monitor state is left as it is.
        if (requestedDTE == null) {
            updateState(visuMon);
        }

        if (visible) {
            if (requestedDTE == null) {
                computeBounds();
            } else {
                computeBoundsFrom(requestedDTE);
            }
            if (outlined) {
                g.setColor(frameColor);
                // The frame is one pixel smaller than bounds, and the fill is inset one more
                // pixel, so the fill does not cover the frame.
                drawFrame(g, bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
            }
            if (filled) {
                g.setColor(fillColor);
                fillRectangle(g, bounds.x + 1, bounds.y + 1, bounds.width - 2, bounds.height - 2);
            }
            g.setColor(new Color(0, 0, 0));
            // The axes, grid and curves draw on the screen: from here on bounds is the page-scaled rectangle.
            Rectangle bounds = scaleRect(this.bounds);

            // Both ranges are computed before the preferred sizes are read below and before any
            // drawing starts.
            verticalAxis.computeRange(g, layout, this);
            horizontalAxis.computeRange(g, layout, this);

            d = horizontalAxis.getPreferredSize();
            axisFontHeight = d.height;
            d = verticalAxis.getPreferredSize();
            axisWidth = d.width;
            // With a time label 12 high, axisHeight is 10 + 12 + 2 = 24, or 38 for a double row; a
            // value label 40 wide gives axisWidth 10 + 40 + 5 = 55.
            axisHeight = MARGIN + axisFontHeight + 2;
            if (horizontalAxis.isDoubleRow()) {
                axisHeight += axisFontHeight + 2;
            }
            axisWidth = MARGIN + axisWidth + 5;
            // The area leaves room for the value labels at the left, half a time label at either
            // end and the time labels below; the symbol bars then take their room from it.
            int labelHalf = horizontalAxis.getPreferredSize().width / 2;
            // With scaled bounds (0, 0, 400, 300), axisWidth 55, a time label 60 wide and
            // axisHeight 24, the area starts at (55, 10) and is 400 - 30 - 55 = 315 wide and 300 -
            // 24 - 10 = 266 high.
            area = new Rectangle(bounds.x + Math.max(axisWidth, labelHalf), bounds.y + MARGIN, 0, 0);
            area.width = bounds.x + bounds.width - Math.max(MARGIN, labelHalf) - area.x;
            area.height = bounds.y + bounds.height - axisHeight - area.y;

            // These run before the clip is set; area and the axis sizes are already stored, since
            // each call receives this panel.
            verticalAxis.paintContent(g, this);
            horizontalAxis.paintContent(g, this);
            horizontalAxis.paintLabels(g, this);

            // The previous clip is put back at the end of the visible branch, so the caller's clip
            // is unchanged after paint.
            oldClip = g.getClip();
            g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
            verticalAxis.layoutBounds(this);
            horizontalAxis.layoutBounds(this);
            verticalAxis.paintLabels(g, this);


            horizontalAxis.paintTicks(g, this);
            verticalAxis.paintTicks(g, this);

            // The drawing order decides what overlaps: selections, then the frame, then the grid
            // lines, then the curves, and the selection box last so that it stays on top.
            horizontalAxis.paintSelection(g, this);
            verticalAxis.paintSelection(g, this);
            g.setColor(chartAxis);
            g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
            horizontalAxis.paintGrid(g, this);
            verticalAxis.paintGrid(g, this);
            variableList.paint(g);

            if (selection != null) {
                // The box is resized from a copy of the plot area on each paint, so it follows any
                // change in layout.
                selection.updateBounds(getPlotArea());
                selection.paint(g);
            }
            g.setClip(oldClip);
        }
    }


    public boolean isPaintable() {
        return true;
    }


    public boolean contains(int x, int y) {
        // Tests the unscaled page rectangle, not the screen rectangle used while painting.
        return bounds.contains(x, y);
    }


    /**
     * Returns false in every case; a click inside the selection box only marks the element
     * changed. The point is tested as given, whereas handleMouseEvent converts it first.
     */
    public boolean onClick(int x, int y, RenvaZa visuView) {
        if (selection == null) {
            return false;
        } else if (selection.contains(x, y)) {
            markChanged();
        }
        return false;
    }


    /**
     * Uses the same test as onClick for a press and returns false in every case.
     */
    public boolean onMouseDown(int x, int y, RenvaZa visuView) {
        if (selection == null) {
            return false;
        } else if (selection.contains(x, y)) {
            markChanged();
        }
        return false;
    }


    public boolean handleMouseEvent(RenvaZa visuView, int eventType, int x, int y, String value) {
        boolean modified = false;
        // the symbol bars and the cursor lie on the screen: the page point is scaled back to it
        Point s = convertPoint(new Point(x, y), true);
        x = s.x;
        y = s.y;

        if (selection != null) {
            // Event type 0 starts a press and type 1 drags; other types reach only the axes. A
            // drag that reports a change marks the element, while a press alone does not.
            switch (eventType) {
                case 0:
                    selection.press(x, y);
                    break;
                case 1:
                    if (selection.drag(x, y)) {
                        modified = true;
                    }
                    break;
                default:
                    break;
            }
        }

        // Both axes see every event, even one the selection box handled. markChanged runs once
        // however many parts changed, and the method returns true in every case.
        if (horizontalAxis.handleClick(visuView, eventType, x, y, this)) {
            modified = true;
        }
        if (verticalAxis.handleClick(visuView, eventType, x, y, this)) {
            modified = true;
        }

        if (modified) {
            markChanged();
        }
        return true;
    }


    /**
     * Both branches give the same straight line through (startTime, minValue) and (endTime,
     * maxValue), measured from the end with the smaller value. Values 2 and 6 at times 0 and 10
     * give 2 + 4 * 5 / 10 = 4 at time 5; values 6 and 2 give 2 + 4 * 5 / 10 = 4 as well. Equal
     * values return that value.
     */
    private double interpolate(long startTime, long endTime, long intTime, double minValue, double maxValue) {
        /*
         * linear interpolation of the value at intTime between the two samples
         */
        if (minValue < maxValue) {
            return minValue + (maxValue - minValue) * (intTime - startTime) / (endTime - startTime);
        } else {
            return maxValue + (minValue - maxValue) * (endTime - intTime) / (endTime - startTime);
        }
    }


    private void interpolateInto(long refTime, String rec1, String rec2, double[] result, int count) {
        /*
         * for every curve i it calculates :
         * value[i]=interpolate(time(rec1),time(rec2),refTime,value[i](rec1),value[i](rec2));
         */
        double val1[] = new double[count];
        // Both records are read for count values; a value missing from a record reads as 0.0 and
        // is interpolated as such.
        double val2[] = new double[count];
        long time1 = parseTime(rec1);
        long time2 = parseTime(rec2);

        parseValues(rec1, val1, count);
        parseValues(rec2, val2, count);

        for (int k = 0; k < count; k++) {
            result[k] = interpolate(time1, time2, refTime, val1[k], val2[k]);
        }
    }


    private long parseTime(String record) {
        // The time is the text before the first ';', parsed as a long; a record without ';' makes
        // substring throw, and a non-numeric prefix makes the parse throw.
        int idx = record.indexOf(';');
        return new Long(record.substring(0, idx)).longValue();
    }


    private void parseValues(String record, double[] target, int count) {
        // StringTokenizer skips empty fields between ';', so they do not count as tokens. If the
        // second token starts with a digit, a third token is skipped and each value is the token
        // after one skipped token; otherwise the second token serves as the skipped token of the
        // first value. For "t;a;1.5;b;2.5" with count 2, this yields 1.5 and 2.5.
        StringTokenizer tok = new StringTokenizer(record, ";");
        String tmpStr;
        boolean parseBackplane = false;

        tmpStr = tok.nextToken();
        tmpStr = tok.nextToken();
        if (tmpStr.charAt(0) >= '0' && tmpStr.charAt(0) <= '9') {
            tmpStr = tok.nextToken();
        } else {
            parseBackplane = true;
        }

        for (int i = 0; i < count; i++) {
            if (parseBackplane == false) {
                tmpStr = tok.nextToken();
            } else {
                parseBackplane = false;
            }

            // Only the value token is checked; once the record runs out, each remaining value
            // reads 0.0.
            if (tok.hasMoreTokens()) {
                target[i] = new Double(tok.nextToken()).doubleValue();
            } else {
                target[i] = 0.0;
            }
        }
    }


    /**
     * Scans forward from ipos for the first neighbouring pair whose times enclose searchingTime,
     * both ends included, and stores their indices. If no pair matches, both holders keep their
     * values. Starting at ipos lets calls with rising times resume from the previous match.
     */
    private void findSegment(Vector dataSet, long searchingTime, IndexHolder ipos, IndexHolder jpos) {
        int start = ipos.getValue();
        long time1 = 0, time2 = 0;

        for (int i = start; i < dataSet.size() - 1; i++) {
            time1 = parseTime((String) dataSet.elementAt(i));
            time2 = parseTime((String) dataSet.elementAt(i + 1));
            if (time1 <= searchingTime && time2 >= searchingTime) {
                ipos.setValue(i);
                jpos.setValue(i + 1);
                return;
            }
        }
    }


    public boolean updatePlayback(long refreshInterval, boolean again) {
        /*
         * sets first playbackTime and then step by step other times
         */
        int durationInMs;
        StringTokenizer tok;
        IndexHolder leftIdx;
        IndexHolder rightIdx;
        Vector dataSet;
        String rec1;
        long sampleTime, startRefTime, endRefTime, refTime, time1, time2;
        int regSampleTime;
        boolean regularSampling;
        int count, sampleCount;
        double[] tempVal;
        boolean trueRegular;

        // With no database or no curves, nothing is queried and loaded and playbackTime stay as
        // they were.
        if (database == null) {
            return false;
        }
        if (variableList.getCurveCount() <= 0) {
            return false;
        }

        // A span of 60000 with 1000 between points gives sampleCount 61 and regSampleTime 1000;
        // the spacing must not exceed the span, since sampleCount - 1 is used as a divisor.
        sampleCount = horizontalAxis.getTimeSpan() / horizontalAxis.getTimeBetweenPoints() + 1;
        durationInMs = horizontalAxis.getTimeSpan();
        regSampleTime = durationInMs / (sampleCount - 1);

        long now = System.currentTimeMillis();

        // A running playback steps by refreshInterval, while a stopped one starts at now +
        // refreshInterval. Only a time in (0, now] is queried, so a fresh start with a positive
        // interval lies after now and is reset by the final branch.
        if (playbackTime != 0) {
            playbackTime += refreshInterval;
        } else {
            playbackTime = now + refreshInterval;
        }

        // again forces a reset: the time becomes 0, the check below fails, and the call returns
        // false with loaded cleared.
        if (again == true) {
            playbackTime = 0;
        }

        if ((playbackTime > 0) && (playbackTime <= now)) {
            // Asks for sampleCount records at the playback time; fewer than two records end the
            // playback as a failure.
            dataSet = database.query(playbackTime, sampleCount, true);
            sampleTime = playbackTime - durationInMs;

            if (dataSet.size() < 2) {
                playbackTime = 0;
                loaded = false;
                return false;
            }

            // The records are appended to the curves in the reverse of the order in which query
            // returned them.
            Vector reversedDataSet = new Vector();
            for (int sample = dataSet.size() - 1; sample >= 0; sample--) {
                reversedDataSet.addElement(dataSet.elementAt(sample));
            }
            dataSet = reversedDataSet;

            reversedDataSet = new Vector();

            regularSampling = true;
            if (regularSampling) {
                int curveCount = variableList.getCurveCount();
                tempVal = new double[curveCount];

                // Each record adds one value to every curve, stamped with the record's own time,
                // so all curves share the same timestamps.
                for (int i = 0; i < dataSet.size(); i++) {
                    long recTime = parseTime((String) dataSet.elementAt(i));
                    parseValues((String) dataSet.elementAt(i), tempVal, curveCount);
                    for (int k = 0; k < curveCount; k++) {
                        variableList.getCurve(k).getLiveBuffer().add(tempVal[k], recTime);
                    }
                }

                /*
                 * pad every curve with empty samples up to the expected sample count
                 */
                if (dataSet.size() < sampleCount) {
                    // Each curve receives exactly sampleCount samples in total; missing ones are
                    // padded with value 0.0 at time 1, long past, so they lie outside the chart.
                    for (int n = dataSet.size(); n < sampleCount; n++) {
                        // Expecting 61 samples and receiving 40 adds 21 pads to each curve; a
                        // result with at least sampleCount records adds none.
                        for (int k = 0; k < curveCount; k++) {
                            variableList.getCurve(k).getLiveBuffer().add(0.0, 1L);
                        }
                    }
                }
            } else {
                trueRegular = true;
                for (int i = 0; i < dataSet.size() - 1; i++) {
                    long maxGap = regSampleTime * 2;
                    tok = new StringTokenizer((String) dataSet.elementAt(i), ";");
                    time1 = new Long(tok.nextToken()).longValue();
                    tok = new StringTokenizer((String) dataSet.elementAt(i + 1), ";");
                    if (time1 - new Long(tok.nextToken()).longValue() > maxGap) {
                        trueRegular = false;
                    }
                }

                if (trueRegular) {
                    leftIdx = new IndexHolder(0);
                    rightIdx = new IndexHolder(1);
                    tempVal = new double[variableList.getCurveCount()];

                    for (int li = 0; li < sampleCount; li++) {
                        refTime = sampleTime + li * regSampleTime;
                        findSegment(dataSet, refTime, leftIdx, rightIdx);

                        time1 = parseTime((String) dataSet.elementAt(leftIdx.getValue()));
                        time2 = parseTime((String) dataSet.elementAt(rightIdx.getValue()));
                        long diff1 = refTime - time1;
                        long diff2 = time2 - refTime;
                        if (diff1 > regSampleTime && diff2 > regSampleTime) {
                            interpolateInto(refTime, (String) dataSet.elementAt(leftIdx.getValue()),
                                    (String) dataSet.elementAt(rightIdx.getValue()), tempVal, variableList.getCurveCount());
                        } else {
                            if (diff1 > diff2) {
                                parseValues((String) dataSet.elementAt(rightIdx.getValue()), tempVal,
                                        variableList.getCurveCount());
                            } else {
                                parseValues((String) dataSet.elementAt(leftIdx.getValue()), tempVal, variableList.getCurveCount());
                            }
                        }

                        new Date(diff1).toString();
                        new Date(diff2).toString();
                        new Date(refTime).toString();

                        for (int i = 0; i < variableList.getCurveCount(); i++) {
                            variableList.getCurve(i).getLiveBuffer().add(tempVal[i], refTime);
                        }
                    }
                } else {
                    if (dataSet.size() == 1) {
                        String s = (String) dataSet.elementAt(0);
                        long t = sampleTime;
                        dataSet.removeAllElements();

                        HashUtil.replaceAll("", s, t + "");
                        dataSet.addElement("");
                        dataSet.addElement(s);
                        HashUtil.replaceAll("", s, sampleTime + durationInMs + "");
                        dataSet.addElement("");
                    }

                    count = 0;
                    rec1 = (String) dataSet.elementAt(count);
                    tok = new StringTokenizer(rec1, ";", false);
                    startRefTime = new Long(tok.nextToken()).longValue();
                    tok = new StringTokenizer((String) dataSet.elementAt(count + 1), ";", false);
                    endRefTime = new Long(tok.nextToken()).longValue();

                    for (int x = 0; x < sampleCount; x++) {
                        refTime = sampleTime + x * durationInMs / sampleCount;
                        tok = new StringTokenizer(rec1, ";");
                        Vector vCurVal = new Vector();

                        while (tok.hasMoreTokens()) {
                            vCurVal.addElement(tok.nextToken());
                        }

                        for (int i = 0; i < variableList.getCurveCount(); i++) {
                            double val = 0;
                            if (i * 2 + 2 < vCurVal.size()) {
                                val = new Double((String) vCurVal.elementAt(i * 2 + 2)).doubleValue();
                                variableList.getCurve(i).getLiveBuffer().add(val, refTime);
                            } else {
                                variableList.getCurve(i).getLiveBuffer().add(0.0, 0L);
                            }
                        }

                        if (endRefTime <= refTime) {
                            count++;
                            if (dataSet.size() - 1 > count) {
                                rec1 = (String) dataSet.elementAt(count);
                                tok = new StringTokenizer(rec1, ";", false);
                                startRefTime = new Long(tok.nextToken()).longValue();
                                tok = new StringTokenizer((String) dataSet.elementAt(count + 1), ";", false);
                                endRefTime = new Long(tok.nextToken()).longValue();
                            }
                        }
                    }
                }
            }
        } else {
            // A playback time after now, or one of 0, clears the playback and reports that nothing
            // is loaded.
            playbackTime = 0;
            loaded = false;
            return false;
        }

        // loaded becomes true only after the records have reached the curves.
        loaded = true;
        return true;
    }


    /**
     * The copy starts as a panel with no page. Each part pushes its settings into it, and the
     * variable list is rebound to it through withContext. The database field refers to the same
     * DataSource object, so both panels query and configure one source.
     */
    public Object clone() {
        ChartPanel cPanel = new ChartPanel(null);

        if (horizontalAxis != null) {
            horizontalAxis.copyFieldsTo(cPanel);
        }
        if (verticalAxis != null) {
            verticalAxis.copyFieldsTo(cPanel);
        }
        if (curves != null) {
            curves.copyTo(cPanel);
        }
        if (variableList != null) {
            cPanel.variableList = (TrendChart) variableList.withContext(cPanel);
        }
        cPanel.curveType = curveType;
        cPanel.adjustmentType = adjustmentType;
        cPanel.recordType = recordType;
        cPanel.database = database;
        copyChartFields(cPanel);
        copyPartFields(cPanel);
        return cPanel;
    }
}

/* vim: set et sts=4 sw=4: */
