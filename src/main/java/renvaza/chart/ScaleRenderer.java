/*
 * Draws a numeric value scale beside a chart: it turns string properties into a start, end and
 * tick steps, and derives the displayed range from them. It then lays out a strip for the scale
 * and paints its tick marks and labels. computeRange sets minValue and maxValue and then calls
 * updateSize, which measures the widest label into size. layoutBounds reads size to place
 * scaleBounds, and paintTicks and paintLabels map value offsets to pixels through the panel's
 * AxisGrid, configured from scaleBounds, so computeRange and layoutBounds must run before
 * painting. The vertical flag puts the strip at the left edge of the renderer area when false and
 * at the right edge when true.
 */
package renvaza.chart;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import renvaza.RenvaZa;
import renvaza.util.HashUtil;

public class ScaleRenderer extends RendererBase {
  //**********************************************:
  // Felder:
  //**********************************************:
  protected double        scaleStart;     /* Skalenanfang       */
  protected double        scaleEnd;       /* Skalenende         */
  /**
   * Largest count of fractional digits seen in the scale-start and scale-end values; it only
   * grows, and labels may use up to decimals + 2 digits.
   */
  protected int           decimals = 0;   /* Nachkommastellen   */
  protected double        minValue;       /* Minimalwert        */
  protected double        maxValue;       /* Maximalwert        */
  /**
   * Step in value units between major ticks; 0 turns them off.
   */
  protected double        divisions;      /* Skaleneinteilung   */
  /**
   * Step between minor ticks; 0 turns them off.
   */
  protected double        subdivisions;   /* Skalenuntereinteil.*/
  /**
   * Set only by a "direction" value of exactly "1"; picks the right-hand placement and
   * left-aligned labels.
   */
  protected boolean       vertical;       /* Richtung           */

  /**
   * Top y of the last label drawn in paintLabels, used to skip labels that would overlap it.
   */
  protected int           lastLabelY  = 0; /* Collision Detect   */

  /**
   * Counts fractional digits by formatting with up to 17 fraction digits and no grouping,
   * stripping trailing zeros, then measuring what follows the decimal separator. Example: 2.50
   * formats as "2.5" and gives 1; 0.125 gives 3; 3.0 formats as "3" and gives 0.
   */
  public int countDecimals(double value) {
    int i = 0;
    String tmpStr= "";
    NumberFormat nf = new DecimalFormat(
        "#################.#################");
    try {
       StringBuffer strBuf = new StringBuffer();
       strBuf.append(nf.format(value));
       tmpStr = strBuf.toString();
    } catch (Exception ex) {
      // Fallback uses Double's own text, for example "3.0", which the zero stripping turns into
      // "3." and so still yields 0.
      tmpStr = value+"";
    }

    // Trailing zeros must not count as digits; for a whole number such as 100 this leaves "1",
    // which has no separator and yields 0.
    while (tmpStr.endsWith( "0")) {
       tmpStr = tmpStr.substring(0, tmpStr.length() - 1);
    }
    // The separator is the locale's: ',' or '.'.
    i = Math.max(tmpStr.indexOf(','), tmpStr.indexOf('.'));
    if (i != -1) {
       return (tmpStr.length() -i - 1);
    }
    return 0;
  } 

  //******************************************
  // Breite der Beschriftung anhand der Nachkommastellen bestimmen
  //******************************************
  public void updateSize(Graphics g) {
    int neededWidth = 0;
    g.setFont( cachedFont);
    FontMetrics fm = g.getFontMetrics();
    // labelStep must be non-zero, otherwise the division makes the count overflow. Example: range
    // 0..100 with step 20 gives 6 labels. The 1e-9 keeps a quotient a hair below a whole number
    // (0.3 / 0.1 = 2.9999999999999996) from losing the end label; the tick counts do the same.
    int nrOfLines = (int) ((maxValue - minValue) / labelStep + 1e-9) + 1;
    for (int i=0; i < nrOfLines; i++) {
        double value = minValue + labelStep * i;
        // A value's own digit count is capped at decimals + 2, so floating noise such as
        // 0.30000000000000004 (17 counted digits) is printed with at most decimals + 2 digits.
        int cnt = Math.min(countDecimals( value), decimals + 2);
        // The pattern becomes "%1.<cnt>f", for example "%1.2f" when cnt is 2, and the value is
        // passed as its string form.
        String label = ControlPart.
            formatValue(
            "%1." + cnt + "f",
            value+""
            );
        neededWidth = Math.max(fm.stringWidth(label), neededWidth);
    }
    // Height is max ascent plus max descent, the same line height paintLabels uses for its overlap
    // spacing.
    size.setSize(neededWidth, fm.getMaxAscent() + fm.getMaxDescent());
  }

