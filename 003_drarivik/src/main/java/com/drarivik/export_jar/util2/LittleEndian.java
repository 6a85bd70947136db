package com.drarivik.export_jar.util2;

/**
 * Reads and writes 32-bit little-endian ints in byte arrays (the old socket protocol's byte order).
 */
public final class LittleEndian {
    public static int readInt(byte[] b, int offset) {
        return (b[offset] & 0xff) | ((b[offset + 1] & 0xff) << 8) | ((b[offset + 2] & 0xff) << 16)
                | ((b[offset + 3] & 0xff) << 24);
    }

    public static void writeInt(int value, int offset, byte[] b) {
        b[offset] = (byte) value;
        b[offset + 1] = (byte) (value >> 8);
        b[offset + 2] = (byte) (value >> 16);
        b[offset + 3] = (byte) (value >> 24);
    }

    public static byte[] toBytes(int value) {
        byte[] b = new byte[4];
        writeInt(value, 0, b);
        return b;
    }
}
