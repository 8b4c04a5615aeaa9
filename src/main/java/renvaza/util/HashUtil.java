/*
 * Static helpers for the chart code. They compare and copy rectangles, fill Hashtables, substitute
 * and word-wrap strings, and parse comma-separated colors. They also provide a '$' escape scheme,
 * where unescapeText reads back what escapeText writes, plus pixel-by-pixel dashed line drawing
 * and a triangular arrow button. The methods keep no state; the only shared data are the public
 * alignment constants and the boolean dash patterns, which drawStyledLine picks by number and
 * reads modulo their length.
 */
package renvaza.util;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import renvaza.chart.ControlPart;

/**
 * Common utility methods for data structure manipulations, text and icon drawing.
 */
public class HashUtil {
  /**
   * Horizontal and vertical values share numbers (LEFT and TOP are 0, RIGHT and BOTTOM are 1), so
   * a value only has meaning together with the axis it is used for.
   */
  public static final int ALIGN_LEFT      = 0;
  public static final int ALIGN_RIGHT     = 1;
  public static final int ALIGN_TOP       = 0;
  public static final int ALIGN_BOTTOM    = 1;
  public static final int ALIGN_CENTER    = 2;
  public static final int ALIGN_MIDDLE    = 3;
  public static final int ALIGN_BASELINE  = 4;
  public static final int ALIGN_STRETCH   = 5;

  /**
   * Each entry stands for one pixel: true pixels are drawn and false ones skipped. drawStyledLine
   * indexes a pattern by the pixel coordinate modulo its length, so dashes line up across lines.
   * This one repeats every 24 pixels, 17 on and 7 off.
   */
  public final static boolean dashPatternLong [] = { true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, false, false, false, false, false, false, false };
  /**
   * Repeats every 6 pixels: 2 on, 4 off.
   */
  public final static boolean dashPatternShort[] = { true, true, false, false, false, false };
  /**
   * 24-pixel period: an 8-pixel dash, a 7-pixel gap, a 2-pixel dot, then a 7-pixel gap.
   */
  public final static boolean dashPatternMedium[] = { true, true, true, true, true, true, true, true, false, false, false, false, false, false, false, true, true, false, false, false, false, false, false, false };
  /**
   * 21-pixel period: an 8-pixel dash followed by two 2-pixel dots, each gap 3 pixels.
   */
  public final static boolean dashPatternDot[] = { true, true, true, true, true, true, true, true, false, false, false, true, true, false, false, false, true, true, false, false, false };
  /**
   * All entries are true, so this draws solid; drawStyledLine uses it for any pattern number
   * outside 1 to 4.
   */
  public final static boolean dashPatternSimple [] = { true, true, true};

  /**
   * True only when position and size all match; neither argument may be null.
   */
  public static boolean sameRect(Rectangle operand1, Rectangle operand2) {
    if ( (operand1.x == operand2.x)
      && (operand1.y == operand2.y)
      && (operand1.width == operand2.width)
      && (operand1.height == operand2.height)
      ) return true;
    else
      return false;
  }

  /**
   * Writes into the existing target object, so every holder of that Rectangle sees the new bounds.
   */
  public static void copyRect(Rectangle target, Rectangle source) {
    target.x = source.x;
    target.y = source.y;
    target.width = source.width;
    target.height = source.height;
  }

  /**
   * Puts every entry of operand2 into operand1, replacing values of keys already there; keys and
   * values come from two enumerations paired by position, and operand2 is left unchanged.
   */
  public static void merge(Hashtable operand1, Hashtable operand2) {
    Enumeration keys = operand2.keys();
    Enumeration elements = operand2.elements();
    while (keys.hasMoreElements() && elements.hasMoreElements()) {
      operand1.put(keys.nextElement(),elements.nextElement());
    }
  }

  /**
   * Copies the pairs at indices startIndex to endIndex - 1, so 2 and 5 put indices 2, 3 and 4;
   * both vectors need at least endIndex elements, and Hashtable rejects null keys or values.
   */
  public static void fillAlarmTable(Hashtable target, Vector keyVector, Vector valueVector, int startIndex, int endIndex) {
    for (int i=startIndex; i<endIndex;i++) {
      target.put(keyVector.elementAt(i), valueVector.elementAt(i));
    }

  }

