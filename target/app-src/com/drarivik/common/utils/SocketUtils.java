package com.drarivik.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class SocketUtils {
    /**
     * Writes the first count bytes and flushes. It returns count, or 0 if the write ran out of
     * memory. IOException is passed on to the caller.
     */
    public static int writeToSocket(Socket socket, byte[] data, int count) throws IOException {
        try {
            OutputStream out = socket.getOutputStream();
            out.write(data, 0, count);
            out.flush();

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            count = 0;
        }

        return count;
    }

    /**
     * Blocks until buffLen bytes are read. It returns fewer only when the stream ends first, and
     * buffLen must not exceed buff.length.
     */
    public static int readFromSocket(Socket socket, byte[] buff, final int buffLen)
            throws IOException {
        int count = 0;
        int num = 0;

        InputStream in = socket.getInputStream();
        while (count != buffLen) {
            num = in.read(buff, count, buffLen - count);
            if (num == -1) {
                break;
            }
            count += num;
        }

        return count;
    }
}
