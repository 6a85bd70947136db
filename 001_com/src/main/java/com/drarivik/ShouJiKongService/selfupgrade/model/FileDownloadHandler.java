/*
 * Downloads one self-upgrade APK. startDownload stores the target path and DownloadInfo and starts
 * a DownloadThread. That thread calls downloadContent to stream the HTTP body into the file while
 * computing a CRC32 and reporting progress, then calls onDownloadOver, which stores the verified
 * path in UpgradePrefs and reports the outcome. The stopped and cancelled flags are shared with
 * the worker thread and are checked on every chunk read.
 */
package com.drarivik.ShouJiKongService.selfupgrade.model;

import android.content.Context;

import com.cmcm.http.ConnectionOpener;
import com.drarivik.ShouJiKongService.selfupgrade.UpgradePrefs;
import com.drarivik.ShouJiKongService.selfupgrade.broadcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKongService.selfupgrade.broadcast.NetworkListener;
import com.drarivik.ShouJiKongService.selfupgrade.callback.DownloadCallback;
import com.drarivik.ShouJiKongService.selfupgrade.callback.DownloadStateListener;
import com.drarivik.ShouJiKongService.selfupgrade.util.Logger;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.zip.CRC32;

public class FileDownloadHandler implements NetworkListener {

	private Context context = null;
	private DownloadState state = DownloadState.NONE;
	private final String tag = FileDownloadHandler.class.getName();

	private boolean retryEnabled = true;
	public boolean cancelled = false;
	public boolean stopped = false;
	private int progress = 0;
	DownloadInfo bean = null;
	/**
	 * CRC32 of the last attempt's bytes. It stays 0 unless the whole declared length arrived.
	 */
	long fileCrc = 0;
	private String filePath = null;
	private DownloadStateListener stateListener = null;
	private DownloadCallback progressListener = null;
	private DownloadThread downloadThread = null;

	public FileDownloadHandler(Context context) {
		this.context = context;
	}

	/**
	 * Returns the local path on success, or "Exception" if anything threw. It returns null when
	 * there is no connection, a non-200 status, an unusable path, a stop or cancel, or an HTML/XML
	 * body.
	 */
	String downloadContent(String url) {
		Logger.info("SelfUpgrade", "FileDownloadHandler->getContent => URL="
				+ url);

		int totalSize = 0;
		int currSize = 0;
		String mDownloadedFile = null;
		RandomAccessFile raf = null;
		InputStream stream = null;
		HttpURLConnection httpConnection = null;

		CRC32 crc = null;
		try {
			httpConnection = ConnectionOpener.open(new URL(url));
			if (null == httpConnection) {
				mDownloadedFile = null;
				return mDownloadedFile;
			}
			httpConnection.setConnectTimeout(60 * 1000);
			httpConnection.setReadTimeout(60 * 1000);
			int code = httpConnection.getResponseCode();

			if (code != 200) {
				return mDownloadedFile;
			}

			File localFile = prepareFile(filePath);
			if (localFile != null) {
				Logger.debug("SelfUpgrade",
						"FileDownloadHandler->getContent => file="
								+ localFile.getAbsolutePath());
				totalSize = httpConnection.getContentLength();
				raf = new RandomAccessFile(localFile.getPath(), "rw");
				raf.seek(0);

				stream = httpConnection.getInputStream();
				byte[] arrayBuffer = null;
				int bufferSize = ConnectionChangedReceiver
						.getDownloadBufferSize(context);
				try {
					arrayBuffer = new byte[bufferSize];
				} catch (OutOfMemoryError error) {
					arrayBuffer = new byte[1024];
				}

				// Clears stopped so that a stop raised before this attempt does not end it at
				// once; the finally block sets the flag again.
				setStopped(false);

				int bytesRead = 0;
				boolean checkFile = true;
				int prePercent = 0;
				crc = new CRC32();
				while ((bytesRead = stream.read(arrayBuffer)) != -1) {
					// stop current thread
					if (isStopped() || cancelled) {
						// Deleting the file and nulling localFile makes the method return null.
						localFile.delete();
						localFile = null;
						Logger.debug("SelfUpgrade",
								"FileDownloadHandler->getContent => stop download file!");
						break;
					}
					// reject an HTML or XML page served in place of the file
					if (checkFile) {
						// Only the first chunk is checked: its first 1024 bytes are decoded as
						// UTF-8, trimmed and lowercased.
						byte[] tmpBuffer = new byte[1024];
						System.arraycopy(arrayBuffer, 0, tmpBuffer, 0,
								tmpBuffer.length);
						String tmpValue = new String(tmpBuffer, "UTF-8");
						tmpValue = tmpValue.trim();
						if (tmpValue.toLowerCase(Locale.ENGLISH).startsWith(
								"<html>")
								|| tmpValue.toLowerCase(Locale.ENGLISH)
										.startsWith("<head>")
								|| tmpValue.toLowerCase(Locale.ENGLISH)
										.startsWith("<?xml")) {
							localFile.delete();
							localFile = null;
							break;
						} else {
							checkFile = false;
						}
					}
					currSize += bytesRead;
					// Example: 512000 of 1024000 bytes gives 50. With no declared length (-1), the
					// percent is negative and no progress is reported.
					int percent = (int) (((double) currSize / (double) totalSize) * 100);
					if (prePercent < percent) {
						// A callback fires only when the whole percent rises, after a 300 ms pause
						// each time.
						Thread.sleep(300);
						updateProgress(percent);
						prePercent = percent;
					}
					if (percent % 10 == 0) {
						Logger.debug("SelfUpgrade",
								"FileDownloadHandler->getContent => progress="
										+ percent);
					}
					raf.write(arrayBuffer, 0, bytesRead);
					crc.update(arrayBuffer, 0, bytesRead);
				}
				if (null != localFile)
					mDownloadedFile = localFile.getPath();
			}
		} catch (Exception e) {
			Logger.logException(tag, e);
			Logger.info("SelfUpgrade",
					"FileDownloadHandler->getContent => Error="
							+ e.getMessage());
			// The finally block still runs before this value is returned, which resets stopped and
			// fileCrc.
			mDownloadedFile = "Exception";
			return mDownloadedFile;
		} finally {
			try {
				if (null != stream) {
					stream.close();
				}

				if (null != raf) {
					raf.close();
				}
				if (httpConnection != null) {
					httpConnection.disconnect();
				}
			} catch (Exception e) {
			}
			setStopped(true);
			// The CRC is kept only when the byte count equals the declared length, so a stopped or
			// truncated download never keeps one.
			if ((totalSize == currSize) && (totalSize != 0) && crc != null) {
				fileCrc = 0;
				fileCrc = crc.getValue();
			} else {
				fileCrc = 0;
			}
		}
		return mDownloadedFile;
	}

