package com.drarivik.transfer.transfer.widget;

public interface RefreshListener {
    /**
     * No arguments or result; the listener must fetch any new state itself.
     */
    public void onRefresh();
}
