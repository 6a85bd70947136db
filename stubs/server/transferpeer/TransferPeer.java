package server.transferpeer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.norlelio.IkmqCallback;
import com.norlelio.KmqLink;

/**
 * Stand-in for another phone running the transfer app, for device search. It listens for the
 * discovery broadcast (UDP 127.0.0.1:55432, JSON with "index" and "port"), connects back to the
 * sender's port from 127.0.0.2 (the searcher ignores connections from 127.0.0.1) and introduces
 * itself with {index, identity, to, devName, devCategory, devType, appVersion, kmqVersion,
 * devModel, status, mac, ip}, the fields the searcher's handshake reader requires; the
 * searcher's reply ("status":"ok") is kept in lastReply. Stops after stop() or
 * the given time. As a sender it offers a file to a phone's KMQ server on this machine (offer);
 * as a receiver (receive) it takes files as the app's own receiving side does.
 */
public class TransferPeer {
    private final String identity;
    private final String devName;
    private DatagramSocket udp;
    /** The searcher's last handshake reply. */
    public volatile String lastReply;
    /** Paths of the files received whole (receive). */
    public final List<String> received = new ArrayList<String>();
    private KmqLink.Server kmq;
    private File receiveDir;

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

    /**
     * Offers one file of the given category ("image", "video", ...) to the KMQ server on
     * 127.0.0.1 (port: "kmq.port"), as the sending phone does: GET_TEMP_PATH (which opens a new
     * offer on the receiver) and SEND_FILE_ACK on cmd_service until
     * the receiver's user answers or waitMillis pass; if allowed, on file_service START_TRANSFER
     * (protocol 2, which names a folder per category), CHECK_TRANSFER_FILE, the file itself and
     * END_TRANSFER. Returns the last answer to SEND_FILE_ACK ("allow", "deny", "wait", ...).
     */
    public String offer(File file, String category, long waitMillis) throws Exception {
        KmqLink.Client cmd = new KmqLink.Client();
        if (cmd.startService("127.0.0.1", "cmd_service") != 0) {
            return "unreachable";
        }
        JSONObject ack = new JSONObject().put("devName", devName).put("devIdentify", identity)
                .put("taskId", "task-" + identity).put("version", 2).put("thumbFile", "").put("totalFileSize", file.length());
        for (String[] count : new String[][] {{"image", "numOfImage"}, {"video", "numOfVideo"}, {"audio", "numOfAudio"},
                {"app", "numOfApp"}, {"document", "numOfDocument"}, {"other", "numOfOther"}}) {
            ack.put(count[1], count[0].equals(category) ? 1 : 0);
        }
        JSONObject start = new JSONObject(ack.toString()).put("numOfFile", 1).put("totalSize", file.length());
        cmd.sendCmd(request(0, "GET_TEMP_PATH", new JSONObject().put("devName", devName).put("devIdentify", identity)));
        String answer = "wait";
        long end = System.currentTimeMillis() + waitMillis;
        for (int seq = 1; "wait".equals(answer) && System.currentTimeMillis() < end; seq++) {
            answer = result(cmd.sendCmd(request(seq, "SEND_FILE_ACK", ack)));
            Thread.sleep("wait".equals(answer) ? 100 : 0);
        }
        cmd.stopService("cmd_service");
        if (!"allow".equals(answer)) {
            return answer;
        }
        KmqLink.Client files = new KmqLink.Client();
        files.startService("127.0.0.1", "file_service");
        String tmp = new JSONObject(files.sendCmd(request(1, "START_TRANSFER", start))).getJSONObject("data").getString("tmpPath");
        String dir = new JSONObject(tmp).getString(category);
        JSONObject one = new JSONObject().put("index", 1).put("devName", devName).put("devIdentify", identity)
                .put("fileName", file.getName()).put("fileType", category).put("fileSize", file.length());
        files.sendCmd(request(2, "CHECK_TRANSFER_FILE", one));
        String put = files.putFile(file.getPath(), dir + file.getName());
        JSONObject done = new JSONObject().put("devName", devName).put("devIdentify", identity).put("numOfFile", 1)
                .put("numOfDone", "0".equals(put) ? 1 : 0).put("totalSize", file.length())
                .put("transferedSize", "0".equals(put) ? file.length() : 0).put("costTime", 1).put("thumbFile", "");
        files.sendCmd(request(3, "END_TRANSFER", done));
        files.stopService("file_service");
        return answer;
    }

