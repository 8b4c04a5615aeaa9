package renvaza;

import java.awt.Frame;
import java.util.concurrent.Callable;

/**
 * Test helper: the program started against the PLC stand-in on localhost, and the stand-in's
 * values read and written as another client would.
 */
public class RunningProgram {

    public PlcServerStub plc;
    public RenvaZa visu;
    public Frame frame;

    /** Starts it by RenvaZa.main; settings are its arguments after URL and STARTVISU: SIZE UPDATETIME ... */
    public void start(String... settings) throws Exception {
        plc = new PlcServerStub();
        String[] args = new String[settings.length + 2];
        args[0] = plc.getBaseUrl().toString();
        // The start visu, as the argument after the URL.
        args[1] = "PLC_VISU";
        System.arraycopy(settings, 0, args, 2, settings.length);
        RenvaZa.main(args);
        visu = RenvaZa.getInstance();
        frame = RenvaZa.m_fFrame;
    }

    /** Starts it as RenvaZa.main does, but in a frame that isn't shown, so that only the tests paint. */
    public void startInFrame(Frame frame) throws Exception {
        plc = new PlcServerStub();
        this.frame = frame;
        // Static mode flag, set as main sets it.
        RenvaZa.isStandalone = true;
        visu = new RenvaZa();
        frame.add(visu, "Center");
        // Both the frame setter and the static field are set, as main does.
        RenvaZa.setFrame(frame);
        RenvaZa.m_fFrame = frame;
        visu.SetStandaloneUrl(plc.getBaseUrl().toString());
        visu.init();
        visu.start();
    }

    public void stop() throws Exception {
        visu.stop();
        // the window listener would end the test run
        frame.removeWindowListener(visu);
        frame.dispose();
        plc.stop();
    }

    /** The value the stand-in holds at area 4, offset, size, type (as the PLC replies, "|v|"). */
    public String read(int offset, int size, int type) throws Exception {
        // A leading 0 reads and a 1 writes; trim drops the reply's line end.
        return plc.post("|0|1|0|4|" + offset + "|" + size + "|" + type + "|").trim();
    }

    /** Writes a value into the stand-in as another client would. */
    public void write(int offset, int size, int type, String value) throws Exception {
        plc.post("|1|1|0|4|" + offset + "|" + size + "|" + type + "|" + value + "|");
    }

    /** Waits up to 15 s for what the program's timers do; false when it doesn't happen in that time. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        // Polls every 50 ms; an exception from the condition ends the wait.
        while (System.currentTimeMillis() < end) {
            if (condition.call()) return true;
            Thread.sleep(50);
        }
        return false;
    }
}
