/*
 * Copies an organization row onto the contact, with data1 as the company and data4 as the title.
 * Each is set independently, so a row holding only a title still sets the title.
 */
package com.drarivik.export_jar.dsm.backup.task;

import android.database.Cursor;

import com.drarivik.export_jar.dsm.backup.bean.ContactBean;

final class OrganizationRowHandler implements ContactRowHandler {
    OrganizationRowHandler(BackupProgress backupprogress) {
        super();
        outer = backupprogress;
    }
    @Override
    public final void readRow(Cursor rowCursor, ContactBean contact) {
        String data1 = BackupProgress.readString(rowCursor, "data1");
        if (data1 != null) {
            contact.setCompany(data1);
        }
        data1 = BackupProgress.readString(rowCursor, "data4");
        if (data1 != null) {
            contact.setTitle(data1);
        }
    }
    final BackupProgress outer;
}
