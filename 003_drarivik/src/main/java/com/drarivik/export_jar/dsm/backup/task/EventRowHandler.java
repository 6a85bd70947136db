/*
 * Turns an event data row into an EventStruct on the contact, with DATA1 as the event value and
 * DATA2 as its id.
 */
package com.drarivik.export_jar.dsm.backup.task;

import com.drarivik.export_jar.dsm.backup.bean.EventStruct;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.drarivik.export_jar.dsm.backup.bean.ContactBean;

final class EventRowHandler
    implements ContactRowHandler
{
    @Override
    public final void readRow(Cursor rowCursor, ContactBean contact)
    {
        String data1 = BackupProgress.readString(rowCursor, ContactsContract.Data.DATA1);
        // A row without DATA1 adds nothing. A null DATA2 leaves the id unset, and the struct is
        // attached only when isEmpty reports false.
        if (data1 != null)
        {
            EventStruct eventStruct = new EventStruct();
            eventStruct.setEvent(data1);
            data1 = BackupProgress.readString(rowCursor, ContactsContract.Data.DATA2);
            if (data1 != null)
                eventStruct.setId(data1);
            if (!eventStruct.isEmpty())
                contact.addEvent(eventStruct);
        }
    }

    EventRowHandler(BackupProgress backupprogress)
    {
        outer = backupprogress;
    }
    final BackupProgress outer;
}
