/*
 * Copies the data1 column of a group membership row into the contact's groups. A null value leaves
 * the groups unchanged, and no other column of the row is read.
 */
package com.drarivik.export_jar.dsm.backup.task;

import android.database.Cursor;

import com.drarivik.export_jar.dsm.backup.bean.ContactBean;

final class GroupMembershipRowHandler implements ContactRowHandler {
    GroupMembershipRowHandler(BackupProgress backupprogress) {
        super();
        outer = backupprogress;
    }
    @Override
    public final void readRow(Cursor rowCursor, ContactBean contact) {
        String data1 = BackupProgress.readString(rowCursor, "data1");
        if (data1 != null) {
            contact.setGroups(data1);
        }
    }
    final BackupProgress outer;
}
