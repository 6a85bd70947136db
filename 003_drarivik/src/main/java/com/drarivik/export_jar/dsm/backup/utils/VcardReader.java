package com.drarivik.export_jar.dsm.backup.utils;

import com.drarivik.export_jar.dsm.backup.bean.ContactBean;
import com.drarivik.export_jar.dsm.backup.bean.AddressStruct;
import com.drarivik.export_jar.dsm.backup.bean.EmailStruct;
import com.drarivik.export_jar.dsm.backup.bean.EventStruct;
import com.drarivik.export_jar.dsm.backup.bean.ImStruct;
import com.drarivik.export_jar.dsm.backup.bean.PhoneStruct;
import com.drarivik.export_jar.dsm.backup.bean.ContactsGroupBean;

import java.io.File;
import java.io.IOException;

/**
 * Reads a contacts backup in the text form ContactBean.toVcard and ContactsGroupBean.toVcard write
 * ("COUNT:n", then BEGIN:GROUP / BEGIN:CONTACT blocks of "key:value" lines, item lines
 * "entity:***‡key:value‡...") into a listener.
 */
public class VcardReader {
    private final File file;
    private final VcardListener listener;

    public VcardReader(File file, VcardListener listener) {
        this.file = file;
        this.listener = listener;
    }

    /** False when the listener stopped the reading. */
    public boolean readContacts() throws IOException {
        BackupReader reader = new BackupReader(file);
        try {
            listener.onCount(reader.readCount());
            ContactBean contact = null;
            ContactsGroupBean group = null;
            String line;
            while ((line = reader.in.readLine()) != null) {
                if (line.equals(ContactBean.VCONTACT_BEGIN)) {
                    contact = new ContactBean();
                } else if (line.equals(ContactsGroupBean.VGROUP_BEGIN)) {
                    group = new ContactsGroupBean();
                } else if (line.equals(ContactBean.VCONTACT_END) && contact != null) {
                    if (!listener.onContact(contact)) {
                        return false;
                    }
                    contact = null;
                } else if (line.equals(ContactsGroupBean.VGROUP_END) && group != null) {
                    if (!listener.onContactsGroup(group)) {
                        return false;
                    }
                    group = null;
                } else {
                    int colon = line.indexOf(':');
                    if (colon <= 0) {
                        continue;
                    }
                    String key = line.substring(0, colon);
                    String value = line.substring(colon + 1);
                    if (group != null) {
                        group.setDataElement(key, TextEscaper.unescape(value));
                    } else if (contact != null) {
                        readContactLine(contact, key, value);
                    }
                }
            }
            return true;
        } finally {
            reader.in.close();
            listener.onFinished();
        }
    }

    private static void readContactLine(ContactBean contact, String key, String value) {
        if (!value.startsWith("***")) {
            contact.setSoleDataEElement(key, TextEscaper.unescape(value));
            return;
        }
        String[] entities = value.substring(3).split(ContactBean.ENTITY_SEPERATOR);
        if (PhoneStruct.ENTITY_NAME.equals(key)) {
            PhoneStruct item = new PhoneStruct();
            for (String entity : entities) { int c = entity.indexOf(':'); if (c > 0) item.setElementData(entity.substring(0, c), TextEscaper.unescape(entity.substring(c + 1))); }
            contact.addPhone(item);
        } else if (EmailStruct.ENTITY_NAME.equals(key)) {
            EmailStruct item = new EmailStruct();
            for (String entity : entities) { int c = entity.indexOf(':'); if (c > 0) item.setElementData(entity.substring(0, c), TextEscaper.unescape(entity.substring(c + 1))); }
            contact.addEmail(item);
        } else if (AddressStruct.ENTITY_NAME.equals(key)) {
            AddressStruct item = new AddressStruct();
            for (String entity : entities) { int c = entity.indexOf(':'); if (c > 0) item.setElementData(entity.substring(0, c), TextEscaper.unescape(entity.substring(c + 1))); }
            contact.addAddr(item);
        } else if (ImStruct.ENTITY_NAME.equals(key)) {
            ImStruct item = new ImStruct();
            for (String entity : entities) { int c = entity.indexOf(':'); if (c > 0) item.setElementData(entity.substring(0, c), TextEscaper.unescape(entity.substring(c + 1))); }
            contact.addIm(item);
        } else if (EventStruct.ENTITY_NAME.equals(key)) {
            EventStruct item = new EventStruct();
            for (String entity : entities) { int c = entity.indexOf(':'); if (c > 0) item.setElementData(entity.substring(0, c), TextEscaper.unescape(entity.substring(c + 1))); }
            contact.addEvent(item);
        }
    }
}
