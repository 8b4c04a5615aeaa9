/*
 * Models an XML element with ordered attributes and child nodes and serializes it into a
 * StringBuffer. An element named ROOT_NAME is an invisible container that writes only its
 * children. mergeTextChildren folds runs of adjacent text children into one, recursing through
 * element children. Text and attribute values are escaped by TextNode.
 */
package renvaza.xml;

import java.util.Vector;

public class ElementNode extends XmlNode {

    /**
     * write compares tag names against this to suppress the tags of the container node.
     */
    final static String ROOT_NAME = " r o o t ";
    protected String tagName;
    protected Vector attributeNames;
    protected Vector attributeValues; 
    protected Vector children;

    public ElementNode( String name ) {
        tagName = "";
        attributeNames = new Vector();
        attributeValues = new Vector();
        children = new Vector();
        tagName = name;
    }
    
    public void write(StringBuffer out,int shiftright) {
        
        // Elements with only text children, or none, are written inline; mixed content gets indent
        // calls before child text and before the closing tag, though writeIndent writes nothing.
        boolean isroot = (tagName.compareTo(ROOT_NAME) == 0);
        boolean fOnlyTextChildren = true;

        for( int i=0; i<children.size(); ++i ) {
            XmlNode nd = (XmlNode)children.elementAt(i);
            if( nd.getNodeType() != XmlNode.TYPE_TEXT) {
                fOnlyTextChildren = false;
                break;
            }
        }

    
        if( !isroot ) {
            writeIndent(out,shiftright);

            out.append('<');
            out.append(tagName);
            // Names and values are parallel Vectors matched by index, and duplicate names are
            // written as given. Values go through TextNode.write, so a quote becomes &#34; and
            // can't end the attribute.
            for (int i = 0; i < attributeNames.size(); i++) {
                out.append(' ');
                out.append((String)attributeNames.elementAt(i));
                out.append("=\"");
                new TextNode((String)attributeValues.elementAt(i)).write(out, shiftright);
                out.append('"');
            }
            // Open and close tags carry a padding space, giving output such as <b k="v"> hi </b>.
            out.append("> ");
        }
        
        
        for (int i = 0; i < children.size(); i++) {
            XmlNode nd = (XmlNode)children.elementAt(i);
            if( !fOnlyTextChildren ) {
                if( nd.getNodeType() == XmlNode.TYPE_TEXT) {
                    writeIndent(out, shiftright+1);
                }
            }
            nd.write(out, shiftright+1);
        }
        if( !isroot ) {
            if( !fOnlyTextChildren ) { 
                writeIndent(out, shiftright);
            }

            out.append(" </");
            out.append(tagName);
            out.append('>');
        }        

    }

    public int getNodeType() {
        return XmlNode.TYPE_ELEMENT;
    }

    public void addAttribute( String name, String val ) {
        attributeNames.addElement(name);
        attributeValues.addElement(val);
    }

    /**
     * Stores the decimal string form of the int.
     */
    public void addAttribute( String name, int val ) {
        addAttribute(name, (new Integer(val)).toString());
    }
    public void addChild(XmlNode nd ) {
        children.addElement(nd);
    }

    //----------------------------------------------------------------------------------------
    // ok, dies ist zwar ein wenig hart, aber es sorgt
    // doch immerhin dafür, daß aneinandergrenzende Textknoten 
    // zusammengefaßt werden, was dann wiederum das Aussehen
    // der Ausgabedatei für den Anwender vorteilhaft beeinflußt.
    void mergeTextChildren() {
        // Example: children [text a, text b, element, text c] become [text ab, element, text c].
        // For i=0 the scan stops at the element, so last is 1, and the removal shrinks the Vector.
        // Then i=1 reaches the element and recurses into it.
        for( int i=0; i<children.size(); ++i ) {
            XmlNode nd = (XmlNode)children.elementAt(i);
            if( nd.getNodeType() == XmlNode.TYPE_TEXT) {
                // sammle die folgenden Kinder
                int first = i;
                int j=first + 1;
                for( ; j<children.size(); ++j ){
                    nd = (XmlNode)children.elementAt(j);
                    if( nd.getNodeType() != XmlNode.TYPE_TEXT) {
                        break;
                    }
                }
                // j stopped at the first non-text child or past the end, so stepping back gives
                // the last text index of the run.
                j--;
               int last =  j;
               StringBuffer text = new StringBuffer();
               for( j=first; j<=last; ++j ) {
                    // already merged nodes are removed, so the next one is always at first+1
                    int index = (j > first) ? first + 1 : first;
                    TextNode child = (TextNode)children.elementAt(index);
                    text.append(child.getText());
                    if( j > first ) {
                        children.removeElementAt(first+1);
                    }
               }
               ((TextNode)children.elementAt(first)).setText(text.toString());
            } else {
                // Any child that is not text is cast to ElementNode and merged recursively.
                ElementNode child = (ElementNode)nd;
                child.mergeTextChildren();
            }
        }
    }        
 
}
