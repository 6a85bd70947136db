/*
 * Queues image downloads in one shared list and relays each download's result and progress to its
 * FaceImageListener through ImageHandler. fetchImage adds a request and starts it at once only
 * while fewer than three are counted as running. Otherwise the request waits with no loader until
 * onResult frees a slot and sendNext starts it. pause cancels running loaders and clears them so
 * those requests wait again, and resume starts sending again. Changes to the list and to sentNum
 * are made while holding the list's lock.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.ResponseListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;

import java.io.File;
import java.util.LinkedList;

public class FaceImageManager implements ResponseListener {

	private static FaceImageManager instance = null;
	/**
	 * Running requests are appended at the tail and waiting ones inserted at the head, so
	 * sendNext, scanning from the head, starts the most recently queued waiting request first.
	 */
	private LinkedList<ImageRequest> requests = new LinkedList<ImageRequest>();
	/**
	 * Requests counted as in flight; it is clamped at zero wherever it is lowered.
	 */
	private int sentNum = 0;
	/**
	 * Each id is passed to send2, and findRequest matches nExtra against it.
	 */
	private int nextId = 0;
	private boolean paused = false;
	
	private ImageHandler handler;

	private FaceImageManager() {
		handler = new ImageHandler(this);
	}

	public static synchronized FaceImageManager getInstance() {
		if (instance == null) {
			synchronized (FaceImageManager.class) {
				if (instance == null) {
					instance = new FaceImageManager();
				}
			}
		}

		return instance;
	}

	/**
	 * A cancelled request keeps its place but loses its loader, so sendNext later treats it as
	 * waiting and can start it again.
	 */
	public void pause() {
		paused = true;
		if (sentNum > 0) {
			synchronized (requests) {
				for (int i = 0; i < requests.size(); ++i) {
					ImageRequest request = requests.get(i);
					if (null == request || null == request.loader) {
						continue;
					}
					
					if (request.loader.cancel()) {
						request.loader = null;
						Logger.debug("FaceManager", "cancel get image request!");
						--sentNum;
						if (sentNum < 0)
							sentNum = 0;
					}
				}
			}
			
			Logger.debug("FaceManager", "iamge get pause!");
		}
	}

	/**
	 * Only when nothing is counted as running does this start one waiting request; further ones
	 * start as results arrive in onResult.
	 */
	public void resume() {
		paused = false;
		Logger.debug("FaceManager", "iamge get resume!, sendedNum is:" + sentNum);
		if (sentNum <= 0) {
			Logger.debug("FaceManager", "iamge get resume!");
			synchronized (requests) {
				sendNext();
			}
		}
	}

	/**
	 * A blank tag is dropped, since the tag is the address the loader downloads.
	 */
	public void fetchImage(FaceImageListener callback, String strUrl, String strTag, File file, ImageCallback cb) {
		if (!StringUtil.isBlank(strTag)) {
			synchronized (requests) {
				enqueueImageRequest(callback, strUrl, strTag, file, cb);
			}
		}
	}
	
	/**
	 * Removes every waiting request and every running one whose cancel() returns true; the index
	 * advances only past requests that stay.
	 */
	public void cancelPendingRequests() {
		synchronized (requests) {
			for (int i = 0; i < requests.size(); ) {
				ImageRequest request = requests.get(i);
				if (null == request || null == request.loader) {
					requests.remove(i);
					Logger.debug("FaceManager", "cancel get image request!");
					continue;
				}

				if (request.loader.cancel()) {
					requests.remove(i);
					Logger.debug("FaceManager", "cancel get image request!");
					--sentNum;
					if (sentNum < 0)
						sentNum = 0;
				} else {
					++i;
				}
			}
		}
	}

	/**
	 * 尝试分发图片下载器的任务，如果成功则添加到请求列表尾部，否则插入列表头部等待
	 */
	private void enqueueImageRequest(FaceImageListener callback, String strUrl, String strTag, File file, ImageCallback cb) {

		// A request matching an existing one on both url and tag is dropped, and its listeners are
		// never registered.
		if (isDuplicateTask(strUrl, strTag)) {
			return;
		}

		Logger.debug("FaceManager", "task count is:" + requests.size() + ", sendedNum is:" + sentNum);
		ImageRequest request = new ImageRequest(this);
		request.id = nextId ++;
		request.url = strUrl;
		request.tag = strTag;
		request.file = file;
		request.listener = cb;
		request.callback = callback;
		// Example: with sentNum at 3, a fourth request goes to index 0 with no loader and starts
		// only after onResult lowers the count to 2 and calls sendNext.
		if (sentNum < 3 && !paused) {
			request.loader = new FileDownloadRequest();
			// The loader fetches the tag; url serves only as the duplicate key and as the value
			// reported to the listener.
			request.loader.setUrl(strTag);
			request.loader.setListener(cb);
			Logger.debug("imageSaveFile" , null != file ? file.getPath() : null);
			request.loader.setDestFile(file);
			request.loader.send2(this, false, request.id, null);
			++sentNum;

			requests.add(request);
		}else{
			requests.add(0 , request);
		}
		Logger.info("FaceManager", request.url + "," + request.tag);
	}

	/**
	 * 遍历图片请求列表，以判别重复
	 */
	private boolean isDuplicateTask(String strUrl, String strTag) {
		for (ImageRequest request : requests) {
			// An empty url never matches, so such requests are not deduplicated.
			if (request != null && !strUrl.equals("") && !"".equals(request.url) && request.url.equals(strUrl) && request.tag.compareTo(strTag) == 0) {
				Logger.info("FaceManager", request.url + "," + request.tag);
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

		// Starts only the first request without a loader; each caller fills one slot per call.
		for (ImageRequest request : requests) {
			if (null == request || null != request.loader) {
				continue;
			}

			request.loader = new FileDownloadRequest();
			request.loader.setDestFile(request.file);
			request.loader.setListener(request.listener);
			request.loader.setUrl(request.tag);
			request.loader.send2(this , false, request.id, null);
			++sentNum;

			break;
		}
	}

	/**
	 * 从异步请求列表中取得一个异步请求
	 */
	private ImageRequest findRequest(int id, boolean remove) {
		if (requests != null) {
			for (ImageRequest request : requests) {
				if (null != request && id == request.id) {
					// The loop returns right after removing, so iteration does not go on over the
					// changed list.
					if (remove)
						requests.remove(request);

					return request;
				}
			}
		}

		return null;
	}

	@Override
	public void onResult(int nExtra, Response response) {
		if (null == response) {
			return;
		}
		
		ImageRequest request = null;
		synchronized (requests) {
			// A cancellation neither lowers sentNum nor removes the request, because pause and
			// cancelPendingRequests already lowered the count when cancel() succeeded.
			if (ResponseCode.Canced == response.getResponseCode()) {
				request = null;
				sendNext();
			
			} else {
				--sentNum;
				if (sentNum < 0)
					sentNum = 0;

				request = findRequest(nExtra, true);
				sendNext();
			}
		}
		
		// The listener is reached outside the lock, through a what 0 message that ImageHandler
		// turns into onResponse.
		if (null != request) {
			if (null != request.callback) {
				Message message = new Message();
				// 0: 下载结果
				message.what = 0;
				
				ImageResultMessage msg = new ImageResultMessage(this);
				msg.callback = request.callback;
				msg.url = request.url;
				msg.response = response;
				
				message.obj = msg;
				UiInstance.getInstance().dispatchMessage(message, handler);
			}
		
		} else {
			if (ResponseCode.Canced != response.getResponseCode())
				Logger.debug("FaceManager", "error, Unexpected!");
		}
	}

	@Override
	public void onStateChange(int newState, int nExtra, long sent, long total) {
		ImageRequest request = null;
		
		synchronized (requests) {
			// Progress leaves the request in the list and reaches onProgress through a what 1
			// message.
			request = findRequest(nExtra, false);
		}
		
		if (null != request) {
			if (null != request.callback) {
				Message message = new Message();
				// 1: 状态变化
				message.what = 1;
				
				ImageStateMessage msg = new ImageStateMessage(this);
				msg.callback = request.callback;
				msg.url = request.url;
				msg.state = newState;
				msg.downloaded = sent;
				msg.total = total;
				
				message.obj = msg;
				UiInstance.getInstance().dispatchMessage(message, handler);
			}
		
		} else {
			Logger.debug("FaceManager", "error, Unexpected!");
		}
	}
}
