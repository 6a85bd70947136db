package com.drarivik.ShouJiKong.AndroidDaemon.framework.net;

/**
 * A ResponseListener that follows a request to its end; the request managers hand it to the
 * tasks they start.
 */
public interface DownloadCallback extends ResponseListener {
}
