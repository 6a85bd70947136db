package com.drarivik.transfer.transfer.global.bean;

/**
 * Told after each item check change in an album, with that item's new state.
 */
public interface AlbumCheckedChangeListener {
    void onAlbumCheckedChange(boolean isChecked);
}
