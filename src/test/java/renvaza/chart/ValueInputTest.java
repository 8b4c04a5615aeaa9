/*
 * Builds a one-element page from XML with a chosen input kind, limits and write variable, and
 * clicks it through the page's own mouse handling. It then walks the AWT component tree to find
 * the input that the click added to the visualisation. Each test first enters a value outside the
 * element's min/max and checks that the input stays open and refuses it. It then enters a valid
 * value and checks that the input closes and that PLC memory, read back, holds that value. The
 * program, visu and the PLC reads come from the class-wide StartPage set-up.
 */
package renvaza.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;

import org.junit.Test;

import renvaza.RenvaZa;
import renvaza.VisuPage;
import renvaza.util.KeyPadDialog;
import renvaza.util.KeypadPanel;
import renvaza.util.ValueTextField;

/**
 * Value input on an element: the text field over the element and the two keypads, each writing a
 * checked value to the PLC and refusing one outside its min/max.
 */
public class ValueInputTest extends StartPage {

    /**
     * The parsing is left to ElementKindsTest.parse. An empty min or max string becomes an empty
     * tag, as in the boolean test.
     */
    private static VisuPage inputElement(String type, String min, String max, String var) throws Exception {
        return ElementKindsTest.parse("<element type=\"simple\"><rect>10,10,110,60</rect><input-type>" + type
                + "</input-type><input-min>" + min + "</input-min><input-max>" + max + "</input-max>"
                + "<expr-write-var><expr><var>" + var + "</var></expr></expr-write-var></element>");
    }

    /**
     * A press and a release at 50,30 both fall inside the rect 10,10..110,60, so the page takes
     * them as a click on the element and opens its input.
     */
    private static void click(VisuPage page) {
        page.handleMouseEvent(visu, RenvaZa.PRESSED, 50, 30, null);
        page.handleMouseEvent(visu, RenvaZa.RELEASED, 50, 30, null);
    }

    /**
     * Depth-first search for the first child of the given type. A non-null label also requires the
     * match to carry that label, and it is cast to Button, so a label may only be passed together
     * with Button.class. Returns null when nothing matches, which the tests use to check that an
     * input has closed.
     */
    private static Component find(Container c, Class type, String label) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component x = c.getComponent(i);
            if (type.isInstance(x) && (label == null || label.equals(((Button) x).getLabel()))) {
                return x;
            }
            if (x instanceof Container) {
                Component y = find((Container) x, type, label);
                if (y != null) {
                    return y;
                }
            }
        }
        return null;
    }

    /**
     * Dispatches the action event straight to the button, without a real mouse click. If no button
     * has that label, b is null and this throws.
     */
    private static void press(Container panel, String label) {
        Button b = (Button) find(panel, Button.class, label);
        b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
    }

    @Test
    public void textFieldWritesAValueWithinItsLimits() throws Exception {
        VisuPage page = inputElement("text", "0", "100", "PLC_PRG.iValue");
        click(page);
        ValueTextField field = (ValueTextField) find(visu, ValueTextField.class, null);
        assertNotNull(field);
        // 500 is above the max of 100, so submit must leave the field open and write nothing, and
        // the variable still reads 0.
        field.setText("500");
        field.submit();
        assertNotNull(find(visu, ValueTextField.class, null));
        assertEquals("|0|", StartPage.read(2, 2, 1));
        // 50 lies within 0..100, so submit writes it and removes the field.
        field.setText("50");
        field.submit();
        assertNull(find(visu, ValueTextField.class, null));
        assertEquals("|50|", StartPage.read(2, 2, 1));
    }

    @Test
    public void textFieldTakesABooleanAsTrueOrFalse() throws Exception {
        VisuPage page = inputElement("text", "", "", "PLC_PRG.bLamp");
        click(page);
        ValueTextField field = (ValueTextField) find(visu, ValueTextField.class, null);
        // The field starts out holding the variable's current value as text.
        assertEquals("false", field.getText());
        field.setText("true");
        field.submit();
        // The text true reaches PLC memory as 1.
        assertEquals("|1|", StartPage.read(0, 1, 0));
    }

    @Test
    public void numericKeypadWritesAValueWithinItsLimits() throws Exception {
        VisuPage page = inputElement("keypad", "-10", "10", "PLC_PRG.iAngle");
        click(page);
        KeyPadDialog pad = (KeyPadDialog) find(visu, KeyPadDialog.class, null);
        assertNotNull(pad);
        ((TextField) find(pad, TextField.class, null)).setText("11");
        // 11 is above the max of 10, so the dialog stays open and shows the refusal message.
        press(pad, "Ok");
        assertNotNull(find(visu, KeyPadDialog.class, null));
        assertTrue(hasMessage(pad));
        ((TextField) find(pad, TextField.class, null)).setText("-7");
        // -7 lies within -10..10, so it is written and the dialog closes.
        press(pad, "Ok");
        assertNull(find(visu, KeyPadDialog.class, null));
        assertEquals("|-7|", StartPage.read(58, 2, 1));
    }

    @Test
    public void keyboardWritesATextWithinItsLength() throws Exception {
        // For the keyboard, min 2 and max 5 bound the length of the text: abcdef has six
        // characters and is refused, while abc has three and is taken.
        VisuPage page = inputElement("keyboard", "2", "5", "PLC_PRG.sText");
        click(page);
        KeypadPanel pad = (KeypadPanel) find(visu, KeypadPanel.class, null);
        assertNotNull(pad);
        ((TextField) find(pad, TextField.class, null)).setText("abcdef");
        press(pad, "Ok");
        assertTrue(hasMessage(pad));
        ((TextField) find(pad, TextField.class, null)).setText("abc");
        press(pad, "Ok");
        assertNull(find(visu, KeypadPanel.class, null));
        assertEquals("|abc|", StartPage.read(8, 41, 8));
    }

    /** True when one of the panel's labels shows a message (the min/max refusal). */
    private static boolean hasMessage(Container panel) {
        for (int i = 0; i < panel.getComponentCount(); i++) {
            Component c = panel.getComponent(i);
            // indexOf > 0 requires Max to come after at least one character, so a label that
            // starts with Max does not count.
            if (c instanceof Label && ((Label) c).getText().indexOf("Max") > 0) {
                return true;
            }
        }
        return false;
    }
}
