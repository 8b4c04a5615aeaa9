/*
 * Shows value arrays as a grid whose columns are ArrayRowElement objects, and expands each
 * column's expression vector into one entry per row with the row and column placeholders filled
 * in. setOption stores the configuration. addColumn takes the column's expression vector out of
 * valueVectors and expands it, and finishColumns creates the rows of enabled columns. Painting
 * draws the frame, the optional row-number headers and the scrolled window of columns. Mouse
 * events map the position to an absolute cell and forward the event to the selected column, then
 * write the selected column and row, offset by the lower bounds, to the variables named by the
 * selection expressions.
 */
package renvaza.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Enumeration;
import java.util.Vector;

import renvaza.RenvaZa;
import renvaza.VisuPage;
import renvaza.expression.ConstTerm;
import renvaza.expression.DataValue;
import renvaza.expression.OpTerm;
import renvaza.expression.TextValue;
import renvaza.monitor.VisuMonitor;
import renvaza.util.HashUtil;
import renvaza.util.IndexHolder;
import renvaza.util.VectorUtil;

public class ArrayTableElement extends AbstractGrid {

    protected String tableVar;
    /**
     * Keys into valueVectors whose expressions name the variables that receive the selected column
     * (x) and row (y) number.
     */
    protected String xSelectionVar;
    protected String ySelectionVar;
    /**
     * Key of the expression vector that addColumn removes from valueVectors and expands into
     * per-row entries.
     */
    protected String columnVar;
    /**
     * Number of the first row, added to the zero-based row index for the row headers, the per-row
     * expressions and the written y selection.
     */
    protected int lowerBound;
    /**
     * Added to the zero-based selected column before it is written to the x selection variable.
     */
    protected int lowerColumnBound;
    /**
     * Absolute selected row and column, with scroll offsets already added; -1 means none.
     */
    protected int selectedRow2;
    protected int selectedColumn2;
    /**
     * When only one of these flags is set, a selection clears the other axis, so a whole column or
     * a whole row is selected; with both or neither set, a single cell stays selected.
     */
    protected boolean forceSelectColumn = false;
    protected boolean forceSelectRow = false;

    //******************************************************************************************
    //* constructor
    //******************************************************************************************

    public ArrayTableElement(VisuPage page) {
        super(page);
        lowerBound = 0;
        lowerColumnBound = 0;
        // -1 marks that no cell is selected until a click maps to one.
        selectedColumn2 = -1;
        selectedRow2 = -1;
    }

    //******************************************************************************************
    //* operations
    //******************************************************************************************

    /**
     * @category Operations
     */
    public Object clone() {
        // The copy gets no page; it takes the selection state and bounds from this object, then
        // the three inherited copy helpers run on it.
        ArrayTableElement copy = new ArrayTableElement(null);
        copy.tableVar = tableVar;
        copy.xSelectionVar = xSelectionVar;
        copy.ySelectionVar = ySelectionVar;
        copy.columnVar = columnVar;
        copy.lowerBound = lowerBound;
        copy.selectedRow2 = selectedRow2;
        copy.selectedColumn2 = selectedColumn2;
        copy.forceSelectColumn = forceSelectColumn;
        copy.forceSelectRow = forceSelectRow;
        copy.lowerColumnBound = lowerColumnBound;
        copyTo(copy);
        copyChartFields(copy);
        copyPartFields(copy);
        return copy;
    }

