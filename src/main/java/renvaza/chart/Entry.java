/*
 * Holds a grid column's title, width, column number and owning grid; only the width can change
 * after construction, through setWidth, and the title is read back through getName.
 */
package renvaza.chart;

/**
 * Base class for entries of an AbstractGrid.
 * <br>Basically this class is a struct.
 */
public class Entry {

    //******************************************************************************************
    //* attributes
    //******************************************************************************************

    protected String name;
    /**
     * Set once in the constructor; no accessor in this class exposes the owner or the column
     * number.
     */
    protected AbstractGrid owner;
    protected int column;
    protected int width;

    //******************************************************************************************
    //* constructor
    //******************************************************************************************

    public Entry(String title, int columnWidth, int columnNumber, AbstractGrid grid) {
        name = title;
        owner = grid;
        column = columnNumber;
        width = columnWidth;
    }

    //******************************************************************************************
    //* operations
    //******************************************************************************************

    public int getWidth() {
        return width;
    }

    public String getName() {
        return name;
    }

    public void setWidth(int w) {
        width = w;
    }
}
