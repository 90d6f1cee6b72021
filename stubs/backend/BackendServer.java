// A stand-in for the app's backend (dictionary, reports, update, speech, Vosk model) and the OpenAI-compatible
// AI service, for runs and tests on loopback (JDK HttpServer on 127.0.0.1, free port).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.zip.*;

public class BackendServer {
    public static class Entry {
        public String zh, tet;
        public long ts;

        public Entry(String zh, String tet, long ts) {
            this.zh = zh;
            this.tet = tet;
            this.ts = ts;
        }
    }

    public volatile String apiKey = "test-key";
    public volatile int versionCode = 1;
    public volatile boolean refuseReports;
    public volatile String lastCookie;
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    public final List<Entry> dictionary = new CopyOnWriteArrayList<>();
    public final List<String> reports = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> bodies = new ConcurrentHashMap<>();
    private final Queue<Object[]> forced = new ConcurrentLinkedQueue<>();
    private final SecureRandom random = new SecureRandom();
    private final File workDir;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private BackendServer(File workDir) throws IOException {
        this.workDir = workDir;
        workDir.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                send(ex, 500, "application/json", json("error", e.toString()));
            } finally {
                ex.close();
            }
        });
        server.setExecutor(pool);
    }

    public static BackendServer start(File workDir) throws IOException {
        BackendServer b = new BackendServer(workDir);
        b.server.start();
        return b;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The next chat/completions call gets this reply instead of a translation. */
    public void failNext(int status, String body) {
        forced.add(new Object[]{status, body});
    }

    public String lastBody(String path) {
        return bodies.get(path);
    }

    private void handle(HttpExchange ex) throws Exception {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(method + " " + path);
        bodies.put(path, body);
        lastCookie = ex.getRequestHeaders().getFirst("Cookie");
        if (lastCookie == null) ex.getResponseHeaders().add("Set-Cookie", "session=" + new java.math.BigInteger(64, random).toString(16) + "; Path=/");
        String route = method + " " + path;
        if (route.equals("POST /v1/chat/completions")) {
            Object[] f = forced.poll();
            // A queued reply goes out before the key is checked, unlike a real OpenAI-compatible
            // service, which rejects a bad key with 401 first.
            if (f != null) send(ex, (Integer) f[0], "application/json", (String) f[1]);
            else if (!("Bearer " + apiKey).equals(ex.getRequestHeaders().getFirst("Authorization")))
                send(ex, 401, "application/json", "{\"error\":{\"message\":\"invalid api key\"}}");
            else send(ex, 200, "application/json", chat(JsonParser.parseString(body).getAsJsonObject()));
        } else if (route.equals("GET /v1") || route.equals("GET /v1/")) {
            send(ex, 200, "application/json", "{}");
        } else if (route.equals("GET /dictionary")) {
            Matcher m = Pattern.compile("(?:^|&)since=(\\d+)").matcher(String.valueOf(ex.getRequestURI().getQuery()));
            long since = m.find() ? Long.parseLong(m.group(1)) : 0;
            JsonArray out = new JsonArray();
            for (Entry e : dictionary) {
                if (e.ts > since) {
                    JsonObject o = new JsonObject();
                    o.addProperty("zh", e.zh);
                    o.addProperty("tet", e.tet);
                    o.addProperty("ts", e.ts);
                    out.add(o);
                }
            }
            send(ex, 200, "application/json", out.toString());
        } else if (route.equals("POST /dictionary")) {
            JsonObject o = JsonParser.parseString(body).getAsJsonObject();
            dictionary.add(new Entry(o.get("zh").getAsString(), o.get("tet").getAsString(), System.currentTimeMillis()));
            send(ex, 200, "application/json", "{\"ok\":true}");
        } else if (route.equals("POST /reports")) {
            if (refuseReports) {
                send(ex, 500, "application/json", json("error", "reports refused"));
            } else {
                reports.add(body);
                send(ex, 200, "application/json", "{\"ok\":true}");
            }
        } else if (route.equals("GET /update.json")) {
            JsonObject o = new JsonObject();
            o.addProperty("versionCode", versionCode);
            o.addProperty("versionName", "1." + versionCode);
            o.addProperty("url", url() + "/app.apk");
            o.addProperty("notes", "Version 1." + versionCode + " from the loopback backend");
            send(ex, 200, "application/json", o.toString());
        } else if (route.equals("GET /app.apk")) {
            ByteArrayOutputStream apk = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(apk)) {
                zip.putNextEntry(new ZipEntry("version.txt"));
                zip.write(("versionCode=" + versionCode + "\n").getBytes(StandardCharsets.UTF_8));
            }
            send(ex, 200, "application/vnd.android.package-archive", apk.toByteArray());
        } else if (route.equals("POST /tts")) {
            tts(ex, JsonParser.parseString(body).getAsJsonObject().get("text").getAsString());
        } else if (path.equals("/vosk-model.zip") && (method.equals("GET") || method.equals("HEAD"))) {
            model(ex, method.equals("HEAD"));
        } else {
            send(ex, 404, "application/json", json("error", "not found: " + route));
        }
    }

    private String chat(JsonObject req) {
        String system = "", user = "";
        for (JsonElement m : req.getAsJsonArray("messages")) {
            JsonObject o = m.getAsJsonObject();
            String role = o.get("role").getAsString(), content = o.get("content").getAsString();
            if (role.equals("system")) system = content;
            else if (role.equals("user")) user = content;
        }
        JsonObject message = new JsonObject();
        message.addProperty("role", "assistant");
        // The answer comes from translate(), which uses the system prompt's own arrow examples and
        // word pairs instead of a language model, so only listed words change; for example, a
        // system line "hau=我" turns the user text "hau" into "我".
        message.addProperty("content", translate(system, user));
        JsonObject choice = new JsonObject();
        choice.addProperty("index", 0);
        choice.add("message", message);
        choice.addProperty("finish_reason", "stop");
        JsonArray choices = new JsonArray();
        choices.add(choice);
        JsonObject out = new JsonObject();
        // The reply carries only id, object, model and choices; OpenAI chat completion responses
        // also include created and usage.
        out.addProperty("id", "chatcmpl-" + Long.toHexString(random.nextLong() >>> 1));
        out.addProperty("object", "chat.completion");
        out.addProperty("model", req.has("model") ? req.get("model").getAsString() : "");
        out.add("choices", choices);
        return out.toString();
    }

    private static final String CJK = "\\u3000-\\u303f\\u3400-\\u9fff\\uff00-\\uffef";

    /** Example lines `A → B` (whole text), else longest-match substitution by the prompt's pairs. */
    static String translate(String system, String text) {
        String t = text.trim();
        Map<String, String> pairs = new LinkedHashMap<>(), back = new LinkedHashMap<>();
        for (String line : system.split("\n")) {
            line = line.trim();
            int arrow = line.indexOf(" → ");
            if (arrow > 0) {
                String a = line.substring(0, arrow).trim(), b = line.substring(arrow + 3).trim();
                if (a.equals(t)) return b;
                pairs.putIfAbsent(a, b);
                continue;
            }
            for (String seg : line.split("[｜，]")) {
                for (String part : seg.indexOf('=') != seg.lastIndexOf('=') ? seg.trim().split("\\s+") : new String[]{seg}) {
                    int eq = part.indexOf('=');
                    if (eq < 0) continue;
                    String k = part.substring(0, eq).replaceAll("[（(].*?[）)]", "").replaceAll("^.*[：:]", "").replaceAll("^-\\s*", "").trim();
                    String v = part.substring(eq + 1).replaceAll("[（(].*$", "").replaceAll("[。；;]+$", "").trim().split("/")[0].trim();
                    if (k.isEmpty() || v.isEmpty()) continue;
                    for (String key : k.split("/")) {
                        pairs.putIfAbsent(key.trim(), v);
                        back.putIfAbsent(v, key.trim());
                    }
                }
            }
        }
        back.forEach(pairs::putIfAbsent);
        List<String> keys = new ArrayList<>(pairs.keySet());
        keys.sort((a, b) -> b.length() - a.length());
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < t.length(); ) {
            String hit = null;
            for (String k : keys) {
                if (t.regionMatches(true, i, k, 0, k.length())
                        && (!latin(k.charAt(0)) || i == 0 || !latin(t.charAt(i - 1)))
                        && (!latin(k.charAt(k.length() - 1)) || i + k.length() == t.length() || !latin(t.charAt(i + k.length())))) {
                    hit = k;
                    break;
                }
            }
            if (hit == null) {
                out.append(t.charAt(i++));
            } else {
                out.append(' ').append(pairs.get(hit)).append(' ');
                i += hit.length();
            }
        }
        String s = out.toString().replaceAll("\\s+", " ").replaceAll("(?<=[" + CJK + "]) (?=[" + CJK + "])", "")
                .replaceAll(" (?=[,.?!;:])", "").trim();
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private static boolean latin(char c) {
        return c < 0x3000 && Character.isLetter(c);
    }

    private void tts(HttpExchange ex, String text) throws Exception {
        File wav = File.createTempFile("tts", ".wav", workDir);
        try {
            Process p = new ProcessBuilder("espeak-ng", "-w", wav.getPath(), text).redirectErrorStream(true).start();
            String log = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0 || wav.length() == 0) send(ex, 500, "application/json", json("error", "espeak-ng failed: " + log));
            else send(ex, 200, "audio/wav", Files.readAllBytes(wav.toPath()));
        } finally {
            wav.delete();
        }
    }

    /** Stored entries of pseudo-random bytes, so the download is really over 1,000,000 bytes. */
    private synchronized File modelZip() throws IOException {
        File f = new File(workDir, "vosk-model.zip");
        if (f.exists()) return f;
        File tmp = new File(workDir, "vosk-model.zip.tmp");
        Random r = new Random(22);
        Object[][] entries = {{"am/final.mdl", 600_000}, {"conf/model.conf", 0}, {"graph/HCLr.fst", 300_000},
                {"graph/Gr.fst", 200_000}, {"graph/disambig_tid.int", 4_000}};
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(tmp))) {
            for (Object[] e : entries) {
                byte[] data = new byte[(Integer) e[1]];
                r.nextBytes(data);
                if (data.length == 0) data = "--sample-frequency=16000\n--endpoint.rule2.min-trailing-silence=0.5\n".getBytes(StandardCharsets.UTF_8);
                ZipEntry z = new ZipEntry("vosk-model-small-cn-0.22/" + e[0]);
                CRC32 crc = new CRC32();
                crc.update(data);
                z.setMethod(ZipEntry.STORED);
                z.setSize(data.length);
                z.setCrc(crc.getValue());
                zip.putNextEntry(z);
                zip.write(data);
            }
        }
        if (!tmp.renameTo(f)) throw new IOException("cannot write " + f);
        return f;
    }

    private void model(HttpExchange ex, boolean head) throws Exception {
        File f = modelZip();
        long len = f.length(), from = 0;
        Matcher m = Pattern.compile("bytes=(\\d+)-").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        int status = 200;
        ex.getResponseHeaders().set("Content-Type", "application/zip");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        // Only the start of a Range is read, so bytes=100-199 is still served from byte 100 to the
        // end, whereas an HTTP server honouring the range would send just those bytes.
        if (m.find()) {
            from = Long.parseLong(m.group(1));
            if (from >= len) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (len - 1) + "/" + len);
        }
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(len - from));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, len - from);
        try (InputStream in = new FileInputStream(f)) {
            in.skipNBytes(from);
            in.transferTo(ex.getResponseBody());
        }
    }

    private static String json(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o.toString();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
