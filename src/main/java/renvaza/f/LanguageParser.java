package renvaza.f;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * LanguageParser takes a text with a <code>[sprachen]</code> section listing
 * the languages and one <code>[language]</code> block of translations per
 * language.
 */
public class LanguageParser
{
   private Hashtable translations; // hashtable of hashtables
   private String text;
   Hashtable languages = null;

   /**
    *
    *
    * @param translations
    *            a hashtable of hashtables, or null to start with an empty one
    */
   public LanguageParser(String text, Hashtable languages, Hashtable translations)
   {
      if (translations != null)
      {
         // A given table is filled in place, so repeated parses merge languages. Entries with the
         // same key are overwritten.
         this.translations = translations;
      }
      else
      {
         this.translations = new Hashtable();
      }
      this.text = text;
      this.languages = languages;
   }

   public void parse()
   {
      StringTokenizer st = new StringTokenizer(text, "[]", false);
      Vector mytrans = new Vector();

      // insert new languages
      while (st.hasMoreTokens())
      {
         String data = st.nextToken().trim().toLowerCase();
         // Section names are lower-cased before the check, so [Sprachen] matches as well.
         if (data.equals("sprachen"))
         {
            String languageBlock = st.nextToken().trim();
            // Sprachenspalte enthält logische Sprache
            StringTokenizer lines = new StringTokenizer(languageBlock,
                                                        "=\n\r", false);
            // Assumes one key=value per line. Tokens alternate key and name, so a line without '='
            // shifts the pairing.
            while (lines.hasMoreTokens())
            {
               // skip the key, keep the language name
               lines.nextToken();
               String language = lines.nextToken();
               mytrans.addElement(language);
               if (languages.get(language) == null)
               {
                  languages.put(language, language);
               }
            }
         }
      }
      // find all positions in text
      int num = mytrans.size();
      int[] positions = new int[num];

      for (int i = 0; i < num; i++)
      {
         // find _real_ start (at the beginning of a line)
         int x = text.indexOf("[" + mytrans.elementAt(i) + "]");
         // A header that does not start a line is skipped. A header that is not found gives -1,
         // stored as 0 like a header at the very start.
         while (x > 0 && text.charAt(x - 1) != '\n')
         {
            x = text.indexOf("[" + mytrans.elementAt(i) + "]",
                             x + 1);
         }
         if (x > 0)
         {
            positions[i] = x;
         }
         else
         {
            positions[i] = 0;
         }
      }

      // sort positions (int[]) in ascending order

      // initalise positions with max int
      int[] sortedpos = new int[num];
      for (int i = 0; i < num; i++)
      {
         sortedpos[i] = Integer.MAX_VALUE;
      }

      // sort
      for (int i = 0; i < num; i++)
      {
         int x = 0;
         // Insertion sort. Unused slots hold MAX_VALUE, so x never passes i. E.g. positions 40,
         // 10, 25 give 10, 25, 40.
         while (sortedpos[x] < positions[i] && i < num)
         {
            x++;
         }
         // insert at x
         if (x < i)
         {
            // move all following elems
            for (int j = num - 1; j > x; j--)
            {
               sortedpos[j] = sortedpos[j - 1];
            }
         }
         sortedpos[x] = positions[i];
      }

      // for each language block, store translations
      // last position is treated specially (we need the substring to
      // end of file)
      for (int i = 0; i < num; i++)
      {
         String tline = "";
         if (i < num - 1)
         {
            // Each block runs from its header up to the next header, e.g. positions 10 and 25 give
            // characters 10 to 24.
            tline = text.substring(sortedpos[i], sortedpos[i + 1]);
         }
         else
         {
            tline = text.substring(sortedpos[i]);
         }
         // Headers not found all start at 0, so all blocks at 0 but the last are empty.
         if (tline.length() == 0)
         {
            continue;
         }
         // The name lies between '[' and the first ']'. A block from position 0 may begin with
         // another section such as [sprachen]; the check below drops it.
         String langName = tline.substring(1, tline.indexOf("]"));

         // only languages listed in the [sprachen] section are used
         if (mytrans.contains(langName))
         {
            // Skips the header line. A block without a line break after its header is ignored.
            int startpos = tline.indexOf('\n');
            if (startpos > 0)
            {
               tline = tline.substring(startpos + 1);

               // reuse the existing table of that language or create a new
               // one, fill it and put it into the overall hashtable.
               Hashtable langTable = null;

               if (translations.get(langName.toLowerCase()) != null)
               {
                  langTable = (Hashtable) translations.get(langName.toLowerCase());
               }
               else // new
               {
                  langTable = new Hashtable();
               }
               parseEntries(langTable, tline);

               // replace (or insert)
               translations.put(langName.toLowerCase(), langTable);
            }
         } // language might not be visible
      }

   }

   public Hashtable getTranslations()
   {
      return this.translations;
   }

   public void dump()
   {
      System.out.println(translations);
   }

   /*
    * This method parses one single language text block. It is called from
    * parse() and will store the entries of that language into the given
    * hashtable.
    *
    * Entries have the form key=''value''; inside values, '$' escapes the
    * following character.
    */
   private void parseEntries(Hashtable langTable,
                             String tline)
   {
      int i = 0;
      int ignore = 0;
      int len = tline.length();
      String key = "";
      String val = "";
      while (i < len)
      {
         // Only space, CR and LF are skipped, so a tab becomes part of the key.
         while (i < len &&
                (tline.charAt(i) == ' ' ||
                tline.charAt(i) == '\r' ||
                tline.charAt(i) == '\n'))
         { // ignore whitespace
            i++;
         }
         int start = i; // mark start of the key
         while (i < len && tline.charAt(i) != '=')
         {
            i++;
         }
         if (i == len) // EOF!
            return;
         // ok, found next '='
         key = tline.substring(start, i); // assume no whitespace around keys!
         if (null == key || key.length() == 0)
            return; // error
         // now skip the '=' and the opening '' before the value
         i += 3;
         // now find the closing '' at the end of the value (skipping escaped)
         start = i;
         while (i < len)
         {
            // Assumes "=''" right after the key. A character is escaped when the one before it is
            // an unescaped '$', so "$$" is a literal '$' and does not escape what follows.
            if (tline.charAt(i - 1) == '$' && ignore == 0)
            {
               ignore = 1; // ignore next char
            }
            else
            {
               ignore = 0;
            }
            if (tline.charAt(i) == '\'' && tline.charAt(i + 1) == '\'' && ignore == 0)
            {
               // found two quotes not escaped by '$'
               break;
            }
            i++;
         }

         // ok, found the closing ''. store value in table
         val = tline.substring(start, i);
         // always use lower case keys
         langTable.put(key.toLowerCase(), unescape(val));
         // skip the closing ''
         i += 2;
      }
   }

   private String unescape(String val)
   {
      StringBuffer sb = new StringBuffer();
      int i = 0;
      while (i < val.length())
      {
         char c = val.charAt(i);
         if (c == '$')
         {
            // "$N" becomes a line break, "$R" and "$T" are dropped, and any other "$x" yields x.
            // Both characters are consumed, e.g. "A$Nb$$" gives A, line break, b$.
            c = val.charAt(i + 1);
            if (c != 'R' && c != 'T')
            {
               if (c == 'N')
               {
                  sb.append("\n");
               }
               else
               {
                  sb.append(c);
               }
            }
            // $R and $T are dropped
            i++;
         }
         else
         {
            sb.append(c);
         }
         i++;
      }
      return sb.toString();
   }
}
