/*
 * Copies a structured name row onto the contact: DATA1 is the display name, DATA2 the given name,
 * DATA3 the family name, DATA4 the prefix, DATA5 the middle name and DATA6 the suffix.
 */
package com.drarivik.export_jar.dsm.backup.task;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.drarivik.export_jar.dsm.backup.bean.ContactBean;

final class StructuredNameRowHandler
    implements ContactRowHandler
{
    @Override
    public final void readRow(Cursor rowCursor, ContactBean contact)
    {
        String data1 = BackupProgress.readString(rowCursor, ContactsContract.Data.DATA1);
        // Each column is checked on its own, so a null in one skips just that setter while the
        // others are still called.
        if (data1 != null)
            contact.setName(data1);
        data1 = BackupProgress.readString(rowCursor, ContactsContract.Data.DATA2);
        if (data1 != null)
            contact.setGivenName(data1);
        data1 = BackupProgress.readString(rowCursor, ContactsContract.Data.DATA3);
        if (data1 != null)
            contact.setFamilyName(data1);
        data1 = BackupProgress.readString(rowCursor, ContactsContract.Data.DATA4);
        if (data1 != null)
            contact.setPrefix(data1);
        data1 = BackupProgress.readString(rowCursor, ContactsContract.Data.DATA5);
        if (data1 != null)
            contact.setMiddleName(data1);
        data1 = BackupProgress.readString(rowCursor, ContactsContract.Data.DATA6);
        if (data1 != null)
            contact.setSuffix(data1);
    }

    StructuredNameRowHandler(BackupProgress backupprogress)
    {
        outer = backupprogress;
    }
    final BackupProgress outer;
}
