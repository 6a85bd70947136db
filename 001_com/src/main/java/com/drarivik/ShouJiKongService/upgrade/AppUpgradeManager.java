/*
 * Downloads the update APK for this app over HTTP on a background thread, checks its CRC32 against
 * the value in the current CheckVersion bean, and then hands the file to the installer.
 * startDownload starts a DownLoadThread, which calls getContent up to three times; getContent
 * streams into a fixed file under the download directory while reporting percent progress and
 * accumulating the checksum into crc32Long. The thread then sets the status and calls
 * doProgressOver, which reports the result to the progress listener. The isstop and mIsCanceled
 * flags, set by stopDownload, clear or NetworkChangeNotify, end the read loop between chunks.
 */
package com.drarivik.ShouJiKongService.upgrade;

import android.app.Notification;

import com.drarivik.ShouJiKongService.Constants;
import com.drarivik.ShouJiKongService.KApplication;
import com.drarivik.ShouJiKongService.prefs.AppPreferences;
import com.drarivik.common.broadcast.ConnectionChangedReceiver;
import com.drarivik.common.broadcast.NetworkChangeListener;
import com.drarivik.common.kinfoc.InfocHelper;
import com.drarivik.common.net.ApnProxyConnector;
import com.drarivik.common.utils.DeviceInfo;
import com.drarivik.common.utils.log.Logger;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.zip.CRC32;

/**
 * 
 * 版本升级管理类
 * 
 */
public class AppUpgradeManager implements NetworkChangeListener {
    /**
     * Every change goes through setDownLoadStatue so the state listener sees it: LOADING when a
     * download starts, DOWNED after a CRC match, NONE after failure or a missing file.
     */
    private AppUpgradeManager.DownLoadStatue downLoadStatue = AppUpgradeManager.DownLoadStatue.NONE;

    private final String TAG = AppUpgradeManager.class.getName();
    /**
     * Replaced on every getInstance call, so the CRC and URL that are used come from the most
     * recent caller.
     */
    CheckVersion bean;
    public boolean mIsCanceled = false;
    /**
     * Set false when getContent starts and true in its finally block, so it serves both as a stop
     * request and as a "not reading" marker.
     */
    public boolean isstop = false;

    private static AppUpgradeManager instance;
    private Notification notification;
    private DownloadStateListener mDownStateListener = null;
    private DownloadProgressListener mDownloadProgressListener = null;
    private boolean mIsShowStatusBar = false;

    private DownLoadThread mDownLoadThread = null;
    private boolean mIsBgDownload = true;
    private int mCurProgress = 0;

    private static final String mApkFileName = "shoujikongservice.apk";

    public interface DownloadStateListener {
        public void onDownloadStateChange(AppUpgradeManager.DownLoadStatue oldState,
                AppUpgradeManager.DownLoadStatue state);
    }

    public interface DownloadProgressListener {
        public void onProgressChange(int state, int max, int progress);
    }

    private AppUpgradeManager(CheckVersion bean) {
        this.bean = bean;
    }

    /**
     * 
     * 初始化单例
     * 
     */
    public static AppUpgradeManager getInstance(CheckVersion bean) {

        // Double-checked locking: the lock is taken only while no instance exists. An existing
        // instance still gets the new bean at the end.
        if (instance == null) {

            // 同步锁
            synchronized (AppUpgradeManager.class) {
                if (instance == null) {
                    instance = new AppUpgradeManager(bean);
                }
            }
        }
        instance.setBean(bean);
        return instance;
    }

    /**
     * Written by the download thread at the end of each getContent call and read afterwards by run
     * and doProgressOver. It stays 0 unless the whole body was read.
     */
    long crc32Long;

