package com.drarivik.export_jar.util2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Old-protocol (port 20204) helpers: sends a 32-byte little-endian header (function code at 8,
 * body length at 16) with an optional body on a socket, queues pushes on the HeartbeatSender, and
 * converts ints, UTF-16LE text, bitmaps and JSON lists.
 */
public final class CommonFun {
    /** Queued on the heartbeat connection; dropped while no PC is connected. */
    public static void sendStringMessage(int funcCode, String s) {
        try {
            byte[] data = s.getBytes("utf-8");
            HeartbeatSender.getInstance().enqueue(funcCode, data.length, data);
        } catch (UnsupportedEncodingException e) {
        }
    }

    public static void sendJsonMessage(int funcCode, JSONObject json) throws IOException {
        if (json != null) {
            byte[] data = json.toString().getBytes("utf-8");
            HeartbeatSender.getInstance().enqueue(funcCode, data.length, data);
        }
    }

    /** The JSON under bigCode, then an empty header under smallCode that ends the reply. */
    public static void sendJsonPacket(Socket socket, int bigCode, int smallCode, JSONObject json) throws IOException {
        if (json != null) {
            sendBytes(socket, bigCode, json.toString().getBytes("utf-8"));
        }
        sendHeader(socket, smallCode, 0);
    }

    public static void sendBytes(Socket socket, int funcCode, byte[] data) throws IOException {
        if (data != null) {
            sendHeader(socket, funcCode, data.length);
            write(socket, data);
        }
    }

    public static void sendCommand(Socket socket, int funcCode) throws IOException {
        sendHeader(socket, funcCode, 0);
    }

    /** The header only; a body of bodySize bytes must follow. */
    public static void sendHeader(Socket socket, int funcCode, int bodySize) throws IOException {
        if (socket != null) {
            SocketPack pack = new SocketPack();
            pack.setType(funcCode);
            pack.setLength(bodySize);
            write(socket, pack.getHeader());
        }
    }

    private static void write(Socket socket, byte[] data) throws IOException {
        OutputStream output = socket.getOutputStream();
        output.write(data);
        output.flush();
    }

    public static int readInt(byte[] b, int offset) {
        return LittleEndian.readInt(b, offset);
    }

    public static int writeInt(byte[] b, int offset, int value) {
        LittleEndian.writeInt(value, offset, b);
        return 4;
    }

    /** Decodes size bytes of UTF-16LE text; an odd last byte is ignored. */
    public static String bytesToString(byte[] buffer, int size) {
        size = Math.max(0, Math.min(size, buffer.length));
        char[] c = new char[size / 2];
        for (int i = 0; i + 1 < size; i += 2) {
            c[i / 2] = (char) ((buffer[i] & 0xff) | ((buffer[i + 1] & 0xff) << 8));
        }
        return new String(c);
    }

    /** The request body as text. */
    public static Object readPayload(SocketPack pack) {
        byte[] payload = pack.getPayload();
        return payload == null ? "" : bytesToString(payload, pack.getLength());
    }

    public static ArrayList<String> parseStringList(JSONArray array) throws JSONException {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    public static Vector<Long> parseLongList(JSONArray array) throws JSONException {
        Vector<Long> list = new Vector<Long>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getLong(i));
        }
        return list;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        int w = Math.max(1, drawable.getMinimumWidth());
        int h = Math.max(1, drawable.getMinimumHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static byte[] toPng(Bitmap bmp) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 90, bos);
        return bos.toByteArray();
    }

    /** The size writeBitmap will write; 0 for null. */
    public static int getPngSize(Bitmap bmp) {
        return bmp == null ? 0 : toPng(bmp).length;
    }

    /** Writes the PNG bytes at offset, recycles the bitmap and returns the byte count. */
    public static int writeBitmap(byte[] dest, int offset, Bitmap bmp) {
        byte[] png = toPng(bmp);
        System.arraycopy(png, 0, dest, offset, png.length);
        bmp.recycle();
        return png.length;
    }

    /** The account folders (32-character names) under external storage's tencent/MicroMsg. */
    public static ArrayList<File> getWeixinPaths(int index) {
        ArrayList<File> dirs = new ArrayList<File>();
        File[] files = new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg").listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory() && f.getName().length() == 32) {
                    dirs.add(f);
                }
            }
        }
        return dirs;
    }
}
