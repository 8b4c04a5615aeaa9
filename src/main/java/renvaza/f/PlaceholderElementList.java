/*
 * Extends the term list with placeholder tags, each becoming a PlaceholderTerm bound to the
 * ControlPart given at construction. ElementList still handles the base tags.
 */
package renvaza.f;

import renvaza.chart.ControlPart;
import renvaza.expression.PlaceholderTerm;

public class PlaceholderElementList extends ElementList {
	private ControlPart owner = null;
	
	public PlaceholderElementList(ControlPart owner) {
		super();
		this.owner = owner;	
	}
	
    public void addEntry(String tag, String value) {
    	super.addEntry(tag, value);
        if (tag.equalsIgnoreCase("placeholder"))
        	add(new PlaceholderTerm(value, owner));
    }
		
	public boolean isElementTag(String tag) {
		return super.isElementTag(tag) || tag.equalsIgnoreCase("placeholder");
	}
}
