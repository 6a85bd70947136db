/*
 * Builds the JSON request texts sent to peers and adds or strips their optional AES layer. Each
 * build method fills a bean with the seq, act "request", a fixed cmd name and this device's name
 * and identity, then serializes it with JsonUtil. The identity and the MAC are read once and kept
 * in static fields under the class lock; the device name is rebuilt and the Wi-Fi address re-read
 * on every call. parseCommand and encodeCommand form a pair: the DecodedCmd from the first carries
 * the crypt type the second uses to wrap the reply.
 */
package com.drarivik.transfer.kmq;

import com.drarivik.transfer.kmq.bean.RequestSendFileAckData;
import com.drarivik.transfer.kmq.bean.RequestEndTransferData;
import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.StoragePaths;
import com.drarivik.transfer.common.utils.AesCipher;
import com.drarivik.transfer.common.utils.DeviceInfo;
import com.drarivik.transfer.common.utils.FileUtil;
import com.drarivik.transfer.common.utils.NetWorkConnectUtil;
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

public abstract class KmqRequestBuilder {

	private static String cachedDevName = null;
	/**
	 * Filled on the first getDevIdentify call and then kept.
	 */
	private static String cachedDevIdentify = null;
	private static String cachedMac = null;
	/**
	 * Overwritten on each getIpv4 call, so it holds the last result rather than a lasting cache.
	 */
	private static String cachedIpv4 = null;

	@SuppressLint("DefaultLocale")
	protected static String buildDevName(){
		String brand = DeviceInfo.getBrand();
		String model = DeviceInfo.getModel();
		brand = brand.substring(0, 1).toUpperCase() + brand.substring(1);
		model = model.substring(0, 1).toUpperCase() + model.substring(1);
		String devName;
		// Avoid repeating the brand when the model name already contains it
		if (model.toUpperCase().contains(brand.toUpperCase())){
			devName = model;
		}else{
			devName = brand + " " + model;
		}

		return devName;
	}

	/**
	 * Not cached: each call asks DeviceInfo again.
	 */
	public synchronized static String getDevName(){
		return buildDevName();
	}
	
	/**
	 * Joins USB vendor id, USB product id and serial number with underscores, built once.
	 */
	public synchronized static String getDevIdentify(){
		if (null == cachedDevIdentify){
			StringBuilder builder = new StringBuilder();
			builder.append(DeviceInfo.getUsbVendorId()).append("_")
					.append(DeviceInfo.getUsbProductId()).append("_")
					.append(DeviceInfo.getSerialNumber());
			cachedDevIdentify = builder.toString();
		}
		return cachedDevIdentify;
	}

	public synchronized static String getMac(){
		if (null == cachedMac){
			// A null result is not kept, so the next call asks again.
			cachedMac = NetWorkConnectUtil.getWifiMacAddress(KApplication.getInstance());
		}
		return cachedMac;
	}

	public synchronized static String getIpv4(boolean reGet){
		String realAddr = null;
		cachedIpv4 = NetWorkConnectUtil.getWifiIpAddress(KApplication.getInstance());
		if (cachedIpv4 == null || cachedIpv4.equals("0.0.0.0")){
			realAddr = KApplication.getInstance().getLocalAddress();
			cachedIpv4 = realAddr;
			if (reGet){
				new Thread(new Runnable() {
					@Override
					public void run() {
						NetWorkConnectUtil.reGetIpAddress(KApplication.getInstance());
					}
				}).start();
			}
		}
		return cachedIpv4;
	}

    public static String appendPathSeparator(String path) {
        // A path with a drive part such as "D:\files" gets a trailing backslash; any other path,
        // such as "/sdcard/x", gets "/", and an empty one becomes "/". A null path throws here,
        // before the empty check.
        if (path.contains(":\\")) {
            if (!path.endsWith("\\")) {
                path = path + "\\";
            }
        } else {
            if (TextUtils.isEmpty(path)) {
                path = "/";
            } else if (!path.endsWith("/")) {
                path = path + "/";
            }
        }
        return path;
    }

	/**
	 * Read once when the class loads; the same key both decrypts requests and encrypts replies.
	 */
	private final static byte[] cryptKey = EncryptionConfig.getKey();
	