    /**
     * 
     * 返回URL获取的内容
     * 
     */
    final String getContent(String URL) {
        // Returns the saved file's path, or null when the connection fails, the status is not 200,
        // the directory cannot be made, the body looks like a web page, or the download is stopped
        // or throws.
        HttpURLConnection uc = null;

        InputStream in = null;
        String resCodePath = null;
        RandomAccessFile blockFile = null;
        int totalCount = 0;
        int readCount = 0;
        CRC32 crc32 = null;
        int percent = 0;

        try {
        	
            //
            // / 从服务器端提取内容
            //
        	Logger.debug("KSelfUpgrade", "[AppUpgradeManager] getContent => URL="+URL);
            uc = ApnProxyConnector.openConnection(new URL(URL));
            if (null == uc) {
                return resCodePath;
            }
            // 设置超时
            uc.setConnectTimeout(1000 * 60);

            // 读取超时设置
            uc.setReadTimeout(1000 * 60);

            // 连接状态获取
            if (uc.getResponseCode() == 200) {

                // openFile deletes any earlier file of the same name, so each attempt writes from
                // byte 0 instead of appending.
                File resFile = openFile(mApkFileName); // 存放返回内容
                if (resFile == null) {
                    return resCodePath;
                }
                
                Logger.info("KSelfUpgrade", "[AppUpgradeManager] getContent => file="+resFile.getAbsolutePath());

                totalCount = uc.getContentLength(); // 获取长度
                blockFile = new RandomAccessFile(resFile.getPath(), "rw");
                blockFile.seek(0);

                in = uc.getInputStream();

                // 读取Buffer长度
                int bufferSize = ConnectionChangedReceiver
                        .updateBufferSize(KApplication.getInstance());

                byte[] buffer;
                try {
                    // The buffer size comes from ConnectionChangedReceiver; if allocating it runs
                    // out of memory, a 1 KB buffer is used instead.
                    buffer = new byte[bufferSize];
                } catch (OutOfMemoryError e) {
                    // in extremely low memory conditions allocation fails
                    // retry to read at least something
                    buffer = new byte[1024];
                }

                setIsstop(false);

                boolean bFirstPacket = true;

                crc32 = new CRC32();

                while (true) {

                    int i = in.read(buffer);

                    if (i == -1) {
                        break;
                    }

                    // Stop and cancel are checked once per chunk, so a request takes effect after
                    // the current read returns. The partial file is deleted and the method returns
                    // null.
                    if (this.isIsstop() || mIsCanceled) {

                        resFile.delete();

                        Logger.info("KSelfUpgrade", "[AppUpgradeManager] getContent => stop download file!");
                        
                        resFile = null;
                        break;
                    }
                    // Only the first chunk is inspected: its first 1024 bytes are decoded as
                    // UTF-8, trimmed and lower-cased. An HTML or XML start means a page came back
                    // instead of the package, so the file is dropped.
                    if (bFirstPacket) {
                        byte[] bHead = new byte[1024];
                        System.arraycopy(buffer, 0, bHead, 0, bHead.length);
                        String sHead = new String(bHead, "UTF-8").trim();

                        // 返回的是网页而不是安装包
                        if (sHead.toLowerCase(Locale.ENGLISH).startsWith("<html>")
                                || sHead.toLowerCase(Locale.ENGLISH).startsWith("<head>")
                                || sHead.toLowerCase(Locale.ENGLISH).startsWith("<?xml")) {
                            
                            resFile.delete();
                            resFile = null;
                            break;
                        } else {
                            bFirstPacket = false;
                        }
                    }

                    readCount += i;

                    // Percent of the declared length; for example 512000 of 2048000 bytes gives
                    // (int)25.0 = 25. The listener is called only when the value rises.
                    int temp = (int) ((double) readCount / totalCount * 100);
                    if (percent < temp) {
                        updateProgressdata(temp);
                        percent = temp;
                    }

                    // This is true for every chunk whose percent is a multiple of 10, so the same
                    // value can be logged several times.
                    if (temp % 10 == 0) {
                        Logger.info("KSelfUpgrade", "[AppUpgradeManager] getContent => progress="+ temp);
                    }

                    blockFile.write(buffer, 0, i);
                    crc32.update(buffer, 0, i);
                    // Sleeping 300 ms after each chunk limits the download rate.
                    Thread.sleep(300);
                }

                // / 返回文件路径
                if (resFile != null) {
                    resCodePath = resFile.getPath();
                }

            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
            Logger.debug("KSelfUpgrade", "[AppUpgradeManager] getContent => Error="+e.getMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (blockFile != null) {
                    blockFile.close();
                }
                if (uc != null) {
                    uc.disconnect();
                }

            } catch (Exception e) {
            }

            // Marks the loop as finished whatever the outcome, so later isIsstop checks read true.
            setIsstop(true);
            // The checksum is kept only when the bytes read equal the Content-Length and are
            // nonzero; a stopped, short or page-rejected download leaves 0, which fails the later
            // CRC comparison.
            if (totalCount == readCount && readCount != 0 && crc32 != null) {
                crc32Long = 0;
                crc32Long = crc32.getValue();

            } else {
                crc32Long = 0;
            }
        }
        return resCodePath;
    }

    /**
     * Creates the download directory if needed and returns null if that fails. It deletes any
     * existing file with the given name and returns its File, or null for a null name.
     */
    private File openFile(String path) {

        String fileDirPath = Constants.getDownloadApkDir();
        File fileDir = new File(fileDirPath);
        if (!fileDir.exists()) {
            Logger.info("Log", "fileDir is no exists!");
            if (!fileDir.mkdirs()) {
                return null;
            }
        }
        File file = null;
        if (path != null) {
            file = new File(fileDirPath, path);
            file.delete();
        }
        return file;
    }

    /**
     * Builds the same path openFile uses for the APK name, so callers can locate the downloaded
     * file.
     */
    public static String getApkFilePath() {
        String fileDirPath = Constants.getDownloadApkDir();
        return fileDirPath + "/" + mApkFileName;
    }

    public void setDownStateListener(DownloadStateListener listener) {
        mDownStateListener = listener;
    }

    public void setDownloadProgressListener(DownloadProgressListener listener) {
        mDownloadProgressListener = listener;
    }

    /**
     * Progress is reported with state 1 and max 100; doProgressOver later sends 3 for a verified
     * file and 2 for a failure.
     */
    private void updateProgressdata(int progress) {
        mCurProgress = progress;
        if (mDownloadProgressListener != null) {
            mDownloadProgressListener.onProgressChange(1, 100, mCurProgress);
        }
    }

    /**
     * Runs on the download thread after all attempts. Nothing is reported when the bean is null.
     */
    final void doProgressOver(String result) {

        if (bean != null) {
        	Logger.debug("KSelfUpgrade", "[AppUpgradeManager] doProgressOver => result="+ result);

            if (getDownLoadStatue() == DownLoadStatue.DOWNED) {

                Logger.debug(TAG, "bean CRC " + bean.getCrc());
                Logger.debug(TAG, "file CRC " + Long.toHexString(crc32Long));
                // Compares strings, not numbers: Long.toHexString drops leading zeros, so the
                // bean's CRC must be written the same way, case aside. For example, 0x0a1b2c3d
                // becomes "a1b2c3d".
                if (bean.getCrc().equalsIgnoreCase(Long.toHexString(crc32Long))) {
                    // Only a matching file is recorded in preferences as the upgrade APK.
                    AppPreferences.setSelfUpgradeApk(result);
                    Logger.debug("KSelfUpgrade", "[AppUpgradeManager] doProgressOver => APK is OK");
                	
                    if (mDownloadProgressListener != null) {
                        mDownloadProgressListener.onProgressChange(3, 100, 100);
                    }

                } else {
                	Logger.debug("KSelfUpgrade", "[AppUpgradeManager] doProgressOver => Invalid CRC!!!");
                    setDownLoadStatue(DownLoadStatue.NONE);
                    if (mDownloadProgressListener != null) {
                        mDownloadProgressListener.onProgressChange(2, 100, 0);
                    }
                }
            } else {
                if (mDownloadProgressListener != null) {
                    mDownloadProgressListener.onProgressChange(2, 100, 0);
                }
            }
        }
    }

    private void initNotification() {

    }

    /**
     * A call while the previous thread is alive is ignored, including its isBgDownload value.
     * Otherwise the flags and progress are reset before the new thread starts.
     */
    public void startDownload(boolean isBgDownload) {
        mIsBgDownload = isBgDownload;
        if (mDownLoadThread != null && mDownLoadThread.isAlive()) {
        	Logger.warn("KSelfUpgrade", "[startDownload] download thread alive ...");
            return;
        }
        Logger.debug("KSelfUpgrade", "[startDownload] download => "+bean.getDowloadurl());
        
        setIsstop(false);
        mIsCanceled = false;
        mDownLoadThread = null;
        mCurProgress = 0;
        mDownLoadThread = new DownLoadThread(bean.getDowloadurl());
        mDownLoadThread.start();
        // The status is set to LOADING after start(), so the thread is already running when the
        // listener sees NONE→LOADING.
        setDownLoadStatue(DownLoadStatue.LOADING);

    }
    
    /**
     * Asks the server for the Content-Length using 15-second timeouts. It returns 0 on a null
     * connection, a non-200 status or any exception, and -1 when the server sends no length.
     */
    public static int getFileSizeFromNet( final String URL) { 

		int fileSize = 0;

		HttpURLConnection uc = null; 

		try { 
			uc = ApnProxyConnector.openConnection(new URL(URL)); 
			if (null == uc) {
				return fileSize;
			}
			
			uc.setConnectTimeout(15 * 1000); 

			uc.setReadTimeout(15 * 1000); 

			if (uc.getResponseCode() == HttpURLConnection.HTTP_OK) {

				fileSize = uc.getContentLength(); 

			} 

		} catch (Exception e) {

		} finally {
			try {
				if (uc != null) {
					uc.disconnect();
				}
			} catch (Exception e) {
			}
		}
		return fileSize; 

	}

    class DownLoadThread extends Thread {

        private String mUrl = null;

        public DownLoadThread(String url) {
            mUrl = url;
        }

        public void setUrl(String url) {
            mUrl = url;
        }

        @Override
        public void run() {
            String result = null;
            Logger.error("KSelfUpgrade", "[AppUpgradeManager] DownLoadThread => mUrl="+mUrl);
            
            final int DOWNLOAD_ATTEMPTS = 3;
            boolean invalidCrc = false;
            
            // Up to three attempts, 100 ms apart. Success needs a returned path and a matching
            // CRC; the first success sets DOWNED and ends the loop.
            for (int retry = 0; retry < DOWNLOAD_ATTEMPTS; retry++) {
                // After a cancel, each remaining attempt is skipped with a null result but still
                // counts, so the loop reaches its failure branch.
                if (mIsCanceled) {//已取消，不再下载
                    result = null;
                } else {//在缓存状态下不取消，继续执行
                    result = getContent(mUrl);
                }

                if(result != null && bean != null && Long.toHexString(crc32Long).equalsIgnoreCase(bean.getCrc())){
                	Logger.error("KSelfUpgrade", "[AppUpgradeManager] DownLoadThread => Download successfully");
                	setDownLoadStatue(DownLoadStatue.DOWNED);
                	break;
                }
                
                if (result != null && bean != null){
                	Logger.error("KSelfUpgrade", "[AppUpgradeManager] DownLoadThread => Invalid CRC!!! server.crc="+ bean.getCrc()+", file.crc="+Long.toHexString(crc32Long));
                	invalidCrc = true;
                }else{
                	Logger.error("KSelfUpgrade", "[AppUpgradeManager] DownLoadThread => Empty result or bean!!!");
                }
                
                if (retry != DOWNLOAD_ATTEMPTS - 1) {
                    try {
                        Thread.sleep(100);

                    } catch (Exception e) {

                    }
                } else {
                	Logger.error("KSelfUpgrade", "[AppUpgradeManager] DownLoadThread => Download Failed");
                    setDownLoadStatue(DownLoadStatue.NONE);
                    // The error is reported only if at least one attempt produced a file whose CRC
                    // did not match, not when every attempt returned no file.
                    if(invalidCrc){
                    	InfocHelper.reportAutoUpdateError(DeviceInfo.getVersionCode(KApplication.getInstance()), (byte) 3);
                    }
                    break;
                }
            }

            // Called once, after success or after the last failed attempt, with the last attempt's
            // result.
            doProgressOver(result);
        }
    }

    /**
     * 停止下载
     */
    public synchronized void stopDownload() {
        // Read by getContent before each chunk and by run before each attempt.
        mIsCanceled = true;
    }

    /**
     * 获取下载状态
     */
    public DownLoadStatue getDownLoadStatue() {
        return downLoadStatue;
    }

    /**
     * 设置状态
     */
    public void setDownLoadStatue(DownLoadStatue downLoadStatue) {
        // The listener is called before the field changes, so it receives the previous and the new
        // state.
        if (mDownStateListener != null) {
            mDownStateListener.onDownloadStateChange(this.downLoadStatue, downLoadStatue);
        }
        this.downLoadStatue = downLoadStatue;
    }

    public synchronized boolean isIsstop() {
        return isstop;
    }

    public synchronized void setIsstop(boolean isstop) {
        this.isstop = isstop;
    }

    public enum DownLoadStatue {
        NONE, LOADING, DOWNED
    }

    /**
     * 开始安装
     */
    public boolean startInstall(String path) {
        File file = new File(path);
        // A missing file also resets the status to NONE, so a later check does not treat the
        // download as usable.
        if (!file.exists()) {
            setDownLoadStatue(DownLoadStatue.NONE);
            return false;
        }

        CAppTask.installApk(KApplication.getInstance(), file.getAbsolutePath(),
                "com.drarivik.ShouJiKongService");
        return true;
    }
    
    public void startInstallBySilence(CheckVersion bean) {
    }

    public void clear() {
        /** 简单处理 就只是停止 **/
        setIsstop(true);
        // Drops the singleton, so the next getInstance builds a new one. A running thread keeps
        // its reference to this object and exits its loop because isstop is now true.
        instance = null;
    }

    @Override
    public void NetworkChangeNotify(int state) {
        // State 4 always stops the download and state 3 never does; any other state stops it only
        // for a background download.
        switch (state) {
            case 4:
                setIsstop(true);
                break;
            case 3:
                break;
            default:
                if (this.mIsBgDownload) {
                    setIsstop(true);
                }
                break;
        }
    }

    public CheckVersion getBean() {
        return bean;
    }

    public void setBean(CheckVersion bean) {
        this.bean = bean;
    }

    public boolean isShowStatusBar() {
        return mIsShowStatusBar;
    }

    public void setIsShowStatusBar(boolean isShowStatusBar) {
        this.mIsShowStatusBar = isShowStatusBar;
    }

    public int getCurProgress() {
        return mCurProgress;
    }

    public void setIsBgDownload(boolean isBgDownload) {
        mIsBgDownload = isBgDownload;
    }
}
