/*
 * Watches a path with FileObserver and forwards each event to a private HandlerThread. The
 * thread's callback reports DELETE and DELETE_SELF events, with the path and current time, to the
 * auto-installer InstallReporter, and ignores other events. startWatching must run before events
 * arrive, because it creates the handler that onEvent posts to.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.download;

import android.os.FileObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.drarivik.stat.InstallReporter;
import com.drarivik.stat.ReportManager;

public class FileEventWatcher extends FileObserver{

	private Handler handler = null;
	private HandlerThread handlerThread = null;
	
	Handler.Callback callback = new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			try{
				InstallReporter autouInstallerStatH= ReportManager.getInstance().getReporter(ReportManager.AUTO_INSTALLER, "", (byte)0);
				String path=(String)msg.obj;
				switch(msg.what){
				case FileObserver.DELETE:
					if(null!=autouInstallerStatH){
						autouInstallerStatH.report("qa", "1", "DELETE", path, "time:"+System.currentTimeMillis());
					}
					break;
				case FileObserver.DELETE_SELF:
					if(null!=autouInstallerStatH){
						autouInstallerStatH.report("qa", "2", "DELETE_SELF", path, "time:"+System.currentTimeMillis());
					}
					break;
				}
			}catch(Throwable e){}
			
			// Any reporting error has already been swallowed, and the message is always marked
			// handled.
			return true;
		}
		
	};
	
	public FileEventWatcher(String path){
		super(path);
		handlerThread = new HandlerThread("FileObserverHandle");
	}
	
	@Override
	public void startWatching(){
		// A HandlerThread cannot be started twice, so a thread left over from an earlier start is
		// quit and replaced.
		if(handlerThread.getState()!=Thread.State.NEW){
			handlerThread.quit();
			handlerThread = new HandlerThread("FileObserverHandle");
		}
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper(), callback);
		super.startWatching();
	}
	
	@Override
	public void stopWatching(){
		super.stopWatching();
		handlerThread.quit();
	}
	
	@Override
	public void onEvent(int event, String path) {
		// Masking with ALL_EVENTS strips extra flag bits so the codes match the DELETE and
		// DELETE_SELF cases.
		handler.obtainMessage(event & FileObserver.ALL_EVENTS,path).sendToTarget();
	}

}
