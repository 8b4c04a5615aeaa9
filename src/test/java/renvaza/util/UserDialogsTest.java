/*
 * Runs the user dialogs and commands through their INTERN command strings with the Dialogs rule.
 * The outcome is checked in the monitor's variables, in PLC values read back at raw addresses, and
 * in the login file and login answers of the PLC server. Logins and level changes must succeed
 * only with the matching password, and a new password must be written only when confirmed. A
 * configuration saved from the editor must let the server log its users in, whether the file was
 * plain, encoded or absent.
 */
package renvaza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.TextField;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;

import renvaza.RenvaZa;
import renvaza.f.XorCipher;
import renvaza.monitor.VisuMonitor;

/** The user dialogs and commands, opened by their INTERN commands against the PLC stand-in. */
public class UserDialogsTest {

  @Rule
  public final Dialogs d = new Dialogs();

  @Test
  public void startPageWithLoginButtonStartsInLoginMode() {
    assertTrue(RenvaZa.ms_bLogin);
  }

  @Test
  public void loginIsAcceptedOnlyWithTheUsersPassword() throws Exception {
    VisuMonitor.setStaticVariable("currentusername", "operator");
    VisuMonitor.setStaticVariable("currentpassword", "admin");
    d.run("INTERN LOGIN");
    // With the wrong password the level must not become 3, the level the right password gives
    // below.
    assertFalse("3".equals(VisuMonitor.getVariable("currentuserlevel").getValue()));

    VisuMonitor.setStaticVariable("currentpassword", "op");
    d.run("INTERN LOGIN");
    assertEquals("3", VisuMonitor.getVariable("currentuserlevel").getValue());
    assertEquals("2", VisuMonitor.getVariable("currentuserid").getValue());
  }

  @Test
  public void levelOfTheLoginStandsInTheUserLevelDialog() throws Exception {
    d.run("INTERN CHANGEUSERLEVEL");
    // The first user level dialog is cancelled before the login, so the panel opened afterwards
    // must preselect index 3, the operator's level.
    d.press(d.panel(PasswordPanel.class), "Cancel");
    VisuMonitor.setStaticVariable("currentusername", "operator");
    VisuMonitor.setStaticVariable("currentpassword", "op");
    d.run("INTERN LOGIN");
    d.run("INTERN CHANGEUSERLEVEL");
    assertEquals(3, d.panel(PasswordPanel.class).levelChoice.getSelectedIndex());
  }

  @Test
  public void userLevelIsTakenOnlyWithThePasswordOfThatLevel() throws Exception {
    // Puts the level 2 password into PLC memory; "wrong" must keep the same panel open and leave
    // the level other than 2.
    d.write(1291, 41, 8, "secret");   // CurrentPasswords[2]
    d.run("INTERN CHANGEUSERLEVEL");
    PasswordPanel p = d.panel(PasswordPanel.class);
    p.levelChoice.select(2);
    p.passwordField.setText("wrong");
    d.press(p, "Ok");
    assertSame(p, d.panel(PasswordPanel.class));
    assertFalse(VisuMonitor.getUserLevel() == 2);

    p.passwordField.setText("secret");
    d.press(p, "Ok");
    assertNull(d.panel(PasswordPanel.class));
    assertEquals(2, VisuMonitor.getUserLevel());
  }

  @Test
  public void changedPasswordIsWrittenOnlyWhenAcknowledged() throws Exception {
    d.run("INTERN CHANGEPASSWORD");
    ChangePasswordPanel p = d.panel(ChangePasswordPanel.class);
    p.newPasswordField.setText("abc");
    p.acknowledgeField.setText("abd");
    d.press(p, "Ok");
    // A mismatched confirmation leaves the slot empty, read back as "||"; after a matching one the
    // slot holds "abc" between the bars.
    assertEquals("||", d.read(1209, 41, 8));   // CurrentPasswords[0], the current level's

    p.acknowledgeField.setText("abc");
    d.press(p, "Ok");
    assertEquals("|abc|", d.read(1209, 41, 8));
    assertNull(d.panel(ChangePasswordPanel.class));
  }

