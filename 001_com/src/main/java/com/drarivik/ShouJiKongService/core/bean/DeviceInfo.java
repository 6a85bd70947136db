package com.drarivik.ShouJiKongService.core.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device status sent to the PC on the v1 PHONE requests: build facts, storage sizes and state,
 * and the bytes taken by apps in internal memory and on the card. -1 means not read.
 */
public final class DeviceInfo {
    public String model = "";
    public String brand = "";
    public String systemVersion = "";
    public String serial = "";
    public int sdState = -1;
    public long systemSize = -1;
    public long systemFree = -1;
    public long sdSize = -1;
    public long sdFree = -1;
    public long memData = -1;
    public long sdData = -1;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("strModel", model).put("strBrand", brand).put("strFirmware", systemVersion)
                .put("strSerial", serial).put("nSdState", sdState)
                .put("strSystemSize", "" + systemSize).put("strSystemFree", "" + systemFree)
                .put("strDiskSize", "" + sdSize).put("strDiskFree", "" + sdFree)
                .put("strInAllAppSize", "" + memData).put("strExAllAppSize", "" + sdData);
        } catch (JSONException e) {
        }
        return json;
    }
}
