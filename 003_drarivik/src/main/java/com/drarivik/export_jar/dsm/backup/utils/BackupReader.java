package com.drarivik.export_jar.dsm.backup.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads a backup text file written by BackupWriter: the count from its "COUNT:n" first line, then
 * the following lines one by one.
 */
class BackupReader {
    final BufferedReader in;

    BackupReader(File file) throws IOException {
        in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
    }

    int readCount() throws IOException {
        String line = in.readLine();
        return line == null || !line.startsWith("COUNT:") ? 0 : Integer.parseInt(line.substring(6).trim());
    }
}
