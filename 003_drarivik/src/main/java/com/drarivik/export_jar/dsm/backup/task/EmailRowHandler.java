/*
 * Turns an email data row into an EmailStruct on the contact: DATA1 becomes the address, DATA2 the
 * id and data3 the label.
 */
package com.drarivik.export_jar.dsm.backup.task;

import com.drarivik.export_jar.dsm.backup.bean.EmailStruct;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.drarivik.export_jar.dsm.backup.bean.ContactBean;

final class EmailRowHandler
    implements ContactRowHandler
{
    @Override
    public final void readRow(Cursor rowCursor, ContactBean contact)
    {
        String data1 = BackupProgress.readString(rowCursor, ContactsContract.Data.DATA1);
        // Without DATA1 nothing is added. The other columns are set only when non-null, and the
        // struct is attached only if isEmpty reports false.
        if (data1 != null)
        {
            EmailStruct emailStruct = new EmailStruct();
            emailStruct.setAddress(data1);
            data1 = BackupProgress.readString(rowCursor, ContactsContract.Data.DATA2);
            if (data1 != null)
                emailStruct.setId(data1);
            data1 = BackupProgress.readString(rowCursor, "data3");
            if (data1 != null)
                emailStruct.setLabel(data1);
            if (!emailStruct.isEmpty())
                contact.addEmail(emailStruct);
        }
    }

    EmailRowHandler(BackupProgress backupprogress)
    {
        outer = backupprogress;
    }
    final BackupProgress outer;
}
