package com.drarivik.ShouJiKong.AndroidDaemon.Common;

public interface FilterListener {
    void onFilter(boolean status, boolean isNew);
}
