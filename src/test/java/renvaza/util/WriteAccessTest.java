package renvaza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

import renvaza.RenvaZa;
import renvaza.RunningProgram;
import renvaza.monitor.VisuMonitor;

/** WRITEACCESSLOCK: the write access commands, seen in the stand-in's CurrentWriteAccessClientId (4,1537). */
public class WriteAccessTest {

  @Rule
  public final Dialogs d = new Dialogs("800,600", "200", "FALSE", "FALSE", "FALSE", "false", "false", "2000", "true");

  @Test
  public void writeAccessIsTakenAndGivenBack() throws Exception {
    // the client has its id once its first poll was answered
    String owner = "|-1|";
    // The request is repeated on each try, since one made before the client has its id leaves the
    // owner at -1. The loop gives up after 100 × 100 ms = 10 s.
    for (int i = 0; i < 100 && owner.equals("|-1|"); i++) {
      Thread.sleep(100);
      d.run("INTERN REQUESTWRITEACCESS");
      owner = d.read(1537, 2, 1);
    }
    assertTrue(owner, owner.matches("\\|[1-9][0-9]*\\|"));   // this client's id
    d.run("INTERN RELEASEWRITEACCESS");
    assertEquals("|-1|", d.read(1537, 2, 1));

    d.run("INTERN REQUESTWRITEACCESS");
    assertEquals(owner, d.read(1537, 2, 1));
    d.run("INTERN GLOBALRELEASEWRITEACCESS");
    assertEquals("|-1|", d.read(1537, 2, 1));
  }

  @Test
  public void refusedWriteIsNotShownAsWritten() throws Exception {
    final VisuMonitor online = RenvaZa.getOnlineLayer();
    assertTrue(RunningProgram.waitFor(() -> !online.getVariableByName("currentclientid").getValue().equals("-1")));
    d.plc.post("|d|0|999|");   // another client holds the write access
    // The write is refused while id 999 holds the access, so the value must stay 0 and not show
    // 33.
    online.writeVariable("PLC_PRG.iAngle", "33");
    assertEquals("0", online.getVariableByName("plc_prg.iangle").getValue());
  }
}
