/*
 * Parses scanned QR text made of query-style key=value pairs into the fields of this object.
 * parseQrCode reads id, ver, wifi and cut through getUrlValue. It then reads pc and wname through
 * GetBase64Value, using the cut flags, and finally calls parseIp. parseIp reads ip1, ip2 and so
 * on, and checkIpMask compares each one with the caller's own address and mask. Fields are
 * overwritten in place on each parse, so the getters reflect the latest call; mIp is replaced only
 * when a listed address is on the same subnet.
 */
package com.drarivik.transfer.bean;

import android.text.TextUtils;

import android.util.Base64;
import com.drarivik.transfer.common.utils.NetWorkConnectUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class QRDeviceInfo {

    public final static int PARSE_SUCCESS = 0;
    public final static int PARSE_FAIL_INVALID_DATA = 1;
    /**
     * Returned when at least one ip entry was read, none matched the caller's subnet, and mIp was
     * still null.
     */
    public final static int PARSE_FAIL_INVALID_LAN = 2;

    private String mDeviceName = null;//PC名称
    private String mId = null;//PC_ID
    /**
     * These three flags come from the three digits of the wifi value, in the order mbDetectedWifi,
     * mbSupportWifi, mbWifiOpen; a non-zero digit means true.
     */
    private boolean mbSupportWifi = false;//是否支持WIFI
    private boolean mbWifiOpen = false;//WIFI是否已打开
    private boolean mbDetectedWifi = false;
    private String mCurrentWifi = null;
    /**
     * Last decoded address found on the caller's subnet; while it is non-null, parseIp does not
     * return PARSE_FAIL_INVALID_LAN.
     */
    private String mIp = null;
    /**
     * Last decoded address that failed the subnet check.
     */
    private String mIpDiff = null;
    private String mMask = null;
    private String mVersion = null;
    /**
     * These three flags come from the three digits of cut, in order: pc is Base64, wname is
     * Base64, then mIsWnameCut.
     */
    private boolean mIsHostEncrypt = false;
    private boolean mIsWnameEncryp = false;
    private boolean mIsWnameCut = false;
    /**
     * Every 12-character ip entry decoded to dotted form, whether it matches or not; cleared at
     * the start of each parseIp.
     */
    private List<String> mIpList = new ArrayList<>();

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getId() {
        return mId;
    }

    public String getIp() {
        return mIp;
    }

    public void setIp(String ip) {
        mIp = ip;
    }

    public String getMask() {
        return mMask;
    }

    public List<String> getIpList() {
        return mIpList;
    }

    /**
     * Returns the text between "&type=" (or, failing that, "?type=") and the next '&' or the end
     * of the string, or "" if neither key is present. typeStrlen must equal type.length(), because
     * the value starts typeStrlen + 2 characters past the separator. Example: url "s?id=ab&ver=3"
     * with type "id" gives index 1, start 5, end 7, value "ab".
     */
    private String getUrlValue(String url, String type, int typeStrlen) {
        String value = "";
        int index = url.indexOf("&" + type + "=");
        if (index == -1) {
            index = url.indexOf("?" + type + "=");
            if (index == -1) {
                return value;
            }
        }
        // The search starts one past the separator so that it finds the following '&' rather than
        // the leading one.
        int end = url.indexOf("&", index + 1);
        if (end == -1) {
            value = url.substring(index + typeStrlen + 2);
        } else {
            value = url.substring(index + typeStrlen + 2, end);
        }
        return value;
    }

    /**
     * Returns PARSE_FAIL_INVALID_DATA when ver is empty or when wifi or cut is not exactly three
     * characters; otherwise it returns the result of parseIp. A non-digit flag character makes
     * Integer.parseInt throw NumberFormatException out of this method. An empty id does not cause
     * a failure.
     */
    public int parseQrCode(String result, String selfIp, String subnetMask) {
        int errCode = PARSE_FAIL_INVALID_DATA;
        //id
        mId = getUrlValue(result, "id", 2);
        //ver
        mVersion = getUrlValue(result, "ver", 3);
        if (mVersion.equals("")) {
            return errCode;
        }
        //是否支持WIFI
        String isFlags = getUrlValue(result, "wifi", 4);
        if (isFlags.equals("")) {
            return errCode;
        }
        if (isFlags.length() != 3) {
            return errCode;
        }
        mbDetectedWifi = Integer.parseInt(isFlags.substring(0, 1)) != 0;
        mbSupportWifi = Integer.parseInt(isFlags.substring(1, 2)) != 0;
        mbWifiOpen = Integer.parseInt(isFlags.substring(2, 3)) != 0;
        //字段是否被base64，字段是否被截断
        String isFlags2 = getUrlValue(result, "cut", 3);
        if (isFlags2.equals("")) {
            return errCode;
        }
        if (isFlags2.length() != 3) {
            return errCode;
        }
        mIsHostEncrypt = Integer.parseInt(isFlags2.substring(0, 1)) != 0;
        mIsWnameEncryp = Integer.parseInt(isFlags2.substring(1, 2)) != 0;
        mIsWnameCut = Integer.parseInt(isFlags2.substring(2, 3)) != 0;
        //PC主机名
        mDeviceName = GetBase64Value(result, "pc", mIsHostEncrypt);
        //当前WIFI名称
        mCurrentWifi = GetBase64Value(result, "wname", mIsWnameEncryp);
        errCode = parseIp(result, selfIp, subnetMask);
        return errCode;
    }

    /**
     * Returns the raw value, or that value Base64-decoded as UTF-8 when isBase64 is set; a missing
     * key or an UnsupportedEncodingException leaves "".
     */
    private String GetBase64Value(String qrResult, String type, boolean isBase64) {
        String value = "";
        String temp = getUrlValue(qrResult, type, type.length());
        if (!temp.equals("")) {
            try {
                if (isBase64) {
                    value = new String(Base64.decode(temp, Base64.DEFAULT), "utf-8");
                } else {
                    value = temp;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Collects ip1, ip2, and so on up to ip19, stopping at the first absent key, so a gap hides
     * any later entries. Any match gives PARSE_SUCCESS. With no match, the result is
     * PARSE_FAIL_INVALID_DATA if no entries were read or mIp was already non-null (from setIp or
     * an earlier parse); otherwise it is PARSE_FAIL_INVALID_LAN.
     */
    private int parseIp(String result, String selfIp, String subnetMask) {
        int errCode = PARSE_FAIL_INVALID_LAN;
        int maxIpCount = 20;
        List<String> ipList = new ArrayList<String>();
        String value;
        for (int i = 1; i < maxIpCount; i++) {
            String type = "ip" + i;
            value = getUrlValue(result, type, type.length());
            boolean isCheck = TextUtils.isEmpty(value);
            if (isCheck) {
                break;
            }
            ipList.add(value);
        }
        mIpList.clear();
        for (int i = 0; i < ipList.size(); i++) {
            if (checkIpMask(ipList.get(i), selfIp, subnetMask, mIpList) == true) {
                errCode = PARSE_SUCCESS;
            }
        }

        if (errCode != PARSE_SUCCESS && (ipList.size() <= 0 || mIp != null)) {
            errCode = PARSE_FAIL_INVALID_DATA;
        }
        return errCode;
    }

    private boolean checkIpMask(String value, String selfIp, String subnetMask, List<String> ipList) {
        boolean returnVal = false;
        String sep = ".";
        StringBuffer ipStrBuffer = new StringBuffer();
        StringBuffer maskStrBuffer = new StringBuffer("255.255.");
        if (null == value) {
            return false;
        }
        if (value.length() != 12) {
            return false;
        }
        ipStrBuffer.append(String.valueOf(Integer.parseInt(value.substring(0, 2), 16))).append(sep);
        ipStrBuffer.append(String.valueOf(Integer.parseInt(value.substring(2, 4), 16))).append(sep);
        ipStrBuffer.append(String.valueOf(Integer.parseInt(value.substring(4, 6), 16))).append(sep);
        ipStrBuffer.append(String.valueOf(Integer.parseInt(value.substring(6, 8), 16)));

        maskStrBuffer.append(String.valueOf(Integer.parseInt(value.substring(8, 10), 16))).append(sep);
        maskStrBuffer.append(String.valueOf(Integer.parseInt(value.substring(10, 12), 16)));
        // The address is added before the subnet test, so mIpList also holds non-matching
        // addresses.
        ipList.add(ipStrBuffer.toString());

        // On a match the address and mask are stored; a later matching entry in the same parse
        // overwrites them.
        if (NetWorkConnectUtil.isSameSubnet(selfIp, subnetMask, ipStrBuffer.toString(), maskStrBuffer.toString()) == true) {
            mIp = ipStrBuffer.toString();
            mMask = maskStrBuffer.toString();
            returnVal = true;
        } else {
            mIpDiff = ipStrBuffer.toString();
        }

        return returnVal;
    }

}
