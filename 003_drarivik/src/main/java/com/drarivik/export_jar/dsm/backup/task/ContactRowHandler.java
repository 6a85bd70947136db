/*
 * Strategy for copying one contacts data row at the cursor into a ContactBean.
 */
package com.drarivik.export_jar.dsm.backup.task;

import android.database.Cursor;

import com.drarivik.export_jar.dsm.backup.bean.ContactBean;

interface ContactRowHandler {
    public abstract void readRow(Cursor rowCursor, ContactBean contact);
}
