/*
 * Builds small pages from XML bodies through VisualParser, paints them at 1:1 onto a white 400x300
 * image and checks colours, amounts of ink or hit tests at chosen pixels. plcSets posts a value to
 * the server and waits until the program's poll has taken it in, so each test sets the variables
 * it reads before drawing. The PLC values persist from test to test, which is why every test sets
 * its own values first. The helpers parse and draw are also used by ControlPartTest.
 */
package renvaza.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.StringReader;

import org.junit.Test;

import renvaza.RenvaZa;
import renvaza.VisuPage;
import renvaza.VisuParent;
import renvaza.f.VisualParser;

/**
 * The simple, button, polygon and group elements: parsed from visu XML the way the program reads a
 * page, bound to the variables of the running program (against the PLC stand-in) and drawn into
 * an image; and a click on a toggle element.
 */
public class ElementKindsTest extends StartPage {

    /** The page of one visu XML body, bound to the program's variables. */
    static VisuPage parse(String elements) throws Exception {
        // A one-element array lets the anonymous VisuParent store the page the parser hands over,
        // so it can be read back after parse returns.
        final VisuPage[] page = new VisuPage[1];
        VisualParser p = new VisualParser(new VisuParent() {
            public void setVisualList(VisuPage list) { page[0] = list; }
            public VisuPage getVisualList() { return page[0]; }
        });
        // The body is wrapped in a root with size 400,300, the size of the image draw paints into.
        p.parse(new StringReader("<visualisation><size>400,300</size>" + elements + "</visualisation>"));
        page[0].applyAllTables(null, null, null);
        return page[0];
    }

