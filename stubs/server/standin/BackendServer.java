/*
 * Stand-in for the company's backend server, which can't be had here: a small HTTP server on
 * 127.0.0.1 that answers the app's `<Handler>.ashx?type=Product&action=<Action>` calls (the JSON
 * envelope in the `req` field, answered as {"IsSuccess","ResultCode","Message","Data"}), the
 * upload paths v1/image, v1/file and v1/audio, the files it stored (a file at an address ending in
 * its own name) and the web pages the app opens (plain HTML, for the session its login cookie
 * JITSESSIONID names). Its data lives in memory, seeded from seed.json beside it. Each handler's
 * actions are registered by a class of its own.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class BackendServer {

    /** One action of one handler: returns the Data of a successful answer, or throws Fail. */
    public interface Action {
        Object run(Request request) throws Fail;
    }

    /** A refused request: answered with IsSuccess false and this message. */
    public static class Fail extends Exception {
        public Fail(String message) {
            super(message);
        }
    }

    /** Data answered with a message beside it (IsSuccess true). */
    public static class Reply {
        final Object data;
        final String message;

        public Reply(Object data, String message) {
            this.data = data;
            this.message = message;
        }
    }

    /**
     * What a call carries: the handler and action, the envelope and its Parameters, for a
     * multipart call the address the stand-in now serves its file part at and its bytes, and the
     * user of the caller's session; an action that opens a session sets its cookie.
     */
    public static class Request {
        public final String handler;
        public final String action;
        public final JsonObject envelope;
        public final JsonObject params;
        public String file;
        public byte[] fileBody;
        public String sessionUser;
        public String cookie;

        Request(String handler, String action, JsonObject envelope) {
            this.handler = handler;
            this.action = action;
            this.envelope = envelope;
            JsonElement p = envelope.get("Parameters");
            if (p != null && p.isJsonPrimitive()) {
                p = JsonParser.parseString(p.getAsString());
            }
            this.params = p != null && p.isJsonObject() ? p.getAsJsonObject() : new JsonObject();
        }

        public String str(String key) {
            JsonElement e = params.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        public int num(String key, int fallback) {
            String s = str(key);
            return s == null || s.isEmpty() ? fallback : (int) Double.parseDouble(s);
        }

        public String userId() {
            JsonElement e = envelope.get("UserID");
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }
    }

    public final Gson gson = new Gson();
    public final JsonObject data = new JsonObject();
    private final Map<String, Action> actions = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1000);
    private String seeded = "";
    private HttpServer server;

    public BackendServer() {
        reset();
    }

    /** Back to the seed data, the stored files dropped; each test starts from here. */
    public synchronized void reset() {
        for (String key : new ArrayList<>(data.keySet())) {
            data.remove(key);
        }
        files.clear();
        sessions.clear();
        InputStream in = BackendServer.class.getResourceAsStream("seed.json");
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            data.add(e.getKey(), e.getValue());
        }
        new UserActions(this);
        new ContactActions(this);
        new GroupActions(this);
        new CrmActions(this);
        new AgendaActions(this);
        new AttendanceActions(this);
        new ApplicationActions(this);
        new WorklogActions(this);
        new KpiActions(this);
        new ProjectActions(this);
        new CloudActions(this);
        new LearningActions(this);
        new SystemActions(this);
        new PageActions(this);
        seeded = data.toString();
    }

    /** Starts on 127.0.0.1 at the given port (0: a free one). */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer();
        backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        backend.server.createContext("/", backend::handle);
        backend.server.setExecutor(Executors.newFixedThreadPool(4));
        backend.server.start();
        return backend;
    }

    /** The address the app is pointed at, e.g. http://127.0.0.1:8080 (no slash at the end). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void on(String handler, String action, Action a) {
        actions.put(handler + "." + action, a);
    }

    /**
     * An action reached by its path (the Retrofit interfaces: e.g. "/api/Balance/GetBalance"),
     * whose query or form fields come as its Parameters.
     */
    public void onPath(String path, Action a) {
        actions.put(path, a);
    }

    /** A web page (an action answering its HTML) reached by the file name its address ends in. */
    public void onPage(String name, Action a) {
        actions.put("page:" + name, a);
    }

    /** Keeps the bytes as a file served like an upload's, and answers its address (ending in the name). */
    public String storeFile(byte[] body, String name) {
        String id = newId();
        files.put(id, body);
        return url() + "/v1/file/" + id + "/" + name;
    }

    /** A new session of the user: the cookie that names it. */
    public String openSession(String userId) {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, userId);
        return "JITSESSIONID=" + id;
    }

    /** A new id, which no seeded id (with or without its letters, e.g. U1002 or g900) equals. */
    public String newId() {
        String id;
        do {
            id = String.valueOf(ids.incrementAndGet());
        } while (Pattern.compile("(\"[A-Za-z-]*|[:,\\[])" + id + "[\",}\\]]").matcher(seeded).find());
        return id;
    }

    /** A list kept under the given name in the data, made on first use. */
    public JsonArray table(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    public JsonObject find(String table, String key, String value) {
        for (JsonElement e : table(table)) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.matches(".*/v1/(image|file|audio)/?")) {
                upload(ex);
            } else if (path.matches(".*/v1/(image|file|audio)/[^/]+(/[^/]+)?")) {
                byte[] body = files.get(path.replaceAll(".*/v1/(image|file|audio)/([^/]+).*", "$2"));
                send(ex, body == null ? 404 : 200, body == null ? new byte[0] : body, "application/octet-stream");
            } else if (path.endsWith(".ashx")) {
                ashx(ex, path);
            } else if (actions.containsKey("page:" + path.substring(path.lastIndexOf('/') + 1))) {
                page(ex, path.substring(path.lastIndexOf('/') + 1));
            } else if (actions.containsKey(path)) {
                answer(ex, actions.get(path), new Request(path, path, formEnvelope(ex)));
            } else {
                send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private void ashx(HttpExchange ex, String path) throws IOException {
        Map<String, String> fields = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), fields);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        JsonArray uploaded = new JsonArray();
        List<Map.Entry<String, byte[]>> parts = new ArrayList<>();
        if ("POST".equals(ex.getRequestMethod()) && type != null && type.startsWith("multipart/")) {
            // A file upload to a handler: its file parts are stored and their ids handed to the action as "Files";
            // its text parts are fields like a form's.
            String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
            parts = fileParts(read(ex.getRequestBody()), boundary.getBytes(StandardCharsets.ISO_8859_1), fields);
            for (Map.Entry<String, byte[]> part : parts) {
                String id = newId();
                files.put(id, part.getValue());
                uploaded.add(id);
            }
        } else if ("POST".equals(ex.getRequestMethod())) {
            form(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8), fields);
        }
        String handler = path.substring(path.lastIndexOf('/') + 1, path.length() - ".ashx".length());
        String actionName = fields.get("action");
        String req = fields.get("req");
        JsonObject envelope = req == null || req.isEmpty() ? new JsonObject() : JsonParser.parseString(req).getAsJsonObject();
        Request request = new Request(handler, actionName, envelope);
        if (uploaded.size() > 0) {
            envelope.add("Files", uploaded);
            request.file = url() + "/v1/file/" + uploaded.get(0).getAsString() + "/" + parts.get(0).getKey();
            request.fileBody = parts.get(0).getValue();
        }
        answer(ex, actions.get(handler + "." + actionName), request);
    }

    private void answer(HttpExchange ex, Action action, Request request) throws IOException {
        JsonObject answer = new JsonObject();
        if (action == null) {
            System.err.println("backend stand-in: unknown action " + request.handler + "." + request.action);
            answer.addProperty("IsSuccess", false);
            answer.addProperty("ResultCode", 404);
            answer.addProperty("Message", "unknown action " + request.handler + "." + request.action);
        } else {
            try {
                Object result = action.run(request);
                String message = "";
                if (result instanceof Reply) {
                    message = ((Reply) result).message;
                    result = ((Reply) result).data;
                }
                answer.addProperty("IsSuccess", true);
                answer.addProperty("ResultCode", 0);
                answer.addProperty("Message", message);
                answer.add("Data", result == null ? JsonNull.INSTANCE : gson.toJsonTree(result));
            } catch (Fail f) {
                answer.addProperty("IsSuccess", false);
                answer.addProperty("ResultCode", 1);
                answer.addProperty("Message", f.getMessage());
            }
        }
        if (request.cookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", request.cookie + "; path=/; HttpOnly");
        }
        send(ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    /** The query's and a posted form's fields, as an envelope's Parameters. */
    private JsonObject formEnvelope(HttpExchange ex) throws IOException {
        Map<String, String> fields = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), fields);
        if ("POST".equals(ex.getRequestMethod())) {
            form(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8), fields);
        }
        JsonObject envelope = new JsonObject();
        envelope.add("Parameters", gson.toJsonTree(fields));
        return envelope;
    }

    /** A web page: its query and form fields as Parameters, the session's user from the JITSESSIONID cookie. */
    private void page(HttpExchange ex, String name) throws IOException {
        Request request = new Request("page", name, formEnvelope(ex));
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        for (String cookie : cookies == null ? new String[0] : cookies.split(";\\s*")) {
            if (cookie.startsWith("JITSESSIONID=")) {
                request.sessionUser = sessions.get(cookie.substring("JITSESSIONID=".length()));
            }
        }
        String html;
        try {
            html = String.valueOf(actions.get("page:" + name).run(request));
        } catch (Fail f) {
            html = PageActions.page(f.getMessage(), "");
        }
        send(ex, 200, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    /** Reads a=b&c=d into fields; a raw `req={...}` body (not URL-encoded) is taken whole. */
    private static void form(String text, Map<String, String> fields) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        if (text.startsWith("req={")) {
            fields.put("req", text.substring(4));
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Stores the file part of a multipart upload and answers its id, as UploadResponse reads it. */
    private void upload(HttpExchange ex) throws IOException {
        byte[] body = read(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        List<Map.Entry<String, byte[]>> parts = fileParts(body, boundary.getBytes(StandardCharsets.ISO_8859_1), null);
        byte[] part = parts.isEmpty() ? new byte[0] : parts.get(0).getValue();
        String id = newId();
        files.put(id, part);
        JsonObject answer = new JsonObject();
        // a file is served at an address ending in its name, which the app builds from its id
        boolean named = ex.getRequestURI().getPath().matches(".*/v1/file/?") && !parts.isEmpty();
        answer.addProperty("FileId", named ? id + "/" + parts.get(0).getKey() : id);
        send(ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    /** The file parts of a multipart body by their file names; its named text parts go into fields, when given. */
    private static List<Map.Entry<String, byte[]>> fileParts(byte[] body, byte[] boundary, Map<String, String> fields) {
        List<Map.Entry<String, byte[]>> parts = new ArrayList<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String b = new String(boundary, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(b))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            if (head.contains("filename=")) {
                String name = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                name = new String(name.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                parts.add(new AbstractMap.SimpleEntry<>(name.substring(name.lastIndexOf('/') + 1), content.getBytes(StandardCharsets.ISO_8859_1)));
            } else if (fields != null && head.contains("name=\"")) {
                int nameStart = head.indexOf("name=\"") + "name=\"".length();
                String name = head.substring(nameStart, head.indexOf('"', nameStart));
                fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return parts;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
