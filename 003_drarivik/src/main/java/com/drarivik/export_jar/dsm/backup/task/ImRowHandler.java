/*
 * Turns an instant messaging data row into an ImStruct: DATA1 is the handle, DATA2 the type, data5
 * the protocol and data6 the custom name.
 */
package com.drarivik.export_jar.dsm.backup.task;

import com.drarivik.export_jar.dsm.backup.bean.ImStruct;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.drarivik.export_jar.dsm.backup.bean.ContactBean;

final class ImRowHandler
    implements ContactRowHandler
{
    @Override
    public final void readRow(Cursor rowCursor, ContactBean contact)
    {
        String data1 = BackupProgress.readString(rowCursor, ContactsContract.Data.DATA1);
        if (data1 != null)
        {
            ImStruct imStruct = new ImStruct();
            imStruct.setIm(data1);
            data1 = BackupProgress.readString(rowCursor, ContactsContract.Data.DATA2);
            if (data1 != null)
                imStruct.setImType(data1);
            data1 = BackupProgress.readString(rowCursor, "data5");
            // A non-empty data5 is used as the protocol. Otherwise the protocol "0" is filled in
            // when a non-empty type was read, so a null data5 with DATA2 "1" gives protocol "0".
            if (data1 != null && data1.length() > 0)
                imStruct.setImProtocol(data1);
            else if (imStruct.getImType().length() > 0)
                imStruct.setImProtocol("0");
            data1 = BackupProgress.readString(rowCursor, "data6");
            if (data1 != null)
                imStruct.setCustomIm(data1);
            // The struct is attached only when isEmpty reports false.
            if (!imStruct.isEmpty())
                contact.addIm(imStruct);
        }
    }

    ImRowHandler(BackupProgress backupprogress)
    {
        outer = backupprogress;
    }
    final BackupProgress outer;
}
