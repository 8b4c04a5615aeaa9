/*
 * Turns named comma-separated definitions into AlarmVariable objects kept in one table by
 * normalized name; type-10 definitions also get a text map from applyProperties.
 */
package renvaza.f;

import java.util.Hashtable;
import java.util.StringTokenizer;

import renvaza.AlarmVariable;

/**
 * LayoutParser takes comma separated definitions (digits, scale, max length, type and,
 * for text types, key:value pairs) and stores one variable per id in a
 * hashtable
 *
 */
public class LayoutParser
{
   private Hashtable variables;

   public LayoutParser()
   {
      variables = new Hashtable();

   }

   public void addVariable(String name,
                         String properties)
   {
      // Empty definitions store nothing.
      if (properties.length() > 0)
      {
         String key = name.toLowerCase().trim();
         // A name such as ' .Pump ' becomes the key 'pump'.
         if (key.startsWith("."))
         {
            key = key.substring(1);
         }

         // Tokens keep inner spaces, so '3, 2' makes the Integer constructor throw
         // NumberFormatException, and fewer than four tokens throw NoSuchElementException.
         StringTokenizer st = new StringTokenizer(properties.toString().trim(),
                  ",");
         int digits = new Integer(st.nextToken()).intValue();
         int scale = new Integer(st.nextToken()).intValue();
         int maxLength = new Integer(st.nextToken()).intValue();
         int type = new Integer(st.nextToken()).intValue();

         AlarmVariable newVar = new AlarmVariable(digits, scale, maxLength, type, "0", key,
                  false);
         // type 10: the remaining tokens hold the text map
         if (type == 10)
         {
            applyProperties(newVar, st);
         }

         // The first definition of a key wins; for a later one, applyProperties has still run.
         if (variables.get(key) == null)
         {
            variables.put(key, newVar);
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
            // Each token splits at ':' or '='; '0:off' maps 0 to off, and a token without a
            // separator throws NoSuchElementException.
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

   public Hashtable getVariables()
   {
      return variables;
   }

}