	public static DecodedCmd parseCommand(String srcCommand){
		DecodedCmd result = new DecodedCmd();
		CryptBean cb = JsonUtil.parseObject(srcCommand, CryptBean.class);
		// Only crypt type 2 is decrypted; any other value, or input that does not parse as a
		// CryptBean, is kept as plain text with cryptType 0.
		if (cb != null && cb.getC() == 2){
			// Set before decrypting, so even when decryption fails the reply from encodeCommand is
			// still encrypted.
			result.cryptType = cb.getC();
			try {
				// The d field is turned into bytes by TextCodec, decrypted with AES and read as
				// UTF-8.
				byte[] orignal = AesCipher.decrypt(TextCodec.stringToBytes(cb.getD()), cryptKey);
				result.data = new String(orignal, "utf-8");
			} catch (Exception e) {
				result.data = srcCommand;
				Logger.warn("KMQS", "[cmd] Failed to decode request data");
			}
		}else{
			result.data = srcCommand;
		}
		
		result.bean = JsonUtil.parseObject(result.data, RequestBaseBean.class);
		
		return result;
	}
	
	/**
	 * Returns the response unchanged when cryptType is 0; otherwise it encrypts the UTF-8 bytes,
	 * turns them to text and wraps them in a CryptBean with the same c. If anything throws, the
	 * plain response is returned; a null response with a non-zero type gives null.
	 */
	public static String encodeCommand(DecodedCmd source, String response){
		String result = response;
		try {
			if (source.cryptType != 0){
				byte[] encData;
				encData = AesCipher.encrypt(response.getBytes("utf-8"), cryptKey);
				String encText = TextCodec.bytesToString(encData);
				CryptBean cb = new CryptBean();
				cb.setD(encText);
				cb.setC(source.cryptType);
				result = JsonUtil.toJsonString(cb);
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * The version is fixed at 2, thumbId goes into taskId and path into thumbFile; the top level
	 * carries only the identity, while data carries both name and identity.
	 */
	protected static String buildSendFileAck(String seq, String thumbId,
			int numOfImage, int numOfVideo, int numOfAudio, int numOfApp,
			int numOfDoc, int numOfOther, String path, long totalFileSize){
		RequestSendFileAckBean bean = new RequestSendFileAckBean(); // Cmd = SEND_FILE_ACK
		bean.setSeq(seq);
		bean.setAct("request");
		bean.setCmd("SEND_FILE_ACK");
		bean.setDevIdentity(getDevIdentify());
		
		RequestSendFileAckData data = new RequestSendFileAckData();
		data.setDevName(getDevName());
		data.setDevIdentify(getDevIdentify());
		data.setTaskId(thumbId);
		data.setVersion(2);
		data.setNumOfImage(numOfImage);
		data.setNumOfVideo(numOfVideo);
		data.setNumOfAudio(numOfAudio);
		data.setNumOfApp(numOfApp);
		data.setNumOfDocument(numOfDoc);
		data.setNumOfOther(numOfOther);
		data.setThumbFile(path);
		data.setTotalFileSize(totalFileSize);
		
		bean.setData(data);
		return JsonUtil.toJsonString(bean);
	}
	
	/**
	 * buildGetTempPath and buildCancelTransfer build this same RequestBaseOldBean shape; only the
	 * cmd name differs.
	 */
	protected static String buildCancelSendFileAck(String seq){
		RequestBaseOldBean bean = new RequestBaseOldBean(); // Cmd = CANCEL_SEND_FILE_ACK
		bean.setSeq(seq);
		bean.setAct("request");
		bean.setCmd("CANCEL_SEND_FILE_ACK");
		bean.setDevIdentity(getDevIdentify());
		
		RequestBaseOldBean.DataBean data = new RequestBaseOldBean.DataBean();
		data.setDevName(getDevName());
		data.setDevIdentify(getDevIdentify());
		bean.setData(data);
		
		return JsonUtil.toJsonString(bean);
	}

	protected static String buildGetTempPath(String seq){
		RequestBaseOldBean bean = new RequestBaseOldBean(); // Cmd = GET_TEMP_PATH
		bean.setSeq(seq);
		bean.setAct("request");
		bean.setCmd("GET_TEMP_PATH");
		bean.setDevIdentity(getDevIdentify());

		RequestBaseOldBean.DataBean data = new RequestBaseOldBean.DataBean();
		data.setDevName(getDevName());
		data.setDevIdentify(getDevIdentify());
		bean.setData(data);

		return JsonUtil.toJsonString(bean);
	}

	protected static String buildCancelTransfer(String seq){
		RequestBaseOldBean bean = new RequestBaseOldBean(); // Cmd = CANCEL_TRANSFER
		bean.setSeq(seq);
		bean.setAct("request");
		bean.setCmd("CANCEL_TRANSFER");
		bean.setDevIdentity(getDevIdentify());

		RequestBaseOldBean.DataBean data = new RequestBaseOldBean.DataBean();
		data.setDevName(getDevName());
		data.setDevIdentify(getDevIdentify());
		bean.setData(data);

		return JsonUtil.toJsonString(bean);
	}
	
	/**
	 * Unlike the RequestBaseOldBean builders, this also puts the device name at the top level;
	 * keyValues goes into data as passed.
	 */
	public static String buildCheckTransferFile(int index, String seq, String name, String type, 
			long size, List<RequestTransferFileBean.KeyValue> keyValues){
		RequestTransferFileBean bean = new RequestTransferFileBean(); // Cmd = CHECK_TRANSFER_FILE
		bean.setSeq(seq);
		bean.setAct("request");
		bean.setCmd("CHECK_TRANSFER_FILE");
		bean.setDevName(getDevName());
		bean.setDevIdentity(getDevIdentify());
		
		RequestTransferFileBean.DataBean data = new RequestTransferFileBean.DataBean();
		data.setIndex(index);
		data.setDevName(getDevName());
		data.setDevIdentify(getDevIdentify());
		data.setFileName(name);
		data.setFileType(type);
		data.setFileSize(size);
		data.setKeyValues(keyValues);
		bean.setData(data);
		
		return JsonUtil.toJsonString(bean);
	}
	
	/**
	 * Same shape as buildCheckTransferFile, without keyValues.
	 */
	public static String buildIgnoreTransferFile(int index, String seq, String name, 
			String type, long size){
		RequestTransferFileBean bean = new RequestTransferFileBean(); // Cmd = IGNORE_TRANSFER_FILE
		bean.setSeq(seq);
		bean.setAct("request");
		bean.setCmd("IGNORE_TRANSFER_FILE");
		bean.setDevName(getDevName());
		bean.setDevIdentity(getDevIdentify());
		
		RequestTransferFileBean.DataBean data = new RequestTransferFileBean.DataBean();
		data.setIndex(index);
		data.setDevName(getDevName());
		data.setDevIdentify(getDevIdentify());
		
		data.setFileName(name);
		data.setFileType(type);
		data.setFileSize(size);
		
		bean.setData(data);
		
		return JsonUtil.toJsonString(bean);
	}
	
	/**
	 * Converts each video, audio and app bean into its list entry, naming it from the last part of
	 * its path. A null input list gives an empty list. thumbId goes into thumbFile and the version
	 * is fixed at 2. Any exception makes the method return null rather than throw, so callers must
	 * check.
	 */
	public static String buildStartTransfer(String seq, int numOfFile, int numOfImage, int numOfVideo, int numOfAudio, 
			int numOfApp, int numOfDocument, int numOfOther, int numOfEncrypt, long totalSize, String thumbId, 
			int requestType, List<VideoBean> videoDatas, List<MusicBean> audioDatas, List<AppBean> appDatas){
		String resultString = null;
		try{
			RequestStartTransferBean bean = new RequestStartTransferBean(); // Cmd = START_TRANSFER
			bean.setSeq(seq);
			bean.setAct("request");
			bean.setCmd("START_TRANSFER");
			
			RequestStartTransferBean.DataBean data = new RequestStartTransferBean.DataBean();
			data.setDevName(getDevName());
			data.setDevIdentify(getDevIdentify());
			
			data.setNumOfFile(numOfFile);
			data.setNumOfImage(numOfImage);
			data.setNumOfVideo(numOfVideo);
			data.setNumOfAudio(numOfAudio);
			data.setNumOfApp(numOfApp);
			data.setNumOfDocument(numOfDocument);
			data.setNumOfOther(numOfOther);
			
			data.setTotalSize(totalSize);
			data.setThumbFile(thumbId);
			
			data.setTransferType(requestType);
			data.setVersion(2);
			
			List<RequestStartTransferBean.VideoData> videoList = new ArrayList<RequestStartTransferBean.VideoData>();
			// The null test sits in the loop condition, so a null list skips the loop.
			for (int i = 0 ; videoDatas != null && i < videoDatas.size() ; i++){
				VideoBean videoInfo = videoDatas.get(i);
				RequestStartTransferBean.VideoData videoData = new RequestStartTransferBean.VideoData();
				videoData.setName(FileUtil.getFileName(videoInfo.getPath()));
				videoData.setSize(videoInfo.getSize());
				videoData.setDuration(videoInfo.getDuration());
				videoData.setIndex(videoInfo.getIndex());
				videoList.add(videoData);
			}
			data.setVideoData(videoList);
			
			List<RequestStartTransferBean.AudioData> audioList = new ArrayList<RequestStartTransferBean.AudioData>();
			for (int i = 0 ; audioDatas != null && i < audioDatas.size() ; i++){
				MusicBean musicInfo = audioDatas.get(i);
				RequestStartTransferBean.AudioData audioData = new RequestStartTransferBean.AudioData();
				// Audio and app entries carry the file name as their title, not a name field.
				audioData.setTitle(FileUtil.getFileName(musicInfo.getPath()));
				audioData.setAlbum(musicInfo.getAlbum());
				audioData.setArtist(musicInfo.getArtist());
				audioData.setIndex(musicInfo.getIndex());
				audioList.add(audioData);
			}
			data.setAudioData(audioList);
			
			List<RequestStartTransferBean.AppData> appList = new ArrayList<RequestStartTransferBean.AppData>();
			for (int i = 0 ; appDatas != null && i < appDatas.size() ; i++){
				AppBean appInfo = appDatas.get(i);
				RequestStartTransferBean.AppData appData = new RequestStartTransferBean.AppData();
				appData.setTitle(FileUtil.getFileName(appInfo.getPath()));
				appData.setSize(appInfo.getSize());
				appData.setIndex(appInfo.getIndex());
				appList.add(appData);
			}
			data.setAppData(appList);
			
			bean.setData(data);
			
			resultString = JsonUtil.toJsonString(bean);
		}catch(Exception e){
		}
		return resultString;
	}
	
	/**
	 * Returns null if building or serializing throws, as buildStartTransfer does.
	 */
	public static String buildEndTransfer(String seq, int numOfFile, int numOfSuccess, int numOfImage, int numOfVideo, int numOfAudio, 
			int numOfApp, int numOfDocument, int numOfOther, long totalSize, 
			long transferedSize, long costTime, String thumbId){
		
		String resultString = null;
		try{
			RequestEndTransferBean bean = new RequestEndTransferBean(); // Cmd = END_TRANSFER
			bean.setSeq(seq);
			bean.setAct("request");
			bean.setCmd("END_TRANSFER");
			
			RequestEndTransferData data = new RequestEndTransferData();
			data.setDevName(getDevName());
			data.setDevIdentify(getDevIdentify());
			data.setNumOfDone(numOfSuccess);	//上传成功数量
			data.setNumOfFile(numOfFile);		//文件总数量
			
			data.setNumOfImage(numOfImage);
			data.setNumOfVideo(numOfVideo);
			data.setNumOfAudio(numOfAudio);
			data.setNumOfApp(numOfApp);
			data.setNumOfDocument(numOfDocument);
			data.setNumOfOther(numOfOther);
			
			data.setCostTime(costTime);
			data.setTotalSize(totalSize);
			data.setTransferedSize(transferedSize);
			data.setThumbFile(thumbId);
			
			bean.setData(data);
			
			resultString = JsonUtil.toJsonString(bean);
		}catch(Exception e){
			
		}
		return resultString;
	}

	/**
	 * Passes StoragePaths.mediaTypeCodes as the func map, and calls getIpv4 with reGet true, which
	 * may start a background re-read of the address.
	 */
	protected static String buildServicesReady(String seq, String uuid, String imsi, int connType){
		RequestServicesReadyBean bean = new RequestServicesReadyBean(); // Cmd = SERVICES_READY
		bean.setSeq(seq);
		bean.setAct("request");
		bean.setCmd("SERVICES_READY");
		bean.setDevName(getDevName());
		bean.setDevIdentity(getDevIdentify());
		
		Map<String, Integer> funcList = StoragePaths.mediaTypeCodes;
		
		RequestServicesReadyBean.DataBean data = new RequestServicesReadyBean.DataBean();
		data.setDevName(getDevName());
		data.setDevIdentify(getDevIdentify());
		data.setIpv4(getIpv4(true));
		data.setMac(getMac());
		data.setUuid(uuid);
		data.setImsi(imsi);
		data.setConnType(connType);
		data.setFunc(funcList);
		bean.setData(data);
		
		return JsonUtil.toJsonString(bean);
	}

	/**
	 * Uses getIpv4(false), so no background re-read is started.
	 */
	protected static String buildDisconnectServices(String seq){
		RequestServicesDisconnectBean bean = new RequestServicesDisconnectBean(); // Cmd = DISCONNECT_SERVICES
		bean.setSeq(seq);
		bean.setAct("request");
		bean.setCmd("DISCONNECT_SERVICES");
		bean.setDevName(getDevName());
		bean.setDevIdentity(getDevIdentify());

		RequestServicesDisconnectBean.DataBean data = new RequestServicesDisconnectBean.DataBean();
		data.setDevName(getDevName());
		data.setDevIdentify(getDevIdentify());
		data.setIpv4(getIpv4(false));
		data.setMac(getMac());
		bean.setData(data);

		return JsonUtil.toJsonString(bean);
	}
	
}
