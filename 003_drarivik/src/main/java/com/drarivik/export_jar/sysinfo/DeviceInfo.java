package com.drarivik.export_jar.sysinfo;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The phone's description sent to the PC: identity and hardware (toJson), plus on request the
 * changing state such as storage, memory and battery (toJsonWithOthers). JSON keys are the field
 * names.
 */
public class DeviceInfo {
    public int status;
    public int versionCode;
    public String versionName;
    public String deviceId;
    public String paddedDeviceId;
    public String subscriberId;
    public String kingUserId;
    public String brand;
    public String model;
    public int sdkVersion;
    public String releaseVersion;
    public String screenResolution;
    public long cpuMaxFreq;
    public int cpuCount;
    public String cpuModel;
    public String kernelVersion;
    public int networkType;
    public long totalMemory;
    public long availableMemory;
    public long dataTotalSize;
    public long dataAvailableSize;
    public int externalStorageState;
    public String externalStoragePath;
    public boolean externalStorageWritable;
    public long externalTotalSize;
    public long externalAvailableSize;
    public boolean emulatedStorage;
    public String sdcardPath;
    public boolean sdcardWritable;
    public long sdcardTotalSize;
    public long sdcardAvailableSize;
    public String internalSdcardPath;
    public boolean internalSdcardWritable;
    public long internalSdcardTotalSize;
    public long internalSdcardAvailableSize;
    public int installedAppCount;
    public int batteryLevel = -1;
    public boolean homeOnTop;

    /** The fields that change while connected; toJson leaves them out. */
    private static final Set<String> OTHERS = new HashSet<String>(Arrays.asList("status", "availableMemory",
            "installedAppCount", "batteryLevel", "homeOnTop", "emulatedStorage"));

    public JSONObject toJson() {
        return toJsonWithOthers(false);
    }

    public JSONObject toJsonWithOthers(boolean withOthers) {
        JSONObject json = new JSONObject();
        for (Field field : DeviceInfo.class.getFields()) {
            if (withOthers || !OTHERS.contains(field.getName())) {
                try {
                    json.put(field.getName(), field.get(this));
                } catch (IllegalAccessException e) {
                    // public fields only
                } catch (JSONException e) {
                    // a double that is not a number: left out
                }
            }
        }
        return json;
    }
}
