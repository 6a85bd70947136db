package com.drarivik.export_jar.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.drarivik.export_jar.wifi.install.ApkInstallActivity;
import com.drarivik.pcservice.PcServiceApplication;
import com.drarivik.pcservice.PcServiceDispatcher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import pcclient.FtpClient;
import pcclient.V1Client;
import pcclient.V2Client;

/**
 * The PC plug-in loaded the way the app's start loads it (JarLoader, plug-in file in the files
 * folder): CMicroService's servers answer the stand-in PC client on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PcServiceApplication.class)
public class PluginServersTest extends PluginHarness {

    @Test
    public void socketServersAnswerDeviceInfoAndApps() throws Exception {
        List<V1Client.Pack> info = V1Client.request(HOST, 20204, 16385, new byte[0]);
        assertTrue(info.size() > 0);
        assertTrue(info.get(0).text(), new JSONObject(info.get(0).text()).has("strModel"));

        List<V1Client.Pack> apps = V1Client.request(HOST, 20204, 12289, new byte[0]);
        assertEquals(12289, apps.get(0).code);
        assertTrue(new JSONObject(apps.get(0).text()).has("appList"));
        List<V1Client.Pack> pkg = V1Client.request(HOST, 20204, 12305,
                new JSONObject().put("strPackageName", app.getPackageName()).toString().getBytes("UTF-8"));
        assertEquals(app.getPackageName(), new JSONObject(pkg.get(0).text()).getString("strPackageName"));

        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        notes.applicationInfo.publicSourceDir = notes.applicationInfo.sourceDir = app.getPackageCodePath();
        shadowOf(app.getPackageManager()).installPackage(notes);
        try (V2Client v2 = new V2Client(HOST, 20205, KEY)) {
            V2Client.Msg reply = v2.call(1, new JSONObject());
            assertEquals(1, reply.cmd);
            assertTrue(reply.json.toString(), reply.json.toString().contains("sdkVersion"));
            // the app list of the PC's app_type (1 user apps, 2 system apps)
            JSONObject userApps = v2.call(3, new JSONObject().put("app_type", 1)).json;
            assertEquals("com.example.notes", userApps.getJSONArray("data").getJSONObject(0).getString("pkg_name"));
            assertEquals(2305, v2.call(2305, new JSONObject()).cmd);
        }
    }

    @Test
    public void httpServerAnswersTheActiveDeviceAndInstallsAPushedApk() throws Exception {
        // the install manager is a process singleton; bind it to this test's app
        java.lang.reflect.Field manager = com.drarivik.export_jar.framework.server.http.manage.InstallAPKManager.class
                .getDeclaredField("mInstance");
        manager.setAccessible(true);
        manager.set(null, null);
        assertEquals(403, http("POST", "/api/wifi", null, "{}").code);
        PcServiceDispatcher.getInstance().setActiveDevice(HOST, "pc-1", "PC");
        assertEquals("online", http("POST", "/api/base/heartbeat", null, "pc-1").body);
        assertEquals("offline", http("POST", "/api/base/heartbeat", null, "pc-2").body);
        JSONObject info = new JSONObject(http("POST", "/api/wifi", null,
                "{\"seq\":\"1\",\"act\":\"request\",\"cmd\":\"GET_PHONE_BASIC_INFO\",\"devIdentity\":\"pc-1\"}").body);
        assertEquals("response", info.getString("act"));
        assertTrue(info.getJSONObject("data").has("model"));

        // the resource APK of this build stands for the APK the PC pushes
        Properties config = new Properties();
        try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        byte[] apk = readAll(new java.io.FileInputStream(config.getProperty("android_resource_apk")));
        Reply upload = http("POST", "/api/file", new String[]{"FileName", "push.apk", "Authorization", "pc-1"}, apk);
        assertEquals(200, upload.code);
        assertEquals(apk.length, new File(upload.body).length());
        JSONObject install = new JSONObject(http("POST", "/api/wifi", null, new JSONObject()
                .put("seq", "2").put("act", "request").put("cmd", "INSTALL_APK").put("devIdentity", "pc-1")
                .put("data", new JSONObject().put("filePath", upload.body)).toString()).body);
        assertTrue(install.toString(), install.getJSONObject("data").getBoolean("install"));
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            started = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(ApkInstallActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("path").endsWith(".apk"));

        assertEquals(200, http("GET", "/kc.apk", null, null).code);
        File thumb = new File(Environment.getExternalStorageDirectory(), "t.png");
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            out.write(new byte[]{1, 2, 3});
        }
        assertEquals(3, http("GET", "/thumb/app?filePath=" + thumb.getPath(), null, null).raw.length);
    }

    @Test
    public void httpServerStartedAgainAfterAStopServesItsClients() throws Exception {
        com.drarivik.export_jar.framework.server.http.HttpServer server =
                new com.drarivik.export_jar.framework.server.http.HttpServer(20207, null, null, null, null);
        server.register("/ping", (request, response, context) -> response.setStatusCode(204));
        server.start();
        server.stop();
        server.start();
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://" + HOST + ":20207/ping").openConnection();
            c.setReadTimeout(5000);
            assertEquals(204, c.getResponseCode());
        } finally {
            server.stop();
        }
    }

    @Test
    public void videoThumbOutsideTheStorageFolderIsNotServed() throws Exception {
        PcServiceDispatcher.getInstance().setActiveDevice(HOST, "pc-1", "PC");
        File thumb = new File(app.getFilesDir(), "t.png");
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            out.write(new byte[]{1, 2, 3});
        }
        assertEquals(404, http("GET", "/thumb/video?filePath=" + thumb.getPath(), null, null).code);
    }

    @Test
    public void stoppingWhileThePcHoldsConnectionsClosesEveryServer() throws Exception {
        V1Client[] pc = new V1Client[16];
        for (int i = 0; i < pc.length; i++) {
            pc[i] = new V1Client(HOST, 20204, "ShouJiKong");
            assertTrue(pc[i].loggedIn());
        }
        // the app stops the plug-in while the PC's connections are open: they end, and all three servers close
        unloadPlugin();
        for (V1Client c : pc) {
            assertEquals(null, c.read());
            c.close();
        }
    }

    @Test
    public void aConnectionThatDoesNotOpenWithTheLoginIsRefusedAfterAnEarlierLogin() throws Exception {
        new V1Client(HOST, 20204, "ShouJiKong").close();
        try (java.net.Socket pc = new java.net.Socket(HOST, 20204)) {
            pc.setSoTimeout(5000);
            java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(32).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            pc.getOutputStream().write(header.putInt(8, 16385).putInt(16, 0).array());
            java.io.DataInputStream in = new java.io.DataInputStream(pc.getInputStream());
            byte[] reply = new byte[32];
            in.readFully(reply);
            assertEquals(1, java.nio.ByteBuffer.wrap(reply).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt(12));
            // the phone closes the connection instead of waiting for its requests
            assertEquals(-1, in.read());
        }
    }

    @Test
    public void ftpStartsOnRequestAndServesAFile() throws Exception {
        File dir = new File(app.getCacheDir(), "ftp");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "a.txt"))) {
            out.write("hello".getBytes("UTF-8"));
        }
        V1Client.request(HOST, 20204, 28674, "{\"strIp\":\"127.0.0.1\",\"bIsUsbMode\":true}".getBytes("UTF-8"));
        waitForPort(2221);
        try (FtpClient ftp = new FtpClient(HOST, 2221, "acme", "FTP_PASSWORD_PLACEHOLDER")) {
            assertTrue(new String(ftp.transfer("LIST " + dir.getPath()), "UTF-8").contains("a.txt"));
            assertEquals("hello", new String(ftp.transfer("RETR " + dir.getPath() + "/a.txt"), "UTF-8"));
        }
    }

    @Test
    public void ftpStartsOnALaterRequestWhenItsPortWasBusy() throws Exception {
        byte[] start = "{\"strIp\":\"127.0.0.1\",\"bIsUsbMode\":true}".getBytes("UTF-8");
        try (java.net.ServerSocket busy = new java.net.ServerSocket(2221, 50, java.net.InetAddress.getByName(HOST))) {
            V1Client.request(HOST, 20204, 28674, start);
        }
        V1Client.request(HOST, 20204, 28674, start);
        waitForPort(2221);
        try (FtpClient ftp = new FtpClient(HOST, 2221, "acme", "FTP_PASSWORD_PLACEHOLDER")) {
            assertTrue(ftp.command("NOOP").startsWith("200"));
        }
    }
}