	/**
	 * mkdirs on the full path creates any missing parents, plus the path itself as an empty
	 * directory, which delete then removes. An existing file at the path is deleted too, so each
	 * attempt starts empty.
	 */
	private File prepareFile(String fileName) {
		File file = null;
		try {
			file = new File(fileName);
			file.mkdirs();
			file.delete();
		} catch (Exception e) {
			file = null;
		}
		return file;
	}

	public void setStateListener(DownloadStateListener listener) {
		stateListener = listener;
	}

	public void setProgressListener(DownloadCallback listener) {
		progressListener = listener;
	}

	private void updateProgress(int progressValue) {
		progress = progressValue;
		if (null != progressListener) {
			progressListener.onProgressChange(1, 100, progress);
		}
	}

	/**
	 * Without a DownloadInfo, no callback is made. On a repeated CRC match, the path is stored and
	 * code 3 is sent. On a mismatch, the state drops to NONE; every failure sends code 2.
	 */
	final void onDownloadOver(String filePath) {

		if (bean == null)
			return;

		Logger.info("SelfUpgrade", "FileDownloadHandler->doProgressOver => result=" + filePath);

		if (getState() == DownloadState.DOWNED) {

			Logger.info(tag, "bean CRC " + bean.getCrc());
			Logger.info(tag, "file CRC " + Long.toHexString(fileCrc));
			if (bean.getCrc().equalsIgnoreCase(Long.toHexString(fileCrc))) {
				UpgradePrefs.setApkPath(filePath);

				Logger.info("SelfUpgrade", "FileDownloadHandler->doProgressOver => APK is OK");
				if (null != progressListener)
					progressListener.onProgressChange(3, 100, 100);
			} else {
				Logger.info("SelfUpgrade", "FileDownloadHandler->doProgressOver => Invalid CRC!!!");
				setState(DownloadState.NONE);
				if (null != progressListener)
					progressListener.onProgressChange(2, 100, 0);
			}
		} else {
			if (null != progressListener)
				progressListener.onProgressChange(2, 100, 0);
		}

	}

	/**
	 * A null path or info is only logged. While an earlier thread is alive, the new values are
	 * stored but no thread starts.
	 */
	public void startDownload(String filePath, DownloadInfo bean,
			boolean retryEnabled) {
		if (filePath == null || bean == null) {
			Logger.error("SelfUpgrade",
					"FileDownloadHandler->startDownload:::Invalid filePath or versionData");
			return;
		}
		this.filePath = filePath;
		this.bean = bean;
		this.retryEnabled = retryEnabled;
		if (downloadThread != null && downloadThread.isAlive()) {
			Logger.warn("SelfUpgrade",
					"FileDownloadHandler->startDownload:::download thread alive ...");
		} else {
			Logger.info(
					"SelfUpgrade",
					"FileDownloadHandler->startDownload:::url="
							+ bean.getApkUrl());
			// Resets the flags so that an earlier cancel or stop does not end the new run.
			setStopped(false);
			cancelled = false;
			progress = 0;
			downloadThread = null;
			downloadThread = new DownloadThread(this, bean.getApkUrl());
			downloadThread.start();
			setState(DownloadState.LOADING);
		}
	}

	public synchronized void cancel() {
		cancelled = true;
	}

	public DownloadState getState() {
		return state;
	}

	public void setState(DownloadState state) {
		if (stateListener != null) {
			stateListener.onStateChanged(this.state, state);
		}
		this.state = state;
	}

	public synchronized boolean isStopped() {
		return stopped;
	}

	public synchronized void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	@Override
	public void onNetworkStateChanged(int connectionState) {
		// State 4 always stops the read loop, 3 is ignored, and any other value stops it only when
		// retryEnabled is set. The stopped attempt returns null, and DownloadThread tries again
		// unless it was the third attempt.
		switch (connectionState) {
		case 4:
			setStopped(true);
			break;
		case 3:
			break;
		default:
			if (retryEnabled) {
				setStopped(true);
			}
			break;
		}
	}
}
