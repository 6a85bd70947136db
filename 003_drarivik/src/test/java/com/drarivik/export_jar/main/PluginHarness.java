package com.drarivik.export_jar.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.drarivik.pcservice.ITransverter;
import com.drarivik.pcservice.JarLoader;
import com.drarivik.pcservice.PcServiceApplication;
import com.drarivik.pcservice.PcServiceDispatcher;
import com.drarivik.pcservice.jar.PcServicePrefs;
import com.drarivik.pcservice.util.JarFileUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

/**
 * Loads the PC plug-in before each test as the app's start does (the plug-in file the asset copy
 * leaves, then JarLoader) and unloads it after; HTTP helpers for port 20206.
 */
abstract class PluginHarness {
    static final String HOST = "127.0.0.1";
    static final String KEY = "pc-key-1";
    Application app;
    ITransverter transverter;

    @Before
    public void loadPlugin() throws Exception {
        app = RuntimeEnvironment.getApplication();
        assertNotNull(PcServiceApplication.getInstance());
        try (FileOutputStream out = new FileOutputStream(new java.io.File(app.getFilesDir(), ".vp.dat"))) {
            out.write(KEY.getBytes("UTF-8"));
        }
        // the plug-in file the asset copy leaves, for this app version
        try (FileOutputStream out = new FileOutputStream(JarFileUtils.getJarPath(app))) {
            out.write("com.drarivik.export_jar\n".getBytes("UTF-8"));
        }
        PcServicePrefs.saveLastCopyVersion(JarFileUtils.getVersionCode(app));
        JarLoader.getInstance().load();
        for (int i = 0; i < 200 && transverter == null; i++) {
            Thread.sleep(100);
            transverter = (ITransverter) field(PcServiceDispatcher.getInstance(), "mTransverter");
        }
        assertNotNull("plug-in not loaded", transverter);
        for (int port : new int[]{20204, 20205, 20206}) {
            waitForPort(port);
        }
    }

    @After
    public void unloadPlugin() throws Exception {
        if (transverter != null) {
            transverter.disconnectDevice();
            transverter.onAppOff(app);
            transverter = null;
        }
        Field instance = JarLoader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field loaded = PcServiceDispatcher.class.getDeclaredField("mTransverter");
        loaded.setAccessible(true);
        loaded.set(PcServiceDispatcher.getInstance(), null);
        // the servers close on their own threads: the next test binds the same ports
        for (int port : new int[]{20204, 20205, 20206}) {
            assertTrue("port " + port + " still listening", com.drarivik.LooperWait.awaitClosed(port));
        }
    }

    static final class Reply {
        int code;
        byte[] raw;
        String body;
    }

    static Reply http(String method, String path, String[] headers, Object body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + HOST + ":20206" + path).openConnection();
        c.setRequestMethod(method);
        c.setReadTimeout(10000);
        for (int i = 0; headers != null && i < headers.length; i += 2) {
            c.setRequestProperty(headers[i], headers[i + 1]);
        }
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body instanceof byte[] ? (byte[]) body : ((String) body).getBytes("UTF-8"));
            }
        }
        Reply reply = new Reply();
        reply.code = c.getResponseCode();
        reply.raw = readAll(reply.code < 400 ? c.getInputStream() : c.getErrorStream());
        reply.body = new String(reply.raw, "UTF-8");
        return reply;
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) all.write(buf, 0, n);
            in.close();
        }
        return all.toByteArray();
    }

    static void waitForPort(int port) throws Exception {
        for (int i = 0; i < 200; i++) {
            try (Socket s = new Socket(HOST, port)) {
                return;
            } catch (java.io.IOException e) {
                Thread.sleep(50);
            }
        }
        throw new AssertionError("port " + port + " not listening");
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
