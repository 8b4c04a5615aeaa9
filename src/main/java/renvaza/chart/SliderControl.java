/*
 * A slider bound to a variable, with an arrow button at each end of a track and a handle between
 * them. It is vertical when its bounds are taller than wide. The min and max expressions give the
 * range, and valuePerPixel = (end − start) / trackLength converts between handle offset and value.
 * A mouse down on an arrow steps the variable within the range and writes it through the online
 * layer. A mouse down elsewhere in the bounds starts a drag, which handleDrag turns into values,
 * and a mouse up ends it. The dragging and pressed flags are shared between the event handlers and
 * paint, which draws the pressed states.
 */
package renvaza.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import renvaza.AlarmVariable;
import renvaza.VisuPage;
import renvaza.RenvaZa;
import renvaza.expression.DataValue;
import renvaza.expression.PlaceholderTerm;
import renvaza.expression.TextValue;
import renvaza.monitor.VisuMonitor;
import renvaza.util.HashUtil;
import renvaza.util.VectorUtil;

/**
 * Ein DrehRaedChen-Control.
 */
public class SliderControl extends ChartBase {

  /**
   * Set by a mouse down inside the bounds but outside both arrows and cleared by mouse up;
   * handleDrag writes only while it is set.
   */
  private boolean dragging = false;
  /**
   * Set while the matching arrow is held, so paint draws it pressed; both flags are cleared on
   * mouse up.
   */
  private boolean upperPressed = false;
  private boolean lowerPressed = false;

  /**
   * Konstruktor mit Parameter.
   * @param page Seite, zu der das Element gehört.
   */
  public SliderControl(VisuPage page) {
      super(page);
  }

  /**
   * Turns the pointer into an offset newPos in 0..trackLength and writes start + newPos *
   * valuePerPixel. Example, horizontal with width 200 and height 20: arrow 20, handle 12, track
   * 148; x = 100 gives 100 − 20 − 6 = 74, the middle of the range. The method returns true even
   * when no drag is active.
   */
  public boolean handleDrag(int x, int y, RenvaZa visu) {
      if (dragging) {

        double valuePerPixel = getValuePerPixel();

        Rectangle tmpRect1 = new Rectangle();
        Rectangle tmpRect2 = new Rectangle();
        // The arguments are swapped compared to handleMouseEvent, so tmpRect1 is the far arrow (top or
        // right) and tmpRect2 the near arrow.
        computeRects(tmpRect2, tmpRect1);
        int arrowSize = getArrowSize();
        int halfHandle = getHandleSize()/2;
        int trackLength = getTrackLength();
        int newPos;
        if (isVertical()) {
          // Vertically, the top end means trackLength (the end value) and the bottom means 0;
          // positions between are measured down from the top arrow.
          if (y < (tmpRect1.y + arrowSize+halfHandle)) newPos = trackLength;
          else if (y > (tmpRect2.y-halfHandle)) newPos = 0;
          else newPos = trackLength-(y-tmpRect1.y-arrowSize-halfHandle);
        } else {
          if (x > (tmpRect1.x-halfHandle)) newPos = trackLength;
          else if (x < (tmpRect2.x+arrowSize+halfHandle)) newPos = 0;
          else newPos = x - tmpRect2.x-arrowSize-halfHandle;
        }
        double newValue = getStartValue()+newPos*valuePerPixel;

        String valueKey = getValueKey();
        // Without a bound variable nothing is written and the event is reported unhandled.
        if (valueKey==null) return false;
        AlarmVariable a = RenvaZa.getOnlineLayer().getVariableByName( valueKey );
        if (a==null) return false;
        String newValueString = null;
        if (isIntegerType(a)) {
          // Integers are rounded to the nearest whole number. Example: 7.6 gives 8, -7.4 gives -7.
          newValueString = Long.toString(Math.round(newValue));
        } else if (isFloatType(a)) {
          newValueString = Double.toString(newValue);
        }
        // Only integer and float data types are written; other types leave the variable unchanged.
        if (newValueString!=null)
          RenvaZa.getOnlineLayer().writeVariable(valueKey, newValueString);
        markChanged();

      }
      return true;
  }

