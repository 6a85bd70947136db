package com.drarivik.transfer.transfer.widget;

/**
 * A transfer row that shows a progress bar.
 */
public interface TransferView {
    void setProgress(int progress);
}
