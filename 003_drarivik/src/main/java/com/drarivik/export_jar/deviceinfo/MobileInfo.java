/*
 * Holds the collected device facts as public mutable fields and turns them into a JSONObject for
 * sending. The constructor presets every field to -1 or an empty string, so a consumer can tell an
 * unread value from a real one. toJson writes the int fields as JSON numbers but formats
 * cpuMaxFreq and the long sizes as decimal strings. The video, document and other-size fields,
 * storageType and networkType are never written. The keys are fixed strings that the receiving
 * side matches exactly.
 */
package com.drarivik.export_jar.deviceinfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public final class MobileInfo {
	public MobileInfo(){
		isRoot                 = -1; // -1未知
		isGetRoot              = -1; // 是否已获取root权限
		sdState                = -1; // -1未知
		versionCode            = -1; // 版本代号
		versionName            = ""; // 版本号
		sdk                    = -1; // sdk
		cpuCount               = -1; // cpu核心个数
		hasExternalDisk        = -1;
		cpuMaxFreq             = -1; // cpu最大频率
		appNumber              = -1;
		ramSize                = -1L; // ram 大小
		ramFreeSize            = -1L;
		ramCacheSize           = -1L;
		systemSize             = -1L; // 系统分区 大小
		systemFree             = -1L;
		diskSize               = -1L;
		diskFree               = -1L;
		extDiskSize            = -1L;
		extDiskFree            = -1L;
		environmentSize        = -1L;
		environmentFree        = -1L; 
		inAllVideoSize         = -1L; // 内部视频总大小
		exAllVideoSize         = -1L; // 外部视频总大小
		inAllAppSize           = -1L; // 全部应用总大小
		exAllAppSize           = -1L;
		inAllImageSize         = -1L; // 照片总大小
		exAllImageSize         = -1L;
		inAllMusicSize         = -1L; // 音乐总大小
		exAllMusicSize         = -1L;
		inAllDocSize           = -1L; // 文档总大小
		exAllDocSize           = -1L;
		exAllOtherSize         = -1L;
		storageType            = -1;
		networkType            = -1;
		imei                   = "";
		model                  = "";
		cpuType                = "";  // cpu型号
		linuxVersion           = "";
		firmware               = "";
		brand                  = "";
		environmentPath        = "";
		diskPath               = "";
		extDiskPath            = "";
		screenResolution	   = "";  // 分辨率
	}
	
	/**
	 * Returns null rather than a partly filled object if any put throws JSONException.
	 */
	public final JSONObject toJson()
	{
		JSONObject json = new JSONObject();
		
		try {
			json.put("nIsRoot", isRoot);
			json.put("nIsGetRoot", isGetRoot);
			json.put("nSdState", sdState);
			json.put("nAppNumber", appNumber);
			json.put("nVersionCode", versionCode);
			json.put("strVersionName", versionName);
			json.put("nSdk", sdk);
			json.put("nCpuCount", cpuCount);
			json.put("nHasExternalDisk", hasExternalDisk);
			// Locale.ROOT keeps plain ASCII digits whatever the device locale, and a -1 default
			// becomes the string "-1".
			json.put("strCpuMaxFreq", String.format(Locale.ROOT, "%d", cpuMaxFreq));
			json.put("strRamSize", String.format(Locale.ROOT, "%d", ramSize));
			json.put("strRamfreeSize", String.format(Locale.ROOT, "%d", ramFreeSize));
			json.put("strRamcacheSize", String.format(Locale.ROOT, "%d", ramCacheSize));
			json.put("strSystemSize", String.format(Locale.ROOT, "%d", systemSize));
			json.put("strSystemFree", String.format(Locale.ROOT, "%d", systemFree));
			json.put("strDiskSize", String.format(Locale.ROOT, "%d", diskSize));
			json.put("strDiskFree", String.format(Locale.ROOT, "%d", diskFree));
			json.put("strExtDiskSize", String.format(Locale.ROOT, "%d", extDiskSize));
			json.put("strExtDiskFree", String.format(Locale.ROOT, "%d", extDiskFree));
			// These keys spell "Enviroment" as written, and a receiver matches these exact
			// strings.
			json.put("strEnviromentSize", String.format(Locale.ROOT, "%d", environmentSize));
			json.put("strEnviromentFree", String.format(Locale.ROOT, "%d", environmentFree));
			json.put("inAllAppSize", String.format(Locale.ROOT, "%d", inAllAppSize));
			json.put("exAllAppSize", String.format(Locale.ROOT, "%d", exAllAppSize));
			json.put("inAllImageSize", String.format(Locale.ROOT, "%d", inAllImageSize));
			json.put("exAllImageSize", String.format(Locale.ROOT, "%d", exAllImageSize));
			json.put("inAllMusicSize", String.format(Locale.ROOT, "%d", inAllMusicSize));
			json.put("exAllMusicSize", String.format(Locale.ROOT, "%d", exAllMusicSize));
			json.put("strImei", imei);
			json.put("strModel", model);
			json.put("strCpuType", cpuType);
			json.put("strLinuxVersion", linuxVersion);
			json.put("strFirmware", firmware);
			json.put("strEnviromentPath", environmentPath);
			json.put("strDiskPath", diskPath);
			json.put("strExtDiskPath", extDiskPath);
			json.put("strBrand", brand);
			json.put("strScreenResolution", screenResolution);
			
		} catch (JSONException e) {
			return null;
		}
		
		return json;
	}
	
	/**
	 * Flags, counts and codes, where -1 means not collected.
	 */
	public int          isRoot;
	public int          isGetRoot;
	/**
	 * Holds the 0 to 9 code from fillSdState, or -1 before it runs.
	 */
	public int          sdState;
	public int          versionCode;
	public int          sdk;
	public int          cpuCount;
	/**
	 * Set to 1 when DeviceInfoCollector finds a second readable volume, otherwise left at -1.
	 */
	public int          hasExternalDisk;
	public int          cpuMaxFreq;
	public int          appNumber;
	/**
	 * Sizes in bytes where DeviceInfoCollector fills them, with -1 meaning not collected.
	 */
	public long        ramSize;
	public long        ramFreeSize;
	public long        ramCacheSize;
	public long        systemSize;
	public long        systemFree;
	public long        diskSize;
	public long        diskFree;
	public long        extDiskSize;
	public long        extDiskFree;
	public long        environmentSize;
	public long        environmentFree; 
	public long        inAllVideoSize;
	public long        exAllVideoSize;
	public long        inAllAppSize;
	public long        exAllAppSize;
	public long        inAllImageSize;
	public long        exAllImageSize;
	public long        inAllMusicSize;
	public long        exAllMusicSize;
	public long        inAllDocSize;
	public long        exAllDocSize;
	public long        exAllOtherSize;
	public int          storageType;
	public int          networkType;
	public String       versionName;
	public String       imei;
	public String       model;
	public String       cpuType;
	public String       linuxVersion;
	public String       firmware;
	public String       brand;
	public String       environmentPath; // 内存环境路径
	public String       diskPath;
	public String       extDiskPath;
	public String       screenResolution;
}
