/*
 * Each paint rebuilds the row list from the alarm groups and keeps it in records, so clicks,
 * tooltips and keyboard items index exactly the rows last drawn. Rows are offset by
 * horizontalScrollMax and data columns by verticalScrollMax, and column -1 stands for the fixed
 * icon column throughout. The selection is held as a record reference, and acknowledgements go
 * back through each record's group.
 */
package renvaza.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.StringTokenizer;
import java.util.Vector;

import renvaza.RenvaZa;
import renvaza.VisuPage;
import renvaza.alarm.AlarmGroup;
import renvaza.alarm.AlarmGroupList;
import renvaza.alarm.AlarmList;
import renvaza.alarm.AlarmRecord;
import renvaza.monitor.VisuMonitor;
import renvaza.util.IndexHolder;

/**
 * Shows the active alarms of the configured alarm groups as a table, one row per alarm and one
 * SelectionRenderer column per alarm value. Rows take the text and fill colours of their alarm
 * class for the alarm's state; the fixed first column shows the class icon. A click selects a
 * row, a click on the selected row acknowledges that alarm, a click on the title row
 * acknowledges all alarms shown.
 */
public class AlarmTableElement extends AbstractGrid {

    /**
     * isGreaterThan attribute for the sort orders AlarmList.SORT_NONE, SORT_TIME, SORT_PRIORITY
     * and SORT_STATE.
     */
    private static final int[] SORT_FIELDS = { -1, 2, 0, 3 };

    // names of the alarm groups shown, all groups when empty
    protected Vector groupNames = new Vector();
    // numbers of the alarm classes shown (Integer), all when empty
    protected Vector classIds = new Vector();
    protected int fromPriority = 0;
    protected int toPriority = 255;
    /**
     * Index into SORT_FIELDS; only 1 to 3 sort, and any other value leaves the list in group
     * order.
     */
    protected int sortOrder = AlarmList.SORT_TIME;
    /**
     * True passes false to sortByField, which means descending.
     */
    protected boolean sortDescending = true;

    // rows of the last paint, and the selected alarm
    private AlarmList records = new AlarmList();
    /**
     * Matched by reference (==) against the records of the latest paint, so it stays selected only
     * while the group hands back the same record object.
     */
    private AlarmRecord selectedRecord;
    /**
     * Text of the tooltip last shown; when it changes, the old tooltip is hidden before the new
     * one is shown.
     */
    private String tooltipText;

    public AlarmTableElement(VisuPage page) {
        super(page);
    }

    /**
     * Only the filter and sort settings are copied; the copy starts with no rows, no selection and
     * no tooltip. The vectors are cloned so that options added to the copy leave the original
     * unchanged.
     */
    public Object clone() {
        AlarmTableElement copy = new AlarmTableElement(null);
        copy.groupNames = (Vector) groupNames.clone();
        copy.classIds = (Vector) classIds.clone();
        copy.fromPriority = fromPriority;
        copy.toPriority = toPriority;
        copy.sortOrder = sortOrder;
        copy.sortDescending = sortDescending;
        copyTo(copy);
        copyChartFields(copy);
        copyPartFields(copy);
        return copy;
    }

    /**
     * Group and class options add one entry per occurrence, and duplicates are kept.
     * Integer.decode also accepts hex, so "0x10" gives 16. A bad number throws from here, because
     * only the super call catches.
     */
    public void setOption(String name, String value) {
        if (name.equalsIgnoreCase("alarm-group")) {
            groupNames.addElement(value);
        } else if (name.equalsIgnoreCase("alarm-class")) {
            classIds.addElement(Integer.decode(value));
        } else if (name.equalsIgnoreCase("alarm-priority-from")) {
            fromPriority = Integer.parseInt(value);
        } else if (name.equalsIgnoreCase("alarm-priority-to")) {
            toPriority = Integer.parseInt(value);
        } else if (name.equalsIgnoreCase("sort-order")) {
            sortOrder = Integer.parseInt(value);
        } else if (name.equalsIgnoreCase("sort-descending")) {
            sortDescending = Boolean.valueOf(value).booleanValue();
        } else {
            super.setOption(name, value);
        }
    }

