package server.albumrule;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the album-classification rule server and its config download host. It holds
 * picture rules (one JSON object per package) and config files, and answers:
 * POST /v1/rule/list (form field "list" = JSON array of package names) with
 * {"error":0,"last_check":N,"data":[the held rules of the named packages]}, and
 * GET /config/NAME with the held file (Content-Length and Last-Modified set).
 * Point the app at it with the system properties album.rule.server = baseUrl() + "/v1" and
 * album.config.server = baseUrl() + "/config/". Listens on 127.0.0.1 only.
 */
public class AlbumRuleServer {
    private final HttpServer http;
    private final Map<String, String> rules = new LinkedHashMap<String, String>();
    private final Map<String, String> configs = new LinkedHashMap<String, String>();
    private int version;
    /** Number of rule-list requests answered. */
    public volatile int ruleRequests;

    public AlbumRuleServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/v1/rule/list", ex -> answer(ex, list(ex), 0));
        http.createContext("/config/", ex -> {
            String body = configs.get(ex.getRequestURI().getPath().substring(8));
            if (body == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
            } else {
                answer(ex, body, version * 1000L);
            }
        });
    }

    /** Holds a picture rule (a JSON object with at least "package_name") for that package. */
    public synchronized AlbumRuleServer rule(String packageName, String json) {
        rules.put(packageName, json);
        version++;
        return this;
    }

    /** Holds a config file, e.g. cloudcfg_video.json. */
    public synchronized AlbumRuleServer config(String name, String json) {
        configs.put(name, json);
        version++;
        return this;
    }

    public AlbumRuleServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private synchronized String list(HttpExchange ex) throws IOException {
        ruleRequests++;
        String names = "";
        for (String kv : read(ex.getRequestBody()).split("&")) {
            String[] p = kv.split("=", 2);
            if (p.length == 2 && p[0].equals("list")) names = URLDecoder.decode(p[1], "UTF-8");
        }
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, String> e : rules.entrySet()) {
            if (names.contains("\"" + e.getKey() + "\"")) {
                data.append(data.length() == 0 ? "" : ",").append(e.getValue());
            }
        }
        return "{\"error\":0,\"last_check\":" + version + ",\"data\":[" + data + "]}";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    private static void answer(HttpExchange ex, String text, long modified) throws IOException {
        byte[] body = text.getBytes("UTF-8");
        if (modified > 0) ex.getResponseHeaders().set("Last-Modified", new java.util.Date(modified).toGMTString());
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
