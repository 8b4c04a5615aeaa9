/*
 * Stand-in for the PLC's web server, so that RenvaZa can run and be tested on this machine.
 * It is not a PLC: it serves the files of one folder and keeps the values the client writes
 * in memory, keyed by connection suffix, area and offset, and answers them on the next read.
 *
 * Start (no build step; the RenvaZa classes give it the login file's XorCipher format):
 *   java -cp target/classes stubs/PlcServer.java <port> <folder>
 * It listens on localhost:<port> only.
 *
 * GET   a file of the folder (200 with Content-Length, else 404); "<name>_xml.zip" is built from
 *       <name>.xml when visu_ini.xml turns <compression> on; "webserver_login.xml?index=N" is
 *       encoded with XorCipher(N) when the stored login file was saved encoded.
 * POST  any path, dispatched on the body (see VisuMonitor, StatusReader, VectorUtil, RenvaZa):
 *       |0| |9| |b| |7| |8| read, |1| |10| |c| write, |a| PLC state, |5| login, |2| recipe list,
 *       |3| store a file, |11| store an encoded login file, |6| history, |d| write access,
 *       empty body: reload poll. Between HTTP requests on one connection it also takes the
 *       frames of USEFIXSOCKETCONNECTION: "|" + body length in six characters + body.
 * A login file saved encoded is stored as XorCipher(0) of its text.
 */

import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

import renvaza.f.XorCipher;

public class PlcServer {

    static final String RS_MARKER = "\u00a7\u00a7RS\u00a7\u00a7";
    static final Charset LATIN1 = StandardCharsets.ISO_8859_1;

