/*
 * Holds one long that callers can read and replace in place through a getter and setter.
 */
package renvaza.util;

/**
 * Simple mutable long holder.
 * 
 */
public class LongHolder {

    private long value;

    public LongHolder(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

}
