// Stand-in for the app's server (not the real one): serves RequestHelper's endpoints and the update
// APK on loopback from the data file stubs/server/data.json (read relative to the working
// directory) and keeps the logged events. API answers are gzip bodies, as HubStringRequest expects.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

public class FunpetServer {
    public static final int PORT = 18765;
    public static final String DIR = "stubs/server/";
    /** The data file as loaded by start(); tests may change it while the server runs. */
    public static JSONObject data;
    /** Every logEvent request: {type, json, headers}. */
    public static final List<JSONObject> events = new CopyOnWriteArrayList<>();
    /** The last request: path, JSON body and headers (names case-insensitive, e.g. "DeviceId"). */
    public static volatile String lastPath;
    public static volatile JSONObject lastBody;
    public static volatile Map<String, String> lastHeaders;
    private static HttpServer server;
    // Each Robolectric sandbox loads its own copy of this class, so the way to stop is kept JVM-wide
    private static final String STOPPER = "funpet.server.stop";

    /** Loads the data file and serves on 127.0.0.1:port; does nothing while already running. */
    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(DIR + "data.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", FunpetServer::handle);
        server.start();
        HttpServer s = server;
        System.getProperties().put(STOPPER, (Runnable) () -> s.stop(0));
    }

    public static synchronized void stop() {
        Object s = System.getProperties().remove(STOPPER);
        if (s instanceof Runnable) ((Runnable) s).run();
        server = null;
    }

    private static void handle(HttpExchange ex) throws IOException {
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k, v.get(0)));
        byte[] in = ex.getRequestBody().readAllBytes();
        JSONObject req = in.length == 0 ? new JSONObject() : JSON.parseObject(new String(in, StandardCharsets.UTF_8));
        String path = ex.getRequestURI().getPath();
        lastPath = path;
        lastBody = req;
        lastHeaders = headers;
        if (path.startsWith("/download/") || path.startsWith("/img/")) {
            // Files go as they are, so any client (DownloadTask, the image loader) reads them
            Path file = Paths.get(DIR + (path.startsWith("/img/") ? "img/" : ""), Paths.get(path).getFileName().toString());
            if (Files.isRegularFile(file)) {
                send(ex, 200, path.startsWith("/img/") ? "image/png" : "application/vnd.android.package-archive",
                        Files.readAllBytes(file), false);
                return;
            }
        }
        JSONObject answer = new JSONObject();
        int status = 200;
        switch (path) {
            case "/upgrade": {
                int version = req.getIntValue("versionCode");
                answer.put("status", version < data.getIntValue("forcedVersionCode") ? 2
                        : version < data.getIntValue("latestVersionCode") ? 1 : 0);
                answer.put("url", "$BASE/download/" + data.getString("apk"));
                answer.put("ad_open", data.getBooleanValue("adOpen"));
                answer.put("activity", data.getJSONObject("activity"));
                break;
            }
            case "/getAdByVersion":
                answer.put("code", "10000");
                answer.put("data", data.getBooleanValue("adOpen"));
                break;
            case "/getAudioAd":
                answer.put("code", "10000");
                answer.put("data", data.getJSONObject("lockCounts").getIntValue(req.getString("type")));
                break;
            case "/getBanner":
                answer.put("code", "10000");
                answer.put("data", data.getJSONArray("banners"));
                break;
            case "/logEvent": {
                JSONObject event = new JSONObject();
                event.put("type", req.getString("type"));
                event.put("json", req.getString("json"));
                event.put("headers", headers);
                events.add(event);
                answer.put("code", "10000");
                break;
            }
            default:
                status = 404;
                answer.put("code", "404");
                answer.put("msg", "not found: " + path);
        }
        String base = "http://" + headers.getOrDefault("Host", "127.0.0.1:" + ex.getLocalAddress().getPort());
        send(ex, status, "application/json; charset=utf-8",
                JSON.toJSONString(answer).replace("$BASE", base).getBytes(StandardCharsets.UTF_8), true);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, boolean gzip) throws IOException {
        if (gzip) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream g = new GZIPOutputStream(out)) {
                g.write(body);
            }
            body = out.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Runs the server alone: java server.FunpetServer [port], from the project directory. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("FunpetServer on http://127.0.0.1:" + port + "/");
    }
}
