package com.drarivik.common.kinfoc;

import java.util.ArrayList;

public final class ReportItem {
    private String tableName;
    private final ArrayList<String> dataList = new ArrayList<String>();

    /**
     * Returns the live list rather than a copy, so rows added by callers become part of this item.
     */
    public final String getTableName() {
        return this.tableName;
    }

    public final ArrayList<String> getDataList() {
        return this.dataList;
    }
}