    /**
     * Receives as the app's receiving side does, with a KMQ server on 127.0.0.1 (port: "kmq.port"):
     * GET_TEMP_PATH names the folder, SEND_FILE_ACK allows the offer, START_TRANSFER of protocol 2
     * names a folder per category under dir (else dir itself), CHECK_TRANSFER_FILE tells whether
     * that folder already holds the file, END_TRANSFER and the rest are answered ok; the files are
     * stored where the sender puts them.
     */
    public TransferPeer receive(File dir) {
        receiveDir = dir;
        kmq = new KmqLink.Server(KmqLink.port());
        IkmqCallback handler = new IkmqCallback() {
            public int OnState(int state) {
                return 0;
            }

            public int OnFileCallback(String path, String type, String info, int transBytes, int flag) {
                if ("file_data_end".equals(type)) {
                    synchronized (received) {
                        received.add(path);
                    }
                }
                return 0;
            }

            public String OnCmdCallback(String cmd) {
                return answer(cmd);
            }
        };
        kmq.addCallback("cmd_service", handler);
        kmq.addCallback("file_service", handler);
        kmq.init();
        return this;
    }

    private String answer(String cmd) {
        try {
            JSONObject req = new JSONObject(cmd);
            String c = req.optString("cmd");
            JSONObject in = req.optJSONObject("data");
            JSONObject data = new JSONObject().put("result", "ok");
            if ("GET_TEMP_PATH".equals(c)) {
                data.put("tmpPath", receiveDir.getAbsolutePath());
            } else if ("SEND_FILE_ACK".equals(c)) {
                data.put("result", "allow").put("status", "idle");
            } else if ("START_TRANSFER".equals(c)) {
                String tmp = receiveDir.getAbsolutePath() + "/";
                if (in != null && in.optInt("version") == 2) {
                    JSONObject dirs = new JSONObject().put("original_receive_dir", dir("other"));
                    for (String category : new String[] {"image", "video", "audio", "app", "document", "other"}) {
                        dirs.put(category, dir(category));
                    }
                    tmp = dirs.toString();
                }
                data.put("tmpPath", tmp);
            } else if ("CHECK_TRANSFER_FILE".equals(c) || "IGNORE_TRANSFER_FILE".equals(c)) {
                data.put("result", "success");
                if ("CHECK_TRANSFER_FILE".equals(c)) {
                    data.put("exists", new File(dir(in.optString("fileType")), in.optString("fileName")).exists())
                            .put("crcData", new org.json.JSONArray());
                }
            }
            return new JSONObject().put("seq", req.optString("seq")).put("act", "response").put("cmd", c)
                    .put("data", data).toString();
        } catch (Exception e) {
            return "{\"data\":{\"result\":\"error\"}}";
        }
    }

    private String dir(String category) {
        return new File(receiveDir, category).getAbsolutePath() + "/";
    }

    private String request(int seq, String cmd, JSONObject data) throws Exception {
        return new JSONObject().put("seq", String.valueOf(seq)).put("act", "request").put("cmd", cmd)
                .put("devName", devName).put("devIdentity", identity).put("data", data).toString();
    }

    private static String result(String response) {
        try {
            return new JSONObject(response).getJSONObject("data").optString("result");
        } catch (Exception e) {
            return "error";
        }
    }

    public void stop() {
        if (udp != null) {
            udp.close();
        }
        if (kmq != null) {
            kmq.unInit();
        }
    }
}
