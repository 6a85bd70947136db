/*
 * Holds one protocol frame: a 32-byte header of eight little-endian ints plus an optional body.
 * The header array and the separate buffer are two independent layouts. The setWordN and getWordN
 * accessors work on the header array, which ClientSession sends and receives. parseHeader,
 * buildBuffer and setRecvData work on buffer and the word0 to word7 fields, which the accessors
 * never touch.
 */
package com.drarivik.ShouJiKongService.server.v1;

import com.drarivik.ShouJiKongService.checksum.ByteUtils;
import com.drarivik.common.utils.LogUtils;

public final class SocketPack
{
    public static int maxDataSize = 8192;
    public static int bufferSize = 8208;
    private int word0;
    private int word1;
    private int word2;
    private int word3;
    private int word4;
    private int word5;
    private int word6;
    private int word7;
    /**
     * Offsets 0, 4, and so on up to 28 hold word0 to word7; offset 16 (word4) is the body length
     * used by the socket reader and writer.
     */
    private byte[] header = new byte[32];
    private byte[] body = null;
    private byte[] buffer = new byte[bufferSize];
    private int writeOffset;

    public final void setWord0(int wordValue) {
        ByteUtils.writeIntLE(wordValue, 0, this.header);
    }

    public final void setWord1(int wordValue) {
        ByteUtils.writeIntLE(wordValue, 4, this.header);
    }

    public final int getWord2()
    {
        return ByteUtils.readIntLE(this.header, 8);
    }

    public final void setWord2(int wordValue) {
        ByteUtils.writeIntLE(wordValue, 8, this.header);
    }

    public final void setWord3(int wordValue) {
        ByteUtils.writeIntLE(wordValue, 12, this.header);
    }

    public final int getWord4()
    {
        return ByteUtils.readIntLE(this.header, 16);
    }

    public final void setWord4(int wordValue) {
        ByteUtils.writeIntLE(wordValue, 16, this.header);
    }

    public final int getWord5()
    {
        return ByteUtils.readIntLE(this.header, 20);
    }

    public final int getWord6()
    {
        return ByteUtils.readIntLE(this.header, 24);
    }

    public final void setWord6(int wordValue) {
        ByteUtils.writeIntLE(wordValue, 24, this.header);
    }

    public static int getHeaderSize() {
        return 32;
    }

    public final byte[] getHeader()
    {
        return this.header;
    }

    public final byte[] getBody()
    {
        return this.body;
    }

    /**
     * Also sets word4 to the length, so header and body agree. Returns false for a length of zero
     * or less, or when the array cannot be allocated.
     */
    public final boolean allocateBody(int iLength) {
        if (iLength > 0) {
            setWord4(iLength);
            try {
                this.body = new byte[iLength];
                return true;
            }
            catch (OutOfMemoryError ex) {
                LogUtils.Logger.debug("CSocketPack", ex.toString());
            }
        }
        return false;
    }

    public final byte[] getBuffer() {
        return this.buffer;
    }

    /**
     * Copies the whole body from index 0; byData must be at least as long as the body, or an
     * ArrayIndexOutOfBoundsException is thrown. Does nothing when no body was allocated.
     */
    public final void copyBodyTo(byte[] byData) {
        if (this.body != null)
            for (int iIndex = 0; iIndex < this.body.length; iIndex++)
                byData[iIndex] = this.body[iIndex];
    }

    /**
     * Unlike the constructor's reset, this sets writeOffset to 0 instead of the header size.
     */
    public final void clear()
    {
        this.word0 = 0;
        this.word1 = 0;
        this.word2 = 0;
        this.word3 = 0;
        this.word4 = 0;
        this.word5 = 0;
        this.word6 = 0;
        this.word7 = 0;

        for (int iIndex = 0; iIndex < this.buffer.length; iIndex++) {
            this.buffer[iIndex] = 0;
        }

        this.writeOffset = 0;
    }

    /**
     * Fills the word fields from the first 32 bytes of buffer, not from the header array.
     */
    public final void parseHeader()
    {
        byte[] bytes = this.buffer;
        this.word0 = SocketUtils.readIntLittleEndian(bytes, 0);
        this.word1 = SocketUtils.readIntLittleEndian(bytes, 4);
        this.word2 = SocketUtils.readIntLittleEndian(bytes, 8);
        this.word3 = SocketUtils.readIntLittleEndian(bytes, 12);
        this.word4 = SocketUtils.readIntLittleEndian(bytes, 16);
        this.word5 = SocketUtils.readIntLittleEndian(bytes, 20);
        this.word6 = SocketUtils.readIntLittleEndian(bytes, 24);
        this.word7 = SocketUtils.readIntLittleEndian(bytes, 28);
    }

    /**
     * Copies byBuf into buffer from offset 32 and returns its length. Example: 100 bytes fit in
     * the 8208-byte buffer and land at 32 to 131. 9000 bytes need 9032, so a new zeroed buffer of
     * that size replaces the old one, and any header bytes it held are lost.
     */
    public final int setRecvData(byte[] byBuf) {
        LogUtils.Logger.debug("SetRecvSocketPackData", "Max_DATASIZE:"+ maxDataSize + " byBuf.length:" + byBuf.length);
        // the data is stored behind the 32-byte header
        if (this.buffer.length < getHeaderSize() + byBuf.length)
            this.buffer = new byte[getHeaderSize() + byBuf.length];
        int jIndex = 32;
        for (int iIndex = 0; iIndex < byBuf.length; )
            this.buffer[(jIndex++)] = byBuf[(iIndex++)];
        LogUtils.Logger.debug("SetRecvSocketPackData", " m_byBuf.length:" + this.buffer.length);

        return byBuf.length;
    }

    /**
     * Writes the word fields into the first 32 bytes of buffer and returns that same array, so
     * later changes to the pack show through it.
     */
    public final byte[] buildBuffer() {
        SocketUtils.writeIntLittleEndian(this.buffer, 0, this.word0);
        SocketUtils.writeIntLittleEndian(this.buffer, 4, this.word1);
        SocketUtils.writeIntLittleEndian(this.buffer, 8, this.word2);
        SocketUtils.writeIntLittleEndian(this.buffer, 12, this.word3);
        SocketUtils.writeIntLittleEndian(this.buffer, 16, this.word4);
        SocketUtils.writeIntLittleEndian(this.buffer, 20, this.word5);
        SocketUtils.writeIntLittleEndian(this.buffer, 24, this.word6);
        SocketUtils.writeIntLittleEndian(this.buffer, 28, this.word7);

        byte[] bytes = this.buffer;
        return this.buffer;
    }

    public SocketPack()
    {
        reset();
    }

    private void reset()
    {
        this.word0 = 0;
        this.word1 = 0;
        this.word2 = 0;
        this.word3 = 0;
        this.word4 = 0;
        this.word5 = 0;
        this.word6 = 0;
        this.word7 = 0;

        for (int iIndex = 0; iIndex < this.buffer.length; iIndex++) {
            this.buffer[iIndex] = 0;
        }

        this.writeOffset = getHeaderSize();
    }
}
