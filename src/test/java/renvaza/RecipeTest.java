/*
 * Saves recipe rec1 to a file and loads it back through the file dialog, checking the written
 * files and the PLC values. choose types a name into the first text field of the open dialog and
 * presses OK. Tests cover a name typed without extension, overwriting an existing file, an empty
 * name, and a file line naming no recipe variable.
 */
package renvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;

import renvaza.util.Dialogs;
import renvaza.util.FileOpenSaveDialog;
import renvaza.util.MessageDialog;

/** Recipe rec1 of visu_ini.xml (PLC_PRG.iValue at 4,2 and PLC_PRG.rSetpoint at 4,4), saved and loaded through the file dialog. */
public class RecipeTest {

  @Rule
  public final Dialogs d = new Dialogs();

  private String file(String name) throws Exception {
    // Read as ISO-8859-1, one byte per char, so contents compare byte for byte with what was
    // written.
    return new String(Files.readAllBytes(new File(d.plc.getFolder(), name).toPath()), "ISO-8859-1");
  }

  /** Types the name into the open file dialog and presses OK. */
  private FileOpenSaveDialog choose(String name) throws Exception {
    FileOpenSaveDialog f = d.panel(FileOpenSaveDialog.class);
    Dialogs.fields(f)[0].setText(name);
    d.press(f, "OK");
    return f;
  }

  @Test
  public void savedRecipeLoadsBackIntoThePlc() throws Exception {
    d.write(2, 2, 1, "7");
    d.write(4, 4, 6, "1.5");
    d.run("INTERN READRECEIPT rec1");
    d.run("INTERN SAVEWATCH rec1");
    choose("mine");
    assertNull(d.panel(FileOpenSaveDialog.class));
    // Typed as "mine" and saved as mine.wtc, one line per variable such as plc_prg.ivalue:=7;.
    assertTrue(file("mine.wtc"), file("mine.wtc").indexOf("plc_prg.ivalue:=7;") >= 0);

    // Both values are zeroed first, so the 7 and 1.5 read afterwards can only come from the file.
    d.write(2, 2, 1, "0");
    d.write(4, 4, 6, "0");
    d.run("INTERN DEFINERECEIPT rec1");
    d.run("INTERN LOADWATCH");
    choose("mine");
    assertEquals("|7|", d.read(2, 2, 1));
    assertEquals("|1.5|", d.read(4, 4, 6));
  }

  @Test
  public void savingOverAnExistingFileAsksFirst() throws Exception {
    String before = file("rec1.wtc");
    d.write(2, 2, 1, "9");
    d.run("INTERN READRECEIPT rec1");
    d.run("INTERN SAVEWATCH rec1");
    FileOpenSaveDialog f = choose("rec1.wtc");
    MessageDialog question = d.panel(MessageDialog.class);
    assertNotNull(question);
    // No leaves the file unchanged and the same dialog open for another name.
    d.press(question, "No");
    assertEquals(before, file("rec1.wtc"));
    assertSame(f, d.panel(FileOpenSaveDialog.class));

    choose("rec1.wtc");
    // Yes overwrites the file and closes both dialogs.
    d.press(d.panel(MessageDialog.class), "Yes");
    assertTrue(file("rec1.wtc").indexOf("plc_prg.ivalue:=9;") >= 0);
    assertNull(d.panel(FileOpenSaveDialog.class));
    assertNull(d.panel(MessageDialog.class));
  }

  @Test
  public void emptyNameStoresNoRecipe() throws Exception {
    d.run("INTERN READRECEIPT rec1");
    d.run("INTERN SAVEWATCH rec1");
    choose("");
    // An empty name must not create a file named only by its extension.
    assertFalse(new File(d.plc.getFolder(), ".wtc").exists());
  }

  @Test
  public void lineNamingNoRecipeVariableIsSkipped() throws Exception {
    Files.write(new File(d.plc.getFolder(), "odd.wtc").toPath(), "plc_prg.unknown:=99;\nplc_prg.ivalue:=5;\n".getBytes("ISO-8859-1"));
    d.write(4, 4, 6, "2.5");
    d.run("INTERN READRECEIPT rec1");
    // The unknown line is skipped and the next line still applied; the setpoint, absent from the
    // file, keeps its 2.5.
    d.run("INTERN LOADWATCH rec1");
    choose("odd");
    assertEquals("|5|", d.read(2, 2, 1));
    assertEquals("|2.5|", d.read(4, 4, 6));
  }
}
