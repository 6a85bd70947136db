package com.drarivik.export_jar.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.telephony.SmsManager;

import com.drarivik.export_jar.util.FileChecksum;
import com.drarivik.pcservice.PcServiceApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephony;

import java.io.File;
import java.io.FileOutputStream;

import pcclient.V2Client;

/**
 * The loaded plug-in's data jobs driven by the stand-in PC client: SMS backup fetched through
 * /api/sync and restored from an uploaded file, and an SMS sent for the PC with its sent result
 * pushed back.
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

    @Test
    public void smsBackupIsFetchedThroughSyncAndRestoredFromAnUpload() throws Exception {
        MemProvider.ROWS.clear();
        Robolectric.setupContentProvider(MemProvider.class, "sms");
        MemProvider.put("_id", 1L, "thread_id", "3", "address", "10086", "date", "1000", "type", "1", "read", "1", "body", "hello");
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        try (V2Client v2 = new V2Client(HOST, 20205, KEY)) {
            assertEquals(0, answer(v2, 12290, new JSONObject().put("action", "sms")).getInt("errorCode"));
            JSONObject done = awaitStatus(v2, 12291, "sms", 4);
            assertEquals("/api/sync/sms", done.getString("path"));
            String backup = http("GET", "/api/sync/sms", null, null).body;
            assertTrue(backup, backup.startsWith("COUNT:1\n") && backup.contains("hello"));

            String line = backup.substring(backup.indexOf('\n') + 1);
            String upload = "COUNT:2\n" + line + line.replace("hello", "again");
            assertEquals(200, http("POST", "/api/sync", new String[]{"FileName", "sms", "Authorization", "pc"}, upload).code);
            File local = new File(app.getCacheDir(), "sms");
            try (FileOutputStream out = new FileOutputStream(local)) {
                out.write(upload.getBytes("UTF-8"));
            }
            answer(v2, 12293, new JSONObject().put("action", "sms").put("crc", FileChecksum.fileChecksum(local.getPath())));
            JSONObject restored = awaitStatus(v2, 12294, "sms", 1);
            // the message already on the phone is skipped, the new one inserted
            assertEquals(2, restored.getInt("current"));
            assertEquals(2, MemProvider.ROWS.size());
            assertEquals("again", MemProvider.ROWS.get(1).get("body"));
        }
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
}
