package com.drarivik.export_jar.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SmsManager;

import com.drarivik.ShouJiKongService.service.TableProvider;
import com.drarivik.export_jar.media.AudioMediaManager;
import com.drarivik.export_jar.util.FileChecksum;
import com.drarivik.export_jar.util2.HeartbeatSender;
import com.drarivik.pcservice.PcServiceApplication;
import com.drarivik.pcservice.PcServiceDispatcher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephony;

import java.io.File;
import java.io.FileOutputStream;

import pcclient.V1Client;
import pcclient.V2Client;

/**
 * The loaded plug-in's data jobs driven by the stand-in PC client: SMS, call-log, contact and
 * app-list backups fetched through /api/sync and restored from an uploaded file, the SMS list and
 * contacts with their numbers, an SMS sent for the PC with its sent result pushed back, the media
 * lists (paged, an image's info pushed, an image and a video deleted, unknown ones answered as a
 * miss) read from the media store, a contact restored over the old protocol, a folder deleted
 * for the PC and a deleted photo whose folder is gone kept in the recycle bin on a recover.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PcServiceApplication.class)
public class PluginDataTest extends PluginHarness {

    /** The answer to cmd; pushes that arrive first (battery, SMS) are skipped. */
    private static JSONObject answer(V2Client v2, int cmd, JSONObject body) throws Exception {
        V2Client.Msg m = v2.call(cmd, body);
        return (m.cmd == cmd ? m : v2.await(cmd)).json;
    }

    private static JSONObject awaitStatus(V2Client v2, int cmd, String action, int status) throws Exception {
        JSONObject data = null;
        for (int i = 0; i < 100; i++) {
            data = answer(v2, cmd, new JSONObject().put("action", action)).optJSONObject("data");
            if (data != null && data.getInt("status") == status) {
                return data;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("progress " + data);
    }

    /** Backs up action on the phone; returns the file the PC then fetches through /api/sync. */
    private static String backup(V2Client v2, String action) throws Exception {
        assertEquals(0, answer(v2, 12290, new JSONObject().put("action", action)).getInt("errorCode"));
        assertEquals("/api/sync/" + action, awaitStatus(v2, 12291, action, 4).getString("path"));
        return http("GET", "/api/sync/" + action, null, null).body;
    }

    /** Uploads file as the PC does and restores action from it; returns the final progress. */
    private JSONObject restore(V2Client v2, String action, String file) throws Exception {
        PcServiceDispatcher.getInstance().setActiveDevice(HOST, "pc", "PC");
        assertEquals(200, http("POST", "/api/sync", new String[]{"FileName", action, "Authorization", "pc"}, file).code);
        File local = new File(app.getCacheDir(), action);
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write(file.getBytes("UTF-8"));
        }
        answer(v2, 12293, new JSONObject().put("action", action).put("crc", FileChecksum.fileChecksum(local.getPath())));
        return awaitStatus(v2, 12294, action, 1);
    }

    @Test
    public void smsBackupIsFetchedThroughSyncAndRestoredFromAnUpload() throws Exception {
        MemProvider.ROWS.clear();
        Robolectric.setupContentProvider(MemProvider.class, "sms");
        MemProvider.put("_id", 1L, "thread_id", "3", "address", "10086", "date", "1000", "type", "1", "read", "1", "body", "hello");
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        try (V2Client v2 = new V2Client(HOST, 20205, KEY)) {
            String backup = backup(v2, "sms");
            assertTrue(backup, backup.startsWith("COUNT:1\n") && backup.contains("hello"));

            String line = backup.substring(backup.indexOf('\n') + 1);
            JSONObject restored = restore(v2, "sms", "COUNT:2\n" + line + line.replace("hello", "again"));
            // the message already on the phone is skipped, the new one inserted
            assertEquals(2, restored.getInt("current"));
            assertEquals(2, MemProvider.ROWS.size());
            assertEquals("again", MemProvider.ROWS.get(1).get("body"));
        }
    }

    @Test
    public void syncWithoutAnItemIsABadRequest() throws Exception {
        assertEquals(400, http("GET", "/api/sync", null, null).code);
    }

    @Test
    public void syncUploadFromAPcThatIsNotTheActiveDeviceIsRefused() throws Exception {
        PcServiceDispatcher.getInstance().setActiveDevice(HOST, "pc", "PC");
        assertEquals(403, http("POST", "/api/sync", new String[]{"FileName", "sms", "Authorization", "pc-2"}, "COUNT:0\n").code);
    }

    @Test
    public void smsSentForThePcReportsItsResult() throws Exception {
        try (V2Client v2 = new V2Client(HOST, 20205, KEY)) {
            answer(v2, 769, new JSONObject());
            // the session-opened broadcast is handled before the send
            shadowOf(Looper.getMainLooper()).idle();
            JSONObject reply = answer(v2, 1026, new JSONObject().put("phonenum", "10086").put("content", "hi").put("pc_id", 7));
            assertEquals(0, reply.getJSONObject("data").getInt("result"));
            ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
            assertEquals("10086", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
            sms.getLastSentMultipartTextMessageParams().getSentIntents().get(0).send(Activity.RESULT_OK);
            shadowOf(Looper.getMainLooper()).idle();
            JSONObject pushed = v2.await(2308).json;
            assertEquals(0, pushed.getInt("result"));
            assertEquals(7, pushed.getInt("id"));
        }
    }

    @Test
    public void smsSentForThePcGoesOutOnTheSimItChose() throws Exception {
        try (V2Client v2 = new V2Client(HOST, 20205, KEY)) {
            answer(v2, 769, new JSONObject());
            shadowOf(Looper.getMainLooper()).idle();
            answer(v2, 1026, new JSONObject().put("phonenum", "10086").put("content", "hi").put("sim_id", 2).put("pc_id", 8));
            ShadowSmsManager sim2 = shadowOf(SmsManager.getSmsManagerForSubscriptionId(2));
            assertEquals("10086", sim2.getLastSentMultipartTextMessageParams().getDestinationAddress());
        }
    }

    @Test
    public void smsListAndContactsWithTheirNumbersAreAnsweredOverTheMinaServer() throws Exception {
        TableProvider.TABLES.clear();
        Robolectric.setupContentProvider(TableProvider.class, "sms");
        Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
        TableProvider.put(Uri.parse("content://sms"), "_id", 3L, "thread_id", 2L, "address", "0702223344", "body", "see you at six",
                "date", 3000L, "type", 2, "read", 1);
        TableProvider.put(Uri.parse("content://sms"), "_id", 2L, "thread_id", 2L, "address", "0702223344", "body", "dinner?",
                "date", 2000L, "type", 1, "read", 1);
        TableProvider.put(Uri.parse("content://sms"), "_id", 1L, "thread_id", 1L, "address", "0701112233", "body", "parcel is here",
                "date", 1000L, "type", 1, "read", 0);
        TableProvider.put(ContactsContract.Contacts.CONTENT_URI, "_id", 1L, "display_name", "Marta Lind", "has_phone_number", 1);
        TableProvider.put(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "contact_id", 1L, "data1", "0701112233");
        try (V2Client v2 = new V2Client(HOST, 20205, KEY)) {
            org.json.JSONArray sms = answer(v2, 769, new JSONObject()).getJSONObject("data").getJSONArray("sms_list");
            assertEquals(3, sms.length());
            assertEquals("see you at six", sms.getJSONObject(0).getString("content"));
            assertEquals(2, sms.getJSONObject(0).getInt("type"));
            assertEquals("0701112233", sms.getJSONObject(2).getString("msg_phone"));
            assertEquals(1, sms.getJSONObject(2).getLong("msg_id"));

            JSONObject marta = answer(v2, 1028, new JSONObject()).getJSONObject("data").getJSONArray("contactList").getJSONObject(0);
            assertEquals("Marta Lind", marta.getString("name"));
            assertEquals("0701112233", marta.getJSONArray("phoneNums").getJSONObject(0).getString("phoneNum"));
        }
    }

    @Test
    public void callLogAndAppListAreBackedUpAndRestored() throws Exception {
        MemProvider.ROWS.clear();
        Robolectric.setupContentProvider(MemProvider.class, CallLog.AUTHORITY);
        MemProvider.put("_id", 1L, "number", "10086", "name", "Operator", "type", 1, "date", "1000", "duration", "30");
        try (V2Client v2 = new V2Client(HOST, 20205, KEY)) {
            String backup = backup(v2, "callLogs");
            assertTrue(backup, backup.startsWith("COUNT:1\n") && backup.contains("10086"));
            String line = backup.substring(backup.indexOf('\n') + 1);
            restore(v2, "callLogs", "COUNT:2\n" + line + line.replace("10086", "10010"));
            assertEquals(2, MemProvider.ROWS.size());
            assertEquals("10010", MemProvider.ROWS.get(1).get("number"));

            assertTrue(backup(v2, "apps").contains(app.getPackageName()));
        }
    }

    @Test
    public void mediaListsComeFromTheMediaStoreAndAnImageIsDeleted() throws Exception {
        TableProvider.TABLES.clear();
        Robolectric.setupContentProvider(TableProvider.class, "media");
        File clip = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        File photo = new File(Environment.getExternalStorageDirectory(), "a.jpg");
        for (File f : new File[]{clip, photo}) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write("media".getBytes("UTF-8"));
            }
        }
        TableProvider.put(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id", 4L, "_data", "/music/song.mp3", "_size", 5L,
                "_display_name", "song.mp3", "title", "Song", "artist", "Band");
        TableProvider.put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id", 6L, "_data", clip.getPath(), "_size", 5L,
                "_display_name", "clip.mp4", "title", "clip", "mime_type", "video/mp4", "bucket_id", "v", "bucket_display_name", "Movies",
                "date_added", 5L, "date_modified", 5L, "duration", 2000L);
        TableProvider.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id", 3L, "_data", photo.getPath(), "bucket_id", "b1",
                "bucket_display_name", "Camera", "_size", 11L, "date_modified", 5L, "count", 1, "_display_name", "a.jpg",
                "title", "a", "mime_type", "image/jpeg", "orientation", 0, "latitude", null, "longitude", null);
        try (V1Client push = new V1Client(HOST, 20204, "ShouJiKong")) {
            push.send(3, new byte[0]);
            for (int i = 0; i < 100 && !HeartbeatSender.getInstance().isRunning(); i++) {
                Thread.sleep(50);
            }
            V1Client.request(HOST, 20204, 24600, new byte[0]);
            assertEquals("/music/song.mp3", new JSONObject(push.await(24600).text()).getJSONArray("json").getJSONObject(0).getString("path"));
            V1Client.request(HOST, 20204, 24640, new byte[0]);
            assertTrue(push.await(24584).text().contains("clip.mp4"));
            V1Client.request(HOST, 20204, 24642, "{\"image_id_list\":[{\"id\":\"6\"}],\"bucket_type\":0}".getBytes("UTF-8"));
            assertEquals("6", new JSONObject(push.await(24642).text()).getJSONArray("delete_result_list").getJSONObject(0).getString("id"));
            assertTrue(!clip.exists());
            // an unknown video is answered as a miss: an empty result
            V1Client.request(HOST, 20204, 24642, "{\"image_id_list\":[{\"id\":\"99\"}],\"bucket_type\":0}".getBytes("UTF-8"));
            assertEquals(0, new JSONObject(push.await(24642).text()).getJSONArray("delete_result_list").length());
            V1Client.request(HOST, 20204, 24577, new byte[0]);
            assertTrue(push.await(24577).text().contains("Camera"));
            // the image has no thumbnail yet: it is queued and its info pushed once one is tried
            V1Client.request(HOST, 20204, 24578, "{\"process_id\":0,\"bucket_id_list\":[\"b1\"],\"order_by\":\"date\"}".getBytes("UTF-8"));
            JSONObject info = new JSONObject(push.await(24578).text()).getJSONArray("image_info_list").getJSONObject(0);
            assertEquals(photo.getPath(), info.getString("file_path"));
            V1Client.request(HOST, 20204, 24579, "{\"image_id_list\":[{\"id\":\"3\"}],\"bucket_type\":0}".getBytes("UTF-8"));
            JSONObject deleted = new JSONObject(push.await(24579).text()).getJSONArray("delete_result_list").getJSONObject(0);
            assertEquals("3", deleted.getString("id"));
            assertEquals(0, deleted.getInt("result"));
            assertTrue(!photo.exists());
            // an album the store holds no image of is answered as a lookup by id answers a miss
            V1Client.request(HOST, 20204, 24578, "{\"process_id\":0,\"bucket_id_list\":[\"b9\"],\"order_by\":\"date\"}".getBytes("UTF-8"));
            assertEquals("{}", push.await(24578).text());
        }
        for (int i = 0; i < 100 && HeartbeatSender.getInstance().isRunning(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void videoDeleteRemovesOnlyTheRecordsEachEntryNames() throws Exception {
        TableProvider.TABLES.clear();
        Robolectric.setupContentProvider(TableProvider.class, "media");
        File kept = new File(Environment.getExternalStorageDirectory(), "kept.mp4");
        try (FileOutputStream out = new FileOutputStream(kept)) {
            out.write("media".getBytes("UTF-8"));
        }
        File gone = new File(Environment.getExternalStorageDirectory(), "gone.mp4");
        TableProvider.put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id", 7L, "_data", gone.getPath());
        TableProvider.put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id", 6L, "_data", kept.getPath());
        TableProvider.put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id", 9L, "_data", "/movies/old.mp4");
        // an entry by id only, one whose file is still there, and one by path only (the test provider answers its lookup with 7)
        org.json.JSONArray list = new org.json.JSONArray().put(new JSONObject().put("id", "9"))
                .put(new JSONObject().put("id", "6").put("file_path", kept.getPath()))
                .put(new JSONObject().put("file_path", gone.getPath()));
        try (V2Client v2 = new V2Client(HOST, 20205, KEY)) {
            JSONObject reply = answer(v2, 4357, new JSONObject().put("del_phone_video_list", list));
            assertEquals(3, reply.getJSONArray("data").length());
        }
        String rows = TableProvider.TABLES.get("media" + MediaStore.Video.Media.EXTERNAL_CONTENT_URI.getPath()).toString();
        assertTrue(rows, rows.contains("_id=6") && !rows.contains("_id=7") && !rows.contains("_id=9"));
    }

    @Test
    public void audioSwappedInTheMediaStoreIsPushedAsOneAddedAndOneRemoved() throws Exception {
        TableProvider.TABLES.clear();
        Robolectric.setupContentProvider(TableProvider.class, "media");
        // the start's audio id load has run (on an empty store)
        Object service = field(transverter, "mMicroService");
        for (int i = 0; i < 400 && field(service, "m_thread") == null; i++) {
            Thread.sleep(50);
        }
        ((Thread) field(service, "m_thread")).join(10000);
        try (V1Client push = new V1Client(HOST, 20204, "ShouJiKong")) {
            push.send(3, new byte[0]);
            for (int i = 0; i < 100 && !HeartbeatSender.getInstance().isRunning(); i++) {
                Thread.sleep(50);
            }
            TableProvider.put(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id", 1L, "_data", "/music/a.mp3", "_size", 5L);
            AudioMediaManager.getInstance(app).checkForChanges(app);
            assertEquals("/music/a.mp3", new JSONObject(push.await(24600).text()).getJSONArray("json").getJSONObject(0).getString("path"));
            // one song deleted and another added: as many songs as before
            TableProvider.TABLES.clear();
            TableProvider.put(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id", 2L, "_data", "/music/b.mp3", "_size", 5L);
            AudioMediaManager.getInstance(app).checkForChanges(app);
            assertEquals("/music/b.mp3", new JSONObject(push.await(24608).text()).getJSONArray("json").getJSONObject(0).getString("path"));
            assertEquals("1", new JSONObject(push.await(24609).text()).getJSONArray("jsonremove").getJSONObject(0).getString("id"));
        }
        for (int i = 0; i < 100 && HeartbeatSender.getInstance().isRunning(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void allMediaSizesReportTheExternalMusicSize() throws Exception {
        TableProvider.TABLES.clear();
        Robolectric.setupContentProvider(TableProvider.class, "media");
        TableProvider.put(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id", 4L, "_size", 300L);
        TableProvider.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id", 3L, "_size", 11L);
        JSONObject info = null;
        for (V1Client.Pack p : V1Client.request(HOST, 20204, 16400, new byte[0])) {
            if (p.code == 16385) info = new JSONObject(p.text());
        }
        assertEquals("300", info.getString("exAllMusicSize"));
        assertEquals("11", info.getString("exAllImageSize"));
    }

    @Test
    public void airplaneModeIsPushedWhenTheNetworkGoes() throws Exception {
        try (V1Client push = new V1Client(HOST, 20204, "ShouJiKong")) {
            push.send(3, new byte[0]);
            for (int i = 0; i < 100 && !HeartbeatSender.getInstance().isRunning(); i++) {
                Thread.sleep(50);
            }
            // the connect broadcast registers the plug-in's connectivity receiver; the first change is on the mobile network
            shadowOf(Looper.getMainLooper()).idle();
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            int state = 0;
            for (V1Client.Pack p; state != -2 && (p = push.await(16390)) != null; ) {
                state = new JSONObject(p.text()).getJSONObject("phone_conn_state").getInt("conn_state_num");
            }
            assertEquals(-2, state);
        }
        for (int i = 0; i < 100 && HeartbeatSender.getInstance().isRunning(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void contactsAreBackedUpAndRestored() throws Exception {
        TableProvider.TABLES.clear();
        Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
        TableProvider.put(ContactsContract.RawContacts.CONTENT_URI, "_id", 1L, "deleted", 0);
        TableProvider.put(ContactsContract.Data.CONTENT_URI, "raw_contact_id", 1L,
                "mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "data1", "Alice", "data2", "Alice");
        TableProvider.put(ContactsContract.Data.CONTENT_URI, "raw_contact_id", 1L,
                "mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "data1", "5551234", "data2", "2");
        try (V2Client v2 = new V2Client(HOST, 20205, KEY)) {
            String backup = backup(v2, "contacts");
            assertTrue(backup, backup.contains("Alice") && backup.contains("5551234"));
            restore(v2, "contacts", backup.replace("Alice", "Carol").replace("5551234", "5559876"));
            String data = TableProvider.TABLES.get(ContactsContract.AUTHORITY + "/data").toString();
            assertTrue(data, data.contains("Carol") && data.contains("5559876"));
        }
        // the old protocol's restore (32768) writes a name row with the name as given name (the phone's provider derives the display name)
        V1Client.request(HOST, 20204, 32768, "{\"job\":\"restore\",\"item\":\"contact\",\"data\":{\"data\":[{\"name\":\"Dave\",\"phone\":[],\"email\":[]}]}}".getBytes("UTF-8"));
        String named = TableProvider.TABLES.get(ContactsContract.AUTHORITY + "/data").toString();
        assertTrue(named, named.contains("data2=Dave") && named.contains("vnd.android.cursor.item/name"));
    }

    @Test
    public void aFolderThatHoldsFilesIsDeletedWithItsEmptiedParent() throws Exception {
        File sd = Environment.getExternalStorageDirectory();
        File dir = new File(sd, "old/stuff/sub");
        dir.mkdirs();
        for (File f : new File[]{new File(dir, "a.txt"), new File(dir.getParentFile(), "b.txt"), new File(sd, "keep.txt")}) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(1);
            }
        }
        // the PC names the folder under the storage root, Windows style, in UTF-16
        V1Client.request(HOST, 20204, 20484, "\\old\\stuff".getBytes("UTF-16LE"));
        assertTrue(!new File(sd, "old").exists() && new File(sd, "keep.txt").exists());
    }

    @Test
    public void sameNamedPhotosFromTwoFoldersKeepTheirOwnRecycleBinFiles() throws Exception {
        java.util.ArrayList<String> records = new java.util.ArrayList<>();
        for (String folder : new String[]{"Home", "Work"}) {
            File photo = new File(Environment.getExternalStorageDirectory(), folder + "/same.jpg");
            assertTrue(photo.getParentFile().mkdirs());
            try (FileOutputStream out = new FileOutputStream(photo)) {
                out.write(folder.getBytes("UTF-8"));
            }
            assertEquals(0, com.drarivik.export_jar.media.RecycleBin.prepareRecycle(photo.getPath(), records));
        }
        for (String record : records) {
            assertEquals(0, com.drarivik.export_jar.media.RecycleBin.moveToRecycleBin(record.split("<->")[0]));
        }
        for (String record : records) {
            String folder = new File(record.split("<->")[0]).getParentFile().getName();
            assertEquals(folder, new String(java.nio.file.Files.readAllBytes(new File(record.split("<->")[1]).toPath()), "UTF-8"));
        }
    }

    @Test
    public void aPhotoWhoseFolderIsGoneStaysInTheRecycleBinAfterARecover() throws Exception {
        TableProvider.TABLES.clear();
        Robolectric.setupContentProvider(TableProvider.class, "media");
        File dir = new File(Environment.getExternalStorageDirectory(), "Trip");
        File photo = new File(dir, "beach.jpg");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write("beach".getBytes("UTF-8"));
        }
        TableProvider.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id", 8L, "_data", photo.getPath(), "bucket_id", "b2",
                "bucket_display_name", "Trip", "_size", 5L, "date_modified", 5L, "count", 1, "_display_name", "beach.jpg",
                "title", "beach", "mime_type", "image/jpeg", "orientation", 0, "latitude", null, "longitude", null);
        V1Client.request(HOST, 20204, 24579, "{\"image_id_list\":[{\"id\":\"8\"}],\"bucket_type\":0}".getBytes("UTF-8"));
        File inBin = new File(com.drarivik.export_jar.media.RecycleBin.recycleBinPath, "beach.jpg.w");
        for (int i = 0; i < 400 && !inBin.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(inBin.exists());
        assertTrue(dir.delete());
        // the PC asks to recover the last delete: the photo cannot go back, so the bin keeps it
        try (V2Client v2 = new V2Client(HOST, 20205, KEY)) {
            answer(v2, 520, new JSONObject());
        }
        assertTrue(inBin.exists());
    }

    @Test
    public void imageListsArePagedOverTheMinaServer() throws Exception {
        TableProvider.TABLES.clear();
        Robolectric.setupContentProvider(TableProvider.class, "media");
        for (long id = 1; id <= 3; id++) {
            TableProvider.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id", id, "_data", "/DCIM/" + id + ".jpg",
                    "_display_name", id + ".jpg", "mime_type", "image/jpeg", "_size", 11L, "title", "p" + id, "bucket_id", "b1",
                    "bucket_display_name", "Camera", "orientation", 0, "date_added", 5L, "date_modified", 5L, "count", 3);
        }
        try (V2Client v2 = new V2Client(HOST, 20205, KEY)) {
            assertTrue(answer(v2, 531, new JSONObject()).toString().contains("Camera"));
            JSONObject first = answer(v2, 530, new JSONObject().put("bucket_id", "b1").put("pos", 0).put("count", 2)).getJSONObject("data");
            assertEquals(2, first.getJSONArray("img_list_info").length());
            assertEquals(2, first.getInt("next_pos"));
            JSONObject last = answer(v2, 530, new JSONObject().put("bucket_id", "b1").put("pos", 2).put("count", 2)).getJSONObject("data");
            assertEquals(1, last.getJSONArray("img_list_info").length());
            assertEquals(-1, last.getInt("next_pos"));
        }
    }

    @Test
    public void aVideoThumbnailThatCannotBeWrittenIsStillAnswered() throws Exception {
        TableProvider.TABLES.clear();
        Robolectric.setupContentProvider(TableProvider.class, "media");
        File clip = new File(Environment.getExternalStorageDirectory(), "trip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write("video".getBytes("UTF-8"));
        }
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "96");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "96");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1000000L, Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
        // the store still lists a thumbnail row for the video, but that row cannot be written any more
        TableProvider.put(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, "_id", 9L, "video_id", 6L, "_data", "/gone.jpg",
                "width", 96, "height", 96);
        try (V2Client v2 = new V2Client(HOST, 20205, KEY)) {
            answer(v2, 4354, new JSONObject().put("video_id_list", new org.json.JSONArray()
                    .put(new JSONObject().put("id", "6").put("video_file_path", clip.getPath()))));
            JSONObject result = v2.await(4359).json.getJSONObject("data");
            assertEquals("6", result.getString("id"));
            assertEquals(3, result.getInt("result"));
        }
    }
}
