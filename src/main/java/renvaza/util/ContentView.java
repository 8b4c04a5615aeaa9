package renvaza.util;

import java.awt.Component;
import java.net.URL;

/**
 * A content display; getView returns the AWT component to add to a container.
 */
public interface ContentView
{
  /**
   * Shows or hides the component depending on the boolean flag <code>b</code>.
   */
  void setVisible(boolean b);

  /**
   * sets a property
   */
  void setProperty(String key, String value);

  /**
   * loads the contents of the specified <code>url</code> into the
   * component, and displays it.
   * @param url  the location to be displayed
   */
  void load(URL url) throws Exception;

  void show(String anchor);

  /** returns the component this ContentView is using */
  Component getView();
}
