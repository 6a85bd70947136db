package com.drarivik.export_jar.contact;

import android.content.Context;

import com.drarivik.ShouJiKongService.server.v1.stub.contacts.ContactDispatcher;

import java.io.IOException;
import java.net.Socket;

/**
 * Old-protocol request 4097 (all contacts): the same request the in-app server answers, so it is
 * handed on to its ContactDispatcher.
 */
public class ContactSender {
    private static final ContactSender sInstance = new ContactSender();

    public static ContactSender getInstance() {
        return sInstance;
    }

    public void sendContacts(Socket socket, Context context) throws IOException {
        ContactDispatcher.dispatch(socket, 4097, context);
    }
}
