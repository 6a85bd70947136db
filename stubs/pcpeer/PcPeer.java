package pcpeer;

import com.norlelio.IkmqCallback;
import com.norlelio.KmqLink;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the PC suite's Wi-Fi receiver (the PC end of send-to-PC): answers the phone's
 * discovery broadcast (UDP 55432; it connects back to the TCP port the phone names and sends its
 * device description), and runs the KMQ "cmd_service"/"file_service" end (KmqLink server, port
 * 3888) that accepts the phone's transfer commands and stores the files under its receive folder.
 * Listens on 127.0.0.1 only; stop() (or the time limit given to start) ends it.
 * Start: new PcPeer("PC-ID", "My PC", receiveDir).start(30000).
 */
public class PcPeer {
	public final String identity;
	public final String name;
	public final File receiveDir;
	public final List<String> commands = new ArrayList<String>();
	public final List<String> files = new ArrayList<String>();
	private final KmqLink.Server kmq = new KmqLink.Server(KmqLink.port());
	private DatagramSocket udp;
	private volatile boolean stopped;

	public PcPeer(String identity, String name, File receiveDir) {
		this.identity = identity;
		this.name = name;
		this.receiveDir = receiveDir;
	}

	/** QR text the PC shows for pairing: its id, name and address 127.0.0.1/24, Wi-Fi flags. */
	public String qrText() {
		return "http://qr.pc/?id=" + identity + "&ver=1&wifi=111&cut=000&pc=" + name + "&wname=lan&ip1=7f000001ff00";
	}

	public void start(final long maxMillis) throws Exception {
		udp = new DatagramSocket(null);
		udp.setReuseAddress(true);
		udp.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 55432));
		udp.setSoTimeout(200);
		IkmqCallback handler = new IkmqCallback() {
			public int OnState(int state) {
				return 0;
			}

			public int OnFileCallback(String path, String type, String info, int transBytes, int flag) {
				if ("file_data_end".equals(type)) {
					synchronized (files) {
						files.add(path);
					}
				}
				return 0;
			}

			public String OnCmdCallback(String cmd) {
				synchronized (commands) {
					commands.add(cmd);
				}
				return answer(cmd);
			}
		};
		kmq.addCallback("cmd_service", handler);
		kmq.addCallback("file_service", handler);
		kmq.init();
		final long end = System.currentTimeMillis() + maxMillis;
		Thread t = new Thread("pcpeer-discovery") {
			public void run() {
				byte[] buf = new byte[4096];
				while (!stopped && System.currentTimeMillis() < end) {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					try {
						udp.receive(p);
						reply(p.getAddress(), new JSONObject(new String(p.getData(), 0, p.getLength(), "UTF-8")));
					} catch (SocketTimeoutException e) {
						// poll the stop flag
					} catch (Exception e) {
						if (stopped) {
							break;
						}
					}
				}
				PcPeer.this.stop();
			}
		};
		t.setDaemon(true);
		t.start();
	}

	public void stop() {
		stopped = true;
		if (udp != null) {
			udp.close();
		}
		kmq.unInit();
	}

	/** Connects back to the phone's discovery port with this PC's description. */
	void reply(InetAddress phone, JSONObject request) throws Exception {
		JSONObject o = new JSONObject();
		o.put("index", request.getInt("index"));
		o.put("identity", identity);
		o.put("to", request.optString("identity"));
		o.put("devName", name);
		o.put("devCategory", "pc");
		o.put("devType", "windows");
		o.put("appVersion", "1.0");
		o.put("kmqVersion", "1.1");
		o.put("devModel", "");
		o.put("status", "ok");
		o.put("mac", "00:00:00:00:00:01");
		o.put("ip", "127.0.0.1");
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(phone, request.getInt("port")), 3000);
			s.setSoTimeout(3000);
			OutputStream out = s.getOutputStream();
			out.write(o.toString().getBytes("UTF-8"));
			out.flush();
			InputStream in = s.getInputStream();
			in.read(new byte[1024]);
		} finally {
			s.close();
		}
	}

	/**
	 * Answers a transfer command: accepts requests, names the receive folder as the temp path (for
	 * START_TRANSFER of protocol 2, a JSON object naming it for each category).
	 */
	String answer(String cmd) {
		try {
			JSONObject req = new JSONObject(cmd);
			JSONObject data = new JSONObject();
			String c = req.optString("cmd");
			data.put("result", "ok");
			if ("SEND_FILE_ACK".equals(c)) {
				data.put("result", "allow");
			}
			if ("GET_TEMP_PATH".equals(c) || "START_TRANSFER".equals(c)) {
				receiveDir.mkdirs();
				data.put("tmpPath", receiveDir.getAbsolutePath());
				JSONObject offer = req.optJSONObject("data");
				if ("START_TRANSFER".equals(c) && offer != null && offer.optInt("version") == 2) {
					// Protocol 2 names a folder per category, as the phone's own receiver does.
					JSONObject dirs = new JSONObject();
					for (String category : new String[] {"image", "video", "audio", "app", "document", "other"}) {
						dirs.put(category, receiveDir.getAbsolutePath() + "/");
					}
					data.put("tmpPath", dirs.toString());
				}
			}
			JSONObject res = new JSONObject();
			res.put("seq", req.optString("seq"));
			res.put("act", "response");
			res.put("cmd", c);
			res.put("data", data);
			return res.toString();
		} catch (Exception e) {
			return "{\"data\":{\"result\":\"error\"}}";
		}
	}
}
