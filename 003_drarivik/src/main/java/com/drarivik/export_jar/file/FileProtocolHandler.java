package com.drarivik.export_jar.file;

import com.drarivik.ShouJiKongService.server.v1.stub.file.FileStub;
import com.drarivik.export_jar.util2.SocketPack;

import java.net.Socket;

/**
 * Old-protocol requests 20486/20487/20488 (upload, download, stat): the wire format is the in-app
 * server's, so each request is copied into its packet form and handed on to its FileStub.
 */
public class FileProtocolHandler {
    public static boolean handleFileUpload(Socket socket, SocketPack pack) {
        return FileStub.prepareReceive(socket, toV1(pack));
    }

    public static boolean handleFileDownload(Socket socket, SocketPack pack) {
        return FileStub.prepareSend(socket, toV1(pack));
    }

    public static boolean handleFileStat(Socket socket, SocketPack pack) {
        return FileStub.queryStat(socket, toV1(pack));
    }

    private static com.drarivik.ShouJiKongService.server.v1.SocketPack toV1(SocketPack pack) {
        com.drarivik.ShouJiKongService.server.v1.SocketPack v1 = new com.drarivik.ShouJiKongService.server.v1.SocketPack();
        System.arraycopy(pack.getHeader(), 0, v1.getHeader(), 0, 32);
        if (pack.getLength() > 0 && v1.allocateBody(pack.getLength())) {
            pack.copyPayload(v1.getBody());
        }
        return v1;
    }
}
