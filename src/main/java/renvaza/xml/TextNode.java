package renvaza.xml;

public class TextNode extends XmlNode {
    protected String text;

    public TextNode() {
        text = "";
    }

    public TextNode( String text ) {
        this.text = text;
    }
    /**
     * Control characters, space and non-ASCII are written as decimal references; an 'é' becomes
     * "&#233;". Other characters, '<' and '&' included, are copied unchanged.
     */
    public void write(
        StringBuffer out,
        int shiftright
    ) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if( c <= ' ' 
                || c > 127
            ) {
                StringBuffer buffer = new StringBuffer();
                buffer.append("&#");
                buffer.append(new Integer(c).toString());
                buffer.append(";");
                out.append(buffer);
            } else {
                out.append(c);
            }
        }
    }

    public int getNodeType() {
        return XmlNode.TYPE_TEXT;
    }

    public void setText(String text) { this.text = text;}
    public void setText(int text) { 
        this.text = (new Integer(text)).toString();
    }
    public String getText() { return text; }

}