    public void addColumn(String title, int width, int alarmColumnType) {
        // The current columnCount is passed as the new column's index.
        super.addColumn(new SelectionRenderer(title, width, columnCount, this, alarmColumnType));
    }

    /**
     * Hands the names of the shown groups to the monitor, which then polls their alarm state
     * variables.
     */
    public void loadCredits(Vector alarmGroups) {
        // Adds each shown group name once; with no configured groups, every group of the alarm
        // configuration is added.
        Vector names = getGroupNames();
        for (int i = 0; i < names.size(); i++) {
            if (!alarmGroups.contains(names.elementAt(i)))
                alarmGroups.addElement(names.elementAt(i));
        }
    }

    private Vector getGroupNames() {
        // Returns the field itself, which callers must not change; otherwise a new vector is built
        // on each call.
        if (!groupNames.isEmpty())
            return groupNames;
        Vector names = new Vector();
        AlarmGroupList groups = RenvaZa.getAlarmConfig().getAlarmGroups();
        for (int i = 0; i < groups.getGroupCount(); i++)
            names.addElement(groups.getGroupAt(i).getName());
        return names;
    }

    /**
     * The active alarms of the shown groups, filtered by class and priority and sorted.
     */
    protected AlarmList collectRecords() {
        AlarmList list = new AlarmList();
        Vector names = getGroupNames();
        AlarmGroupList groups = RenvaZa.getAlarmConfig().getAlarmGroups();
        for (int i = 0; i < groups.getGroupCount(); i++) {
            AlarmGroup group = groups.getGroupAt(i);
            // Configured names that match no group are simply skipped, and groups are merged in
            // the order of the group list.
            if (names.contains(group.getName()))
                list = new AlarmList(list, group.getActiveRecords());
        }
        list = list.filter(classIds, fromPriority, toPriority);
        // sortByField(field, true) sorts ascending, false descending.
        if (sortOrder > 0 && sortOrder < SORT_FIELDS.length)
            list.sortByField(SORT_FIELDS[sortOrder], !sortDescending);
        return list;
    }

    public void paint(Graphics g, VisuMonitor monitor, DynamicTextElement context, Vector dirtyRects) {
        records = collectRecords();
        // rowCount is set before updateLayout so that the layout uses the current number of
        // alarms.
        rowCount = records.size();
        if (cellFont == null)
            cellFont = parseFont(RenvaZa.getInstance().GetAlarmTableFont());

        Shape clipRegion = g.getClip();
        Rectangle area = scaleRect(bounds);
        // One extra pixel keeps the right and bottom frame lines, which drawRect puts at x +
        // width, inside the clip.
        g.clipRect(area.x, area.y, area.width + 1, area.height + 1);
        updateLayout();

        g.setColor(fillColor != null ? fillColor : Color.white);
        g.fillRect(area.x, area.y, area.width, area.height);

        // Example: with the fixed column, verticalScrollMax 2, visibleColumnCount 3 and
        // columnCount 4, the loop visits columns -1, 2 and 3.
        int firstColumn = hasFirstColumn ? -1 : verticalScrollMax;
        int lastColumn = Math.min(verticalScrollMax + visibleColumnCount, columnCount);

        if (hasFirstRow) {
            for (int c = firstColumn; c < lastColumn; c = nextColumn(c)) {
                Rectangle cell = scaleRect(getCellBounds(-1, c));
                g.setColor(BACKGROUND_COLOR);
                g.fill3DRect(cell.x, cell.y, cell.width, cell.height, true);
                // The title cell of the icon column stays blank.
                if (c >= 0)
                    drawText(g, getCell(c).getName(), cell, Color.black, false, null, null);
            }
        }

        // r is the visible row; r + horizontalScrollMax is the index into records.
        for (int r = 0; r < visibleRowCount && r + horizontalScrollMax < rowCount; r++) {
            AlarmRecord record = records.getAlarm(r + horizontalScrollMax);
            boolean selected = record == selectedRecord;
            // A null fill leaves the white or fillColor background that was painted before.
            Color fill = selected && selectionColor != null ? selectionColor : record.getFillColor();
            Color text = record.getTextColor() != null ? record.getTextColor() : textColor;
            for (int c = firstColumn; c < lastColumn; c = nextColumn(c)) {
                Rectangle cell = scaleRect(getCellBounds(r, c));
                if (fill != null) {
                    g.setColor(fill);
                    g.fillRect(cell.x, cell.y, cell.width, cell.height);
                }
                if (c < 0) {
                    Image icon = record.getIcon();
                    if (icon != null)
                        g.drawImage(icon, cell.x + 1, cell.y + 1, cell.width - 2, cell.height - 2, null);
                } else {
                    drawText(g, getCell(c).formatValue(record), cell, text, true, null, null);
                }
                g.setColor(textColor);
                g.drawRect(cell.x, cell.y, cell.width, cell.height);
            }
            // Drawn after all cells of the row so that the grid lines do not cover it; it is inset
            // by one pixel.
            if (selected && drawSelectedFrame) {
                Rectangle row = scaleRect(getRowBounds(r));
                g.setColor(highlightColor);
                g.drawRect(row.x + 1, row.y + 1, row.width - 2, row.height - 2);
            }
        }

        super.paint(g, monitor, context, dirtyRects);
        // The outer frame is drawn after super.paint so it stays on top, and then the caller's
        // clip is restored.
        g.setColor(textColor);
        g.drawRect(area.x, area.y, area.width, area.height);
        g.setClip(clipRegion);
        finishPaint();
    }

