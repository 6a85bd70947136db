package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

/**
 * Marks the app detail page as the host of detail results; its callers use no members of it.
 */
interface DetailCallback {
}
