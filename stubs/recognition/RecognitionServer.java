package recognition;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the sound-recognition server behind com.elrario.sdk (a plain stand-in, not that
 * service). {@code RecognitionServer.start(dataDir)} listens on a free local port and sets the
 * system property {@code com.elrario.sdk.base_url} to {@code http://127.0.0.1:<port>/}.
 * <p>
 * POST /recognize takes the Base64 of 16-bit little-endian mono samples (what Discovery sends)
 * and compares them with each reference sound of the data folder:
 * <pre>
 * &lt;id&gt;.wav    a reference sound: 16-bit PCM mono WAV, at the rate Discovery records (8000 Hz)
 * &lt;id&gt;.json   the reply for it, in a shape MatchProvider reads; the server adds "id": "&lt;id&gt;"
 * </pre>
 * A reference matches when its normalized cross-correlation with some stretch of the samples
 * reaches 0.9; the reply is then its JSON, else {}.
 */
public class RecognitionServer {

    private static final double THRESHOLD = 0.9;

    private final File dataDir;
    private final HttpServer http;
    private final String baseUrl;

    private RecognitionServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/recognize", this::recognize);
        http.start();
    }

    public static RecognitionServer start(File dataDir) throws IOException {
        RecognitionServer server = new RecognitionServer(dataDir);
        System.setProperty("com.elrario.sdk.base_url", server.baseUrl);
        return server;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
    }

    private void recognize(HttpExchange exchange) throws IOException {
        try {
            double[] heard = toSamples(Base64.getDecoder().decode(readAll(exchange.getRequestBody()).trim()));
            String reply = "{}";
            File[] files = dataDir.listFiles();
            for (File wav : files == null ? new File[0] : files) {
                String name = wav.getName();
                if (name.endsWith(".wav") && similarity(readWav(wav), heard) >= THRESHOLD) {
                    String id = name.substring(0, name.length() - 4);
                    JsonObject match = JsonParser.parseString(readAll(new FileInputStream(new File(dataDir, id + ".json")))).getAsJsonObject();
                    match.addProperty("id", id);
                    reply = match.toString();
                    break;
                }
            }
            send(exchange, 200, reply);
        } catch (RuntimeException e) {
            send(exchange, 400, "{}");
        } finally {
            exchange.close();
        }
    }

    /**
     * The best normalized cross-correlation of the shorter signal with a stretch of the longer one
     * of its length; 0 when either is silent.
     */
    static double similarity(double[] a, double[] b) {
        double[] shorter = a.length <= b.length ? a : b;
        double[] longer = a.length <= b.length ? b : a;
        int m = shorter.length;
        double shortEnergy = 0;
        double stretchEnergy = 0;
        for (int i = 0; i < m; i++) {
            shortEnergy += shorter[i] * shorter[i];
            stretchEnergy += longer[i] * longer[i];
        }
        double best = 0;
        for (int lag = 0; lag + m <= longer.length; lag++) {
            if (lag > 0) {
                stretchEnergy += longer[lag + m - 1] * longer[lag + m - 1] - longer[lag - 1] * longer[lag - 1];
            }
            if (shortEnergy <= 0 || stretchEnergy <= 1e-9) {
                continue;
            }
            double dot = 0;
            for (int i = 0; i < m; i++) {
                dot += shorter[i] * longer[lag + i];
            }
            best = Math.max(best, dot / Math.sqrt(shortEnergy * stretchEnergy));
        }
        return best;
    }

    /** The samples of the WAV file's data chunk. */
    static double[] readWav(File file) throws IOException {
        byte[] bytes;
        try (InputStream in = new FileInputStream(file)) {
            bytes = in.readAllBytes();
        }
        int pos = 12;
        while (pos + 8 <= bytes.length) {
            int size = (bytes[pos + 4] & 0xff) | (bytes[pos + 5] & 0xff) << 8
                    | (bytes[pos + 6] & 0xff) << 16 | (bytes[pos + 7] & 0xff) << 24;
            if (new String(bytes, pos, 4, StandardCharsets.US_ASCII).equals("data")) {
                byte[] data = new byte[Math.min(size, bytes.length - pos - 8)];
                System.arraycopy(bytes, pos + 8, data, 0, data.length);
                return toSamples(data);
            }
            pos += 8 + size + (size & 1);
        }
        throw new IOException("no data chunk in " + file);
    }

    private static double[] toSamples(byte[] pcm) {
        double[] samples = new double[pcm.length / 2];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) ((pcm[2 * i] & 0xff) | pcm[2 * i + 1] << 8) / 32768.0;
        }
        return samples;
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            input.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
