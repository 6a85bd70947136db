package com.drarivik.ShouJiKongService.localmedia.image.ui;

/**
 * Listener of a send request to the PC over the media connection: onTimeOut hands the picked
 * media on for sending, onFinish ends the request.
 */
interface IRemoteResponseListener {
    void onTimeOut();

    void onFinish();
}
