/*
 * Writes a webclient_conf.ini into a temporary folder and points user.dir at it before reading: a
 * line without '=' and a PLCSTATEINTERVAL that is no number must not stop getConfValues, which
 * still returns true and takes UPDATETIME 500.
 */
package renvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** webclient_conf.ini in the working directory, which takes the place of the program's arguments. */
public class ConfigFileTest {

    @Rule
    public final TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void lineWithoutEqualsOrNumberIsSkipped() throws Exception {
        Files.write(new File(dir.getRoot(), "webclient_conf.ini").toPath(),
                "no setting here\nPLCSTATEINTERVAL=often\nUPDATETIME=500\n".getBytes("ISO-8859-1"));
        System.setProperty("user.dir", dir.getRoot().getPath());
        RenvaZa visu = new RenvaZa();
        assertTrue(visu.getConfValues(visu, new Frame()));
        assertEquals("500", RenvaZa.m_stUpdateTime);
    }
}
