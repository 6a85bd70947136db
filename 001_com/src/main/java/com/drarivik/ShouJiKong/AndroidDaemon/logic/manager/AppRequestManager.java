/*
 * Singleton that queues network requests built from view and action ids, keeps at most four new
 * sends in flight through enqueueRequest, serves results from a JSON file cache, and hands results
 * back to the caller through ActionDispatcher and RequestMessageHandler. The submit methods build
 * an IAppMsg through RequestFactory and enqueue it under the requestQueue lock, which also guards
 * sentCount. The manager is itself the DownloadCallback that AppMsgRequest reports to, so onResult
 * frees a slot, removes the entry and starts the next waiting one. Cache reads run either on the
 * caller's thread or on the thread pool through CachedLoadTask and AsyncMessageTask. Results and
 * progress are wrapped in ResultMessage or StateChangeMessage, with what set to 0 or 1 for the
 * handler.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppLog;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ThreadPoolManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.CacheStorage;
import com.drarivik.ShouJiKong.AndroidDaemon.db.DbModelStore;
import com.drarivik.ShouJiKong.AndroidDaemon.db.model.CacheEntry;
import com.drarivik.common.db.model.IDBModel.InputType;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.DownloadCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IAppMsg;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request.RequestFactory;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ActionDispatcher;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class AppRequestManager implements DownloadCallback
{
    /**
     * Holds both waiting entries (loader null) and sent ones; after construction it is read and
     * changed only while holding its own monitor.
     */
    private LinkedList<RequestEntry> requestQueue; // 请求列表.
    /**
     * Entries handed to a loader and not yet finished or cancelled; enqueueRequest sends only
     * while this is below 4, and every decrement is clamped at zero.
     */
    private int sentCount; // 已经发送的请求数量.
    /**
     * Source of request ids; each new entry takes the current value, so ids stay distinct until
     * the int wraps.
     */
    private int requestCounter; // 发送的数量统计.
    /**
     * While true, new entries only wait and startNextRequest sends nothing.
     */
    private boolean paused;
    private static AppRequestManager instance = null;
    /**
     * Receives dispatched result and progress messages and calls the stored callback.
     */
    private RequestMessageHandler handler;

    private AppRequestManager()
    {
        requestQueue = new LinkedList<RequestEntry>();
        sentCount = 0;
        requestCounter = 0;
        paused = false;
        handler = new RequestMessageHandler(this);
    }

    /**
     * 单件模式.
     * 
     * @return
     */
    public synchronized static AppRequestManager getInstance()
    {
        // Built lazily on the first call; the method is synchronized, so only one instance is
        // created.
        if (instance == null)
        {
            synchronized (AppRequestManager.class)
            {
                if (instance == null)
                {
                    instance = new AppRequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * 提交请求.
     * 
     * @param viewId
     * @param callback
     * @param actionId
     */
    public void submitRequest(int viewId, ResultCallback callback,
            int actionId)
    {
        // A null message from the factory, or one with a negative view id, is dropped by
        // submitMessage without any callback.
        IAppMsg msg = RequestFactory.create(viewId, actionId, null);
        submitMessage(msg, callback);
    }

    public void submitRequestWithParams(int viewId,
            ResultCallback callback, int actionId, HashMap<String, Object> params)
    {
        IAppMsg msg = RequestFactory.create(viewId, actionId, params);
        submitMessage(msg, callback);
    }

    public void submitMessage(IAppMsg msg, ResultCallback callback)
    {
        if (msg != null && msg.getViewId() >= 0)
        {
            synchronized (requestQueue)
            {
                enqueueRequest(msg, callback);
            }
        }
    }

    /**
     * Sends on the calling thread outside the queue, so it ignores the four-slot limit, duplicate
     * checks and cancel calls; returns null for a null message or a negative view id.
     */
    public Response executeSync(IAppMsg msg)
    {
        Response rep = null;
        if (msg != null && msg.getViewId() >= 0)
        {
            AppMsgRequest httpRequestTask = new AppMsgRequest();
            rep = httpRequestTask.request(msg, 0);
        }
        return rep;
    }

    final boolean tryLoadFromCacheWithParams(int viewId,
            ResultCallback callback, int actionId, HashMap<String, Object> params)
    {
        IAppMsg msg = RequestFactory.create(viewId, actionId, params);
        return tryLoadFromCache(msg, callback);
    }

    /**
     * Returns true when the caller need not send a network request: the same view and action is
     * already queued (a new callback replaces the old one), a fresh cache file exists and no
     * callback was given, or fresh cached data was read and dispatched. Returns false otherwise.
     */
    public boolean tryLoadFromCache(IAppMsg msg, ResultCallback callback)
    {
        boolean ret = false;
        if (msg != null)
        {
            synchronized (requestQueue)
            {
                // Checked under the queue lock so that a queued or in-flight request is reused
                // instead of being sent twice.
                if (updatePendingCallback(msg, callback))
                {
                    return true; // 已经在加载.
                }
            }

            // Messages that do not use the cache always end up returning false.
            if (msg.getIsUseCache())
            {
                String url = msg.getUrl();
                if (url != null && url.length() > 0)
                {
                    CacheStorage cache = CacheStorage.getInstance();
                    String filePath = cache.getJsonCachePath(url);
                    if (filePath != null && filePath.length() > 0)
                    {
                        File file = new File(filePath);
                        if (file == null)
                        {
                        }
                        else if (!file.exists())
                        {
                        }
                        else
                        {
                            // Logs the file age in whole minutes (milliseconds divided by 60000).
                            // The check below counts the file as fresh when its modification time
                            // is within 120000 ms of now, so a file written 90 s ago (90000) is
                            // used and one written 3 min ago (180000) is ignored.
                            AppLog.Logger.debug("test11", "file:"
                                    + Math.abs(file.lastModified()
                                            - System.currentTimeMillis()) / 60000L);
                            // 缓存文件仅在两分钟内有效.
                            if (Math.abs(file.lastModified()
                                    - System.currentTimeMillis()) <= 120000L)
                            {
                                // With no callback, a fresh file is enough to return true without
                                // reading it.
                                if (callback == null)
                                {
                                    AppLog.Logger.debug("test11", "true");
                                    return true;
                                }

                                CacheEntry entry = new CacheEntry();
                                entry.setUrl(url);
                                try
                                {

                                    long recodeTime = System.currentTimeMillis();
                                    // Fills entry from the file cache for this URL; an IOException
                                    // is logged, and the method then returns false.
                                    DbModelStore.getInstance().readModel(entry,
                                            InputType.Input_From_File);
                                    AppLog.Logger.debug(
                                            "AppManager",
                                            "time cost: "
                                                    + (System.currentTimeMillis() - recodeTime));

                                    if (entry.getFilePath() != null
                                            && entry.getFilePath().length() > 0
                                            && entry.getData() != null)
                                    {
                                        byte[] dataByte = entry.getData();
                                        if (dataByte != null && callback != null)
                                        {
                                            Response rep = new Response();
                                            String dataStr = new String(dataByte,
                                                    "UTF-8");
                                            rep.setContent(dataStr);

                                            rep.setResponseCode(ResponseCode.Succeed);
                                            // The stored text goes through the message's
                                            // handleData before it reaches the callback.
                                            rep.setContent(msg.handleData(rep
                                                    .getContent()));
                                            Message message = new Message();
                                            // A new Message has what 0, which
                                            // RequestMessageHandler treats as a result; arg1 is
                                            // not read there.
                                            message.arg1 = 0;
                                            ResultMessage obj = new ResultMessage(this);
                                            obj.callback = callback;
                                            obj.viewId = msg.getViewId();
                                            obj.actionId = msg.getActionId();
                                            obj.response = rep;
                                            message.obj = obj;
                                            ActionDispatcher.getInstance().dispatch(message,
                                                    handler);
                                            return true;
                                        }
                                    }
                                }
                                catch (IOException ex)
                                {
                                    AppLog.Logger.error("AppManager", ex);
                                }
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Like tryLoadFromCache, but without the queue check and without an age limit: any existing
     * cache file is used and the response is flagged as from cache. Returns true when data was
     * delivered, or when the file exists and callback is null.
     */
    public boolean loadFromCache(IAppMsg msg, ResultCallback callback,
            boolean isImmediately)
    {
        boolean ret = false;
        if (msg != null)
        {
            if (msg.getIsUseCache())
            {
                String url = msg.getUrl();
                if (url != null && url.length() > 0)
                {
                    CacheStorage cache = CacheStorage.getInstance();
                    String filePath = cache.getJsonCachePath(url);
                    if (filePath != null && filePath.length() > 0)
                    {
                        File file = new File(filePath);
                        if (file == null)
                        {
                        }
                        else if (!file.exists())
                        {
                        }
                        else
                        {
                            if (callback == null)
                            {
                                AppLog.Logger.debug("test11", "true");
                                return true;
                            }

                            CacheEntry entry = new CacheEntry();
                            entry.setUrl(url);
                            try
                            {

                                long recodeTime = System.currentTimeMillis();
                                DbModelStore.getInstance().readModel(entry,
                                        InputType.Input_From_File);
                                AppLog.Logger.debug(
                                        "AppManager",
                                        "time cost: "
                                                + (System.currentTimeMillis() - recodeTime));

                                if (entry.getFilePath() != null
                                        && entry.getFilePath().length() > 0
                                        && entry.getData() != null)
                                {
                                    byte[] dataByte = entry.getData();
                                    if (dataByte != null && callback != null)
                                    {
                                        Response rep = new Response();
                                        String dataStr = new String(dataByte,
                                                "UTF-8");
                                        rep.setContent(dataStr);

                                        rep.setResponseCode(ResponseCode.Succeed);
                                        rep.setContent(msg.handleData(rep
                                                .getContent()));
                                        rep.setFromCache(true);
                                        Message message = new Message();
                                        message.arg1 = 0;
                                        ResultMessage obj = new ResultMessage(this);
                                        obj.callback = callback;
                                        obj.viewId = msg.getViewId();
                                        obj.actionId = msg.getActionId();
                                        obj.response = rep;
                                        message.obj = obj;
                                        // True calls the handler right away on the calling thread;
                                        // false posts the message through ActionDispatcher.
                                        if(isImmediately)
                                        {
                                            // 直接调回调
                                            handler.handleMessage(message);
                                        }
                                        else
                                        {
                                            ActionDispatcher.getInstance().dispatch(message,
                                                    handler);
                                        }
                                        return true;
                                    }
                                }
                            }
                            catch (IOException ex)
                            {
                                AppLog.Logger.error("AppManager", ex);
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Cache first, network second: the pooled CachedLoadTask queues a request only when
     * tryLoadFromCacheWithParams returns false.
     */
    public void submitRequestAsync(int viewId, ResultCallback callback,
            int actionId, HashMap<String, Object> params)
    {
        ThreadPoolManager poolManager = ThreadPoolManager.getInstance();
        Runnable runnable = new CachedLoadTask(this, viewId, callback,
                actionId, params);
        poolManager.getExecutor().submit(runnable);
    }

    /**
     * Reads only the cache, on a pool thread; nothing is sent when no cached file exists.
     */
    public void submitMessageAsync(IAppMsg msg, ResultCallback callback)
    {
        ThreadPoolManager poolManager = ThreadPoolManager.getInstance();
        Runnable runnable = new AsyncMessageTask(this, msg, callback);
        poolManager.getExecutor().submit(runnable);
    }
    
    /**
     * Cache-only read on the caller's thread; the return value tells whether cached data (or, with
     * a null callback, a cache file) was found.
     */
    public boolean submitRequestDirect(int viewId, ResultCallback callback,
            int actionId, HashMap<String, Object> params,boolean isImmediately)
    {
        IAppMsg msg = RequestFactory.create(viewId, actionId, params);
        return loadFromCache(msg, callback,isImmediately);
    }

    /**
     * 取消.
     * 
     * @param viewId
     */
    public void cancelByView(int viewId)
    {
        // Unsent entries are removed outright. Sent ones leave the queue only if their loader
        // agrees to cancel; otherwise they stay and finish normally. Freed slots are not refilled
        // here; onResult starts the next request when a Canced response arrives.
        synchronized (requestQueue)
        {
            RequestEntry pendRequest = null;
            // 遍历请求列表进行查找.
            LinkedList<RequestEntry> liveRequests = requestQueue;
            for (int i = 0; i < liveRequests.size(); ++i)
            {
                pendRequest = liveRequests.get(i);
                if(pendRequest ==null)
                    continue;
                if (pendRequest.loader == null
                        && pendRequest.request.getViewId() == viewId)
                {
                    // 未发送的请求直接删除,不影响计数.
                    liveRequests.remove(i);
                    // Stepping back keeps the loop from skipping the element that shifted into
                    // slot i after the removal.
                    --i;
                    continue;
                }
                if (pendRequest != null && pendRequest.loader != null
                        && pendRequest.request.getViewId() == viewId)
                {
                    if(pendRequest.loader.cancel())
                    {
                        // 将请求删除.
                        liveRequests.remove(i);
                        --i; //删除后需要将下标减一
                        // 打印log.
                        AppLog.Logger.debug("AppManager",
                                "cancel get image request!");
                        // 减少计数.
                        sentCount--;
                        // The clamp keeps the count from going negative.
                        if (sentCount < 0)
                            sentCount = 0;
                    }
                }
            }
        }
    }

    /**
     * 取消指定视图和动作的请求.
     * 
     * @param viewId
     * @param actionId
     */
    public void cancelByViewAndAction(int viewId, int actionId)
    {
        // Same flow as cancelByView, but an entry must match both the view id and the action id.
        synchronized (requestQueue)
        {
            RequestEntry pendRequest = null;
            // 遍历请求列表进行查找.
            LinkedList<RequestEntry> liveRequests = requestQueue;
            for (int i = 0; i < liveRequests.size(); ++i)
            {
                pendRequest = liveRequests.get(i);
                if(pendRequest ==null)
                    continue;
                if (pendRequest.loader == null
                        && pendRequest.request.getViewId() == viewId
                        && pendRequest.request.getActionId() == actionId)
                {
                    // 未发送的请求直接删除,不影响计数.
                    liveRequests.remove(i);
                    --i;
                    continue;
                }
                if (pendRequest != null && pendRequest.loader != null
                        && pendRequest.request.getViewId() == viewId
                        && pendRequest.request.getActionId() == actionId)
                {
                    if(pendRequest.loader.cancel())
                    {
                        // 将请求删除.
                        liveRequests.remove(i);
                        --i; //删除后需要将下标减一
                        // 打印log.
                        AppLog.Logger.debug("AppManager",
                                "cancel get image request!");
                        // 减少计数.
                        sentCount--;
                        if (sentCount < 0)
                            sentCount = 0;
                    }
                }
            }
        }
    }

    /**
     * 将请求加入队列,未达到并发上限时立即发送.
     * 
     * @param msg
     * @param callback
     */
    private void enqueueRequest(IAppMsg msg, ResultCallback callback)
    {
        // A duplicate view and action pair is dropped without replacing the queued callback,
        // unlike updatePendingCallback.
        if (!hasRequestEntry(msg.getViewId(), msg.getActionId()))
        {
            AppLog.Logger.debug("AppManager", "task count is:"
                    + requestQueue.size() + ", sendedNum is:" + sentCount);
            RequestEntry pendRequest = new RequestEntry(this);
            pendRequest.request = msg;
            pendRequest.requestId = requestCounter;
            requestCounter++;
            pendRequest.callback = callback;
            // Below four in flight, the entry is sent at once and appended at the tail; otherwise
            // it waits at the head. startNextRequest scans from the head, so the most recently
            // queued waiting entry goes first: with four sent, queuing A then B gives [B, A, ...],
            // and B is sent when a slot frees.
            if (sentCount < 4 && paused == false)
            {
                pendRequest.loader = new AppMsgRequest();
                // The manager is passed as the callback, so completion comes back through onResult
                // with this requestId.
                pendRequest.loader.send(this, msg, pendRequest.requestId);
                sentCount++;
                requestQueue.add(pendRequest);
            }
            else
            {
                requestQueue.add(0, pendRequest);
            }
        }
    }

    /**
     * Matches on view and action id; a non-null callback replaces the stored one so the newest
     * caller gets the result, and any match returns true whether or not the entry was already
     * sent.
     */
    private boolean updatePendingCallback(IAppMsg msg, ResultCallback callback)
    {
        // 遍历队列
        Iterator<RequestEntry> it = requestQueue.iterator();
        while (it.hasNext())
        {
            RequestEntry item = it.next();
            if (item != null)
            {
                if (item.request.getActionId() == msg.getActionId()
                        && msg.getViewId() == item.request.getViewId())
                {
                    if (callback != null)
                        item.callback = callback;
                    return true;
                }
            }
        }
        return false;
    }

    // 检查请求队列中是相同的请求已经存在.
    private boolean hasRequestEntry(int viewId, int actionId)
    {
        // 遍历队列.
        Iterator<RequestEntry> it = requestQueue.iterator();
        while (it.hasNext())
        {
            RequestEntry item = it.next();
            if (item != null)
            {
                if (item.request.getActionId() == actionId
                        && viewId == item.request.getViewId())
                    return true;
            }
        }
        return false;
    }

    // 增发下一个尚未发送的请求.
    private void startNextRequest()
    {
        // Sends at most one waiting entry per call, the first one from the head without a loader;
        // does nothing while paused or when every entry is already sent.
        if (paused)
            return;
        // 增发下一个请求.
        Iterator<RequestEntry> it = requestQueue.iterator();
        while (it.hasNext())
        {
            RequestEntry item = it.next();
            if (item != null)
            {
                if (item.loader == null)
                {
                    item.loader = new AppMsgRequest();
                    item.loader.send(this, item.request, item.requestId);
                    sentCount++;
                    break;
                }
            }
        }
    }

    // 取出指定的请求项.
    private RequestEntry takeRequestEntry(int requestId, boolean isRemove)
    {
        // Linear search by requestId; with isRemove set, the entry is also taken off the queue.
        // Returns null when no queued entry has that id, for example after it was cancelled.
        RequestEntry retRequest = null;
        if (requestQueue != null)
        {
            // 遍历队列.
            Iterator<RequestEntry> it = requestQueue.iterator();
            while (it.hasNext())
            {
                RequestEntry item = it.next();
                if (item != null)
                {
                    if (requestId == item.requestId)
                    {
                        retRequest = item;
                        break;
                    }
                }
            }
            if (retRequest != null && isRemove)
            {
                requestQueue.remove(retRequest);
            }
        }
        return retRequest;
    }

    /**
     * A Canced result only starts the next request, because the cancel methods already removed the
     * entry and lowered sentCount. Any other result frees a slot, removes the entry and sends the
     * next waiting one. Then, outside the lock, it posts a what 0 ResultMessage to the stored
     * callback. A null response is ignored and its slot stays counted.
     */
    @Override
    public void onResult(int requestId, Response response)
    {
        RequestEntry pendRequest = null;
        if (response != null)
        {
            synchronized (requestQueue)
            {
                if (ResponseCode.Canced == response.getResponseCode())
                {
                    startNextRequest();
                }
                else
                {
                    // 减少计数.
                    sentCount--;
                    if (sentCount < 0)
                        sentCount = 0;
                    pendRequest = takeRequestEntry(requestId, true);
                    // 增发下一个请求.
                    startNextRequest();
                }
            }
            if (pendRequest != null)
            {
                if (pendRequest.callback != null)
                {
                    Message message = new Message();
                    message.what = 0;
                    ResultMessage obj = new ResultMessage(this);
                    obj.callback = pendRequest.callback;
                    obj.viewId = pendRequest.request.getViewId();
                    obj.actionId = pendRequest.request.getActionId();
                    obj.response = response;
                    message.obj = obj;
                    ActionDispatcher.getInstance().dispatch(message, handler);
                }
            }
            else if (!(ResponseCode.Canced == response.getResponseCode()))
            {
                // A non-cancel result whose entry is no longer queued is only logged.
                AppLog.Logger.debug("AppManager", "error, Unexpected!");
            }
        }
    }

    /**
     * Looks the entry up without removing it, because more reports or the final result may follow,
     * then posts a what 1 StateChangeMessage; reports for unknown ids are only logged.
     */
    @Override
    public void onStateChange(int state, int requestId,
            long downloadedBytes, long totalBytes)
    {
        RequestEntry pendRequest = null;
        synchronized (requestQueue)
        {
            pendRequest = takeRequestEntry(requestId, false);
        }

        if (pendRequest != null)
        {
            if (pendRequest.callback != null)
            {
                Message message = new Message();
                message.what = 1;
                StateChangeMessage obj = new StateChangeMessage(this);
                obj.callback = pendRequest.callback;
                obj.viewId = pendRequest.request.getViewId();
                obj.actionId = pendRequest.request.getActionId();
                obj.state = state;
                obj.downloadedBytes = downloadedBytes;
                obj.totalBytes = totalBytes;
                message.obj = obj;
                ActionDispatcher.getInstance().dispatch(message, handler);
            }
        }
        else
        {
            AppLog.Logger.debug("AppManager", "error, Unexpected!");
        }
    }
}
