package com.drarivik.ShouJiKongService.checksum;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;

public final class FileChecksum {
	public static int CHUNK_SIZE = 6144;
	public static String NOT_FOUND_HASH = "notfound";

	public static String computeChecksum(final String path) throws IOException {
		final Adler32 summer = new Adler32();
		RandomAccessFile rf = null;
		try {
			rf = new RandomAccessFile(path, "r");
			String hash;
			try {
				final long size = rf.length();

				// Files of up to 6144 bytes are summed whole; larger ones only have a sample
				// taken.
				if (size <= FileChecksum.CHUNK_SIZE) {
					hash = streamChecksum(path);
					return hash;
				}
				hash = sampleChecksum(rf, summer, size);
				return hash;

			} catch (FileNotFoundException e) {
				hash = FileChecksum.NOT_FOUND_HASH;
				return hash;
			} finally {
				synchronized (summer) {
					summer.reset();
				}
			}
		} catch (FileNotFoundException ex) {
			// a missing file yields the not-found marker below
		} finally {
			if (rf != null) {
				rf.close();
			}
		}
	
		// A missing file gives NOT_FOUND_HASH instead of an exception.
		return FileChecksum.NOT_FOUND_HASH;
	}

	// Sums the first 5120-byte block and the last 1024 bytes of the file.
	private static String sampleChecksum(final RandomAccessFile rf, final Adler32 summer, final long skippedBytes)
			throws IOException {

		// Rounds up: a 12000-byte file gives 3 blocks. Only calls with more than 6144 bytes get
		// here, so the count is at least 2 and the tail pass always runs.
		final long blockCount = skippedBytes / 5120L
				+ ((skippedBytes % 5120L > 0L) ? 1 : 0);
		final int[] attempts = { 1, (int) blockCount };
		for (final int tries : attempts) {
			if (tries > 1) {
				// The tail pass starts 1024 bytes before the end, at offset 10976 for a 12000-byte
				// file.
				rf.seek(skippedBytes - 1024L);
			}
			final byte[] buffer = (tries > 1) ? new byte[1024] : new byte[5120];
			final int maxRead = (tries > 1) ? 1024 : 5120;

			// The "i == 0" test limits each pass to a single read.
			for (int i = 0; rf.read(buffer, 0, maxRead) > 0 && i == 0; ++i) {
				summer.update(buffer);
			}
		}

		return Long.toHexString(summer.getValue());
	}

	private static String streamChecksum(final String path) {
		CheckedInputStream cis = null;
		try {
			cis = new CheckedInputStream(new FileInputStream(path), new Adler32());
			final byte[] buf = new byte[128];
			while (cis.read(buf) >= 0) {

			}
			return Long.toHexString(cis.getChecksum().getValue());
		} catch (FileNotFoundException ex) {
			// a missing file yields an empty checksum
		} catch (IOException ex2) {
			ex2.printStackTrace();
		} finally {
			if (cis != null) {
				try {
					cis.close();
				} catch (IOException ex3) {
					ex3.printStackTrace();
				}
			}
		}
		// A read error gives an empty string, not the not-found marker.
		return "";
	}

}
