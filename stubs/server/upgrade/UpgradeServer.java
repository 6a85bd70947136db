package server.upgrade;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;

/**
 * Stand-in for the self-upgrade server. It holds versions (code, name, APK bytes) and answers
 * GET /app/api/autoUpdate.json?...&vCode=N with the newest version above N
 * ({"result":{"code":0,"msg":"ok"},"data":{versionName, versionCode, apkUrl, crc, publishTime, ...}}; "data"
 * is empty when it holds nothing newer), and serves each APK at /apk/CODE.apk.
 * Start: new UpgradeServer(0).add(2, "2.0", bytes).start(); point HttpConfig.mAppUpdUrl at
 * baseUrl() + "/app/api/autoUpdate.json?". Listens on 127.0.0.1 only.
 */
public class UpgradeServer {
    private final HttpServer http;
    private final TreeMap<Integer, Object[]> versions = new TreeMap<Integer, Object[]>();

    public UpgradeServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/app/api/autoUpdate.json", ex -> answer(ex, check(ex.getRequestURI().getRawQuery()).getBytes("UTF-8")));
        http.createContext("/apk/", ex -> {
            String name = ex.getRequestURI().getPath().substring(5);
            Object[] v = versions.get(Integer.parseInt(name.replace(".apk", "")));
            if (v == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
            } else {
                answer(ex, (byte[]) v[1]);
            }
        });
    }

    public UpgradeServer add(int versionCode, String versionName, byte[] apk) {
        // published now, in the form the app parses ("EEE MMM dd hh:mm:ss z yyyy")
        versions.put(versionCode, new Object[]{versionName, apk,
                new java.text.SimpleDateFormat("EEE MMM dd hh:mm:ss z yyyy", java.util.Locale.ENGLISH).format(new java.util.Date())});
        return this;
    }

    public UpgradeServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private String check(String query) throws IOException {
        int current = 0;
        for (String kv : query == null ? new String[0] : query.split("&")) {
            String[] p = kv.split("=", 2);
            if (p.length == 2 && p[0].equals("vCode")) current = Integer.parseInt(URLDecoder.decode(p[1], "UTF-8"));
        }
        Map.Entry<Integer, Object[]> newest = versions.higherEntry(current) == null ? null : versions.lastEntry();
        StringBuilder data = new StringBuilder("{");
        if (newest != null) {
            CRC32 crc = new CRC32();
            crc.update((byte[]) newest.getValue()[1]);
            data.append("\"versionName\":\"").append(newest.getValue()[0])
                .append("\",\"versionCode\":").append(newest.getKey())
                .append(",\"apkUrl\":\"").append(baseUrl()).append("/apk/").append(newest.getKey()).append(".apk")
                .append("\",\"crc\":\"").append(Long.toHexString(crc.getValue()))
                .append("\",\"publishTime\":\"").append(newest.getValue()[2]).append("\",\"upForce\":0,\"sType\":0");
        }
        return "{\"result\":{\"code\":0,\"msg\":\"ok\"},\"data\":" + data.append("}") + "}";
    }

    private static void answer(HttpExchange ex, byte[] body) throws IOException {
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
