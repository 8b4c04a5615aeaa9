/*
 * Parses an XML error-message description with MinML and fills the caller's table with one
 * VisuDescriptor per error key. startDocument empties the table, startElement opens a descriptor
 * for each error element and notes the current language or parameter name, characters gathers
 * text, and endElement copies that text into the open descriptor as texts, a URL, percent geometry
 * or named properties. The descriptor is stored when its error element closes, and since the
 * fields carry state between callbacks, calls must follow document order.
 */
package renvaza.f;

import java.util.Hashtable;

import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import uk.co.wilson.xml.MinML;

import renvaza.RenvaZa;
import renvaza.util.VisuDescriptor;

public class ErrorMessageHandler extends MinML
{
   private Hashtable errors = null; // reference
   private StringBuffer textBuffer = new StringBuffer();
   private String errorKey;
   private boolean inError = false;
   private VisuDescriptor currentError = null;
   private String parameterName;
   private String language = null;

   public ErrorMessageHandler(Hashtable errors)
   {
      super();
      this.errors = errors;
   }

   public void startDocument()
   {
      errors.clear();
   }

   public void endDocument()
   {
   }

   /**
    * Called when MinML notices an open tag
    *
    * @param name
    *            name of the tag
    * @param attributes
    *            a list of the attributes
    */
   public void startElement(String name,
                            AttributeList attributes)
   {
      if (name.equalsIgnoreCase("error"))
      {
         inError = true;
         currentError = new VisuDescriptor();
         // the single attribute is the error key
         if (attributes.getLength() == 1)
         {
            // With any other attribute count errorKey keeps the previous error's value, so this
            // descriptor replaces that entry at the close tag; for the first error it is still
            // null, and Hashtable.put then throws NullPointerException.
            errorKey = new String(attributes.getValue(0));
         }
      }
      else if (name.equalsIgnoreCase("parameter"))
      {
         // only the name attribute is used here
         parameterName = null;
         // Because parameterName was reset just above, a parameter without a name attribute is
         // skipped when it closes; the first name attribute found wins, matched
         // case-insensitively.
         for (int i = 0; i < attributes.getLength(); i++)
         {
            if (attributes.getName(i).equalsIgnoreCase("name"))
            {
               parameterName = attributes.getValue(i);
               break;
            }
         }
      }
      else if (name.equalsIgnoreCase("status-text") ||
               name.equalsIgnoreCase("default-text") ||
               name.equalsIgnoreCase("html-file"))
      {
         // getValue returns null when the attribute is absent, and that null language is then
         // passed to the descriptor setters.
         language = attributes.getValue("language");
      }
      // Each open tag discards earlier text, so at a close tag the buffer holds only text read
      // since the last open tag; for a leaf element that is its untrimmed content.
      textBuffer = new StringBuffer();
   }

   public void characters(char[] ch,
                          int start,
                          int length)
   {
      if (RenvaZa.DEBUG)
      {
         System.out.println("Wert: \"" + new String(ch, start, length) + "\"");
      }
      textBuffer.append(ch, start, length);
   }

   /**
    * Called when MinML notices an end tag
    *
    * @param name
    *            the name of the tag
    */
   public void endElement(String name)
   {
      if (name.equalsIgnoreCase("html-file"))
      {
         if (textBuffer.length() > 0 &&
             currentError != null &&
             inError)
         {
            currentError.setUrl(language, textBuffer.toString());
         }
      }
      else if (name.equalsIgnoreCase("default-text"))
      {
         if (textBuffer.length() > 0 &&
             currentError != null &&
             inError)
         {
            currentError.setDefaultText(language, textBuffer.toString());
         }
      }
      else if (name.equalsIgnoreCase("status-text"))
      {
         if (textBuffer.length() > 0 &&
             currentError != null &&
             inError)
         {
            currentError.setStatusText(language, textBuffer.toString());
         }
      }
      else if (name.equalsIgnoreCase("error"))
      {
         // With inError false, text or geometry elements outside an error no longer change the
         // last descriptor.
         errors.put(errorKey, currentError);
         inError = false;
      }
      // geometry
      else if (name.equalsIgnoreCase("width"))
      {
         try
         {
            if (textBuffer.length() > 0 &&
                currentError != null &&
                inError)
            {
               // Integer.parseInt does not trim, so '40' sets 40 percent while ' 40 ' or '40%'
               // throws and the empty catch leaves the descriptor unchanged; height and both
               // positions behave the same.
               currentError.setWidthPercent(Integer.parseInt(textBuffer.toString()));
            }
         }
         catch (Exception e)
         {
         }
      }
      else if (name.equalsIgnoreCase("height"))
      {
         try
         {
            if (textBuffer.length() > 0 &&
                currentError != null &&
                inError)
            {
               currentError.setHeightPercent(Integer.parseInt(textBuffer.toString()));
            }
         }
         catch (Exception e)
         {
         }
      }
      // position
      else if (name.equalsIgnoreCase("xpos"))
      {
         try
         {
            if (textBuffer.length() > 0 &&
                currentError != null &&
                inError)
            {
               currentError.setLeftPercent(Integer.parseInt(textBuffer.toString()));
            }
         }
         catch (Exception e)
         {
         }
      }
      else if (name.equalsIgnoreCase("ypos"))
      {
         try
         {
            if (textBuffer.length() > 0 &&
                currentError != null &&
                inError)
            {
               currentError.setTopPercent(Integer.parseInt(textBuffer.toString()));
            }
         }
         catch (Exception e)
         {
         }
      }
      // store parameters
      else if (name.equalsIgnoreCase("parameter"))
      {
         if (textBuffer.length() > 0 &&
             currentError != null &&
             inError &&
             parameterName != null)
         {
            currentError.setProperty(parameterName, textBuffer.toString());
         }
      }

   }

   public void fatalError(SAXParseException e) throws SAXException
   {
      // Printing then rethrowing stops the parse at the first fatal error, leaving the table with
      // the errors stored so far.
      System.out.println("Error: " + e);
      throw e;
   }
}
