/*
 * Drives an alarm-kind FileHistory that writes to a file named log in a temporary folder and
 * deletes files older than one day. Entries are appended with their own timestamps, and
 * checkRotation applies the deletion. countLines and query then read back what remains.
 */
package renvaza.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A file history writing alarm lines ("time;text") into a temporary folder. */
public class FileHistoryTest {

    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    private FileHistory history() throws Exception {
        FileHistory h = new FileHistory(FileHistory.KIND_ALARM);
        // a path with a drive colon is taken as it is
        h.setParameter("path", tmp.newFolder("d:").getPath() + File.separator);
        h.setParameter("file", "log");
        // One day, so an entry dated two days back falls past the limit at the next checkRotation.
        h.setParameter("file-delete-days", "1");
        return h;
    }

    @Test
    public void pruningDropsOnlyFilesOlderThanTheDeleteDaysAndWritingGoesOn() throws Exception {
        FileHistory h = history();
        long now = System.currentTimeMillis();
        // The first entry is dated two days ago and the second an hour ago. After the second check
        // only the recent line is left, which shows that writing went on after the deletion.
        h.append(now - 2 * 86400000L, "1;two days old");
        h.checkRotation();
        h.append(now - 3600000L, "2;an hour old");
        h.checkRotation();
        assertEquals(1, h.countLines());
        assertEquals("[2;an hour old]", h.query(0, 10, false).toString());
    }

    @Test
    public void queryOpensNoFileItDoesNotClose() throws Exception {
        FileHistory h = history();
        assertTrue(h.query(0, 10, false).isEmpty());
        h.append(System.currentTimeMillis(), "1;entry");
        // Counts this process's open descriptors through /proc/self/fd, so the test only works
        // where that directory exists. A hundred queries may add fewer than fifty descriptors.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 100; i++) h.query(0, 10, false);
        assertTrue(new File("/proc/self/fd").list().length < open + 50);
    }
}
