/*
 * Reads an HTTP response entity or a raw input stream fully into a byte array, growing a buffer in
 * 4 KB chunks. The entity variant can report progress to a callback. The stream variant
 * Base64-decodes what it read before returning it. Both close their stream whether or not reading
 * succeeds. Every failure, checked or not, leaves through rethrowUnchecked unchanged.
 */
package com.drarivik.ShouJiKongService.localmedia.image.albumclassify.net;

import com.drarivik.common.utils.Base64Decoder;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.util.ByteArrayBuffer;

public class ResponseDataParser {

    protected static final int BUFFER_SIZE = 4*1024;

    /**
     * Returns null when the entity or its content stream is null. The total passed to the callback
     * is the buffer's starting capacity, not always the real size. For example, a length of -1
     * (unknown) gives 4096, so progressVal can pass that total on a larger body.
     */
    public static byte[] parseHttpResponse(final HttpEntity entity, INetProgressCallback progressCallback) {
        InputStream instream = null;
        try {
            if (entity == null) {
                return null;
            }

            instream = entity.getContent();
            if (instream == null) {
                return null;
            }

            long contentLength = entity.getContentLength();
            // The buffer is indexed by int, so a declared length above Integer.MAX_VALUE is
            // refused before any bytes are read.
            if (contentLength > Integer.MAX_VALUE) {
                throw new IllegalArgumentException("HTTP entity too large to be "
                        + "buffered in memory");
            }
            int i = BUFFER_SIZE;
            if (contentLength > 0) {
                i = (int)contentLength;
            }

            if (progressCallback != null) {
                progressCallback.onProgressBegin(i);
            }
            byte[] content;
            try {
                ByteArrayBuffer buffer = new ByteArrayBuffer(i);
                try {
                    byte[] tmp = new byte[BUFFER_SIZE];
                    int len;
                    int progressVal = 0;
                    while((len = instream.read(tmp)) != -1) {
                        progressVal += len;
                        buffer.append(tmp, 0, len);
                        if (progressCallback != null) {
                            progressCallback.onProgress(progressVal, i);
                        }
                    }
                } finally {
                    if (instream != null) {
                        // Closing sits in finally, so the stream is released even when read throws
                        // partway through.
                        try { instream.close(); } catch (IOException e) { }
                    }
                }
                content = buffer.toByteArray();
            } catch (OutOfMemoryError err) {
                System.gc();
                throw new IOException("File too large to fit into available memory");
            }
            if (progressCallback != null) {
                progressCallback.onProgressEnd();
            }
            return content;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }
    
    /**
     * A null stream skips reading and returns whatever Base64Decoder.decode gives for a null
     * array. The length is used only to size the first buffer.
     */
    public static byte[] parseHttpResponseFromBase64(final InputStream instream, long length) {
        InputStream instreamLocal = instream;
        try {
            if (instreamLocal == null) {
                return Base64Decoder.decode((byte[]) null);
            }

            if (length > Integer.MAX_VALUE) {
                throw new IllegalArgumentException("HTTP entity too large to be "
                        + "buffered in memory");
            }
            int i = BUFFER_SIZE;
            if (length > 0) {
                i = (int)length;
            }

            byte[] content;
            try {
                ByteArrayBuffer buffer = new ByteArrayBuffer(i);
                try {
                    byte[] tmp = new byte[BUFFER_SIZE];
                    int len;
                    while((len = instreamLocal.read(tmp)) != -1) {
                        // The interrupt check runs after a chunk is read but before it is
                        // appended. An interrupt therefore drops that chunk and decodes only the
                        // bytes gathered so far.
                        if (Thread.currentThread().isInterrupted()) {
                            break;
                        }
                        buffer.append(tmp, 0, len);
                    }
                } finally {
                    if (instreamLocal != null) {
                        try { instreamLocal.close(); } catch (IOException e) { }
                    }
                }
                content = buffer.toByteArray();
            } catch (OutOfMemoryError err) {
                System.gc();
                throw new IOException("File too large to fit into available memory");
            }
            return Base64Decoder.decode(content);
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }    

    // 原样抛出异常（包括 IOException 等受检异常），而无需在方法签名中声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Erasure makes the cast to T a no-op, so the original object is thrown. Declaring a
        // RuntimeException return lets callers write "throw rethrowUnchecked(t)", which tells the
        // compiler the statement ends there.
        throw (T) thrown;
    }

}
