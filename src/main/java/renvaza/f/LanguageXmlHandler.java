package renvaza.f;

import java.util.Hashtable;

import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import uk.co.wilson.xml.MinML;

import renvaza.VisuPage;

/**
 * Reads the language XML file: texts per prefix and language, the default
 * language and the default font per language.
 */
public class LanguageXmlHandler extends MinML
{
   // Two-level tables: the outer one is keyed by one attribute of the
   // text element, the inner one by the other; the innermost table holds
   // one entry per child element of the text element.
   Hashtable languageTables = null; // dynamic content, built depending on
                                    // xml file
   Hashtable fontTables = null;     // dynamic default font, depending on
                                    // language
   Hashtable textTable = null;
   /**
    * Table of the text element being read; each child element's value goes here, keyed by its
    * lower-case tag name.
    */
   Hashtable textEntries = null;

   String currentLanguage = null;
   String currentKey = null;
   String fontName = null;
   String defaultLanguage = null;
   boolean inText = false;
   boolean pendingValue = false;

   StringBuffer textBuffer = new StringBuffer();
   Hashtable allKeys = null;
   VisuPage settings = null;

   public LanguageXmlHandler(VisuPage settings, Hashtable allKeys)
   {
      this.languageTables = settings.getDynamicTextTable();
      this.fontTables = settings.getTextTable();
      this.allKeys = allKeys;
      this.settings = settings;

   }

   public void startDocument()
   {
   }

   public void endDocument()
   {
      // set default language
      if (null != this.defaultLanguage)
      {
         // Applied only when a default-language element was read. The call is static, so it does
         // not go through this handler's settings.
         VisuPage.setLanguage(this.defaultLanguage);
      }

   }

   /**
    * Called when MinML notices an open tag
    *
    * @param name
    *            name of the tag
    * @param attributes
    *            a list of the attributes
    */
   public void startElement(String name, AttributeList attributes)
   {
      if (name.equalsIgnoreCase("text"))
      {
         // handle default texts
         // build hashtable here
         int prefixsel = 0;
         // Assumes two attributes. If the first is not named prefix, the second one is taken as
         // the prefix. Keys are lower-cased and existing tables are reused, so text elements with
         // the same pair merge their entries.
         int keysel = 1;
         // the outer table is keyed by the prefix attribute
         if (!attributes.getName(0).toLowerCase().equals("prefix"))
         {
            prefixsel = 1;
            keysel = 0;
         }
         textTable = (Hashtable) languageTables.get(
                  attributes.getValue(prefixsel).toLowerCase());
         if (null == textTable)
         {
            textTable = new Hashtable();
            languageTables.put(attributes.getValue(prefixsel).toLowerCase(),
                     textTable);
         }
         textEntries = (Hashtable) textTable.get(
                  attributes.getValue(keysel).toLowerCase());
         if (textEntries == null)
         {
            textEntries = new Hashtable();
            textTable.put(attributes.getValue(keysel).toLowerCase(),
                     textEntries);
         }
         inText = true;

      }
      else if (name.equalsIgnoreCase("default-language") ||
               name.equalsIgnoreCase("language") ||
               name.equalsIgnoreCase("font-name"))
      {
         // Reset so the buffer holds only this element's text when it closes.
         textBuffer = new StringBuffer();
      }
      else if (inText)
      { // in text
         // Any other element inside a text element becomes one value, stored under its closing tag
         // name.
         currentKey = name;
         pendingValue = true;
         textBuffer = new StringBuffer();
      }
   }

   public void characters(char[] ch,
                          int start,
                          int length)
   {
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
      if (name.equalsIgnoreCase("text"))
      {
         inText = false;
      }
      else if (name.equalsIgnoreCase("default-language"))
      {
         defaultLanguage = textBuffer.toString().trim().toLowerCase();
      }
      else if (name.equalsIgnoreCase("language"))
      {
         currentKey = textBuffer.toString().trim().toLowerCase();
      }
      else if (name.equalsIgnoreCase("font-name"))
      {
         fontName = textBuffer.toString().trim();
      }
      // the font block: store the font name for the language
      else if (name.equalsIgnoreCase("default-font")
               && currentKey != null
               && currentKey.length() > 0
               && fontName != null
               && fontName.length() > 0)
      {
         // currentKey and fontName are not cleared here, so a later default-font block keeps them
         // unless it sets them again.
         fontTables.put(currentKey, fontName);
      }
      else if (pendingValue)
      {
         if (textEntries != null)
         {
            textEntries.put(name.toLowerCase(), textBuffer.toString().trim());
            // allKeys collects every value tag name seen in any text, mapped to itself.
            if (allKeys.get(name.toLowerCase()) == null)
            {
               allKeys.put(name.toLowerCase(), name.toLowerCase());
            }
         }
         // Cleared at the first closing tag, so with nested elements only the innermost value is
         // stored.
         pendingValue = false;
      }
   }

   public void fatalError(SAXParseException e) throws SAXException
   {
      System.out.println("Error: " + e);
      // Rethrown so the parse stops instead of going on with partly built tables.
      throw e;
   }
}
