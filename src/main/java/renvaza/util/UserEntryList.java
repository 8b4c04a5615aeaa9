package renvaza.util;

import java.util.Vector;

import renvaza.RenvaZa;
import renvaza.chart.ControlPart;

public class UserEntryList {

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
            if (((UserEntry) entries.elementAt(i)).getName().
                    startsWith("INTERN LOGIN")) {
                return true;
            }
        }
        return false;
    }


    public Vector getTypedEntries() {
        UserEntry entry;
        Vector typedEntries = new Vector();

        for (int i = 0; i < entries.size(); i++) {
            entry = (UserEntry) entries.elementAt(i);
            if (entry.getType() == 6) {
                typedEntries.addElement((UserEntry) entry);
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
    public int add(u_placeholder_never_used entry) {
        entries.addElement(entry);
        count = entries.size();
        return count - 1;
    }
    // end of : add()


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


    public boolean processAll(RenvaZa visu,
            ControlPart knob, boolean internalLogin) {
        boolean success = true;
        for (int i = 0; i < entries.size(); i++) {
            UserEntry entry = (UserEntry) entries.elementAt(i);
            success = success && entry.process(
                visu, knob, internalLogin);
        }
        return success;
    }

    public Object copy(ControlPart part) {
        UserEntryList copy = new UserEntryList();

        for (int i = 0; i < entries.size(); i++) {
            copy.entries.addElement(
                ((UserEntry)entries.elementAt(i)).copy(part));
        }

        // remember the new entries list count
        copy.count = count;
        return copy;
    }
}
