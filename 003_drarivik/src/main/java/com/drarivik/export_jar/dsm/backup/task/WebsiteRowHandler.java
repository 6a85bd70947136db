/*
 * Copies DATA1 of a website row into the contact's web field, and a null value sets nothing. Only
 * this first data column is read, so any type or label columns of the row are ignored.
 */
package com.drarivik.export_jar.dsm.backup.task;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.drarivik.export_jar.dsm.backup.bean.ContactBean;

final class WebsiteRowHandler
    implements ContactRowHandler
{
    @Override
    public final void readRow(Cursor rowCursor, ContactBean contact)
    {
        String data1 = BackupProgress.readString(rowCursor, ContactsContract.Data.DATA1);
        if (data1 != null)
            contact.setWeb(data1);
    }

    WebsiteRowHandler(BackupProgress backupprogress)
    {
        outer = backupprogress;
    }
    final BackupProgress outer;
}