  /** Adds user guest/gpw (level 5) in the login configuration and closes it, which saves it. */
  private void addGuest() throws Exception {
    addUser("guest", "gpw");
  }

  private void addUser(String name, String password) throws Exception {
    d.run("INTERN LOGINCONFIG");
    LoginConfigPanel p = d.panel(LoginConfigPanel.class);
    d.press(p, "Add");
    TextField[] f = Dialogs.fields(p);
    // Fields in form order: name, an empty one, the password twice, start page, then 3 and 5,
    // which the server's login answer returns as user id and level.
    String[] values = {name, "", password, password, "PLC_VISU", "3", "5"};
    for (int i = 0; i < values.length; i++) f[i].setText(values[i]);
    d.press(p, "Save");
    d.press(p, "Close");
    assertNull(d.panel(LoginConfigPanel.class));
  }

  @Test
  public void loginConfigurationIsSavedToThePlc() throws Exception {
    addGuest();
    String file = new String(Files.readAllBytes(new File(d.plc.getFolder(), "webserver_login.xml").toPath()), "ISO-8859-1");
    assertTrue(file, file.startsWith("<login-config>"));
    // A login answer has the form |true|id|level|start page|, so prefixing the request and
    // comparing the whole string checks each saved field at once.
    assertEquals("|5|guest|gpw||true|3|5|PLC_VISU|", "|5|guest|gpw|" + d.plc.post("|5|guest|gpw|"));
    assertTrue(d.plc.post("|5|admin|admin|").startsWith("|true|"));
  }

  @Test
  public void userWithAmpersandAndLessThanIsReadBackFromTheSavedConfiguration() throws Exception {
    addUser("R&D", "a<b");
    d.run("INTERN LOGINCONFIG");
    // Reopening the editor reads the saved file back. Its first field must show R&D unchanged, and
    // the server must log that user in with a<b.
    assertEquals("R&D", Dialogs.fields(d.panel(LoginConfigPanel.class))[0].getText());
    assertTrue(d.plc.post("|5|R&D|a<b|").startsWith("|true|3|5|"));
  }

  @Test
  public void firstLoginConfigurationIsMadeInTheEditor() throws Exception {
    new File(d.plc.getFolder(), "webserver_login.xml").delete();
    addGuest();
    assertTrue(d.plc.post("|5|guest|gpw|").startsWith("|true|3|5|"));
  }

  @Test
  public void encodedLoginConfigurationIsSavedEncoded() throws Exception {
    File login = new File(d.plc.getFolder(), "webserver_login.xml");
    // Re-encodes the plain login file with seed 0, the form the server keeps encoded files in.
    // After the save the file must not contain "guest" in the clear, yet must still log guest in.
    Files.write(login.toPath(), new XorCipher((short) 0).encode(Files.readAllBytes(login.toPath())));
    addGuest();
    String file = new String(Files.readAllBytes(login.toPath()), "ISO-8859-1");
    assertTrue(file.indexOf("guest") < 0);
    assertTrue(d.plc.post("|5|guest|gpw|").startsWith("|true|3|5|"));
  }

  @Test
  public void removeOnTheNewEntryFormKeepsTheSavedUsers() throws Exception {
    d.run("INTERN LOGINCONFIG");
    LoginConfigPanel p = d.panel(LoginConfigPanel.class);
    d.press(p, "Next");
    d.press(p, "Next");   // past the last user: the form for a new one
    // Remove on the empty new-entry form must delete no saved user; the two logins below show
    // admin and operator are still there.
    d.press(p, "Remove");
    d.press(p, "Close");
    assertNull(d.panel(LoginConfigPanel.class));
    assertTrue(d.plc.post("|5|admin|admin|").startsWith("|true|"));
    assertTrue(d.plc.post("|5|operator|op|").startsWith("|true|"));
  }

  @Test
  public void languageDialogSwitchesTheLanguage() throws Exception {
    d.run("INTERN LANGUAGEDIALOG");
    LanguagePanel p = d.panel(LanguagePanel.class);
    p.languageChoice.select("deutsch");
    d.press(p, "Ok");
    assertNull(d.panel(LanguagePanel.class));
    assertEquals("deutsch", VisuMonitor.getCurrentLanguage());
  }
}