    /**
     * @category Operations
     */
    public void paint(Graphics g, VisuMonitor guilayer, DynamicTextElement context, Vector vector) {
        // The caller's clip is saved here and restored after drawing, because all cells are drawn
        // clipped to this element's scaled rectangle.
        Shape clipRegion = g.getClip();
        // Bounds are base coordinates scaled by scale over base plus offset; width and height are
        // differences of the truncated scaled edges, so the clip ends on the same pixel the edge
        // maps to. Example: x 3, width 5, factor 1.5, offset 0 gives left 4, right 12 and width 8
        // rather than int(7.5) = 7.
        Rectangle visibleArea = new Rectangle((int) (bounds.x * ControlPart.scaleX / ControlPart.baseWidth + ControlPart.offsetX), (int) (bounds.y * ControlPart.scaleY / ControlPart.baseHeight + ControlPart.offsetY),
                (int) ((bounds.x + bounds.width) * ControlPart.scaleX / ControlPart.baseWidth + ControlPart.offsetX) - (int) (bounds.x * ControlPart.scaleX / ControlPart.baseWidth + ControlPart.offsetX),
                (int) ((bounds.y + bounds.height) * ControlPart.scaleY / ControlPart.baseHeight + ControlPart.offsetY) - (int) (bounds.y * ControlPart.scaleY / ControlPart.baseHeight + ControlPart.offsetY));
        g.setClip(visibleArea.x, visibleArea.y, visibleArea.width, visibleArea.height);
        // Called before the counts and scroll positions below are used.
        updateLayout();

        //paint background
        g.setColor(BACKGROUND_COLOR);
        ControlPart.drawFrame(g, visibleArea.x, visibleArea.y, visibleArea.width - 1, visibleArea.height - 1, false);
        g.setColor(textColor);

        //paint row headers
        int xPos = roundCoordinate(bounds.x * ControlPart.scaleX / ControlPart.baseWidth + ControlPart.offsetX);
        int yPos = roundCoordinate(bounds.y * ControlPart.scaleY / ControlPart.baseHeight + ControlPart.offsetY);
        int header_width = (int) Math.ceil(DEFAULT_FIRST_COLUMN_WIDTH * (ControlPart.scaleX / ControlPart.baseWidth) * 0.95);
        int header_height = (int) Math.ceil(rowSize * (ControlPart.scaleY / ControlPart.baseHeight) * 0.95);

        if (hasFirstColumn) {
            g.setColor(BACKGROUND_COLOR);
            // draw row header of first column
            if (hasFirstRow) {
                // The corner cell above the row numbers is drawn only when there is a header row.
                ControlPart.drawFrame(g, xPos, yPos, header_width, header_height, false);
            }

            // horizontalScrollMax is the first shown row here, and the loop stops at the last row.
            // Each label is lowerBound plus the absolute row, e.g. lowerBound 1,
            // horizontalScrollMax 3, i 0 gives "4"; with a header row the labels start one cell
            // lower.
            for (int i = 0; i < visibleRowCount && i + horizontalScrollMax < rowCount; i++) {
                g.setColor(BACKGROUND_COLOR);
                ControlPart.drawFrame(g, xPos, yPos + (i + (hasFirstRow ? 1 : 0)) * header_height, header_width, header_height, false);
                drawText(g, Integer.toString(lowerBound + i + horizontalScrollMax),
                        new Rectangle(xPos, yPos + (i + (hasFirstRow ? 1 : 0)) * header_height, header_width, header_height), Color.black, false, null, null);
            }
        }

        // draw data table
        Point pt = new Point(bounds.x + (hasFirstColumn ? 1 : 0) * DEFAULT_FIRST_COLUMN_WIDTH, bounds.y);
        // verticalScrollMax is the first shown column; each column paints its own cells for the
        // visible rows and is told whether it is the selected column.
        for (int i = verticalScrollMax; i < verticalScrollMax + visibleColumnCount && i < columnCount; i++) {
            ArrayRowElement column = getColumn(i);
            column.paintRows(this, g, guilayer, context, vector, pt, rowSize, horizontalScrollMax, visibleRowCount, rowCount, hasFirstRow, selectedRow2,
                    selectedColumn2 == i, forceSelectColumn, forceSelectRow, selectionColor, drawSelectedFrame);
        }
        // The base class paints after the cells and still inside the clip; the caller's clip is
        // restored afterwards.
        super.paint(g, guilayer, context, vector);
        g.setClip(clipRegion);
        finishPaint();
    }

    /**
     * @category Operations
     */
    public void setOption(String name, String value) {
        // Flags become true only for the text "true" in any case, and any other value sets false.
        // The bounds are parsed as integers, so a non-numeric value throws NumberFormatException.
        // Names not listed here go to the base class.
        if (name.equalsIgnoreCase("has-force-select-column")) {
            forceSelectColumn = (new Boolean(value)).booleanValue();
        } else if (name.equalsIgnoreCase("has-force-select-row")) {
            forceSelectRow = (new Boolean(value)).booleanValue();
        } else if (name.equalsIgnoreCase("lower-bound")) {
            lowerBound = (new Integer(value)).intValue();
        } else if (name.equalsIgnoreCase("lower-column-bound")) {
            lowerColumnBound = (new Integer(value)).intValue();
        } else if (name.equalsIgnoreCase("expr-x-selection")) {
            xSelectionVar = value;
        } else if (name.equalsIgnoreCase("expr-y-selection")) {
            ySelectionVar = value;
        } else if (name.equalsIgnoreCase("expr-table-var")) {
            tableVar = value;
        } else if (name.equalsIgnoreCase("expr-column-var")) {
            columnVar = value;
        } else {
            super.setOption(name, value);
        }
    }

