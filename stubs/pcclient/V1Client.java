package pcclient;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Stand-in for the PC suite's v1 side (TCP 20204): each request is one connection that logs in
 * (function 2 with "ShouJiKong" in UTF-16LE), then sends one packet (32-byte little-endian header
 * of eight ints: word2 the function code, word4 the body length) and reads the answer packets
 * until the phone closes. The push channel (function 3) stays open and is read packet by packet.
 */
public class V1Client implements AutoCloseable {
    /** One received packet: its function code (word2), status (word3) and body (UTF-8 or UTF-16 text). */
    public static final class Pack {
        public final int code;
        public final int status;
        public final byte[] body;

        Pack(int code, int status, byte[] body) {
            this.code = code;
            this.status = status;
            this.body = body;
        }

        public String text() {
            return new String(body, Charset.forName("UTF-8"));
        }

        @Override
        public String toString() {
            boolean wide = body.length > 1 && (body[0] == 0 || body[1] == 0);
            return code + " " + status + " " + (wide ? new String(body, Charset.forName(body[0] == 0 ? "UTF-16BE" : "UTF-16LE")) : text());
        }
    }

    private final Socket socket;
    private final DataInputStream in;
    /** What the phone answered to the login. */
    public final Pack login;

    public V1Client(String host, int port, String loginText) throws IOException {
        socket = new Socket(host, port);
        socket.setSoTimeout(10000);
        in = new DataInputStream(socket.getInputStream());
        send(2, loginText.getBytes("UTF-16LE"));
        login = read();
    }

    public boolean loggedIn() {
        return login != null && login.code == 2 && login.status == 0;
    }

    public void send(int code, byte[] body) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
        header.putInt(8, code).putInt(16, body.length);
        OutputStream out = socket.getOutputStream();
        out.write(header.array());
        out.write(body);
        out.flush();
    }

    /** The next packet, or null when the phone has closed the connection. */
    public Pack read() throws IOException {
        byte[] h = new byte[32];
        try {
            in.readFully(h);
        } catch (EOFException e) {
            return null;
        }
        ByteBuffer header = ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN);
        byte[] body = new byte[header.getInt(16)];
        in.readFully(body);
        return new Pack(header.getInt(8), header.getInt(12), body);
    }

    /** Reads until a packet with the given code arrives (a push) within 10 s; null if none came. */
    public Pack await(int code) throws IOException {
        long end = System.currentTimeMillis() + 10000;
        for (Pack p; System.currentTimeMillis() < end; ) {
            p = read();
            if (p == null || p.code == code) return p;
        }
        return null;
    }

    /** Reads what is left until the phone closes; raw bytes (e.g. a downloaded file) included. */
    public byte[] readRest() throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) all.write(buf, 0, n);
        return all.toByteArray();
    }

    /** Logs in, sends one request and returns every packet of the answer. */
    public static java.util.List<Pack> request(String host, int port, int code, byte[] body) throws IOException {
        java.util.List<Pack> packs = new java.util.ArrayList<Pack>();
        try (V1Client c = new V1Client(host, port, "ShouJiKong")) {
            c.send(code, body);
            for (Pack p; (p = c.read()) != null; ) packs.add(p);
        }
        return packs;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
