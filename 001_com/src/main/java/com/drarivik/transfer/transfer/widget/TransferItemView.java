package com.drarivik.transfer.transfer.widget;

/**
 * A transfer list row that can be clicked and shows progress.
 */
public interface TransferItemView extends TransferView {
    void setClickListener(android.view.View.OnClickListener listener);
}
