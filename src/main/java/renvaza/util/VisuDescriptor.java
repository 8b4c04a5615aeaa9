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

  public void setCaption(String wizardPage, String caption)
  {
    // A null page sets the shared default; a named page gets its own section, created on first
    // use.
    if (wizardPage == null)
      getSection(DEFAULT_KEY, false).caption = caption;
    else
      getSection(wizardPage, true).caption = caption;
  }

  public void setHint(String wizardPage, String hint)
  {
    if (wizardPage == null)
      getSection(DEFAULT_KEY, false).hint = hint;
    else
      getSection(wizardPage, true).hint = hint;
  }

  public void setLink(String wizardPage, String link)
  {
    if (wizardPage == null)
      getSection(DEFAULT_KEY, false).link = link;
    else
      getSection(wizardPage, true).link = link;
  }

  public String getUrl(String wizardPage)
  {
    // An unknown page resolves to the default section, so a missing value there falls back to the
    // same entry.
    Entry e = getSection(wizardPage, false);
    // if this one does not have a caption, check and return the default one
    if (e.caption != null)
      return e.caption;
    return (getSection(DEFAULT_KEY, false)).caption;
  }

  public String getFallbackUrl(String wizardPage)
  {
    Entry e = getSection(wizardPage, false);
    // if this one does not have a hint, check and return the default one
    if (e.hint != null)
      return e.hint;
    return (getSection(DEFAULT_KEY, false)).hint;
  }

  public String getStatusText(String wizardPage)
  {
    Entry e = getSection(wizardPage, false);
    // if this one does not have a link, check and return the default one
    if (e.link != null)
      return e.link;
    return (getSection(DEFAULT_KEY, false)).link;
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

  public XYConstraints getEditorFlag()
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
    public String caption, hint, link;
  }
}
