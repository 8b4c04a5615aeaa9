/*
 * Writes a page of three elements into the server's folder, loads it by name through the program
 * and lets the program paint it once into `screen` on the event thread. The tests then check that
 * painting, a clone's drawing, a click's action, keyboard focus across the reference, repaint
 * flags after a variable change, translation on a language change and the scaling transforms. All
 * tests share the static `page` and the program's variable values, so focus, pending flags and PLC
 * values left by one test are seen by the next.
 */
package renvaza.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import renvaza.RenvaZa;
import renvaza.VisuPage;
import renvaza.monitor.VisuMonitor;

/**
 * The element base as the program uses it: a page that VisualParser reads from the PLC stand-in,
 * with a reference element showing SUB_VISU, drawn, clicked, focused and updated.
 */
public class ControlPartTest extends StartPage {

    /**
     * The last three numbers of each variable match the offset, size and type that StartPage.write
     * and StartPage.read use below: 0,1,0 for bLamp and 2,2,1 for iValue.
     */
    private static final String PAGE = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<visualisation>\n"
            + "<name>ELEMENTS</name><size>400,300</size>\n"
            + "<variablelist><variable name=\"PLC_PRG.bLamp\">4,0,1,0</variable>"
            + "<variable name=\"PLC_PRG.iValue\">4,2,2,1</variable></variablelist>\n"
            + "<element type=\"simple\"><rect>10,10,110,60</rect><fill-color>255,0,0</fill-color>"
            + "<fill-color-alarm>0,255,0</fill-color-alarm>"
            + "<expr-toggle-color><expr><var>PLC_PRG.bLamp</var></expr></expr-toggle-color>"
            + "<expr-toggle-var><expr><var>PLC_PRG.bLamp</var></expr></expr-toggle-var></element>\n"
            + "<element type=\"simple\"><rect>120,10,220,60</rect><fill-color>0,0,255</fill-color>"
            + "<input-action-list><expr-assign><lvalue><expr><var>PLC_PRG.iValue</var></expr></lvalue>"
            + "<rvalue><expr><const>42</const></expr></rvalue></expr-assign></input-action-list></element>\n"
            + "<element type=\"reference\"><rect>10,100,370,280</rect><original-frame>true</original-frame>"
            + "<name>SUB_VISU</name></element>\n"
            + "</visualisation>\n";

    /**
     * Set once in startProgram; tests that depend on focus or pending flags clear them first.
     */
    private static VisuPage page;
    /**
     * Holds the program's own paint of the page; only pageWithReferenceIsDrawn reads it.
     */
    private static BufferedImage screen;

