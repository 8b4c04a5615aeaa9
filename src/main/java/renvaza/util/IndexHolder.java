/*
 * Holds one int that callers can read and replace in place through a getter and setter.
 */
package renvaza.util;

/**
 * Simple mutable index holder.
 * 
 */
public class IndexHolder {

    private int value;

    public IndexHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

}
