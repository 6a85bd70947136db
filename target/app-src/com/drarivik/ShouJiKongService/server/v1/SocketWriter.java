package com.drarivik.ShouJiKongService.server.v1;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public final class SocketWriter
{
    public static final int writeBytes(Socket socket, byte[] data, int iReqLen)
            throws IOException
            {
                if ((socket == null) || (data == null) || (iReqLen <= 0)) {
                    return -1;
                }
                OutputStream outputStream = socket.getOutputStream();
                outputStream.write(data, 0, iReqLen);
                outputStream.flush();
                return 0;
            }
}
