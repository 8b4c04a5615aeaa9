/*
 * Turns expression child tags into an ordered Vector of terms. const, var and op values become
 * ConstTerm, TextValue and OpTerm, and other tags are ignored. isElementTag tells the parser which
 * tags to route here, and subclasses widen both methods together.
 */
package renvaza.f;

import java.util.Vector;

import renvaza.expression.ConstTerm;
import renvaza.expression.DataValue;
import renvaza.expression.OpTerm;
import renvaza.expression.TextValue;
import renvaza.util.VectorUtil;

public class ElementList {
	private Vector elements = new Vector();

	public ElementList() {
	}

	public void addEntry(String tag, String value) {
		value = value.trim();
		if (tag.equalsIgnoreCase("const")) {
			ConstTerm ct = new ConstTerm(value);
			elements.addElement(ct);
		} else
		if (tag.equalsIgnoreCase("var")) {
			TextValue tv = new TextValue(value);
			elements.addElement(tv);
		} else
		if (tag.equalsIgnoreCase("op")) {
			OpTerm ot = new OpTerm(value);
			elements.addElement(ot);
		}
	}

	public boolean isElementTag(String tag) {
		return tag.equalsIgnoreCase("const") ||
			tag.equalsIgnoreCase("op") ||
			tag.equalsIgnoreCase("var");
	}

	public Vector getElements() {
		// Returns the list itself, so later addEntry calls show up in it.
		return elements;
	}

	public String toText() {
		return VectorUtil.firstSourceName(elements);
	}

	protected void add(DataValue dv) {
		elements.addElement(dv);
	}
}
