package com.drarivik.export_jar.framework.ftp;

/**
 * How the FTP server was started: for a PC over USB (adb forward) or over Wi-Fi.
 */
enum CONNECT_MODE {
    CONNECT_MODE_USB,
    CONNECT_MODE_WIFI
}
