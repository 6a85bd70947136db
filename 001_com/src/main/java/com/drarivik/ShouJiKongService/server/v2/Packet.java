/*
 * Holds one protocol message: the four header values of the 12-byte frame header, plus either a
 * JSON body or a raw byte body. The hasJson flag records which body the encoder sends, and the
 * finished flag lets the decoder mark that the header has already been read.
 */
package com.drarivik.ShouJiKongService.server.v2;

import org.json.JSONObject;

public final class Packet {
    // 12 byte
    private short cmd = 0;
    private short subCmd = 0;
    /**
     * On received packets this holds the frame's total length from the header, not a sequence
     * number; the encoder never writes it.
     */
    private int seqId = 0;
    private int timeStamp = 0;

    // 内存
    private boolean hasJson = false;
    /**
     * Set by MsgDecoder once the 12 header bytes are read; afterwards the decoder only waits for
     * the body.
     */
    private boolean finished = false;
    private byte[] rawBody = null;
    private JSONObject json = null;

    public Packet(){

    }

    /**
     * Copies field by field; rawBody and json are shared with the source rather than duplicated,
     * so changing one packet's JSON object changes the other's.
     */
    public Packet(Packet other) {
        if (other != null) {
            this.cmd = other.cmd;
            this.subCmd = other.subCmd;
            this.seqId = other.seqId;
            this.timeStamp = other.timeStamp;
            this.rawBody = other.rawBody;
            this.json = other.json;
            this.hasJson = other.hasJson;
            this.finished = other.finished;
        }
    }

    public final short getCmd() {
        return cmd;
    }

    public final void setCmd(short cmd) {
        this.cmd = cmd;
    }

    public final int getSeqId() {
        return seqId;
    }

    public final void setSeqId(int seqId) {
        this.seqId = seqId;
    }

    public final int getTimeStamp() {
        return timeStamp;
    }

    public final void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }

    public final short getSubCmd() {
        return subCmd;
    }

    public final void setSubCmd(short subCmd) {
        this.subCmd = subCmd;
    }

    public final void markFinished() {
        finished = true;
    }

    public final boolean isFinished() {
        return finished;
    }

    /**
     * Leaves json in place and only makes the encoder send rawBody instead.
     */
    public final void clearJsonFlag() {
        hasJson = false;
    }

    public final boolean hasJson() {
        return hasJson;
    }

    public final JSONObject getJson() {
        return json;
    }

    /**
     * Setting JSON, even null, switches the packet to JSON mode; setRawBody switches it back, so
     * whichever is called last decides what gets encoded.
     */
    public final void setJson(JSONObject json) {
        hasJson = true;
        this.json = json;
    }

    public final byte[] getRawBody() {
        return rawBody;
    }

    public final void setRawBody(byte[] rawBody) {
        hasJson = false;
        this.rawBody = rawBody;
    }
}
