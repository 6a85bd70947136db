package com.drarivik.export_jar.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;

public final class FileChecksum {
    /**
     * Files up to 6144 bytes are checksummed in full. Larger ones are sampled.
     */
    public static int smallFileLimit = 3 * 2048;

    private static String sampleChecksum(RandomAccessFile f, Adler32 chkBuilder, long filesize)
            throws IOException {
        byte[] samplebuf = null;
        // Counts 5120-byte units, rounded up. For example, 12000 bytes gives unit 2 and cycle 3.
        int unit = (int) (filesize / 5120L);
        int cycle = (filesize % 5120L > 0) ? unit + 1
                : unit;
        // first block, last block
        int[] readS = { 1, cycle };
        for (int i = 0; i < 2; i++) {
            int readT = readS[i];
            if (readT > 1) {
                f.seek(filesize - 1024);
            }

            // First pass reads 5120 bytes from the start, second pass 1024 bytes from the end.
            samplebuf = readT > 1 ? new byte[1024] : new byte[5120];
            int readLen = samplebuf.length;
            // only the first successful read of each block goes into the checksum
            int updates = 0;
            while (f.read(samplebuf, 0, readLen) > 0 && updates == 0) {
                chkBuilder.update(samplebuf);
                updates++;
            }
        }

        // The Adler32 value is printed in hex without zero padding.
        return Long.toHexString(chkBuilder.getValue());
    }

    public static String fileChecksum(String file) throws IOException {
        Adler32 adler32 = new Adler32();
        RandomAccessFile f = null;
        synchronized (adler32) {
            try {
                f = new RandomAccessFile(file, "r");
                long filesize = f.length();
                if (filesize <= FileChecksum.smallFileLimit) {
                    return streamChecksum(file);
                }
                return sampleChecksum(f, adler32, filesize);
            } catch (FileNotFoundException localFileNotFoundException) {
                // A missing large file gives "notfound", while streamChecksum returns "" for a
                // missing file.
                return "notfound";
            } finally {
                // Runs on every exit path, together with closing the file.
                adler32.reset();
                if (f != null) {
                    f.close();
                }
            }
        }
    }

    private static String streamChecksum(String filename) {
        CheckedInputStream cis = null;
        byte[] buf = new byte[128];

        try {
            cis = new CheckedInputStream(new FileInputStream(filename),
                    new Adler32());
            // Reads to end of file. CheckedInputStream updates the checksum as bytes pass through.
            while ((cis.read(buf)) >= 0) {
            }
            return Long.toHexString(cis.getChecksum().getValue());
        } catch (FileNotFoundException e) {
            // Errors give "" instead of an exception.
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (cis != null) {
                try {
                    cis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
