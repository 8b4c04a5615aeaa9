/*
 * Base of the XML node types: each writes itself into a StringBuffer at an indent level and
 * reports TYPE_TEXT or TYPE_ELEMENT.
 */
package renvaza.xml;

public abstract class XmlNode {
    public abstract void write(
        StringBuffer out,
        int shiftright
    );
    public abstract int getNodeType(); 

    public static final int TYPE_TEXT = 0; 
    public static final int TYPE_ELEMENT = 1; 

    // indentation is not written
    protected static void writeIndent(
        StringBuffer out,
        int shiftright
    ) {
    }     
}
