/*
 * Queues outgoing file transfers and sends them from one background worker thread at a time.
 * Callers add either a local file path or a package name, plus a target ip and remote path. Each
 * task goes onto a shared queue under the queue's own lock, which wakes the worker and starts a
 * new PullThread when none is running. For package tasks, the worker first calls
 * makeIconByPackageName to render that app's icon to a cached JPEG, then sends the resulting file
 * through the "common_service" stub.
 */
package com.drarivik.transfer.kmq.command;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.StoragePaths;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.kmq.KmqClientStub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

public class PullServiceHandler {
	private static PullServiceHandler instance = null;
	public static PullServiceHandler getInstance(){
		if(instance==null){
			synchronized(PullServiceHandler.class){
				if(instance==null){
					instance = new PullServiceHandler();
				}
			}
		}
		return instance;
	}
	
	private Context context = null;
	KmqClientStub service = null;
	LinkedList<PullTask> taskQueue = new LinkedList<PullTask>();
	private PullThread pullThread = null;
	
	public PullServiceHandler(){
		context = KApplication.getInstance();
		service = new KmqClientStub("common_service");
	}
	
	public void addFileTask(String ip, String localFile, String remoteFile){
		PullTask task = new PullTask(this);
		task.ip = ip;
		task.localFile = localFile;
		task.remoteFile = remoteFile;
		
		Logger.info("KMQPullServiceHandler", "[addFileTask] ip=" + ip + ", localFile=" + localFile + ", remoteFile=" + remoteFile);
		// notify wakes a worker idling in its 10-second wait. ensurePullThread then replaces a
		// worker that has already exited after finding the queue idle.
		synchronized(taskQueue){
			taskQueue.addLast(task);
			taskQueue.notify();
			ensurePullThread();
		}
	}

	public void addPackTask(String ip, String packageName, String remoteFile){
		PullTask task = new PullTask(this);
		task.ip = ip;
		task.packageName = packageName;
		task.remoteFile = remoteFile;
		
		Logger.info("KMQPullServiceHandler", "[addPackTask] ip=" + ip + ", packageName=" + packageName + ", remoteFile=" + remoteFile);
		synchronized(taskQueue){
			taskQueue.addLast(task);
			taskQueue.notify();
			ensurePullThread();
		}
	}
	
	/**
	 * Starts a fresh PullThread when there is none or the previous one has cleared its running
	 * flag; the old thread object is simply dropped.
	 */
	public void ensurePullThread() {
		if (pullThread == null || !pullThread.isRunning()) {
			pullThread = new PullThread(PullServiceHandler.this);
			pullThread.start();
		}
	}
	
	/**
	 * Returns the path of a cached JPEG of the app icon for packageName, creating it on first
	 * request. An existing file is returned as is without redrawing, and null comes back when the
	 * package lookup or rendering fails.
	 */
	final String makeIconByPackageName(String packageName){
		FileOutputStream fos = null;
		String iconTempPath = StoragePaths.getIconTempDir(100) + "/" + PullServiceHandler.toIconFileName(packageName);
		File iconFile = new File(iconTempPath);
		boolean fileInited = iconFile.exists();
		if (!fileInited) {
			iconFile.getParentFile().mkdirs();
			try {
				PackageManager pm = context.getPackageManager();
				ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
				if (appInfo == null) {
					return null;
				}
				Drawable appIcon = pm.getApplicationIcon(appInfo);
				Bitmap bmExternal = Bitmap.createBitmap(appIcon.getIntrinsicWidth(), appIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_4444);
				// render the icon into the bitmap before saving it
				Canvas canvas = new Canvas(bmExternal);
				appIcon.setBounds(0, 0, appIcon.getIntrinsicWidth(), appIcon.getIntrinsicHeight());
				appIcon.draw(canvas);
				fos = new FileOutputStream(iconFile);
				// Quality 100. A false return from compress is turned into an exception so the
				// catch deletes the partial file.
				if (!bmExternal.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
					throw new IOException("compress failed");
				}
				fos.flush();
				fos.close();
			} catch (Exception e) {
				Logger.error("KMQPullServiceHandler", "[makeIconByPackageName]"+ " Failed to make icon => " + packageName);
				iconFile.delete();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}
			// Re-checks the disk so a failed write yields null instead of a path to a missing
			// file.
			if (!new File(iconTempPath).exists()) {
				return null;
			}
		}
		return iconTempPath;
	}

	private static String toIconFileName(String name){
		return "_" + name;
	}

}
