/*
 * Holds a packet header in two separate forms. The first is the 32-byte header array, which the
 * getters and setters read and write through LittleEndian at fixed offsets (cmd 0, sequence 4,
 * type 8, data size 12, length 16, connect type 20, flags 24). The second is the first 32 bytes of
 * buffer, which parseHeader and buildHeader move to and from the int fields through CommonFun.
 * Nothing copies between the two forms, so callers must use the pair that matches how the pack was
 * filled. Payload bytes go in a separate array sized by allocatePayload, while writeData places
 * data in buffer after its first 32 bytes.
 */
package com.drarivik.export_jar.util2;

import com.drarivik.export_jar.util2.AppLog.Logger;

public final class SocketPack {
    /**
     * buffer starts at this size and is replaced in writeData when data exceeds 8176 bytes (8208 -
     * 32).
     */
    public static int packBufferSize = 8208;
    public static int maxDataSize = 8192;
    private int cmd;
    private byte[] header = new byte[32];
    private byte[] payload = null;
    private int connectType;
    private int flags;
    private int checksum;
    private int type;
    private int dataSize;
    private int length;
    private int sequence;
    private byte[] buffer = new byte[packBufferSize];
    private int headerLength;

    public SocketPack() {
    	clearFields();
    }
    
    private void clearFields(){
    	 cmd = 0;
         sequence = 0;
         type = 0;
         dataSize = 0;
         length = 0;
         connectType = 0;
         flags = 0;
         checksum = 0;
         for (int i = 0; i < buffer.length; i++) {
             buffer[i] = 0;
         }
         // clearFields leaves headerLength at 32, while reset sets it to 0. Neither method touches
         // the header or payload arrays.
         headerLength = 32;
    }

    public int getType() {
        return LittleEndian.readInt(this.header, 8);
    }

    public void setCmd(int value) {
        LittleEndian.writeInt(value, 0, this.header);
    }

    /**
     * Copies into the caller's array starting at index 0, so that array must be at least as long
     * as the payload; a null payload copies nothing.
     */
    public void copyPayload(byte[] buffer) {
        if (this.payload != null) {
            for (int i = 0; i < this.payload.length; i++) {
                buffer[i] = this.payload[i];
            }
        }
    }

    public int getLength() {
        return LittleEndian.readInt(this.header, 16);
    }

    /**
     * For example, 100 bytes fit (132 <= 8208) and go to indexes 32..131. With 9000 bytes, buffer
     * is replaced by a zeroed 9032-byte array, losing any header bytes already in it.
     */
    public int writeData(byte[] byBuf) {
        Logger.debug("SetRecvSocketPackData", "Max_DATASIZE:" + maxDataSize + " byBuf.length:" + byBuf.length);
        // data is written after the 32-byte header
        if (buffer.length < byBuf.length + 32) {
            buffer = new byte[byBuf.length + 32];
        }
        for (int i = 0, j = 32; i < byBuf.length; i++, j++) {
            buffer[j] = byBuf[i];
        }
        Logger.debug("SetRecvSocketPackData", " m_byBuf.length:" + buffer.length);
        return byBuf.length;
    }

    public void setSequence(int sequence) {
        LittleEndian.writeInt(sequence, 4, this.header);
    }

    public int getConnectType() {
        return LittleEndian.readInt(this.header, 20);
    }

    public void setType(int value) {
        LittleEndian.writeInt(value, 8, this.header);
    }

    public int getFlags() {
        return LittleEndian.readInt(this.header, 24);
    }

    public void setDataSize(int dataSize) {
        LittleEndian.writeInt(dataSize, 12, this.header);
    }

    public void setFlagsOn() {
        LittleEndian.writeInt(1, 24, this.header);
    }

    public void setLength(int length) {
        LittleEndian.writeInt(length, 16, this.header);
    }

    /**
     * A length of 0 or less returns false and leaves the header alone. Otherwise the length is
     * written to offset 16 before allocating, so after an OutOfMemoryError the header holds the
     * new length while payload keeps its old array.
     */
    public boolean allocatePayload(int length) {
        boolean result = false;
        if (length > 0) {
        	setLength(length);
            try {
                this.payload = new byte[length];
                result = true;
            } catch (OutOfMemoryError error) {
                Logger.debug("CSocketPack", error.toString());
            }
        }
        return result;
    }

    public byte[] getHeader() {
        return this.header;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    public byte[] getBuffer() {
        return this.buffer;
    }

    /**
     * Reads from buffer only; the header array and its getters are unaffected.
     */
    public void parseHeader() {
        byte[] buf = buffer;
        cmd = CommonFun.readInt(buf, 0);
        sequence = CommonFun.readInt(buf, 4);
        type = CommonFun.readInt(buf, 8);
        dataSize = CommonFun.readInt(buf, 12);
        length = CommonFun.readInt(buf, 16);
        connectType = CommonFun.readInt(buf, 20);
        flags = CommonFun.readInt(buf, 24);
        checksum = CommonFun.readInt(buf, 28);
    }

    /**
     * Returns the internal buffer itself, with bytes after the first 32 left as they were.
     */
    public byte[] buildHeader() {
        byte[] buf = buffer;
        CommonFun.writeInt(buf, 0, cmd);
        CommonFun.writeInt(buf, 4, sequence);
        CommonFun.writeInt(buf, 8, type);
        CommonFun.writeInt(buf, 12, dataSize);
        CommonFun.writeInt(buf, 16, length);
        CommonFun.writeInt(buf, 20, connectType);
        CommonFun.writeInt(buf, 24, flags);
        CommonFun.writeInt(buf, 28, checksum);
        return buf;
    }

    /**
     * Zeroes the fields and all of buffer but leaves the header and payload arrays unchanged.
     */
    public void reset() {
        cmd = 0;
        sequence = 0;
        type = 0;
        dataSize = 0;
        length = 0;
        connectType = 0;
        flags = 0;
        checksum = 0;
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = 0;
        }
        headerLength = 0;
    }
}