    @BeforeClass
    public static void startProgram() throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(StartPage.server.getFolder(), "elements.xml"))) {
            // The bytes use ISO-8859-1, the encoding the XML header declares.
            out.write(PAGE.getBytes("ISO-8859-1"));
        }
        assertTrue(visu.loadVisualisation("ELEMENTS", null, null, null, false, ""));
        page = visu.getVisualList();
        // the program paints the page once (on the event thread, where it paints), then the window
        // is taken down again so that only the tests paint and take the repaint flags
        StartPage.frame.addNotify();
        // The window gets the page's own 400x300 size, so the painted screen keeps design
        // coordinates: the blue element at 120,10-220,60 is checked at 170,35.
        visu.setSize(400, 300);
        // Without a first poll the lamp's colour and the page's values would be undefined when
        // painted.
        assertTrue(StartPage.waitFor(() -> RenvaZa.getOnlineLayer().isMonitoringDataReady()));
        screen = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        // invokeAndWait blocks until the paint has finished, so `screen` is complete before any
        // test reads it.
        EventQueue.invokeAndWait(() -> visu.update(screen.getGraphics()));
        EventQueue.invokeAndWait(() -> StartPage.frame.removeNotify());
    }

    @Test
    public void pageWithReferenceIsDrawn() {
        // The reference counts as one top-level element although it holds SUB_VISU's elements.
        assertEquals(3, page.size());
        BufferedImage image = screen;
        assertEquals(0x0000ff, image.getRGB(170, 35) & 0xffffff);
        // SUB_VISU's first element (fill 192,192,192 at 20,20-220,90) inside the reference frame,
        // at its own size because of original-frame
        assertEquals(0xc0c0c0, image.getRGB(131, 131) & 0xffffff);
        // With the reference at 10,100, SUB_VISU's element maps to 30,120-230,190; 300,131 is
        // right of 230, so it must not be grey, which shows the element was not stretched to the
        // 360-wide frame.
        assertTrue((image.getRGB(300, 131) & 0xffffff) != 0xc0c0c0);
    }

    @Test
    public void clonedReferenceIsDrawnAlike() {
        // Both are painted on white at 1:1, so any difference comes from the clone.
        BufferedImage original = ElementKindsTest.draw(page);
        BufferedImage copy = ElementKindsTest.draw((VisuPage) page.clone());
        // Steps of 7 sample the reference's rectangle 10..370 by 100..280 on a grid instead of
        // every pixel.
        for (int y = 100; y < 280; y += 7) {
            for (int x = 10; x < 370; x += 7) {
                assertEquals("pixel " + x + "," + y, original.getRGB(x, y), copy.getRGB(x, y));
            }
        }
    }

    @Test
    public void clickRunsTheElementsAction() throws Exception {
        visu.handleMouseOnline(0, 170, 35);
        visu.handleMouseOnline(1, 170, 35);
        // The blue element's input action assigns 42 to PLC_PRG.iValue.
        assertEquals("|42|", StartPage.read(2, 2, 1));
    }

    private static void key(int code, int modifiers) {
        // The event goes straight to keyPressed, not through the event queue, with the given
        // modifiers and no key character.
        visu.keyPressed(new KeyEvent(visu, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED));
    }

    @Test
    public void focusMovesWithTheKeys() throws Exception {
        // Clearing focus first makes the first DOWN land on element 0 whatever earlier tests left.
        page.setAllElementsFocus(false);
        key(KeyEvent.VK_DOWN, 0);
        assertEquals(0, page.findSingleFocusedElement());
        key(KeyEvent.VK_DOWN, 0);
        assertEquals(1, page.findSingleFocusedElement());
        key(KeyEvent.VK_DOWN, 0);
        assertEquals(2, page.findSingleFocusedElement());
        // into the reference: its only operable element, the Back button of SUB_VISU
        key(KeyEvent.VK_DOWN, 0);
        // The top-level index stays 2 while the focus moves inside the reference.
        assertEquals(2, page.findSingleFocusedElement());
        ControlElement reference = (ControlElement) page.getElement(2);
        assertTrue(reference.getVisualList().getElement(2).hasFocus());
        key(KeyEvent.VK_UP, 0);
        assertEquals(1, page.findSingleFocusedElement());
        // Leaving the reference with UP also makes it inactive.
        assertFalse(reference.isActive());
    }

    @Test
    public void variableChangeRepaintsItsElement() throws Exception {
        ElementKindsTest.draw(page);
        Vector dirty = new Vector();
        // Collects the rectangles of pending elements; the assertion below shows element 0 is no
        // longer pending afterwards, and the vector is emptied so only rectangles gathered after
        // the change count.
        page.setVectorOnElements(dirty);
        dirty.removeAllElements();
        assertFalse(page.getElement(0).isVisualPending());
        String lamp = RenvaZa.getOnlineLayer().getVariableByName("plc_prg.blamp").getValue();
        // Writes the opposite of the current lamp value, so the poll always sees a change.
        StartPage.write(0, 1, 0, "1".equals(lamp) ? "0" : "1");
        assertTrue(StartPage.waitFor(() -> page.getElement(0).isVisualPending()));
        page.setVectorOnElements(dirty);
        boolean covered = false;
        for (int i = 0; i < dirty.size(); i++) {
            // The lamp's rect 10,10,110,60 is the Rectangle 10,10 of width 100 and height 50; one
            // collected rectangle must hold all of it.
            covered |= ((Rectangle) dirty.elementAt(i)).contains(new Rectangle(10, 10, 100, 50));
        }
        assertTrue(covered);
    }

    @Test
    public void languageChangeTranslatesTheTexts() {
        ControlPart lamp = ((ControlElement) page.getElement(2)).getVisualList().getElement(0);
        String before = VisuMonitor.getCurrentLanguage();
        try {
            // SUB_VISU's texts come from sub_visu.tlt
            VisuMonitor.setCurrentLanguage("english");
            assertEquals("Lamp", lamp.getDisplayText());
            // Clears pending flags, so the flag checked at the end comes from the language change
            // alone.
            page.setVectorOnElements(new Vector());
            VisuMonitor.setCurrentLanguage("deutsch");
            assertEquals("Lampe", lamp.getDisplayText());
            assertTrue(page.getElement(2).isVisualPending());
        } finally {
            // Restores the language for the tests that run after this one.
            VisuMonitor.setCurrentLanguage(before);
        }
    }

    @Test
    public void scalingMapsDesignToScreenAndBack() {
        ControlPart part = new ControlPart(null);
        // Input scaling is static and shared by all parts, so it is reset before the transforms
        // are set up.
        ControlPart.resetInputScaling();
        // BESTFIT: a 400x300 page on an 800x600 window, then a nested 100x100 page at 200,100-300,200
        part.setScaling(400, 300, 0, 0, 800, 600, true);
        assertEquals(new Point(100, 50), part.scalePoint(new Point(200, 100), true));
        part.setScaling(100, 100, 200, 100, 300, 200, true);
        // Design 50,50 of the 100x100 page lies at 250,150 inside 200,100-300,200; times 2 that is
        // screen 500,300.
        assertEquals(new Point(500, 300), part.convertPoint(new Point(50, 50), true));
        assertEquals(new Point(50, 50), part.scalePoint(new Point(500, 300), true));
        // Popping with the same arguments restores the outer 400x300 mapping.
        part.popTransform(100, 100, 200, 100, 300, 200, true);
        assertEquals(new Point(100, 50), part.scalePoint(new Point(200, 100), true));
        ControlPart.resetInputScaling();
        // After the reset scalePoint is the identity.
        assertEquals(new Point(200, 100), part.scalePoint(new Point(200, 100), true));
    }
}
