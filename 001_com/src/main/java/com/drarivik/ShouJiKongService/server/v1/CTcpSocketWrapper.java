package com.drarivik.ShouJiKongService.server.v1;

import java.io.IOException;
import java.net.Socket;

import org.json.JSONObject;

public final class CTcpSocketWrapper {

    /**
     * Writes the header, then the UTF-8 JSON body. Word 2 carries the function code and word 4 the
     * body length in bytes, not characters. Returns -1 without writing if socket or json is null,
     * otherwise 0.
     */
    public static final int sendJsonPacket(Socket socket, int nFunctionCode, JSONObject json) throws IOException {
        int nRet = -1;
        if (socket != null && json != null) {
            String strTmp = json.toString();
            if (strTmp != null) {
                byte[] byteBuffer = strTmp.getBytes("utf-8");
                if (byteBuffer != null) {
                    SocketPack sendPack = new SocketPack();
                    sendPack.setWord2(nFunctionCode);
                    sendPack.setWord4(byteBuffer.length);
                    SocketWriter.writeBytes(socket, sendPack.getHeader(), SocketPack.getHeaderSize());
                    SocketWriter.writeBytes(socket, byteBuffer, byteBuffer.length);
                    nRet = 0;
                }
            }
        }
        return nRet;
    }

    /**
     * Sends the header only, with no body. Returns -1 for a null socket, packet or header.
     */
    public static final int sendPacket(Socket socket, SocketPack eventFindCellPack) throws IOException {
        if (socket == null || eventFindCellPack == null || eventFindCellPack.getHeader() == null) {
            return -1;
        }
        return SocketWriter.writeBytes(socket, eventFindCellPack.getHeader(), SocketPack.getHeaderSize());
    }
}