    static File folder;
    static final Map<String, String> values = new HashMap<>();
    static final List<Map.Entry<Long, Map<String, String>>> history = new ArrayList<>();   // millis, values then
    static int writeAccessOwner = -1;
    static int nextClientId = 1;
    static long reloadSeen;

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java -cp <RenvaZa classes> stubs/PlcServer.java <port> <folder>");
            System.exit(2);
        }
        folder = new File(args[1]).getCanonicalFile();
        reloadSeen = newestPage(0);
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("PLC stand-in on http://localhost:" + server.getLocalPort() + "/ serving " + folder);
        while (true) {
            Socket s = server.accept();
            Thread t = new Thread(() -> serve(s));
            t.setDaemon(true);
            t.start();
        }
    }

    // one connection: HTTP requests and fixed-socket frames until the client closes it
    static void serve(Socket s) {
        List<String[]> lastRead = new ArrayList<>();
        try (s) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            while (true) {
                int c = in.read();
                while (c == '\r' || c == '\n' || c == ' ') c = in.read();
                if (c < 0) return;
                if (c == '|') {
                    int len = Integer.parseInt(new String(readN(in, 6), LATIN1).trim());
                    String body = new String(readN(in, len), LATIN1);
                    byte[] reply = answer(body, lastRead).getBytes(Charset.defaultCharset());
                    out.write(("HTTP/1.1 200 OK Content-Length: " + reply.length + "\n").getBytes(LATIN1));
                    out.write(reply);
                    out.flush();
                    continue;
                }
                String request = (char) c + readLine(in);
                int length = 0;
                for (String h = readLine(in); h.length() > 0; h = readLine(in)) {
                    if (h.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
                }
                String[] parts = request.split(" ");
                if (parts[0].equals("POST")) {
                    String body = new String(readN(in, length), LATIN1);
                    String reply;
                    try {
                        reply = answer(body, lastRead);
                    } catch (RuntimeException e) {
                        System.out.println("bad request " + body + ": " + e);
                        respond(out, 400, "text/plain", new byte[0]);
                        continue;
                    }
                    respond(out, 200, "text/plain", reply.getBytes(Charset.defaultCharset()));
                } else {
                    byte[] file = get(parts[1]);
                    if (file == null) System.out.println("not found: " + parts[1]);
                    if (file == null) respond(out, 404, "text/plain", new byte[0]);
                    else respond(out, 200, contentType(parts[1]), file);
                }
            }
        } catch (IOException | RuntimeException e) {
            if (!(e instanceof EOFException) && !(e instanceof SocketException)) System.out.println("connection: " + e);
        }
    }

    static void respond(OutputStream out, int status, String type, byte[] body) throws IOException {
        String text = status == 200 ? "OK" : status == 400 ? "Bad Request" : "Not Found";
        out.write(("HTTP/1.1 " + status + " " + text + "\r\nContent-Type: " + type + "\r\nContent-Length: "
                + body.length + "\r\n\r\n").getBytes(LATIN1));
        out.write(body);
        out.flush();
    }

    static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new EOFException();
            if (c != '\r') b.append((char) c);
        }
        return b.toString();
    }

    static byte[] readN(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        for (int i = 0; i < n; ) {
            int r = in.read(b, i, n - i);
            if (r < 0) throw new EOFException();
            i += r;
        }
        return b;
    }

    // ---- files ----

    static byte[] get(String target) throws IOException {
        String path = decode(target.indexOf('?') < 0 ? target : target.substring(0, target.indexOf('?')));
        String query = target.indexOf('?') < 0 ? "" : target.substring(target.indexOf('?') + 1);
        File f = file(path);
        if (f == null) return null;
        synchronized (PlcServer.class) {
            if (f.isFile()) {
                byte[] data = Files.readAllBytes(f.toPath());
                if (isLoginFile(f.getName()) && isEncoded(data)) {
                    byte[] text = new XorCipher((short) 0).decode(data);
                    Matcher m = Pattern.compile("index=(\\d+)").matcher(query);
                    return m.find() ? new XorCipher((short) (Integer.parseInt(m.group(1)) % 256)).encode(text) : data;
                }
                return data;
            }
            return zipped(f.getName());
        }
    }

    // the folder's file of that name, or null when the name leaves the folder
    static File file(String path) throws IOException {
        while (path.startsWith("/")) path = path.substring(1);
        if (path.length() == 0) return null;
        File f = new File(folder, path).getCanonicalFile();
        return f.toPath().startsWith(folder.toPath()) ? f : null;
    }

    // "<name>_<ext>.zip" of a folder file, built when that connection's visu_ini.xml turns compression on
    static byte[] zipped(String zipName) throws IOException {
        if (!zipName.endsWith(".zip")) return null;
        for (File f : folder.listFiles()) {
            String name = f.getName();
            if (!f.isFile() || !(name.replace('.', '_') + ".zip").equals(zipName)) continue;
            String ini = "visu_ini.xml";
            if (name.indexOf('|') >= 0 && name.lastIndexOf('.') > name.indexOf('|'))
                ini = "visu_ini" + name.substring(name.indexOf('|'), name.lastIndexOf('.')) + ".xml";
            if (!"true".equalsIgnoreCase(iniTag(ini, "compression"))) return null;
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(b)) {
                z.putNextEntry(new ZipEntry(name));
                z.write(Files.readAllBytes(f.toPath()));
                z.closeEntry();
            }
            return b.toByteArray();
        }
        return null;
    }

    static String decode(String path) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (c == '%' && i + 2 < path.length()) {
                b.write(Integer.parseInt(path.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                b.write(c);
            }
        }
        return new String(b.toByteArray(), LATIN1);
    }

    static String contentType(String target) {
        String t = target.toLowerCase();
        if (t.indexOf('?') >= 0) t = t.substring(0, t.indexOf('?'));
        if (t.endsWith(".xml")) return "text/xml";
        if (t.endsWith(".htm") || t.endsWith(".html")) return "text/html";
        if (t.endsWith(".bmp")) return "image/bmp";
        if (t.endsWith(".gif")) return "image/gif";
        if (t.endsWith(".jpg")) return "image/jpeg";
        if (t.endsWith(".zip")) return "application/zip";
        return "text/plain";
    }

    static String iniTag(String ini, String tag) throws IOException {
        File f = new File(folder, ini);
        if (!f.isFile()) return null;
        Matcher m = Pattern.compile("<" + tag + ">\\s*([^<]*?)\\s*</" + tag + ">").matcher(new String(Files.readAllBytes(f.toPath()), LATIN1));
        return m.find() ? m.group(1) : null;
    }

    // "area,offset,size,type" of a variable declared in that connection's visu_ini.xml
    static String[] iniVariable(String suffix, String name) throws IOException {
        File f = new File(folder, suffix.length() > 0 ? "visu_ini|" + suffix.toLowerCase() + ".xml" : "visu_ini.xml");
        if (!f.isFile()) return null;
        Matcher m = Pattern.compile("<variable\\s+name=\"\\.?" + Pattern.quote(name) + "\"[^>]*>\\s*([^<]*)</variable>",
                Pattern.CASE_INSENSITIVE).matcher(new String(Files.readAllBytes(f.toPath()), LATIN1));
        return m.find() ? m.group(1).trim().split("\\s*,\\s*") : null;
    }

    static boolean isLoginFile(String name) {
        return name.startsWith("webserver_login") || name.startsWith("weblogin");
    }

    static boolean isEncoded(byte[] data) {
        for (byte b : data) {
            if (b == '<') return false;
            if (b != ' ' && b != '\t' && b != '\r' && b != '\n') return true;
        }
        return false;
    }

    // newest modification time of the pages in the folder after the given one
    static long newestPage(long after) {
        long newest = after;
        for (File f : folder.listFiles()) {
            String n = f.getName();
            if (n.endsWith(".xml") && !n.startsWith("visu_ini") && !n.startsWith("error_ini") && !n.startsWith("alm_ini")
                    && !isLoginFile(n) && f.lastModified() > newest) newest = f.lastModified();
        }
        return newest;
    }

    // ---- requests ----

    static synchronized String answer(String body, List<String[]> lastRead) throws IOException {
        if (body.trim().length() == 0) return reload();
        List<String> t = fields(body);
        String kind = t.size() > 1 ? t.get(1) : "";
        switch (kind) {
            case "0": case "7": return read("", t, 2, lastRead, null);
            case "8": return read("", t, 3, lastRead, null);
            case "9": return read(t.get(2), t, 3, lastRead, null);
            case "b": {
                int id = Integer.parseInt(t.get(2));
                if (id < 0) id = nextClientId++;
                return read(t.get(5), t, 6, lastRead, "|" + id);
            }
            case "1": return write("", body, 2, -1);
            case "10": return write(t.get(2), body, 3, -1);
            case "c": return write(t.get(3), body, 4, Integer.parseInt(t.get(2)));
            case "a": return status(Integer.parseInt(t.get(2)), t.size() > 3 ? t.get(3) : "");
            case "5": return login(t.size() > 2 ? t.get(2) : "", t.size() > 3 ? t.get(3) : "");
            case "2": return recipes();
            case "3": return store(body);
            case "11": return storeEncoded(t);
            case "6": return history(t);
            case "d": return writeAccess(Integer.parseInt(t.get(2)), Integer.parseInt(t.get(3)));
            default:
                System.out.println("unknown request " + body);
                return "|0|";
        }
    }

    // the '|'-separated fields, empty ones kept; fields(|0|2|) = ["", "0", "2", ""]
    static List<String> fields(String body) {
        return new ArrayList<>(Arrays.asList(body.split("\\|", -1)));
    }

    // "|0|N|" + N items "i|area|offset|size|type|"; N = 0 on a fixed socket repeats the last list
    static String read(String suffix, List<String> t, int countField, List<String[]> lastRead, String head) {
        int n = Integer.parseInt(t.get(countField).trim());
        List<String[]> items = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            int p = countField + 1 + i * 5;
            items.add(new String[] {suffix, t.get(p + 1), t.get(p + 2), t.get(p + 3), t.get(p + 4)});
        }
        if (n == 0) items = new ArrayList<>(lastRead);
        else { lastRead.clear(); lastRead.addAll(items); }
        StringBuilder b = new StringBuilder(head == null ? "" : head);
        for (String[] item : items) {
            String v = value(item[0], item[1], item[2], Integer.parseInt(item[4].trim()));
            b.append('|').append(v.replace("|", RS_MARKER));
        }
        return b.append('|').toString();
    }

    static String value(String suffix, String area, String offset, int type) {
        String v = values.get(key(suffix, area, offset));
        // A value never written reads as "0", or as an empty text for type 8. Here only client
        // writes change what is read, unlike a PLC, whose running program also changes its own
        // memory.
        return v != null ? v : type == 8 ? "" : "0";
    }

    static String key(String suffix, String area, String offset) {
        return suffix.toLowerCase() + "|" + area.trim() + "," + offset.trim();
    }

    // "|1|N|" + N items "i|area|offset|size|type|value|", a '|' in a value doubled
    static String write(String suffix, String body, int countField, int clientId) {
        if (clientId >= 0 && writeAccessOwner >= 0 && writeAccessOwner != clientId) return "|0|";
        int pos = 0;
        for (int i = 0; i < countField + 1; i++) pos = body.indexOf('|', pos) + 1;   // after "|N|"
        int n = Integer.parseInt(fields(body).get(countField).trim());
        for (int i = 0; i < n; i++) {
            String[] f = new String[5];
            for (int k = 0; k < 5; k++) {
                int end = body.indexOf('|', pos);
                f[k] = body.substring(pos, end);
                pos = end + 1;
            }
            StringBuilder v = new StringBuilder();
            while (pos < body.length()) {
                char c = body.charAt(pos);
                if (c == '|' && pos + 1 < body.length() && body.charAt(pos + 1) == '|') { v.append('|'); pos += 2; }
                else if (c == '|') { pos++; break; }
                else { v.append(c); pos++; }
            }
            int type = Integer.parseInt(f[4].trim());
            String stored = typed(v.toString(), type, Integer.parseInt(f[3].trim()));
            values.put(key(suffix, f[1], f[2]), stored);
            System.out.println("write " + key(suffix, f[1], f[2]) + " type " + type + " = " + stored);
        }
        history.add(Map.entry(System.currentTimeMillis(), new HashMap<>(values)));
        return "|2|";
    }

    // the value as the PLC memory of that type holds it
    static String typed(String v, int type, int size) {
        v = v.trim();
        try {
            switch (type) {
                case 0: return v.equalsIgnoreCase("true") || (!v.equalsIgnoreCase("false") && Double.parseDouble(v) != 0) ? "1" : "0";
                case 6: return String.valueOf(Double.parseDouble(v));
                case 8: return size > 1 && v.length() > size - 1 ? v.substring(0, size - 1) : v;
                case 1: case 2: case 3: case 4: case 5: case 7: case 10: case 14: case 15: case 16: case 17:
                case 18: case 19: case 20:
                    return String.valueOf((long) Double.parseDouble(v));
                default: return v;
            }
        } catch (NumberFormatException e) {
            return type == 8 ? v : "0";
        }
    }

    // "|a|bits|suffix|": bit 1 download id, bit 2 PLC state (0 = running)
    static String status(int bits, String suffix) throws IOException {
        int stat = bits & 3;
        String id = iniTag(suffix.length() > 0 ? "visu_ini|" + suffix.toLowerCase() + ".xml" : "visu_ini.xml", "download-id");
        if ((stat & 1) != 0 && id == null) stat &= ~1;
        StringBuilder b = new StringBuilder("|" + stat + "|");
        if ((stat & 1) != 0) b.append(id).append('|');
        // The state part is always 0, that is running, in this server, whereas a PLC reports
        // whether it actually runs.
        if ((stat & 2) != 0) b.append("0|");
        return b.toString();
    }

    // "|5|user|password|" against the users of the stored login file
    static String login(String user, String password) throws IOException {
        for (Map<String, String> u : users()) {
            if (user.equals(u.get("username")) && password.equals(u.get("password")))
                return "|true|" + u.get("userid") + "|" + u.get("userlevel") + "|" + u.get("startvisu") + "|";
        }
        return "|false|";
    }

    static List<Map<String, String>> users() throws IOException {
        List<Map<String, String>> list = new ArrayList<>();
        for (String name : new String[] {"webserver_login.xml", "weblogin.xml"}) {
            File f = new File(folder, name);
            if (!f.isFile()) continue;
            byte[] data = Files.readAllBytes(f.toPath());
            if (isEncoded(data)) data = new XorCipher((short) 0).decode(data);
            Matcher m = Pattern.compile("<user>(.*?)</user>", Pattern.DOTALL).matcher(new String(data, LATIN1));
            while (m.find()) {
                Map<String, String> u = new HashMap<>();
                Matcher c = Pattern.compile("<(\\w+)>(.*?)</\\1>", Pattern.DOTALL).matcher(m.group(1));
                while (c.find()) u.put(c.group(1), unescape(c.group(2)).trim());
                list.add(u);
            }
            break;
        }
        return list;
    }

    static String unescape(String s) {
        Matcher m = Pattern.compile("&#(\\d+);").matcher(s);
        StringBuilder b = new StringBuilder();
        while (m.find()) m.appendReplacement(b, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1)))));
        m.appendTail(b);
        return b.toString();
    }

    static String recipes() {
        StringBuilder b = new StringBuilder("|");
        String[] names = folder.list();
        Arrays.sort(names);
        for (String n : names) if (n.toLowerCase().endsWith(".wtc")) b.append(n).append('|');
        return b.toString();
    }

    // "|3|file|content": a recipe or a plain login file
    static String store(String body) throws IOException {
        int start = body.indexOf('|', 3);
        File f = file(new File(body.substring(3, start)).getName());
        if (f == null) return "|0|";
        Files.write(f.toPath(), body.substring(start + 1).getBytes(LATIN1));
        System.out.println("stored " + f.getName());
        return "|2|";
    }

    // "|11|file|length|hex|seed": a login file encoded with XorCipher(seed), kept as XorCipher(0)
    static String storeEncoded(List<String> t) throws IOException {
        File f = file(new File(t.get(2)).getName());
        String hex = t.get(4).replaceAll("\\s", "");
        byte[] data = new byte[Integer.parseInt(t.get(3).trim())];
        if (f == null || hex.length() != data.length * 2) return "|0|";
        for (int i = 0; i < data.length; i++) data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        byte[] text = new XorCipher((short) (Integer.parseInt(t.get(5).trim()) % 256)).decode(data);
        Files.write(f.toPath(), new XorCipher((short) 0).encode(text));
        System.out.println("stored " + f.getName() + " encoded");
        return "|2|";
    }

    // "|6|file|alm or trd|count|date|time|mode": rows "date;time;name;value..." of the variables of the
    // trend that records the file, as they stood after each write, newest first before the time
    // (mode 2), else oldest first from it
    static String history(List<String> t) throws IOException {
        if (!t.get(3).equals("trd")) return "";
        List<String[]> trend = trendVariables(t.get(2));
        int count = Integer.parseInt(t.get(4).trim());
        long at = Long.parseLong(t.get(5).trim()) * 1000 + Long.parseLong(t.get(6).trim());
        boolean before = t.get(7).trim().equals("2");
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < history.size() && count > 0; i++) {
            Map.Entry<Long, Map<String, String>> row = history.get(before ? history.size() - 1 - i : i);
            long ms = row.getKey();
            if (before ? ms > at : ms < at) continue;
            long day = Math.floorDiv(ms, 86400000L);
            b.append(day * 86400).append(';').append(ms - day * 86400000L);
            for (String[] v : trend) {
                String value = row.getValue().get(key("", v[1], v[2]));
                b.append(';').append(v[0]).append(';').append(value != null ? value : "0");
            }
            b.append('\n');
            count--;
        }
        return b.toString();
    }

    // {name, area, offset} of each variable of the trend element whose <database><file> names the
    // file, in the order of its curves, as the page that holds it declares them
    static List<String[]> trendVariables(String file) throws IOException {
        List<String[]> list = new ArrayList<>();
        for (File f : folder.listFiles()) {
            if (!f.getName().endsWith(".xml")) continue;
            String page = new String(Files.readAllBytes(f.toPath()), LATIN1);
            Matcher e = Pattern.compile("<element type=\"trend\">(.*?)</element>", Pattern.DOTALL).matcher(page);
            while (e.find()) {
                if (!e.group(1).matches("(?s).*<database>\\s*<file>\\s*" + Pattern.quote(file) + "\\s*</file>.*")) continue;
                Matcher v = Pattern.compile("<trend-variable>\\s*<expr>\\s*<var>([^<]*)</var>").matcher(e.group(1));
                while (v.find()) {
                    Matcher d = Pattern.compile("<variable\\s+name=\"" + Pattern.quote(v.group(1).trim()) + "\"[^>]*>\\s*([^<]*)</variable>",
                            Pattern.CASE_INSENSITIVE).matcher(page);
                    if (d.find()) {
                        String[] a = d.group(1).trim().split("\\s*,\\s*");
                        list.add(new String[] {v.group(1).trim(), a[0], a[1]});
                    }
                }
                return list;
            }
        }
        return list;
    }

    // "|d|k|id|": 0 request, 1 release, 2 release for everyone; the owner goes to currentwriteaccessclientid
    static String writeAccess(int kind, int id) throws IOException {
        if (kind == 0 && writeAccessOwner < 0) writeAccessOwner = id;
        else if (kind == 1 && writeAccessOwner == id || kind == 2) writeAccessOwner = -1;
        String[] v = iniVariable("", "currentwriteaccessclientid");
        if (v != null && v.length >= 2) values.put(key("", v[0], v[1]), String.valueOf(writeAccessOwner));
        System.out.println("write access " + kind + " by " + id + ": owner " + writeAccessOwner);
        return "|" + writeAccessOwner + "|";
    }

    // reload poll: the page changed in the folder since the last poll, if any
    static String reload() {
        long newest = newestPage(reloadSeen);
        if (newest == reloadSeen) return "";
        reloadSeen = newest;
        for (File f : folder.listFiles()) {
            if (f.lastModified() == newest && f.getName().endsWith(".xml")) return "<response><file n=\"" + f.getName() + "\"></response>\n";
        }
        return "";
    }
}
