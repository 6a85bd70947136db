package com.drarivik.ShouJiKongService.core.media;

/**
 * Interface for directory file event.
 *
 */
public interface FileEventListener {
    /**
     * Called when file or directory change
     *
     * @param event The event
     * @param path Path to the file or directory that has the change.
     */
    public void onFileEvent(int event, String path);
}
