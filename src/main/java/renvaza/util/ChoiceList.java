/*
 * Holds a name and an ordered list of AlarmVariable entries, appended by addItem and read back by
 * index or as a whole.
 */
package renvaza.util;

import java.util.Vector;

import renvaza.AlarmVariable;

public class ChoiceList {
	
	private String name;
	private Vector items;
	
	public ChoiceList() {
		
		items = new Vector();
	}
	
	public String getName() {
	
		return this.name;
	}
	
	public void setName(String name) {
		
		this.name = name;
	}
	
	public void addItem(AlarmVariable variable) {
		
		items.addElement(variable);
	}
	
	public int size() {
		
		return items.size();
	}
	
	public AlarmVariable getItem(int index) {
		
		return (AlarmVariable) items.elementAt(index);
	}
	
	public Vector getItems() {
		
		// Returns the backing Vector itself, so changes made through it alter this list.
		return items;
	}
}
