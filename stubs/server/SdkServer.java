package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the SDK's server (the endpoints of sdk/lorbenor/api/Api.java and the files it
 * serves): a small working replacement, answering each request from its data folder.
 * <p>
 * {@code SdkServer.start(dataDir)} listens on a free local port and sets the system property
 * {@code sdk.lorbenor.base_url} to {@code http://127.0.0.1:<port>/}. The data folder holds:
 * <pre>
 * clients/&lt;client-key&gt;.json   init reply for that client key (fields of models.Init; its id_app
 *                               names the app); init and read with another key answer 401
 * apps/&lt;id_app&gt;/&lt;title&gt;/       one folder per marker of the app: startup (form field aid) lists
 *                               them by title, with url files/markers/&lt;id_app&gt;/&lt;title&gt;.zip,
 *                               the folder's files zipped
 * targets/&lt;name&gt;/marker.json  markerfinder reply for target_name &lt;name&gt; (fields of
 *                               models.Marker); the title of its marker in apps/ is its name.
 *                               The server adds "status": ERROR for an unknown target, SAME when
 *                               the request's "upd" equals the target's "upd", else AVAILABLE
 * targets/&lt;name&gt;/files/       served zipped as files/targets/&lt;name&gt;.zip
 * sounds.json                   {"&lt;sound id&gt;": "&lt;target name&gt;"}: soundcheck of custom[0]
 * barcodes/&lt;code&gt;.json         read reply for the posted "code" (models.BarcodeFinder: "url")
 * pages/&lt;file&gt;                 web pages, served as they are under pages/&lt;file&gt;
 * sessions.jsonl                each posted session is appended here, one JSON a line
 * </pre>
 * In every JSON file "{base_url}" stands for the base URL. Start the server on a copy of the
 * folder: sessions are written into it.
 */
public class SdkServer {

    private final File dataDir;
    private final HttpServer http;
    private final String baseUrl;

    private SdkServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/", this::handle);
        http.start();
    }

    public static SdkServer start(File dataDir) throws IOException {
        SdkServer server = new SdkServer(dataDir);
        System.setProperty("sdk.lorbenor.base_url", server.baseUrl);
        return server;
    }

    /**
     * Copies dataDir into copyDir, which then takes the posted sessions, and starts on the copy.
     */
    public static SdkServer startOnCopy(File dataDir, File copyDir) throws IOException {
        Path source = dataDir.toPath();
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = copyDir.toPath().resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target);
                }
            }
        }
        return start(copyDir);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            byte[] body = readAll(exchange.getRequestBody());
            String key = exchange.getRequestHeaders().getFirst("client-key");
            File page = new File(dataDir, path);
            if (path.startsWith("files/")) {
                sendZip(exchange, path.substring("files/".length()));
            } else if (path.startsWith("pages/") && page.isFile() && inside(page)) {
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                send(exchange, 200, readAll(new FileInputStream(page)));
            } else if (path.equals("init")) {
                File client = clientFile(key);
                if (client == null) {
                    sendError(exchange, 401, "unknown client key");
                } else {
                    sendJson(exchange, 200, parse(client));
                }
            } else if (path.equals("startup")) {
                startup(exchange, new String(body, StandardCharsets.UTF_8));
            } else if (path.equals("markerfinder")) {
                markerFinder(exchange, parse(body));
            } else if (path.equals("session")) {
                session(exchange, parse(body));
            } else if (path.equals("soundcheck")) {
                soundCheck(exchange, parse(body));
            } else if (path.equals("read")) {
                JsonObject params = parse(body);
                File barcode = params.has("code") ? new File(dataDir, "barcodes/" + params.get("code").getAsString() + ".json") : null;
                if (clientFile(key) == null) {
                    sendError(exchange, 401, "unknown client key");
                } else if (barcode == null || !inside(barcode)) {
                    sendError(exchange, 404, "unknown barcode");
                } else {
                    sendJson(exchange, 200, parse(barcode));
                }
            } else {
                sendError(exchange, 404, "no such endpoint");
            }
        } catch (RuntimeException e) {
            sendError(exchange, 400, String.valueOf(e.getMessage()));
        } finally {
            exchange.close();
        }
    }

    private File clientFile(String key) throws IOException {
        File file = new File(dataDir, "clients/" + key + ".json");
        return key != null && inside(file) ? file : null;
    }

    private void startup(HttpExchange exchange, String form) throws IOException {
        String aid = null;
        for (String pair : form.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2 && parts[0].equals("aid")) {
                aid = URLDecoder.decode(parts[1], "UTF-8");
            }
        }
        File app = new File(dataDir, "apps/" + aid);
        if (aid == null || !app.isDirectory() || !inside(app)) {
            sendError(exchange, 404, "unknown app");
            return;
        }
        String[] titles = app.list();
        Arrays.sort(titles);
        JsonArray markers = new JsonArray();
        for (String title : titles) {
            JsonObject marker = new JsonObject();
            marker.addProperty("title", title);
            marker.addProperty("url", baseUrl + "files/markers/" + aid + "/" + title + ".zip");
            marker.addProperty("onLine", true);
            markers.add(marker);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("error", false);
        reply.addProperty("msg", titles.length + " markers");
        reply.add("markers", markers);
        sendJson(exchange, 200, reply);
    }

    private void markerFinder(HttpExchange exchange, JsonObject params) throws IOException {
        String name = params.has("target_name") ? params.get("target_name").getAsString() : "";
        File file = new File(dataDir, "targets/" + name + "/marker.json");
        JsonObject marker;
        if (name.isEmpty() || !file.isFile() || !inside(file)) {
            marker = new JsonObject();
            marker.addProperty("status", "ERROR");
            marker.addProperty("msg", "unknown target " + name);
        } else {
            marker = parse(file);
            JsonElement upd = marker.has("target") ? marker.getAsJsonObject("target").get("upd") : null;
            boolean same = upd != null && params.has("upd") && params.get("upd").getAsLong() == upd.getAsLong();
            marker.addProperty("status", same ? "SAME" : "AVAILABLE");
        }
        sendJson(exchange, 200, marker);
    }

    private void session(HttpExchange exchange, JsonObject session) throws IOException {
        synchronized (this) {
            try (OutputStream out = new FileOutputStream(new File(dataDir, "sessions.jsonl"), true)) {
                out.write((session + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        sendJson(exchange, 200, session);
    }

    private void soundCheck(HttpExchange exchange, JsonObject request) throws IOException {
        JsonArray custom = request.has("custom") ? request.getAsJsonArray("custom") : new JsonArray();
        File sounds = new File(dataDir, "sounds.json");
        JsonObject known = sounds.isFile() ? parse(sounds) : new JsonObject();
        String id = custom.size() > 0 ? custom.get(0).getAsString() : "";
        JsonObject reply = new JsonObject();
        reply.addProperty("error", !known.has(id));
        reply.add("debug", request);
        if (known.has(id)) {
            reply.addProperty("target_name", known.get(id).getAsString());
            reply.addProperty("msg", "sound " + id);
            sendJson(exchange, 200, reply);
        } else {
            reply.addProperty("msg", "unknown sound " + id);
            sendJson(exchange, 404, reply);
        }
    }

    /** Serves markers/&lt;id_app&gt;/&lt;title&gt;.zip and targets/&lt;name&gt;.zip, zipped from the data folder. */
    private void sendZip(HttpExchange exchange, String file) throws IOException {
        File folder = null;
        if (file.endsWith(".zip")) {
            String name = file.substring(0, file.length() - ".zip".length());
            if (name.startsWith("markers/")) {
                folder = new File(dataDir, "apps/" + name.substring("markers/".length()));
            } else if (name.startsWith("targets/")) {
                folder = new File(dataDir, name + "/files");
            }
        }
        if (folder == null || !folder.isDirectory() || !inside(folder)) {
            sendError(exchange, 404, "no such file " + file);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, folder, "");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        send(exchange, 200, bytes.toByteArray());
    }

    private void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException {
        String[] names = folder.list();
        Arrays.sort(names);
        for (String name : names) {
            File file = new File(folder, name);
            if (file.isDirectory()) {
                zip.putNextEntry(new ZipEntry(prefix + name + "/"));
                zip.closeEntry();
                addToZip(zip, file, prefix + name + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + name));
                try (InputStream in = new FileInputStream(file)) {
                    zip.write(readAll(in));
                }
                zip.closeEntry();
            }
        }
    }

    /** Keeps names taken from a request inside the data folder. */
    private boolean inside(File file) throws IOException {
        return file.getCanonicalPath().startsWith(dataDir.getCanonicalPath() + File.separator) && file.exists();
    }

    /** Reads a JSON data file, every "{base_url}" in it replaced by the base URL. */
    private JsonObject parse(File file) throws IOException {
        String text = new String(readAll(new FileInputStream(file)), StandardCharsets.UTF_8);
        return parse(text.replace("{base_url}", baseUrl).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject parse(byte[] body) {
        JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void sendError(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("error", true);
        error.addProperty("msg", message);
        sendJson(exchange, code, error);
    }

    private static void sendJson(HttpExchange exchange, int code, JsonObject json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, code, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
