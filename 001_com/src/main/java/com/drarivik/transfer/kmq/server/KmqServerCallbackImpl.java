/*
 * Answers the file server's receive-side callbacks for a KmqServerBinder, reading and updating the
 * owner's state, cancelled and transferring fields and passing events on to its listeners. The
 * methods serve a session in which onStartTransferRecord decides whether to accept, prepareTmpPath
 * resets that decision, startTransfer clears old folders and says where files go,
 * checkTransferFile reports existing copies and their checksums for each file, and endTransfer or
 * onDeviceDisconnected ends it. Requests from devices that are not PCs are announced by broadcast.
 * They are answered later through the owner's allowRequest or denyRequest, and the next start call
 * returns that answer.
 */
package com.drarivik.transfer.kmq.server;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Environment;
import android.os.RemoteException;
import android.text.TextUtils;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.common.utils.DeviceInfo;
import com.drarivik.transfer.common.utils.FileUtil;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.kmq.AcceptResult;
import com.drarivik.transfer.kmq.OperationOutcome;
import com.drarivik.transfer.kmq.OperationStatus;
import com.drarivik.transfer.kmq.TransferStatus;
import com.drarivik.transfer.kmq.bean.RequestStartTransferBean;
import com.drarivik.transfer.kmq.bean.RequestTransferFileBean;
import com.drarivik.transfer.kmq.receiver.KmqServerCmdReceiver;
import com.drarivik.transfer.transfer.connection.ActiveDevice;
import com.drarivik.transfer.transfer.connection.ConnectionManager;
import com.drarivik.transfer.transfer.utils.FileChecksum;
import com.drarivik.transfer.transfer.transdata.service.TransferServiceBinder;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

class KmqServerCallbackImpl implements FileServiceCallback {

	final KmqServerBinder owner;

	/**
	 * Time of the last request broadcast, used to allow at most one every five seconds; zero means
	 * none yet, so the first request always broadcasts.
	 */
	private long lastRequestTime;

