package com.drarivik.export_jar.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.drarivik.export_jar.manager.ReplyHandler;
import com.drarivik.export_jar.net_core.CMsgHandler;
import com.drarivik.export_jar.net_core.CMsgPackage;
import com.drarivik.export_jar.util2.ResponseBuilder;

import org.apache.mina.core.session.IoSession;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MINA command 1028: answers all contacts (id, name, phone numbers) in one piece, in the form of
 * the in-app server's ContactsHandler.
 */
public class ContactManager implements ReplyHandler {
    private static final ContactManager sInstance = new ContactManager();
    private final short[] cmdCodes = {CMsgPackage.CMD_GETALL_CONTACTS};
    private Context context = null;

    public static ContactManager getInstance() {
        return sInstance;
    }

    public void register(Context context, CMsgHandler handler) {
        this.context = context;
        for (short cmd : cmdCodes) {
            handler.registerCmdCallback(cmd, this);
        }
    }

    @Override
    public CMsgPackage getReply2(short cmd, IoSession session, CMsgPackage request) throws JSONException {
        if (cmd != CMsgPackage.CMD_GETALL_CONTACTS || request == null || context == null) {
            return null;
        }
        CMsgPackage reply = new CMsgPackage();
        reply.setMsgHeadCmd(request.getMsgHeadCmd());
        reply.setMsgHeadSeq(request.getMsgHeadSeq());
        reply.setMsgHeadVer(request.getMsgHeadVer());
        reply.setJsonData(ResponseBuilder.jsonResult(true, buildContactsJson(context)));
        return reply;
    }

    /** {"totalNum", "totalPiece":1, "curPiece":1, "contactList":[{"id","name","phoneNums":[{"phoneNum","phoneLocal"}]}]} */
    public static JSONObject buildContactsJson(Context context) throws JSONException {
        JSONArray list = new JSONArray();
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{"_id", "display_name", "has_phone_number"}, null, null, "display_name COLLATE LOCALIZED ASC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    JSONObject contact = new JSONObject();
                    long id = cursor.getLong(0);
                    contact.put("id", id);
                    contact.put("name", cursor.getString(1));
                    if (cursor.getInt(2) > 0) {
                        contact.put("phoneNums", queryPhones(context, id));
                    }
                    list.put(contact);
                }
            } finally {
                cursor.close();
            }
        }
        JSONObject json = new JSONObject();
        json.put("totalNum", list.length());
        json.put("totalPiece", 1);
        json.put("curPiece", 1);
        json.put("contactList", list);
        return json;
    }

    private static JSONArray queryPhones(Context context, long contactId) throws JSONException {
        JSONArray phones = new JSONArray();
        Cursor phone = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{"data1"}, "contact_id = ?", new String[]{String.valueOf(contactId)}, null);
        if (phone != null) {
            try {
                while (phone.moveToNext()) {
                    JSONObject item = new JSONObject();
                    item.put("phoneNum", phone.getString(0));
                    item.put("phoneLocal", "");
                    phones.put(item);
                }
            } finally {
                phone.close();
            }
        }
        return phones;
    }
}
