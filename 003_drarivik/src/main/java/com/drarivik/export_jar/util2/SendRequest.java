/*
 * Holds one queued send for HeartbeatSender: a function code and optional bytes, with bufferSize
 * left at 0 when there is no data.
 */
package com.drarivik.export_jar.util2;

 final class SendRequest {
    final HeartbeatSender owner;
	SendRequest(HeartbeatSender sender) {
        this.owner = sender;
        this.funcCode = 0;
        this.bufferSize = 0;
        this.data = null;
    }

    int funcCode;
    int bufferSize;
    byte[] data;
}
