package com.drarivik.ShouJiKong.AndroidDaemon.db;

/**
 * The state a finished download is stored with: ready means the market installs it by itself
 * through root (the "get_root" setting), so its record moves on to 8, installing, as
 * DownloadTask stores it; otherwise it waits at 2 for the user to install it.
 */
public class DbStatus
{
    public static boolean isReady() {
        return AppConfig.isGetRoot();
    }
}
