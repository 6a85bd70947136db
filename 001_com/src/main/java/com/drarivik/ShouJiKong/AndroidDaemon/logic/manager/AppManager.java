/*
 * Queues network requests described by IAppMsg objects, sends them through AppMsgRequest with at
 * most four in flight, and hands each outcome back to its ResultCallback through ActionDispatcher
 * and ResultHandler. Requests for a view and action pair already in the queue are not queued
 * again. A request is either sent at once or held in pendingTasks with no request object until
 * sendNext starts it. onResult and onStateChange find the task by the sequence number given at
 * send time, adjust sentCount, start the next waiting task and wrap the outcome for the handler.
 * loadFromCache can answer from a recent cached JSON file instead of the network.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ThreadPoolManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.CacheStorage;
import com.drarivik.ShouJiKong.AndroidDaemon.db.DbModelStore;
import com.drarivik.ShouJiKong.AndroidDaemon.db.model.CacheEntry;
import com.drarivik.ShouJiKong.AndroidDaemon.db.model.IDBModel;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.ResponseListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IAppMsg;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request.RequestFactory;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ActionDispatcher;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class AppManager implements ResponseListener {
	private static AppManager instance = null;
	/**
	 * Holds both sent tasks, whose request is set, and waiting tasks, whose request is null. Sent
	 * tasks are appended at the end and waiting tasks are inserted at the front. After
	 * construction, this list, sentCount and taskSeq are changed only while its lock is held.
	 */
	private LinkedList<PendingRequest> pendingTasks;
	/**
	 * Number of sent tasks that have not finished or been cancelled. Every decrement is clamped so
	 * it never goes below zero.
	 */
	private int sentCount;
	/**
	 * Increases by one per queued task and is passed to send as the attempt number, which is how
	 * onResult and onStateChange find the task again.
	 */
	private int taskSeq;
	/**
	 * While true, enqueue only queues and sendNext starts nothing.
	 */
	private boolean paused;
	private ResultHandler handler;

	private AppManager() {
		this.pendingTasks = new LinkedList();
		this.sentCount = 0;
		this.taskSeq = 0;
		this.paused = false;
		this.handler = new ResultHandler(this);
	}

	/**
	 * Creates the single instance lazily on first call; the method itself is also synchronized.
	 */
	public static synchronized AppManager getInstance() {
		if (instance == null) {
			synchronized (AppManager.class) {
				if (instance == null) {
					instance = new AppManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Same as loadImageWithParams with no parameters.
	 */
	public void loadImage(int viewId, ResultCallback callback, int index) {
		HashMap params = null;
		IAppMsg msg = RequestFactory.create(viewId, index, params);
		submitRequest(msg, callback);
	}

	public void loadImageWithParams(int viewId, ResultCallback callback,
			int index, HashMap params) {
		IAppMsg msg = RequestFactory.create(viewId, index, params);
		submitRequest(msg, callback);
	}

	/**
	 * Null messages and negative view ids are dropped without any callback; everything else goes
	 * through enqueue under the queue lock.
	 */
	public void submitRequest(IAppMsg msg, ResultCallback callback) {
		if (msg == null) {
			return;
		}

		if (msg.getViewId() < 0) {
			return;
		}

		synchronized (this.pendingTasks) {
			enqueue(msg, callback);
		}
	}
	
	/**
	 * Runs the request on the calling thread with attempt 0, bypassing the queue, the in-flight
	 * limit and deduplication; returns null for a null message or a negative view id.
	 */
	public Response requestSync(IAppMsg msg) {
		if (msg == null) {
			return null;
		}

		if (msg.getViewId() < 0) {
			return null;
		}

		AppMsgRequest request = new AppMsgRequest();
		return request.request(msg, 0);
	}

	final boolean tryCache(int viewId, ResultCallback callback, int index,
			HashMap params) {
		IAppMsg msg = RequestFactory.create(viewId, index, params);
		return loadFromCache(msg, callback);
	}

	/**
	 * Returns true when no new send is needed. That is the case when a task with the same view and
	 * action is already queued, whose callback is then replaced, or when a cache file for the URL
	 * is fresh enough. With a null callback, a fresh file alone returns true without being read.
	 * Otherwise the file is parsed with msg.handleData and delivered as a result message.
	 */
	public boolean loadFromCache(IAppMsg msg, ResultCallback callback) {
		if (msg == null) {
			return false;
		}
		boolean finished = false;
		synchronized (this.pendingTasks) {
			finished = updateCallback(msg, callback);
		}
		if (finished) {
			return true;
		}

		if (!msg.getIsUseCache()) {
			return false;
		}
		String url = msg.getUrl();
		if ((url == null) || (url.length() <= 0)) {
			return false;
		}
		CacheStorage cacheStorage = CacheStorage.getInstance();
		String filePath = cacheStorage.getJsonCachePath(url);
		if ((filePath == null) || (filePath.length() <= 0)) {
			return false;
		}
		File file = new File(filePath);
		if ((file == null) || (!file.exists())) {
			return false;
		}
		// Math.abs counts a timestamp in the future by its distance too; a file written 90 s ago
		// gives 90000 and is used, one written 3 min ago gives 180000 and is rejected.
		long time = Math.abs(file.lastModified() - System.currentTimeMillis());
		Logger.logDebug("test11", "file:" + time / 60000L);
		// cached data is only used while it is at most two minutes old
		if (time > 120000L) {
			return false;
		}

		if (callback == null) {
			Logger.logDebug("test11", "true");
			return true;
		}
		CacheEntry entry = new CacheEntry();
		entry.setUrl(url);
		try {
			long btime = System.currentTimeMillis();
			DbModelStore.getInstance().readModel(entry,
					IDBModel.InputType.Input_From_File);
			long etime = System.currentTimeMillis();
			Logger.logDebug("AppManager", "time cost: " + (etime - btime));
			if ((entry.getPath() == null) || (entry.getPath().length() <= 0)
					|| (entry.getBytes() == null)) {
				return false;
			}

			byte[] data = entry.getBytes();
			if ((data == null) || (callback == null)) {
				return false;
			}
			Response response = new Response();
			// UnsupportedEncodingException is an IOException, so a decoding failure also ends in
			// the catch below and returns false.
			response.setBody(new String(data, "UTF-8"));
			response.setResponseCode(Response.ResponseCode.Succeed);
			Object data2 = msg.handleData(response.getBody());
			response.setData(data2);

			// what is left at its default of 0, so ResultHandler treats this as a result, the same
			// as one delivered by onResult.
			Message msg2 = new Message();
			msg2.arg1 = 0;
			ResultMessage obj = new ResultMessage(this);
			obj.callback = callback;
			obj.viewId = msg.getViewId();
			obj.actionId = msg.getActionId();
			obj.response = response;
			msg2.obj = obj;
			ActionDispatcher.getInstance().dispatch(msg2, this.handler);
		} catch (IOException e) {
			Logger.logException("AppManager", e);
			return false;
		}
		return true;
	}

	/**
	 * Runs the cache check and the file read on the thread pool, so the caller never blocks on
	 * disk.
	 */
	public void loadImageAsync(int viewId, ResultCallback callback, int index,
			HashMap params) {
		ThreadPoolManager.getInstance().getExecutor()
				.submit(new RequestTask(this, viewId, callback, index, params));
	}

	/**
	 * Walks the list with a manual index: a removal leaves i unchanged and shrinks count instead.
	 * A sent task whose cancel() returns false stays queued and still completes through onResult.
	 */
	public void cancelRequests(int viewId) {
		synchronized (this.pendingTasks) {
			int count = this.pendingTasks.size();
			for (int i = 0; i < count;) {
				PendingRequest task = this.pendingTasks.get(i);
				if ((task == null) || (task.msg.getViewId() != viewId)) {
					i++;
					continue;
				}
				// a waiting task was never sent: drop it without touching sentCount
				if (task.request == null) {
					this.pendingTasks.remove(i);
					count--;
					continue;
				}
				if (!task.request.cancel()) {
					i++;
					continue;
				}
				this.pendingTasks.remove(i);
				Logger.logDebug("AppManager", "cancel get image request!");
				this.sentCount -= 1;
				if (this.sentCount < 0) {
					this.sentCount = 0;
				}
				count--;
			}
		}
	}

	/**
	 * Same as cancelRequests but only removes tasks whose view id and action id both match.
	 */
	public void cancelRequestsByAction(int viewId, int actionId) {
		synchronized (this.pendingTasks) {
			int count = this.pendingTasks.size();
			for (int i = 0; i < count;) {
				PendingRequest task = this.pendingTasks.get(i);
				if ((task == null) || (task.msg.getViewId() != viewId)
						|| (task.msg.getActionId() != actionId)) {
					i++;
					continue;
				}
				// a waiting task was never sent: drop it without touching sentCount
				if (task.request == null) {
					this.pendingTasks.remove(i);
					count--;
					continue;
				}
				if (!task.request.cancel()) {
					i++;
					continue;
				}
				this.pendingTasks.remove(i);
				Logger.logDebug("AppManager", "cancel get image request!");
				this.sentCount -= 1;
				if (this.sentCount < 0) {
					this.sentCount = 0;
				}
				count--;
			}
		}
	}

	/**
	 * A duplicate of a queued view and action pair is ignored, and its callback is not stored.
	 * This differs from loadFromCache, which replaces the callback.
	 */
	private void enqueue(IAppMsg msg, ResultCallback callback) {
		int viewId = msg.getViewId();
		int actionId = msg.getActionId();

		if (hasPending(viewId, actionId)) {
			return;
		}

		Logger.logDebug("AppManager", "task count is:"
				+ this.pendingTasks.size() + ", sendedNum is:" + this.sentCount);

		PendingRequest task = new PendingRequest(this);
		task.msg = msg;
		task.seq = (this.taskSeq++);
		task.callback = callback;
		// at most four requests are in flight at the same time
		if ((this.sentCount < 4) && (!this.paused)) {
			task.request = new AppMsgRequest();
			task.request.send(this, msg, task.seq);
			this.sentCount += 1;
			this.pendingTasks.add(task);
		} else {
			// sendNext scans from the head for the first unsent task, so inserting at the front
			// makes the most recently queued waiting task the next one sent.
			this.pendingTasks.add(0, task);
		}
	}

	/**
	 * Returns true on any view and action match, even when callback is null and nothing is
	 * replaced.
	 */
	private boolean updateCallback(IAppMsg msg, ResultCallback callback) {
		Iterator it = this.pendingTasks.iterator();
		while (it.hasNext()) {
			PendingRequest task = (PendingRequest) it.next();
			if ((task == null) || (task.msg.getActionId() != msg.getActionId())) {
				continue;
			}
			if (msg.getViewId() != task.msg.getViewId()) {
				continue;
			}
			if (callback != null) {
				task.callback = callback;
			}
			return true;
		}
		return false;
	}

	private boolean hasPending(int viewId, int actionId) {
		Iterator it = this.pendingTasks.iterator();
		while (it.hasNext()) {
			PendingRequest task = (PendingRequest) it.next();
			if ((task != null) && (task.msg.getActionId() == actionId)) {
				int viewId2 = task.msg.getViewId();
				if (viewId == viewId2) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Starts at most one waiting task per call and does not read sentCount. Each finished response
	 * frees one slot and fills at most one.
	 */
	private void sendNext() {
		if (this.paused) {
			return;
		}
		Iterator it = this.pendingTasks.iterator();
		while (it.hasNext()) {
			PendingRequest task = (PendingRequest) it.next();
			if ((task == null) || (task.request != null)) {
				continue;
			}

			task.request = new AppMsgRequest();
			task.request.send(this, task.msg, task.seq);
			this.sentCount += 1;
			break;
		}
	}

	/**
	 * attempts is compared with the task's seq; onStateChange passes false so the still-running
	 * task stays queued.
	 */
	private PendingRequest removeTask(int attempts, boolean isRemove) {
		if (this.pendingTasks != null) {
			Iterator it = this.pendingTasks.iterator();
			while (it.hasNext()) {
				PendingRequest task = (PendingRequest) it.next();
				if ((task != null) && (attempts == task.seq)) {
					if (isRemove) {
						this.pendingTasks.remove(task);
					}
					return task;
				}
			}
		}
		return null;
	}

	@Override
	public void onResult(int attempts, Response response) {
		PendingRequest task = null;
		if (response == null) {
			return;
		}

		synchronized (this.pendingTasks) {
			if (Response.ResponseCode.Canced == response.getResponseCode()) {
				sendNext();
			} else {
				this.sentCount -= 1;
				if (this.sentCount < 0) {
					this.sentCount = 0;
				}
				task = removeTask(attempts, true);
				sendNext();
			}
		}
		if (task != null) {
			if (task.callback == null) {
				return;
			}
			Message msg = new Message();
			msg.what = 0;
			ResultMessage obj = new ResultMessage(this);
			obj.callback = task.callback;
			obj.viewId = task.msg.getViewId();
			obj.actionId = task.msg.getActionId();
			obj.response = response;
			msg.obj = obj;
			ActionDispatcher.getInstance().dispatch(msg, this.handler);
		} else if (Response.ResponseCode.Canced != response.getResponseCode()) {
			Logger.logDebug("AppManager", "error, Unexpected!");
		}
	}

	/**
	 * RequestState is filled crosswise: request gets the callback, attempts the view id and index
	 * the action id, which is the order ResultHandler reads them back in.
	 */
	@Override
	public void onStateChange(int status, int attempts, long createdAt,
			long updatedAt) {
		PendingRequest task = null;
		synchronized (this.pendingTasks) {
			task = removeTask(attempts, false);
		}
		if (task != null) {
			if (task.callback == null) {
				return;
			}
			Message msg = new Message();
			msg.what = 1;
			RequestState obj = new RequestState(this);
			obj.request = task.callback;
			obj.attempts = task.msg.getViewId();
			obj.index = task.msg.getActionId();
			obj.status = status;
			obj.createdAt = createdAt;
			obj.updatedAt = updatedAt;
			msg.obj = obj;
			ActionDispatcher.getInstance().dispatch(msg, this.handler);
		} else {
			Logger.logDebug("AppManager", "error, Unexpected!");
		}
	}
}
