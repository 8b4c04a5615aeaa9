package renvaza.util;

import java.awt.Dimension;
import java.util.Hashtable;

import renvaza.RenvaZa;

/**
 * Class:		VisuDescriptor
 * Description:  	struct-like class for visu descriptions
 *			  	provides public access to properties                                     
 */
public class VisuDescriptor
{
  /**
   * Key of the fallback section; it is added in the constructor and never removed, so lookups that
   * fall back to it never get null.
   */
  private static final String DEFAULT_KEY = "__default__";
  private int widthPercent = 100, heightPercent = 100;
  private int leftPercent = 0, topPercent = 0;
  private Hashtable properties = new Hashtable();
  private Hashtable sections = new Hashtable();

  public VisuDescriptor()
  {
    // Must exist before any lookup, because getSection falls back to this entry and the getters
    // dereference the result.
    sections.put(DEFAULT_KEY, new Entry());
  }

  public void setUrl(String language, String url)
  {
    // A null language sets the shared default; a named one gets its own section, created on first
    // use.
    if (language == null)
      getSection(DEFAULT_KEY, false).url = url;
    else
      getSection(language, true).url = url;
  }

  public void setDefaultText(String language, String defaultText)
  {
    if (language == null)
      getSection(DEFAULT_KEY, false).defaultText = defaultText;
    else
      getSection(language, true).defaultText = defaultText;
  }

  public void setStatusText(String language, String statusText)
  {
    if (language == null)
      getSection(DEFAULT_KEY, false).statusText = statusText;
    else
      getSection(language, true).statusText = statusText;
  }

  public String getUrl(String language)
  {
    // An unknown language resolves to the default section, so a missing value there falls back to the
    // same entry.
    Entry e = getSection(language, false);
    // if this one does not have a URL, check and return the default one
    if (e.url != null)
      return e.url;
    return (getSection(DEFAULT_KEY, false)).url;
  }

  public String getDefaultText(String language)
  {
    Entry e = getSection(language, false);
    // if this one does not have a default text, check and return the default one
    if (e.defaultText != null)
      return e.defaultText;
    return (getSection(DEFAULT_KEY, false)).defaultText;
  }

  public String getStatusText(String language)
  {
    Entry e = getSection(language, false);
    // if this one does not have a status text, check and return the default one
    if (e.statusText != null)
      return e.statusText;
    return (getSection(DEFAULT_KEY, false)).statusText;
  }

  public void setWidthPercent(int w)
  {
    // Clamped to 0..100, so 150 is stored as 100 and -5 as 0; left plus width is not limited to
    // 100.
    widthPercent = Math.min(Math.max(w, 0), 100);
  }

  public void setHeightPercent(int h)
  {
    heightPercent = Math.min(Math.max(h, 0), 100);
  }

  public void setLeftPercent(int l)
  {
    leftPercent = Math.min(Math.max(l, 0), 100);
  }

  public void setTopPercent(int t)
  {
    topPercent = Math.min(Math.max(t, 0), 100);
  }

  public XYConstraints getConstraints()
  {
    Dimension size = RenvaZa.getInstance().getSize();
    // Integer arithmetic truncates, so a width of 801 at 50 percent gives 400.
    return new XYConstraints
	    (
	    size.width * leftPercent / 100,
	    size.height * topPercent / 100,
	    size.width * widthPercent / 100,
	    size.height * heightPercent / 100
	    );
  }

  public String getProperty(String key)
  {
    // Keys are lower-cased on both set and get, so lookup ignores case.
    return (String) properties.get(key.toLowerCase());
  }

  public void setProperty(String key, String value)
  {
    properties.put(key.toLowerCase(), value);
  }

  /**
   * Names are trimmed and lower-cased, so " Page1" and "page1" share one entry; with autoCreate
   * false a missing or null name returns the default entry.
   */
  private Entry getSection(String section, boolean autoCreate)
  {
    // if no section specified
    if (section == null)
      return (Entry) sections.get(DEFAULT_KEY);

    // all sections are set lower case
    // subsections are set trimmed
    Entry e = (Entry) sections.get(section.trim().toLowerCase());
    // non-existing section
    if (e == null)
    {
      if (autoCreate)
      {
	e = new Entry();
	sections.put(section.trim().toLowerCase(), e);
	return e;
      }
      // ok, we return the default for this case
      return (Entry) sections.get(DEFAULT_KEY);

    }
    return e;
  }

  private class Entry
  {
    public String url, defaultText, statusText;
  }
}
