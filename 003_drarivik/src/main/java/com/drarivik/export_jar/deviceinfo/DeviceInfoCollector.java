/*
 * Gathers a snapshot of device facts into a MobileInfo and can send it over a socket.
 * collectMobileInfo fills the object step by step: the version of a companion package, telephony
 * and build fields, screen resolution, capacity of the data partition, and the installed app
 * count. It then sizes the storage volumes by comparing a path parsed from /etc/vold.fstab with
 * the primary external storage path, and finally reads CPU, kernel, memory and SD-state fields
 * from /proc, /sys and Environment. A step that can't read a value leaves that field at the -1 or
 * empty default set by MobileInfo's constructor.
 */
package com.drarivik.export_jar.deviceinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.drarivik.export_jar.app.AppHelper;
import com.drarivik.export_jar.sysinfo.SystemInfo;
import com.drarivik.export_jar.util2.AppLog;
import com.drarivik.export_jar.sysinfo.CpuFileFilter;
import com.drarivik.export_jar.util2.CommonFun;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.Socket;
import java.util.List;

/**
 * Only static helpers and no stored state, so each call rereads the system from scratch.
 */
public final class DeviceInfoCollector {
	
	/**
	 * 获取手机信息
	 * @param context 上下文对象
	 * @return 手机信息类
	 */
	public static MobileInfo collectMobileInfo(Context context){
		MobileInfo info = new MobileInfo();
		
		// When the package is not installed pi is null and versionName and versionCode keep their
		// empty and -1 defaults.
		final PackageInfo pi = AppHelper.getPackageInfo2(context,"com.drarivik.ShouJiKongService");
		if(pi != null){
			info.versionName = pi.versionName;
			info.versionCode = pi.versionCode;
		}
		
		final TelephonyManager tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		info.imei = tm.getDeviceId();
		info.brand = android.os.Build.BRAND;
		info.model = android.os.Build.MODEL;
		info.sdk   = android.os.Build.VERSION.SDK_INT;
		info.firmware = android.os.Build.VERSION.RELEASE;
		
		String resolution = SystemInfo.getScreenResolution(context);
		if(resolution != null){
			info.screenResolution = resolution;
		}
		
		// data 磁盘信息
		File path = Environment.getDataDirectory();
		// StatFs counts blocks, so capacity is blocks times block size. For example, 1,000,000
		// blocks of 4096 bytes gives 4,096,000,000 bytes. Casting to long before multiplying keeps
		// that product from overflowing int.
		StatFs stat = new StatFs(path.getPath());
		long blockSize = (long)stat.getBlockSize();
		long totalBlocks = (long)stat.getBlockCount();
		long availableBocks = (long)stat.getAvailableBlocks();
		info.systemSize = totalBlocks * blockSize;
		info.systemFree = availableBocks * blockSize;
		
		// 获取app数
		try
		{
			// Flags 0 asks for basic package info only, and only the list size is used. On failure
			// the error is logged and appNumber stays -1.
			List<PackageInfo> packagelist = context.getPackageManager().getInstalledPackages(0);
			info.appNumber = packagelist.size();
		}
		catch (Exception e)
		{
			AppLog.Logger.d("CMobileInfo", e.toString());
		}

		// Empty when vold.fstab can't be read or has no matching sdcard line.
		String internalSdcardPath = findExternalStoragePath();
		String externalSdcardPath = Environment.getExternalStorageDirectory().getPath();
		File externalPathFile = new File(externalSdcardPath);
		
		// The environment* fields describe the primary external storage directory and are filled
		// only when it is readable.
		if(externalPathFile.canRead())
		{
			StatFs stf = new StatFs(externalSdcardPath);
			long externalBlockSize = (long)stf.getBlockSize();
			long externalTotalBlocks = (long)stf.getBlockCount();
			long externalAvailableBocks = (long)stf.getAvailableBlocks();
			info.environmentSize = externalTotalBlocks * externalBlockSize;
			info.environmentFree = externalAvailableBocks * externalBlockSize;
			
			info.environmentPath = externalSdcardPath;
		}
		
		// With two distinct paths, the fstab path becomes the disk* volume and the primary
		// external path becomes extDisk*. When fstab gave nothing or the same path, the primary
		// path is the only disk* volume and the extDisk* fields stay unset.
		if( !internalSdcardPath.equals("") && !externalSdcardPath.equals(internalSdcardPath) )
		{
			if( !internalSdcardPath.equals("") && !externalSdcardPath.equals("") )
			{
				String state = Environment.getExternalStorageState();

				if( state.equals(Environment.MEDIA_MOUNTED) )
					fillStorageInfo(info, internalSdcardPath);

				info.extDiskPath = externalSdcardPath;
				
				File externalPathRAW = new File(externalSdcardPath);
				
				if(externalPathRAW.canRead())
				{
					StatFs stf = new StatFs(externalSdcardPath);
					long externalBlockSize = (long)stf.getBlockSize();
					long externalTotalBlocks = (long)stf.getBlockCount();
					long externalAvailableBocks = (long)stf.getAvailableBlocks();
					// hasExternalDisk is set to 1 only here and stays -1 on every other path.
					info.hasExternalDisk = 1;
					info.extDiskSize = externalTotalBlocks * externalBlockSize;
					info.extDiskFree = externalAvailableBocks * externalBlockSize;
				}
			}
		}
		else	// 只有一个内存
			fillStorageInfo(info, externalSdcardPath);
		
		fillCpuInfo(info);
		
		fillKernelVersion(info);
		
		fillMemInfo(info);
		
		SystemInfo.isDisabled();
		// isRoot is set to 0 on every call, replacing the -1 "unknown" default.
		info.isRoot = 0;

		fillSdState(info);

		return info;
	}
	
	
	/**
	 * 获取sd状态信息
	 * @return 手机信息类
	 */
	public static MobileInfo createSdStateInfo()
	{
		// Only sdState is filled; every other field keeps its constructor default.
		MobileInfo info = new MobileInfo();

		fillSdState(info);
		
		return info;
	}
	
