/*
 * Keeps one process-wide KmqClient for a file service: it starts, queries and stops the remote
 * service, sends JSON requests for start, end, check and ignore, and pushes files with PutFile.
 * startService must succeed first: it creates the client and the reader thread and sets the
 * connected flag, and sendRequest returns null until that flag is set. The reader thread parses
 * progress lines from the client's notify socket and passes them to the FileTransferListener. Most
 * calls lock on the instance, so requests run one at a time. sendFile and the cancel thread take
 * the lock only to read the client, so a cancel can reach the client while a file is still being
 * sent.
 */
package com.drarivik.transfer.transfer.transdata.handler;

import android.text.TextUtils;

import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.kmq.TransferStage;
import com.drarivik.transfer.kmq.KMQClient;
import com.drarivik.transfer.kmq.KmqMessages;
import com.drarivik.transfer.kmq.bean.RequestTransferFileBean.KeyValue;
import com.drarivik.transfer.kmq.bean.ResponseCheckTransferFileBean;
import com.drarivik.transfer.kmq.bean.ResponseCommonBean;
import com.drarivik.transfer.kmq.bean.ResponseStartTransferBean;
import com.drarivik.transfer.kmq.bean.ResponseCheckTransferFileBean;
import com.drarivik.transfer.transfer.global.bean.AppBean;
import com.drarivik.transfer.transfer.global.bean.MusicBean;
import com.drarivik.transfer.transfer.global.bean.VideoBean;
import com.drarivik.transfer.transfer.utils.FileChecksum;
import com.drarivik.transfer.transfer.utils.JsonUtil;
import com.drarivik.transfer.transfer.utils.AppUtils;
import com.norlelio.KmqClient;
import com.norlelio.CHECK_FILE_RESULT;
import com.norlelio.IGNORE_SEND_FILE_RESULT;
import com.norlelio.KmqClient.KMQ_RESULT;
import com.norlelio.SimpleKmqCallback;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

public class KFileServiceHandler extends SimpleKmqCallback implements Runnable {

	private static final String TAG = "KFileServiceHandler";
	/**
	 * The service name passed to StartService, GetServiceState, StopService and
	 * CancelTransferFile.
	 */
	private static final String KMQNAME_FILE_SERVICE = "file_service";
	/**
	 * Results from GetServiceState that start with this prefix count as busy.
	 */
	private static final String KMQ_ERROR = "__error__";
	/**
	 * startTransfer returns this marker instead of a path when the peer answers cancel, so callers
	 * must compare against it before using the result as a path.
	 */
	private static final String KMQ_ERROR_CANCEL = "<__error__:cancel>";
    
	/** 单例对象 */
	private static KFileServiceHandler instance = null;
	/** KMQ 客户端 */
	private KmqClient client = null;
	/** 是否已经连接 */
	private boolean connected = false;
	/** 是否已取消正在传输的文件 */
	private volatile boolean cancelled = false;
	/** 通知 Socket*/ 
	private FileDescriptor notifySocket = null;
	
	private BufferedReader reader = null;
	OutputStreamWriter writer = null;
	
	/**
	 * A new reader thread is started each time ensureClient builds a new client.
	 */
	private Thread thread = null;
	
	/** 文件传输状态回调监听器 */
	protected FileTransferListener callback = null;
	
