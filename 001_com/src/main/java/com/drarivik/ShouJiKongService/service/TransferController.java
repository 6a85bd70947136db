/*
 * Serves the transfer operations that IPC clients call, passing each one to the single
 * TransferTask kept in service.transferSession. startTransfer() replaces that session with a new
 * task built from the application's transfer file list; the other methods act on or query whatever
 * session is current. Every method here holds this controller's lock while it touches the session,
 * so a replacement cannot interleave with another call made through this controller. With no
 * session, queries fall back to fixed defaults: null names and paths, zero counts and rates, not
 * cancelled and not transferring.
 */
package com.drarivik.ShouJiKongService.service;

import com.drarivik.ShouJiKongService.KApplication;
import com.drarivik.ShouJiKongService.bean.TransferFileBean;
import com.drarivik.common.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 传输服务的功能实现，客户端通过IPC调用本类中的接口使用传输服务的功能
 * 
 */
public final class TransferController extends IKTransferStub {
	final KTransferService service;

	/**
	 * 构造函数
	 * @param service 所属的服务
	 */
	public TransferController(KTransferService service) {
		this.service = service;
	}

	@Override
	public final boolean startTransfer(String deviceName, String serverIp, String thumbFile) {
		List<TransferFileBean> list = KApplication.getTransferFileList();
		Logger.debug("KTransfer",
				"[startTransfer] serverName=" + deviceName + ", serverIp="
						+ serverIp + ", totalFiles=" + (list != null ? list.size() : 0));
		
		synchronized (this) {
			// Reset before the new session is created, so the value from the previous session is
			// cleared.
			service.lastProgress  = -1;
			
			// A current session is stopped and dropped before the new one is created, so this path
			// never leaves two tasks referenced by the service.
			if (service.transferSession != null) {
				service.transferSession.stop();
				service.transferSession = null;
			}
			service.transferSession = new TransferTask(this.service, service.serviceContext, deviceName, serverIp, thumbFile, list);

			// The task is started while the lock is held, so no other controller call can reach it
			// until startTransfer() returns.
			service.transferSession.startTransfer();
		}
		// Always true. Errors raised inside startTransfer() are not reflected here.
		return true;
	}
	
	@Override
	public final void retry() {
		synchronized (this){
			Logger.debug("KTransfer", "[retryTransfer]");
			if (service.transferSession != null) {
				service.transferSession.retry();
			}
		}
	}
	
	/**
	 * 中止传输任务
	 */
	@Override
	public final void pause() {
		synchronized (this) {
			// pause() and cancel() both call stop(). Neither clears service.transferSession, so
			// later queries still read the stopped task.
			if (service.transferSession != null) {
				Logger.debug("KTransfer", "[stopTransfer]");
				service.transferSession.stop();
			}
		}
	}
	
	/**
	 * 获取传输会话执行时连接的服务端（PC端）名称
	 */
	@Override
	public final String getDeviceName() {
		synchronized (this) {
			return service.transferSession != null ? service.transferSession.getServerName() : null;
		}
	}	
	
	/**
	 * The IP of the PC the transfer session sends to.
	 */
	@Override
	public final String getServerIp() {
		synchronized (this) {
			return service.transferSession != null ? service.transferSession.getServerIp() : null;
		}
	}
	
	/**
	 * 获取传输会话当前总体进度
	 */
	@Override
	public final int getProgress() {
		synchronized (this) {
			return service.transferSession != null ? service.transferSession.getPercent() : 0;
		}
	}
	
	/**
	 * The number of files done in the task queue, sent or failed.
	 */
	@Override
	public final int getDoneCount() {
		synchronized (this) {
			return service.transferSession != null ? service.transferSession.getDoneCount() : 0;
		}
	}

	/**
	 * 获取任务队列的总文件数量
	 */
	@Override
	public final int getTotalCount() {
		synchronized (this) {
			return service.transferSession != null ? service.transferSession.getTotalCount() : 0;
		}
	}

	@Override
	public final long getSpeed() {
		synchronized (this) {
			return service.transferSession != null ? service.transferSession.getSpeed()  : 0;
		}
	}
	
	@Override
	public final boolean isFinished() {
		synchronized (this) {
			// True when there is no session.
			return service.transferSession != null ? service.transferSession.isFinished()  : true;
		}
	}

	@Override
	public final long getTransferredBytes() {
		synchronized (this) {
			return service.transferSession != null ? service.transferSession.getTransferredBytes() : 0;
		}
	}	
	
	/**
	 * 获取当前传输服务已经传输的时间
	 */
	@Override
	public final long getElapsedTime() {
		synchronized (this) {
			// Integer.MAX_VALUE when there is no session.
			return service.transferSession != null ? service.transferSession.getElapsedTime() : Integer.MAX_VALUE;
		}
	}
	
	/**
	 * 查询传输服务是否已经取消
	 */
	@Override
	public final boolean isCancelled() {
		synchronized (this) {
			return service.transferSession != null ? service.transferSession.isCancelled() : false;
		}
	}
	
	/**
	 * 异步将传输任务历史保存到数据库中
	 */
	@Override
	public final void saveHistory() {
		synchronized (this) {
			if (service.transferSession != null) {
				// The session is handed to a new SaveDBTask thread, so the database write happens
				// after this method returns and uses the task's values as they are at that time.
				new SaveDBTask(this.service, service.transferSession).start();
			}
		}
	}
	/**
	 * 将已完成传输的文件保存到历史记录中
	 */
	@Override
	public final void saveDoneHistory() {
		synchronized (this) {
			if (service.transferSession != null) {
				// Example: two DONE files of 100 and 200 bytes plus one failed file give a
				// two-item outList and a totalBytes of 300.
				long startTime = service.transferSession.getStartTime();
				String name = service.transferSession.getServerName();
				long totalBytes = 0;
				List<TransferFileBean> fileList = KApplication.getTransferFileList();
				List<TransferFileBean> outList = new ArrayList<TransferFileBean>();
				for (int i = 0; fileList != null && i < fileList.size(); i++) {
					TransferFileBean bean = fileList.get(i);
					// Only DONE files are recorded. totalBytes sums their sizes and is passed
					// for both of the last two arguments.
					if(bean.getState() == TransferFileBean.STATE.DONE) {
						outList.add(bean);
						totalBytes += bean.getTotalBytes();
					}
				}
				
				// Nothing is written when no file is DONE, and this includes a null or empty list.
				if (outList.size() != 0) {
					service.addHistory(startTime, name, outList, totalBytes, totalBytes);
				}
			}
		}
	}
	
	@Override
	public final String getCurrentPath() {
		synchronized (this) {			 
			// Returns the thumbnail path the PC gave for this transfer.
			return service.transferSession != null ? service.transferSession.getThumbFile() : null;
		}
	}

	@Override
	public final void resume() {
		synchronized (this) {			 
			// resume() and retry() go straight to the current session; with no session they do
			// nothing.
			if (service.transferSession != null) {
				service.transferSession.resume();
			}
		}
	}
	
	@Override
	public final void cancel() {
		synchronized (this) {
			if (service.transferSession != null) {
				service.transferSession.stop();
			}
		}
	}
	
	/**
	 * 检查传输服务是否处于传输过程中
	 */
	@Override
	public final boolean isTransferring() {
		synchronized (this) {
			return service.transferSession != null ? service.transferSession.isTransferring() : false;
		}
	}
}
