/*
 * Queues file downloads made with FileSaveRequest and reports each result and progress to its
 * JarCallback through JarHandler. fetchJar sends a new task at once only when none is counted as
 * running. Otherwise the task waits with no request object until onResult frees the slot and
 * sendNext starts the first waiting task from the head. Changes to the task list and to sentNum
 * are made while holding the list's lock, and callback messages are dispatched after the lock is
 * released.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.ResponseListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;

import java.io.File;
import java.util.LinkedList;

public class JarManager implements ResponseListener{

	private static JarManager instance = null;

	/**
	 * Waiting tasks are inserted at the head and sent ones appended. Example: with task A running,
	 * fetching B and then C gives [C, B, A], and C is sent next.
	 */
	private LinkedList<JarTask> tasks = new LinkedList<JarTask>();
	/**
	 * Tasks sent and not yet answered; a new task is sent directly only while this is 0, and it is
	 * clamped at zero when lowered.
	 */
	private int sentNum = 0;
	private int nextId = 0;
	/**
	 * While true, new tasks only queue and sendNext starts nothing.
	 */
	private boolean paused = false;
	
	private JarHandler handler;

	private JarManager() {
		handler = new JarHandler(this);
	}

	public static synchronized JarManager getInstance() {
		if (instance == null) {
			synchronized (JarManager.class) {
				if (instance == null) {
					instance = new JarManager();
				}
			}
		}

		return instance;
	}

	public void fetchJar(JarCallback callback, String strUrl, File file) {
		// A blank url is dropped; the url is both the download address and the duplicate key.
		if (!StringUtil.isBlank(strUrl)) {
			synchronized (tasks) {
				enqueueJarTask(callback, strUrl, file);
			}
		}
	}

	/**
	 * 尝试分发jar下载任务，如果成功则添加到请求列表尾部，否则插入列表头部等待
	 */
	private void enqueueJarTask(JarCallback callback, String strUrl, File file) {
		if (isDuplicateTask(strUrl)) {
			return;
		}

		Logger.debug("JarManager", "task count is:" + tasks.size() + ", sendedNum is:" + sentNum);
		JarTask task = new JarTask(this);
		task.id = nextId ++;
		task.url = strUrl;
		task.file = file;
		task.callback = callback;
		if (sentNum < 1 && !paused) {
			task.request = new FileSaveRequest();
			task.request.setUrl(strUrl);
			task.request.setFile(file);
			task.request.send2(this, false, task.id, null);
			++sentNum;

			tasks.add(task);
		}else{
			tasks.add(0 , task);
		}
	}

	/**
	 * 遍历jar下载请求列表，以判别重复
	 */
	private boolean isDuplicateTask(String strTag) {
		for (JarTask request : tasks) {
			// The match is an exact string match on url only, and the target file is not compared,
			// so a second fetch of the same url to another file is dropped.
			if (request != null && request.url.compareTo(strTag) == 0) {
				Logger.info("JarManager", request.url);
				return true;
			}
		}
		return false;
	}

	/**
	 * 继续下一个请求
	 */
	private void sendNext() {
		if (paused) {
			return;
		}

		// Sends the first task that has no request object; one call fills one slot.
		for (JarTask task : tasks) {
			if (null == task || null != task.request) {
				continue;
			}
			
			task.request = new FileSaveRequest();
			task.request.setFile(task.file);
			task.request.setUrl(task.url);
			task.request.send2(this, false, task.id, null);
			++sentNum;
			
			break;
		}
	}

	/**
	 * 从异步请求列表中取得一个异步请求
	 */
	private JarTask findTask(int id, boolean remove) {
		if (tasks != null) {
			for (JarTask task : tasks) {
				if (null != task && id == task.id) {
					// The loop returns right after removing, so iteration does not continue over
					// the changed list; null means no id matched.
					if (remove)
						tasks.remove(task);
					
					return task;
				}
			}
		}

		return null;
	}

	@Override
	public void onResult(int nExtra, Response response) {
		if (response == null) {
			return;
		}
		
		JarTask task = null;
		
		synchronized (tasks) {
			// A cancelled task is uncounted and removed but not reported; then sendNext is tried.
			if (ResponseCode.Canced == response.getResponseCode()) {
				--sentNum;
				if (sentNum < 0)
					sentNum = 0;

				findTask(nExtra, true);
				task = null;
				sendNext();
			
			} else {
				// A finished or failed task leaves the list and frees the slot before the next
				// waiting task is sent.
				--sentNum;
				if (sentNum < 0)
					sentNum = 0;

				task = findTask(nExtra, true);
				sendNext();
			}
		}
		
		// The callback is reached outside the lock, through a what 0 JarResultMessage handed with
		// JarHandler to UiInstance.
		if (null != task) {
			if (null != task.callback) {
				Message message = new Message();
				// 0: 下载结果
				message.what = 0;
				
				JarResultMessage msg = new JarResultMessage(this);
				msg.callback = task.callback;
				msg.url = task.url;
				msg.response = response;
				
				message.obj = msg;
				UiInstance.getInstance().dispatchMessage(message, handler);
			}
		
		} else {
			if (ResponseCode.Canced != response.getResponseCode())
				Logger.debug("JarManager", "error, Unexpected!");
		}
	}

	@Override
	public void onStateChange(int newState, int nExtra, long sent, long total) {
		JarTask task = null;
		
		synchronized (tasks) {
			// The task is looked up without removal, and its state and its sent and total counts
			// are forwarded as a what 1 message.
			task = findTask(nExtra, false);
		}
		
		if (null != task) {
			if (null != task.callback) {
				Message message = new Message();
				// 1: 状态变化
				message.what = 1;
				
				JarStateMessage msg = new JarStateMessage(this);
				msg.callback = task.callback;
				msg.url = task.url;
				msg.state = newState;
				msg.downloaded = sent;
				msg.total = total;
				
				message.obj = msg;
				UiInstance.getInstance().dispatchMessage(message, handler);
			}
		
		} else {
			Logger.debug("JarManager", "error, Unexpected!");
		}
	}
}
