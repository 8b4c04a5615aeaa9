package renvaza.util;

import java.awt.Component;
import java.net.URL;

/**
 * A content display; getComponent returns the AWT component to add to a container.
 */
public interface ContentView
{
  /**
   * Makes the content editable or read-only depending on the boolean flag <code>b</code>.
   */
  void setEditable(boolean b);

  /**
   * shows the given text as content of the given content type
   */
  void setContent(String contentType, String text);

  /**
   * loads the contents of the specified <code>url</code> into the
   * component, and displays it.
   * @param url  the location to be displayed
   */
  void setPage(URL url) throws Exception;

  void setText(String text);

  /** returns the component this ContentView is using */
  Component getComponent();
}