  //*******************************************
  // Getter-Methoden über reine Lese-Attribute:
  //*******************************************
  public double  getMinimum( )   { return this.minValue; }
  public double  getMaximum( )   { return this.maxValue; }


  //****************************************************
  // Methoden der Basisklasse überschreiben:
  //****************************************************
  public void setProperty( String property, String value ) {
    if ( property.equalsIgnoreCase("scale-start") ) {
      scaleStart      = (new Double(value)).doubleValue();
      int comma = value.indexOf('.');
      // comma > 0 needs at least one character before the '.', so a value like ".5" adds no
      // digits.
      if(comma > 0) {
        double rest    =
            (new Double("0"+ value.substring(comma))).doubleValue();
        // Skips a zero fraction, as in "5.0", so it does not affect decimals.
        if(rest > 0.00001 || rest < -0.00001) {
          decimals = Math.max(decimals, countDecimals(rest));
        }
      }
    }
    else if ( property.equalsIgnoreCase("scale-end") ) {
       scaleEnd        = (new Double(value)).doubleValue();
       int comma =value.indexOf('.');
       if (comma > 0) {
         double rest = (new Double("0" + value.substring(comma))).doubleValue();
         if(rest > 0.00001 || rest < -0.00001) {
           decimals = Math.max(decimals, countDecimals(rest));
         }
       }
    }
    else if (
        property.equalsIgnoreCase("scale-divisions")
        ) {
      divisions       = (new Double(value)).doubleValue();
    }
    else if (
        property.equalsIgnoreCase("scale-subdivisions")
        ) {
       subdivisions    = (new Double(value)).doubleValue();
    }
    else if (
        property.equalsIgnoreCase("direction")) {
       // Only the exact string "1" sets vertical; any other text, including " 1", clears it.
       vertical        = value.equals("1")?true:false;
    }
    else {
       super.setProperty( property, value );
    }
  }
 /**
  * Wertebereich der Skala berechnen.
  */
  public void computeRange(
         Graphics g,
         ChartLayout sm,
         ChartPanel rp) {
    super.computeRange(g, sm, rp);
    if ( hasSymbolBar ) {
       double lAccuracy = sm.getAccuracy();
       if ( lAccuracy <= 10 ) lAccuracy = 10;
       minValue = (scaleStart + sm.getOffset()) / 1000 * lAccuracy;
       maxValue = (scaleEnd + sm.getOffset()) / 1000 * lAccuracy;
    } else {
       double offset = 0;
       double accuracy = 1000;
       if ( this.expressionZoom != null ) {
         accuracy = this.expressionZoom.getNumber().doubleValue();
       }
       if ( this.expressionOffset != null ) {
         offset = offset + this.expressionOffset.getNumber().doubleValue();
       }
       minValue = (scaleStart + offset) / 1000 * accuracy;
       maxValue = (scaleEnd + offset) / 1000 * accuracy;
    }
    // Label widths depend on the new range, so size is refreshed here.
    this.updateSize( g); 
  }

  /***************************************************************
   * abstract - Methoden aus RendererBase implementieren:
   ***************************************************************/

  public int getPreferredLength() {
     return 50;
  }

  /**
   * Only the symbol bar is drawn here; the scale itself is drawn by paintTicks and paintLabels.
   */
  public void paintContent( Graphics g, ChartPanel rp ) {
    if ( hasSymbolBar ) {
       symbolBar.paint(g, rp);
    };
  }

  /**
   * Forwards mouse events to the symbol bar when there is one; otherwise it reports false.
   */
  public boolean handleClick(
       RenvaZa visu,
       int eventType,
       int x,
       int y,
       ChartPanel rp
       ) {
    if ( hasSymbolBar ) {
        return symbolBar.handleMouse(
           visu,
           eventType,
           x,
           y,
           rp
            );
    };
    return false;
  }

