package renvaza.chart;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import renvaza.PlcServerStub;
import renvaza.RenvaZa;
import renvaza.RunningProgram;
import renvaza.VisuPage;
import renvaza.monitor.VisuMonitor;

/**
 * Test helper: the program started against the PLC stand-in, whose start page holds one element of
 * each kind, in a frame that isn't shown. A test class that needs no more set-up extends it.
 */
public class StartPage {

    static RunningProgram program;
    static PlcServerStub server;
    static RenvaZa visu;
    static Frame frame;

    @BeforeClass
    public static void start() throws Exception {
        program = new RunningProgram();
        program.startInFrame(new Frame());
        server = program.plc;
        visu = program.visu;
        frame = program.frame;
    }

    @AfterClass
    public static void stop() throws Exception {
        program.stop();
    }

    /** The first element of the start page of that class. */
    static <T> T element(Class<T> type) {
        VisuPage page = VisuMonitor.getCurrentVisu();
        for (int i = 0; i < page.size(); i++) {
            if (type.isInstance(page.elementAt(i))) return type.cast(page.elementAt(i));
        }
        throw new AssertionError("no " + type.getSimpleName() + " on the start page");
    }

    static String read(int offset, int size, int type) throws Exception {
        return program.read(offset, size, type);
    }

    static void write(int offset, int size, int type, String value) throws Exception {
        program.write(offset, size, type, value);
    }

    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        return RunningProgram.waitFor(condition);
    }

    /** The polled value of a variable of the page. */
    static String value(String name) {
        return String.valueOf(RenvaZa.getOnlineLayer().getVariableByName(name).getValue());
    }

    /** Paints the element alone, as the page does, onto a white page-sized image. */
    static BufferedImage paint(ControlPart element) {
        BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 800, 600);
        ControlPart.resetScaling();
        element.paint(g, RenvaZa.getOnlineLayer(), null, null);
        g.dispose();
        return image;
    }
}
