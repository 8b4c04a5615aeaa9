/*
 * Keeps AlarmClass objects in insertion order in a Vector and finds them by class number or by
 * name with a linear scan that returns the first match, or null when none matches.
 */
package renvaza.alarm;

import java.util.Enumeration;
import java.util.Vector;

public class AlarmClassList {
  public AlarmClassList() {
  }

  private Vector classes = new Vector();

  public void addClass(AlarmClass classElement) {
    classes.addElement(classElement);
  }

  public int getClassCount() {
    return classes.size();
  }

  public AlarmClass findClassByNumber(int num) {
    AlarmClass element = null;
    Enumeration elements = classes.elements();
    while (elements.hasMoreElements()) {
      element = (AlarmClass)elements.nextElement();
      if (element.getClassNumber()==num) {
        return element;
      }
    }
    return null;
  }

  public AlarmClass findClassByName(String name) {
    AlarmClass element = null;
    Enumeration elements = classes.elements();
    while (elements.hasMoreElements()) {
      element = (AlarmClass)elements.nextElement();
      // The name comparison is case-sensitive, and every stored class needs a name set, since
      // getName() is dereferenced for each element scanned.
      if (element.getName().equals(name)) {
        return element;
      }
    }
    return null;
  }

  /**
   * Valid positions run from 0 to getClassCount() - 1; elementAt throws
   * ArrayIndexOutOfBoundsException otherwise.
   */
  public AlarmClass getClassAt(int pos) {
    return (AlarmClass)classes.elementAt(pos);
  }
}
