/*
 * Turns a postal address row into an AddressStruct on the contact. data1 becomes the address and
 * gates the rest, and data2 and data3 give the id and label. data4 through data10 fill the street,
 * PO box, neighbourhood, city, region, postcode and country, in that order.
 */
package com.drarivik.export_jar.dsm.backup.task;

import com.drarivik.export_jar.dsm.backup.bean.AddressStruct;

import android.database.Cursor;

import com.drarivik.export_jar.dsm.backup.bean.ContactBean;

final class StructuredPostalRowHandler implements ContactRowHandler {
    @Override
    public final void readRow(Cursor rowCursor, ContactBean contact) {
        String data1 = BackupProgress.readString(rowCursor, "data1");
        // With no data1 the row adds nothing, even if the street or city columns hold values.
        if (data1 != null) {
            AddressStruct addressStruct = new AddressStruct();
            addressStruct.setAddress(data1);
            data1 = BackupProgress.readString(rowCursor, "data2");
            if (data1 != null) {
                addressStruct.setId(data1);
            }
            data1 = BackupProgress.readString(rowCursor, "data3");
            if (data1 != null) {
                addressStruct.setLabel(data1);
            }
            // Each later column is copied only when non-null, so missing parts are simply not set.
            data1 = BackupProgress.readString(rowCursor, "data4");
            if (data1 != null) {
                addressStruct.setStreet(data1);
            }
            data1 = BackupProgress.readString(rowCursor, "data5");
            if (data1 != null) {
                addressStruct.setPobox(data1);
            }
            data1 = BackupProgress.readString(rowCursor, "data6");
            if (data1 != null) {
                addressStruct.setNeighbourhood(data1);
            }
            data1 = BackupProgress.readString(rowCursor, "data7");
            if (data1 != null) {
                addressStruct.setCity(data1);
            }
            data1 = BackupProgress.readString(rowCursor, "data8");
            if (data1 != null) {
                addressStruct.setRegion(data1);
            }
            data1 = BackupProgress.readString(rowCursor, "data9");
            if (data1 != null) {
                addressStruct.setPostcode(data1);
            }
            data1 = BackupProgress.readString(rowCursor, "data10");
            if (data1 != null) {
                addressStruct.setCountry(data1);
            }
            // The struct is attached only when isEmpty reports false.
            if (!addressStruct.isEmpty()) {
                contact.addAddr(addressStruct);
            }
        }
    }

    StructuredPostalRowHandler(BackupProgress backupprogress) {
        super();
        outer = backupprogress;
    }
    final BackupProgress outer;
}
