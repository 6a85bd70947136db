/*
 * Abstract base for code that exchanges JSON requests with a remote device. Each build method
 * returns one request string made of seq, act "request", cmd and a data object. Every data object
 * starts with this device's name and identify string, which are computed on first use and cached
 * in static fields under one shared lock. parseAck turns a reply's ack word into an ACK value.
 * setCallback stores a ProgressListener in a protected field for subclasses.
 */
package com.drarivik.ShouJiKongService.transfer.business;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;
import android.text.TextUtils;

import com.drarivik.ShouJiKongService.localmedia.bean.VideoBean;
import com.drarivik.common.utils.DeviceInfo;
import com.drarivik.common.utils.StorageUtils;

import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;

import java.util.List;
import java.util.UUID;

public abstract class KBaseServiceHandler {
	
	/**
	 * 远程设备对请求的响应。
	 */
	public enum ACK {
		/**
		 * parseAck maps wait, trust, allow, deny and timeout onto the last five values; null or
		 * any other string becomes FAILED.
		 */
		FAILED, WAIT, TRUST, ALLOW, DENY, TIMEOUT
	}
	
	public enum TYPE {
		UNKNOWN,
		BEGIN,
		UPDATE,
		END,
		CANCEL
	}
	
	/**
	 * Stays null until setCallback runs, so a subclass using it must allow for null.
	 */
	protected ProgressListener callback = null;
	
	public final void setCallback(ProgressListener callback) {
		this.callback = callback;
	}
	
	/**
	 * Picks the separator by the path's shape. A path containing a drive form such as C:\ gets a
	 * trailing backslash; anything else gets a trailing slash, and an empty string becomes "/".
	 * For example C:\Movies becomes C:\Movies\ and /sdcard/DCIM becomes /sdcard/DCIM/. Paths that
	 * already end in the separator are returned unchanged.
	 */
	protected static String ensureTrailingSeparator(String path) {
        // PC
        if(path.contains(":\\")) {
        	if(!path.endsWith("\\"))
        		path = path + "\\";
        } else {
        	// Phone
        	if(TextUtils.isEmpty(path)) path = "/";
        	else if(!path.endsWith("/")) path = path + "/";
        }
		return path;
    }
	
	/**
	 * Each call returns a fresh random version-4 UUID in its 36-character hyphenated text form.
	 */
	public static String generateUuid() {
		return UUID.randomUUID().toString();
	}
	
	/**
	 * 获取手机名称，蓝牙名称为空时使用机型。
	 */
	private static Object lock = new Object();
	private static volatile String deviceName = null;
	/**
	 * Double-checked: the outer test skips locking once a name is cached, and the inner test stops
	 * a waiting thread from recomputing it. The name is then fixed for the process, so a later
	 * Bluetooth rename is not seen.
	 */
	private static String getDeviceName() {
		if (deviceName == null) {
			synchronized (lock) {
				if (deviceName == null) {
					String name;
					try {
						// Without Bluetooth hardware, getDefaultAdapter returns null, and the
						// NullPointerException from getName lands in the catch, so the model name
						// is used.
						BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
						name = btAdapter.getName();
						// A blank or whitespace-only name falls back to the model; a non-blank
						// name is kept untrimmed.
						if (name == null || name.trim().length() == 0)
							name = Build.MODEL;
					} catch (Exception e) {
						name = Build.MODEL;
					}
					deviceName = name;
				}
			}
		}
		return deviceName;
	}
	
