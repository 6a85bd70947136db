package com.drarivik.pcservice.jar;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetDexCopier {
    /**
     * Copies the asset microservice.dex to target and overwrites any existing file. Returns true
     * only if the copy, the flush and both closes succeed. A null context or null target gives
     * false.
     */
    public static boolean copyAssetDex(Context context, String target) {
        boolean isOK = false;
        if (context != null) {
            try {
                AssetManager asset = context.getAssets();
                if (asset != null) {
                    InputStream input = asset.open("microservice.dex");
                    // Append flag false truncates an existing file. A null target yields a null
                    // stream, which copyStream rejects.
                    FileOutputStream output = openOutputFile(target, false);

                    isOK = copyStream(input, output);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isOK;
    }

    private static boolean copyStream(InputStream inputStream,
                               FileOutputStream outputStream) {
        boolean isOK = false;

        if (inputStream == null || outputStream == null) {
            return isOK;
        }

        byte[] buffer = new byte[1024 * 4];
        int count = -1;

        try {
            // read returns -1 at the end of the stream. The loop stops on any count that is not
            // positive.
            do {
                count = inputStream.read(buffer);
                if (count > 0) {
                    outputStream.write(buffer, 0, count);
                }
            } while (count > 0);

            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return isOK;
        }

        boolean input = closeInputStream(inputStream);
        boolean output = closeOutputStream(outputStream);

        if (input && output) isOK = true;

        return isOK;
    }

    private static boolean closeInputStream(InputStream stream) {
        boolean isOK = false;
        if (stream != null) {
            try {
                stream.close();
                isOK = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isOK;
    }

    private static boolean closeOutputStream(FileOutputStream stream) {
        boolean isOK = false;
        if (stream != null) {
            try {
                stream.close();
                isOK = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isOK;
    }

    private static FileOutputStream openOutputFile(String target, boolean flag) throws IOException {
        FileOutputStream stream = null;
        if (target != null) {
            prepareFile(target);

            stream = new FileOutputStream(target, flag);
        }

        return stream;
    }

    private static void prepareFile(String filePath) throws IOException {
        File file = new File(filePath);
        // getParent is null for a bare file name, so new File throws NullPointerException.
        // copyAssetDex catches it and returns false, so target needs a directory part.
        File parentFile = new File(file.getParent());
        parentFile.mkdirs();
        // canWrite is false both for an unwritable file and for a missing one. In the missing case
        // delete does nothing and the file is created below.
        if (!file.canWrite()) {
            file.delete();
        }
        if (!file.exists()) {
            file.createNewFile();
        }
        file.setLastModified(System.currentTimeMillis());
    }
}