    private int nextColumn(int c) {
        // Jumps from the icon column straight to the first scrolled data column.
        return c < 0 ? verticalScrollMax : c + 1;
    }

    /**
     * Design rectangle of a visible row (-1 for the title row) and a column (-1 for the fixed first
     * column).
     */
    private Rectangle getCellBounds(int row, int column) {
        // x adds the widths of the scrolled columns before this one, starting at
        // verticalScrollMax. y shifts by one row when there is a title row, so row -1 lands on it;
        // with rowSize 20, row 0 lies at bounds.y + 20.
        int x = bounds.x;
        int width = DEFAULT_FIRST_COLUMN_WIDTH;
        if (column >= 0) {
            if (hasFirstColumn)
                x += DEFAULT_FIRST_COLUMN_WIDTH;
            for (int i = verticalScrollMax; i < column; i++)
                x += getCell(i).getWidth();
            width = getCell(column).getWidth();
        }
        return new Rectangle(x, bounds.y + (row + (hasFirstRow ? 1 : 0)) * rowSize, width, rowSize);
    }

    private Rectangle getRowBounds(int row) {
        Rectangle rc = getCellBounds(row, hasFirstColumn ? -1 : verticalScrollMax);
        int last = Math.min(verticalScrollMax + visibleColumnCount, columnCount) - 1;
        // With no columns, last is -1 and the row keeps the width of its first cell.
        if (last >= 0) {
            Rectangle end = getCellBounds(row, last);
            rc.width = end.x + end.width - rc.x;
        }
        return rc;
    }

    public boolean handleMouseEvent(RenvaZa applet, int eventType, int x, int y, String key) {
        boolean accepted = super.handleMouseEvent(applet, eventType, x, y, key);
        // Only a press (type 0) that super left unhandled, on an unlocked table, selects or
        // acknowledges.
        if (eventType != 0 || accepted || isLocked())
            return accepted;
        IndexHolder column = new IndexHolder(x);
        IndexHolder row = new IndexHolder(y);
        // mapPointToCell replaces the held coordinates with the cell's column and row.
        if (columnCount == 0 || !mapPointToCell(column, row))
            return false;
        int r = row.getValue();
        if (r < 0) {
            acknowledgeAll();
        } else if (r + horizontalScrollMax < records.size()) {
            AlarmRecord record = records.getAlarm(r + horizontalScrollMax);
            // The first click on a row selects it and a second click acknowledges it. A click
            // below the last alarm changes nothing but is still consumed.
            if (record == selectedRecord)
                acknowledge(record);
            else
                selectedRecord = record;
        }
        markChanged();
        return true;
    }

