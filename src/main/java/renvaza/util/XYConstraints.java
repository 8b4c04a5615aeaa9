package renvaza.util;

import java.awt.Rectangle;
import java.io.Serializable;

/**
 *  A class which represents the vertical and horizontal bounds of a component.
 */
public class XYConstraints implements Cloneable, Serializable {

    /**
     * The x coordinate.
     */
    int x;

    /**
     * The y coordinate.
     */
    int y;

    /**
     * The width dimension.
     */
    int width;

    /**
     * The height dimension.
     */
    int height;

    /**
     * Constructs a default XYConstraints object. The initial values for
     * x, y, width and height are 0.
     */
    public XYConstraints() {
        // All four values start at 0.
        this(0, 0, 0, 0);
    }

    /**
     * Constructs an XYConstraints object initialized with the provided values.
     * @param x     the horizontal position
     * @param y     the vertical position
     * @param width the width
     * @param height    the height
     */
    public XYConstraints(int x, int y, int width, int height) {
        // Values are stored as given; negative or zero sizes are not rejected.
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     *  Constructs an XYConstraints object initialized with the values from the
     *  provided <code>Rectangle</code> object.
     *
     *@param  rectangle  the rectangle
     */
     public XYConstraints(Rectangle rectangle) {
        // The four values are copied, so later changes to the Rectangle do not affect this object.
        // A null rectangle throws NullPointerException.
        x = rectangle.x;
        y = rectangle.y;
        width = rectangle.width;
        height = rectangle.height;
    }
    
    /**
     * Returns the x coordinate.
     * @return the coordinate
     * @see     #setX(int)
     */
    public int getX() {
        return x;
    }

    /**
     * Sets the x coordinate.
     * @param x    the coordinate
     * @see     #getX()
     */
    public void setX(int x) {
        this.x = x;
    }

    /**
     * Returns the y coordinate.
     * @return the coordinate
     * @see     #setY(int)
     */
    public int getY() {
        return y;
    }

    /**
     * Sets the y coordinate.
     * @param y the coordinate
     * @see     #getY()
     */
    public void setY(int y) {
        this.y = y;
    }

    /**
     * Returns the width.    
     * @return  the width
     * @see     #setWidth(int)
     */
    public int getWidth() {
        return width;
    }

    /**
     * Sets the width.    
     * @param   width    the width
     * @see     #getWidth()
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Returns the height.
     * @return  the height
     * @see     #setHeight(int)
     */
    public int getHeight() {
        return height;
    }

    /**
     * Sets the height.
     * @param   height    the height
     * @see     #getHeight()
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Returns the hash code.    
     * @return  the hash code
     */
    public int hashCode() {
        // Multiplication binds tighter than ^, so this is x ^ (y*37) ^ (width*43) ^ (height*47).
        // For 1, 1, 0, 0 that is 1 ^ 37 = 36. It uses the same four fields as equals.
        return x ^ y * 37 ^ width * 43 ^ height * 47;
    }

    /**
     * Returns whether this XYConstraints component is equal to the provided
     * <code>Object</code>.
     * @param object the object to check for equality
     * @return  <code>true</code> if and only if the provided object is an
     *          instance of XYConstraints with the same values for x, y, width
     *          and height
     */
    public boolean equals(Object object) {
        // instanceof is false for null, so equals(null) returns false. A subclass instance with
        // the same four values counts as equal.
        if (object instanceof XYConstraints) {
            XYConstraints xyc = (XYConstraints) object;
            return xyc.x == x && xyc.y == y && xyc.width == width &&
                    xyc.height == height;
        }
        return false;
    }

    /**
     * Returns a copy of this XYConstraints object.
     * @return  the clone
     */
    public Object clone() {
        // Builds a new object instead of calling super.clone(), so no CloneNotSupportedException
        // can occur and a subclass clone is a plain XYConstraints.
        return new XYConstraints(x, y, width, height);
    }

    /**
     * Returns a string representation of this XYConstraints object.
     * @return  the string representation
     */
    public String toString() {
        // For 10, 20, 30, 40 this gives "XYConstraints[10,20,30,40]".
        return "XYConstraints[" + x + "," + y + "," + width + "," + height + "]";
    }
}
