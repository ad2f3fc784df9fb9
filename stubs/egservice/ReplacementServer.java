/*
 * A small working replacement of the app's web service (questions, student profile, email record,
 * more apps, icons and question images), for tests and local runs. It is not part of the app.
 *
 * Point the JVM's proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=<port>) at it: requests
 * then arrive with absolute URIs, and routing uses only the path, so the host names in the app's
 * code do not matter. Plain origin-form paths work too. Routes (paths are case-insensitive):
 *   GET  /EGService/api/Question?topic=&subject=&noOfQstns=  JSON array of questions
 *   GET  /EGService/api/MoreApps                             JSON array of apps (moreapps.json)
 *   POST /EGService/api/EmailUpdate/       form params  201, Location: .../EmailUpdate/<id>
 *   PUT  /EGService/api/EmailUpdate/<id>   form params  200 (404 for an unknown id)
 *   POST /EGService/api/studentprofile/    JSON body    200, body: the new id as plain text
 *   PUT  /EGService/api/studentprofile/<id> JSON body   200, body: the id (404 for an unknown id)
 *   GET  /icons/<name>.png, /images/<name>.png          generated solid-colour PNGs (known names)
 *   anything else                                       404
 *
 * questions.json (a class-path resource next to this class) is an array of groups
 * {"subject","topic","p"?,"questions":[{"q":text,"p"?:passage,"a":[answers],"c":correct index}]}.
 * A group's "p" is the passage of each of its questions that has none. Question ids are 1, 2, ...
 * in file order, and answer k (from 1) of question n has id n*10+k. Topic and subject match
 * case-insensitively with "&" read as "and"; an empty topic (or subject) matches any.
 */