  /**
   * Type 0 is a mouse down and type 1 a mouse up; other types change nothing but still return
   * true. tmpRect1 is the near arrow (bottom or left) and tmpRect2 the far arrow (top or right).
   */
  public boolean handleMouseEvent(
      RenvaZa visu,
      int type,
      int x,
      int y,
      String modifier) {

    double valuePerPixel = getValuePerPixel();

    Rectangle tmpRect1 = new Rectangle();
    Rectangle tmpRect2 = new Rectangle();
    computeRects(tmpRect1, tmpRect2);
    Point mousePoint = new Point(x, y);

    // Get assigned variable
    DataValue vo = getValueObject();
    // The event is refused unless the value resolves to a kind 2 or 3 object that names an
    // existing variable.
    if (vo==null) return false;
    String valueKey = getValueKey();
    if (valueKey==null) return false;
    AlarmVariable a = RenvaZa.getOnlineLayer().getVariableByName( valueKey );
    if (a==null) return false;

    switch (type) {
      case 0:{ // Down
        boolean reversed = false;
        // When the end value is below the start, valuePerPixel is negative, and min and max are
        // swapped for clamping.
        if (valuePerPixel < 0)
          reversed = true;
        boolean isUpper = tmpRect2.contains(mousePoint);
        boolean isLower = tmpRect1.contains(mousePoint);
        // A zero valuePerPixel, when start equals end, disables the arrows.
        if ((isUpper||isLower) && (valuePerPixel!=0)) {
            double v1 = getEndValue();
            double v2 = getStartValue();
            double minValue;
            double maxValue;
            if (reversed) {
              minValue = v1;
              maxValue = v2;
            } else {
              minValue = v2;
              maxValue = v1;
            }
            String newValue = null;
            if (isIntegerType(a)) {
              long currValue = vo.getNumber().
                  longValue();
              // Integers step by 1; XOR with reversed makes the far arrow decrease a reversed
              // range. Example: start 100, end 0, far arrow gives true ^ true = false, so the
              // value decrements.
              if (isUpper^reversed) currValue++;
              else currValue--;
              // The clamp casts to long, which truncates; a max of 9.7 clamps to 9.
              if (currValue>maxValue) currValue = (long)maxValue;
              else if (currValue<minValue) currValue = (long)minValue;
              newValue = Long.toString(currValue);
            } else if (isFloatType(a)) {
              double currValue = vo.getNumber().doubleValue();
              // Floats step by one pixel's worth of value; its sign already follows the range
              // direction, so no XOR is needed.
              if (isUpper) currValue+=valuePerPixel;
              else currValue-=valuePerPixel;
              if (currValue>maxValue) currValue = maxValue;
              else if (currValue<minValue) currValue = minValue;
              newValue = Double.toString(currValue);
            }
            if (newValue!=null)
              RenvaZa.getOnlineLayer().writeVariable(valueKey, newValue);
            if (isUpper) upperPressed = true;
            else lowerPressed = true;
        }
        // Drag-Mode?
        if ((bounds.contains(mousePoint))&&(!tmpRect2.contains(mousePoint))&&(!tmpRect1.contains(mousePoint)))
          dragging = true;
        markChanged();
      } break;
      case 1:{ // Up
        dragging = false;
        lowerPressed = false;
        upperPressed = false;
        markChanged();
      } break;
    }

    return true;
  }


  /**
   * Fills a light grey background, then draws the arrows and the handle. The handle sits (value −
   * start) / valuePerPixel pixels along the track, rounded and clamped to 0..trackLength. The near
   * arrow is drawn before the handle in horizontal mode and after it in vertical mode.
   */
  public void paint(Graphics graphics,
                    VisuMonitor ioMonitor,
                    DynamicTextElement inChart,
                    Vector replacementVector) {

      if (checkReplacement(replacementVector, getReplacementKey()) == false) {
          return;
      }
      if (inChart == null) {
          // State is refreshed only when the slider is drawn on its own rather than inside a
          // chart.
          updateState(ioMonitor);
      }
      if ( !visible )return;

      // Standard-Position für die Elemente ermitteln:
      if (inChart == null) { computeBounds(); }
      else { computeBoundsFrom(inChart); }

      Rectangle totalRect = new Rectangle(bounds);
      // The fill area is one pixel larger in each direction, then restored.
      totalRect.width++; totalRect.height++;
      graphics.setColor(new Color(230,230,230));
      fillRectangle(graphics, totalRect.x, totalRect.y, totalRect.width, totalRect.height);
      totalRect.width--; totalRect.height--;

      Rectangle lowerArrow = new Rectangle();
      Rectangle upperArrow = new Rectangle();
      Rectangle middleRect = new Rectangle(bounds);

      computeRects(lowerArrow, upperArrow);

      int trackLength = getTrackLength();

      //paint upper arrow
      if (isVertical()) {
        HashUtil.paintArrowButton(this,graphics, upperArrow, false, upperPressed, 1);
      } else {
        HashUtil.paintArrowButton(this,graphics, lowerArrow, true, lowerPressed, 1);
      }

      double v1 = getStartValue();
      double v2 = getEndValue();
      double value = getCurrentValue();
      double valuePerPixel = getValuePerPixel();
      int handleSize = getHandleSize();

      int drag;
      if (valuePerPixel != 0)
        drag = (int)(((value-v1)/valuePerPixel)+0.5);
      else
        drag = 0;

      if (drag > trackLength) drag = trackLength;
      if (drag < 0) drag = 0;

      if (isVertical()) {
        // Vertically, the offset grows upward from the bottom arrow's top edge, so offset 0 puts
        // the handle directly on that arrow.
        middleRect.y = lowerArrow.y-drag-handleSize;
        middleRect.height = handleSize;
      } else {
        middleRect.x = lowerArrow.x+lowerArrow.width+drag;
        middleRect.width = handleSize;
      }
      // Paint handle
      ControlPart.drawBackground(graphics, middleRect, dragging);

      //paint lower arrow
      if (isVertical()) {
        HashUtil.paintArrowButton(this,graphics, lowerArrow, false, lowerPressed, 0);
      } else {
        HashUtil.paintArrowButton(this,graphics, upperArrow, true, upperPressed, 0);
      }
  }