    /**
     * With SUPPORTTOOLTIPSINALARMTABLE the text of the cell under the pointer is shown as tooltip.
     */
    public boolean isMouseOver(int x, int y, int rawX, int rawY, RenvaZa visu) {
        boolean over = super.isMouseOver(x, y, rawX, rawY, visu);
        if (RenvaZa.getInstance().GetSupportTooltipsInAlarmTable()) {
            String text = getCellText(x, y);
            // Hides the previous tooltip first; the call after it shows the new text, or hides the
            // tooltip when the text is null.
            if (tooltipText != null && !tooltipText.equals(text))
                OverlayArea.track(this, null, false, rawX, rawY, visu);
            tooltipText = text;
            OverlayArea.track(this, text, text != null, rawX, rawY, visu);
        }
        return over;
    }

    /**
     * Text of the data cell at the design point, null outside the data cells.
     */
    private String getCellText(int x, int y) {
        IndexHolder column = new IndexHolder(x);
        IndexHolder row = new IndexHolder(y);
        // A negative column is the icon column, so it has no text.
        if (columnCount == 0 || !mapPointToCell(column, row) || row.getValue() < 0 || column.getValue() < 0)
            return null;
        AlarmRecord record = records.getAlarm(row.getValue() + horizontalScrollMax);
        if (record == null || column.getValue() + verticalScrollMax >= columnCount)
            return null;
        // Here the mapped column is a visible index, so verticalScrollMax is added to reach the
        // data column.
        return getCell(column.getValue() + verticalScrollMax).formatValue(record);
    }

    /**
     * Acknowledges the alarm: its group writes the alarm's acknowledge variable.
     */
    protected void acknowledge(AlarmRecord record) {
        if (record.getGroup() != null)
            record.getGroup().acknowledgeRecords(record.getAttribute(), false);
    }

    protected void acknowledgeAll() {
        Vector names = getGroupNames();
        AlarmGroupList groups = RenvaZa.getAlarmConfig().getAlarmGroups();
        for (int i = 0; i < groups.getGroupCount(); i++) {
            if (names.contains(groups.getGroupAt(i).getName()))
                groups.getGroupAt(i).acknowledgeRecords(0, true);
        }
    }

    protected int getItemCount() {
        // scroll bar buttons first, then the visible rows
        return getScrollBarCount() + Math.max(0, Math.min(verticalScrollBar != null ? visibleRowCount - 1 : visibleRowCount,
                rowCount - horizontalScrollMax));
    }

    protected Rectangle getItemBounds(int index) {
        int scrollBarCount = getScrollBarCount();
        // Items below the button count are scroll bar buttons; the rest map to visible rows.
        if (index < scrollBarCount)
            return getScrollBarBounds(index);
        if (columnCount == 0)
            return null;
        return getRowBounds(index - scrollBarCount);
    }

    /**
     * Font from the ALARMTABLEFONT text "name|size|weight|...|italic"; null (the element's font)
     * when empty.
     */
    static Font parseFont(String text) {
        if (text == null || text.length() == 0)
            return null;
        String name = "Arial";
        int size = 11;
        int style = Font.PLAIN;
        StringTokenizer st = new StringTokenizer(text, "|", false);
        // Example: "Tahoma|12|700|0|true" gives Tahoma, bold and italic, at size 12. Field 3 is
        // ignored, a size of 0 or less keeps 11, and a size or weight that is not a number throws
        // NumberFormatException.
        for (int i = 0; st.hasMoreTokens(); i++) {
            String content = st.nextToken().trim();
            if (i == 0)
                name = content;
            else if (i == 1 && Integer.parseInt(content) > 0)
                size = Integer.parseInt(content);
            else if (i == 2 && Integer.parseInt(content) >= 700)
                style |= Font.BOLD;
            else if (i == 4 && Boolean.valueOf(content).booleanValue())
                style |= Font.ITALIC;
        }
        return new Font(name, style, size);
    }
}
