package renvaza.chart;

import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import renvaza.expression.ConstTerm;

/**
 * The user control of the sample start page: a KeyTestPanel bean, called with PLC_PRG.sCall
 * (STRING at offset 60) and PLC_PRG.sResult (offset 101), whose result goes to PLC_PRG.sResult.
 */
public class UserControlTest extends StartPage {

    @Test
    public void theBeansResultIsWrittenToTheParameterVariable() throws Exception {
        StartPage.write(60, 41, 8, "abc");
        assertTrue(StartPage.waitFor(() -> StartPage.value("plc_prg.scall").equals("abc")));
        StartPage.paint(StartPage.element(UserControl.class));
        assertTrue(StartPage.waitFor(() -> StartPage.read(101, 41, 8).equals("|abcResult|")));
    }

    @Test
    public void aHiddenControlWithoutABeanIsPainted() {
        UserControl control = new UserControl(null);
        Vector hidden = new Vector();
        hidden.addElement(new ConstTerm("TRUE"));
        control.setExpression("expr-invisible", hidden);
        control.setOption("expr-invisible", "expr-invisible");
        StartPage.paint(control);
        assertTrue(!control.visible);
    }
}
