// A stand-in for the app's backend, which can't be had here: a small HTTP server on 127.0.0.1 (the JDK's
// com.sun.net.httpserver) that serves every endpoint the app calls under /api, the audio stream at
// /api/music/stream/{sound_track_id} (with Range) and the images it hands out at /api/img/...
// Point the app at it with -Dmusicsense.api=<baseUrl()> and -Dmusicsense.stream=<streamUrl()>.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    public static final String COOKIE = "tentracksauth";

    private static StubServer running;

    private final HttpServer server;
    private final ExecutorService pool;
    private final Backend backend;

    private StubServer(int port) throws IOException {
        Catalogue catalogue = Catalogue.load();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        backend = new Backend("http://127.0.0.1:" + server.getAddress().getPort() + "/api", catalogue);
        server.createContext("/api/", this::handle);
        server.start();
    }

    /** Starts the server (port 0: any free port) with empty state; if one is running already, returns it. */
    public static synchronized StubServer start(int port) throws IOException {
        if (running == null) running = new StubServer(port);
        return running;
    }

    public static synchronized int port() {
        return running.server.getAddress().getPort();
    }

    /** The value for RequestUtil.BASE_URL (system property musicsense.api). */
    public static String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api";
    }

    /** The value for the stream base of MusicFeed.getSongUrl (system property musicsense.stream). */
    public static String streamUrl() {
        return baseUrl() + "/music/stream/";
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stub backend running at " + baseUrl() + " (stop with Ctrl-C); start the app with");
        System.out.println("  -Dmusicsense.api=" + baseUrl() + " -Dmusicsense.stream=" + streamUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        try {
            String path = ex.getRequestURI().getPath().substring("/api".length());
            if (path.startsWith("/music/stream/")) {
                audio(ex, path.substring("/music/stream/".length()));
                return;
            }
            if (path.startsWith("/img/")) {
                byte[] image;
                synchronized (backend) {
                    image = backend.image(path.substring("/img/".length()));
                }
                if (image == null) throw new Backend.Fail(404, "no-such-image");
                send(ex, 200, image[0] == (byte) 0x89 ? "image/png" : "image/jpeg", image);
                return;
            }
            Backend.Req r = new Backend.Req();
            r.method = method;
            r.path = path;
            r.a = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), r.a);
            form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), r.a);
            JsonObject reply;
            synchronized (backend) {
                r.token = backend.token(ex.getRequestHeaders().get("Cookie"));
                reply = backend.call(r);
            }
            if (r.newToken != null) {
                SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                f.setTimeZone(TimeZone.getTimeZone("GMT"));
                String expires = f.format(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
                ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + r.newToken + "; Path=/; Expires=" + expires);
            }
            json(ex, 200, reply);
        } catch (Backend.Fail e) {
            json(ex, e.status, Backend.o("error", e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(ex, 500, Backend.o("error", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    /** The song's tone as WAV; a Range header "bytes=a-" gives 206 (416 past the end). */
    private void audio(HttpExchange ex, String track) throws IOException {
        Catalogue.Song song = backend.cat.byTrack(track);
        if (song == null) throw new Backend.Fail(404, "no-such-track");
        byte[] data = backend.cat.audio(song);
        long len = data.length, from = 0, to = len - 1;
        Headers h = ex.getResponseHeaders();
        h.set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        int status = 200;
        if (range != null && range.trim().matches("bytes=\\d+-")) {
            from = Long.parseLong(range.trim().substring(6, range.trim().length() - 1));
            if (from >= len) {
                h.set("Content-Range", "bytes */" + len);
                send(ex, 416, null, new byte[0]);
                return;
            }
            status = 206;
            h.set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        }
        send(ex, status, "audio/wav", Arrays.copyOfRange(data, (int) from, (int) to + 1));
    }

    private static void json(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    /** Adds the pairs of a query string or an application/x-www-form-urlencoded body. */
    private static void form(String s, Map<String, String> into) throws IOException {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