  //*******************************************
  // layoutBounds
  //*******************************************
  protected void layoutBounds(
     ChartPanel inChartPanel
     ) {
     Rectangle lRendererBounds = inChartPanel.getRendererBounds( );
     Dimension lTimeLabelSize = inChartPanel.getHorizontalAxis( ).getLabelSize( );
     Dimension lLabelSize = size ;
     int lAxisHeight = inChartPanel.getAxisHeight( ) ;
     int lYAxisLength = inChartPanel.getAxisWidth( );

     //***** vertikal anpassen
     lRendererBounds.y += lLabelSize.height / 2;
     lRendererBounds.height -=  lLabelSize.height / 2;


     //***** scaleBounds setzen
     HashUtil.copyRect(this.scaleBounds, lRendererBounds);

     //***** horizontale Grenzen bestimmen:
     scaleBounds.height -= lAxisHeight ;
     if (vertical == false) {
             //***** Skale ganz links in einem Rahmen
             if (lYAxisLength > lTimeLabelSize.width / 2) {
                     lRendererBounds.x += lYAxisLength ;
                     lRendererBounds.width -= lYAxisLength ;
             } else {
                     lRendererBounds.x += lTimeLabelSize.width / 2;
                     lRendererBounds.width -= lTimeLabelSize.width / 2;
             }
             // The renderer is also narrowed on the far side by half a time label.
             lRendererBounds.width -= lTimeLabelSize.width /2;
             // The strip ends at the renderer's new left edge.
             scaleBounds.x = lRendererBounds.x - lYAxisLength ;
             scaleBounds.width = lYAxisLength ;
     } else {
             //***** Skale ganz rechts in einem Rahmen
             if (lYAxisLength> (lTimeLabelSize.width / 2)) {
                     lRendererBounds.width -= lYAxisLength ;
             } else {
                     lRendererBounds.width -= lTimeLabelSize.width / 2;
             }
             // With the scale on the right, the left side still loses half a time label, and the
             // width shrinks to match.
             lRendererBounds.x += lTimeLabelSize.width / 2;
             lRendererBounds.width -= lTimeLabelSize.width / 2;
             // The strip starts at the renderer's right edge.
             scaleBounds.x = lRendererBounds.x + lRendererBounds.width;
             scaleBounds.width = lYAxisLength ;
     }
  }

  //*******************************************
  // paintTicks
  //*******************************************
  public void paintTicks( Graphics g, ChartPanel inChartPanel ){
     AxisGrid lAxisGrid = inChartPanel.getAxisGrid( );
     int lNrOfLines = 0;
     int i;
     double l;

     lAxisGrid.configure(
            inChartPanel.getHorizontalAxis( ).getXRange( ),
            0.0,
            0.0,
            maxValue - minValue,
            scaleBounds.width,
            scaleBounds.height,
            scaleBounds.x,
            scaleBounds.y
            );

     //**************************************************
     // Untergraduierungen
     //**************************************************
     if ( subdivisions != 0 ) {
         double y;
         Rectangle r;
         // Example: range 0..100 with subdivisions 10 gives 11 minor ticks, at 0, 10, …, 100.
         lNrOfLines = (int) ((maxValue - minValue ) / subdivisions + 1e-9) + 1;
         l = 0;
         if (vertical == false) {
                 for (i=0; i<lNrOfLines; i++) {
                         l = i * subdivisions ;
                         r = new Rectangle(
                          scaleBounds.x + scaleBounds.width -  5,
                          lAxisGrid.toPixel(l),
                          scaleBounds.x + scaleBounds.width,
                          lAxisGrid.toPixel(l)
                          );
                          g.drawLine(
                           scaleBounds.x + scaleBounds.width - 5,
                           lAxisGrid.toPixel(l),
                           scaleBounds.x + scaleBounds.width,
                           lAxisGrid.toPixel(l)
                           );

                 }
         }
         else {
                 for (i=0;i<lNrOfLines;i++) {
                         l = i * subdivisions ;
                         g.drawLine(
                           scaleBounds.x,
                           lAxisGrid.toPixel(l),
                           scaleBounds.x+5,
                           lAxisGrid.toPixel(l)
                           );
                 }
         }
     }
     //**************************************************
     // Hauptgraduierung
     //***************************************************
     if (divisions != 0) {
         // Major ticks follow the same count rule with the divisions step.
         lNrOfLines = (int)((maxValue - minValue) / divisions + 1e-9 ) + 1;
         l = 0;
         if (vertical == false) {
                 for (i=0;i<lNrOfLines;i++) {
                       l = i * divisions;
                       g.drawLine(
                         scaleBounds.x + scaleBounds.width  - 10,
                         lAxisGrid.toPixel(l),
                         scaleBounds.x + scaleBounds.width,
                         lAxisGrid.toPixel(l)
                         );
                 }
         }
         else {
                 for (i=0;i<lNrOfLines;i++) {
                   l = i * divisions ;
                   g.drawLine(
                     scaleBounds.x,
                     lAxisGrid.toPixel( l ),
                     scaleBounds.x + 10,
                     lAxisGrid.toPixel( l )
                     );
                 }
         }
     }
  }

