package server.cloudcfg;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the cloud config server ("cms/config/*.json"), listening on 127.0.0.1. It serves
 * the config documents published to it with publish(path, json); other paths get 404. It counts
 * the requests per path.
 *
 * Start: new CloudConfigServer().start(), then
 * System.setProperty("sjk.cloudcfg.host", server.getHost()); stop() when done.
 */
public class CloudConfigServer {
	private final Map<String, String> documents = new ConcurrentHashMap<String, String>();
	private final Map<String, Integer> requests = new ConcurrentHashMap<String, Integer>();
	private HttpServer server;

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath().substring(1);
				Integer n = requests.get(path);
				requests.put(path, n == null ? 1 : n + 1);
				String doc = documents.get(path);
				byte[] body = (doc != null ? doc : "").getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "application/json");
				ex.sendResponseHeaders(doc != null ? 200 : 404, body.length > 0 ? body.length : -1);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	/** Base address with a trailing "/", e.g. http://127.0.0.1:40123/. */
	public String getHost() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void publish(String path, String json) {
		documents.put(path, json);
	}

	public int requestCount(String path) {
		Integer n = requests.get(path);
		return n == null ? 0 : n;
	}

	public void stop() {
		server.stop(0);
	}
}
