/*
 * Buffers HTTP response bodies into byte arrays. parseHttpResponse reads an HttpEntity's stream in
 * 4 KB chunks and reports progress to an optional callback. parseHttpResponseFromBase64 reads a
 * raw stream the same way, can stop early when the thread is interrupted, and passes the collected
 * bytes to ByteCodec.decodeBytes. Both close the stream once reading ends, turn OutOfMemoryError
 * into IOException and rethrow every failure through sneakyThrow, so callers receive checked
 * exceptions without a throws clause.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.image.albumclassify.net;

import com.drarivik.transfer.common.utils.ByteCodec;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.util.ByteArrayBuffer;

/**
 * 解析从网络下来的 http 响应数据
 */
public class ResponseDataParser {

    protected static final int BUFFER_SIZE = 1024 * 4;

    /**
     * <p>Description: 将HTTP Response的内容解析成二进制数据</p>
     */
    public static byte[] parseHttpResponse(HttpEntity resEntity, INetProgressCallback callback) {
        // Stays null when the entity or its content stream is null, and no callbacks fire in that
        // case.
        byte[] resultData = null;
        try {
            byte[] buffer = null;
            if (resEntity != null) {
                InputStream instream = resEntity.getContent();
                if (instream != null) {
                    long contentLength = resEntity.getContentLength();
                    if (contentLength > Integer.MAX_VALUE) {
                        throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
                    }
                    // The buffer size and the progress total come from the declared length, or
                    // 4096 when the length is unknown (zero or negative). In that case readLen can
                    // exceed the reported total.
                    int i = 4096;
                    if (contentLength > 0) {
                        i = (int) contentLength;
                    }

                    if (callback != null) {
                        callback.onProgressBegin(i);
                    }

                    try {
                        ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(i);

                        try {
                            byte[] tmp = new byte[BUFFER_SIZE];
                            int l;
                            int readLen = 0;
                            while ((l = instream.read(tmp)) != -1) {
                                readLen += l;
                                byteArrayBuffer.append(tmp, 0, l);
                                if (callback != null) {
                                    // Reports cumulative bytes after each chunk; for example a
                                    // 10000-byte body gives 4096, 8192 and 10000 when reads return
                                    // full chunks.
                                    callback.onProgress(readLen, i);
                                }
                            }
                        } finally {
                            try {
                                instream.close();
                            } catch (IOException ignore) {

                            }
                        }

                        buffer = byteArrayBuffer.toByteArray();
                    } catch (OutOfMemoryError e) {
                        // The OutOfMemoryError is replaced by an IOException, which the outer
                        // catch rethrows unchanged through sneakyThrow.
                        System.gc();
                        throw new IOException("File too large to fit into available memory");
                    }

                    if (callback != null) {
                        callback.onProgressEnd();
                    }

                }
            }
            resultData  = buffer;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }

        return resultData;
    }

    public static byte[] parseHttpResponseFromBase64(InputStream instream, long contentLength) {
        byte[] resultData = null;
        try {
            byte[] buffer = null;
            if (instream != null) {
                if (contentLength > Integer.MAX_VALUE) {
                    throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
                }
                int i = 4096;
                try {
                    if (contentLength > 0) {
                        i = (int) contentLength;
                    }

                    ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(i);

                    try {
                        byte[] tmp = new byte[BUFFER_SIZE];
                        int l;
                        // The interrupt is checked after each read, so a blocked read is not cut
                        // short. Reading stops after the next chunk arrives and keeps the bytes
                        // collected so far.
                        while ((l = instream.read(tmp)) != -1 && !Thread.currentThread().isInterrupted()) {
                            byteArrayBuffer.append(tmp, 0, l);
                        }
                    } finally {
                        if (instream != null) {
                            try {
                                instream.close();
                            } catch (IOException ignore) {

                            }
                        }
                    }

                    buffer = byteArrayBuffer.toByteArray();
                } catch (OutOfMemoryError e) {
                    System.gc();
                    throw new IOException("File too large to fit into available memory");
                }

            }
            resultData = buffer;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }

        // Runs on the collected bytes, or on null when instream was null.
        return ByteCodec.decodeBytes(resultData);
    }

    /** Rethrows checked exceptions such as IOException without declaring them. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged. The
        // declared RuntimeException return type lets callers write "throw sneakyThrow(t)" and
        // satisfy the compiler.
        throw (T) thrown;
    }

}
