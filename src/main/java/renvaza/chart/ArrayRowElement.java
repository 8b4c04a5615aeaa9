/*
 * Draws one column of a grid table, one cell per row, either as clones of a control template or as
 * plain text cells. createRows fills a private page with one template clone per row, rebuilding
 * each clone's value expressions from that row's values, the row index and the column number.
 * paintRows lays those clones out top to bottom, or, when no page exists, reuses a single text
 * cell for every row. Mouse events are passed on to the same page, and paintRows moves the shared
 * origin right by the column width.
 */
package renvaza.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import renvaza.RenvaZa;
import renvaza.VisuPage;
import renvaza.monitor.VisuMonitor;
import renvaza.util.VectorUtil;

public class ArrayRowElement extends Entry {
    private String label;
    /**
     * One Vector of values per row; createRows reads element i-from for row i, and the text path
     * reads element i as the cell's value.
     */
    private Vector rows;
    /**
     * Rebuilt by each createRows call and null until then; while null, paintRows uses the
     * text-cell path and mouse events go unhandled.
     */
    private VisuPage rowPage = null;
    /**
     * Cloned once per row by createRows; the clones are what get painted, never this template.
     */
    private ControlPart template = null;
    /** The column's number, which replaces "colnr" in the row expressions. */
    private int columnNumber;

    public ArrayRowElement(String label, int width, Vector rows,
            String template, ControlPart ctrl, int columnNumber, AbstractGrid parent) {
        super(label, width, columnNumber, parent);
        this.label = template;
        this.rows = rows;
        this.template = ctrl;
        this.columnNumber = columnNumber;
    }

    /**
     * Ids 0 and 1 return whatever the row page reports; id 2 is forwarded but returns false, and
     * any other id returns false without forwarding.
     */
    public boolean handleMouseEvent(RenvaZa v,int id, int x, int y, String keyStr) {
        boolean handled = false;
        switch(id) {
        case 0:
            if (rowPage != null && ! handled) {
                handled = handled || rowPage.handleMouseEvent(v,id,x,y,keyStr);
            }
            break;
        case 1:
            if (rowPage != null && ! handled) {
                handled = handled || rowPage.handleMouseEvent(v,id,x,y,keyStr);
            }
            break;
        case 2:
            if (rowPage != null) {
                // The result of a release is not reported
                boolean released = handled || rowPage.handleMouseEvent(v,id,x,y,keyStr);
            }
            handled = false;
            break;
        default:
        }
        return handled;
    }
    
    /**
     * Row i runs from from to from+count-1 and takes its values from rows element i-from, so rows
     * needs at least count entries; the clones sit at page indices 0 to count-1. E.g. from=10,
     * count=3 makes three clones, passing row numbers 10, 11 and 12 to buildValues.
     */
    public void createRows(AbstractGrid context, int from, int count) {      
        // A new page replaces any earlier one, dropping its clones.
        rowPage = new VisuPage();
        for (int i = from; i < from + count; i++) {
            ControlPart e = (ControlPart)template.clone();
            e.setPage(rowPage);
            // The template's text expression is swapped for one built for this row.
            e.valueVectors.remove(e.textKey);
            Vector vv = ArrayTableElement.buildValues((Vector)rows.elementAt(i-from), i, columnNumber);
            e.valueVectors.put(e.textKey, vv);
            // Each optional key that the template defines gets the same per-row rebuild; a null
            // key is left as it is.
            if(e.invisibleKey != null){
                vv = (Vector)e.valueVectors.remove(e.invisibleKey);
                vv = ArrayTableElement.buildValues(vv, i, columnNumber);
                e.valueVectors.put(e.invisibleKey, vv);
            }
            if(e.toggleColorKey != null){
                vv = (Vector)e.valueVectors.remove(e.toggleColorKey);
                vv = ArrayTableElement.buildValues(vv, i, columnNumber);
                e.valueVectors.put(e.toggleColorKey, vv);
            }
            if(e.leftKey != null){
                vv = (Vector)e.valueVectors.remove(e.leftKey);
                vv = ArrayTableElement.buildValues(vv, i, columnNumber);
                e.valueVectors.put(e.leftKey, vv);
            }
            if(e.topKey != null){
                vv = (Vector)e.valueVectors.remove(e.topKey);
                vv = ArrayTableElement.buildValues(vv, i, columnNumber);
                e.valueVectors.put(e.topKey, vv);
            }
            if(e.rightKey != null){
                vv = (Vector)e.valueVectors.remove(e.rightKey);
                vv = ArrayTableElement.buildValues(vv, i, columnNumber);
                e.valueVectors.put(e.rightKey, vv);
            }
            if(e.bottomKey != null){
                vv = (Vector)e.valueVectors.remove(e.bottomKey);
                vv = ArrayTableElement.buildValues(vv, i, columnNumber);
                e.valueVectors.put(e.bottomKey, vv);
            }
            if(e.frameColorKey != null){
                vv = (Vector)e.valueVectors.remove(e.frameColorKey);
                vv = ArrayTableElement.buildValues(vv, i, columnNumber);
                e.valueVectors.put(e.frameColorKey, vv);
            }
            if(e.fillColorKey != null){
                vv = (Vector)e.valueVectors.remove(e.fillColorKey);
                vv = ArrayTableElement.buildValues(vv, i, columnNumber);
                e.valueVectors.put(e.fillColorKey, vv);
            }
            if(e.disabledKey != null){
                vv = (Vector)e.valueVectors.remove(e.disabledKey);
                vv = ArrayTableElement.buildValues(vv, i, columnNumber);
                e.valueVectors.put(e.disabledKey, vv);
            }
            rowPage.addElement(e);
            rowPage.setAlarmListOnElements(context.credits);
        }
    }