    /** Draws the page 1:1 on white. */
    static BufferedImage draw(VisuPage page) {
        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 400, 300);
        // Scaling is static, so it is reset to make this paint 1:1 whatever an earlier paint left.
        ControlPart.resetScaling();
        for (int i = 0; i < page.size(); i++) {
            // Painting against the online layer makes each element show the variable values last
            // polled.
            page.getElement(i).paint(g, RenvaZa.getOnlineLayer(), null, null);
        }
        g.dispose();
        return img;
    }

    static int rgb(BufferedImage img, int x, int y) {
        // Dropping the alpha byte lets results be compared with 0xRRGGBB constants.
        return img.getRGB(x, y) & 0xffffff;
    }

    /** The PLC sets a variable (area 4, offset, size, type) and the poll brings it into the program. */
    static void plcSets(String variable, String address, String value) throws Exception {
        // The address is "offset|size|type", so for LAMP the message ends in "|4|0|1|0|1|".
        StartPage.server.post("|1|1|0|4|" + address + "|" + value + "|");
        // The program's value must equal the string exactly, so a value has to be given in the
        // form the program prints it.
        assertTrue(StartPage.waitFor(() -> value.equals(StartPage.value(variable))));
    }

    /**
     * Names are lower case, as the program's variable lookup is queried with them, and each
     * address pairs with its name for plcSets.
     */
    static final String LAMP = "plc_prg.blamp", LAMP_AT = "0|1|0", ANGLE = "plc_prg.iangle", ANGLE_AT = "58|2|1",
            OFFSET = "plc_prg.ioffset", OFFSET_AT = "142|2|1";

    @Test
    public void simpleElementShowsItsAlarmColourWhileTheVariableIsSet() throws Exception {
        VisuPage page = parse("<element type=\"simple\"><rect>10,10,110,60</rect><shape>circle</shape>"
                + "<fill-color>0,0,255</fill-color><fill-color-alarm>255,0,0</fill-color-alarm>"
                + "<expr-toggle-color><expr><var>PLC_PRG.bLamp</var></expr></expr-toggle-color></element>");
        plcSets(LAMP, LAMP_AT, "0");
        BufferedImage off = draw(page);
        plcSets(LAMP, LAMP_AT, "1");
        BufferedImage on = draw(page);
        // 60,35 is the centre of the rectangle 10,10-110,60.
        assertEquals(0x0000ff, rgb(off, 60, 35));
        assertEquals(0xff0000, rgb(on, 60, 35));
        // an ellipse leaves the corners of its rectangle empty
        assertEquals(0xffffff, rgb(on, 13, 13));
    }

    @Test
    public void textShowsTheFormattedValue() throws Exception {
        VisuPage page = parse("<element type=\"simple\"><rect>10,10,200,60</rect><has-inside-color>false</has-inside-color>"
                + "<has-frame-color>false</has-frame-color><text-format>%d</text-format><font-height>30</font-height>"
                + "<expr-text-display><expr><var>PLC_PRG.iAngle</var></expr></expr-text-display></element>");
        // One digit against five under %d: five digits must leave more than three times the ink of
        // one.
        plcSets(ANGLE, ANGLE_AT, "1");
        BufferedImage one = draw(page);
        plcSets(ANGLE, ANGLE_AT, "11111");
        BufferedImage many = draw(page);
        assertTrue(inked(one) > 0);
        assertTrue(inked(many) > 3 * inked(one));
    }

    private static int inked(BufferedImage img) {
        int n = 0;
        // Only the element's own rectangle 10,10-200,60 is counted.
        for (int x = 10; x < 200; x++) {
            for (int y = 10; y < 60; y++) {
                if (rgb(img, x, y) != 0xffffff) n++;
            }
        }
        return n;
    }

    @Test
    public void buttonIsDrawnPressedWhileHeld() throws Exception {
        VisuPage page = parse("<element type=\"button\"><rect>10,10,110,60</rect><fill-color>128,128,128</fill-color>"
                + "<frame-color>128,128,128</frame-color></element>");
        ButtonElement button = (ButtonElement) page.getElement(0);
        // 30,11 lies one pixel inside the top edge, where a raised border is light and a pressed
        // one dark.
        int raised = rgb(draw(page), 30, 11);
        button.handleMouseEvent(visu, 0, 50, 30, null);
        int pressed = rgb(draw(page), 30, 11);
        button.handleMouseEvent(visu, 1, 50, 30, null);
        // The centre keeps the 128,128,128 fill, 0x808080, after the release.
        assertEquals(0x808080, rgb(draw(page), 50, 30));
        assertTrue(new Color(raised).getRed() > 128);
        assertTrue(new Color(pressed).getRed() < 128);
        // After the release the top edge is drawn raised again.
        assertEquals(raised, rgb(draw(page), 30, 11));
    }

    @Test
    public void polygonFillsItsPointsAndMoves() throws Exception {
        VisuPage page = parse("<element type=\"polygon\"><poly-count>3</poly-count><point>10,10</point><point>110,10</point>"
                + "<point>10,110</point><fill-color>0,255,0</fill-color>"
                + "<expr-x-pos><expr><var>PLC_PRG.iOffset</var></expr></expr-x-pos></element>");
        plcSets(OFFSET, OFFSET_AT, "0");
        BufferedImage img = draw(page);
        // 30,30 lies inside the triangle 10,10 110,10 10,110; 90,90 lies beyond its long side,
        // where x + y is 180 against 120.
        assertEquals(0x00ff00, rgb(img, 30, 30));
        assertEquals(0xffffff, rgb(img, 90, 90));
        plcSets(OFFSET, OFFSET_AT, "200");
        img = draw(page);
        assertEquals(0xffffff, rgb(img, 30, 30));
        // An offset of 200 shifts the triangle right, so 230,30 is the shifted 30,30.
        assertEquals(0x00ff00, rgb(img, 230, 30));
    }

    @Test
    public void curveBendsTowardsItsControlPoints() throws Exception {
        VisuPage page = parse("<element type=\"polygon\"><poly-shape>bezier</poly-shape><poly-count>4</poly-count>"
                + "<point>10,200</point><point>10,10</point><point>390,10</point><point>390,200</point></element>");
        BufferedImage img = draw(page);
        int top = 300;
        // Scans down the column at x 200 for the first pixel of the curve.
        for (int y = 0; y < 300; y++) {
            if (rgb(img, 200, y) != 0xffffff) { top = y; break; }
        }
        // the curve's middle lies at 3/4 of the way to the control points: y = 200 - 0.75 * 190
        assertTrue("top " + top, Math.abs(top - 57) <= 2);
    }

    @Test
    public void loopWithFarControlPointsIsDrawn() throws Exception {
        // The control points lie far outside the 400x300 image, while the curve starts and ends at
        // 10,10.
        VisuPage page = parse("<element type=\"polygon\"><poly-shape>bezier</poly-shape><poly-count>4</poly-count>"
                + "<point>10,10</point><point>2010,10</point><point>10,2010</point><point>10,10</point></element>");
        BufferedImage img = draw(page);
        // the loop leaves and comes back near its corner: y = 10 + 6000 t^2 (1-t), x = 10 + 6000 t (1-t)^2
        assertNotEquals(0xffffff, rgb(img, 11, 100));
        assertNotEquals(0xffffff, rgb(img, 100, 11));
    }

    @Test
    public void groupMovesItsChildren() throws Exception {
        VisuPage page = parse("<element type=\"group\"><expr-x-pos><expr><var>PLC_PRG.iOffset</var></expr></expr-x-pos>"
                + "<element type=\"simple\"><rect>10,10,60,60</rect><fill-color>255,0,255</fill-color></element>"
                + "<element type=\"simple\"><rect>10,100,60,150</rect><fill-color>0,255,255</fill-color></element></element>");
        // The group counts as one top-level element.
        assertEquals(1, page.size());
        plcSets(OFFSET, OFFSET_AT, "100");
        BufferedImage img = draw(page);
        assertEquals(0xffffff, rgb(img, 35, 35));
        assertEquals(0xff00ff, rgb(img, 135, 35));
        assertEquals(0x00ffff, rgb(img, 135, 125));
        // Hit tests use the moved position: 135,125 lies in the second child shifted to
        // 110,100-160,150, while the old place 35,35 hits nothing.
        assertNotEquals(-1, page.indexAt(135, 125));
        assertEquals(-1, page.indexAt(35, 35));
    }

    @Test
    public void bitmapIsStretchedOverItsRectangle() throws Exception {
        VisuPage page = parse("<element type=\"bitmap\"><rect>10,10,330,170</rect><file-name>lamp.bmp</file-name>"
                + "<frame-type>anisotropic</frame-type></element>");
        BufferedImage img = draw(page);
        // The bitmap appears only after it has been loaded, so drawing is repeated up to 100 times
        // 50 ms until the centre is no longer white.
        for (int i = 0; i < 100 && rgb(img, 170, 90) == 0xffffff; i++) {
            Thread.sleep(50);
            img = draw(page);
        }
        // lamp.bmp is 32x32: a yellow lamp on a blue ground
        assertEquals(0xffdc00, rgb(img, 170, 90));
        assertEquals(0x0050a0, rgb(img, 20, 20));
        // 340,90 lies right of the rectangle's edge at 330, so the stretched image must not reach
        // it.
        assertEquals(0xffffff, rgb(img, 340, 90));
    }

    @Test
    public void pieChartLeavesOutTheSectorBetweenItsAngles() throws Exception {
        VisuPage page = parse("<element type=\"piechart\"><poly-count>4</poly-count><point>100,100</point>"
                + "<point>180,180</point><point>180,100</point><point>100,20</point><fill-color>0,0,255</fill-color>"
                + "<has-frame-color>false</has-frame-color>"
                + "<expr-angle1><expr><const>0</const></expr></expr-angle1>"
                + "<expr-angle2><expr><var>PLC_PRG.iAngle</var></expr></expr-angle2></element>");
        plcSets(ANGLE, ANGLE_AT, "90");
        BufferedImage img = draw(page);
        assertEquals(0x0000ff, rgb(img, 60, 140));
        // With angles 0 and 90 the upper right sector, at 140,60, stays white while the lower
        // left, at 60,140, is filled.
        assertEquals(0xffffff, rgb(img, 140, 60));
        plcSets(ANGLE, ANGLE_AT, "1");
        // At angle 1 the left-out sector is too thin to reach 140,60.
        assertEquals(0x0000ff, rgb(draw(page), 140, 60));
    }

    @Test
    public void aTallPiesRepaintAreaCoversItsShape() throws Exception {
        VisuPage page = parse("<element type=\"piechart\"><poly-count>4</poly-count><point>100,100</point>"
                + "<point>140,180</point><point>140,100</point><point>100,20</point></element>");
        draw(page);
        ControlPart pie = page.getElement(0);
        // The repaint area must hold the whole shape, or parts of the pie would stay stale when it
        // changes.
        assertTrue(pie.createVisual().contains(pie.computeBounds()));
    }

    @Test
    public void tooltipShowsWhileThePointerRestsOnTheElement() throws Exception {
        VisuPage page = parse("<element type=\"simple\"><rect>10,10,110,60</rect><tooltip>Lamp on</tooltip></element>");
        ControlPart element = page.getElement(0);
        element.isMouseOver(50, 30, 50, 30, visu);
        // isMouseOver sets the static overlay element, which the tooltip test reads back.
        ControlPart overlay = ControlPart.getOverlayElement();
        assertTrue(overlay instanceof OverlayArea);
        BufferedImage img = draw(page);
        Graphics g = img.getGraphics();
        // The tooltip is drawn onto the image after the elements, as an overlay on top.
        overlay.drawOverlay(g, RenvaZa.getOnlineLayer());
        g.dispose();
        java.awt.Rectangle box = OverlayArea.getLastBounds();
        // The tooltip box covers 50,52, just below the pointer.
        assertTrue(box.contains(50, 52));
        assertEquals(0xffffe1, rgb(img, box.x + 2, box.y + 2));
        element.isMouseOver(200, 200, 200, 200, visu);
        // Moving the pointer to 200,200, outside the element, clears the overlay.
        assertEquals(null, ControlPart.getOverlayElement());
    }

    @Test
    public void clickOnToggleElementWritesItsVariable() throws Exception {
        VisuPage page = parse("<element type=\"simple\"><rect>10,10,110,60</rect>"
                + "<expr-toggle-var><expr><var>PLC_PRG.bLamp</var></expr></expr-toggle-var></element>");
        // The lamp starts at 0, so the click must turn it to 1.
        plcSets(LAMP, LAMP_AT, "0");
        // The page routes the press and release to the element under 50,30.
        page.handleMouseEvent(visu, RenvaZa.PRESSED, 50, 30, null);
        page.handleMouseEvent(visu, RenvaZa.RELEASED, 50, 30, null);
        assertEquals("|1|", StartPage.read(0, 1, 0));
    }
}