  /**
   * Replaces occurrences of oldPart left to right and returns a new string; sourceText is not
   * changed.
   */
  public static String replaceAll(String sourceText, String oldPart, String replacement) {
    String tempSource = new String(sourceText);
    String beginText;
    String endText;
    int position = 0;

    position = tempSource.indexOf(oldPart,0);
    while (position!= -1) {
      beginText = new String( tempSource.substring( 0, position) );
      endText = new String( tempSource.substring( position + oldPart.length() ) );
      tempSource = new StringBuffer().append(beginText).append(replacement).toString();
      // The next search starts after the inserted replacement, so replacement text is never
      // rescanned: replaceAll("aXb", "X", "XX") gives "aXXb" and stops.
      position = tempSource.length();
      tempSource = new StringBuffer().append(tempSource).append(endText).toString();
      position = tempSource.indexOf(oldPart,position);
    }
    return tempSource;
  }

  public static void wrapText(Vector targetVector, String sourceText, FontMetrics fontMetrics, int maxWidth) {
    // The true flag returns each space as its own token, so spaces stay in the lines and a line
    // may begin with one.
    StringTokenizer tokenizer = new StringTokenizer(sourceText, " ", true);
    String newWord;
    String line   = "";
    boolean b = true;

    while (tokenizer.hasMoreTokens()) {
      newWord = tokenizer.nextToken();
      // When the next token would pass maxWidth pixels, the current line is closed and the token
      // starts a new one; a word wider than maxWidth is never split.
      if ( fontMetrics.stringWidth(new StringBuffer().append(line).append(newWord).toString()) > maxWidth ) {
        targetVector.addElement(line);
        line = newWord;
      } else {
        line = new StringBuffer().append(line).append(newWord).toString();
      }
    }
    // The loop only emits a line when a token overflows it, so the last partly filled line is
    // added here.
    if (line.length() > 0 )
      targetVector.addElement(line);
  }

  /**
   * '$' doubles; LF, CR, tab and form feed become $N, $R, $T and $P; an apostrophe becomes $'; any
   * other char below 32 becomes $00 plus two hex digits. So "a$b\n" gives "a$$b$N".
   */
  public static String escapeText(String sourceText) {
    StringBuffer targetText = new StringBuffer();
    int lenText = sourceText.length();

    for (int i=0; i<lenText; i++) {
      switch(sourceText.charAt(i)) {
      case '$':
        targetText.append("$$");
        break;
      case 10:
        targetText.append("$N");
        break;
      case 13:
	targetText.append("$R");
	break;
      case 9:
	targetText.append("$T");
	break;
      case 12:
	targetText.append("$P");
	break;
      case 39:
        targetText.append("$'");
        break;
      default:
        if ( ( sourceText.charAt(i) < 32 ) && ( sourceText.charAt(i) >= 0 ) ) {
          // The extra 0 below 16 keeps the hex part at two digits: char 1 gives "$0001", char 27
          // gives "$001b".
          targetText.append(sourceText.charAt(i) < 16 ? "$000" : "$00");
          targetText.append(Integer.toHexString(new Integer(sourceText.charAt(i)).intValue()));
        } else {
          targetText.append( sourceText.charAt(i));
	}
	break;
      }
    }
    return targetText.toString();
  }

