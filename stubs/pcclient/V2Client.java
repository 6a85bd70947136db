package pcclient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Stand-in for the PC suite's v2 side (MINA, TCP 20205): packets of a 12-byte big-endian header
 * (short cmd, short subCmd, int timeStamp, int total length) and a UTF-8 JSON body that carries
 * the auth key ("authkey") the phone keeps in .vp.dat. Answers and pushes come back the same way.
 */
public class V2Client implements AutoCloseable {
    /** One received packet. */
    public static final class Msg {
        public final short cmd;
        public final short subCmd;
        public final int timeStamp;
        public final JSONObject json;

        Msg(short cmd, short subCmd, int timeStamp, JSONObject json) {
            this.cmd = cmd;
            this.subCmd = subCmd;
            this.timeStamp = timeStamp;
            this.json = json;
        }

        @Override
        public String toString() {
            return cmd + " " + json;
        }
    }

    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;
    private final String authKey;
    private short seq = 0;

    public V2Client(String host, int port, String authKey) throws IOException {
        socket = new Socket(host, port);
        socket.setSoTimeout(10000);
        in = new DataInputStream(socket.getInputStream());
        out = new DataOutputStream(socket.getOutputStream());
        this.authKey = authKey;
    }

    /** Sends cmd with the body (the auth key added) and returns the answer to it, skipping pushes. */
    public Msg call(int cmd, JSONObject body) throws IOException, JSONException {
        short sub = ++seq;
        body.put("authkey", authKey);
        byte[] data = body.toString().getBytes("UTF-8");
        out.writeShort(cmd);
        out.writeShort(sub);
        out.writeInt(0);
        out.writeInt(data.length + 12);
        out.write(data);
        out.flush();
        for (Msg m; ; ) {
            m = read();
            if (m.timeStamp != 1 || m.subCmd == sub) return m;
        }
    }

    /** The next packet (an answer or a push). */
    public Msg read() throws IOException, JSONException {
        short cmd = in.readShort();
        short sub = in.readShort();
        int ts = in.readInt();
        byte[] data = new byte[in.readInt() - 12];
        in.readFully(data);
        return new Msg(cmd, sub, ts, data.length == 0 ? null : new JSONObject(new String(data, "UTF-8")));
    }

    /** Reads until a packet with the given cmd arrives (a push), within the socket timeout. */
    public Msg await(int cmd) throws IOException, JSONException {
        for (Msg m; ; ) {
            m = read();
            if (m.cmd == cmd) return m;
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