	/**
	 * 取得单例对象
	 * @return 单例对象
	 */
	public static KFileServiceHandler getInstance() {
		
		// The second check inside the lock stops two threads that both saw null from each creating
		// an instance.
		if (instance == null) {
			synchronized (KFileServiceHandler.class) {
				if (null == instance) {
					instance = new KFileServiceHandler();
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * 构造函数
	 */
	private KFileServiceHandler() {
		
	}
	
	public void setCallback(FileTransferListener callback) {
		this.callback = callback;
	}

	/**
	 * Builds the client, notify socket streams and reader thread only when no client exists. After
	 * stopService clears the client, the next startService builds all of them again. Callers
	 * invoke it while holding the instance lock.
	 */
	private void ensureClient() {
		if(client == null) {
			client = new KmqClient();
			client.SetCallback(this);
			
			notifySocket = client.GetNotifySocket();
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(notifySocket)));
			writer = new OutputStreamWriter(new FileOutputStream(notifySocket));
			
			thread = new Thread(this);
			thread.start();
		}
	}
	
	public boolean startService(String serviceName) {
		
		synchronized (this) {
			ensureClient();
			// The flag is cleared so that a cancel from an earlier transfer does not make
			// OnFileCallback abort the new one.
			cancelled = false;
			
			int ret = client.StartService(serviceName, KMQNAME_FILE_SERVICE);
			
			// Only a return value of 0 counts as connected; sendRequest and sendFile check this
			// flag.
			connected = (ret == 0 ? true : false);
			return connected;
		}
	}
	
	public boolean isServerBusy(String serviceName) {
		
		synchronized (this) {
			ensureClient();
			
			String result = client.GetServiceState(serviceName, KMQNAME_FILE_SERVICE);
			
			Logger.debug(TAG, "isServerBusy: result=" + result);
			
			// Busy when the result has the error prefix or parses to 1, and text that cannot be
			// parsed defaults to 1. For example, "0" means free, while "1" or "abc" means busy.
			return (result.startsWith(KMQ_ERROR) || AppUtils.parseIntOrDefault(result, 1) == 1);
		}
	}
	
	public void stopService() {
		
		synchronized (this) {
			// StopService is called only while connected. The client is then dropped so the next
			// start builds a fresh one. The connected flag is cleared in every case.
			if (client != null && connected) {
				
				Logger.debug(TAG, "before StopService");
				int ret = client.StopService(KMQNAME_FILE_SERVICE);
				Logger.debug(TAG, "after StopService ret=" + ret);
				
				client.SetCallback(null);
				client = null;
			}
			connected = false;
		}
	}
	
	public String startTransfer(String seq, int bandwidth, int file_count, 
			int app_count, int image_count, int music_count,
			int reserve_4, int session, int service, long total_size,
			String service_path, int count,
			List<VideoBean> videoItems, List<MusicBean> musicItems, List<AppBean> appItems) {
		
		synchronized (this) {
			
			String tmpPath = null;
			
			// A null return means no temporary path was obtained.
			if (client == null) {
				return tmpPath;
			}
			
			
			String cmd = KmqMessages.buildStartTransfer(seq, bandwidth, file_count, 
					app_count, image_count, music_count, reserve_4, session,
					service, total_size, service_path, count, videoItems, musicItems, appItems);
			Logger.error(TAG, "[startTransfer] req => " + cmd);
			
			String response = sendRequest(cmd);
			Logger.error(TAG, "[startTransfer] resp => " + response);
			
			try {
				ResponseStartTransferBean rsp =
						JsonUtil.fromJson(response, ResponseStartTransferBean.class);
				
				if (rsp == null) {
					// invalid jsonpackage
				} else if (rsp.getSeq() == null || !rsp.getSeq().equals(seq)) {
					Logger.error(TAG, "[startTransfer] Invalid Seq!!!");
					return tmpPath;
				} else if (rsp.getData() != null) {
					String result = rsp.getData().getResult();
					String path = rsp.getData().getTmpPath();
					// A cancel result is checked before ok. Only "ok" together with a path yields
					// a value, after KmqMessages.normalizePath has been applied; any other result
					// leaves null.
					if(result != null && "cancel".equals(result))
					{
						return KMQ_ERROR_CANCEL;
					}
					if (result != null && path != null && result.equals("ok")) {
						tmpPath = KmqMessages.normalizePath(path);
						Logger.error(TAG, "[startTransfer] tmpPath => " + tmpPath);
					}
				}
			} catch (Exception e) {
				Logger.error(TAG, "[startTransfer] Invalid response!");
			}
			return tmpPath;
		}// end synchronized
		
	}//end Method
	
	
	/**
	 * Returns true only when the echoed seq matches and data.result is "ok". No client, a null
	 * bean, missing data or a parse exception all give false.
	 */
	public boolean endTransfer(String seq, int bandwidth, int file_count, 
			int app_count, int image_count, int music_count, int reserve_4, 
			int session, int service, long use_time, long reserve_5, 
			long total_size, String service_path) {
		
		synchronized (this) {
			
			if (client == null) {
				return false;
			}
			
			String cmd = KmqMessages.buildEndTransfer(seq, bandwidth, file_count,
					app_count, image_count, music_count, reserve_4, session,
					service, use_time, reserve_5, total_size, service_path);
			Logger.debug(TAG, "[endTransfer] cmd => " + cmd);
			
			String response = sendRequest(cmd);
			Logger.debug(TAG, "[endTransfer] response => " + response);
			
			try {
				ResponseCommonBean rsp =
						JsonUtil.fromJson(response, ResponseCommonBean.class);
				if (rsp == null) {
					// invalid jsonpackage
				} else if (rsp.getSeq() == null || !rsp.getSeq().equals(seq)) {
					Logger.error(TAG, "[startTransfer] Invalid Seq!!!");
					return false;
				} else if (rsp.getData() != null) {
					String result = rsp.getData().getResult();
					return result != null && result.equals("ok");
				}
			} catch (Exception e) {
				Logger.error(TAG, "[endTransfer] Invalid response!");
			}
			return false;
		}// end synchronized
		
	}//end Method
	

	
	/**
	 * The client is read under the lock, but PutFile runs outside it, so a long upload does not
	 * block cancelTransfer's thread or the locked request methods. With no connection or an empty
	 * path, it returns ERROR_UNKNOWN without calling the client.
	 */
	public KMQ_RESULT sendFile(String localPath, String targetPath) {
		
		KmqClient kmqClient;
		synchronized (this) {
			kmqClient = connected ? client : null;
		}
		if (kmqClient == null || TextUtils.isEmpty(localPath)
				|| TextUtils.isEmpty(targetPath)) {
			Logger.warn(TAG, "[sendFile] Disconnect or Invalid parameters!");
			return KMQ_RESULT.ERROR_UNKNOWN;
		}
		
		Logger.debug(TAG, "[sendFile] localPath:" + localPath + ", remotePath:" + targetPath);
		KMQ_RESULT result = kmqClient.PutFile(localPath, targetPath);
		
		Logger.debug(TAG, "[sendFile] result => " + result);
		return result;
	}
	
	/**
	 * The response is checked in order: "stop" gives STOP, exists false gives FAILED, and
	 * "success" compares the local file checksum with each CRC in the response. For example, a
	 * list ["a","b"] and a local checksum "b" give SUCCESS, while a null or empty list gives
	 * FAILED, as does any other result.
	 */
	public CHECK_FILE_RESULT checkFileExists(int proto, 
			String seq, final String infoxml_path, final String transfer_path, 
			long file_size, List<KeyValue> chunks, final String local_path) {
		
		synchronized (this) {
			
			if (client == null) {
				return CHECK_FILE_RESULT.FAILED; 
			}
			
			String cmd = KmqMessages.buildCheckTransferFile(proto, seq, infoxml_path, transfer_path,
					file_size, chunks);
			Logger.debug(TAG, "[chekFileExists] req=" + cmd);
		
			String response = sendRequest(cmd);
			Logger.debug(TAG, "[chekFileExists] resp => " + response);
			
			ResponseCheckTransferFileBean rsp = null;
				rsp = JsonUtil.fromJson(response,
						ResponseCheckTransferFileBean.class);
				
				if (rsp == null) {
					
					Logger.error(TAG, "[chekFileExists] Invalid response!");
					
					return CHECK_FILE_RESULT.FAILED;
				} else if (rsp.getSeq() != null && !rsp.getSeq().equals(seq)) {
					Logger.error(TAG, "[chekFileExists] Invalid Seq!!!");
					
					return  CHECK_FILE_RESULT.FAILED;
				} else if (rsp.getData() != null) {
					
					String result = rsp.getData().getResult();
					if (result != null && "stop".equals(result)) {	
						return CHECK_FILE_RESULT.STOP;	
					} else if (!rsp.getData().isExists()) {
						return CHECK_FILE_RESULT.FAILED;
					}else if("success".equals(result)){
						// An exception while computing the checksum or reading the list maps to
						// FAILED.
						try {
							
							String realCrc = FileChecksum.computeChecksum(local_path);
							
							List<String> crcList = rsp.getData().getCrcData();
							
							for(int i =0;crcList != null && i < crcList.size(); ++i) {
								if(crcList.get(i) != null && crcList.get(i).equals(realCrc)) {
									return CHECK_FILE_RESULT.SUCCESS;
								}						
							}
							
						} catch (Exception e) {
							return CHECK_FILE_RESULT.FAILED;
						}
						return CHECK_FILE_RESULT.FAILED;
					}
				}
			
			return CHECK_FILE_RESULT.FAILED; 
		}
		
	}
	
	/**
	 * SUCCESS requires cmd IGNORE_TRANSFER_FILE, act response and result success, and "stop" gives
	 * STOP. A null bean or null data throws while being read, and the catch turns that into
	 * FAILED.
	 */
	public IGNORE_SEND_FILE_RESULT ignoreFile(int proto, String seq,
			String infoxml_path, String transfer_path, long file_size) {
		
		synchronized (this) {

			IGNORE_SEND_FILE_RESULT res = IGNORE_SEND_FILE_RESULT.FAILED;
			
			if (null == client) {
				return res; 
			}
			
			String cmd = KmqMessages.buildIgnoreTransferFile(proto, seq, infoxml_path, transfer_path,
					file_size);
			Logger.debug(TAG, "[ignorFile] req=" + cmd);
		
			String response = sendRequest(cmd);
			Logger.debug(TAG, "[ignorFile] resp => " + response);
			
			try {
				ResponseCheckTransferFileBean rsp =
						JsonUtil.fromJson(response, ResponseCheckTransferFileBean.class);									
				if (rsp.getSeq() != null && !rsp.getSeq().equals(seq)) {
					Logger.error(TAG, "[ignorFile] Invalid Seq!!!");
					
					return res; 
				} 
				
				String cmd_str = rsp.getCmd();
				String act = rsp.getAct();
				String result = rsp.getData().getResult();
				if("stop".equals(result)) {
					res = IGNORE_SEND_FILE_RESULT.STOP;
				} else if ("IGNORE_TRANSFER_FILE".equals(cmd_str)
					&& "response".equals(act)
					&& "success".equals(result)) {
					res = IGNORE_SEND_FILE_RESULT.SUCCESS;
				} 
				
			} catch (Exception e) {
				Logger.errorThrowable(TAG, "[ignorFile] Invalid response!", e);
			}
			
			return res; 
		}// end synchronized
		
	}					
					
	/**
	 * Returns 1 once cancelTransfer has set the flag and 0 otherwise. The flag is volatile, so a
	 * write made on another thread is seen here.
	 */
	@Override
	public int OnFileCallback(String fileService, String file, String desc,
			int currentOffset, int fileIndex) {

		if (cancelled) {
			return 1;
		}
		return 0;
	}

	/**
	 * The flag stays set until the next startService clears it. The CancelTransferFile call runs
	 * on its own thread, so the caller never waits on the instance lock.
	 */
	public void cancelTransfer() {
		
		cancelled = true;
		startCallbackThread();
	}
	
	private void startCallbackThread() {
		
		// The lock is held only to read the client; CancelTransferFile is called outside it.
		new Thread(new Runnable() {
			
			@Override
			public void run() {

				KmqClient kmqClient;
				synchronized (KFileServiceHandler.this) {
					kmqClient = client;
				}
				if (kmqClient != null) {
					kmqClient.CancelTransferFile(KMQNAME_FILE_SERVICE);
				}
			}
		}).start();
	}
	
	/**
	 * Reads lines until the notify socket stream ends or an IOException stops the loop. A 3-field
	 * line "file,total,current" is reported as UPDATE. A 4-field line "tag,desc,total,current"
	 * maps its tag to a stage, and an unknown tag maps to UNKNOWN. For example,
	 * "file_data_end,x,100,100" becomes END with current and total of 100. setCallback must be
	 * called before progress arrives, because callback is used without a null check.
	 */
	@Override
	public void run() {
		String line;
		
        try { 
            while ((line = reader.readLine()) != null) { 
            	// The line is split on every comma, so the field count alone decides the format,
            	// and lines with other counts are skipped.
            	String[] array = line.split(",");
            	if(array.length == 3) {
            		String file = array[0];
            		Long total = AppUtils.parseLongOrZero(array[1]);
            		Long current = AppUtils.parseLongOrZero(array[2]);
            		
            		callback.onFileEvent(KMQNAME_FILE_SERVICE, TransferStage.UPDATE, file, current, total);
            		
            	} else if(array.length == 4) {
            		String eventTag = array[0];
            		String desc = array[1];
            		Long total = AppUtils.parseLongOrZero(array[2]);
            		Long current = AppUtils.parseLongOrZero(array[3]);            		
            		
            		TransferStage event = TransferStage.UNKNOWN;
            		
            		if("file_data".equals(eventTag)) {
            			event = TransferStage.UPDATE;
            		} else if("file_data_begin".equals(eventTag)) {
            			event = TransferStage.BEGIN;
            			Logger.debug(TAG, "[" + TAG + "] OnFileCallback => BEGIN");
            		} else if("file_data_end".equals(eventTag)) {
            			event = TransferStage.END;
            			Logger.debug(TAG, "[" + TAG + "] OnFileCallback => END");
            		} else if("file_data_cancel".equals(eventTag)) {
            			event = TransferStage.CANCEL;
            			Logger.debug(TAG, "[" + TAG + "] OnFileCallback => CANCEL");
            		}
            		
            		callback.onFileEvent(KMQNAME_FILE_SERVICE, event, desc, current, total);
            	}

 
            } 
        }
        catch (IOException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Returns null while not connected. The lock is reentrant, so the request methods can call
	 * this while already holding it.
	 */
	public String sendRequest(String message) {
		
		String data = null;
		synchronized (this) {
			 if(connected) {
				 data = KMQClient.transferCommand(client, message, true);
			 } 
						
			return data;
		}
	}
}
