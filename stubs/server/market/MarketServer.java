package server.market;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the market's CMS API server (the host UrlConfig points at, "app/api/cdn/..."),
 * listening on 127.0.0.1. It answers each request from its Catalogue and the request's path and
 * parameters; replies carry an ETag and a matching If-None-Match gets 304, as the client's file
 * cache expects. Routes are looked up by the path below the API root ("rankMonthTop.json",
 * "app/12.json", ...); other request types are added with addRoute from their own files.
 *
 * Start: MarketServer.start(0) (any free port), then
 * System.setProperty("sjk.market.host", server.getHost()) before the app starts (and "sjk.actcdn.host"
 * for the activity CDN files it also serves, such as the hot words); stop().
 */
public class MarketServer {

	/** Answers one request: the JSON (or other) body, or null when the route does not know it. */
	public interface Route {
		byte[] answer(Request request) throws IOException;
	}

	/** One request as a route sees it. */
	public static class Request {
		public final String method;
		/** Path below the API root, without a leading "/". */
		public final String path;
		public final Map<String, String> params;
		public final byte[] body;
		public final Catalogue catalogue;
		/** The server's own base address, for URLs in replies. */
		public final String host;

		Request(String method, String path, Map<String, String> params, byte[] body, Catalogue catalogue,
				String host) {
			this.host = host;
			this.method = method;
			this.path = path;
			this.params = params;
			this.body = body;
			this.catalogue = catalogue;
		}

		public int intParam(String name, int def) {
			String v = params.get(name);
			try {
				return v == null ? def : Integer.parseInt(v.trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	private static final String[] API_ROOTS = { "/app/api/cdn/", "/app/api/mobile/", "/app/api/", "/" };

	private final HttpServer http;
	private final Catalogue catalogue;
	private final Map<String, Route> routes = new LinkedHashMap<String, Route>();
	private int requestCount;
	private volatile int rate;

	private MarketServer(HttpServer http, Catalogue catalogue) {
		this.http = http;
		this.catalogue = catalogue;
		MarketRoutes.addTo(this);
		UnlockRankRoute.addTo(this);
	}

	public static MarketServer start(int port) throws IOException {
		return start(port, new Catalogue());
	}

	public static MarketServer start(int port, Catalogue catalogue) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		final MarketServer server = new MarketServer(http, catalogue);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				server.handle(exchange);
			}
		});
		http.start();
		return server;
	}

	/** The base address to put in the "sjk.market.host" property, e.g. "http://127.0.0.1:4711/". */
	public String getHost() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public Catalogue getCatalogue() {
		return catalogue;
	}

	public synchronized int getRequestCount() {
		return requestCount;
	}

	/**
	 * Routes a path below the API root to route. A key ending in "/" matches every path that
	 * starts with it (e.g. "app/" for "app/12.json"); any other key matches the path exactly.
	 */
	public void addRoute(String key, Route route) {
		synchronized (routes) {
			routes.put(key, route);
		}
	}

	/**
	 * Sends each answer at most bytesPerSecond, as a slow network does (so that a download runs
	 * for a while); 0, the default, sends it at once.
	 */
	public void setRate(int bytesPerSecond) {
		rate = bytesPerSecond;
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		synchronized (this) {
			requestCount++;
		}
		try {
			String rawPath = exchange.getRequestURI().getPath().replaceAll("/+", "/");
			Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
			byte[] body = readAll(exchange.getRequestBody());
			if ("POST".equals(exchange.getRequestMethod())) {
				String form = new String(body, StandardCharsets.UTF_8);
				if (form.contains("=")) {
					params.putAll(parseQuery(form));
				}
			}
			byte[] reply = null;
			for (String root : API_ROOTS) {
				if (reply == null && rawPath.startsWith(root)) {
					String path = rawPath.substring(root.length());
					Route route = find(path);
					if (route != null) {
						reply = route.answer(new Request(exchange.getRequestMethod(), path, params, body, catalogue,
								getHost()));
					}
				}
			}
			if (reply == null) {
				send(exchange, 404, new byte[0], null);
				return;
			}
			String etag = "\"" + md5(reply) + "\"";
			String ifNoneMatch = exchange.getRequestHeaders().getFirst("If-None-Match");
			if (etag.equals(ifNoneMatch)) {
				exchange.getResponseHeaders().set("ETag", etag);
				exchange.sendResponseHeaders(304, -1);
				exchange.close();
				return;
			}
			String range = exchange.getRequestHeaders().getFirst("Range");
			if (range != null && range.matches("bytes=\\d+-")) {
				// A resumed download asks for the bytes from an offset on.
				int from = Integer.parseInt(range.substring(6, range.length() - 1));
				if (from > 0 && from < reply.length) {
					exchange.getResponseHeaders().set("Content-Range",
							"bytes " + from + "-" + (reply.length - 1) + "/" + reply.length);
					send(exchange, 206, java.util.Arrays.copyOfRange(reply, from, reply.length), null);
					return;
				}
			}
			send(exchange, 200, reply, etag);
		} catch (RuntimeException e) {
			send(exchange, 500, new byte[0], null);
		}
	}

	private Route find(String path) {
		synchronized (routes) {
			Route exact = routes.get(path);
			if (exact != null) {
				return exact;
			}
			Route best = null;
			int bestLen = -1;
			for (Map.Entry<String, Route> e : routes.entrySet()) {
				String key = e.getKey();
				if (key.endsWith("/") && path.startsWith(key) && key.length() > bestLen) {
					best = e.getValue();
					bestLen = key.length();
				}
			}
			return best;
		}
	}

	private void send(HttpExchange exchange, int code, byte[] body, String etag) throws IOException {
		if (etag != null) {
			exchange.getResponseHeaders().set("ETag", etag);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		}
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			int step = rate > 0 ? Math.max(1, rate / 10) : body.length;
			for (int at = 0; at < body.length; at += step) {
				out.write(body, at, Math.min(step, body.length - at));
				out.flush();
				if (rate > 0) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
			out.close();
		}
		exchange.close();
	}

	static Map<String, String> parseQuery(String query) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (query == null) {
			return map;
		}
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static String md5(byte[] data) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return Integer.toHexString(java.util.Arrays.hashCode(data));
		}
	}
}
