/*
 * Collects the history records that fall on one calendar day, as built by
 * HistoryBaseFragment.onRecordsLoaded, which appends records in arrival order.
 */
package com.drarivik.transfer.transfer.mainactivities.history.ui;

import com.drarivik.transfer.transfer.mainactivities.history.group.HistoryRecord;

import java.util.ArrayList;
import java.util.List;

class DateGroup {
    private List<HistoryRecord> items;
    final HistoryBaseFragment owner;
    private int year = 0;
    /**
     * Holds a Calendar.MONTH value from the fragment, so it is zero-based: January is 0 and
     * December is 11.
     */
    private int month = 0;
    private int day = 0;

    public DateGroup(HistoryBaseFragment owner, int year, int month, int day) {
        this.owner = owner;
        this.items = null;
        this.year = year;
        this.month = month;
        this.day = day;
        this.items = new ArrayList();
    }

    public int getYear() {
        return this.year;
    }

    public int getMonth() {
        return this.month;
    }

    public int getDay() {
        return this.day;
    }

    public List<HistoryRecord> getItems() {
        return this.items;
    }

    public void addItem(HistoryRecord record) {
        this.items.add(record);
    }
}
