/*
 * Turns a phone data row into a PhoneStruct on the contact: DATA1 is the number, DATA2 the id and
 * data3 the label.
 */
package com.drarivik.export_jar.dsm.backup.task;

import com.drarivik.export_jar.dsm.backup.bean.PhoneStruct;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.drarivik.export_jar.dsm.backup.bean.ContactBean;

final class PhoneRowHandler
    implements ContactRowHandler
{
    @Override
    public final void readRow(Cursor rowCursor, ContactBean contact)
    {
        String data1 = BackupProgress.readString(rowCursor, ContactsContract.Data.DATA1);
        if (data1 != null)
        {
            PhoneStruct phoneStruct = new PhoneStruct();
            // Spaces and commas are stripped from the number, so "12 34,5" is stored as "12345".
            phoneStruct.setName(data1.replace(" ", "").replace(",", ""));
            data1 = BackupProgress.readString(rowCursor, ContactsContract.Data.DATA2);
            if (data1 != null)
                phoneStruct.setId(data1);
            data1 = BackupProgress.readString(rowCursor, "data3");
            if (data1 != null)
                phoneStruct.setLabel(data1);
            // Only structs for which isEmpty reports false are added.
            if (!phoneStruct.isEmpty())
                contact.addPhone(phoneStruct);
        }
    }

    PhoneRowHandler(BackupProgress backupprogress)
    {
        outer = backupprogress;
    }
    final BackupProgress outer;
}
