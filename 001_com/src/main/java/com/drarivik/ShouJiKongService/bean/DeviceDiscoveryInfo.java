/*
 * Parses the discovery record of a PC found on the LAN and picks the advertised address that
 * shares a subnet with the phone's own address and mask. The record is either a JSON object with
 * the fields inline or a JSON object holding a query-string url. parseJson hands url records to
 * parseUrl, which reads parameters through extractParam and extractDecodedParam. Results land in
 * instance fields read by the getters, and each parse overwrites only the fields it reaches, so
 * values from an earlier parse stay set otherwise.
 */
package com.drarivik.ShouJiKongService.bean;

import android.text.TextUtils;

import com.drarivik.ShouJiKongService.prefs.UpgradePreferences;
import com.drarivik.common.utils.Base64Decoder;
import com.drarivik.common.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device info discovered in the LAN, parsed from JSON or from a discovery url.
 */
public final class DeviceDiscoveryInfo {
	private String strDeviceName = null;
	private String strIdentity = null;
	private boolean bSupportWifi = false;
	private boolean bWifiOpen = false;
	private boolean bDetectedWifi = false;
	private String strCurrentWifi = null;
	private String strIp = null;
	/**
	 * Holds the last url address found outside the phone's subnet. parseJson stores it as the PC
	 * address only when strIp is empty.
	 */
	private String strCandidateIp = null;
	private String strMask = null;
	private String strVersion = null;

	// flags of the "cut" parameter: pc name, wifi name and ip encoded
	private boolean bPcNameEncoded = false;
	private boolean bWifiNameEncoded = false;
	private boolean bIpEncoded = false;
	
	public final boolean isIpEncoded() {
		return bIpEncoded;
	}

	public final String getDeviceName() {
		return strDeviceName;
	}
	
	public final String getIdentity() {
		return strIdentity;
	}

	public final boolean isDetectedWifi() {
		return bDetectedWifi;
	}
	
	public final String getCurrentWifi() {
		return strCurrentWifi;
	}

	public final String getIp() {
		return strIp;
	}

	public final String getMask() {
		return strMask;
	}

	/**
	 * Parses the device description, either a JSON object or the url it carries.
	 *
	 * @return 0 if an address in the app's subnet was found, 2 if the listed
	 *         addresses are all in other subnets or the JSON is malformed,
	 *         otherwise 1
	 * */
	public final int parseJson(String string, String strAppIp, String strAppMask) {
		int iRet = 1;
		try {
			JSONObject jo = new JSONObject(string);
			if (!jo.isNull("url")) {
				iRet = parseUrl(jo.getString("url"), strAppIp, strAppMask);
				// This step runs whatever parseUrl returned, but only on the first store of PC
				// wifi info. The matched address wins over the candidate, and the SSID is stored
				// only when wname was non-empty.
				if (UpgradePreferences.getInstance().isFirstStoredPcWifiInfo()) {
					if (!TextUtils.isEmpty(strIp)) {
						UpgradePreferences.getInstance().setStoredPcIp(strIp);
					} else if (!TextUtils.isEmpty(strCandidateIp)) {
						UpgradePreferences.getInstance().setStoredPcIp(strCandidateIp);
					}
					if (!TextUtils.isEmpty(strCurrentWifi)) {
						UpgradePreferences.getInstance().setStoredPcSsid(strCurrentWifi);
					}
				}
			} else {
				// In the inline form every key is required, since getString, getInt and
				// getJSONArray throw JSONException when a key is absent, which yields 2.
				strIdentity = jo.getString("identity");
				strDeviceName = jo.getString("dev_name");
				
				bDetectedWifi = (jo.getInt("detected_wifi") != 0);
				bSupportWifi = (jo.getInt("support_wifi") != 0);
				bWifiOpen = (jo.getInt("wifi_open") != 0);

				strCurrentWifi = jo.getString("current_wifi");
				
				JSONArray jsonArray = jo.getJSONArray("network");
				// iRet becomes 0 as soon as any address is listed, and the first matching entry
				// wins. The check after the try turns 0 into 2 when no entry matched.
				if (jsonArray != null && jsonArray.length() > 0) {
					iRet = 0;
					for (int i = 0; i < jsonArray.length(); ++i) {
						JSONObject tmp = jsonArray.getJSONObject(i);
						String strTmpIp = tmp.getString("ip");
						String strTmpMask = tmp.getString("mask");
						if (NetworkUtils.isSameSubnet(strAppIp, strAppMask, strTmpIp, strTmpMask)) {
							strIp = strTmpIp;
							strMask = strTmpMask;
							break;
						}
					}
				}
			}
		} catch (JSONException e) {
			iRet = 2;
		} catch (NumberFormatException e) {
			// Raised by parseUrl on a non-digit in wifi or cut, or on bad hex in an ip entry. The
			// preference store above is then skipped.
			iRet = 1;
		}
		if ((iRet == 0) && TextUtils.isEmpty(strIp)) {
			iRet = 2;
		}
		return iRet;
	}

