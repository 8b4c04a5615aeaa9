/*
 * Keeps AlarmVariable entries in a Hashtable by key and tells one optional ChangeListener when the
 * set of items or their monitored metadata changes. Adding a new key, removing and clearing always
 * notify. Replacing an entry notifies only when digits, scale, max length or data type differ.
 * Bulk loading through loadItems never notifies.
 */
package renvaza.monitor;

import java.util.Hashtable;

import renvaza.AlarmVariable;
import renvaza.util.HashUtil;

public class ItemTable {

    private Hashtable items;
    private ChangeListener listener;

    public ItemTable() {
        this.items = new Hashtable();
        this.listener = null;
    }

    public void putItem(String key, AlarmVariable newItem) {
        Object o = items.put(key, newItem);

        // Hashtable.put returns null only when the key was absent, so a first insertion always
        // notifies.
        if( o==null ) {
            fireChange();
        } else {
            // Has anything changed MONITOR's information about the item?
            AlarmVariable oldItem = (AlarmVariable)o;
            if( oldItem.getDigits() != newItem.getDigits()
            ||   oldItem.getScale() != newItem.getScale()
            ||   oldItem.getMaxLength() != newItem.getMaxLength()
            ||   oldItem.getDataType() != newItem.getDataType()
            ) {
                fireChange();
            }
        }
    }

    public void removeItem(String key) {
        // Remove the item from the table
        items.remove(key);
        // Notifies even when the key was not present.
        fireChange();
    }

    public void clearItems() {
        items.clear();
        fireChange();
    }

    public AlarmVariable getItem(String key) {
        return ((AlarmVariable)items.get(key));
    }

    public boolean containsItem( String key ) {
        return (items.containsKey(key));
    }

    public void setChangeListener(ChangeListener listener) {
        this.listener = listener;
    }

    public void loadItems(Hashtable items) {
        // Merges through HashUtil directly without calling fireChange, so the listener hears
        // nothing about loaded items.
        HashUtil.merge(items, this.items);
    }

    private void fireChange() {
        if( listener != null ) {
            listener.onChange();
        }
    }
}
