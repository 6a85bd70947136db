package pcclient;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the PC suite's FTP side (port 2221 of the plug-in's FTP server): logs in, then lists
 * a folder and fetches files over passive data connections.
 */
public class FtpClient implements AutoCloseable {
    private final Socket control;
    private final BufferedReader in;
    private final OutputStream out;

    public FtpClient(String host, int port, String user, String password) throws IOException {
        control = new Socket(host, port);
        control.setSoTimeout(10000);
        in = new BufferedReader(new InputStreamReader(control.getInputStream(), "UTF-8"));
        out = control.getOutputStream();
        expect(reply(), "220");
        expect(command("USER " + user), "331");
        expect(command("PASS " + password), "230");
        expect(command("TYPE I"), "200");
    }

    /** The last line of the server's reply to the command. */
    public String command(String line) throws IOException {
        out.write((line + "\r\n").getBytes("UTF-8"));
        out.flush();
        return reply();
    }

    private String reply() throws IOException {
        String line = in.readLine();
        while (line != null && line.length() > 3 && line.charAt(3) == '-') {
            line = in.readLine();
        }
        return line;
    }

    private static void expect(String reply, String code) throws IOException {
        if (reply == null || !reply.startsWith(code)) {
            throw new IOException("FTP: " + reply);
        }
    }

    /** LIST or RETR over a passive connection; the bytes the server sends. */
    public byte[] transfer(String command) throws IOException {
        Matcher m = Pattern.compile("(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+)").matcher(command("PASV"));
        if (!m.find()) {
            throw new IOException("FTP: no passive address");
        }
        Socket data = new Socket(m.group(1) + "." + m.group(2) + "." + m.group(3) + "." + m.group(4),
                Integer.parseInt(m.group(5)) * 256 + Integer.parseInt(m.group(6)));
        try {
            expect(command(command), "150");
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            InputStream din = data.getInputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = din.read(buf)) != -1; ) {
                all.write(buf, 0, n);
            }
            data.close();
            expect(reply(), "226");
            return all.toByteArray();
        } finally {
            data.close();
        }
    }

    @Override
    public void close() throws IOException {
        control.close();
    }
}
