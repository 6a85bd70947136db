/*
 * Copies DATA1 of a nickname row into the contact's nickname, and skips the call when the column
 * reads as null. Only this first data column of the row is read.
 */
package com.drarivik.export_jar.dsm.backup.task;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.drarivik.export_jar.dsm.backup.bean.ContactBean;

final class NicknameRowHandler
    implements ContactRowHandler
{
    @Override
    public final void readRow(Cursor rowCursor, ContactBean contact)
    {
        String data1 = BackupProgress.readString(rowCursor, ContactsContract.Data.DATA1);
        if (data1 != null)
            contact.setNickname(data1);
    }

    NicknameRowHandler(BackupProgress backupprogress)
    {
        outer = backupprogress;
    }
    final BackupProgress outer;
}