  /**
   * state is 1 right after a lone '$' and 0 otherwise; escape letters are decoded only when state
   * is 1, in either case, so "$n" and "$N" both give a newline.
   */
  public static String unescapeText(String sourceText) {
    StringBuffer targetText = new StringBuffer();
    int lenText = sourceText.length();
    int state=0;

    for (int i=0; i<lenText; i++) {
      switch(sourceText.charAt(i)) {
      // A second '$' closes the pair and emits one '$', resetting state, so state never goes above
      // 1.
      case '$':
        if (state == 1) {
          targetText.append('$');
          state = 0;
        } else {
          state += 1;
        }
        break;
      case 'n':
      case 'N':
        if (state == 1) {
          targetText.append('\n');
          state = 0;
        } else {
          targetText.append( sourceText.charAt(i));
	}
	break;
      case 'r':
      case 'R':
        if (state == 1) {
          targetText.append('\r');
          state = 0;
        } else {
          targetText.append( sourceText.charAt(i));
	}
	break;
      case 'p':
      case 'P':
        if (state == 1) {
          targetText.append('\f');
          state = 0;
        } else {
          targetText.append( sourceText.charAt(i));
	}
	break;
      case 't':
      case 'T':
        if (state == 1) {
          targetText.append('\t');
          state = 0;
        } else {
          targetText.append( sourceText.charAt(i));
	}
	break;
      case 39:
        if (state == 1) {
          targetText.append('\'');
          state = 0;
        } else {
          targetText.append( sourceText.charAt(i));
	}
	break;
      case '0':
        if (state == 1) {
          // Besides the $00hh form, $0A and $0D in either case decode to LF and CR; i skips the
          // consumed digit.
          if (i < lenText-1) {
            switch(sourceText.charAt(i+1)) {
            case 'a':
            case 'A':
              targetText.append('\n');
              state = 0;
              i += 1;
	      break;
            case 'd':
            case 'D':
              targetText.append('\r');
              state = 0;
              i += 1;
	      break;
            // In "$001b", digits at i+2 and i+3 ("1b") give char 27 and i skips three places.
            case '0':
              // $00 and two hex digits, as escapeText writes a control character
              if (i < lenText-3 && Character.digit(sourceText.charAt(i+2), 16) >= 0 && Character.digit(sourceText.charAt(i+3), 16) >= 0) {
                targetText.append((char) Integer.parseInt(sourceText.substring(i+2, i+4), 16));
                state = 0;
                i += 3;
                break;
              }
            // Also reached by fall-through when the $00hh form is incomplete; the '0' is kept and
            // the '$' before it is dropped.
            default:
              targetText.append('0');
	      state = 0;
	      break;
	    }
          } else {
            targetText.append('0');
            state = 0;
          }
        } else {
          targetText.append( sourceText.charAt(i));
	}
	break;
      // Any other character is copied and clears state, so "$x" gives "x".
      default:
          targetText.append( sourceText.charAt(i));
          state = 0;
          break;
      }
    }
    return targetText.toString();
  }

  /**
   * Every element must be an Integer or the cast throws ClassCastException; returns at the first
   * match.
   */
  public static boolean containsInt(Vector intVector, int searchedElement) {
    Enumeration e = intVector.elements();
    while(e.hasMoreElements()) {
      if ( ((Integer)e.nextElement()).intValue() == searchedElement)
        return true;
    }
    return false;
  }

  /**
   * "255,128,0" gives Color(255, 128, 0); extra tokens are ignored, fewer than three throw
   * NoSuchElementException, non-numbers NumberFormatException, and Color rejects values outside 0
   * to 255.
   */
  public static Color parseColor(String colorCode) {
    StringTokenizer tokenizer = new StringTokenizer(colorCode, ",");

    int r = new Integer(tokenizer.nextToken()).intValue();
    int g = new Integer(tokenizer.nextToken()).intValue();
    int b = new Integer(tokenizer.nextToken()).intValue();

    return new Color(r, g, b);
  }

  public static void drawStyledLine(Graphics g, int x,int y,int x2,int y2, int pattern) {
    boolean[] usedPattern;

    switch(pattern) {
    case 1:
      usedPattern = dashPatternLong;
      break;
    case 2:
      usedPattern = dashPatternShort;
      break;
    case 3:
      usedPattern = dashPatternMedium;
      break;
    case 4:
      usedPattern = dashPatternDot;
      break;
    default:
      usedPattern = dashPatternSimple;
    }

    int i;

    // Axis-parallel lines are walked upward from the smaller coordinate, one 1-pixel step from i
    // to i+1 per pattern entry.
    if (x==x2) { // vertical Line
      int h, h2;
      h = y; h2 = y2;
      if (y2<y) {
        h2 = h; h=y2;
      }

      for (i=h; i<h2;i++) {
        if (usedPattern[i%usedPattern.length] == true ) {
          g.drawLine(x,i , x, i+1);
        }
      }
    } else if (y==y2) { // horizontal Line
      int w, w2;
      w = x; w2 = x2;
      if (x2<x) {
        w2 = w; w = x2;
      }

      for (i=w; i<w2; i++) {
        if (usedPattern[i%usedPattern.length] == true ) {
          g.drawLine(i,y,i+1,y);
        }
      }
    } else {  // arbitrary Line
      int x_p = x;
      int x2_p = x2;
      int y_p = y;
      int y2_p = y2;
      int error = 0;
      boolean isSteep = false;
      boolean negStep = false;
      // x2 differs from x in this branch, so there is no division by zero.
      double tanAlpha = (y2-y)/((x2-x)*1.0);
      int temp;

      // For slopes steeper than 1, the axes are swapped so the loop walks the longer axis; the
      // slope's sign survives the swap.
      if (Math.abs(tanAlpha)>1) {
        isSteep = true;
        x_p = y; x2_p = y2;
        y_p = x; y2_p = x2;
      }
      if (x2_p < x_p) {
        temp = x_p;
        x_p = x2_p;
        x2_p = temp;
        temp = y_p;
        y_p = y2_p;
        y2_p = temp;
      }

      // Exact 45-degree lines move both coordinates by one per step: upward for a positive slope,
      // downward through y_temp otherwise.
      if ( Math.abs(tanAlpha) == 1) { // tan=1...

        int y_temp = y_p;
        for (i=x_p; i<x2_p; i++,y_temp--) {
          if (usedPattern[i%usedPattern.length] == true ) {
            if(tanAlpha > 0)
              g.drawLine(i,y_p+i-x_p,i+1,y_p+i-x_p+1);
            else
              g.drawLine(i,y_temp,i+1,y_temp-1);
          }
        }

      } else {

        if (tanAlpha<0) {
          negStep = true;
        }

        // Integer midpoint stepping: error grows by 2*|dy| per step, and once it reaches deltaX, y
        // moves one pixel and error loses 2*deltaX. For (0,0) to (10,4), error is checked at 0, 8
        // and 16, so y first moves on the third step.
        int deltaX = x2_p - x_p;
        int deltaY2 = 2*(y2_p - y_p);
        int oldX = x_p;
        int oldY = y_p;

        for (; x_p<=x2_p; x_p++) {

          // Each drawn piece joins the previous point to the current one, swapped back to screen
          // axes for steep lines; the first pass draws a single point.
          if (usedPattern[x_p%usedPattern.length] == true ) {
            if (isSteep) {
              g.drawLine(oldY,oldX,y_p,x_p);
            } else {
              g.drawLine(oldX,oldY,x_p,y_p);
            }
          }
          oldX = x_p;
          oldY = y_p;

          if (error >= deltaX) {
            if (negStep)
              y_p--;
            else
              y_p++;
            error -= (2*deltaX);
          }
          // For a negative slope deltaY2 is negative after ordering, so subtracting it still makes
          // error grow.
          if (negStep)
            error -= deltaY2;
          else
            error += deltaY2;
        }
      }
    }
  }

