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
    protected AbstractGrid owner;
    protected int width;
    protected int index;

    //******************************************************************************************
    //* constructor
    //******************************************************************************************

    public Entry(String s, int _item, int _index, AbstractGrid abstractgrid) {
        // The second argument becomes index and the third becomes width, whatever the parameter
        // names say.
        name = s;
        owner = abstractgrid;
        width = _index;
        index = _item;
    }

    //******************************************************************************************
    //* operations
    //******************************************************************************************

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public void setIndex(int i) {
        index = i;
    }
}
