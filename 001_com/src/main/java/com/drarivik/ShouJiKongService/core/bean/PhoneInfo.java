package com.drarivik.ShouJiKongService.core.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Phone facts the v2 server answers with: the fixed ones (toBasicJson: version, identity, build,
 * storage) and the changing ones (toVariableJson: storage, apps, services, CPU, lock, top app).
 */
public final class PhoneInfo {
    public int versionCode;
    public String versionName;
    public boolean isRoot;
    public boolean isRecvSms;
    public long homeSize;
    public long sdcardSize;
    public String deviceBrand;
    public int usbDebugMode;
    public String deviceModel;
    public String osVersion;
    public int sdkVersion;
    public String manufacturer;
    public boolean isLocked;
    public String imsi;
    public String imei;
    public String simSerial;
    public String phoneNumber;
    public int installedAppCount;
    public int runningServiceCount;
    public int cpuRate;
    public boolean isTopApp;
    public String changingPackage;
    public long dataTotalSize;
    public long dataAvailableSize;
    public int sdcardCount;
    public String innerSdPath;
    public int innerSdType = -1;
    public long innerSdTotalSize;
    public long innerSdAvailableSize;
    public String externalSdPath;
    public int externalSdType = -1;
    public long externalSdTotalSize;
    public long externalSdAvailableSize;
    public String secondarySdPath;
    public int secondarySdType = -1;
    public long secondarySdTotalSize;
    public long secondarySdAvailableSize;

    public JSONObject toBasicJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("versionCode", versionCode).put("versionName", versionName)
                .put("isRoot", isRoot).put("isRecvSms", isRecvSms)
                .put("homeSize", homeSize).put("sdcardSize", sdcardSize)
                .put("deviceBrand", deviceBrand).put("deviceModel", deviceModel)
                .put("manufacturer", manufacturer).put("usbDebugMode", usbDebugMode)
                .put("osVersion", osVersion).put("sdkVersion", sdkVersion)
                .put("isLocked", isLocked).put("imsi", imsi).put("imei", imei)
                .put("simSerial", simSerial).put("phoneNumber", phoneNumber);
            putStorage(json);
        } catch (JSONException e) {
        }
        return json;
    }

    public JSONObject toVariableJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("installedAppCount", installedAppCount).put("runningServiceCount", runningServiceCount)
                .put("cpuRate", cpuRate).put("isTopApp", isTopApp).put("isLocked", isLocked)
                .put("changingPackage", changingPackage);
            putStorage(json);
        } catch (JSONException e) {
        }
        return json;
    }

    private void putStorage(JSONObject json) throws JSONException {
        json.put("dataTotalSize", dataTotalSize).put("dataAvailableSize", dataAvailableSize)
            .put("sdcardCount", sdcardCount)
            .put("innerSdPath", innerSdPath).put("innerSdType", innerSdType)
            .put("innerSdTotalSize", innerSdTotalSize).put("innerSdAvailableSize", innerSdAvailableSize)
            .put("externalSdPath", externalSdPath).put("externalSdType", externalSdType)
            .put("externalSdTotalSize", externalSdTotalSize).put("externalSdAvailableSize", externalSdAvailableSize)
            .put("secondarySdPath", secondarySdPath).put("secondarySdType", secondarySdType)
            .put("secondarySdTotalSize", secondarySdTotalSize).put("secondarySdAvailableSize", secondarySdAvailableSize);
    }
}
