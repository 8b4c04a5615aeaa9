/*
 * Collects users from XML. Each user element becomes a Vector of the trimmed texts of its child
 * elements in document order, and getUsers returns all of them. A user with name a and pw b gives
 * [a, b].
 */
package renvaza.f;

import java.util.Vector;

import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import uk.co.wilson.xml.MinML;

public class UserListParser extends MinML {

	StringBuffer text = new StringBuffer();
	Vector users = null;
	Vector currentUser = null;
	boolean inUser = false;

	public UserListParser() {
		users = new Vector();
	}

	public void startDocument() {
	}

	public void endDocument() {
	}

	public void startElement(String name, AttributeList atts) {
		if (name.equalsIgnoreCase("user")) {
			currentUser = new Vector();
			inUser = true;
		} else {
			// Text resets only for non-user tags, so each child's text starts fresh.
			text = new StringBuffer();
		}
	}

	public void characters(char buf[], int offset, int len) {
		text.append(buf, offset, len);
	}

	public void endElement(String name) {
		if (name.equalsIgnoreCase("user")) {
			users.addElement(currentUser);
			inUser = false;
		} else if (currentUser != null && inUser) {
			// Child end tags outside a user element are ignored, because inUser is false then.
			currentUser.addElement(text.toString().trim());
		}

	}

	public Vector getUsers() {
		return users;
	}

	public void fatalError(SAXParseException err) throws SAXException {
		System.out.println("Error: " + err);
		throw err;
	}
}
