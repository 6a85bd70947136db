package server.push;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the push server the daemon's CometPushThread talks to (a gopush-style "comet"
 * cluster), listening on 127.0.0.1 only. HTTP: /1/time/get (the current message id),
 * /1/server/get?k= (the comet node "127.0.0.1:port"), /1/msg/get?k=&m= (the key's private messages
 * after id m). Comet socket: reads the "*4 $3 sub key interval version" subscription, answers "+OK",
 * answers each heartbeat "h" with "+", and writes each message given to deliver(key, msg) to the
 * key's open connections as "$len" and the JSON {msg, mid, gid}. Messages are kept for /1/msg/get.
 *
 * Start: new PushServer().start(); point the app at it with the "pushserveraddress" entry of the
 * "pushpreferences" preferences (getAddress()); stop() when done.
 */
public class PushServer {
	private final Map<String, List<Long>> midsByKey = new HashMap<String, List<Long>>();
	private final Map<Long, String> messages = new HashMap<Long, String>();
	private final Map<String, List<Socket>> subscribers = new HashMap<String, List<Socket>>();
	private long lastMid = System.currentTimeMillis();
	private HttpServer http;
	private ServerSocket comet;

	public void start() throws IOException {
		comet = new ServerSocket();
		comet.bind(new InetSocketAddress("127.0.0.1", 0));
		Thread acceptor = new Thread("push-comet") {
			@Override
			public void run() {
				try {
					while (true) {
						final Socket s = comet.accept();
						new Thread("push-comet-conn") {
							@Override
							public void run() {
								serve(s);
							}
						}.start();
					}
				} catch (IOException closed) {
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/1/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String body = answer(ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()));
				byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(200, bytes.length);
				OutputStream out = ex.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		http.start();
	}

	public void stop() {
		http.stop(0);
		try {
			comet.close();
		} catch (IOException ignored) {
		}
		synchronized (this) {
			for (List<Socket> list : subscribers.values()) {
				for (Socket s : list) {
					try {
						s.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
	}

	/** The base address for the "pushserveraddress" setting, e.g. "http://127.0.0.1:4711". */
	public String getAddress() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Number of comet connections subscribed under key. */
	public synchronized int subscriberCount(String key) {
		List<Socket> list = subscribers.get(key);
		return list == null ? 0 : list.size();
	}

	/** Stores msg as the key's next private message and writes it to the key's open connections. */
	public synchronized long deliver(String key, String msg) {
		long mid = Math.max(lastMid + 1, System.currentTimeMillis());
		lastMid = mid;
		messages.put(mid, msg);
		List<Long> mids = midsByKey.get(key);
		if (mids == null) {
			mids = new ArrayList<Long>();
			midsByKey.put(key, mids);
		}
		mids.add(mid);
		String line = "{\"msg\":" + quote(msg) + ",\"mid\":" + mid + ",\"gid\":0}";
		List<Socket> list = subscribers.get(key);
		if (list != null) {
			for (Socket s : list) {
				write(s, "$" + line.getBytes(StandardCharsets.UTF_8).length + "\r\n" + line + "\r\n");
			}
		}
		return mid;
	}

	private synchronized String answer(String path, Map<String, String> q) {
		if (path.equals("/1/time/get")) {
			return "{\"ret\":0,\"data\":{\"timeid\":" + lastMid + "}}";
		}
		if (path.equals("/1/server/get") && q.get("k") != null) {
			return "{\"ret\":0,\"data\":{\"server\":\"127.0.0.1:" + comet.getLocalPort() + "\"}}";
		}
		if (path.equals("/1/msg/get") && q.get("k") != null && q.get("m") != null) {
			long after = Long.parseLong(q.get("m"));
			StringBuilder sb = new StringBuilder();
			List<Long> mids = midsByKey.get(q.get("k"));
			if (mids != null) {
				for (long mid : mids) {
					if (mid > after) {
						sb.append(sb.length() == 0 ? "" : ",").append(quote(
								"{\"msg\":" + quote(messages.get(mid)) + ",\"mid\":" + mid + "}"));
					}
				}
			}
			return "{\"ret\":0,\"data\":{\"msgs\":[" + sb + "]}}";
		}
		return "{\"ret\":65534}";
	}

	/** Runs one comet connection: the subscription, then heartbeats until the peer closes. */
	private void serve(Socket s) {
		String key = null;
		try {
			InputStream in = s.getInputStream();
			List<String> args = readCommand(in);
			if (args == null || args.size() < 2 || !"sub".equals(args.get(0))) {
				write(s, "-ERR unknown command\r\n");
				return;
			}
			key = args.get(1);
			synchronized (this) {
				List<Socket> list = subscribers.get(key);
				if (list == null) {
					list = new ArrayList<Socket>();
					subscribers.put(key, list);
				}
				list.add(s);
				write(s, "+OK\r\n");
			}
			int c;
			while ((c = in.read()) != -1) {
				if (c == 'h') {
					synchronized (this) {
						write(s, "+\r\n");
					}
				}
			}
		} catch (IOException closed) {
		} finally {
			synchronized (this) {
				if (key != null) {
					subscribers.get(key).remove(s);
				}
			}
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** Reads one "*n" command of "$len" strings, each line ending in CRLF. */
	private static List<String> readCommand(InputStream in) throws IOException {
		String head = readLine(in);
		if (head == null || !head.startsWith("*")) {
			return null;
		}
		List<String> args = new ArrayList<String>();
		for (int n = Integer.parseInt(head.substring(1)); n > 0; n--) {
			readLine(in);
			args.add(readLine(in));
		}
		return args;
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		return c == -1 && sb.length() == 0 ? null : sb.toString();
	}

	private static void write(Socket s, String data) {
		try {
			s.getOutputStream().write(data.getBytes(StandardCharsets.UTF_8));
			s.getOutputStream().flush();
		} catch (IOException ignored) {
		}
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\') {
				sb.append('\\').append(ch);
			} else if (ch < 0x20) {
				sb.append(String.format("\\u%04x", (int) ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.append('"').toString();
	}
}
