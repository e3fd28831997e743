// Stand-in for the app's server, which is not reachable: a small local HTTP server,
// used by the tests and the start, that answers the app's API calls from
// stubs/standin/api-data.json. It acts as an HTTP proxy (see useAsProxy), so
// requests to any host reach it; routing is by path only.
// Plain sockets rather than com.sun.net.httpserver: the JDK client sends raw UTF-8
// in the request line (e.g. label=阅读), which HttpServer rejects with a 400.
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers the app's API calls over HTTP on a loopback port the system picks, with replies built
 * from a JSON data file rather than from the app's server. The constructor reads that file, loads
 * the placeholder image and builds the course rows and their show.json rows once. After that, an
 * accept loop on the pool hands each connection to serve, which parses one request, records POST
 * bodies and passes the path and decoded query to route. Whatever route returns is written out by
 * json.
 */
public final class ApiStandIn {
    private static final String DEFAULT_DATA = "stubs/standin/api-data.json";

    private final ServerSocket server;
    private final ExecutorService pool;
    private final Map<String, Object> data;
    private final byte[] png;
    private final List<Map<String, Object>> courses = new ArrayList<>();   // list rows
    private final Map<Integer, Map<String, Object>> shows = new HashMap<>(); // show.json rows
    private final List<String> posts = new CopyOnWriteArrayList<>();

