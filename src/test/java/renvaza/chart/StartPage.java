package renvaza.chart;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;

import renvaza.PlcServerStub;
import renvaza.RenvaZa;
import renvaza.VisuPage;
import renvaza.monitor.VisuMonitor;

/**
 * Test helper: starts the program as RenvaZa.main does against the PLC stand-in, whose start page
 * holds one element of each kind, and reads and writes the stand-in's values.
 */
class StartPage {

    static PlcServerStub server;
    static RenvaZa visu;
    static Frame frame;

    static void start() throws Exception {
        server = new PlcServerStub();
        RenvaZa.isStandalone = true;
        visu = new RenvaZa();
        frame = new Frame();
        frame.add(visu, "Center");
        RenvaZa.setFrame(frame);
        RenvaZa.m_fFrame = frame;
        visu.SetStandaloneUrl(server.getBaseUrl().toString());
        visu.init();
        visu.start();
    }

    static void stop() throws Exception {
        visu.stop();
        frame.dispose();
        server.stop();
    }

    /** The first element of the start page of that class. */
    static <T> T element(Class<T> type) {
        VisuPage page = VisuMonitor.getCurrentVisu();
        for (int i = 0; i < page.size(); i++) {
            if (type.isInstance(page.elementAt(i))) return type.cast(page.elementAt(i));
        }
        throw new AssertionError("no " + type.getSimpleName() + " on the start page");
    }

    /** The value the stand-in holds at area 4, offset, size, type (as the PLC replies, "|v|"). */
    static String read(int offset, int size, int type) throws Exception {
        return server.post("|0|1|0|4|" + offset + "|" + size + "|" + type + "|").trim();
    }

    /** Writes a value into the stand-in as another client would. */
    static void write(int offset, int size, int type, String value) throws Exception {
        server.post("|1|1|0|4|" + offset + "|" + size + "|" + type + "|" + value + "|");
    }

    /** Waits up to 15 s for what the program's timers do. */
    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            if (condition.call()) return true;
            Thread.sleep(50);
        }
        return false;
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
