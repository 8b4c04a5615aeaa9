/*
 * SAX handler that copies values from var elements into the matching AlarmVariable objects of the
 * table passed to the constructor.
 */
package renvaza.f;

import java.util.Hashtable;

import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import uk.co.wilson.xml.MinML;

import renvaza.AlarmVariable;

public class AlarmValueHandler extends MinML
{
   protected Hashtable alarms = new Hashtable();


   public AlarmValueHandler(Hashtable a)
   {
      alarms = a;
   }

   public void startElement( String name, AttributeList alist )
   {
      // Attribute zero is the table key and attribute one the new value, so at least two
      // attributes are required; a key not in the table is ignored.
      if(name.equalsIgnoreCase("var") && alist.getLength() > 1)
      {
         AlarmVariable v = (AlarmVariable) alarms.get(
					    alist.getValue(0));
	 if(v != null) v.setValue(alist.getValue(1));
      } //end if
   } //end startElement

   public void fatalError(SAXParseException e) throws SAXException
   {
     System.out.println("Error: " + e);
     throw e;
   }

}//end class