  //******************************************
  // paintLabels
  //******************************************
  public void paintLabels(
         Graphics          inGraphics,
         ChartPanel inChartPanel
         ) {
    String flag = "center";
    int i;
    Dimension lLabelSize = size ;
    inChartPanel.getVerticalAxis( );
    DisplayConfig lTimeAxis = inChartPanel.getHorizontalAxis( );
    AxisGrid lAxisGrid = inChartPanel.getAxisGrid( ); 
    lAxisGrid.configure(
        lTimeAxis.getXRange(),
        0.0,
        0.0,
        maxValue - minValue,
        scaleBounds.width,
        scaleBounds.height,
        scaleBounds.x,
        scaleBounds.y );

    //**************************************************
    // Hauptgraduierung
    //**************************************************
    if (labelStep != 0) {
     inGraphics.setColor( this.fontColor);
     inGraphics.setFont( cachedFont) ;
     inChartPanel.getAxisHeight( );
     int lAxisHeight = inChartPanel.getAxisHeight( );
     int lNrOfLines = (int)((maxValue - minValue) / labelStep + 1e-9) + 1;
     double l = 0;
     lastLabelY = 0;
     // Left-strip labels are right-aligned toward the ticks, and right-strip labels are
     // left-aligned.
     flag  = "right";
    // Skale ganz rechts in einem Rahmen
    if (vertical == true) flag = "left";

    //*************************
    // Anzahl Nachkommastellen
    //*************************
    for (i = 0; i < lNrOfLines; i++) {
       double value = minValue + labelStep * i;
       int cnt = Math.min(countDecimals( value), decimals + 2);
       String label = ControlPart.
           formatValue(
           "%1." + cnt + "f",
           value + ""
           );

      l = i * labelStep;
      FontMetrics fm = inGraphics.getFontMetrics();

      double lMinDist = 0.95 * (fm.getMaxAscent() + fm.getMaxDescent());
      int tmpY = lAxisGrid.toPixel(l) - lLabelSize.height / 2;
      Rectangle r = null;
      // lastLabelY starts each paint at 0, as on the first one, so no label of an earlier paint
      // makes a label of this one be skipped.
      if (Math.abs( lastLabelY - tmpY) < lMinDist) {
         continue;
      }

      // The label box starts 12 px (10 px tick plus 2 px gap) to the left of the strip's x on the
      // left side, or 12 px to the right on the right side.
      if (vertical == false) r=new Rectangle (
            scaleBounds.x - 10 - 2,
            tmpY,
            scaleBounds.width,
            (int)lMinDist
            );
      else r=new Rectangle(
          scaleBounds.x+10+2,
          tmpY,
          lAxisHeight,
          (int)lMinDist
          );
      Point point = null;
      // alignText returns the draw origin that aligns the label in r by the horizontal flag and
      // centres it vertically.
      point = ControlPart.
           alignText(
           inGraphics,
           r,
           label,
           flag,
           "center"
           );
        inGraphics.drawString(
           label,
           point.x,
           point.y
           );
        // Updated only when a label is drawn, so skipped labels never move the reference point.
        lastLabelY = tmpY;
      }
    }
  }

  //******************************************
  // paintSelection
  //******************************************
  public void paintSelection(
         Graphics          inGraphics,
         ChartPanel inChartPanel
         ) {
    // Selection drawing is left to lineSet.
    lineSet.paint(inGraphics, inChartPanel );
  }

  //******************************************
  // copyFieldsTo
  //******************************************
  protected void copyFieldsTo(
         ChartPanel inChartPanel
         ) {
      ScaleRenderer lNewScale  = inChartPanel.getVerticalAxis( );
      lNewScale.scaleStart  = scaleStart;
      lNewScale.scaleEnd  = scaleEnd;
      lNewScale.decimals   = decimals;
      lNewScale.divisions  = divisions;
      lNewScale.subdivisions  = subdivisions;
      lNewScale.vertical  = vertical;
      super.copyTo( lNewScale );
  }

}
