/*
 * Renders a document with one user element whose attribute holds a double quote, an ampersand and
 * angle brackets. It then parses the ISO-8859-1 bytes with the JDK's DOM parser, and the attribute
 * must come back unchanged, so rendering must escape these characters as XML requires.
 */
package renvaza.xml;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

/** A document written by XmlDocument and read back by a standard XML parser. */
public class XmlDocumentTest {

    @Test
    public void attributeValueWithQuoteAmpersandAndLessThanIsReadBack() throws Exception {
        XmlDocument doc = new XmlDocument();
        ElementNode user = new ElementNode("user");
        user.addAttribute("name", "say \"R&D\" <b>");
        doc.getRoot().addChild(user);
        StringBuffer out = new StringBuffer();
        doc.render(out);
        Element read = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(out.toString().getBytes("ISO-8859-1"))).getDocumentElement();
        assertEquals("say \"R&D\" <b>", read.getAttribute("name"));
    }
}
