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
     * Control characters, space, non-ASCII, '<', '&' and '"' are written as decimal references; an
     * 'é' becomes "&#233;". Other characters are copied unchanged.
     */
    public void write(
        StringBuffer out,
        int shiftright
    ) {
        for (int i = 0; i < text.length(); i++) {
            int c = text.codePointAt(i);
            if( c <= ' ' 
                || c > 127
                || c == '<' || c == '&' || c == '"'
            ) {
                StringBuffer buffer = new StringBuffer();
                buffer.append("&#");
                buffer.append(new Integer(c).toString());
                buffer.append(";");
                out.append(buffer);
                // a character outside the BMP takes two chars and is written as one reference
                i += Character.charCount(c) - 1;
            } else {
                out.append((char) c);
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
