package com.drarivik.ShouJiKongService.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.drarivik.ShouJiKongService.server.ServerManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;

import pcclient.V1Client;
import pcclient.V2Client;

/**
 * MicroService started as the PC starts it (action MICRO_SERVICE) runs both PC servers; the
 * stand-in PC client drives them on 127.0.0.1 and gets answers from the phone's providers.
 */
@RunWith(RobolectricTestRunner.class)
public class MicroServiceTest {
    static final String HOST = "127.0.0.1";
    static final String KEY = "pc-key-0123";
    private Application app;
    private ServiceController<MicroService> service;

    @Before
    public void startService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), ".vp.dat"))) {
            out.write(KEY.getBytes());
        }
        TableProvider.TABLES.clear();
        for (String authority : new String[]{"sms", "mms-sms", "com.android.contacts", "media"}) {
            Robolectric.setupContentProvider(TableProvider.class, authority);
        }
        ServerManager.bindAddress = InetAddress.getLoopbackAddress();
        service = Robolectric.buildService(MicroService.class,
                new Intent("com.drarivik.ShouJiKongService.service.MICRO_SERVICE")).create().startCommand(0, 1);
        waitForPort(20204);
        waitForPort(20205);
    }

    @After
    public void stopServers() throws Exception {
        Object manager = field(service.get(), "localServer");
        ((java.net.ServerSocket) field(field(manager, "oldServer"), "serverSocket")).close();
        ((org.apache.mina.core.service.IoService) field(field(manager, "newServer"), "acceptor")).dispose();
        service.destroy();
        // the servers close on their own threads: the next test binds the same ports
        assertTrue(com.drarivik.LooperWait.awaitClosed(20204) && com.drarivik.LooperWait.awaitClosed(20205));
        for (int i = 0; i < 100 && com.drarivik.ShouJiKongService.server.v1.InfiniteSender.getInstance().isConnected(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void v1LoginAndRequestsAreAnsweredFromTheProviders() throws Exception {
        try (V1Client wrong = new V1Client(HOST, 20204, "NotShouJiKong")) {
            assertFalse(wrong.loggedIn());
            assertEquals(4, wrong.login.status);
            assertEquals(null, wrong.read());
        }
        TableProvider.put(ContactsContract.Contacts.CONTENT_URI, "_id", 1L, "display_name", "Alice", "has_phone_number", 1);
        TableProvider.put(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "contact_id", 1L, "data1", "5551234");
        TableProvider.put(Uri.parse("content://sms"), "_id", "7", "address", "5551234", "date", 1000L, "type", 1, "body", "hello pc");

        List<V1Client.Pack> contacts = V1Client.request(HOST, 20204, 4097, new byte[0]);
        assertTrue(contacts.get(0).text(), contacts.get(0).text().contains("Alice"));
        assertTrue(contacts.get(0).text().contains("5551234"));
        List<V1Client.Pack> sms = V1Client.request(HOST, 20204, 8193, new byte[0]);
        assertEquals(8193, sms.get(0).code);
        assertTrue(sms.get(0).toString().contains("hello pc"));
        List<V1Client.Pack> phone = V1Client.request(HOST, 20204, 16385, new byte[0]);
        assertEquals(16385, phone.get(0).code);
        assertTrue(new JSONObject(phone.get(0).text()).has("nSdState"));
        List<V1Client.Pack> hardware = V1Client.request(HOST, 20204, 40961, new byte[0]);
        assertEquals(40961, hardware.get(0).code);
        assertTrue(new JSONObject(hardware.get(0).text()).has("resolution"));
        installPackage("com.example.notes");
        List<V1Client.Pack> apps = V1Client.request(HOST, 20204, 12289, new byte[0]);
        assertTrue(apps.get(0).text(), apps.get(0).text().contains("com.example.notes"));

        File file = new File(Environment.getExternalStorageDirectory(), "pc.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("file for pc".getBytes());
        }
        try (V1Client c = new V1Client(HOST, 20204, "ShouJiKong")) {
            c.send(20487, new JSONObject().put("strFilePath", file.getPath()).toString().getBytes("UTF-8"));
            String got = new String(c.readRest(), "ISO-8859-1");
            assertTrue(got, got.startsWith("OKAY") && got.contains("file for pc") && got.contains("DONE"));
        }

        TableProvider.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id", 3L, "_data", file.getPath(), "bucket_id", "b1",
                "bucket_display_name", "Camera", "_size", 11L, "date_modified", 5L, "count", 1);
        try (V1Client push = pushChannel()) {
            V1Client.request(HOST, 20204, 24577, new byte[0]);
            assertTrue(push.await(24577).text().contains("Camera"));
            V1Client.request(HOST, 20204, 32769, "{\"job\":\"query\",\"item\":\"contact\"}".getBytes("UTF-8"));
            assertEquals(1, new JSONObject(push.await(32769).text()).getInt("count"));
        }
    }

    @Test
    public void v2CommandsAnswerWithTheKeyAndRefuseAWrongOne() throws Exception {
        TableProvider.put(ContactsContract.Contacts.CONTENT_URI, "_id", 1L, "display_name", "Bob", "has_phone_number", 0);
        installPackage("com.example.notes");
        try (V2Client pc = new V2Client(HOST, 20205, KEY)) {
            int[] cmds = {1, 3, 257, 514, 4353, 4611, 1028, 0x0401, 8195};
            for (int cmd : cmds) {
                V2Client.Msg answer = pc.call(cmd, new JSONObject().put("msg_id", "7").put("thread_id", "1").put("app_type", 1));
                assertEquals(cmd, answer.cmd);
                assertTrue(cmd + " " + answer.json, answer.json != null && answer.json.getBoolean("result"));
            }
            assertTrue(pc.call(1028, new JSONObject()).json.toString().contains("Bob"));
            assertEquals(2305, pc.call(2305, new JSONObject()).cmd);
        }
        try (V2Client pc = new V2Client(HOST, 20205, "wrong-key")) {
            V2Client.Msg refused = pc.call(1, new JSONObject());
            assertEquals(16, refused.cmd);
            assertEquals(3, refused.json.getJSONObject("data").getInt("failReason"));
        }
    }

    @Test
    public void eventsArePushedToThePc() throws Exception {
        TableProvider.put(Uri.parse("content://mms-sms/threadID"), "_id", 2L);
        TableProvider.put(Uri.parse("content://mms-sms/conversations/2"), "_id", 9L, "body", "How are you?");
        try (V1Client push = pushChannel(); V2Client pc = new V2Client(HOST, 20205, KEY)) {
            assertEquals(1, pc.call(1, new JSONObject()).cmd);
            idle();
            installPackage("com.example.game");
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
            idle();
            assertTrue(push.await(12297).text().contains("com.example.game"));
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gone")));
            idle();
            assertTrue(push.await(12304).text().contains("com.example.gone"));
            app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("scale", 100));
            idle();
            assertEquals(50, new JSONObject(push.await(16391).text()).getJSONObject("phone_battery_state").getInt("conn_battery_num"));
            Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("format", "3gpp")
                    .putExtra("pdus", new Object[]{hex("07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07")});
            app.sendBroadcast(sms);
            idle();
            assertEquals("How are you?", pc.await(2306).json.getString("content"));
        }
        boolean sessionSeen = false;
        for (Intent i : shadowOf(app).getBroadcastIntents().toArray(new Intent[0])) {
            sessionSeen |= "create".equals(i.getStringExtra("session_state"));
        }
        assertTrue(sessionSeen);
    }

    @Test
    public void ftpStartsOnRequestAndListsFiles() throws Exception {
        File dir = Environment.getExternalStorageDirectory();
        new File(dir, "photo.jpg").createNewFile();
        try (V1Client push = pushChannel()) {
            V1Client.request(HOST, 20204, 28674, "{\"strIp\":\"127.0.0.1\",\"bIsUsbMode\":true}".getBytes("UTF-8"));
            assertEquals("ok", new JSONObject(push.await(28674).text()).getString("ftp"));
        }
        Object ftp = field(com.drarivik.ShouJiKongService.server.v1.stub.CFtp.getInstance(), "ftpServer");
        try (Socket ctl = new Socket(HOST, 2221)) {
            ctl.setSoTimeout(10000);
            java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(ctl.getInputStream()));
            java.io.PrintWriter out = new java.io.PrintWriter(ctl.getOutputStream(), true);
            assertTrue(in.readLine().startsWith("220"));
            out.print("USER ftpuser\r\nPASS PASSWORD_PLACEHOLDER\r\nPASV\r\n");
            out.flush();
            String line;
            while (!(line = in.readLine()).startsWith("227")) {
                assertFalse(line, line.startsWith("5"));
            }
            String[] p = line.substring(line.indexOf('(') + 1, line.indexOf(')')).split(",");
            try (Socket data = new Socket(HOST, Integer.parseInt(p[4]) * 256 + Integer.parseInt(p[5]))) {
                out.print("NLST " + dir.getPath() + "\r\n");
                out.flush();
                String names = new java.util.Scanner(data.getInputStream(), "UTF-8").useDelimiter("\\A").next();
                assertTrue(names, names.contains("photo.jpg"));
            }
        } finally {
            ((org.apache.ftpserver.FtpServer) ftp).stop();
        }
    }

    @Test
    public void welcomeActivityFromThePcAndBootStartTheService() throws Exception {
        // as the PC starts it over adb: the activity by name, with its callType
        Intent fromPc = new Intent().setClassName(app, "com.drarivik.ShouJiKongService.ui.WelcomeActivity").putExtra("callType", "main");
        assertTrue(app.getPackageManager().resolveActivity(fromPc, 0).activityInfo.exported);
        com.drarivik.ShouJiKongService.ui.WelcomeActivity welcome = Robolectric.buildActivity(
                com.drarivik.ShouJiKongService.ui.WelcomeActivity.class, fromPc).setup().get();
        assertTrue(welcome.isFinishing());
        assertEquals(1, microServiceStarts());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(2, microServiceStarts());
    }

    /** How often the service was started by its action; each such intent must resolve to MicroService. */
    private int microServiceStarts() {
        int n = 0;
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            if ("com.drarivik.ShouJiKongService.service.MICRO_SERVICE".equals(i.getAction())) {
                assertEquals(MicroService.class.getName(), app.getPackageManager().resolveService(i, 0).serviceInfo.name);
                n++;
            }
        }
        return n;
    }

    @Test
    public void audioAndVideoListsComeFromTheMediaStore() throws Exception {
        File song = new File(Environment.getExternalStorageDirectory(), "song.mp3");
        File clip = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        for (File f : new File[]{song, clip}) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write("media".getBytes());
            }
        }
        TableProvider.put(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id", 4L, "_data", song.getPath(), "_size", 5L,
                "_display_name", "song.mp3", "title", "Song", "artist", "Band", "duration", 1000L);
        TableProvider.put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id", 6L, "_data", clip.getPath(), "_size", 5L,
                "_display_name", "clip.mp4", "title", "clip", "mime_type", "video/mp4", "bucket_id", "v", "bucket_display_name", "Movies",
                "date_added", 5L, "date_modified", 5L, "duration", 2000L);
        try (V1Client push = pushChannel()) {
            V1Client.request(HOST, 20204, 24600, new byte[0]);
            JSONObject audio = new JSONObject(push.await(24600).text()).getJSONArray("json").getJSONObject(0);
            assertEquals(song.getPath(), audio.getString("path"));
            V1Client.request(HOST, 20204, 24640, new byte[0]);
            assertTrue(push.await(24584).text().contains("clip.mp4"));
            assertEquals(0, new JSONObject(push.await(24640).text()).getJSONArray("video_list_by_date").length());
        }
    }

    @Test
    public void anEmptyVideoListByDateIsEndedForThePc() throws Exception {
        try (V1Client push = pushChannel()) {
            V1Client.request(HOST, 20204, 24640, new byte[0]);
            V1Client.Pack end = push.await(24640);
            assertNotNull(end);
            assertEquals(0, new JSONObject(end.text()).getJSONArray("video_list_by_date").length());
        }
    }

    @Test
    public void appDataSizesAreAnsweredToThePc() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.notes";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        android.content.pm.PackageStats stats = new android.content.pm.PackageStats(info.packageName);
        stats.codeSize = 4321;
        shadowOf(app.getPackageManager()).addPackage(info, stats);
        try (V2Client pc = new V2Client(HOST, 20205, KEY)) {
            // the sizes come back through the package manager's callback on the main looper
            java.util.concurrent.FutureTask<V2Client.Msg> answer = new java.util.concurrent.FutureTask<V2Client.Msg>(() ->
                    pc.call(7, new JSONObject().put("pkg_name_list", new org.json.JSONArray().put(new JSONObject().put("pkg_name", info.packageName)))));
            new Thread(answer).start();
            for (int i = 0; i < 12 && !answer.isDone(); i++) {
                idle();
            }
            JSONObject size = answer.get().json.getJSONArray("data").getJSONObject(0);
            assertEquals("4321", size.getString("app_size"));
        }
    }

    @Test
    public void recoveringAPhotoWhoseFolderIsGoneKeepsItInTheRecycleBin() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Trip");
        File photo = new File(dir, "beach.jpg");
        assertTrue(dir.mkdirs());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write("beach".getBytes());
        }
        TableProvider.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id", 8L, "_data", photo.getPath(), "bucket_id", "b2",
                "bucket_display_name", "Trip", "_size", 5L, "date_added", 5L, "date_modified", 5L);
        V1Client.request(HOST, 20204, 24579, "{\"image_id_list\":[{\"id\":\"8\"}],\"bucket_type\":0}".getBytes("UTF-8"));
        File inBin = new File(com.drarivik.ShouJiKongService.core.media.RecycleBinManager.recycleBinPath, "beach.jpg.w");
        for (int i = 0; i < 100 && !inBin.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(inBin.exists());
        assertTrue(dir.delete());
        V1Client.request(HOST, 20204, 24581, new byte[0]);
        assertTrue(inBin.exists());
    }

    @Test
    public void sameNamedPhotosFromTwoFoldersKeepTheirOwnRecycleBinFiles() throws Exception {
        java.util.ArrayList<String> records = new java.util.ArrayList<>();
        for (String folder : new String[]{"Home", "Work"}) {
            File photo = new File(Environment.getExternalStorageDirectory(), folder + "/same.jpg");
            assertTrue(photo.getParentFile().mkdirs());
            try (FileOutputStream out = new FileOutputStream(photo)) {
                out.write(folder.getBytes());
            }
            assertEquals(0, com.drarivik.ShouJiKongService.core.media.RecycleBinManager.prepareMove(photo.getPath(), records));
        }
        for (String record : records) {
            assertEquals(0, com.drarivik.ShouJiKongService.core.media.RecycleBinManager.moveToRecycleBin(record.split("<->")[0]));
        }
        for (String record : records) {
            String folder = new File(record.split("<->")[0]).getParentFile().getName();
            assertEquals(folder, new String(java.nio.file.Files.readAllBytes(new File(record.split("<->")[1]).toPath())));
        }
    }

    @Test
    public void aThumbnailWorkerWhoseRunEndedIsNotStartedAgain() throws Exception {
        com.drarivik.ShouJiKongService.core.media.ThumbnailFactory worker = new com.drarivik.ShouJiKongService.core.media.ThumbnailFactory(app);
        worker.ensureStarted();
        worker.join(5000);
        worker.ensureStarted();
    }

    @Test
    public void addingAnEmptyImageListIsAnswered() throws Exception {
        try (V1Client push = pushChannel(); V1Client pc = new V1Client(HOST, 20204, "ShouJiKong")) {
            pc.send(24580, "{\"image_path_list\":[]}".getBytes("UTF-8"));
            V1Client.Pack done = push.await(24625);
            assertNotNull(done);
            assertEquals(0, new JSONObject(done.text()).getInt("result"));
        }
    }

    @Test
    public void v2VideoDeleteUsesEachItemsOwnId() throws Exception {
        File kept = new File(Environment.getExternalStorageDirectory(), "kept.mp4");
        kept.createNewFile();
        File gone = new File(Environment.getExternalStorageDirectory(), "gone.mp4");
        TableProvider.put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id", 8L, "_data", gone.getPath());
        TableProvider.put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id", 7L, "_data", kept.getPath());
        try (V2Client pc = new V2Client(HOST, 20205, KEY)) {
            // the first item names its id, the second only its path
            org.json.JSONArray items = new org.json.JSONArray()
                    .put(new JSONObject().put("id", "7").put("file_path", kept.getPath()))
                    .put(new JSONObject().put("file_path", gone.getPath()));
            assertEquals(4357, pc.call(4357, new JSONObject().put("del_phone_video_list", items)).cmd);
        }
        // the file still on disk keeps its record; the removed file's record goes
        List<java.util.Map<String, Object>> rows = TableProvider.TABLES.get("media/external/video/media");
        assertEquals(1, rows.size());
        assertEquals(7L, rows.get(0).get("_id"));
    }

    /** Opens the PC's push channel (CONNECT_MESSENGER) and waits until the phone sends on it. */
    private static V1Client pushChannel() throws Exception {
        V1Client push = new V1Client(HOST, 20204, "ShouJiKong");
        push.send(3, new byte[0]);
        for (int i = 0; i < 100 && !com.drarivik.ShouJiKongService.server.v1.InfiniteSender.getInstance().isConnected(); i++) {
            Thread.sleep(50);
        }
        return push;
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private void installPackage(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.publicSourceDir = info.applicationInfo.sourceDir = app.getPackageCodePath();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void waitForPort(int port) throws Exception {
        for (int i = 0; i < 100; i++) {
            // 20204 keeps one login flag for every connection: a probe that sends no login clears it,
            // maybe while a test's own client is logging in, so the probe there logs in
            try (AutoCloseable s = port == 20204 ? new V1Client(HOST, port, "ShouJiKong") : new Socket(HOST, port)) {
                return;
            } catch (java.io.IOException e) {
                Thread.sleep(50);
            }
        }
        throw new AssertionError("port " + port + " not listening");
    }
}
