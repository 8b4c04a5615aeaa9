/*
 * SAX handler that lists variables as "name : value" lines in an AWT TextArea. A response start
 * tag clears the area, then each qualifying var start tag appends one line.
 */
package renvaza.f;

import java.awt.TextArea;
import java.util.Hashtable;

import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import uk.co.wilson.xml.MinML;

public class VariableDumpHandler extends MinML
{
  TextArea textArea;
  Hashtable variables;
  

  public VariableDumpHandler(Hashtable v, TextArea newArea)
  {
    variables = v;
    textArea = newArea;
  }

  public void startDocument()
  {
  }

  public void endDocument()
  {
  }

  public void startElement(String name, AttributeList aList)
  {
    if (name.equalsIgnoreCase("response")) 
    {
      textArea.setText("");
    } 
    else if (name.equalsIgnoreCase("var") && aList.getLength() > 0 && aList.getName(0).equalsIgnoreCase("name")) 
    {
      // The whole text is read back, extended and written again for every variable, so earlier
      // lines are kept.
      StringBuffer tmp=new StringBuffer(textArea.getText());
      tmp.append(""+aList.getValue(0)+" : "+aList.getValue(1)+"\n");
      textArea.setText(tmp.toString());
    }
  }

  public void fatalError(SAXParseException e)throws SAXException
  {
    System.out.println("Error: "+e);
    throw e;
  }
}
