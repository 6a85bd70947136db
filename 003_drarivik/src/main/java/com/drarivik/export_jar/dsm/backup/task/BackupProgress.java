package com.drarivik.export_jar.dsm.backup.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.drarivik.export_jar.dsm.backup.bean.BackupReporter;
import com.drarivik.export_jar.dsm.backup.bean.ContactBean;
import com.drarivik.export_jar.dsm.backup.bean.ContactsGroupBean;
import com.drarivik.export_jar.dsm.backup.bean.RevertAttrs;
import com.drarivik.export_jar.dsm.backup.utils.BackupWriter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Contacts backup: reads the phone's groups and contacts (each data row filled in by the handler
 * of its mimetype, a *RowHandler) and writes them in the text form "COUNT:n" + group and
 * contact blocks. ContactsRestorer reuses the reading to find the contacts already on the phone.
 */
public class BackupProgress extends BackupTask {
    private final Map<String, ContactRowHandler> handlers = new HashMap<String, ContactRowHandler>();
    private BackupReporter reporter;
    private BackupWriter writer;
    private RevertAttrs revertAttrs;

    public BackupProgress(Context context) {
        super(context);
        handlers.put(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, new StructuredNameRowHandler(this));
        handlers.put(CommonDataKinds.Photo.CONTENT_ITEM_TYPE, new PhotoRowHandler(this));
        handlers.put(CommonDataKinds.Website.CONTENT_ITEM_TYPE, new WebsiteRowHandler(this));
        handlers.put(CommonDataKinds.Event.CONTENT_ITEM_TYPE, new EventRowHandler(this));
        handlers.put(CommonDataKinds.Phone.CONTENT_ITEM_TYPE, new PhoneRowHandler(this));
        handlers.put(CommonDataKinds.Email.CONTENT_ITEM_TYPE, new EmailRowHandler(this));
        handlers.put(CommonDataKinds.Im.CONTENT_ITEM_TYPE, new ImRowHandler(this));
        handlers.put(CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, new StructuredPostalRowHandler(this));
        handlers.put(CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, new GroupMembershipRowHandler(this));
        handlers.put(CommonDataKinds.Note.CONTENT_ITEM_TYPE, new NoteRowHandler(this));
        handlers.put(CommonDataKinds.Organization.CONTENT_ITEM_TYPE, new OrganizationRowHandler(this));
        handlers.put(CommonDataKinds.Nickname.CONTENT_ITEM_TYPE, new NicknameRowHandler(this));
    }

    /** The column's text, or null when the cursor has no such column. */
    static String readString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    @Override
    public String getType() {
        return "contacts";
    }

    @Override
    public int getCount() {
        Cursor cursor = getContentResolver().query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID},
                RawContacts.DELETED + "=0", null, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Override
    public void performBackup(BackupReporter reporter) throws IOException {
        this.reporter = reporter;
        reporter.setStatus(BackupReporter.STATUS_INPROGRESS);
        writer = new BackupWriter(getBackupFile());
        try {
            writer.writeCount(getCount());
            loadLocalGroups();
            loadLocalContacts();
        } finally {
            writer.close();
        }
        if (reporter.getStatus() != BackupReporter.STATUS_CANCEL) {
            fillReport(reporter);
        }
    }

    protected void reserveContactCapacity(int size) {
        reporter.setTotal(size);
        revertInfo.setTote(size);
    }

    protected void addExistingContact(ContactBean contact) {
        if (reporter.isCancel()) {
            reporter.setStatus(BackupReporter.STATUS_CANCEL);
            return;
        }
        try {
            revertInfo.increaseCompleted();
            writer.write(contact.toVcard());
            revertInfo.increaseSucceed();
            reporter.increaseCurrent();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    protected void reserveGroupCapacity(int size) {
    }

    protected void addExistingGroup(ContactsGroupBean group) {
        try {
            writer.write(group.toVcard());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The data columns read; null reads them all (with the photo). */
    protected String[] getProjection() {
        return null;
    }

    /** Reads every contact on the phone and hands each to addExistingContact. */
    protected final void loadLocalContacts() {
        Map<Long, ContactBean> contacts = new LinkedHashMap<Long, ContactBean>();
        Cursor raw = getContentResolver().query(RawContacts.CONTENT_URI, null, RawContacts.DELETED + "=0", null, null);
        if (raw == null) {
            return;
        }
        try {
            reserveContactCapacity(raw.getCount());
            while (raw.moveToNext()) {
                ContactBean contact = new ContactBean();
                long id = raw.getLong(raw.getColumnIndexOrThrow(RawContacts._ID));
                contact.setRawId(id);
                contact.setStarred(readString(raw, RawContacts.STARRED));
                contact.setAccountType(readString(raw, RawContacts.ACCOUNT_TYPE));
                contact.setAccountName(readString(raw, RawContacts.ACCOUNT_NAME));
                contact.setSourceId(readString(raw, RawContacts.SOURCE_ID));
                contact.setAggregationMode(readString(raw, RawContacts.AGGREGATION_MODE));
                contacts.put(id, contact);
            }
        } finally {
            raw.close();
        }
        Cursor data = getContentResolver().query(ContactsContract.Data.CONTENT_URI, getProjection(), null, null,
                ContactsContract.Data.RAW_CONTACT_ID);
        if (data != null) {
            try {
                while (data.moveToNext()) {
                    ContactBean contact = contacts.get(data.getLong(data.getColumnIndexOrThrow(ContactsContract.Data.RAW_CONTACT_ID)));
                    ContactRowHandler handler = handlers.get(readString(data, ContactsContract.Data.MIMETYPE));
                    if (contact != null && handler != null) {
                        handler.readRow(data, contact);
                    }
                }
            } finally {
                data.close();
            }
        }
        for (ContactBean contact : contacts.values()) {
            addExistingContact(contact);
        }
    }

    /** Reads every contact group on the phone and hands each to addExistingGroup. */
    protected final void loadLocalGroups() {
        Cursor cursor = getContentResolver().query(Groups.CONTENT_URI, null, Groups.DELETED + "=0", null, null);
        if (cursor == null) {
            return;
        }
        try {
            reserveGroupCapacity(cursor.getCount());
            while (cursor.moveToNext()) {
                ContactsGroupBean group = new ContactsGroupBean();
                group.setId(readString(cursor, Groups._ID));
                group.setName(readString(cursor, Groups.TITLE));
                group.setNotes(readString(cursor, Groups.NOTES));
                group.setSystemId(readString(cursor, Groups.SYSTEM_ID));
                group.setAccountType(readString(cursor, Groups.ACCOUNT_TYPE));
                group.setAccountName(readString(cursor, Groups.ACCOUNT_NAME));
                group.setSourceId(readString(cursor, Groups.SOURCE_ID));
                addExistingGroup(group);
            }
        } finally {
            cursor.close();
        }
    }

    protected final boolean containsMarker(File file, String marker) {
        return fileMatches(file, marker);
    }

    protected final void setRevertAttrs(RevertAttrs attrs) {
        revertAttrs = attrs;
    }

    protected final ContentResolver getContentResolver() {
        return getResolver();
    }
}