	private static void fillStorageInfo(MobileInfo info, String internalSdcardPath)
	{
		// An empty path leaves all disk* fields at their defaults. diskPath is recorded whenever
		// the path is non-empty, but sizes are filled only when external storage is mounted and
		// the path is readable.
		if( !internalSdcardPath.equals("") )
		{
			info.diskPath = internalSdcardPath;
			
			String state = Environment.getExternalStorageState();

			if( state.equals(Environment.MEDIA_MOUNTED) )
			{
				File internalPath = new File(internalSdcardPath);
				
				if(internalPath.canRead())
				{
					StatFs stf = new StatFs(internalSdcardPath);
					long internalBlockSize = (long)stf.getBlockSize();
					long internalTotalBlocks = (long)stf.getBlockCount();
					long internalAvailableBocks = (long)stf.getAvailableBlocks();
					info.diskSize = internalTotalBlocks * internalBlockSize;
					info.diskFree = internalAvailableBocks * internalBlockSize;
				}
			}
		}
	}
	
	
	public static void sendMobileInfo(Socket socket, MobileInfo info)
			throws IOException {
		// A null socket makes the call a silent no-op.
		if (socket == null)
			return;

		// A null info sends only the bare command code; otherwise the JSON from toJson is sent as
		// a packet carrying both codes.
		if (info == null) {
			CommonFun.sendCommand(socket, 20479);
		} else {
			CommonFun.sendJsonPacket(socket,
							16385, 20479,
							info.toJson());
		}
	}
	
	private static void fillCpuInfo(MobileInfo info)
	{
		try {
			// Counts the entries in the sysfs CPU directory that CpuFileFilter accepts. If the
			// directory can't be listed, listFiles yields null, the length access throws, and the
			// count falls back to 1.
			File dir = new File("/sys/devices/system/cpu");
			File[] files = dir.listFiles(new CpuFileFilter());
			
			info.cpuCount = files.length;

	    } catch ( Exception e ) {
	        info.cpuCount = 1;
	    }
		
		try {
            FileReader fstream = new FileReader("/proc/cpuinfo");
            BufferedReader in;
            in = new BufferedReader(fstream, 8192);
            String line;
            while((line = in.readLine()) != null) {
            	// Takes the text after ": " on the first line starting with "Processor". For
            	// example, "Processor : ARMv7 rev 2 (v7l)" gives "ARMv7 rev 2 (v7l)".
            	if(!line.equals("") && (true == line.startsWith("Processor") ))
            	{
            		int idx = line.indexOf(": ");
            		
            		if( idx + 2 < line.length() )
            			info.cpuType = line.substring(idx + 2);
            		
            		break;
            	}
            }
            in.close();
            fstream.close();
        } catch (IOException e) {
        }
		
		try {
            FileReader fstream = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
            BufferedReader in;
            in = new BufferedReader(fstream, 8192);
            String line;
            while((line = in.readLine()) != null) {
            	if(!line.equals(""))
            	{
            		// cpufreq reports this value in kHz, and it is stored unchanged.
            		info.cpuMaxFreq = Integer.parseInt(line);
            		break;
            	}
            }
            in.close();
            fstream.close();
        } catch (IOException e) {
        }
	}
	
	private static String findExternalStoragePath()
	{
		String path = "";

		try {
            FileReader fstream = new FileReader("/etc/vold.fstab");
            BufferedReader in;
            in = new BufferedReader(fstream, 8192);
            String line;
            while((line = in.readLine()) != null) {

            	// Matches a vold line such as "dev_mount sdcard /mnt/sdcard auto /devices/...";
            	// splitting on whitespace gives label "sdcard" at index 1 and the mount point
            	// "/mnt/sdcard" at index 2, which becomes the path.
            	if(!line.equals("") && line.startsWith("dev_mount")
            			&& (line.contains("sdcard"))
            			&& (line.contains("auto")))
            	{
            		String[] str = line.split("\\s+");
            		
            		if( 2 <= str.length && str[1].contains("sdcard"))
            		{
            			path = str[2];
            			break;
            		}
            	}
            }
            
            in.close();
            fstream.close();
        } catch (IOException e) {
        }

		return path;
	}
	
