package com.drarivik.common.kinfoc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the native KInfoc record store: keeps encoded records in files under the app's
 * files dir (kinfoc/<table>.dat, one file per table), where the uploader of the outside library
 * would pick them up.
 */
public class ReportFileStore {
    /** The product id this app's records carry. */
    public static final int PRODUCT_ID = 54;

    private final File dir;

    public ReportFileStore(String filePath) {
        this.dir = filePath == null ? null : new File(filePath, "kinfoc");
    }

    public int getProductId() {
        return PRODUCT_ID;
    }

    /** The file holding the table's records, or null without a files dir. */
    public File getFile(String tableName) {
        return dir == null ? null : new File(dir, tableName + ".dat");
    }

    /** Appends one encoded record; false when it cannot be written. */
    public synchronized boolean append(String tableName, byte[] record) {
        File file = getFile(tableName);
        if (file == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file, true);
            out.write(record);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
