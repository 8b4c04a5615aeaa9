package renvaza.util;

import java.util.Vector;

import renvaza.RenvaZa;
import renvaza.chart.ControlPart;

public class UserEntryList {

    /**
     * Every element must be a VectorUtil; containsInternLogin, getTypedEntries and execute cast
     * each element without checking.
     */
    private Vector entries = new Vector();

    // the number of existing user entries in the List
    private int count;

    public UserEntryList() {
    }

    // ------------------------------------------------------------------------
    // Methods
    /**
     * Determines if this list contains an internal login entry.
     * @return <code>true</code> if this list contains an internal login
     * entry, <code>false</code> otherwise.
     */
    public boolean containsInternLogin() {
        for (int i = 0; i < entries.size(); i++) {
            // Matches a case-sensitive name prefix, so any name beginning with this text counts.
            if (((VectorUtil) entries.elementAt(i)).getName().
                    startsWith("INTERN LOGIN")) {
                return true;
            }
        }
        return false;
    }


    public Vector getTypedEntries() {
        VectorUtil entry;
        // A new Vector holding only ASSIGN_VALUE entries in list order. Adding to or removing from
        // it does not change this list.
        Vector typedEntries = new Vector();

        for (int i = 0; i < entries.size(); i++) {
            entry = (VectorUtil) entries.elementAt(i);
            if (entry.getKind() == VectorUtil.ASSIGN_VALUE) {
                typedEntries.addElement(entry);
            }
        }
        return typedEntries;
    }


    /**
     * Determines if this list contains at least one entry.
     * @return <code>true</code> if this list contains at least
     * one entry, <code>false</code> otherwise.
     *
     */
    public boolean hasEntries() {
        return (entries.size() > 0);
    }


    /**
     * @param entry the entry to append
     * @return the new entry index
     */
    public int addAction(VectorUtil entry) {
        entries.addElement(entry);
        // count must equal entries.size() after every change, because get and remove check indices
        // against count.
        count = entries.size();
        return count - 1;
    }
    // end of : addAction()


    /**
     * @param index the entry index
     * @return the entry, or <code>null</code> if the index is out of range
     */
    public Object get(int index) {
        if (index >= 0 && index < count) {
            return entries.elementAt(index);
        } else {
            return null;
        }
    }


    /**
     * @param index the entry index
     * @return <code>true</code> if an entry was removed
     */
    public boolean remove(int index) {
        if (index >= 0 && index < count) {
            entries.removeElementAt(index);
            count = entries.size();
            return true;
        } else {
            return false;
        }
    }


    public boolean execute(RenvaZa visu,
            ControlPart part, boolean pressed) {
        boolean success = true;
        for (int i = 0; i < entries.size(); i++) {
            VectorUtil entry = (VectorUtil) entries.elementAt(i);
            // The call comes before &&, so every entry runs even after a failure. The result is
            // true only if all succeed, and true for an empty list.
            success = entry.execute(
                visu, part, pressed) && success;
        }
        return success;
    }

    public Object copy(ControlPart part) {
        UserEntryList copy = new UserEntryList();

        for (int i = 0; i < entries.size(); i++) {
            copy.entries.addElement(
                ((VectorUtil)entries.elementAt(i)).resolve(part));
        }

        // remember the new entries list count
        copy.count = count;
        return copy;
    }
}