  /**
   * Fills the background through ControlPart.drawBackground, then draws a black triangle at fixed
   * fractions of bounds. With upDown true, the base corners share x and the tip points left for
   * direction 1, right otherwise. With upDown false, they share y and the tip points up for
   * direction 1, down otherwise. For bounds (0,0,30,20), upDown false and direction 1, the corners
   * are (7,13), (22,13) and (15,6).
   */
  public static void paintArrowButton(ControlPart comp, Graphics g, Rectangle bounds, boolean upDown, boolean enabled, int direction) {
    int arrowLine[] = new int[3];
    int arrowRow[] = new int[3];
    Rectangle r = bounds;

    ControlPart.drawBackground(g, r, enabled);
    if (upDown) {
      if (direction == 1) {
        arrowLine[0] = (int) (r.x + r.width*0.66);
        arrowLine[1] = arrowLine[0];
        arrowLine[2] = (int) (r.x + r.width*0.33);
        arrowRow[0] = (int) (r.y + r.height*0.75);
        arrowRow[1] = (int) (r.y + r.height*0.25);
        arrowRow[2] = (int) (r.y + r.height*0.5);
      } else {
        arrowLine[0] = (int) (r.x + r.width*0.33);
        arrowLine[1] = arrowLine[0];
        arrowLine[2] = (int) (r.x + r.width*0.66);
        arrowRow[0] = (int) (r.y + r.height*0.25);
        arrowRow[1] = (int) (r.y + r.height*0.75);
        arrowRow[2] = (int) (r.y + r.height*0.5);

      }
    } else {
      if (direction == 1) {
        arrowLine[0] = (int) (r.x + r.width*0.25);
        arrowLine[1] = (int) (r.x + r.width*0.75);
        arrowLine[2] = (int) (r.x + r.width*0.5);
        arrowRow[0] = (int) (r.y + r.height*0.66);
        arrowRow[1] = arrowRow[0];
        arrowRow[2] = (int) (r.y + r.height*0.33);
      } else {
        arrowLine[0] = (int) (r.x + r.width*0.25);
        arrowLine[1] = (int) (r.x + r.width*0.75);
        arrowLine[2] = (int) (r.x + r.width*0.5);
        arrowRow[0] = (int) (r.y + r.height*0.33);
        arrowRow[1] = arrowRow[0];
        arrowRow[2] = (int) (r.y + r.height*0.66);
      }
    }

    g.setColor(Color.black);
    comp.drawPolygon(g, arrowLine, arrowRow, 3);
  }
}
