/*
 * Starts the whole program once for the class through RunningProgram and drives VectorUtil against
 * it. The tests resolve a postfix expression, run the LOAD_VISU, TOGGLE and INTERN commands, and
 * execute an element's assign action. Written values are checked after a poll brings them back, so
 * each check sees what the PLC server holds rather than the client's local copy.
 */
package renvaza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renvaza.AlarmVariable;
import renvaza.RenvaZa;
import renvaza.RunningProgram;
import renvaza.VisuPage;
import renvaza.chart.ControlElement;
import renvaza.chart.ControlPart;
import renvaza.expression.ConstTerm;
import renvaza.expression.OpTerm;
import renvaza.expression.PlaceholderTerm;
import renvaza.expression.TextValue;

/** The program started by RenvaZa.main against the PLC stand-in on localhost. */
public class VectorUtilTest {

  private static RunningProgram program;

  private static RenvaZa visu;

  @BeforeClass
  public static void startProgram() throws Exception {
    program = new RunningProgram();
    program.start();
    visu = program.visu;
  }

  @AfterClass
  public static void stopProgram() throws Exception {
    program.stop();
  }

  /**
   * Builds a term list of one to three entries; a null second or third term is left out, so
   * terms(x, null, null) has one element.
   */
  static Vector terms(Object a, Object b, Object c) {
    Vector terms = new Vector();
    terms.addElement(a);
    if (b != null) terms.addElement(b);
    if (c != null) terms.addElement(c);
    return terms;
  }

  static AlarmVariable variable(String name) {
    return RenvaZa.getOnlineLayer().getVariableByName(name);
  }

  /** Sets the local copy aside and waits until a poll brings the stand-in's value back. */
  static String polled(AlarmVariable v) throws InterruptedException {
    // Returns "-1" itself if no poll replaces it within 50 waits of 100 ms.
    v.setValue("-1");
    for (int i = 0; i < 50 && v.getValue().equals("-1"); i++) Thread.sleep(100);
    return v.getValue();
  }

  @Test
  public void expressionEvaluatesWithThePolledValue() throws Exception {
    RenvaZa.getOnlineLayer().writeVariable("PLC_PRG.iValue", "21");
    assertEquals("21", polled(variable("plc_prg.ivalue")));
    // Postfix order: the variable, then 2, then *, so 21 × 2 gives 42.
    Vector expr = terms(new TextValue("PLC_PRG.iValue"), new ConstTerm("2"), new OpTerm("*"));
    assertEquals(42, VectorUtil.resolveValue(expr).getNumber().intValue());
  }

  @Test
  public void assignActionWritesItsVariable() throws Exception {
    RenvaZa.getOnlineLayer().writeVariable("plc_prg.ivalue", "0");
    VectorUtil.runCommand(visu, VectorUtil.LOAD_VISU, terms(new TextValue("PLC_VISU"), null, null), null, "", null);
    VisuPage page = visu.getVisualList();
    ControlPart button = null;
    for (int i = 0; i < page.size(); i++) {
      ControlPart part = (ControlPart) page.elementAt(i);
      // The last element of the page with any typed action entry is taken as the button; its
      // action must write 42.
      if (part.getActions().getTypedEntries().size() > 0) button = part;
    }
    assertTrue(button.getActions().execute(visu, button, true));
    assertEquals("42", polled(variable("plc_prg.ivalue")));
  }

  @Test
  public void toggleFlipsTheVariable() throws Exception {
    AlarmVariable lamp = variable("plc_prg.blamp");
    String before = polled(lamp);
    assertTrue(VectorUtil.runCommand(visu, VectorUtil.TOGGLE, terms(new TextValue(".PLC_PRG.bLamp"), null, null), null, "", null));
    // Expects the opposite of the polled value, with anything other than "1" counted as off.
    assertEquals(before.equals("1") ? "0" : "1", polled(lamp));
  }

  static PlaceholderTerm placeholder(VisuPage page) {
    PlaceholderTerm found = null;
    for (int i = 0; i < page.size(); i++) {
      // Scans every value expression of every element and keeps the last one that starts with a
      // PlaceholderTerm, or null if none does.
      for (Enumeration en = ((ControlPart) page.elementAt(i)).valueVectors.elements(); en.hasMoreElements();) {
        Vector expr = (Vector) en.nextElement();
        if (expr.elementAt(0) instanceof PlaceholderTerm) found = (PlaceholderTerm) expr.elementAt(0);
      }
    }
    return found;
  }

  @Test
  public void zoomBindsPlaceholdersToTheMatchingTable() throws Exception {
    try {
      // The page argument carries the binding LAMP:=PLC_PRG.iValue, so the placeholder must name
      // plc_prg.ivalue and hold that variable's typed value.
      assertTrue(VectorUtil.runCommand(visu, VectorUtil.LOAD_VISU, terms(new TextValue("SUB_VISU(LAMP:=PLC_PRG.iValue)"), null, null),
          null, "", null));
      assertEquals("sub_visu", visu.getVisualList().getName().toLowerCase());
      PlaceholderTerm lamp = placeholder(visu.getVisualList());
      assertEquals("plc_prg.ivalue", lamp.getVariableName());
      assertEquals(variable("plc_prg.ivalue").getTypedValue(), lamp.getValue());
    } finally {
      // Loaded back in finally, so later tests find PLC_VISU even when an assertion above fails.
      VectorUtil.runCommand(visu, VectorUtil.LOAD_VISU, terms(new TextValue("PLC_VISU"), null, null), null, "", null);
    }
    // the reference element on PLC_VISU keeps its own placeholder entry LAMP -> PLC_PRG.bLamp
    VisuPage page = visu.getVisualList();
    PlaceholderTerm nested = null;
    for (int i = 0; i < page.size(); i++) {
      // The reference element's own page must still bind to bLamp, so the zoom's binding did not
      // reach it.
      if (page.elementAt(i) instanceof ControlElement) nested = placeholder(((ControlElement) page.elementAt(i)).getVisualList());
    }
    assertEquals("plc_prg.blamp", nested.getVariableName());
  }

  @Test
  public void unknownVariableGivesNoValueAndIsNotWritten() {
    // An unknown variable makes the whole expression resolve to null and makes TOGGLE return
    // false.
    assertNull(VectorUtil.resolveValue(terms(new TextValue("PLC_PRG.nothing"), new ConstTerm("1"), new OpTerm("+"))));
    assertFalse(VectorUtil.runCommand(visu, VectorUtil.TOGGLE, terms(new TextValue("PLC_PRG.nothing"), null, null), null, "", null));
  }

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void externalCommandKeepsTheCaseOfItsArguments() throws Exception {
    File made = new File(folder.getRoot(), "Made");
    // With null terms the whole text is the command. The file name has an uppercase M and must
    // exist under exactly that name, and it may appear only after the call returns, hence the
    // wait.
    assertTrue(VectorUtil.runCommand(visu, VectorUtil.INTERN, null, null, "touch " + made.getPath(), null));
    for (int i = 0; i < 50 && !made.exists(); i++) Thread.sleep(100);
    assertTrue(made.exists());
  }
}
