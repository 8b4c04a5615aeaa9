package renvaza.f;

import java.util.Hashtable;
import java.util.StringTokenizer;

import renvaza.AlarmVariable;

/**
 * LayoutParser takes comma separated layout definitions (r, g, b, type and,
 * for text types, key:value pairs) and stores one variable per id in a
 * hashtable
 *
 */
public class LayoutParser
{
   private Hashtable layouts;

   public LayoutParser()
   {
      layouts = new Hashtable();

   }

   public void addLayout(String colorId,
                         String properties)
   {
      // Empty definitions are ignored. The key is trimmed and lower-cased, and one leading dot is
      // dropped, so ".Alarm" becomes "alarm".
      if (properties.length() > 0)
      {
         String key = colorId.toLowerCase().trim();
         if (key.startsWith("."))
         {
            key = key.substring(1);
         }

         StringTokenizer st = new StringTokenizer(properties.toString().trim(),
                  ",");
         // Fewer than four tokens, or a non-numeric one, throws a runtime exception.
         int r = new Integer(st.nextToken()).intValue();
         int g = new Integer(st.nextToken()).intValue();
         int b = new Integer(st.nextToken()).intValue();
         int type = new Integer(st.nextToken()).intValue();

         AlarmVariable newVar = new AlarmVariable(r, g, b, type, "0", key,
                  false);
         // type 10: the remaining tokens hold the text map
         if (type == 10)
         {
            applyProperties(newVar, st);
         }

         // The first definition of an id wins; later ones are dropped.
         if (layouts.get(key) == null)
         {
            layouts.put(key, newVar);
         }
      }
   }

   public static void applyProperties(AlarmVariable sv,
                                      StringTokenizer st)
   {
      if (sv != null && st != null)
      {
         Hashtable t = new Hashtable();
         while (st.hasMoreTokens())
         {
            // Both ':' and '=' separate key from value, so "on:1" and "on=1" are equal. A token
            // without either throws. Each pair is also registered through addSymbol.
            StringTokenizer keyElements = new StringTokenizer(st.nextToken(),
                     ":=");
            String key = keyElements.nextToken();
            String value = keyElements.nextToken();
            t.put(key, value);
            AlarmVariable.addSymbol(value, key);
         }
         sv.setTextMap(t);
      }

   }

   public Hashtable getLayouts()
   {
      return layouts;
   }

}
