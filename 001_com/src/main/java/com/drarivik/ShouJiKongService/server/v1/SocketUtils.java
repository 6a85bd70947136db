package com.drarivik.ShouJiKongService.server.v1;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.FileUtils;

import com.drarivik.common.utils.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SocketUtils {
    /**
     * Sends the JSON body under nBigCode, then an empty header under nSmallCode. That header
     * follows the body, or stands alone when the JSON cannot be encoded. A null socket sends
     * nothing.
     */
    public static void sendJson(Socket socket, int nBigCode, int nSmallCode, JSONObject json) throws IOException {
        if (socket != null) {
            if (json == null) {
                sendHeaderWithLength(socket, nSmallCode, 0);
                return;
            }
            byte[] byteBuffer = null;
            String strTmp = json.toString();
            if (strTmp == null) {
                sendHeaderWithLength(socket, nSmallCode, 0);
            } else {
                try {
                    byteBuffer = strTmp.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    sendHeaderWithLength(socket, nSmallCode, 0);
                }
                if (byteBuffer == null) {
                    sendHeaderWithLength(socket, nSmallCode, 0);
                } else {
                    sendWithHeader(socket, nBigCode, byteBuffer);
                    sendHeaderWithLength(socket, nSmallCode, 0);
                }
            }
        }
    }

    /**
     * Queues on InfiniteSender instead of writing directly, so the data is dropped when no client
     * is connected.
     */
    public static void sendJsonAsync(int nFunctionCode, JSONObject json) {
        if (json == null) {
            Logger.debug("CCommonFun", "[SocketSendJsonByAsync] json == null");
            return;
        }
        String strTmp = json.toString();
        if (strTmp == null) {
            Logger.debug("CCommonFun", "[SocketSendJsonByAsync] strTmp == null");
            return;
        }
        byte[] byteBuffer = null;
        try {
            byteBuffer = strTmp.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            Logger.debug("CCommonFun", "[SocketSendJsonByAsync] error=" + e.getMessage());
        }
        if (byteBuffer == null) {
            Logger.debug("CCommonFun", "[SocketSendJsonByAsync] byteBuffer == null");
        } else {
            InfiniteSender.getInstance().enqueue(nFunctionCode, byteBuffer.length, byteBuffer);
        }
    }

    /**
     * Header first, then body. A null buffer sends nothing, not even the header.
     */
    public static void sendWithHeader(Socket socket, int nFunctionCode, byte[] byteBuffer) throws IOException {
        if (byteBuffer != null) {
            sendHeaderWithLength(socket, nFunctionCode, byteBuffer.length);
            writeFully(socket, byteBuffer, byteBuffer.length);
        }
    }

    public static void writeBytes(Socket socket, byte[] byteBuffer, int nByteBufferSize) throws IOException {
        writeFully(socket, byteBuffer, nByteBufferSize);
    }

    public static void sendHeader(Socket socket, int nFunctionCode) throws IOException {
        if (socket != null) {
            sendHeaderWithLength(socket, nFunctionCode, 0);
        }
    }

    /**
     * Sends the header only; any body must follow in a separate write.
     */
    public static void sendHeaderWithLength(Socket socket, int nFunctionCode, int nBodySize) throws IOException {
        if (socket != null) {
            SocketPack pack = new SocketPack();
            pack.setWord2(nFunctionCode);
            pack.setWord4(nBodySize);
            writeFully(socket, pack.getHeader(), SocketPack.getHeaderSize());
        }
    }

    /**
     * Flushes after every write so each header and body leaves at once.
     */
    private static void writeFully(Socket socket, byte[] writeBuffer, int nWriteBufferSize) throws IOException {
        if (writeBuffer != null) {
            OutputStream output = socket.getOutputStream();
            output.write(writeBuffer, 0, nWriteBufferSize);
            output.flush();
        }
    }

    /**
     * Returns the number of bytes read, or 0 for a null socket or buffer.
     */
    public static int receiveBytes(Socket socket, byte[] buffer, int length) {
        if (socket == null || buffer == null) {
            return 0;
        }
        return readFully(socket, length, buffer);
    }

    /**
     * Loops because one read may return fewer bytes than asked. An exception is logged and the
     * count so far is returned.
     */
    private static int readFully(Socket sock, int length, byte[] buffer) {
        int nRet = 0;
        if (sock != null && buffer != null) {
            try {
                InputStream in = sock.getInputStream();
                int rc = 0;
                int nTmpReadedLength = length;
                while (nTmpReadedLength != 0) {
                    rc = in.read(buffer, nRet, nTmpReadedLength);
                    nRet += rc;
                    nTmpReadedLength -= rc;
                }
            } catch (Exception e) {
                Logger.logException("CCommonFun", e);
            }
        }
        return nRet;
    }

    /**
     * Goes through the InfiniteSender queue, so it is dropped when no client is connected.
     */
    public static void sendString(int nFunctionCode, String s) {
        int nByteBufferSize;
        try {
            byte[] byteBuffer = s.getBytes("utf-8");
            nByteBufferSize = byteBuffer.length;
            InfiniteSender.getInstance().enqueue(nFunctionCode, nByteBufferSize, byteBuffer);
        } catch (UnsupportedEncodingException e) {
        }
    }

    public static ArrayList<String> toStringList(JSONArray strList) throws JSONException {
        ArrayList<String> list = new ArrayList();
        for (int i = 0; i < strList.length(); i++) {
            list.add(strList.getString(i));
        }
        return list;
    }

    public static Vector<Long> toLongVector(JSONArray strList) throws JSONException {
        Vector<Long> list = new Vector();
        for (int i = 0; i < strList.length(); i++) {
            list.add(Long.valueOf(strList.getLong(i)));
        }
        return list;
    }

    /**
     * Copies the PNG bytes into bdest from nBegin and returns their count. bdest must have room,
     * which bitmapByteSize can measure beforehand. bmp must not be used after this call.
     */
    public static int bitmapToBytes(byte[] bdest, int nBegin, Bitmap bmp) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 90, bos);
        byte[] bt = bos.toByteArray();
        for (int i = 0; i < bt.length; i++) {
            bdest[nBegin + i] = bt[i];
        }
        try {
            bos.close();
        } catch (IOException e) {
            Logger.error("CCommonFun", e.getMessage());
        } finally {
            // the bitmap is always released once its bytes are copied
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
                Logger.error("CCommonFun", "add bitmap to byte recycle!");
            }
        }
        return bt.length;
    }

    /**
     * Compresses exactly as bitmapToBytes does, so the result sizes its destination. Null gives 0.
     */
    public static int bitmapByteSize(Bitmap bmp) {
        if (bmp == null) {
            return 0;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 90, bos);
        int size = bos.size();
        try {
            bos.close();
        } catch (IOException e) {
        }
        return size;
    }

    /**
     * Lowest byte first: 0x12345678 is written as 78 56 34 12. Always returns 4.
     */
    public static int writeIntLittleEndian(byte[] buffer, int offset, int i) {
        byte[] result = new byte[]{(byte) (i & 255), (byte) ((65280 & i) >> 8), (byte) ((16711680 & i) >> 16), (byte) ((0xff000000 & i) >> 24)};
        buffer[offset] = result[0];
        buffer[offset + 1] = result[1];
        buffer[offset + 2] = result[2];
        buffer[offset + 3] = result[3];
        return result.length;
    }

    /**
     * Inverse of writeIntLittleEndian. Masking each byte undoes sign extension, so FF 00 00 00
     * gives 255, not -1.
     */
    public static int readIntLittleEndian(byte[] b, int offset) {
        return ((((b[offset] & 255) | ((b[offset + 1] << 8) & 65280)) | ((b[offset + 2] << 16) & 16711680)) | ((b[offset + 3] << 24) & 0xff000000));
    }

    // "unicode" output starts with a 2-byte byte order mark, which is skipped
    public static int writeUnicode(byte[] buffer, int offset, String s) {
        // The count excludes the mark: "ab" encodes to 6 bytes and 4 are written and returned.
        byte[] tmp = null;
        try {
            tmp = s.getBytes("unicode");
            System.arraycopy(tmp, 2, buffer, offset, tmp.length - 2);
        } catch (UnsupportedEncodingException e) {
            Logger.debug("CCommonFun", e.toString());
        }
        return tmp.length - 2;
    }

    /**
     * Returns -1 if the encoded text, mark included, is longer than maxBufferSize. Otherwise
     * writes the text and a two-byte zero terminator and returns the original maxBufferSize.
     * Example: "ab" with maxBufferSize 10 writes 6 bytes and returns 10. The terminator always
     * fits because the length check counts the two mark bytes.
     */
    public static int writeUnicodeFixed(byte[] buffer, int offset, int maxBufferSize, String s) {
        byte[] tmp = null;
        try {
            tmp = s.getBytes("unicode");
            if (tmp.length > maxBufferSize) {
                return -1;
            }
            int nTmpLen = tmp.length - 2;
            if (maxBufferSize < nTmpLen) {
                System.arraycopy(tmp, 2, buffer, offset, maxBufferSize);
                buffer[offset + maxBufferSize] = (byte) 0;
                buffer[(offset + maxBufferSize) + 1] = (byte) 0;
                maxBufferSize = 0;
            } else {
                System.arraycopy(tmp, 2, buffer, offset, nTmpLen);
                buffer[offset + nTmpLen] = (byte) 0;
                buffer[(offset + nTmpLen) + 1] = (byte) 0;
                maxBufferSize -= nTmpLen;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return (tmp.length + maxBufferSize) - 2;
    }

    /**
     * Decodes two-byte little-endian units. nBodySize is clamped to 0..buffer.length and an odd
     * trailing byte is ignored. Example: 61 00 62 00 gives "ab".
     */
    public static String readUnicode(byte[] buffer, int nBodySize) {
        nBodySize = Math.max(0, Math.min(nBodySize, buffer.length));
        char[] c = new char[(nBodySize / 2)];
        int j = 0;
        int i = 0;
        while (i + 1 < nBodySize) {
            int j2 = j + 1;
            c[j] = (char) ((buffer[i] & 255) | ((buffer[i + 1] << 8) & 65280));
            i += 2;
            j = j2;
        }
        String s = new String(c, 0, nBodySize / 2);
        return s;
    }

    /**
     * Uses the drawable's minimum size. Opacity -1 (PixelFormat.OPAQUE) selects RGB_565; any other
     * value needs alpha, so it gets ARGB_8888.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getMinimumWidth(), drawable.getMinimumHeight(), drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Reads the body as text, taking its byte length from word 4.
     */
    public static Object readPacket(SocketPack recvPack) {
        byte[] buffer = new byte[SocketPack.maxDataSize];
        recvPack.copyBodyTo(buffer);
        return readUnicode(buffer, recvPack.getWord4());
    }

    /**
     * Returns subdirectories of the fixed folder on external storage whose names are exactly 32
     * characters long. Returns an empty list when the folder is absent.
     */
    public static ArrayList<File> listWeChatDirs(int nIndex) {
        String strPath = Environment.getExternalStorageDirectory().toString();
        ArrayList<File> dirs = new ArrayList();
        File file = new File(strPath + "/tencent/MicroMsg");
        if (file.exists()) {
            File[] files = file.listFiles();
            int length = files.length;
            for (int i = 0; i < length; i++) {
                File f = files[i];
                if (f.isDirectory() && 32 == f.getName().length()) {
                    dirs.add(f);
                }
            }
        }
        return dirs;
    }

    // permission is an octal string such as "755"
    public static void setPermissions(String path, String permission) {
        int ret = 0;
        try {
            for (int i = 0; i < permission.length(); i++) {
                // Each digit adds three bits: "755" gives 7<<6 | 5<<3 | 5 = 493 (0755). Any
                // failure is silently ignored.
                ret = (ret << 3) | ((byte) (permission.charAt(i) - 48));
            }
            FileUtils.setPermissions(path, ret, -1, -1);
        } catch (Exception e) {
        }
    }
}