    /**
     * @category Operations
     */
    public void addColumn(String title, int width, ControlPart controlpart) {
        // The vector is removed, so each call consumes whatever is stored under columnVar at that
        // moment; if nothing is stored it is null, buildValues then throws for every row and the
        // column gets an empty entry list.
        Vector vector = (Vector) valueVectors.remove(columnVar);
        Vector entries = buildRowEntries(vector, lowerBound, rowCount, columnCount);
        // The current columnCount becomes the new column's number.
        ArrayRowElement column = new ArrayRowElement(title, width, entries, columnVar, controlpart, columnCount, this);
        super.addColumn(column);
        // The row values stay among the expressions, so applyTables makes their variables repaint
        // the table.
        valueVectors.put(column, entries);
    }


    /**
     * @category Operations
     */
    public boolean handleMouseEvent(RenvaZa applet, int eventType, int xPos, int yPos, String key) {
        // A locked table ignores every event and reports it as not handled.
        if (isLocked()) {
            return false;
        }
        boolean accepted = false;
        switch (eventType) {
            // mapPointToCell also stores the selected cell as a side effect; a point outside the
            // cells leaves the event to the base class.
            case 0:
                // map pos to cell
                IndexHolder columnHolder;
                IndexHolder rowHolder = new IndexHolder(yPos);
                columnHolder = new IndexHolder(xPos);
                if (!mapPointToCell(columnHolder, rowHolder)) {
                    return super.handleMouseEvent(applet, eventType, xPos, yPos, key);
                }

                // forward mouse click to the super class
                accepted = super.handleMouseEvent(applet, eventType, xPos, yPos, key);
                try {
                    // forward mouse click to the selected column unless it was already accepted
                    if (selectedColumn2 != -1 && getColumn(selectedColumn2).isEnabled() && !accepted) {
                        accepted = accepted || getColumn(selectedColumn2).handleMouseEvent(applet, eventType, xPos, yPos, key);
                    }

                    // check for cell selection
                    if (forceSelectColumn && !forceSelectRow) {
                        // Only the column is forced, so the row is dropped and the whole column
                        // counts as selected.
                        selectedRow2 = -1;
                    } else if (!forceSelectColumn && forceSelectRow) {
                        selectedColumn2 = -1;
                    }
                    // The variable names come from the first source of the selection expression
                    // vectors; with no such expression, nothing is written.
                    String xVariable = null;
                    String yVariable = null;
                    if (xSelectionVar != null) {
                        xVariable = VectorUtil.firstSourceName((Vector) valueVectors.get(xSelectionVar));
                    }
                    if (ySelectionVar != null) {
                        yVariable = VectorUtil.firstSourceName((Vector) valueVectors.get(ySelectionVar));
                    }
                    VisuMonitor guilayer = RenvaZa.getOnlineLayer();
                    if (xVariable != null) {
                        // Written values are offset by the lower bounds, e.g. column 2 with
                        // lowerColumnBound 1 writes "3"; with no selection, -1 is written without
                        // offset.
                        if (selectedColumn2 != -1) {
                            guilayer.writeVariable(xVariable, Integer.toString(selectedColumn2 + lowerColumnBound));
                        } else {
                            guilayer.writeVariable(xVariable, Integer.toString(-1));
                        }
                    }
                    if (yVariable != null) {
                        if (selectedRow2 != -1) {
                            guilayer.writeVariable(yVariable, Integer.toString(selectedRow2 + lowerBound));
                        } else {
                            guilayer.writeVariable(yVariable, Integer.toString(-1));
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException ex) {
                    // An index exception from the column lookup or the forwarded event is
                    // swallowed and printed only in debug mode; the selection writes after the
                    // failing step are then skipped.
                    if (RenvaZa.DEBUG) {
                        System.out.println(ex.toString());
                    }
                }
                break;

            // Type 1 maps the point and forwards the event but writes no selection variables.
            case 1:
                // map pos to cell
                rowHolder = new IndexHolder(yPos);
                columnHolder = new IndexHolder(xPos);
                if (!mapPointToCell(columnHolder, rowHolder)) {
                    return super.handleMouseEvent(applet, eventType, xPos, yPos, key);
                }
                // forward mouse click to the super class
                accepted = super.handleMouseEvent(applet, eventType, xPos, yPos, key);
                try {
                    if (selectedColumn2 != -1 && getColumn(selectedColumn2).isEnabled() && !accepted) {
                        accepted = accepted || getColumn(selectedColumn2).handleMouseEvent(applet, eventType, xPos, yPos, key);
                    }
                } catch (ArrayIndexOutOfBoundsException ex) {
                    if (RenvaZa.DEBUG) {
                        System.out.println(ex.toString());
                    }
                }
                break;
            // Type 2 forwards to the selected column without asking the base class, then writes
            // the selection as type 0 does, but outside any try block, and always reports the
            // event as handled.
            case 2:
                //map pos to cell
                rowHolder = new IndexHolder(yPos);
                columnHolder = new IndexHolder(xPos);
                if (!mapPointToCell(columnHolder, rowHolder)) {
                    return super.handleMouseEvent(applet, eventType, xPos, yPos, key);
                }
                // let the selected column (if it exists) handle the mouse event
                if (selectedColumn2 != -1) {
                    try {
                        if (getColumn(selectedColumn2).isEnabled()) {
                            getColumn(selectedColumn2).handleMouseEvent(applet, eventType, xPos, yPos, key);
                        }
                    } catch (ArrayIndexOutOfBoundsException arrayindexoutofboundsexception) {
                        if (RenvaZa.DEBUG) {
                            System.out.println(arrayindexoutofboundsexception.toString());
                        }
                    }
                }

                //check for cell selection
                if (forceSelectColumn && !forceSelectRow) {
                    selectedRow2 = -1;
                } else if (!forceSelectColumn && forceSelectRow) {
                    selectedColumn2 = -1;
                }
                String xVariable = null;
                String yVariable = null;
                if (xSelectionVar != null) {
                    xVariable = VectorUtil.firstSourceName((Vector) valueVectors.get(xSelectionVar));
                }
                if (ySelectionVar != null) {
                    yVariable = VectorUtil.firstSourceName((Vector) valueVectors.get(ySelectionVar));
                }
                VisuMonitor guilayer = RenvaZa.getOnlineLayer();
                if (xVariable != null) {
                    if (selectedColumn2 != -1) {
                        guilayer.writeVariable(xVariable, Integer.toString(selectedColumn2 + lowerColumnBound));
                    } else {
                        guilayer.writeVariable(xVariable, Integer.toString(-1));
                    }
                }
                if (yVariable != null) {
                    if (selectedRow2 != -1) {
                        guilayer.writeVariable(yVariable, Integer.toString(selectedRow2 + lowerBound));
                    } else {
                        guilayer.writeVariable(yVariable, Integer.toString(-1));
                    }
                }
                accepted = true;
                break;
        }
        // Event types other than 0, 1 and 2 are reported as not handled.
        return accepted;
    }

    /**
     * @category Operations
     */
    public void finishColumns() {
        // Disabled columns get no rows; rows are numbered from lowerBound over rowCount numbers.
        for (int i = 0; i < columnCount; i++) {
            ArrayRowElement column = getColumn(i);
            if (column.isEnabled()) {
                column.createRows(this, lowerBound, rowCount);
            }
        }
    }

    /**
     * @category Operations
     */
    public boolean isSelectable() {
        return true;
    }

    // stores the cell under the given position as the selected column and row
    protected boolean mapPointToCell(IndexHolder columnHolder, IndexHolder rowHolder) {
        // The base class fills the holders with visible indices, or -1 for none, and adding the
        // scroll offsets turns them into absolute indices. Example: visible row 2 with
        // horizontalScrollMax 5 gives row 7, which becomes -1 when rowCount is 7. The column index
        // is not bounded here.
        if (!super.mapPointToCell(columnHolder, rowHolder)) {
            return false;
        }
        if (columnHolder.getValue() != -1) {
            selectedColumn2 = columnHolder.getValue() + verticalScrollMax;
        } else {
            selectedColumn2 = -1;
        }
        if (rowHolder.getValue() != -1) {
            selectedRow2 = rowHolder.getValue() + horizontalScrollMax;
        } else {
            selectedRow2 = -1;
        }
        if (selectedRow2 >= rowCount) {
            selectedRow2 = -1;
        }
        return true;
    }

    //******************************************************************************************
    //* utilities
    //******************************************************************************************

    /**
     * Helper routine to substitute the row and column placeholders by the actual row or column number
     */
    public static Vector buildValues(Vector datavalues, int row, int column) {
        Vector result = new Vector();
        int kind;
        String text;
        for (Enumeration enumeration = datavalues.elements(); enumeration.hasMoreElements(); ) {
            DataValue datavalue = (DataValue) enumeration.nextElement();
            kind = datavalue.getKind();
            // The text is lowered first, so the lowercase placeholders below are matched in any
            // case, and the resulting text is lowercase as well.
            text = datavalue.toString().toLowerCase();
            // For kind 3 the $rowconst$ and $colconst$ placeholders are tried first, and if the
            // text changed, the result becomes a constant term instead of text. Example:
            // "$rowconst$" with row 4 gives ConstTerm "4". A column of -1 leaves $colconst$ in
            // place.
            if (kind == 3) {
                String original = new String(text);
                text = HashUtil.replaceAll(text, "$rowconst$", Integer.toString(row));
                if (column != -1) {
                    text = HashUtil.replaceAll(text, "$colconst$", Integer.toString(column));
                }
                if (!original.equals(text)) {
                    result.addElement(new ConstTerm(text));
                    continue;
                }
            }
            // Values that did not take the constant path have "index" replaced by the row and
            // "colnr" by the column, and column -1 leaves "colnr" as it is.
            text = HashUtil.replaceAll(text, "index", Integer.toString(row));
            String columnText = Integer.toString(column);
            if (column != -1) {
                text = HashUtil.replaceAll(text, "colnr", columnText);
            }
            // Kind 0 gives a constant and kind 1 an operator term; kinds 2 and 3 give text, and
            // values of any other kind are dropped from the result.
            switch (kind) {
                case 0:
                    result.addElement(new ConstTerm(text));
                    break;

                case 1:
                    result.addElement(new OpTerm(text));
                    break;

                case 2:
                    result.addElement(new TextValue(text));
                    break;

                case 3:
                    result.addElement(new TextValue(text));
                    break;
            }
        }

        return result;
    }

    /**
     * Builds one substituted vector per row number from startRow to startRow + rowCount - 1, using
     * column -1 so that column placeholders stay. A row whose substitution throws is left out, so
     * the rows after it move up one place; rowCount 0 gives an empty result.
     */
    private Vector buildRowEntries(Vector vector, int startRow, int rowCount, int columnCount) {
        Vector result = new Vector();
        for (int i = startRow; i < startRow + rowCount; i++) {
            try {
                result.addElement(buildValues(vector, i, -1));
            } catch (Exception ex) {
                if (RenvaZa.DEBUG) {
                    System.out.println(ex.toString());
                }
            }
        }
        return result;
    }

    protected int getItemCount() {
        // Scroll bars come first, then the visible cells. A vertical bar costs one row and a
        // horizontal bar one visible column. Example: 5 visible rows with a vertical bar, 10 rows
        // left, 3 visible of 3 columns without a horizontal bar and verticalScrollMax 1 give 4 * 2
        // = 8 cells.
        return getScrollBarCount() + Math.min(verticalScrollBar != null ? visibleRowCount - 1 : visibleRowCount, rowCount - horizontalScrollMax)
                * Math.min(horizontalScrollBar != null ? visibleColumnCount - 1 : visibleColumnCount, columnCount - verticalScrollMax);
    }

    /**
     * Items are numbered with the scroll bars first, then the cells column by column.
     */
    protected Rectangle getItemBounds(int cellIndex) {
        int scrollBarCount = getScrollBarCount();
        if (cellIndex < scrollBarCount) {
            return getScrollBarBounds(cellIndex);
        }
        cellIndex -= scrollBarCount;
        int rowCount = Math.min(verticalScrollBar != null ? visibleRowCount - 1 : visibleRowCount, this.rowCount - horizontalScrollMax);
        int columnCount = Math.min(horizontalScrollBar != null ? this.columnCount - 1 : this.columnCount, this.columnCount - verticalScrollMax);
        // With no visible row or column there is no cell, so null is returned.
        if (rowCount == 0 || columnCount == 0) {
            return null;
        }
        // Example: with 4 visible rows, cellIndex 6 is row 2 of the second visible column.
        int rowIndex = cellIndex % rowCount;
        int columnIndex = cellIndex / rowCount;
        // The rectangle is in unscaled bounds coordinates; it starts right of the row-number
        // column and adds the widths of the visible columns before this one.
        Rectangle rc = (Rectangle) bounds.clone();
        rc.x += (hasFirstColumn ? DEFAULT_FIRST_COLUMN_WIDTH : 0);
        for (int i = 0; i < columnIndex; i++) {
            rc.x += getColumn(i + verticalScrollMax).getWidth();
        }
        rc.width = getColumn(columnIndex + verticalScrollMax).getWidth();

        // A header row, when present, moves every cell down one row height.
        rc.y += (hasFirstRow ? rowSize : 0);
        rc.y += rowIndex * rowSize;
        rc.height = rowSize;
        return rc;
    }
}