    public boolean isEnabled() {
        // True once either a page or a template exists; a template alone gives no page, which is
        // why paintRows also checks rowPage.
        return rowPage != null || template != null;
    }

    public Object clone() {
        return new Object();
    }

    /**
     * Paints rows fromRow up to the smaller of fromRow+rowCount and rowMax, each height pixels
     * tall, below an optional header. E.g. fromRow=5, rowCount=10, rowMax=12 paints rows 5 to 11.
     * The marked row's copy is painted again at the end.
     */
    public void paintRows(AbstractGrid context, Graphics g, VisuMonitor online, DynamicTextElement dynamic, Vector dirtyRects,
        Point origin, int height, int fromRow, int rowCount, int rowMax,
        boolean showHeader, int headerOffset, boolean drawFrame, boolean hasFocus,
        boolean inSelection, Color color, boolean fixAfterSelection)
    {
        SimpleElement selEl = null, el = null;
        boolean unfocused = !hasFocus && !inSelection;
        int originX = origin.x;
        int originY = origin.y;
        String text;

        Rectangle drawArea = context.bounds;
        // Every cell is clipped to the grid bounds in scaled coordinates, and the clip is cleared
        // after each paint.
        Rectangle rc = context.scaleRect(
            drawArea.x,
            drawArea.y,
            drawArea.width,
            drawArea.height);

        // Without a row page, one centred, single-line, framed and filled SimpleElement serves
        // every text cell; otherwise el stays null and the loop never uses it.
        if (!isEnabled() || rowPage == null) {
            originX = origin.x;
            originY = origin.y;
            el = new SimpleElement(context.getPage());
            el.setOption("text-align-horz", "center");
            el.setOption("text-align-vert", "center");
            el.setMaxLines(1);
            el.setOption("has-frame-color", "true");
            el.setOption("has-inside-color", "true");
        }

        // The header uses one row height, so the first data row starts height pixels lower.
        if (showHeader && rowCount > 0) {
            g.setColor(AbstractGrid.BACKGROUND_COLOR);
            ControlPart.drawBackground(g, new Rectangle(originX+1, originY, width-1, height), false);
            Rectangle rcHead = context.scaleRect(new Rectangle(originX, originY, width-1,height));
            owner.drawText(g, name, rcHead, Color.black, false, null, null);
            originY += height;
        }

        for (int i = fromRow; i < fromRow + rowCount && i < rowMax  ; i++) {
            // Marks the selected row, or every row of a focused frame
            boolean isMarked = 
                (i == headerOffset && inSelection) ||
                (drawFrame && hasFocus) ||
                (i == headerOffset && drawFrame && unfocused);
            
            if (isEnabled() && this.rowPage != null) {
                // i counts the table's rows from 0, as createRows added them from lowerBound on.
                ChartBase element = (ChartBase)rowPage.elementAt(i);
                // Cells are one pixel wider and taller than the column, so neighbouring frames
                // overlap by a pixel.
                element.setRect(new Rectangle(originX, originY, width+1, height+1));
                ControlPart.setClip(rc);
                // Line width 2 is set before cloning, so both the element and its copy have it for
                // this paint; the copy gets the selection colour at index 3, and the element goes
                // back to width 1 afterwards.
                if (isMarked && fixAfterSelection) {
                    element.setOption("line-width", "2");
                    selEl = (SimpleElement)element.clone();
                    selEl.setColor(color, 3);
                    selEl.setPage(context.getPage());
                }
                element.paint(g, online, dynamic, dirtyRects);
                ControlPart.setClip((Rectangle)null);
                element.setOption("line-width", "1");
            } else {
                el.setRect(new Rectangle(originX, originY, width+1, height+1));
                try {
                    // If the row's value cannot be resolved, for example because i is past the end
                    // of rows, the cell shows empty text and a message is printed, and painting
                    // goes on.
                    text = VectorUtil.resolveValue((Vector)rows.elementAt(i)).getValue().toString();
                }
                catch(Exception e) {
                    text = "";
                    System.out.println(e.toString());
                }
                el.setOption("text-format", text);
                ControlPart.setClip(rc);
                // The shared cell is recoloured on every row, with the selection colour when
                // marked and white otherwise, so a mark never carries over to the next row.
                if (isMarked) {
                    el.setColor(color, 0);
                    if(fixAfterSelection){
                        el.setOption("line-width", "2");
                    }
                    // Only the last marked row's copy survives the loop, because selEl is
                    // overwritten.
                    selEl = (SimpleElement)el.clone();
                    selEl.setPage(context.getPage());
                } else {
                    el.setColor(Color.white, 0);
                    
                    el.setOption("line-width", "1");
                }

                el.paint(g, online, dynamic, dirtyRects);
                ControlPart.setClip((Rectangle)null);
            }
            originY += height;
        }

        // The selected row is painted last so that its frame lies on top
        if (selEl != null) {
            ControlPart.setClip(rc);
            selEl.paint(g, online, dynamic, dirtyRects);
            ControlPart.setClip((Rectangle)null);
        }

        // The passed Point itself changes, so reusing it for the next column places that column to
        // the right of this one.
        origin.x += width;

    }
}
