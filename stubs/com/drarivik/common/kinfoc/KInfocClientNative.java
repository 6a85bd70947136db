package com.drarivik.common.kinfoc;

import java.nio.charset.Charset;

/**
 * Stand-in for the native KInfoc client library (libkinfoc), which encodes statistics records.
 * This one is ready at once and encodes a record as plain UTF-8 text: a head line with the
 * product id, a line with the public data, then the row "table\tdata\n". The head and public
 * part does not depend on the row, so rows can be batched after it (ReportBuffer).
 */
public class KInfocClientNative {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    protected boolean mInited = true;

    private static String head(String dataPublic, int productId) {
        return "KINFOC " + productId + "\n" + dataPublic + "\n";
    }

    /** The encoded record, or null when table or data is missing. */
    public byte[] getData(String tableName, String dataString, String dataPublic, int productId, String filePath) {
        if (tableName == null || dataString == null) {
            return null;
        }
        return (head(dataPublic, productId) + tableName + "\t" + dataString + "\n").getBytes(UTF8);
    }

    public int getHeadAndPublicDataSize(String dataPublic, int productId, String filePath) {
        return head(dataPublic, productId).getBytes(UTF8).length;
    }
}
