package renvaza.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Vector;

import org.junit.Test;

import renvaza.RenvaZa;
import renvaza.expression.TextValue;

/**
 * The array table of the sample start page (rows 1..3 of PLC_PRG.aTable, a header row and a row
 * number column, 30 units a row, the selected row written to PLC_PRG.iRow at offset 56).
 */
public class ArrayTableElementTest extends StartPage {

    @Test
    public void clickOnACellWritesTheSelectedRow() throws Exception {
        // The clicks below are aimed at the table's painted cells, so it is painted once before
        // them.
        ArrayTableElement table = StartPage.element(ArrayTableElement.class);
        StartPage.paint(table);
        // second data row: below the 30 unit header row, right of the 40 unit number column
        table.handleMouseEvent(RenvaZa.getInstance(), 0, 260 + 40 + 50, 120 + 30 + 30 + 15, null);
        // Rows count from 1 (rows 1..3), so the second data row is written as 2, not 1.
        assertEquals("|2|", StartPage.read(56, 2, 1));
        // a click on the header row selects no row
        table.handleMouseEvent(RenvaZa.getInstance(), 0, 260 + 40 + 50, 120 + 15, null);
        // A header click overwrites the earlier 2 with -1 rather than leaving the last selection
        // in place.
        assertEquals("|-1|", StartPage.read(56, 2, 1));
        // a click on the row number column selects the row too
        table.handleMouseEvent(RenvaZa.getInstance(), 0, 260 + 20, 120 + 30 + 60 + 15, null);
        // y = 120 + 30 header + 60 for two rows + 15 half a row, the middle of the third data row.
        assertEquals("|3|", StartPage.read(56, 2, 1));
    }

    @Test
    public void aChangedArrayElementRepaintsTheTable() throws Exception {
        ArrayTableElement table = StartPage.element(ArrayTableElement.class);
        StartPage.paint(table);
        // Cleared after the paint, so only the array change below can set the flag again.
        table.resetVisualPending();
        StartPage.write(54, 2, 1, "7");
        // The value arrives with the next poll, not with the write, so the flag is awaited rather
        // than checked at once.
        assertTrue(StartPage.waitFor(() -> table.isVisualPending()));
    }

    /**
     * setExpression takes a Vector of terms; here a single TextValue naming the variable.
     */
    private static Vector expression(String variable) {
        Vector terms = new Vector();
        terms.addElement(new TextValue(variable));
        return terms;
    }

    @Test
    public void templateCellsAreClonedPerRowWithTheRowsIndex() throws Exception {
        ArrayTableElement table = new ArrayTableElement(null);
        table.setOption("rect", "0,0,200,100");
        table.setOption("row-count", "3");
        table.setOption("row-size", "20");
        table.setOption("lower-bound", "1");
        // "index" stays unresolved in the template; each cloned row gets its own array index in
        // its place.
        table.setExpression("expr-column-var", expression("PLC_PRG.aTable[index]"));
        table.setOption("expr-column-var", "expr-column-var");
        // a green cell, hidden while its row's array element isn't 0
        SimpleElement cell = new SimpleElement(null);
        cell.setOption("fill-color", "0,255,0");
        cell.setOption("has-inside-color", "true");
        cell.setExpression("expr-text-display", expression("PLC_PRG.aTable[index]"));
        cell.setOption("expr-text-display", "expr-text-display");
        cell.setExpression("expr-invisible", expression("PLC_PRG.aTable[index]"));
        cell.setOption("expr-invisible", "expr-invisible");
        table.addColumn("Value", 100, cell);
        table.finishColumns();

        // With lower bound 1, row 2 is aTable[2], the element at offset 52.
        StartPage.write(52, 2, 1, "42");
        assertTrue(StartPage.waitFor(() -> StartPage.value("plc_prg.atable[2]").equals("42")));
        BufferedImage image = StartPage.paint(table);
        // Row-size 20: y 10 lies in row 1, whose element is expected to be 0, so its cell shows
        // green. y 30 lies in row 2, which holds 42, so its cell is hidden.
        assertEquals(0xff00ff00, image.getRGB(50, 10));
        assertNotEquals(0xff00ff00, image.getRGB(50, 30));
    }

    @Test
    public void rowsBeyondTheTableScrollAndTheClickWritesTheScrolledRow() throws Exception {
        ArrayTableElement table = new ArrayTableElement(null);
        table.setOption("rect", "0,0,200,100");
        table.setOption("row-count", "10");
        table.setOption("row-size", "20");
        table.setOption("expr-y-selection", "expr-y-selection");
        table.setExpression("expr-y-selection", expression("PLC_PRG.iRow"));
        table.setExpression("expr-column-var", expression("PLC_PRG.aTable[index]"));
        table.setOption("expr-column-var", "expr-column-var");
        table.addColumn("Value", 100, null);
        table.finishColumns();
        StartPage.paint(table);

        // 10 rows of 20 don't fit into 100: the bar's second arrow shows from row 1 on
        Rectangle down = table.getScrollBarBounds(1);
        // A press and release on the arrow scroll by one row.
        table.handleMouseEvent(RenvaZa.getInstance(), 0, down.x + 2, down.y + 2, null);
        table.handleMouseEvent(RenvaZa.getInstance(), 1, down.x + 2, down.y + 2, null);
        // Repainted so the next click is hit-tested against the scrolled rows.
        StartPage.paint(table);
        // y 10 hits the top visible row. With no lower bound set and one step scrolled, that row
        // is 1.
        table.handleMouseEvent(RenvaZa.getInstance(), 0, 50, 10, null);
        assertEquals("|1|", StartPage.read(56, 2, 1));
    }
}