	private static String extractParam(String u, String param, int paramSize) {
		String tmp = null;
		// Tries the name after '&' first, then after '?', so both a middle parameter and the first
		// one are found; an absent one yields "". The '=' in the pattern keeps ip1 from matching
		// ip10. Example: for "x?id=ab&ver=3" and "id", "&id=" is missing, "?id=" is at 1, end is
		// the '&' at 7, and substring(1+2+2, 7) is "ab".
		int beg = u.indexOf("&" + param + "=");
		if (beg == -1) {
			beg = u.indexOf("?" + param + "=");
			if (beg == -1) {
				tmp = "";
				return tmp;
			}
		}

		// The search starts past the leading separator. The +2 skips that separator and the '=',
		// so paramSize must equal param.length().
		int end = u.indexOf("&", beg + 1);
		if (end == -1) {
			tmp = u.substring(beg + paramSize + 2);
		} else {
			tmp = u.substring(beg + paramSize + 2, end);
		}
		return tmp;
	}
	
	private static String extractDecodedParam(String url, String param, boolean isEncode) {
		String result = null;
		String tmp = extractParam(url, param, param.length());
		// A present value is Base64-decoded and read as UTF-8 when its cut flag is set, and
		// returned raw otherwise. An absent value or a failed decoding gives "" rather than null.
		if (!tmp.equals("")) {
			try {
				if (isEncode) {
					result = new String(Base64Decoder.decode(tmp), "utf-8");
				} else {
					result = tmp;
				}
			} catch (UnsupportedEncodingException e) {
				result = "";
				e.printStackTrace();
			}
		} else {
			result = "";
		}
		return result;
	}
	
	/**
	 * @return 0 if an address in the app's subnet was found, 2 if only
	 *         addresses in other subnets were given, otherwise 1
	 * */
	public final int parseUrl(String string, String strAppIp,
			String strAppMask) {
		int iRet = 1;
		
		// id, ver, wifi and cut are mandatory and checked in that order. The first missing one
		// returns 1 and leaves all later fields untouched.
		strIdentity = extractParam(string, "id", 2);
		if (strIdentity.equals(""))
			return 1;

		strVersion = extractParam(string, "ver", 3);
		if (strVersion.equals(""))
			return 1;

		String tmp = extractParam(string, "wifi", 4);
		if (tmp.equals(""))
			return 1;

		// wifi must be three digits: detected, supported and open, with any nonzero digit meaning
		// true. A non-digit throws NumberFormatException to the caller.
		if (tmp.length() != 3)
			return 1;
		bDetectedWifi = (Integer.parseInt(tmp.substring(0, 1)) != 0);
		bSupportWifi = (Integer.parseInt(tmp.substring(1, 2)) != 0);
		bWifiOpen = (Integer.parseInt(tmp.substring(2, 3)) != 0);

		tmp = extractParam(string, "cut", 3);
		if (tmp.equals(""))
			return 1;

		if (tmp.length() != 3)
			return 1;
		bPcNameEncoded = (Integer.parseInt(tmp.substring(0, 1)) != 0);
		bWifiNameEncoded = (Integer.parseInt(tmp.substring(1, 2)) != 0);

		bIpEncoded = (Integer.parseInt(tmp.substring(2, 3)) != 0);
		
		strDeviceName = extractDecodedParam(string, "pc", bPcNameEncoded);
		strCurrentWifi = extractDecodedParam(string, "wname", bWifiNameEncoded);

		boolean bFindIp = false;
		boolean bGotIp = false;
		int index = 0;
		// Entries ip1, ip2 and so on are read until the first absent index, so a gap in the
		// numbering ends the scan.
		String ip = "ip" + ++index;
		tmp = extractParam(string, ip, ip.length());
		while (true) {
			if (tmp.equals(""))
				break;
			bGotIp = true;

			String tmpIp = null;
			String tmpSubnet = null;
			boolean bFlag = false;
			StringBuffer ipStr = new StringBuffer();
			StringBuffer mask = new StringBuffer();
			mask.append("255.255.");
			// 12 hex digits: four for the address, two for the last mask bytes
			if ((tmp != null) && (tmp.length() == 12)) {
				ipStr.append(String.valueOf(Integer.parseInt(tmp.substring(0, 2), 16))).append(".");
				ipStr.append(String.valueOf(Integer.parseInt(tmp.substring(2, 4), 16))).append(".");
				ipStr.append(String.valueOf(Integer.parseInt(tmp.substring(4, 6), 16))).append(".");
				ipStr.append(String.valueOf(Integer.parseInt(tmp.substring(6, 8), 16)));
				mask.append(String.valueOf(Integer.parseInt(tmp.substring(8, 10), 16))).append(".");
				mask.append(String.valueOf(Integer.parseInt(tmp.substring(10, 12), 16)));
				tmpIp = ipStr.toString();
				tmpSubnet = mask.toString();
				if (NetworkUtils.isSameSubnet(strAppIp, strAppMask, tmpIp, tmpSubnet)) {
					strIp = tmpIp;
					strMask = tmpSubnet;
					bFlag = true;
				} else {
					// Overwritten by each later non-matching entry, so it ends as the last such
					// entry before a match or the end of the list.
					strCandidateIp = tmpIp;
				}
			}

			if (bFlag) {
				bFindIp = true;
				break;
			} else {
				ip = "ip" + ++index;
				tmp = extractParam(string, ip, ip.length());
			}
		}
		if (bFindIp) {
			iRet = 0;
		} else if (bGotIp && strIp == null) {
			iRet = 2;
		}
		return iRet;
	}
}
