package renvaza.f;

import java.util.Hashtable;
import java.util.StringTokenizer;

import renvaza.RenvaZa;

/**
 * VisualTextParser takes a text split by the '#' character. Each item starts
 * with a chunk beginning with VISUALTEXT_ITEM (its name follows the last ']')
 * and ends with a chunk ending with END_VISUALTEXT_ITEM. Every chunk in
 * between holds a key:value pair.
 *
 * For each item a hashtable of these pairs (keys in lower case) is built and
 * stored under "#name#". This hashtable can be retrieved with getItems.
 *
 */
public class VisualTextParser
{
   private Hashtable items;
   private String text;
   Hashtable languages = null;

   public VisualTextParser(String text, Hashtable languages)
   {
      this.items = new Hashtable();
      this.text = text;
      this.languages = languages;
   }

   public void parse()
   {

      // Empty tokens are skipped, so consecutive '#' act as one separator.
      StringTokenizer st = new StringTokenizer(text, "#", false);

      while (st.hasMoreTokens())
      {
         String rawItem = st.nextToken();

         if (rawItem.trim().startsWith("VISUALTEXT_ITEM"))
         {
            // The name is the trimmed text after the last ']', e.g. "VISUALTEXT_ITEM [1] Lamp"
            // gives "#Lamp#". Without ']' the whole chunk is used.
            String it = rawItem.substring(rawItem.lastIndexOf("]") + 1,
                                          rawItem.length());

            String itemName = "#" + it.trim() + "#";

            Hashtable currentItem = new Hashtable();

            String chunk = st.nextToken();
            while (!chunk.trim().endsWith("END_VISUALTEXT_ITEM"))
            {
               // The key ends at the first ':' and the value is the rest, so "font: a:b" stores
               // "a:b" and "font:" stores "". A chunk without ':' or a missing end marker throws.
               int colon = chunk.indexOf(':');
               String key = chunk.substring(0, colon).trim();
               String value = chunk.substring(colon + 1).trim();
               currentItem.put(key.toLowerCase(), value);
               chunk = st.nextToken();
            }

            items.put(itemName, currentItem);
         }

      }

      if (RenvaZa.DEBUG)
         dump();
   }

   public Hashtable getItems()
   {
      return this.items;
   }

   public void dump()
   {
      System.out.println(items);
   }

}
