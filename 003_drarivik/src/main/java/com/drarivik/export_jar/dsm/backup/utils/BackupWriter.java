package com.drarivik.export_jar.dsm.backup.utils;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Writes a backup text file: a "COUNT:n" first line, then the items; appendField formats one
 * "key:value" line of an item block.
 */
public class BackupWriter implements Closeable {
    private final BufferedWriter out;

    public BackupWriter(File file) throws IOException {
        out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
    }

    public static void appendField(StringBuilder sb, String key, Object value) {
        sb.append(key).append(':').append(TextEscaper.escape(value)).append('\n');
    }

    /** A write failure is thrown unchecked. */
    public void writeCount(int count) {
        try {
            out.write("COUNT:" + count + "\n");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(CharSequence text) throws IOException {
        out.append(text);
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
}