	private static void fillKernelVersion(MobileInfo info)
	{
		try {
            FileReader fstream = new FileReader("/proc/version");
            BufferedReader in;
            in = new BufferedReader(fstream, 8192);
            String line;
            while((line = in.readLine()) != null) {

            	// /proc/version begins like "Linux version 3.4.0 (...)", so after a whitespace
            	// split the kernel release sits at index 2.
            	if(!line.equals("") && line.startsWith("Linux") && line.contains("version"))
            	{
            		String[] str = line.split("\\s+");
            		
            		if( 2 <= str.length )
            			info.linuxVersion = str[2];
            		
            		break;
            	}
            }
            in.close();
            fstream.close();
        } catch (IOException e) {
        }
	}
	
	/**
	 * Skips to the first digit at or after pos and returns that number times 1024, turning a
	 * /proc/meminfo kB value into bytes. For example, "MemTotal:  2048000 kB" read from just after
	 * the label gives 2,097,152,000. Returns 0 if a newline comes before any digit or the
	 * 1024-byte buffer ends first.
	 */
	private static long parseKbValue(byte[] buffer, int pos) {
		long nRet = 0;

		while (pos < 1024) {
			if (buffer[pos] == '\n') {
				return 0;
			} else if (buffer[pos] >= '0' && buffer[pos] <= '9') {
				break;
			}
			pos++;
		}

		// 没有找到数字
		if (pos >= 1024) {
			return 0;
		}

		int start = pos;

		while (pos < 1024 && buffer[pos] >= '0' && buffer[pos] <= '9') {
			pos++;
		}

		// This String constructor takes a high byte of 0, so each ASCII digit byte maps to its
		// char. Multiplying by 1024L makes the product a long.
		nRet = Integer.parseInt(new String(buffer, 0, start, pos - start)) * 1024L;

		return nRet;
	}

	/**
	 * True when the characters of str equal the bytes starting at pos. It requires pos + length <
	 * 1024 so every index stays inside the fixed buffer.
	 */
	private static boolean matchesAt(byte[] buffer, int pos, String str) {
		boolean bRet = false;

		int strLen = str.length();
		
		if( pos + strLen < 1024 )
		{
			bRet = true;
			
			for (int i = 0; i < strLen; i++) {
				if (buffer[pos + i] != str.charAt(i)) {
					bRet = false;
					break;
				}
			}
		}

		

		return bRet;

	}
	
	private static void fillMemInfo(MobileInfo info)
	{
		// A single read takes at most the first 1024 bytes of /proc/meminfo, and only labels
		// inside that span are parsed.
		byte[] b = new byte[1024];
		FileInputStream is = null;
		
		try {
			is = new FileInputStream("/proc/meminfo");
			int readLen = is.read(b);
			is.close();
			int pos = 0;
			int matchCount = 0;
			// Tests labels only at line starts and stops after three matches or at the end of the
			// read data. The offsets 8, 7 and 6 are the label lengths, so parsing starts at the
			// colon.
			while ((pos < readLen) && (matchCount < 3)) {

				if (matchesAt(b, pos, "MemTotal")) {
					info.ramSize = parseKbValue(b, pos + 8);
					matchCount++;
				} else if (matchesAt(b, pos, "MemFree")) {
					info.ramFreeSize = parseKbValue(b, pos + 7);
					matchCount++;
				} else if (matchesAt(b, pos, "Cached")) {
					info.ramCacheSize = parseKbValue(b, pos + 6);
					matchCount++;
				}

				// Moves just past the next newline so the next iteration tests the start of a
				// line.
				while (pos < 1024) {
					if (b[pos] == '\n') {
						pos++;
						break;
					}
					pos++;
				}
			}
		} catch (IOException e) {
		}
	}
	
	/**
	 * Maps the external storage state to codes 0 through 8 in the order tested, and any other
	 * state to 9, so sdState is never left at -1 after this runs.
	 */
	private static void fillSdState(MobileInfo info)
	{
    	String str = Environment.getExternalStorageState();
    	
    	int state = -1;
    	
    	if( str.equals(Environment.MEDIA_REMOVED) )
    		state = 0;
    	else if( str.equals(Environment.MEDIA_MOUNTED) )
    		state = 1;
    	else if( str.equals(Environment.MEDIA_SHARED) )
    		state = 2;
    	else if( str.equals(Environment.MEDIA_BAD_REMOVAL) )
    		state = 3;
    	else if( str.equals(Environment.MEDIA_CHECKING) )
    		state = 4;
    	else if( str.equals(Environment.MEDIA_MOUNTED_READ_ONLY) )
    		state = 5;
    	else if( str.equals(Environment.MEDIA_NOFS) )
    		state = 6;
    	else if( str.equals(Environment.MEDIA_UNMOUNTABLE) )
    		state = 7;
    	else if( str.equals(Environment.MEDIA_UNMOUNTED) )
    		state = 8;
    	else 
    		state = 9;
    	
    	info.sdState = state;
	}
}