   /**
    * The clone starts with no page and with all drag and pressed flags false.
    */
   public Object clone( ) {
      SliderControl lReturn = new SliderControl( null );
      copyChartFields( lReturn );
      copyPartFields( lReturn );
      return lReturn;
   }

  //*** Helper Functions

  private boolean isVertical() {return bounds.height > bounds.width;}

  /**
   * A quarter of the slider's length, limited by its thickness.
   */
  private int getArrowSize() {
    if (isVertical())
      return Math.min(bounds.height/4, bounds.width);
    else
      return Math.min(bounds.width/4, bounds.height);
  }

  /**
   * Example: arrow 20 and width 200 give 2 × min(6, 100) = 12.
   */
  private int getHandleSize() {
    return 2*Math.min(getArrowSize()/3, bounds.width/2);
  }

  /**
   * Returns 0 when the min expression is empty, unresolved or not numeric; getEndValue and
   * getCurrentValue follow the same rule.
   */
  private double getStartValue() {
    if ((minExpression!=null) && (minExpression.length()>0)) {
      DataValue dv =VectorUtil.
          resolveValue((Vector)valueVectors.get(minExpression));
      if (dv!=null) {
        if (dv.getNumber()!=null) return dv.getNumber().doubleValue();
      }
    }
    return 0;
  }

  private double getEndValue() {
    if ((maxExpression!=null) && (maxExpression.length()>0)) {
      DataValue dv =VectorUtil.
          resolveValue((Vector)valueVectors.get(maxExpression));
      if (dv!=null) {
        if (dv.getNumber()!=null) return dv.getNumber().doubleValue();
      }
    }
    return 0;
  }

  private double getCurrentValue() {
    if ((valueExpression!=null) && (valueExpression .length()>0)) {
      DataValue dv =VectorUtil.
          resolveValue((Vector)valueVectors.get(valueExpression));
      if (dv!=null) {
        if (dv.getNumber()!=null) return dv.getNumber().doubleValue();
      }
    }
    return 0;
  }

  /**
   * Both rectangles start as the full bounds and are then cut to arrowSize at the ends. Vertically
   * the upper one sits at the top and the lower one at the bottom; horizontally the lower one is
   * on the left and the upper one on the right.
   */
  private void computeRects(Rectangle lowerArrow, Rectangle upperArrow) {

    lowerArrow.x = upperArrow.x = bounds.x;
    lowerArrow.y = upperArrow.y = bounds.y;
    lowerArrow.width = upperArrow.width = bounds.width;
    lowerArrow.height = upperArrow.height = bounds.height;

    int arrowSize = getArrowSize();
    int halfHandle = getHandleSize()/2;

    if (isVertical()) {
      upperArrow.height = arrowSize;
      lowerArrow.y = bounds.y+bounds.height-arrowSize;
      lowerArrow.height = arrowSize;
    } else {
      lowerArrow.width = arrowSize;
      upperArrow.x = bounds.x+bounds.width-arrowSize;
      upperArrow.width = arrowSize;
    }
  }

  /**
   * The pixels left for the handle to travel after both arrows and the handle itself; 200 − 40 −
   * 12 = 148 in the handleDrag example.
   */
  private int getTrackLength() {
      if (isVertical())
        return bounds.height-2*getArrowSize()-getHandleSize();
      else
        return bounds.width-2*getArrowSize()-getHandleSize();
  }

  /**
   * Negative when the end value is below the start value.
   */
  private double getValuePerPixel() {
    return (getEndValue()-getStartValue())/getTrackLength();
  }

  /**
   * Data-type codes handled as whole numbers; a type in neither this list nor isFloatType's list
   * is never written.
   */
  private boolean isIntegerType(AlarmVariable a) {
    switch (a.getDataType()) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 14:
      case 15:
      case 16:
      case 17:
      case 26:
      case 27:
      case 28:
        return true;
    }
    return false;
  }

  private boolean isFloatType(AlarmVariable a) {
    switch (a.getDataType())  {
      case 6:
      case 22:
        return true;
    }
    return false;
  }

 /**
  * Only value objects of kind 2 or 3 are accepted; any other kind yields null, and the event
  * handlers then return false.
  */
 private DataValue getValueObject() {
   DataValue vo = null;
   if ( (valueExpression!=null) && (valueExpression.length()>0) ) {
      vo = VectorUtil.
           resolveValue((Vector)valueVectors.get(valueExpression));
   }
   if (vo!=null) {
     if ( (vo.getKind()==2)||(vo.getKind()==3) )
       return vo;
   }
   return null;
 }

 /**
  * The variable name comes from a TextValue for kind 2 or a PlaceholderTerm for kind 3.
  */
 private String getValueKey() {
   DataValue vo = getValueObject();
   if (vo == null) return null;
   String retVal = null;
   if (vo.getKind() == 2) retVal = ((TextValue)vo).getVariableName();
   else if (vo.getKind() == 3) retVal = ((PlaceholderTerm)vo).getVariableName();
   return retVal;
 }

}