	KmqServerCallbackImpl(KmqServerBinder owner) {
		this.owner = owner;
		this.lastRequestTime = 0;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public AcceptResult onStartTransferRecord(String devName,
			String currentRequestDeviceIdentify, String clsVersion,
			int fileVersion, int numOfImage, int numOfVideo, int numOfAudio,
			int numOfApp, int numOfDocument, int numOfOther, String thumbFile,
			long transferSize) {
		AcceptResult result = AcceptResult.WAIT;

		Logger.debug("IKmqServerBinder",
				"[onSendFileAck] devName:" + devName+", thumbFile:"+thumbFile
				+", numOfImage:"+numOfImage+", numOfVideo:"+numOfVideo+", numOfAudio:"+numOfAudio
				+", numOfApp:"+numOfApp+", numOfDocument:"+numOfDocument+", numOfOther:"+numOfOther);
		// The checks run in a fixed order and the first failure decides the result: storage
		// mounted, enough free space, same requesting device, not already receiving, not sending.
		if (!"mounted".equals(Environment.getExternalStorageState())) {
			result = AcceptResult.SDCARD_UNMOUNTED;

			Logger.error("IKmqServerBinder",
					"[onSendFileAck] threadId[" + Thread.currentThread().getId()
							+ "] >>>>> SDCARD_UNMOUNTED");

		} else if (transferSize > DeviceInfo.getAvailableStorage()) {
			result = AcceptResult.SDCARD_VOLUME_NOT_ENOUGH;

			Logger.error("IKmqServerBinder", "[onSendFileAck] threadId["
					+ Thread.currentThread().getId()
					+ "] >>>>> SDCARD_VOLUME_NOT_ENOUGH");

		} else if (!KmqServerCmdReceiver.getInstance()
				.isSameAsRequestDevice(currentRequestDeviceIdentify)) {
			result = AcceptResult.BUSY_FOR_RECEIVING_FILES;

			Logger.error("IKmqServerBinder", "[onSendFileAck] threadId["
					+ Thread.currentThread().getId()
					+ "] >>>>> BUSY_FOR_RECEIVING_FILES");

		} else if (this.owner.transferring) {
			result = AcceptResult.BUSY_FOR_RECEIVING_FILES;

			Logger.error("IKmqServerBinder", "[onSendFileAck] threadId["
					+ Thread.currentThread().getId()
					+ "] >>>>> BUSY_FOR_RECEIVING_FILES");

		} else {
			boolean busyForSendingFiles = false;
			TransferServiceBinder transferService = KApplication
					.getInstance().getTransferService(null);
			// A missing transfer service, or an exception from isRunning, counts as not sending.
			if(transferService!=null){
				try {
					busyForSendingFiles = transferService.isRunning();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if(busyForSendingFiles || KmqServerCmdReceiver.getInstance().isWaitSendingFiles()){
				result = AcceptResult.BUSY_FOR_SENDING_FILES;

				Logger.error("IKmqServerBinder", "[onSendFileAck] threadId["
						+ Thread.currentThread().getId()
						+ "] >>>>> BUSY_FOR_SENDING_FILES");
				
			} else {
				result = AcceptResult.WAIT;

				ActiveDevice pcDevice = ConnectionManager.getInstance()
						.getActiveDevice();
				// A device with no type, or with type pc, is accepted at once without waiting for
				// allowRequest.
				if (pcDevice != null
						&& (pcDevice.getDeviceType() == null || pcDevice
								.getDeviceType().equals("pc"))) {
					result = AcceptResult.ALLOW;

					Logger.error("IKmqServerBinder", "[onSendFileAck] threadId["
							+ Thread.currentThread().getId()
							+ "] >>>>> ALLOW for PC request");
					Intent intent = new Intent(
							"com.drarivik.transfer.ACTION_PC_REQUEST_TRANSFER_FILES");
					intent.putExtra("version", fileVersion);
					this.owner.context.sendBroadcast(intent);
					
				} else {
					if (this.owner.state == AcceptResult.WAIT) {
						long ts = System.currentTimeMillis();
						// With a broadcast at t=0, calls at t=3000 ms return WAIT without
						// broadcasting, and a call at t=6000 ms broadcasts again.
						if (ts - lastRequestTime > 5 * 1000) {
							this.lastRequestTime = ts;
							
							Intent intent = new Intent(
									"com.drarivik.transfer.ACTION_REQUEST_TRANSFER_FILES");
							intent.putExtra("devName", devName);
							intent.putExtra("devIdentify",
									currentRequestDeviceIdentify);
							intent.putExtra("taskId", clsVersion);
							intent.putExtra("version", fileVersion);
							intent.putExtra("numOfImage", numOfImage);
							intent.putExtra("numOfVideo", numOfVideo);
							intent.putExtra("numOfAudio", numOfAudio);
							intent.putExtra("numOfApp", numOfApp);
							intent.putExtra("numOfDocument", numOfDocument);
							intent.putExtra("numOfOther", numOfOther);
							intent.putExtra("thumbFile", thumbFile);
							
							this.owner.context.sendBroadcast(intent);
						}
						
					} else {
						// Once allowRequest or denyRequest has run, its ALLOW or DENY is returned
						// on each call until prepareTmpPath resets it.
						result = this.owner.state;
					}
				}

				Logger.error("IKmqServerBinder", "[onSendFileAck] threadId[" + Thread.currentThread().getId() + "] >>>>> " + result);
			}
		}
		
		return result;
	}

	@Override
	public boolean onDeviceConnected(String devName,
			String currentRequestDeviceIdentify) {
		Logger.debug("IKmqServerBinder",
				"[onCancelSendFileAck] devName=" + devName);
		// Forgets the requesting device and broadcasts the cancel-request action; the result is
		// always true.
		KmqServerCmdReceiver.getInstance().setCurrentRequestDeviceIdentify(
				null);

		Intent intent = new Intent(
				"com.drarivik.transfer.ACTION_CANCLE_REQUEST_TRANSFER_FILES");
		this.owner.context.sendBroadcast(intent);

		return true;
	}

	@Override
	public String prepareTmpPath(String devName,
			String currentRequestDeviceIdentify) {
		// Prefers the external cache folder and falls back to the internal one when
		// getExternalCacheDir returns null.
		File tempDir = this.owner.context.getExternalCacheDir();
		if (tempDir == null) {
			tempDir = this.owner.context.getCacheDir();
		}

		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
		String path = tempDir.getAbsolutePath();

		Logger.debug("IKmqServerBinder", "onGetTempPath (" + path + ")");
		// Resetting to WAIT makes the next start request ask again instead of reusing an earlier
		// answer.
		this.owner.state = AcceptResult.WAIT;

		return path;
	}

	@Override
	public String startTransfer(RequestStartTransferBean startTransferBean,
			int version) {
		String rootPath = KmqServerBinder.receiveDir;

		// A pending cancel is consumed here: the flag is reset and a marker string is returned in
		// place of a folder.
		if (this.owner.cancelled) {
			this.owner.resetCancelState();
			rootPath = "<__error__:cancel>";

		} else {
			KmqServerCmdReceiver.getInstance()
					.setCurrentRequestDeviceIdentify(null);

			// Gives listeners about five seconds to attach; transferring is set only if one did,
			// so without listeners the busy check in onStartTransferRecord never trips.
			this.owner.waitForListeners();

			// Version 2 clears every per-type folder and returns a JSON map from type to folder,
			// with original_receive_dir pointing at the other folder; any other version clears and
			// returns the single receive folder.
			if (version == 2) {
				FileUtil.deleteDir(KmqServerBinder.imageDir);
				FileUtil.deleteDir(KmqServerBinder.videoDir);
				FileUtil.deleteDir(KmqServerBinder.audioDir);
				FileUtil.deleteDir(KmqServerBinder.appDir);
				FileUtil.deleteDir(KmqServerBinder.documentDir);
				FileUtil.deleteDir(KmqServerBinder.otherDir);

				if (!this.owner.listeners.isEmpty()) {
					this.notifyTransferStart(startTransferBean);
					this.owner.transferring = true;
				}

				JSONObject o = new JSONObject();
				try {
					o.put("original_receive_dir", KmqServerBinder.otherDir);
					o.put("image", KmqServerBinder.imageDir);
					o.put("video", KmqServerBinder.videoDir);
					o.put("audio", KmqServerBinder.audioDir);
					o.put("app", KmqServerBinder.appDir);
					o.put("document", KmqServerBinder.documentDir);
					o.put("other", KmqServerBinder.otherDir);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

				return o.toString();

			} else {
				FileUtil.deleteDir(KmqServerBinder.receiveDir);

				if (!this.owner.listeners.isEmpty()) {
					this.notifyTransferStart(startTransferBean);
					this.owner.transferring = true;
				}

				return KmqServerBinder.receiveDir;
			}
		}

		return rootPath;
	}

	private void notifyTransferStart(RequestStartTransferBean startTransferBean) {
		for (RecvCallback listener : this.owner.listeners) {
			try {
				listener.onStartTransfer(startTransferBean);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean endTransfer(String devName, String devIdentify,
			int numOfFile, int numOfDone, int numOfImage,
			int numOfVideo, long costTime, long totalSize,
			long transferedSize, String thumbFile) {
		if (!this.owner.listeners.isEmpty()) {
			this.notifyTransferComplete(devName, devIdentify, numOfFile,
					numOfDone, numOfImage, numOfVideo, costTime,
					totalSize, transferedSize, thumbFile);
		}

		// Cleared even when no listener was told, so a later start request is not refused as busy.
		this.owner.transferring = false;

		return true;
	}

	private void notifyTransferComplete(String devName, String devIdentify,
			int numOfFile, int numOfDone, int numOfImage,
			int numOfVideo, long costTime, long totalSize,
			long transferedSize, String thumbFile) {
		for (RecvCallback listener : this.owner.listeners) {
			try {
				listener.onTransferFinished(devName, devIdentify,
						numOfFile, numOfDone, numOfImage, numOfVideo,
						costTime, totalSize, transferedSize, thumbFile);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onDeviceDisconnected(String devName,
			String currentRequestDeviceIdentify) {
		this.owner.transferring = false;
		// Sets the file handler's cancelled flag, as cancelTransfer does.
		KmqServerNotifier.getInstance().setFileTransferActive(true);
		KmqServerCmdReceiver.getInstance().setCurrentRequestDeviceIdentify(
				null);

		if (!this.owner.listeners.isEmpty()) {
			this.notifyTransferCancel(devName, currentRequestDeviceIdentify);
		}

		return true;
	}

	private void notifyTransferCancel(String devName,
			String currentRequestDeviceIdentify) {
		for (RecvCallback listener : this.owner.listeners) {
			try {
				listener.onCancel(devName, currentRequestDeviceIdentify);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public FileCheckResult checkTransferFile(
			RequestTransferFileBean fileFileBean) {
		String fileName = fileFileBean.getData().getFileName();

		FileCheckResult result = new FileCheckResult();
		// A pending cancel stops this file with STOP and no existing copy, and is cleared so the
		// next check goes ahead.
		if (this.owner.cancelled) {
			this.owner.resetCancelState();
			result.setExists(false);
			result.setResult(OperationStatus.STOP);

		} else {
			result.setResult(OperationStatus.SUCCESS);
			List<String> crcList = new ArrayList<String>();

			String base = fileName;
			String ext = "";
			// Splits at the last dot only when it is not the first character: photo.tar.gz gives
			// base photo.tar and ext gz, while .nomedia keeps the whole name as base with no
			// extension.
			int pos = fileName.lastIndexOf(".");
			if (pos > 0) {
				base = fileName.substring(0, pos);
				ext = fileName.substring(pos + 1);
			}

			String fileType = fileFileBean.getData().getFileType();
			String dirname = owner.getDirForType(fileType);
			File dir = new File(dirname);

			// With no extension, only the base itself or the base plus a dash and digits matches:
			// for readme, readme and readme-2 match but readme.txt does not.
			final Pattern pattern = Pattern.compile("^-([0-9]+)$");
			final String _ext = ext;
			final String _base = base;

			String[] filenames = dir.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					boolean matched = false;

					while (true) {
						// A name that does not begin with the base never matches.
						if (name.indexOf(_base) != 0) {
							break;
						}

						String suffixName = name.substring(_base.length());
						if (TextUtils.isEmpty(_ext)) {
							Matcher m = pattern.matcher(suffixName);
							if (m.matches() || suffixName.length() == 0) {
								matched = true;
							}

							break;
						}

						// With an extension, the base must be followed by a dot: for a.jpg, the
						// names a.jpg, a.JPG and a.1.jpg match, while a-1.jpg and ab.jpg do not.
						if (!suffixName.startsWith(".")) {
							break;
						}

						suffixName = suffixName.substring(1);

						// After the dot, either the whole remainder or its last dotted segment
						// must equal the extension, ignoring case.
						int pos2 = suffixName.lastIndexOf(".");
						if (pos2 < 0) {
							matched = suffixName.equalsIgnoreCase(_ext);
							break;
						}

						String realExt = suffixName.substring(pos2 + 1);
						if (realExt.equalsIgnoreCase(_ext)) {
							matched = true;
						}

						break;
					}

					return matched;
				}
			});
			// list returns null when the folder does not exist, which counts as no existing copy.
			if (filenames != null && filenames.length > 0) {
				result.setExists(true);

				for (String filename : filenames) {
					String filepath = dirname + filename;
					String crc = null;
					// Files whose checksum throws or comes back empty are left out, so crcList can
					// be shorter than the number of matches.
					try {
						crc = FileChecksum.computeChecksum(filepath);

					} catch (IOException e) {
						e.printStackTrace();
					}

					if (!TextUtils.isEmpty(crc)) {
						crcList.add(crc);
					}
				}

			} else {
				result.setExists(false);
			}
			result.setCrcData(crcList);

			if (!this.owner.listeners.isEmpty()) {
				// Listeners get the target path in the type folder; every folder string ends with
				// a slash, so plain concatenation forms the path.
				this.owner.notifyRequestFile(dirname + fileName, fileFileBean);
			}

		}

		return result;
	}

	@Override
	public OperationOutcome ignoreTransferFile(String devName,
			String currentRequestDeviceIdentify, int count, String fileName,
			String fileType, long fileSize) {

		// Skipped files are reported to listeners as sent, with the path they would have in the
		// type folder; the result is always SUCCESS.
		if (!this.owner.listeners.isEmpty()) {
			String dirname = owner.getDirForType(fileType);
			this.owner.notifyFileSent(devName, currentRequestDeviceIdentify,
					count, dirname + fileName, fileType, fileSize);
		}

		return OperationOutcome.SUCCESS;
	}

}
