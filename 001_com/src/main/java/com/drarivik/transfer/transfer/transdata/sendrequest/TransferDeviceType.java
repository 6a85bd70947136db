/*
 * Maps the last stored device category to a display label: "pc" gives the PC string, "kc_ap" or
 * "phone" the phone string, and any other value, including null, is returned unchanged.
 */
package com.drarivik.transfer.transfer.transdata.sendrequest;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.ResourceIds;
import com.drarivik.transfer.transfer.prefs.TransferDevicePrefs;

/**
 *
 * @NAME: 设备名称获取
 */
public class TransferDeviceType {
    public static String getDeviceTypeName() {
        String type = TransferDevicePrefs.getLastDeviceCategory();

        if ("pc".equals(type) || "pc".equals(type)) {
            type = KApplication.getInstance().getString(ResourceIds.device_type_pc);
        } else if ("kc_ap".equals(type) || "phone".equals(type)) {
            type = KApplication.getInstance().getString(ResourceIds.device_type_phone);
        };

        // Callers may therefore receive a raw category name or null rather than a label.
        return type;
    }

    //----------------------------------------------------------
    public static boolean isPc() {
        String type = "";

        if ("pc".equals(type) || "pc".equals(type)) {
            return true;
        };

        return false;

    }
}