    private ApiStandIn(Path dataFile) throws IOException {
        data = map(new Reader(Files.readString(dataFile, StandardCharsets.UTF_8)).value());
        Path img = dataFile.resolveSibling("placeholder.png");
        png = Files.readAllBytes(Files.exists(img) ? img : Path.of("stubs/standin/placeholder.png"));
        buildCourses();
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        });
    }

    public static ApiStandIn start() throws IOException {
        ApiStandIn s = new ApiStandIn(Path.of(System.getProperty("standin.data", DEFAULT_DATA)));
        s.pool.execute(() -> {
            while (!s.server.isClosed()) {
                try {
                    Socket c = s.server.accept();
                    s.pool.execute(() -> s.serve(c));
                } catch (IOException | RuntimeException e) { /* closed by stop() or pool shut down */ }
            }
        });
        return s;
    }

    public int port() { return server.getLocalPort(); }

    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public void stop() {
        try { server.close(); } catch (IOException ignored) { }
        pool.shutdownNow();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public List<String> posts() { return posts; }

    public static void main(String[] args) throws Exception {
        ApiStandIn s = start();
        System.out.println(s.port());
        while (true) Thread.sleep(60_000);
    }

    // ---- the course rows, built from topics x sections x question counts ----

    private void buildCourses() {
        List<Object> topics = list(data.get("topics")), sections = list(data.get("sections"));
        List<Object> teachers = list(data.get("teachers")), durations = list(data.get("durations"));
        int id = 0;
        for (int t = 0; t < topics.size(); t++) {
            Map<String, Object> topic = map(topics.get(t));
            for (int s = 0; s < sections.size(); s++) {
                List<Object> sec = list(sections.get(s));
                Map<String, Object> teacher = map(teachers.get((t + s) % teachers.size()));
                // Course rows are generated, one per question number up to the section's count, so
                // ids run 1, 2, 3 and so on in topic, section and question order. For example, two
                // topics, each with sections of counts 3 and 2, give ids 1 to 10.
                for (int n = 1; n <= num(sec.get(2)); n++) {
                    id++;
                    Map<String, Object> c = obj("id", id, "topic_number", topic.get("topic"), "class_name", sec.get(0),
                            "case_number", "第" + n + "题", "label", sec.get(1),
                            "duration", durations.get((id - 1) % durations.size()), "teacher_name", teacher.get("name"),
                            "upload", topic.get("upload"), "picture", teacher.get("picture"));
                    courses.add(c);
                    shows.put(id, obj("id", id, "audio", fill("audio", c), "ppt", fill("ppt", c),
                            "video", fill("video", c), "essay", fill("essay", c), "teacher", teacher.get("name"),
                            "label", sec.get(1), "category", sec.get(0), "upload", topic.get("upload"),
                            "introduce", fill("introduce", c)));
                }
            }
        }
    }

    /** The data's template for key filled in for course c, or "" if the data lists c's id under empty.key. */
    private String fill(String key, Map<String, Object> c) {
        int id = num(c.get("id"));
        // Fields whose course id the data lists under empty.key come back as "" instead of filled
        // templates.
        if (list(map(data.get("empty")).get(key)).stream().anyMatch(x -> num(x) == id)) return "";
        String s = (String) map(data.get("templates")).get(key);
        String[][] names = {{"id", "id"}, {"topic", "topic_number"}, {"label", "label"}, {"section", "class_name"},
                {"case", "case_number"}, {"teacher", "teacher_name"}};
        for (String[] n : names) s = s.replace("{" + n[0] + "}", String.valueOf(c.get(n[1])));
        return s;
    }

    /** The courses of one section; a missing (null) parameter matches nothing. */
    private List<Map<String, Object>> section(String topic, String label, String section) {
        return courses.stream().filter(c -> c.get("topic_number").equals(topic) && c.get("label").equals(label)
                && c.get("class_name").equals(section)).toList();
    }

    // ---- HTTP ----

    /** One request per connection (answers carry Connection: close). */
    private void serve(Socket sock) {
        try (sock) {
            sock.setSoTimeout(10_000);
            InputStream in = new BufferedInputStream(sock.getInputStream());
            OutputStream out = sock.getOutputStream();
            String[] line = readLine(in).split(" ");
            int length = 0;
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                String name = h.substring(0, Math.max(0, h.indexOf(':'))).trim().toLowerCase();
                String value = h.substring(h.indexOf(':') + 1).trim();
                if (name.equals("content-length")) length = Integer.parseInt(value);
                if (name.equals("expect") && value.equalsIgnoreCase("100-continue"))
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            }
            String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
            String target = line.length > 1 ? line[1] : "/";
            int scheme = target.indexOf("://");   // proxy form: http://host/path?query
            if (scheme >= 0) {
                int slash = target.indexOf('/', scheme + 3);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            int qm = target.indexOf('?');
            String path = qm < 0 ? target : target.substring(0, qm);
            // Each POST is only appended to posts as path, "?" and the decoded body; nothing is
            // stored or acted on.
            if (line[0].equals("POST")) posts.add(path + "?" + URLDecoder.decode(body, StandardCharsets.UTF_8));
            String lower = path.toLowerCase();
            // Any path ending in an image extension, for any host and any name, gets the same
            // placeholder bytes labelled image/png.
            if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
                send(out, 200, "image/png", png);
                return;
            }
            Object answer;
            try {
                answer = route(path, query(qm < 0 ? null : target.substring(qm + 1)));
            } catch (RuntimeException e) {
                answer = null;
            }
            // Both an unknown path and a route that throws get status 404 with an empty JSON
            // object, so the two cases look the same to the client.
            send(out, answer == null ? 404 : 200, "application/json; charset=utf-8",
                    json(answer == null ? Map.of() : answer).getBytes(StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            // a broken or malformed request: nothing sensible to answer
        }
    }

    /** Reads one header line; bytes are UTF-8 (raw UTF-8 in the request line is common). */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new IOException("connection closed");
            if (c != '\r') b.write(c);
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    private static void send(OutputStream out, int status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private Object route(String path, Map<String, String> q) {
        switch (path) {
            case "/courses/topic_number.json": {
                List<Object> out = new ArrayList<>();
                for (Object t : list(data.get("topics"))) out.add(Map.of("topic_number", map(t).get("topic")));
                return Map.of("data", out);
            }
            case "/courses/find_img_url.json": {
                Map<String, Object> banner = map(data.get("banner"));
                int id = num(banner.get("id"));
                if (id < 1 || id > courses.size()) return null;
                Map<String, Object> b = new LinkedHashMap<>(courses.get(id - 1));
                b.put("img_url", banner.get("img_url"));
                int n = section((String) b.get("topic_number"), (String) b.get("label"),
                        (String) b.get("class_name")).size();
                return obj("response", 200, "count", n, "data", List.of(b));
            }
            case "/articles/top_articles.json":
                return Map.of("articles", articles().stream().filter(a -> num(a.get("top")) == 1).toList());
            case "/articles.json": {
                List<Map<String, Object>> all = articles();
                int page = intOr(q.get("page"), 1), per = intOr(q.get("per_page"), 10);
                int from = Math.max(0, (page - 1) * per), to = Math.min(all.size(), page * per);
                return Map.of("articles", from < to ? all.subList(from, to) : List.of());
            }
            case "/api/v1/courses/case_number":
                return Map.of("count", section(q.get("topic"), q.get("label"), q.get("section")).size());
            case "/api/v1/courses/select_result": {
                List<Map<String, Object>> found = section(q.get("topic"), q.get("label"), q.get("section")).stream()
                        .filter(c -> c.get("case_number").equals(q.get("case"))).toList();
                return obj("count", found.size(), "data", found);
            }
            case "/courses/show.json":
                return shows.get(intOr(q.get("id"), -1));
            case "/version_manages/version_update.json":
                return map(data.get("version")).get(q.getOrDefault("number", ""));
            case "/more_apps/category.json": {
                Object apps = map(data.get("apps")).get(q.getOrDefault("label", ""));
                return Map.of("apps", apps == null ? List.of() : apps);
            }
            // This call always answers response 200, whatever was sent.
            case "/api/v1/analyses/create":
                return Map.of("response", 200);
            default:
                return null;
        }
    }

    /** All articles, the top ones first, then by data_time descending (then id descending). */
    private List<Map<String, Object>> articles() {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Object a : list(data.get("articles"))) all.add(map(a));
        all.sort(Comparator.<Map<String, Object>>comparingInt(a -> -num(a.get("top")))
                .thenComparing(a -> (String) a.get("data_time"), Comparator.reverseOrder())
                .thenComparing(a -> -num(a.get("id"))));
        return all;
    }

    /** Decodes a query that may hold percent-escapes (UTF-8) or already-decoded raw characters. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static int intOr(String s, int def) {
        try { return s == null ? def : Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return def; }
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) { return o == null ? Map.of() : (Map<String, Object>) o; }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) { return o == null ? List.of() : (List<Object>) o; }

    private static int num(Object o) { return o == null ? 0 : ((Number) o).intValue(); }

    // ---- JSON out ----

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o instanceof Map<?, ?> m) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : m.entrySet()) {
                sb.append(sep);
                quote(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (o instanceof List<?> l) {
            sb.append('[');
            for (int i = 0; i < l.size(); i++) { if (i > 0) sb.append(','); write(sb, l.get(i)); }
            sb.append(']');
        } else if (o instanceof String s) {
            quote(sb, s);
        } else {
            sb.append(o); // numbers, booleans, null
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        sb.append('"');
    }

    // ---- JSON in: a minimal reader for the data file ----

    private static final class Reader {
        private final String s;
        private int i;

        Reader(String s) { this.s = s; }

        Object value() {
            char c = peek();
            if (c == '{' || c == '[') {
                char close = c == '{' ? '}' : ']';
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                i++;
                while (peek() != close) {
                    if (close == '}') {
                        String k = string();
                        expect(':');
                        m.put(k, value());
                    } else {
                        l.add(value());
                    }
                    if (peek() != ',') break;
                    i++;
                }
                expect(close);
                return close == '}' ? m : l;
            }
            if (c == '"') return string();
            for (String w : new String[] {"true", "false", "null"})
                if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new IllegalArgumentException("bad JSON in stand-in data at offset " + i);
            return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    if ("bfnrt".indexOf(c) >= 0) c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                    else if (c == 'u') { c = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; }
                }
                sb.append(c);
            }
            return sb.toString();
        }

        private void expect(char c) {
            if (peek() != c) throw new IllegalArgumentException("bad JSON in stand-in data at offset " + i);
            i++;
        }

        private char peek() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            return i < s.length() ? s.charAt(i) : 0;
        }
    }
}
