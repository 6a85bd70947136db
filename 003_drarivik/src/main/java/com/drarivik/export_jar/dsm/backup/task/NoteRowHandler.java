/*
 * Copies data1 of a note row into the contact's note. A null value skips the call, and no other
 * column is read.
 */
package com.drarivik.export_jar.dsm.backup.task;

import android.database.Cursor;

import com.drarivik.export_jar.dsm.backup.bean.ContactBean;

final class NoteRowHandler implements ContactRowHandler {
    NoteRowHandler(BackupProgress backupprogress) {
        super();
        outer = backupprogress;
    }
    @Override
    public final void readRow(Cursor rowCursor, ContactBean contact) {
        String data1 = BackupProgress.readString(rowCursor, "data1");
        if (data1 != null) {
            contact.setNote(data1);
        }
    }
    final BackupProgress outer;
}
