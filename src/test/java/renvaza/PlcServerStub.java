package renvaza;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Test helper: runs the PLC web server stand-in (stubs/PlcServer.java) as a child process on a
 * free localhost port, serving a temporary copy of the sample folder stubs/plc, so that writes
 * of one test don't reach the next one.
 */
public class PlcServerStub {

    private Process process;
    private final File folder;
    private final int port;

    public PlcServerStub() throws Exception {
        folder = Files.createTempDirectory("plc").toFile();
        // Files.walk gives a directory before its contents, so each directory is copied (created)
        // before its files.
        try (Stream<Path> files = Files.walk(new File("stubs/plc").toPath())) {
            Path from = new File("stubs/plc").toPath();
            for (Path p : (Iterable<Path>) files::iterator) {
                // The root maps onto the folder itself, which already exists; REPLACE_EXISTING
                // lets that copy pass.
                Files.copy(p, folder.toPath().resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Port 0 lets the system pick a free port; the socket is closed again so the child process
        // can bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        start();
    }

    /** Starts the stand-in's process on this port and folder, and waits until it answers. */
    public void start() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The log lies beside the folder, not in it, so it isn't served and stop() deletes it
        // separately.
        process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "stubs/PlcServer.java",
                String.valueOf(port), folder.getPath())
                .redirectErrorStream(true).redirectOutput(new File(folder.getParentFile(), folder.getName() + ".log")).start();
        // Polls every 100 ms for up to 30 s; gives up early when the process has died.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(getBaseUrl(), "visu_ini.xml").openConnection();
                if (c.getResponseCode() == 200) break;
            } catch (IOException e) {
                if (!process.isAlive() || System.currentTimeMillis() > end) {
                    stop();
                    throw new IllegalStateException("PLC stand-in did not start", e);
                }
                Thread.sleep(100);
            }
        }
    }

    /** http://localhost:port/ */
    public URL getBaseUrl() throws IOException {
        return new URL("http://localhost:" + port + "/");
    }

    /** The folder the stand-in serves (the temporary copy). */
    public File getFolder() {
        return folder;
    }

    /** POSTs a request body as the client does and returns the reply body. */
    public String post(String body) throws IOException {
        URLConnection c = getBaseUrl().openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/plain");
        try (DataOutputStream out = new DataOutputStream(c.getOutputStream())) {
            // writeBytes sends the low byte of each char.
            out.writeBytes(body);
        }
        StringBuilder reply = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()))) {
            // Read char by char so the reply keeps its line ends; callers trim them.
            for (int ch = in.read(); ch >= 0; ch = in.read()) reply.append((char) ch);
        }
        return reply.toString();
    }

    /** Stops the stand-in's process; start() brings it back on the same port. */
    public void halt() throws InterruptedException {
        process.destroy();
        // Waits for the end so the port and files are free before start() or the folder's
        // deletion.
        process.waitFor();
    }

    /** Stops the stand-in and deletes the temporary folder. */
    public void stop() throws IOException, InterruptedException {
        halt();
        try (Stream<Path> files = Files.walk(folder.toPath())) {
            // Reverse order deletes files before the directories holding them.
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        new File(folder.getParentFile(), folder.getName() + ".log").delete();
    }
}
