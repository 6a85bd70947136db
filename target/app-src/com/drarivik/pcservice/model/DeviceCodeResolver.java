package com.drarivik.pcservice.model;

/**
 * Maps a device type and value to an integer code.
 */
public interface DeviceCodeResolver {
    int resolveDeviceCode(String type,String value);
}
