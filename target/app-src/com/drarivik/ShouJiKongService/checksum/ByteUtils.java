package com.drarivik.ShouJiKongService.checksum;

public final class ByteUtils {
	/**
	 * Writes little-endian, low byte first: 0x12345678 becomes 78 56 34 12. Needs offset + 3
	 * inside the buffer.
	 */
	public static void writeIntLE(final int source, final int offset, final byte[] buffer) {
		buffer[offset] = (byte) (source & 0xFF);
		buffer[offset + 1] = (byte) ((source & 0xFF00) >> 8);
		buffer[offset + 2] = (byte) ((source & 0xFF0000) >> 16);
		buffer[offset + 3] = (byte) ((source & 0xFF000000) >> 24);
	}

	public static int readIntLE(final byte[] buffer, final int offset) {
		// This is the inverse of writeIntLE; masking each byte with 0xFF stops sign extension.
		final int result = 0x0 | (buffer[offset] & 0xFF) | (buffer[offset + 1] & 0xFF) << 8
				| (buffer[offset + 2] & 0xFF) << 16 | (buffer[offset + 3] & 0xFF) << 24;
		return result;
	}

	public static byte[] intToBytes(final int source) {
		final byte[] buffer = new byte[4];
		// Same byte order as writeIntLE, in a new 4-byte array.
		buffer[0] = (byte) (source & 0xFF);
		buffer[1] = (byte) (source >> 8 & 0xFF);
		buffer[2] = (byte) (source >> 16 & 0xFF);
		buffer[3] = (byte) (source >> 24 & 0xFF);
		return buffer;
	}
}
