/*
 * Keeps a fixed number of timed values in a vector preallocated with zero entries, so every slot
 * exists from the start. add overwrites the slot at the write position and moves the position on,
 * wrapping to 0, so once the buffer is full it replaces the oldest value. A separate read position
 * is moved by advance and set to the write position by rewind. getValue, getReadTime and
 * getTimestamp read the slot at the read position.
 */
package renvaza.chart;

import java.util.Vector;

/**
 * This class represents a ring-buffer.
 *
 */
class RingBuffer {

    protected int writeIndex;
    protected int readIndex;
    protected int size;
    protected Vector entries = new Vector();

    public RingBuffer(int _size) {
        for (int i = 0; i < _size; i++) {
            entries.addElement(new TimedValue(0.0D, 0L));
        }
        writeIndex = 0;
        readIndex = 0;
        size = _size;
    }

    public TimedValue getEntry(int i) {
        return (TimedValue) entries.elementAt(i);
    }

    /**
     * Clears all entries and resets the read and write positions.
     */
    public void reset() {
        entries = new Vector();
        for (int i = 0; i < size; i++) {
            entries.addElement(new TimedValue(0.0D, 0L));
        }
        writeIndex = 0;
        readIndex = 0;
    }

    /**
     * A time of 0 stamps the value with the current clock time. Example with size 3: writing at
     * index 2 moves the write position to 0.
     */
    public void add(double value, long time) {
        getEntry(writeIndex).setValue(value);

        if (time == 0) {
            getEntry(writeIndex).setTime(System.currentTimeMillis());
        } else {
            getEntry(writeIndex).setTime(time);
        }
        writeIndex = (writeIndex + 1) % size;
    }

    public int getCapacity() {
        return size;
    }

    /**
     * Returns the capacity, as all slots are filled from construction.
     */
    public int getCount() {
        return size;
    }

    public double getValue() {
        return getEntry(readIndex).getValue();
    }

    public double getReadTime() {
        return getEntry(readIndex).getTime();
    }

    /**
     * i counts from the write position, so i 0 is the oldest slot once the buffer has wrapped;
     * e.g. size 4, write position 3 and i 2 read slot 1. A negative i returns 0.
     */
    public double getValueAt(int i) {
        double d = 0.0D;
        if (i >= 0) {
            int pos;
            if ((pos = writeIndex + i) < 0) pos = size + pos;
            d = (getEntry(pos % size)).getValue();
        }
        return d;
    }

    public long getTimestamp() {
        return (getEntry(readIndex)).getTime();
    }

    public void rewind() {
        readIndex = writeIndex;
    }

    public void advance() {

        readIndex = (readIndex + 1) % size;
    }

    public String toString() {
        StringBuffer wkstr = new StringBuffer();
        wkstr.append("m_iWrite : " + writeIndex + "\n");
        wkstr.append("m_iRead : " + readIndex + "\n");
        wkstr.append("m_iSize : " + size + "\n");
        for (int i = 0; i < size; i++) {
            wkstr.append("bufferentry : " + getEntry(i).toString());
        }
        return wkstr.toString();
    }
}