package egservice;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ReplacementServer {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String API = "/egservice/api/";
    /** Served PNGs (lower-case path → colour). */
    private static final Map<String, Integer> PNG_COLOURS = Map.of(
            "/icons/icon1.png", 0x3366CC, "/icons/icon2.png", 0xCC6633, "/icons/icon3.png", 0x33AA55,
            "/images/q1.png", 0x2255DD, "/images/q2.png", 0x55AA33);

    /** Stored student profiles: id → JSON body as received. */
    public final Map<String, String> profiles = new ConcurrentHashMap<>();
    /** Stored email records: id → form params. */
    public final Map<String, Map<String, String>> emailRecords = new ConcurrentHashMap<>();

    private final AtomicInteger nextProfileId = new AtomicInteger(1);
    private final AtomicInteger nextEmailId = new AtomicInteger(1);
    private final List<String[]> keys = new ArrayList<>(); // {subject, topic} per question, normalized
    private final List<JsonNode> questions = new ArrayList<>();
    private final byte[] moreApps;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ReplacementServer(int port) throws IOException {
        loadQuestions();
        moreApps = JSON.writeValueAsBytes(JSON.readTree(resource("moreapps.json")));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public static ReplacementServer start(int port) throws IOException {
        ReplacementServer s = new ReplacementServer(port);
        s.server.start();
        return s;
    }

    public int getPort() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        ReplacementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("ReplacementServer listening on 127.0.0.1:" + s.getPort());
    }

    private static InputStream resource(String name) throws IOException {
        InputStream in = ReplacementServer.class.getResourceAsStream(name);
        if (in == null) throw new IOException("missing class-path resource egservice/" + name);
        return in;
    }

    private void loadQuestions() throws IOException {
        for (JsonNode group : JSON.readTree(resource("questions.json"))) {
            for (JsonNode q : group.get("questions")) {
                int id = questions.size() + 1;
                ObjectNode out = JSON.createObjectNode().put("Id", id);
                JsonNode passage = q.has("p") ? q.get("p") : group.get("p");
                out.put("Passage", passage == null ? null : passage.asText());
                out.put("QuestionText", q.get("q").asText());
                ArrayNode answers = out.putArray("Answers");
                for (int k = 0; k < q.get("a").size(); k++) {
                    answers.addObject().put("Id", id * 10 + k + 1).put("AnswerText", q.get("a").get(k).asText())
                            .put("IsCorrect", k == q.get("c").asInt()).putNull("Passage");
                }
                questions.add(out);
                keys.add(new String[] {norm(group.get("subject").asText()), norm(group.get("topic").asText())});
            }
        }
    }

    private static String norm(String s) {
        return s == null ? "" : s.replace("&", "and").trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI(); // may be absolute (proxy form): only path and query are used
            String path = uri.getRawPath() == null ? "/" : uri.getRawPath().toLowerCase(Locale.ROOT);
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.endsWith("/") && path.length() > 1) path = path.substring(0, path.length() - 1);
            String rest = path.startsWith(API) ? path.substring(API.length()) : null;
            if ("GET".equals(method) && "question".equals(rest)) {
                send(ex, 200, "application/json; charset=utf-8", questions(params(uri.getRawQuery())));
            } else if ("GET".equals(method) && "moreapps".equals(rest)) {
                send(ex, 200, "application/json; charset=utf-8", moreApps);
            } else if ("POST".equals(method) && "emailupdate".equals(rest)) {
                String id = String.valueOf(nextEmailId.getAndIncrement());
                emailRecords.put(id, params(new String(body, StandardCharsets.UTF_8)));
                ex.getResponseHeaders().set("Location", "http://" + host(ex) + "/EGService/api/EmailUpdate/" + id);
                send(ex, 201, "application/json; charset=utf-8", JSON.writeValueAsBytes(emailRecords.get(id)));
            } else if ("PUT".equals(method) && rest != null && rest.startsWith("emailupdate/")) {
                String id = rest.substring("emailupdate/".length());
                Map<String, String> p = params(new String(body, StandardCharsets.UTF_8));
                boolean known = emailRecords.computeIfPresent(id, (k, old) -> p) != null;
                send(ex, known ? 200 : 404, "text/plain; charset=utf-8", new byte[0]);
            } else if ("POST".equals(method) && "studentprofile".equals(rest)) {
                String json = jsonOrNull(body);
                if (json == null) { send(ex, 400, "text/plain; charset=utf-8", "bad JSON".getBytes()); return; }
                String id = String.valueOf(nextProfileId.getAndIncrement());
                profiles.put(id, json);
                send(ex, 200, "text/plain; charset=utf-8", id.getBytes(StandardCharsets.UTF_8));
            } else if ("PUT".equals(method) && rest != null && rest.startsWith("studentprofile/")) {
                String id = rest.substring("studentprofile/".length()), json = jsonOrNull(body);
                if (json == null) { send(ex, 400, "text/plain; charset=utf-8", "bad JSON".getBytes()); return; }
                boolean known = profiles.computeIfPresent(id, (k, old) -> json) != null;
                send(ex, known ? 200 : 404, "text/plain; charset=utf-8", known ? id.getBytes() : new byte[0]);
            } else if ("GET".equals(method) && PNG_COLOURS.containsKey(path)) {
                send(ex, 200, "image/png", png(PNG_COLOURS.get(path), path.startsWith("/icons/") ? 48 : 96, path.startsWith("/icons/") ? 48 : 32));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes());
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            if (ex.getResponseCode() == -1) send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private byte[] questions(Map<String, String> p) throws IOException {
        String subject = norm(p.get("subject")), topic = norm(p.get("topic"));
        int max;
        try { max = Integer.parseInt(p.getOrDefault("noOfQstns", "10").trim()); } catch (NumberFormatException e) { max = 10; }
        ArrayNode out = JSON.createArrayNode();
        for (int i = 0; i < questions.size() && out.size() < max; i++) {
            String[] k = keys.get(i);
            if ((subject.isEmpty() || subject.equals(k[0])) && (topic.isEmpty() || topic.equals(k[1]))) out.add(questions.get(i));
        }
        return JSON.writeValueAsBytes(out);
    }

    /** Parses "a=1&b=x+y" (query string or form body), URL-decoding names and values as UTF-8. */
    private static Map<String, String> params(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String jsonOrNull(byte[] body) {
        String s = new String(body, StandardCharsets.UTF_8);
        try { return JSON.readTree(s).isObject() ? s : null; } catch (IOException e) { return null; }
    }

    private static String host(HttpExchange ex) {
        String h = ex.getRequestURI().getRawAuthority();
        if (h == null) h = ex.getRequestHeaders().getFirst("Host");
        return h == null ? "quizhub.example" : h;
    }

    private static byte[] png(int rgb, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}
