/*
 * Builds the JSON command texts sent over the KMQ channel and handles the AES envelope for
 * commands received on it. Every builder fills a request bean with a sequence id, act "request", a
 * fixed cmd name and this device's name and identity, then serializes it with JsonUtil. The
 * identity and the Wi-Fi MAC are kept in static fields after the first non-null result, while the
 * name and the IPv4 address are worked out again on each call. parseRequest and encodeResponse
 * work as a pair: the crypt mode found on an incoming request decides whether its reply is
 * encrypted.
 */
package com.drarivik.transfer.kmq;

import com.drarivik.transfer.kmq.bean.RequestSendFileAckData;
import com.drarivik.transfer.kmq.bean.RequestEndTransferData;
import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.drarivik.transfer.StoragePaths;
import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.common.utils.AesCipher;
import com.drarivik.transfer.common.utils.DeviceInfo;
import com.drarivik.transfer.common.utils.NetWorkConnectUtil;
import com.drarivik.transfer.common.utils.FileUtil;
import com.drarivik.transfer.common.utils.TextCodec;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.export_jar.framework.server.http.bean.CryptBean;
import com.drarivik.transfer.kmq.bean.RequestBaseBean;
import com.drarivik.export_jar.framework.server.http.bean.RequestBaseOldBean;
import com.drarivik.transfer.kmq.bean.RequestEndTransferBean;
import com.drarivik.transfer.kmq.bean.RequestSendFileAckBean;
import com.drarivik.export_jar.framework.server.http.bean.RequestServicesDisconnectBean;
import com.drarivik.export_jar.framework.server.http.bean.RequestServicesReadyBean;
import com.drarivik.transfer.kmq.bean.RequestStartTransferBean;
import com.drarivik.transfer.kmq.bean.RequestTransferFileBean;
import com.drarivik.transfer.transfer.connection.EncryptionConfig;
import com.drarivik.transfer.transfer.global.bean.AppBean;
import com.drarivik.transfer.transfer.global.bean.MusicBean;
import com.drarivik.transfer.transfer.global.bean.VideoBean;
import com.drarivik.transfer.transfer.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class KmqMessages {

	private static String deviceName = null;

	private static String deviceIdentity = null;

	private static String macAddress = null;

	private static String ipv4Address = null;

	private static final byte[] cryptoKey = EncryptionConfig.getKey();

	@SuppressLint("DefaultLocale")
	protected static String buildDeviceName() {

		String front = DeviceInfo.getBrand();
		String last = DeviceInfo.getModel();

		// 以第一个字母大写表示生成此名称
		front = front.substring(0, 1).toUpperCase() + front.substring(1);
		last = last.substring(0, 1).toUpperCase() + last.substring(1);

		if (last.toUpperCase().contains(front.toUpperCase())) {
			return last;
		}

		return front + " " + last;
	}

	/**
	 * The name is built again on every call and is not stored.
	 */
	public synchronized static String getDeviceName() {

		return buildDeviceName();
	}

	public synchronized static String getDeviceIdentity() {

		// Built once as vendorId_productId_serial from the USB ids and serial number and kept for
		// the life of the process, so every builder sends the same identity string.
		if (KmqMessages.deviceIdentity == null) {

			StringBuilder sb = new StringBuilder();
			sb.append(DeviceInfo.getUsbVendorId());
			sb.append("_");
			sb.append(DeviceInfo.getUsbProductId());
			sb.append("_");
			sb.append(DeviceInfo.getSerialNumber());

			KmqMessages.deviceIdentity = sb.toString();
		}

		return KmqMessages.deviceIdentity;
	}

	public synchronized static String getMacAddress() {

		// Stored only when a non-null address comes back, so a null result is looked up again on
		// the next call.
		if (KmqMessages.macAddress == null) {

			KmqMessages.macAddress = NetWorkConnectUtil
					.getWifiMacAddress(KApplication.getInstance());
		}

		return KmqMessages.macAddress;
	}

	public synchronized static String getIpv4Address(boolean useCellular) {

		KmqMessages.ipv4Address = NetWorkConnectUtil.getWifiIpAddress(KApplication.getInstance());

		if (KmqMessages.ipv4Address == null
				|| KmqMessages.ipv4Address.equals("0.0.0.0")) {

			// Falls back to the application's local address for this call.
			KmqMessages.ipv4Address = KApplication.getInstance().getLocalAddress();
			// With useCellular true, a background thread asks NetWorkConnectUtil to look the
			// address up again and ignores its errors; this call does not wait for that thread and
			// returns the fallback value.
			if (useCellular) {
				new Thread(new Runnable() {

					@Override
					public void run() {

						try {
							NetWorkConnectUtil.reGetIpAddress(KApplication.getInstance());
						} catch (Exception e) {
						}
					}
				}).start();
			}
		}

		return KmqMessages.ipv4Address;
	}

	/**
	 * 规整目录格式
	 * 
	 * @return String
	 */
	public static String normalizePath(String basePath) {

		// A path containing ":\" is treated as a drive path and gets a trailing backslash, so
		// C:\data becomes C:\data\; any other path gets a trailing slash, so /sdcard becomes
		// /sdcard/, and an empty path becomes "/". basePath must be non-null, because contains
		// runs before the emptiness check.
		if (basePath.contains(":\\")) {
			if (!basePath.endsWith("\\")) {
				basePath = basePath + "\\";
			}
		} else {

			if (TextUtils.isEmpty(basePath)) {
				basePath = "/";
			} else if (!basePath.endsWith("/")) {
				basePath = basePath + "/";
			}
		}
		return basePath;
	}

	/**
	 * 解析请求
	 * 
	 * @param request
	 *            请求数据
	 * @return CmdPacket 对象
	 */
	public static CmdPacket parseRequest(String request) {

		CmdPacket packet = new CmdPacket();

		// A request counts as encrypted only when it parses as a CryptBean whose c is 2; anything
		// else is taken as plain JSON.
		CryptBean cippher = JsonUtil.fromJson(request, CryptBean.class);
		if (cippher != null && cippher.getC() == 2) {

			packet.crypt = 2;
			try {
				byte[] plain = AesCipher.decrypt(TextCodec.stringToBytes(cippher.getD()), cryptoKey);
				packet.data = new String(plain, "utf-8");
			} catch (Exception e) {
				// When decryption fails the raw request becomes the data, but crypt stays 2, so
				// encodeResponse still encrypts the reply.
				packet.data = request;
				Logger.error("KMQS",
						"[cmd] Failed to decode request data");
			}

			// In both branches the command fields are read from the plain text into a
			// RequestBaseBean.
			packet.request = JsonUtil.fromJson(packet.data, RequestBaseBean.class);
		} else {
			packet.data = request;
			packet.request = JsonUtil.fromJson(packet.data, RequestBaseBean.class);
		}

		return packet;
	}

	/**
	 * 编码响应<br/>
	 * 
	 * @param packet 命令包
	 * @param responseData 响应数据
	 * 
	 * @return String
	 */
	public static String encodeResponse(CmdPacket packet, String responseData) {

		try {
			// The reply is encrypted under the same c value the request carried; a packet with
			// crypt 0 gets the reply text unchanged, and so does one whose encryption throws.
			if (packet.crypt != 0) {

				byte[] encData = AesCipher.encrypt(responseData.getBytes("utf-8"), cryptoKey);

				CryptBean info = new CryptBean();
				info.setC(packet.crypt);
				info.setD(TextCodec.bytesToString(encData));
				responseData = JsonUtil.toJson(info);
			}
		} catch (Exception e) {
		}

		return responseData;
	}

	/**
	 * <command> 检测传输任务结果的报文
	 * 
	 * @param seq
	 *            命令集ID
	 * @param taskId
	 *            任务ID
	 * @param numOfImage
	 *            图片数量
	 * @param numOfVideo
	 *            视频数量
	 * @param numOfAudio
	 *            音频数量
	 * @param numOfApp
	 *            应用数量
	 * @param numOfDocument
	 *            文档数量
	 * @param numOfOther
	 *            其他文件
	 * @param thumbFile
	 *            封面图
	 * @param totalFileSize
	 *            总文件大小
	 * @return String
	 */
	protected static String buildSendFileAck(String seq, String taskId,
			int numOfImage, int numOfVideo, int numOfAudio, int numOfApp,
			int numOfDocument, int numOfOther, String thumbFile, long totalFileSize) {

		// The top level carries the sequence, the command and the identity; the data part repeats
		// name and identity and adds the task id, version 2, the per-type counts, the cover file
		// and the total size.
		RequestSendFileAckBean requestSendFileAckBean = new RequestSendFileAckBean();
		requestSendFileAckBean.setSeq(seq);
		requestSendFileAckBean.setAct("request");
		requestSendFileAckBean.setCmd("SEND_FILE_ACK");
		requestSendFileAckBean.setDevIdentity(getDeviceIdentity());

		RequestSendFileAckData dataBean = new RequestSendFileAckData();
		dataBean.setDevName(getDeviceName());
		dataBean.setDevIdentify(getDeviceIdentity());
		dataBean.setTaskId(taskId);
		dataBean.setVersion(2);
		dataBean.setNumOfImage(numOfImage);
		dataBean.setNumOfVideo(numOfVideo);
		dataBean.setNumOfAudio(numOfAudio);
		dataBean.setNumOfApp(numOfApp);
		dataBean.setNumOfDocument(numOfDocument);
		dataBean.setNumOfOther(numOfOther);
		dataBean.setThumbFile(thumbFile);
		dataBean.setTotalFileSize(totalFileSize);
		requestSendFileAckBean.setData(dataBean);

		return JsonUtil.toJson(requestSendFileAckBean);
	}

	/**
	 * <command> 检测传输任务结果的报文
	 * 
	 * @param seq
	 *            命令集ID
	 * @return String
	 */
	protected static String buildCancelSendFileAck(String seq) {

		// buildCancelSendFileAck, buildGetTempPath and buildCancelTransfer produce the same
		// RequestBaseOldBean shape and differ only in the cmd string.
		RequestBaseOldBean requestBaseBean = new RequestBaseOldBean();
		requestBaseBean.setSeq(seq);
		requestBaseBean.setAct("request");
		requestBaseBean.setCmd("CANCEL_SEND_FILE_ACK");
		requestBaseBean.setDevIdentity(getDeviceIdentity());

		RequestBaseOldBean.DataBean dataBean = new RequestBaseOldBean.DataBean();
		dataBean.setDevName(getDeviceName());
		dataBean.setDevIdentify(getDeviceIdentity());
		requestBaseBean.setData(dataBean);

		return JsonUtil.toJson(requestBaseBean);
	}

	/**
	 * <command> 获取存放导出文件的临时文件夹
	 * 
	 * @param seq
	 *            命令集ID
	 * @return String
	 */
	protected static String buildGetTempPath(String seq) {

		RequestBaseOldBean requestBaseBean = new RequestBaseOldBean();
		requestBaseBean.setSeq(seq);
		requestBaseBean.setAct("request");
		requestBaseBean.setCmd("GET_TEMP_PATH");
		requestBaseBean.setDevIdentity(getDeviceIdentity());

		RequestBaseOldBean.DataBean dataBean = new RequestBaseOldBean.DataBean();
		dataBean.setDevName(getDeviceName());
		dataBean.setDevIdentify(getDeviceIdentity());
		requestBaseBean.setData(dataBean);

		return JsonUtil.toJson(requestBaseBean);
	}

	/**
	 * <command> 终止传输
	 * 
	 * @param seq
	 *            命令集ID
	 * @return String
	 */
	protected static String buildCancelTransfer(String seq) {

		RequestBaseOldBean requestBaseBean = new RequestBaseOldBean();
		requestBaseBean.setSeq(seq);
		requestBaseBean.setAct("request");
		requestBaseBean.setCmd("CANCEL_TRANSFER");
		requestBaseBean.setDevIdentity(getDeviceIdentity());

		RequestBaseOldBean.DataBean dataBean = new RequestBaseOldBean.DataBean();
		dataBean.setDevName(getDeviceName());
		dataBean.setDevIdentify(getDeviceIdentity());
		requestBaseBean.setData(dataBean);

		return JsonUtil.toJson(requestBaseBean);
	}

	/**
	 * <command> 判断文件是否存在(审核文件)
	 * 
	 * @param index
	 *            文件索引
	 * @param seq
	 *            命令集ID
	 * @param fileName
	 *            文件路径
	 * @param fileType
	 *            文件类型
	 * @param fileSize
	 *            文件大小
	 * @param keyValues
	 *            EXIF数据
	 * @return String
	 */
	public static String buildCheckTransferFile(int index, String seq,
			String fileName, String fileType, long fileSize,
			List<RequestTransferFileBean.KeyValue> keyValues) {

		// Unlike the old-bean commands, this bean also carries devName at the top level, and the
		// key-value list is attached to the data part.
		RequestTransferFileBean requestBaseBean = new RequestTransferFileBean();
		requestBaseBean.setSeq(seq);
		requestBaseBean.setAct("request");
		requestBaseBean.setCmd("CHECK_TRANSFER_FILE");
		requestBaseBean.setDevName(getDeviceName());
		requestBaseBean.setDevIdentity(getDeviceIdentity());

		RequestTransferFileBean.DataBean dataBean = new RequestTransferFileBean.DataBean();
		dataBean.setIndex(index);
		dataBean.setDevName(getDeviceName());
		dataBean.setDevIdentify(getDeviceIdentity());
		dataBean.setFileName(fileName);
		dataBean.setFileType(fileType);
		dataBean.setFileSize(fileSize);
		dataBean.setKeyValues(keyValues);
		requestBaseBean.setData(dataBean);

		return JsonUtil.toJson(requestBaseBean);
	}

	/**
	 * <command> 忽略预览的文件不传输
	 * 
	 * @param index
	 *            文件索引
	 * @param seq
	 *            命令集ID
	 * @param fileName
	 *            文件路径
	 * @param fileType
	 *            文件类型
	 * @param fileSize
	 *            文件大小
	 * @return String
	 */
	public static String buildIgnoreTransferFile(int index, String seq,
			String fileName, String fileType, long fileSize) {

		// Same shape as CHECK_TRANSFER_FILE, but without the key-value list.
		RequestTransferFileBean requestBaseBean = new RequestTransferFileBean();
		requestBaseBean.setSeq(seq);
		requestBaseBean.setAct("request");
		requestBaseBean.setCmd("IGNORE_TRANSFER_FILE");
		requestBaseBean.setDevName(getDeviceName());
		requestBaseBean.setDevIdentity(getDeviceIdentity());

		RequestTransferFileBean.DataBean dataBean = new RequestTransferFileBean.DataBean();
		dataBean.setIndex(index);
		dataBean.setDevName(getDeviceName());
		dataBean.setDevIdentify(getDeviceIdentity());
		dataBean.setFileName(fileName);
		dataBean.setFileType(fileType);
		dataBean.setFileSize(fileSize);
		requestBaseBean.setData(dataBean);

		return JsonUtil.toJson(requestBaseBean);
	}

	/**
	 * <command> 开始传输命令
	 * 
	 * @return String
	 */
	public static String buildStartTransfer(String seq, int numOfFile,
			int numOfImage, int numOfVideo, int numOfAudio, int numOfApp,
			int numOfDocument, int numOfOther, int reserved, long totalSize,
			String thumbFile, int transferType, List<VideoBean> selectVideoList,
			List<MusicBean> selectMusicList, List<AppBean> selectAppList) {

		try {
			// START_TRANSFER sets no name or identity at the top level; both travel only inside
			// data, together with version 2.
			RequestStartTransferBean startTransferBean = new RequestStartTransferBean();
			startTransferBean.setSeq(seq);
			startTransferBean.setAct("request");
			startTransferBean.setCmd("START_TRANSFER");

			RequestStartTransferBean.DataBean dataBean = new RequestStartTransferBean.DataBean();
			dataBean.setDevName(getDeviceName());
			dataBean.setDevIdentify(getDeviceIdentity());
			dataBean.setNumOfFile(numOfFile);
			dataBean.setNumOfImage(numOfImage);
			dataBean.setNumOfVideo(numOfVideo);
			dataBean.setNumOfAudio(numOfAudio);
			dataBean.setNumOfApp(numOfApp);
			dataBean.setNumOfDocument(numOfDocument);
			dataBean.setNumOfOther(numOfOther);
			dataBean.setTotalSize(totalSize);
			dataBean.setThumbFile(thumbFile);
			dataBean.setTransferType(transferType);
			dataBean.setVersion(2);

			List<RequestStartTransferBean.VideoData> videoDataList = new ArrayList<RequestStartTransferBean.VideoData>();
			// A null list gives an empty array in the JSON; each video entry sends only the
			// file-name part of its path, plus size, duration and index.
			for (int i = 0; selectVideoList != null && i < selectVideoList
					.size(); i++) {
				VideoBean info = selectVideoList.get(i);

				String name = FileUtil.getFileName(info.getPath());

				RequestStartTransferBean.VideoData videoData = new RequestStartTransferBean.VideoData();
				videoData.setName(name);
				videoData.setSize(info.getSize());
				videoData.setDuration(info.getDuration());
				videoData.setIndex(info.getIndex());

				videoDataList.add(videoData);
			}

			dataBean.setVideoData(videoDataList);

			List<RequestStartTransferBean.AudioData> audioDataList = new ArrayList<RequestStartTransferBean.AudioData>();
			// Audio entries put the file name in title, next to album, artist and index; a null
			// list again gives an empty array.
			for (int i = 0; selectMusicList != null && i < selectMusicList
					.size(); i++) {
				MusicBean info = selectMusicList.get(i);

				String name = FileUtil.getFileName(info.getPath());

				RequestStartTransferBean.AudioData audioData = new RequestStartTransferBean.AudioData();
				audioData.setTitle(name);
				audioData.setAlbum(info.getAlbum());
				audioData.setArtist(info.getArtist());
				audioData.setIndex(info.getIndex());

				audioDataList.add(audioData);
			}

			dataBean.setAudioData(audioDataList);

			List<RequestStartTransferBean.AppData> appDataList = new ArrayList<RequestStartTransferBean.AppData>();
			// App entries send the file name as title, with size and index.
			for (int i = 0; selectAppList != null && i < selectAppList.size(); i++) {
				AppBean info = selectAppList.get(i);

				String name = FileUtil.getFileName(info.getPath());

				RequestStartTransferBean.AppData appData = new RequestStartTransferBean.AppData();
				appData.setTitle(name);
				appData.setSize(info.getSize());
				appData.setIndex(info.getIndex());

				appDataList.add(appData);
			}
			dataBean.setAppData(appDataList);
			
			startTransferBean.setData(dataBean);

			return JsonUtil.toJson(startTransferBean);
		} catch (Exception ex) {
		}
		// Reached only when building threw, for example on a bad list entry, so callers get null
		// instead of a command and must check for it.
		return null;
	}

	/**
	 * <command> 结束传输
	 * 
	 * @param seq
	 *            命令集ID
	 * @param numOfDone
	 *            完成文件数
	 * @param numOfImage
	 *            完成图片数
	 * @param numOfVideo
	 *            完成视频数
	 * @param numOfAudio
	 *            完成音频数
	 * @param numOfApp
	 *            完成应用数
	 * @param numOfDocument
	 *            完成文档数
	 * @param numOfOther
	 *            完成其他文件数
	 * @param numOfFile
	 *            完成文件数
	 * @param costTime
	 *            花费时间
	 * @param totalSize
	 *            总文件大小
	 * @param transferedSize
	 *            已传输文件大小
	 * @param thumbFile
	 *            封面缩略图
	 * @return String
	 */
	public static String buildEndTransfer(String seq, int numOfFile,
			int numOfDone, int numOfImage, int numOfVideo, int numOfAudio,
			int numOfApp, int numOfDocument, int numOfOther, long totalSize,
			long transferedSize, long costTime, String thumbFile) {

		try {
			// END_TRANSFER also keeps name and identity only inside data; numOfDone and numOfFile
			// are sent as separate counts, next to the total and transferred sizes and costTime.
			RequestEndTransferBean requestEndTransferBean = new RequestEndTransferBean();
			requestEndTransferBean.setSeq(seq);
			requestEndTransferBean.setAct("request");
			requestEndTransferBean.setCmd("END_TRANSFER");

			RequestEndTransferData dataBean = new RequestEndTransferData();
			dataBean.setDevName(getDeviceName());
			dataBean.setDevIdentify(getDeviceIdentity());
			dataBean.setNumOfDone(numOfDone);
			dataBean.setNumOfFile(numOfFile);
			dataBean.setNumOfImage(numOfImage);
			dataBean.setNumOfVideo(numOfVideo);
			dataBean.setNumOfAudio(numOfAudio);
			dataBean.setNumOfApp(numOfApp);
			dataBean.setNumOfDocument(numOfDocument);
			dataBean.setNumOfOther(numOfOther);
			dataBean.setCostTime(costTime);
			dataBean.setTotalSize(totalSize);
			dataBean.setTransferedSize(transferedSize);
			dataBean.setThumbFile(thumbFile);

			requestEndTransferBean.setData(dataBean);
			String registerText = JsonUtil.toJson(requestEndTransferBean);

			return registerText;
		} catch (Exception ex) {
		}

		// Returned only when building or serializing threw.
		return null;
	}

	/**
	 * <command> 初始化服务
	 * 
	 * @param seq
	 *            命令集ID
	 * @param uuid
	 *            UUID
	 * @param imsi
	 *            imsi
	 * @return String
	 */
	protected static String buildServicesReady(String seq, String uuid,
			String imsi, int connType) {

		RequestServicesReadyBean requestServicesReadyBean = new RequestServicesReadyBean();
		requestServicesReadyBean.setSeq(seq);
		requestServicesReadyBean.setAct("request");
		requestServicesReadyBean.setCmd("SERVICES_READY");
		requestServicesReadyBean.setDevName(getDeviceName());
		requestServicesReadyBean.setDevIdentity(getDeviceIdentity());

		// The media type code map from StoragePaths is attached to the data under func.
		Map<String, Integer> func = StoragePaths.mediaTypeCodes;

		RequestServicesReadyBean.DataBean dataBean = new RequestServicesReadyBean.DataBean();
		dataBean.setDevName(getDeviceName());
		dataBean.setDevIdentify(getDeviceIdentity());
		// Passing true may start a background address lookup when Wi-Fi has no address.
		dataBean.setIpv4(getIpv4Address(true));
		dataBean.setMac(getMacAddress());
		dataBean.setUuid(uuid);
		dataBean.setImsi(imsi);
		dataBean.setConnType(connType);
		dataBean.setFunc(func);

		requestServicesReadyBean.setData(dataBean);
		String registerText= JsonUtil.toJson(requestServicesReadyBean);
		
		return registerText;
	}

	/**
	 * <command> 停止服务
	 * 
	 * @param seq
	 *            命令集ID
	 * @return String
	 */
	protected static String buildDisconnectServices(String seq) {

		RequestServicesDisconnectBean requestServicesDisconnectBean = new RequestServicesDisconnectBean();
		requestServicesDisconnectBean.setSeq(seq);
		requestServicesDisconnectBean.setAct("request");
		requestServicesDisconnectBean.setCmd("DISCONNECT_SERVICES");
		requestServicesDisconnectBean.setDevName(getDeviceName());
		requestServicesDisconnectBean.setDevIdentity(getDeviceIdentity());

		RequestServicesDisconnectBean.DataBean dataBean = new RequestServicesDisconnectBean.DataBean();
		dataBean.setDevName(getDeviceName());
		dataBean.setDevIdentify(getDeviceIdentity());
		// Passing false reads the address without starting the background lookup.
		dataBean.setIpv4(getIpv4Address(false));
		dataBean.setMac(getMacAddress());

		requestServicesDisconnectBean.setData(dataBean);

		return JsonUtil.toJson(requestServicesDisconnectBean);
	}

}