	private static String deviceIdentify = null;
	private static String getDeviceIdentify() {
		if(deviceIdentify == null) {
			synchronized (lock) {
				if(deviceIdentify == null)
					deviceIdentify = DeviceInfo.getUsbVendorId() + "_" + DeviceInfo.getUsbProductId() + "_" + DeviceInfo.getSerialNumber();
			}
		}
		return deviceIdentify;
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// 以下命令：发送给远程设备的JSON请求
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	protected static String buildSendFileAck(String seq, int numOfImage, int numOfVideo, String thumbPath) {
		// Every builder swallows any exception and returns null instead of a string, so callers
		// must check before sending. Here the data block adds the image and video counts and the
		// thumbnail under thumbFile.
		String json = null;
		try {
			JsonNodeFactory instance = JsonNodeFactory.instance;
			ObjectNode out = instance.objectNode();
			out.put("seq", seq);
			out.put("act", "request");
			out.put("cmd", "SEND_FILE_ACK");
			ObjectNode subOut = instance.objectNode();
			subOut.put("devName", getDeviceName());
			subOut.put("devIdentify", getDeviceIdentify());
			subOut.put("numOfImage", numOfImage);
			subOut.put("numOfVideo", numOfVideo);
			subOut.put("thumbFile", thumbPath);
			out.put("data", subOut);
			json = out.toString();
		} catch (Exception e) {}
		return json;
	}

	protected static String buildCancelSendFileAck(String seq) {
		String json = null;
		try {
			JsonNodeFactory instance = JsonNodeFactory.instance;
			ObjectNode out = instance.objectNode();
			out.put("seq", seq);
			out.put("act", "request");
			out.put("cmd", "CANCEL_SEND_FILE_ACK");
			ObjectNode subOut = instance.objectNode();
			subOut.put("devName", getDeviceName());
			subOut.put("devIdentify", getDeviceIdentify());
			out.put("data", subOut);
			json = out.toString();
		} catch (Exception e) {}
		return json;
	}

	/**
	 * totalBytes goes out under the key totalSize. A null videoDatas still yields an empty
	 * videoData array, because the loop condition checks for null on every pass; each entry holds
	 * only the file name of the path, plus size and duration.
	 */
	protected static String buildStartTransfer(String seq, int numOfFile, int curFileIndex, long totalBytes, 
			String thumbPath, List<VideoBean> videoDatas, int transferType) {
		String json = null;
		try {
		    JsonNodeFactory instance = JsonNodeFactory.instance;
			ObjectNode out = instance.objectNode();

			ArrayNode videoArray = instance.arrayNode();
			for (int index = 0; (videoDatas != null) && (index < videoDatas.size()); ++index) {
				VideoBean videoBean = videoDatas.get(index);

				ObjectNode subOut = instance.objectNode();
				subOut.put("name", StorageUtils.getFileName(videoBean.getPath()));
				subOut.put("size", videoBean.getSize());
				subOut.put("duration", videoBean.getDuration());
				videoArray.add(subOut);
			}

			out.put("seq", seq);
			out.put("act", "request");
			out.put("cmd", "START_TRANSFER");
			ObjectNode subOut = instance.objectNode();
			subOut.put("devName", getDeviceName());
			subOut.put("devIdentify", getDeviceIdentify());
			subOut.put("numOfFile", numOfFile);
			subOut.put("curFileIndex", curFileIndex);
			subOut.put("totalSize", totalBytes);
			subOut.put("thumbFile", thumbPath);
			subOut.put("transferType", transferType);
			subOut.put("videoData", videoArray);
			out.put("data", subOut);

			json = out.toString();
		} catch (Exception e) {
		}
		return json;
	}
	
	/**
	 * costTime is sent as given, with no unit applied; the byte counts go out under totalSize and
	 * transferedSize.
	 */
	protected static String buildEndTransfer(String seq, int numOfFile, int numOfDone, 
			int numOfImage, int numOfVideo, long totalBytes, long transferedBytes, long costTime, String thumbPath) {
		String json = null;
		try {
			JsonNodeFactory instance = JsonNodeFactory.instance;
			ObjectNode out = instance.objectNode();
			out.put("seq", seq);
			out.put("act", "request");
			out.put("cmd", "END_TRANSFER");
			ObjectNode subOut = instance.objectNode();
			subOut.put("devName", getDeviceName());
			subOut.put("devIdentify", getDeviceIdentify());
			subOut.put("numOfFile", numOfFile);
			subOut.put("numOfDone", numOfDone);
			subOut.put("numOfImage", numOfImage);
			subOut.put("numOfVideo", numOfVideo);
			subOut.put("costTime", costTime);
			subOut.put("totalSize", totalBytes);
			subOut.put("transferedSize", transferedBytes);
			subOut.put("thumbFile", thumbPath);
			out.put("data", subOut);
			json = out.toString();
		} catch (Exception e) {
		}
		return json;
	}

	protected static String buildCancelTransfer(String seq) {
		String json = null;
		try {
			JsonNodeFactory instance = JsonNodeFactory.instance;
			ObjectNode out = instance.objectNode();
			out.put("seq", seq);
			out.put("act", "request");
			out.put("cmd", "CANCEL_TRANSFER");
			ObjectNode subOut = instance.objectNode();
			subOut.put("devName", getDeviceName());
			subOut.put("devIdentify", getDeviceIdentify());
			out.put("data", subOut);
			json = out.toString();
		} catch (Exception e) {
		}
		return json;
	}
	
	
	// - - - - - - - - - - - - - - - - - - - - 
	// 手机端请求缓存路径
	// - - - - - - - - - - - - - - - - - - - - 
	
	/**
	 * 向远程设备请求缓存路径。
	 */
	protected static String buildGetTempPath(String seq) {
		String json = null;
		try {
			JsonNodeFactory instance = JsonNodeFactory.instance;
			ObjectNode out = instance.objectNode();
			out.put("seq", seq);
			out.put("act", "request");
			out.put("cmd", "GET_TEMP_PATH");
			ObjectNode subOut = instance.objectNode();
			subOut.put("devName", getDeviceName());
			subOut.put("devIdentify", getDeviceIdentify());
			out.put("data", subOut);
			json = out.toString();
		} catch (Exception e) {
		}
		return json;
	}
	
	//- - - - - - - - - - - - - - - - - - - - 
	// 解析远程设备的响应
	// - - - - - - - - - - - - - - - - - - - - 

	protected static ACK parseAck(String ack) {
		// Matching is exact and case-sensitive, so Allow, or allow with surrounding spaces, also
		// maps to FAILED.
		ACK result = ACK.FAILED;
		if(ack != null) {
			if(ack.equals("wait"))   
				result = ACK.WAIT;
			else if(ack.equals("trust"))
				result = ACK.TRUST;
			else if(ack.equals("allow"))   
				result = ACK.ALLOW;
			else if(ack.equals("deny"))   
				result = ACK.DENY;
			else if(ack.equals("timeout"))  
				result = ACK.TIMEOUT;
		}
		return result;
	}
}
