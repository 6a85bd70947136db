package com.drarivik.transfer.transfer.global.bean;

/**
 * isChecked true counts one more selected item, false one fewer.
 */
public interface CheckedChangeListener {
    void onCheckedChange(boolean isFolder, boolean isChecked);
}
