package com.drarivik.export_jar.usb;

public interface UsbListener {
    void usbDisconn();
}
