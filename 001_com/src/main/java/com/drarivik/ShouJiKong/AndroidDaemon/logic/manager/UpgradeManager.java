/*
 * Queues upgrade checks and sends them one at a time as AppListRequest posts. enqueue records a
 * task and sends it at once only when nothing is in flight and the queue is not paused; otherwise
 * the task waits in pending without a request. When a reply arrives, onResult lowers the in-flight
 * count, removes the matching task by sequence number, dispatches the next unsent task, and posts
 * the callback through UiInstance for UpgradeHandler. pending also serves as the lock for the
 * queue and the counter.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import android.os.Message;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.ResponseListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpgradeManager
	implements ResponseListener
{

	private static UpgradeManager instance = null;
	/**
	 * Holds both the waiting tasks and the one in flight. A task leaves the list only when its
	 * reply arrives.
	 */
	private LinkedList<QueuedRequest> pending = new LinkedList<QueuedRequest>();
	private int inFlight = 0;
	private int nextSeq = 0;
	private boolean paused = false;
	private UpgradeHandler handler = new UpgradeHandler(this);
	public static synchronized UpgradeManager getInstance()
	{
		if(instance == null)
			instance = new UpgradeManager();
		return instance;
	}

	public void enqueue(UpgradeCallback callback, ArrayList<AppInfo> packages)
	{
		// Null or empty lists are ignored without using up a sequence number.
		if(packages == null || packages.size() <= 0)
			return;
		synchronized(pending)
		{
			QueuedRequest task = new QueuedRequest(this);
			task.seqNo = nextSeq++;
			task.packages = packages;
			task.callback = callback;
			// only one request is sent at a time; the rest wait in the queue
			if(inFlight >= 1 || paused)
			{
				pending.add(task);
				return;
			}
			task.request = new AppListRequest();
			task.request.setPackages(packages);
			String requestJson = buildRequestJson(packages);
			// If building the body fails, the error is logged and the task is neither sent nor
			// queued.
			if(requestJson != null && requestJson.length() > 0)
			{
				task.request.post(this, task.seqNo, requestJson);
				inFlight++;
				pending.add(task);
			} else
			{
				Logger.error("AppUpgradeManager", "data error!");
			}
		}
	}

	/**
	 * Builds {"data":[...]} with one object per non-null package. Each object always holds pkName
	 * and versionCode, and adds sign, md5 and version only when they are non-empty. On any
	 * exception it returns the empty string, which callers treat as failure.
	 */
	private String buildRequestJson(ArrayList<AppInfo> list)
	{
		String postString = "";
		try
		{
			JSONArray array = new JSONArray();
			AppInfo appInfo;
			for(Iterator it = list.iterator(); it.hasNext();)
			{
				appInfo = (AppInfo)it.next();
				if(appInfo != null)
				{
					JSONObject temp = new JSONObject();
					temp.put("pkName", appInfo.getPkname());
					temp.put("versionCode", appInfo.getVersioncode());
					if(!TextUtils.isEmpty(appInfo.getSignatureSha1()))
						temp.put("sign", appInfo.getSignatureSha1());
					if(!TextUtils.isEmpty(appInfo.getMD5()))
						temp.put("md5", appInfo.getMD5());
					if(!TextUtils.isEmpty(appInfo.getVersion()))
						temp.put("version", appInfo.getVersion());
					array.put(temp);
				}
			}

			JSONObject all = new JSONObject();
			all.put("data", array);
			Logger.error("AppUpgradeManager", (new StringBuilder()).append("post data is:").append(list.size()).toString());
			postString = all.toString();
		}
		catch(Exception e)
		{
			Logger.logException("AppUpgradeManager", e);
		}
		return postString;
	}

	/**
	 * Called with pending locked. Sends the first task whose request is still null and then stops.
	 * A task whose body comes out empty keeps its new request object, so later passes skip it.
	 */
	private void dispatchNext()
	{
		if(paused)
			return;
		QueuedRequest task;
		for(Iterator it = pending.iterator(); it.hasNext();)
		{
			task = (QueuedRequest)it.next();
			if(task != null && task.request == null)
			{
				task.request = new AppListRequest();
				task.request.setPackages(task.packages);
				String postJson = buildRequestJson(task.packages);
				if(postJson != null && postJson.length() > 0)
				{
					task.request.post(this, task.seqNo, postJson);
					inFlight++;
					return;
				}
			}
		}

	}

	private QueuedRequest findTask(int seq, boolean remove)
	{
		LinkedList<QueuedRequest> tasks = pending;
		for(Iterator it = tasks.iterator(); it.hasNext();)
		{
			QueuedRequest task = (QueuedRequest)it.next();
			if(task != null && seq == task.seqNo)
			{
				if(remove)
					tasks.remove(task);
				return task;
			}
		}

		return null;
	}

	public void pause()
	{
		paused = true;
		Logger.debug("AppUpgradeManager", "upgrade get pause!");
	}

	public void resume()
	{
		paused = false;
		Logger.debug("AppUpgradeManager", (new StringBuilder()).append("upgrade get resume!, sendedNum is:").append(inFlight).toString());
		// Dispatches only if nothing is in flight; otherwise the next reply's onResult does it.
		if(inFlight <= 0)
		{
			Logger.debug("AppUpgradeManager", "iamge get resume!");
			synchronized(pending)
			{
				dispatchNext();
			}
		}
	}

	@Override
	public void onResult(int sequence, Response response)
	{
		// A null response returns before the counter or the queue is touched.
		if(response == null)
			return;
		QueuedRequest task = null;
		synchronized(pending)
		{
			// The count is clamped at 0 in case more replies arrive than were sent.
			inFlight--;
			if(inFlight < 0)
				inFlight = 0;
			task = findTask(sequence, true);
			dispatchNext();
		}
		if(task != null)
		{
			if(task.callback == null)
				return;
			// Tasks without a callback end here silently. Others are posted with what 0, which
			// matches the case in UpgradeHandler.
			Message msg = new Message();
			msg.what = 0;
			UpgradeResult tmpResult = new UpgradeResult(this);
			tmpResult.callback = task.callback;
			tmpResult.packages = task.packages;
			tmpResult.response = response;
			msg.obj = tmpResult;
			UiInstance.getInstance().postMessage(msg, handler);
		} else
		if(ResponseCode.Canced != response.getResponseCode())
			Logger.debug("AppUpgradeManager", "error, Unexpected!");
	}

	@Override
	public void onStateChange(int sequence, int state, long downloaded, long total)
	{
	}


}
