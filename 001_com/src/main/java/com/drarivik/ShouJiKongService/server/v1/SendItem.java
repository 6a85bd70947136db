package com.drarivik.ShouJiKongService.server.v1;

/**
 * One queued packet; a null buffer means a header-only packet.
 */
final class SendItem {
    final InfiniteSender owner;
    int functionCode;
    int bufferSize;
    byte[] buffer;

    SendItem(InfiniteSender infiniteSender) {
        this.owner = infiniteSender;
        this.functionCode = 0;
        this.bufferSize = 0;
        this.buffer = null;
    }
}
