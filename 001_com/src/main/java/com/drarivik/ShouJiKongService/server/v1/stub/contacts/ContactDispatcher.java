package com.drarivik.ShouJiKongService.server.v1.stub.contacts;

import android.content.Context;

import com.drarivik.ShouJiKongService.server.v1.SocketUtils;
import com.drarivik.ShouJiKongService.server.v1.stub.backup.ContactsBackup;
import com.drarivik.common.utils.log.Logger;

import java.io.IOException;
import java.net.Socket;

/**
 * v1 CONTACT requests (0x1000 family): 4097 answers the phone's contacts (names, numbers,
 * e-mails) as JSON, closed by the family's end header 0x1FFF.
 */
public class ContactDispatcher {
    private static final String TAG = ContactDispatcher.class.getSimpleName();

    public static boolean dispatch(Socket socket, int code, Context context) throws IOException {
        if (4097 == code) {
            Logger.debug(TAG, "code => CONTACT_INFO");
            SocketUtils.sendJson(socket, code, 8191, new ContactsBackup(context).backup());
        }
        return false;
    }
}
