package server.transferpeer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONObject;

/**
 * Stand-in for another phone running the transfer app, for device search. It listens for the
 * discovery broadcast (UDP 127.0.0.1:55432, JSON with "index" and "port"), connects back to the
 * sender's port from 127.0.0.2 (the searcher ignores connections from 127.0.0.1) and introduces
 * itself with {index, identity, to, devName, devCategory, devType, appVersion, kmqVersion,
 * devModel, status, mac, ip}, the fields the searcher's handshake reader requires; the
 * searcher's reply ("status":"ok") is kept in lastReply. Stops after stop() or
 * the given time.
 */
public class TransferPeer {
    private final String identity;
    private final String devName;
    private DatagramSocket udp;
    /** The searcher's last handshake reply. */
    public volatile String lastReply;

    public TransferPeer(String identity, String devName) {
        this.identity = identity;
        this.devName = devName;
    }

    public TransferPeer start(final long lifeMillis) throws Exception {
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress("127.0.0.1", 55432));
        udp.setSoTimeout((int) lifeMillis);
        Thread t = new Thread(() -> {
            try {
                byte[] buf = new byte[4096];
                while (!udp.isClosed()) {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    udp.receive(p);
                    JSONObject msg = new JSONObject(new String(p.getData(), 0, p.getLength(), "UTF-8"));
                    answer(p.getAddress(), msg.getInt("port"), msg.getInt("index"));
                }
            } catch (Exception ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
        return this;
    }

    private void answer(InetAddress host, int port, int index) throws Exception {
        try (Socket s = new Socket()) {
            s.bind(new InetSocketAddress("127.0.0.2", 0));
            s.connect(new InetSocketAddress(host, port), 2000);
            s.setSoTimeout(2000);
            JSONObject hello = new JSONObject();
            hello.put("index", index).put("identity", identity).put("to", "").put("devName", devName)
                    .put("devCategory", "phone").put("devType", "android").put("appVersion", "1")
                    .put("kmqVersion", "1.1").put("devModel", "PeerModel").put("status", "idle")
                    .put("mac", "02:00:00:00:00:02").put("ip", "127.0.0.2");
            OutputStream out = s.getOutputStream();
            out.write(hello.toString().getBytes("UTF-8"));
            out.flush();
            InputStream in = s.getInputStream();
            byte[] buf = new byte[1024];
            int n = in.read(buf);
            if (n > 0) {
                lastReply = new String(buf, 0, n, "UTF-8");
            }
        }
    }

    public void stop() {
        if (udp != null) {
            udp.close();
        }
    }
}
