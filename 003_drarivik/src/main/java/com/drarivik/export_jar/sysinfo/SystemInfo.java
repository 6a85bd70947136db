/*
 * Gathers device facts as static helpers: build properties, CPU, memory, storage, network,
 * telephony identifiers, USB gadget IDs and battery state. Many helpers read a Linux pseudo-file
 * under /proc, /sys or /etc line by line and take a field from the first matching line. The others
 * query Android system services, MediaStore, Settings or SystemProperties. No state is shared
 * beyond the two battery path tables, so the helpers may be called in any order. Where an
 * exception is caught, the result keeps its starting value, such as 0, an empty string, false or a
 * partly filled BatteryInfo.
 */
package com.drarivik.export_jar.sysinfo;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.drarivik.export_jar.media.bean.BatteryInfo;
import com.drarivik.export_jar.util2.AppLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public final class SystemInfo {
	/**
	 * Uevent files that getBatteryInfo2 probes in this order. Only the first one that exists is
	 * parsed, so a path placed earlier takes priority. Their lines have the form KEY=value.
	 */
	private static final String[] batteryUeventPaths = new String[] {
			"/sys/class/power_supply/battery/uevent",
			"/sys/class/power_supply/Battery/uevent",
			"/sys/class/power_supply/charger/subsystem/fuelgauge/uevent",
			"/sys/class/power_supply/bq27520/uevent",
			"/sys/class/power_supply/max170xx_battery/uevent"
	};

	/**
	 * One-line capacity files, probed in order only when no uevent file supplied
	 * POWER_SUPPLY_CAPACITY. The first existing one wins.
	 */
	private static final String[] batteryCapacityPaths = new String[] {
			"/sys/class/power_supply/battery/capacity",
			"/sys/class/power_supply/bq27520/capacity",
	};

	public static boolean isDisabled() {
		return false;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getReleaseVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * If reading the field throws, the catch leaves sdk at 0.
	 */
	public static int getSdkVersion() {
		int sdk = 0;
		try {
			sdk = Build.VERSION.SDK_INT;
		} catch (Exception e) {
		}
		return sdk;
	}

	/**
	 * Counts the entries under the CPU sysfs directory that CpuFileFilter accepts.
	 */
	public static int getCpuCount() {
		return (new File("/sys/devices/system/cpu")).listFiles(new CpuFileFilter()).length;
	}

	/**
	 * Returns cpu0's maximum frequency as the cpufreq sysfs file reports it, in kHz. Returns 0
	 * when the file is absent or reading fails.
	 */
	public static long getCpuMaxFreq() {
		long freq = 0;
		String filePath = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
		if (new File(filePath).exists()) {
			FileReader fileReader = null;
			BufferedReader bufferedReader = null;
			try {
				fileReader = new FileReader(filePath);
				bufferedReader = new BufferedReader(fileReader, 8192);
				String line = null;
				// Blank lines are skipped and the first non-empty line is parsed, so "1512000"
				// gives 1512000. Reaching end of file without a value leaves 0.
				while (true) {
					line = bufferedReader.readLine();
					if (line != null && !line.equals("")) {
						freq = Long.parseLong(line);
						break;
					}
					if (line == null)
						break;
				}
				if (bufferedReader != null) {
					bufferedReader.close();
					bufferedReader = null;
				}
				if (fileReader != null) {
					fileReader.close();
					fileReader = null;
				}
			} catch (IOException e) {
			}
		}
		return freq;
	}

	/**
	 * Returns the text after ": " on the first /proc/cpuinfo line that starts with "Processor" or
	 * "model name", matched case-sensitively. For example, "Processor\t: ARMv7 Processor rev 0
	 * (v7l)" yields "ARMv7 Processor rev 0 (v7l)". Returns "" when nothing matches.
	 */
	public static String getCpuModel() {
		String model = "";
		String filePath = "/proc/cpuinfo";
		if (new File(filePath).exists()) {
			FileReader fileReader = null;
			BufferedReader bufferedReader = null;
			try {
				fileReader = new FileReader(filePath);
				bufferedReader = new BufferedReader(fileReader, 8192);
				String line = null;
				while (true) {
					line = bufferedReader.readLine();
					if (line != null && !line.equals("")) {
						if (true == line.startsWith("Processor") || true == line.startsWith("model name")) {
							int npos = line.indexOf(": ");
							// A matching line with nothing after the separator does not end the
							// search; the loop goes on to later lines.
							if (npos + 2 < line.length()) {
								model = line.substring(npos + 2);
								break;
							}
						}
					}
					if (line == null)
						break;
				}
				if (bufferedReader != null) {
					bufferedReader.close();
					bufferedReader = null;
				}
				if (fileReader != null) {
					fileReader.close();
					fileReader = null;
				}
			} catch (IOException e) {
			}
		}
		return model;
	}

	/**
	 * Formats the resources' DisplayMetrics as width by height in pixels, such as "1080x1920".
	 * Returns an empty string for a null context.
	 */
	public static String getScreenResolution(Context context) {
		String resolution = "";
		if (context != null) {
			DisplayMetrics display = context.getResources().getDisplayMetrics();
			if (display != null) {
				resolution = String.format("%dx%d", display.widthPixels, display.heightPixels);
			}
		}
		return resolution;
	}

	/**
	 * Takes the third whitespace-separated word of the first /proc/version line that starts with
	 * "Linux" and contains "version". So "Linux version 3.4.0-g1 (build@host) ..." yields
	 * "3.4.0-g1". Returns "" when the file is absent or an IOException is caught.
	 */
	public static String getKernelVersion() {
		String kernelVersion = "";
		BufferedReader bufferedReader = null;
		FileReader fileReader = null;
		String filePath = "/proc/version";
		if (new File(filePath).exists()) {
			try {
				fileReader = new FileReader(filePath);
				bufferedReader = new BufferedReader(fileReader, 8192);
				String line = null;
				while (true) {
					line = bufferedReader.readLine();
					if (line != null && !line.equals("")) {
						if (line.startsWith("Linux") && line.contains("version")) {
							String[] segs = line.split("\\s+");
							if (segs.length >= 2) {
								kernelVersion = segs[2];
								break;
							}
						}
					}
					if (bufferedReader != null) {
						bufferedReader.close();
						bufferedReader = null;
					}
					if (fileReader != null) {
						fileReader.close();
						fileReader = null;
					}
					if (line == null)
						break;
				}
			} catch (IOException e) {
				kernelVersion = "";
			}
		}
		return kernelVersion;
	}

	/**
	 * Returns whatever TelephonyManager.getDeviceId gives, which may itself be null. The empty
	 * string comes back only when the context or the manager is null.
	 */
	public static String getDeviceId(Context context) {
		String deviceId = "";
		if (context != null) {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (manager != null) {
				deviceId = manager.getDeviceId();
			}
		}
		return deviceId;
	}

	/**
	 * Left-pads the device ID with '0' up to 32 characters. A 15-digit ID gets 17 zeros in front,
	 * a null ID becomes 32 zeros, and an ID of 32 or more characters is returned unchanged.
	 */
	public static String getDeviceIdPadded(Context context) {
		if (context == null) {
			return "";
		}
		String deviceId = getDeviceId(context);
		StringBuilder paddedIdBuilder = new StringBuilder();
		for (int i = 0; i < 32 - (deviceId != null ? deviceId.length() : 0); ++i) {
			paddedIdBuilder.append('0');
		}
		if (deviceId != null) {
			paddedIdBuilder.append(deviceId);
		}
		return paddedIdBuilder.toString();
	}

	/**
	 * Pads the subscriber ID the same way to 20 characters: a 15-digit ID gets 5 leading zeros and
	 * a null ID gives 20 zeros. A null context returns "" before any padding.
	 */
	public static String getSubscriberIdPadded(Context context) {
		if (context == null) {
			return "";
		}
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String subscriberId = manager.getSubscriberId();
		int subscriberIdLen = (subscriberId != null) ? subscriberId.length() : 0;
		StringBuilder paddedIdBuilder = new StringBuilder();
		for (int i = 0; i < 20 - subscriberIdLen; ++i) {
			paddedIdBuilder.append('0');
		}
		if (subscriberId != null) {
			paddedIdBuilder.append(subscriberId);
		}
		return paddedIdBuilder.toString();
	}

	/**
	 * Tries the system setting King_Msg_User_Id first, and a value of "null" in any letter case
	 * counts as empty. When the setting is empty, it takes the first line of the kingdid file
	 * through readKingDid. The caller's kingUserId is returned only when that file text equals
	 * "null" in any case, as an empty file does. A missing file makes the result null.
	 */
	public static String getKingUserId(Context context, String kingUserId) {
		String retId = "";
		if (context != null) {
			if (TextUtils.isEmpty(retId)) {
				retId = Settings.System.getString(context.getContentResolver(), "King_Msg_User_Id");
				if ("null".equalsIgnoreCase(retId)) {
					retId = "";
				}
				if (TextUtils.isEmpty(retId)) {
					retId = readKingDid();
					if ("null".equalsIgnoreCase(retId)) {
						retId = kingUserId;
					}
				}
			}
			return retId;
		}
		return retId;
	}

	/**
	 * Reads ro.serialno through SystemProperties, which yields "unknown" when the property is
	 * unset. Returns "" before Gingerbread or when the call throws.
	 */
	public static String getSerialNumber() {
		String serialNumber = "";
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				serialNumber = SystemProperties.get("ro.serialno", "unknown");
			}
		} catch (Exception e) {
		}
		return serialNumber;
	}

	/**
	 * True only when path is non-null and the file is both readable and writable by this process.
	 * A missing file gives false.
	 */
	public static boolean isReadWritable(String path) {
		File file = null;
		boolean rwable = false;
		if (path != null) {
			file = new File(path);
			rwable = file.canRead() && file.canWrite();
		}
		return rwable;
	}

	/**
	 * Calls Environment.isExternalStorageEmulated through reflection. Because the method is
	 * static, the object passed to invoke is ignored. Returns false before Ice Cream Sandwich or
	 * when the lookup or call throws.
	 */
	public static boolean isEmulatedStorage() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {
				Class<?> cls = Class.forName("android.os.Environment");
				Method method = cls.getMethod("isExternalStorageEmulated");
				return (Boolean) method.invoke(cls.getClass());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Adds up column as a long over every row at uri, reading each value as a string and parsing
	 * it. The first row that fails to parse, such as one with a null size, stops the loop and is
	 * logged. The sum gathered so far is still returned. A null context, uri or cursor gives 0,
	 * and the finally block closes any cursor that was opened.
	 */
	private static long sumColumnValues(Context context, Uri uri, String column) {
		if (context == null || uri == null) {
			return 0;
		}
		long result = 0;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, null, null, null, null);
			if (cursor == null) {
				return 0;
			}
			cursor.getCount();
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				long sz = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(column)));
				result += sz;
			}
		} catch (Exception e) {
			AppLog.Logger.log("", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Total bytes of images on the internal MediaStore volume, summed from the SIZE column; 0 for
	 * a null context.
	 */
	public static long getInternalImagesSize(Context context) {
		if (context == null) {
			return 0;
		}
		long size = 0;
		Uri uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
		size = sumColumnValues(context, uri, MediaStore.Images.ImageColumns.SIZE);
		return size;
	}

	/**
	 * Same sum over the external images volume.
	 */
	public static long getExternalImagesSize(Context context) {
		if (context == null) {
			return 0;
		}
		long size = 0;
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		size = sumColumnValues(context, uri, MediaStore.Images.ImageColumns.SIZE);
		return size;
	}

	/**
	 * Same sum over the internal audio volume, using the audio SIZE column.
	 */
	public static long getInternalAudioSize(Context context) {
		if (context == null) {
			return 0;
		}
		long size = 0;
		Uri uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
		size = sumColumnValues(context, uri, MediaStore.Audio.AudioColumns.SIZE);
		return size;
	}

	/**
	 * Same sum over the external audio volume.
	 */
	public static long getExternalAudioSize(Context context) {
		if (context == null) {
			return 0;
		}
		long size = 0;
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		size = sumColumnValues(context, uri, MediaStore.Audio.AudioColumns.SIZE);
		return size;
	}

	/**
	 * Returns {total bytes, available bytes} for the filesystem holding storagePath. Both entries
	 * stay 0 when the path is null or does not exist.
	 */
	public static long[] getStorageSpaceInfo(String storagePath) {
		long[] spaceSize = new long[2];
		spaceSize[0] = 0;
		spaceSize[1] = 0;
		if (storagePath == null || !(new File(storagePath)).exists()) {
			return spaceSize;
		}
		StatFs stat = new StatFs(storagePath);
		// The block figures are stored in long variables before multiplying, so the products
		// cannot overflow int. For example, 4096-byte blocks times 1,000,000 blocks is
		// 4,096,000,000, which is beyond the int range.
		long blockSizeLong = stat.getBlockSize();
		long blockCountLong = stat.getBlockCount();
		long availbleBlockLong = stat.getAvailableBlocks();
		spaceSize[0] = blockCountLong * blockSizeLong;
		spaceSize[1] = availbleBlockLong * blockSizeLong;
		return spaceSize;
	}

	/**
	 * Parses the MemTotal line of /proc/meminfo, whose value is in kB. "MemTotal:  1894356 kB"
	 * splits on whitespace into "MemTotal:", "1894356" and "kB", so the method returns 1894356.
	 * Returns 0 when the file is absent.
	 */
	public static long getTotalMemory() {
		long totalMemSize = 0;
		String filePath = "/proc/meminfo";
		if (new File(filePath).exists()) {
			FileReader fileReader = null;
			BufferedReader bufferedReader = null;
			try {
				fileReader = new FileReader(filePath);
				bufferedReader = new BufferedReader(fileReader, 8192);
				String line = null;
				while (true) {
					line = bufferedReader.readLine();
					if (line != null && !line.equals("")) {
						if (line.startsWith("MemTotal")) {
							String[] segs = line.split("\\s+");
							if (segs.length >= 1) {
								totalMemSize = Long.parseLong(segs[1]);
								break;
							}
						}
					}
					if (line == null)
						break;
				}
				if (bufferedReader != null) {
					bufferedReader.close();
					bufferedReader = null;
				}
				if (fileReader != null) {
					fileReader.close();
					fileReader = null;
				}
			} catch (IOException e) {
			}
		}
		return totalMemSize;
	}

	/**
	 * Returns free memory in bytes as ActivityManager fills availMem. If the service is
	 * unavailable, the fresh MemoryInfo's default of 0 comes back.
	 */
	public static long getAvailableMemory(Context context) {
		if (context == null) {
			return 0;
		}
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager != null) {
			activityManager.getMemoryInfo(memoryInfo);
		}
		return memoryInfo.availMem;
	}

	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * Finds the first dev_mount line in /etc/vold.fstab that mentions "sdcard" and "auto" and
	 * whose second field contains "sdcard", then returns its third field. For example, "dev_mount
	 * sdcard /mnt/sdcard auto /devices/..." gives "/mnt/sdcard". Returns "" when the file is
	 * absent or no line matches.
	 */
	public static String getSdcardPath() {
		String path = "";
		File fstabFile = new File("/etc/vold.fstab");
		if (fstabFile.exists()) {
			FileReader fileReader = null;
			BufferedReader bufferedReader = null;
			try {
				fileReader = new FileReader("/etc/vold.fstab");
				bufferedReader = new BufferedReader(fileReader, 8192);
				String line = null;
				while (true) {
					line = bufferedReader.readLine();
					if (line != null && !line.equals("")) {
						if (line.startsWith("dev_mount") && line.contains("sdcard") && line.contains("auto")) {
							String[] segs = line.split("\\s+");
							if (segs != null && 2 <= segs.length) {
								String tmpPath = segs[1];
								if (tmpPath.contains("sdcard")) {
									path = segs[2];
									break;
								}
							}
						}
					}
					if (line == null)
						break;
				}
				if (bufferedReader != null) {
					bufferedReader.close();
					bufferedReader = null;
				}
				if (fileReader != null) {
					fileReader.close();
					fileReader = null;
				}
			} catch (IOException e) {
			}
		}
		return path;
	}

	// 0: not connected or wifi unusable, 1: slow mobile, 2: other mobile, 3: wifi
	public static int getNetworkType(Context context) {
		// networkType stays 0 for a null context, a missing service, no active network, or an
		// active network that is not connected.
		int networkType = 0;
		int state = 0;
		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
				if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
					if (ConnectivityManager.TYPE_WIFI == activeNetworkInfo.getType()) {
						// wifi only counts with an IP address and the radio enabled
						if (context == null) {
							state = -1;
						} else {
							WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
							WifiInfo info = wifiManager.getConnectionInfo();
							int ipAddress = (info == null) ? 0 : info.getIpAddress();
							if (ipAddress != 0 && wifiManager.isWifiEnabled()) {
								state = WifiManager.WIFI_STATE_ENABLED;
							} else {
								state = -1;
							}
						}

						// state borrows WifiManager.WIFI_STATE_ENABLED as its usable marker and
						// uses -1 otherwise. A connected but unusable wifi link therefore leaves
						// networkType at 0.
						if (WifiManager.WIFI_STATE_ENABLED == state) {
							networkType = 3;
						}
					} else {
						// Any active network other than wifi is classed by its subtype. GPRS,
						// EDGE, UMTS and 1xRTT give 1, and any other subtype, such as LTE, gives
						// 2. The test that follows turns a still-zero value into 2 and keeps 1 as
						// 1.
						int netType = activeNetworkInfo.getSubtype();
						if (TelephonyManager.NETWORK_TYPE_GPRS == netType || TelephonyManager.NETWORK_TYPE_EDGE == netType || TelephonyManager.NETWORK_TYPE_UMTS == netType
								|| TelephonyManager.NETWORK_TYPE_1xRTT == netType) {
							networkType = 1;
						}
						if (networkType == 0) {
							networkType = 2;
						} else {
							networkType = 1;
						}
					}
				}
			}
		}
		return networkType;
	}

	/**
	 * Maps Environment.getExternalStorageState to 0 through 8 in the order written, and any other
	 * state string, such as MEDIA_EJECTING, to 9. Callers receive these numbers, so renumbering
	 * changes what they see.
	 */
	public static int getExternalStorageStateCode() {
		int storageState = 0;
		String storageStatus = Environment.getExternalStorageState();
		if (storageStatus.equals(Environment.MEDIA_REMOVED)) {
			storageState = 0;
		} else if (storageStatus.equals(Environment.MEDIA_MOUNTED)) {
			storageState = 1;
		} else if (storageStatus.equals(Environment.MEDIA_SHARED)) {
			storageState = 2;
		} else if (storageStatus.equals(Environment.MEDIA_BAD_REMOVAL)) {
			storageState = 3;
		} else if (storageStatus.equals(Environment.MEDIA_CHECKING)) {
			storageState = 4;
		} else if (storageStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			storageState = 5;
		} else if (storageStatus.equals(Environment.MEDIA_NOFS)) {
			storageState = 6;
		} else if (storageStatus.equals(Environment.MEDIA_UNMOUNTABLE)) {
			storageState = 7;
		} else if (storageStatus.equals(Environment.MEDIA_UNMOUNTED)) {
			storageState = 8;
		} else {
			storageState = 9;
		}
		return storageState;
	}

	/**
	 * Fills BatteryInfo in stages: uevent fields, then a fallback capacity, then the AC or USB
	 * plug type, then an estimated temperature. An exception in the file stages is printed and
	 * stops the remaining file stages. Fields already set are kept and the estimate still runs.
	 */
	public static BatteryInfo getBatteryInfo2() {
		BatteryInfo batteryInfo = new BatteryInfo();
		FileReader fileReader = null;
		BufferedReader brBatteryReader = null;
		FileReader acFileReader = null;
		BufferedReader brAcReader = null;
		FileReader usbFileReader = null;
		BufferedReader brUsbReader = null;

		try {
			File file = null;
			int len = batteryUeventPaths.length;
			// After this loop, file is either the first existing path or null, because each
			// missing path resets it.
			for (int i = 0; i < len; i++) {
				if (batteryUeventPaths[i] == null) {
					continue;
				}
				file = new File(batteryUeventPaths[i]);
				if (!file.exists()) {
					file = null;
					continue;
				} else {
					AppLog.Logger.log("CPhoneHelper", "getBatteryInfo() uevent file exist = " + batteryUeventPaths[i]);
					break;
				}
			}
			if (file != null && file.exists() && file.canRead()) {
				fileReader = new FileReader(file);
				brBatteryReader = new BufferedReader(fileReader);

				String line = null;
				while ((line = brBatteryReader.readLine()) != null) {
					// Only lines that split into at least two parts on "=" are used, and values
					// are stored as strings exactly as read. For example, POWER_SUPPLY_CAPACITY=87
					// sets capacity to "87", and keys not listed here are ignored.
					String[] itemList = line.split("=");
					if (itemList == null || itemList.length < 2) {
						continue;
					}
					if (itemList[0].equals("POWER_SUPPLY_STATUS")) {
						batteryInfo.setStatus(itemList[1]);
					} else if (itemList[0].equals("POWER_SUPPLY_HEALTH")) {
						batteryInfo.setHealth(itemList[1]);
					} else if (itemList[0].equals("POWER_SUPPLY_PRESENT")) {
						batteryInfo.setPresent(itemList[1]);
					} else if (itemList[0].equals("POWER_SUPPLY_TECHNOLOGY")) {
						batteryInfo.setTechnology(itemList[1]);
					} else if (itemList[0].equals("POWER_SUPPLY_VOLTAGE_NOW")) {
						batteryInfo.setVoltage(itemList[1]);
					} else if (itemList[0].equals("POWER_SUPPLY_CAPACITY")) {
						batteryInfo.setCapacity(itemList[1]);
					} else if (itemList[0].equals("POWER_SUPPLY_TEMP")) {
						batteryInfo.setTemperature(itemList[1]);
					}
				}
				brBatteryReader.close();
			} else {
				AppLog.Logger.log("CPhoneHelper", "getBatteryInfo() uevent file not exist");
			}

			// fall back to a plain capacity file when uevent gave no level
			if (batteryInfo.getCapacity() == null) {
				file = null;
				len = batteryCapacityPaths.length;
				for (int i = 0; i < len; i++) {
					if (batteryCapacityPaths[i] == null) {
						continue;
					}
					file = new File(batteryCapacityPaths[i]);
					if (!file.exists()) {
						file = null;
						continue;
					} else {
						break;
					}
				}

				// Capacity becomes the first line of the first existing capacity file. An empty
				// file sets it to null.
				if (file != null && file.canRead()) {
					fileReader = new FileReader(file);
					brBatteryReader = new BufferedReader(fileReader);
					batteryInfo.setCapacity(brBatteryReader.readLine());
					brBatteryReader.close();
				}
			}

			// Only the second line of the ac uevent is examined, and its value after "=" is
			// compared with "1". If it is not "1", the usb uevent's second line is checked the
			// same way. Plug type stays unset when neither value is "1", and scale is set to "100"
			// only when the ac file is readable.
			file = new File("/sys/class/power_supply/ac/uevent");
			if (file.exists() && file.canRead()) {
				acFileReader = new FileReader(file);
				brAcReader = new BufferedReader(acFileReader);
				String line = null;
				line = brAcReader.readLine();
				line = brAcReader.readLine();
				if (line != null) {
					String[] itemList = line.split("=");
					if (itemList[1].equals("1")) {
						batteryInfo.setPlugType("ac");
					} else {
						file = new File("/sys/class/power_supply/usb/uevent");
						if (file.exists() && file.canRead()) {
							usbFileReader = new FileReader(file);
							brUsbReader = new BufferedReader(usbFileReader);
							line = null;
							line = brUsbReader.readLine();
							line = brUsbReader.readLine();
							if (line != null) {
								itemList = line.split("=");
								if (itemList[1].equals("1")) {
									batteryInfo.setPlugType("usb");
								}
							}
							brUsbReader.close();
						}
					}
				}
				brAcReader.close();
				batteryInfo.setScale("100");
			}

		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// For each pair, the BufferedReader is closed if it was created, since that also
			// closes the FileReader beneath it. Otherwise the bare FileReader is closed.
			try {
				if (brBatteryReader != null) {
					brBatteryReader.close();
				} else if (fileReader != null) {
					fileReader.close();
				}
				if (brAcReader != null) {
					brAcReader.close();
				} else if (acFileReader != null) {
					acFileReader.close();
				}
				if (brUsbReader != null) {
					brUsbReader.close();
				} else if (usbFileReader != null) {
					usbFileReader.close();
				}
			} catch (Exception e) {
			}
		}
		// rough temperature estimate derived from the battery level
		String batLevel = batteryInfo.getCapacity();
		// With no capacity available, the estimate assumes 50 percent.
		if (null == batLevel) {
			batLevel = "50";
		}
		int percent = Integer.parseInt(batLevel);
		// The estimate is (1 - percent/100) * 130 + 25, so 100 gives 25.0, 50 gives 90.0 and 0
		// gives 155.0: the lower the charge, the higher the figure.
		String temperture = String.valueOf((float) ((1.0 - (percent * 0.01)) * 130 + 25));
		batteryInfo.setEstimatedTemperature(temperture);
		return batteryInfo;

	}

	/**
	 * Returns the first line of the file kingdid at the root of external storage, or null when the
	 * file is missing or anything throws. StringBuffer.append(null) writes the text "null", so an
	 * empty file yields the string "null", which getKingUserId checks for.
	 */
	private static String readKingDid() {
		String kingDid = null;
		StringBuffer sb = null;
		BufferedReader reader = null;
		FileInputStream fis = null;
		try {
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "kingdid";
			File filePath = new File(path);
			if (filePath.exists()) {
				fis = new FileInputStream(filePath);
				reader = new BufferedReader(new InputStreamReader(fis));
				sb = new StringBuffer();
				String temp = reader.readLine();
				sb.append(temp);
				kingDid = new String(sb.toString());
			}
		} catch (Exception e) {
		} finally {
			if (reader != null) {
				try {
					reader.close();
					reader = null;
				} catch (Exception e) {
				}
			}
			if (fis != null) {
				try {
					fis.close();
					fis = null;
				} catch (Exception e) {
				}
			}
		}
		return kingDid;
	}

	/**
	 * Returns the first line of the USB gadget's idVendor sysfs file as is. Returns "" when the
	 * file is missing or empty, or when reading it fails.
	 */
	public static String getUsbVendorId() {
		String usbVendorId = "";
		String filePath = "/sys/class/android_usb/android0/idVendor";
		if (new File(filePath).exists()) {
			FileReader fileReader = null;
			BufferedReader bufferedReader = null;
			try {
				fileReader = new FileReader(filePath);
				bufferedReader = new BufferedReader(fileReader, 8192);
				String line = null;
				line = bufferedReader.readLine();
				if (line != null && line.length() > 0) {
					usbVendorId = line;
				}
				bufferedReader.close();
				fileReader.close();
			} catch (FileNotFoundException ex) {
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return usbVendorId;
	}

	/**
	 * Same as getUsbVendorId, but for the idProduct file.
	 */
	public static String getUsbProductId() {
		String usbProductId = "";
		String filePath = "/sys/class/android_usb/android0/idProduct";
		if (new File(filePath).exists()) {
			FileReader fileReader = null;
			BufferedReader bufferedReader = null;
			try {
				fileReader = new FileReader(filePath);
				bufferedReader = new BufferedReader(fileReader, 8192);
				String line = null;
				line = bufferedReader.readLine();
				if (line != null && line.length() > 0) {
					usbProductId = line;
				}
				bufferedReader.close();
				fileReader.close();
			} catch (FileNotFoundException ex) {
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return usbProductId;
	}
}
