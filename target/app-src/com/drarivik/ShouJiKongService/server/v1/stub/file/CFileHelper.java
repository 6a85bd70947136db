package com.drarivik.ShouJiKongService.server.v1.stub.file;

import java.io.UnsupportedEncodingException;

public final class CFileHelper
{
    /* 文件专用协议 */
    public static final byte[] OKAY_TAG;

    public static final byte[] FAIK_TAG;

    public static final byte[] STAT_TAG;

    public static final byte[] RECV_TAG;

    public static final byte[] DATA_TAG;

    public static final byte[] DONE_TAG;

    public static final byte[] SEND_TAG;

    public static final byte[] LIST_TAG;

    public static final byte[] END_TAG;

    public static final byte[] SIZE_TAG;

    public static final byte[] FREE_TAG;

    /*
     * INIT TAGS
     */
    static {
        OKAY_TAG = new byte[]{
                0x4F, 0x4B, 0x41, 0x59
        };

        FAIK_TAG = new byte[]{
                0x46, 0x41, 0x49, 0x4B
        };

        STAT_TAG = new byte[]{
                0x53, 0x54, 0x41, 0x54
        };

        RECV_TAG = new byte[]{
                0x52, 0x45, 0x43, 0x56
        };

        DATA_TAG = new byte[]{
                0x44, 0x41, 0x54, 0x41
        };

        DONE_TAG = new byte[]{
                0x44, 0x4F, 0x4E, 0x45
        };

        SEND_TAG = new byte[]{
                0x53, 0x45, 0x4E, 0x44
        };

        LIST_TAG = new byte[]{
                0x4C, 0x49, 0x53, 0x54
        };

        END_TAG = new byte[]{
                0x44, 0x45, 0x4E, 0x54
        };

        SIZE_TAG = new byte[]{
                0x53, 0x49, 0x5A, 0x45
        };

        FREE_TAG = new byte[]{
                0x46, 0x52, 0x45, 0x45
        };
    }

    public static final boolean matchesTag(final byte[] packet, final byte[] tag) {
        return packet[0] == tag[0] && packet[1] == tag[1] && packet[2] == tag[2] && packet[3] == tag[3];
    }

    public static final byte[] withEmptyLength(final byte[] inTag) {
        byte[] outPacket;
        if (null == inTag) {
            outPacket = null;
        } else {
            outPacket = new byte[8];

            System.arraycopy(inTag, 0, outPacket, 0, 4);
            writeInt(0, 4, outPacket);
        }
        return outPacket;
    }

    public static final byte[] packWithText(final byte[] tag, final String outText) {
        byte[] bytes = null;
        try {
            bytes = outText.getBytes("ISO-8859-1");
        } catch (final UnsupportedEncodingException e) {
            return null;
        }
        return packWithPayload(tag, bytes);
    }

    public static final byte[] buildStatPacket(final byte[] tag, final int length, final int time) {
        byte[] statPacket = null;
        if (null != tag) {
            byte[] tagPacket = new byte[12];

            writeInt(0, 0,
                    tagPacket);

            // 写入文件大小
            writeInt(length, 4, tagPacket);

            // 写入文件修改时间
            writeInt(time, 8, tagPacket);

            if (null != tag) {
                statPacket = new byte[4 + tagPacket.length];

                // 写入文件验证标志
                System.arraycopy(tag, 0, statPacket, 0, 4);

                // 包结构
                System.arraycopy(tagPacket, 0, statPacket, 4, tagPacket.length);
            }
        }

        return statPacket;
    }

    public static final byte[] packWithPayload(final byte[] tag, final byte[] bytes) {
        byte[] outPacket;
        if (null != tag && null != bytes) {
            outPacket = new byte[8 + bytes.length];
            System.arraycopy(tag, 0, outPacket, 0, 4);
            writeInt(bytes.length, 4, outPacket);
            System.arraycopy(bytes, 0, outPacket, 8, bytes.length);
        } else {
            outPacket = null;
        }

        return outPacket;
    }

    public static final int readLength(byte[] packet) {
        return 0 | (packet[4] & 0xFF) << 0 | (packet[5] & 0xFF) << 8 | (packet[6] & 0xFF) << 16 | (packet[7] & 0xFF) << 24;
    }

    public static final void writeInt(int len, int offset, byte[] dest) {
        if (dest != null) {
            dest[offset] = (byte) (len & 0xff);
            dest[offset + 1] = (byte) ((len & 0xff00) >> 8);
            dest[offset + 2] = (byte) ((len & 0xff0000) >> 16);
            dest[offset + 3] = (byte) ((len & 0xff000000) >> 24);
        }
    }
}
