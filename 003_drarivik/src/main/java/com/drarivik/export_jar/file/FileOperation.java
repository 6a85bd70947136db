package com.drarivik.export_jar.file;

import com.drarivik.ShouJiKongService.core.media.FileTransfer;

import java.net.Socket;

/**
 * Old-protocol request 20481 (receive a file from the PC): the same transfer the in-app server
 * runs, so it is handed on to its FileTransfer.
 */
public class FileOperation {
    private static final FileOperation sInstance = new FileOperation();

    public static FileOperation getInstance() {
        return sInstance;
    }

    public boolean receiveFile(Socket socket) {
        return FileTransfer.getInstance().handleConnection(socket);
    }
}
