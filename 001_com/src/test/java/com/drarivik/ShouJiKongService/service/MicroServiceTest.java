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
        for (String authority : new String[]{"sms", "com.android.contacts", "media"}) {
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
        TableProvider.put(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id", 4L, "_data", file.getPath(), "_size", 11L, "title", "song");
        TableProvider.put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id", 5L, "_data", file.getPath(), "_size", 11L, "bucket_id", "v1");
        try (V1Client push = new V1Client(HOST, 20204, "ShouJiKong")) {
            push.send(3, new byte[0]);
            V1Client.request(HOST, 20204, 24577, new byte[0]);
            assertTrue(push.await(24577).text().contains("Camera"));
            V1Client.request(HOST, 20204, 24624, new byte[0]);
            assertNotNull(push.await(24624));
            V1Client.request(HOST, 20204, 24640, new byte[0]);
            assertNotNull(push.await(24640));
            V1Client.request(HOST, 20204, 32769, "{\"job\":\"query\",\"item\":\"sms\"}".getBytes("UTF-8"));
            assertEquals(1, new JSONObject(push.await(32769).text()).getInt("count"));
        }
    }

    @Test
    public void v2CommandsAnswerWithTheKeyAndRefuseAWrongOne() throws Exception {
        TableProvider.put(ContactsContract.Contacts.CONTENT_URI, "_id", 1L, "display_name", "Bob", "has_phone_number", 0);
        installPackage("com.example.notes");
        try (V2Client pc = new V2Client(HOST, 20205, KEY)) {
            int[] cmds = {1, 3, 257, 514, 4353, 4611, 1028, 0x0401, 8195, 2305};
            for (int cmd : cmds) {
                V2Client.Msg answer = pc.call(cmd, new JSONObject().put("msg_id", "7").put("thread_id", "1").put("app_type", 1));
                assertEquals(cmd, answer.cmd);
                assertTrue(cmd + " " + answer.json, answer.json.getBoolean("result"));
            }
            assertTrue(pc.call(1028, new JSONObject()).json.toString().contains("Bob"));
        }
        try (V2Client pc = new V2Client(HOST, 20205, "wrong-key")) {
            V2Client.Msg refused = pc.call(1, new JSONObject());
            assertEquals(16, refused.cmd);
            assertEquals(3, refused.json.getJSONObject("data").getInt("failReason"));
        }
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
            try (Socket s = new Socket(HOST, port)) {
                return;
            } catch (java.io.IOException e) {
                Thread.sleep(50);
            }
        }
        throw new AssertionError("port " + port + " not listening");
    }
}
