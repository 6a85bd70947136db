/*
 * Copies the raw data15 blob of a photo row into the contact. A missing column (index -1) or a
 * null blob sets nothing.
 */
package com.drarivik.export_jar.dsm.backup.task;

import android.database.Cursor;

import com.drarivik.export_jar.dsm.backup.bean.ContactBean;

final class PhotoRowHandler
    implements ContactRowHandler
{
    @Override
    public final void readRow(Cursor rowCursor, ContactBean contact)
    {
        int index = rowCursor.getColumnIndex("data15");
        if (index >= 0)
        {
            // The bytes are handed over as read, without decoding.
            byte blob[] = rowCursor.getBlob(index);
            if (blob != null)
                contact.setPhoto(blob);
        }
    }

    PhotoRowHandler(BackupProgress backupprogress)
    {
        outer = backupprogress;
    }
    final BackupProgress outer;
}
