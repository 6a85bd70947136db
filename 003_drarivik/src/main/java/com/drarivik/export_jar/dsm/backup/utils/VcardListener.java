package com.drarivik.export_jar.dsm.backup.utils;

import com.drarivik.export_jar.dsm.backup.bean.ContactBean;
import com.drarivik.export_jar.dsm.backup.bean.ContactsGroupBean;

/**
 * Receives the groups and contacts VcardReader reads from a backup; returning false stops the
 * reading.
 */
public interface VcardListener {
    void onCount(int count);

    boolean onContactsGroup(ContactsGroupBean group);

    boolean onContact(ContactBean contact);

    void onFinished();
}
