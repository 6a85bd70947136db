/*
 * Singleton request queue for IAppMsg HTTP calls that keeps at most SendedMaxCount (4)
 * AppHttpService tasks running. send adds an AppItem to taskList and starts it at once when a slot
 * is free and the queue is not paused; otherwise the item waits until onResult (this class is the
 * listener of every task) frees a slot and atuoSendNextRequest starts it. The caller's listener
 * then gets the result by viewId and actionId. taskList is also the lock for itself and sendedNum,
 * so the private helpers must run inside synchronized (taskList). The getAppDataCache methods
 * answer from a URL-keyed file cache instead.
 */
package com.drarivik.ShouJiKongService.upgrade;

import android.os.Handler;
import android.os.Message;

import com.drarivik.ShouJiKongService.KApplication;
import com.drarivik.common.db.ModelManager;
import com.drarivik.common.db.ModelPaths;
import com.drarivik.common.db.model.AppCacheModel;
import com.drarivik.common.db.model.IDBModel.InputType;
import com.drarivik.common.net.Response;
import com.drarivik.common.net.Response.ResponseCode;
import com.drarivik.common.utils.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;

public class AppManager implements com.drarivik.common.net.HttpDataListener {
	private static final String TAG = "AppManager";
	private static final int SendedMaxCount = 4;
	private static AppManager instance = null;
	private static final int MESSAGE_RESULT = 0;
	private static final int MESSAGE_STATE_CHANGE = 1;
	/**
	 * Holds running items (appHttpService set) and waiting ones (appHttpService null) together; an
	 * item leaves when its result arrives or clear cancels it.
	 */
	private LinkedList<AppItem> taskList = new LinkedList<AppItem>();
	/**
	 * Count of started tasks not yet finished; every decrement is clamped at zero.
	 */
	private int sendedNum = 0;
	/**
	 * Next id to hand out; it is passed to AppHttpService.send and is how onResult finds the
	 * AppItem again.
	 */
	private int sequendId = 0;
	/**
	 * While true, new requests only queue and atuoSendNextRequest starts nothing; tasks already
	 * started carry on.
	 */
	private boolean isPause = false;
	/**
	 * Example: a cache file written 90 s ago gives 90000 ms, which is within 120000, so it is
	 * served; one written 3 minutes ago gives 180000 and the method returns false.
	 */
	private static final int CACHE_FILE_EXPIRED_TIME = 2 * 60 * 1000;// 过期时间,2分钟
	private HandleMessage handleMessage = new HandleMessage(this);

	private class HandleMessage extends Handler {
		final AppManager owner;

		public HandleMessage(final AppManager owner) {
			super(KApplication.getInstance().getMainLooper());

			this.owner = owner;
		}

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	}

	private AppManager() {
	}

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

	public void pause() {
		isPause = true;
		Logger.debug("AppManager", "app request get pause!");
	}

	public void resume() {
		isPause = false;
		Logger.debug("AppManager", "app reques get resume!, sendedNum is:"
				+ sendedNum);

		// 当前没有网络发送任务时，自动发送下一个
		if (sendedNum <= 0) {
			Logger.debug("AppManager", "app reques get resume!");

			synchronized (taskList) {
				atuoSendNextRequest();
			}
		}
	}

	public void send(final int viewId, final int action,
			HashMap<String, Object> data, final HttpDataListener listener) {
		CheckVersionMsg geneReqMsg = new CheckVersionMsg(viewId, action, data);
		send(geneReqMsg, listener);
	}

	/**
	 * Requests with a negative viewId are dropped silently; a second request with the same viewId
	 * and actionId as a queued one is ignored by postFaceRequest.
	 */
	public void send(final IAppMsg reqMsg, final HttpDataListener listener) {
		if (reqMsg != null) {
			if (reqMsg.getViewId() >= 0) {
				synchronized (taskList) {
					postFaceRequest(reqMsg, listener);
				}
			}
		}
	}

	/**
	 * Runs on the calling thread with its own AppHttpService, bypassing taskList, the concurrency
	 * limit and pause; returns null for a null message or a negative viewId.
	 */
	public Response sendSyn(IAppMsg reqMsg) {
		Response resp = null;

		if (reqMsg != null) {
			if (reqMsg.getViewId() >= 0) {
				AppHttpService appService = new AppHttpService();
				resp = appService.sendSyn(reqMsg, 0);
			}
		}

		return resp;
	}

	public boolean getAppDataCache(int viewId, HttpDataListener listener,
			int action, HashMap<String, Object> data) {
		CheckVersionMsg geneReqMsg = new CheckVersionMsg(viewId, action, data);

		return getAppDataCache(geneReqMsg, listener);
	}

	/**
	 * Returns true only when a result was delivered from cache, or, with a null listener, when a
	 * fresh cache file exists; false means the caller has to use the network.
	 */
	public boolean getAppDataCache(IAppMsg reqMsg, HttpDataListener listener) {
		boolean result = false;

		if (reqMsg != null) {
			boolean isSetListener = false;

			synchronized (taskList) {
				// If the same viewId and actionId are already queued, the new listener takes over
				// that pending request and the cache is not read, so this returns false although a
				// result will still arrive.
				isSetListener = replaceAppItemDataListener(reqMsg, listener);
			}

			if (!isSetListener) {
				if (reqMsg.getIsUseCache()) {
					String url = reqMsg.getUrl();
					Logger.debug("KSelfUpgrade", "[getAppDataCache] url => "
							+ url);
					if (url != null && url.length() > 0) {
						ModelPaths.getInstance();
						String modelPathString = ModelPaths.getModelFilePath(url);

						if (modelPathString != null && modelPathString.length() > 0) {
							File modelFile = new File(modelPathString);
							
		            		if(modelFile.exists()){
		            			 Logger.debug("test11", "file:" + Math.abs(modelFile.lastModified() - System.currentTimeMillis()) / (1000 * 60));
		            			 
					            // Math.abs also lets a file timestamp up to two minutes in the
					            // future count as fresh.
					            if (Math.abs(modelFile.lastModified() - System.currentTimeMillis()) <= CACHE_FILE_EXPIRED_TIME) {
					            	// A null listener makes this a freshness probe: true without
					            	// loading the file.
					            	if(listener == null){
					            		Logger.debug("test11", "true");
				            			result = true;
				            		}else{
					                    AppCacheModel model = new AppCacheModel();// URL
					                    							// cache
					            		model.setUrl(url);
					            		
										try {
											long time1 = System.currentTimeMillis();
											ModelManager.getInstance();
											ModelManager.load(
													model,
													InputType.Input_From_File);
											Logger.debug("AppManager", "time cost: " + (System.currentTimeMillis() - time1));
											if (model.getContent() != null
													&& model.getContent().length() > 0
													&& model.getData() != null) {
												byte[] data = model.getData();
												if (data != null) {
													if (listener != null) {
														// 处理数据
														Response succeedResponse = new Response();
														// The cached bytes are decoded as UTF-8 and parsed
														// by the message's own handleData, so the listener
														// gets the same result type as from a live response.
														succeedResponse.setStringData(new String(
																data, "UTF-8"));
														succeedResponse
																.setResponseCode(ResponseCode.Succeed);
														succeedResponse.setResultData(reqMsg
																.handleData(succeedResponse
																		.getStringData()));
														// Delivered synchronously on the caller's thread,
														// before this method returns.
														listener.onResult(reqMsg.getViewId(), reqMsg.getActionId(), succeedResponse);

														result = true;
													}
												}
											}
										} catch (IOException e) {
											// On a read error the result stays false.
											Logger.logException("AppManager",
													e);
										}
				            		}
					            }
		            		}

						}
					}
				}
			}
		}

		return result;
	}
	
	public boolean getAppDataCacheNoTimeOut(int viewId,
			HttpDataListener listener, int action,
			HashMap<String, Object> data, boolean needFiles) {
		CheckVersionMsg geneReqMsg = new CheckVersionMsg(viewId, action, data);

		return getAppDataCacheNoTimeOut(geneReqMsg, listener, needFiles);
	}

	/**
	 * Works like getAppDataCache but with no age limit and no check for a pending identical
	 * request.
	 */
	public boolean getAppDataCacheNoTimeOut(IAppMsg reqMsg,
			HttpDataListener listener, boolean newest) {
		boolean result = false;

		if (reqMsg != null) {
				if (reqMsg.getIsUseCache()) {
					String url = reqMsg.getUrl();
					Logger.debug("KSelfUpgrade",
							"[getAppDataCacheNoTimeOut] url => " + url);
					if (url != null && url.length() > 0) {
						ModelPaths.getInstance();
						String modelPathString = ModelPaths.getModelFilePath(url);

						if (modelPathString != null
								&& modelPathString.length() > 0) {
							File modelFile = new File(modelPathString);

							if (modelFile.exists()) {
									if (listener == null) {
										Logger.debug("test11", "true");
										result = true;
									} else {
										AppCacheModel model = new AppCacheModel();// URL
										// cache
										model.setUrl(url);

										try {
											long time1 = System
													.currentTimeMillis();
											ModelManager.getInstance();
											ModelManager
													.load(model,
															InputType.Input_From_File);
											Logger.debug(
													"AppManager",
													"time cost: "
															+ (System
																	.currentTimeMillis() - time1));
											if (model.getContent() != null
													&& model.getContent()
															.length() > 0
													&& model.getData() != null) {
												byte[] data = model
														.getData();
												if (data != null) {
													if (listener != null) {
														// 处理数据
														Response succeedResponse = new Response();
														succeedResponse
																.setStringData(new String(
																		data,
																		"UTF-8"));
														succeedResponse
																.setResponseCode(ResponseCode.Succeed);
														succeedResponse
																.setResultData(
																		reqMsg.handleData(succeedResponse
																				.getStringData()));
														// finish() is called before delivery here, which
														// getAppDataCache does not do.
														succeedResponse.finish();
														listener.onResult(reqMsg.getViewId(), reqMsg.getActionId(), succeedResponse);

														result = true;
													}
												}
											}
										} catch (IOException e) {
											Logger.logException(
													"AppManager", e);
										}
									}
							}
						}

					}
				}
		}

		return result;
	}

	/**
	 * Cancels tasks for viewId; only items that already have an AppHttpService are looked at, and
	 * one is removed only when cancel() returns true.
	 */
	public void clear(int viewId) {
		synchronized (taskList) {
			LinkedList<AppItem> tempList = taskList;

			// The index advances only when nothing was removed, because remove(i) shifts the next
			// item into slot i.
			for (int i = 0; i < tempList.size();) {
				AppItem appItem = tempList.get(i);

				if (appItem != null && appItem.appHttpService != null) {
					if (appItem.mAppReqMsg.getViewId() == viewId) {
						if (appItem.appHttpService.cancel()) {
							tempList.remove(i);
							Logger.debug("AppManager",
									"cancel get image request!");

							// The slot is freed here, and the Canced branch of onResult does not
							// decrement again, so the count drops once per cancelled task.
							sendedNum--;
							if (sendedNum < 0) {
								sendedNum = 0;
							}

							continue;
						}
					}
				}

				++i;
			}
		}
	}

	/**
	 * Same as clear(int) but matches both viewId and actionId.
	 */
	public void clear(int viewId, int id) {
		synchronized (taskList) {
			LinkedList<AppItem> tempList = taskList;

			for (int i = 0; i < tempList.size();) {
				AppItem appItem = tempList.get(i);

				if (appItem != null && appItem.appHttpService != null) {
					if (appItem.mAppReqMsg.getViewId() == viewId
							&& appItem.mAppReqMsg.getActionId() == id) {
						if (appItem.appHttpService.cancel()) {
							tempList.remove(i);
							Logger.debug("AppManager",
									"cancel get image request!");

							sendedNum--;
							if (sendedNum < 0) {
								sendedNum = 0;
							}

							continue;
						}
					}
				}

				++i;
			}
		}
	}

	/**
	 * Caller must hold the taskList lock.
	 */
	private void postFaceRequest(IAppMsg reqMsg, HttpDataListener listener) {
		Logger.debug("KSelfUpgrade", "[postFaceRequest]");
		if (!isAppItemExsist(reqMsg.getViewId(), reqMsg.getActionId())) {
			Logger.debug("KSelfUpgrade", "task count is:" + taskList.size()
					+ ", sendedNum is:" + sendedNum);

			AppItem appItem = new AppItem(this);
			appItem.mAppReqMsg = reqMsg;
			appItem.mSequenceId = sequendId++;
			appItem.listener = listener;

			// Waiting items go to the head and running ones to the tail, and atuoSendNextRequest
			// scans from the head, so the latest queued item starts first. Example: with A, B, C,
			// D running, queueing E then F gives F, E, A, B, C, D, and the next free slot starts
			// F.
			if ((sendedNum >= SendedMaxCount) || isPause) {
				taskList.add(0, appItem);
			} else {
				appItem.appHttpService = new AppHttpService();
				appItem.appHttpService.send(this, reqMsg,
						appItem.mSequenceId);

				++sendedNum;
				taskList.add(appItem);
			}
		}
	}

	/**
	 * Returns true when a queued item matches; a null listener leaves that item's listener
	 * unchanged.
	 */
	private boolean replaceAppItemDataListener(IAppMsg reqMsg,
			HttpDataListener listener) {
		boolean res = false;

		LinkedList<AppItem> tempList = taskList;

		for (AppItem appItem : tempList) {
			if (appItem != null) {
				if (appItem.mAppReqMsg.getActionId() == reqMsg.getActionId()) {
					if (reqMsg.getViewId() == appItem.mAppReqMsg.getViewId()) {
						if (listener != null) {
							appItem.listener = listener;
						}

						res = true;
						break;
					}
				}
			}
		}

		return res;
	}

	private boolean isAppItemExsist(int viewId, int id) {
		boolean result = false;

		for (AppItem appItem : taskList) {
			if (appItem != null) {
				if (appItem.mAppReqMsg.getActionId() == id) {
					if (viewId == appItem.mAppReqMsg.getViewId()) {
						result = true;
						break;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Starts at most one item per call: the first one from the head whose appHttpService is null.
	 */
	private void atuoSendNextRequest() {
		if (!isPause) {
			LinkedList<AppItem> tempList = taskList;

			for (AppItem appItem : tempList) {
				if (appItem != null) {
					if (appItem.appHttpService == null) {
						appItem.appHttpService = new AppHttpService();
						appItem.appHttpService.send(this, appItem.mAppReqMsg,
								appItem.mSequenceId);

						++sendedNum;
						break;
					}
				}
			}
		}
	}

	/**
	 * Finds the item by the id given at send; with isRemove it is also taken out of taskList.
	 */
	private AppItem getAppItemFromSequenceId(int sequenceId, boolean isRemove) {
		AppItem ret = null;

		LinkedList<AppItem> tempList = taskList;

		if (tempList != null) {
			for (AppItem appItem : tempList) {
				if (appItem != null) {
					if (sequenceId == appItem.mSequenceId) {
						ret = appItem;

						if (isRemove) {
							taskList.remove(ret);
						}

						break;
					}
				}
			}
		}

		return ret;
	}

	@Override
	public void onResult(final int sequenceId, final Response resp) {	
		if (resp != null) {
			AppItem appItem = null;

			synchronized (taskList) {
				if (ResponseCode.Canced == resp.getResponseCode()) {
					atuoSendNextRequest();
				} else {
					--sendedNum;
					if (sendedNum < 0) {
						sendedNum = 0;
					}

					appItem = getAppItemFromSequenceId(sequenceId, true);
					atuoSendNextRequest();
				}
			}

			if (appItem != null) {
				if (appItem.listener != null){
					appItem.listener.onResult(appItem.mAppReqMsg.getViewId(), appItem.mAppReqMsg.getActionId(), resp);
				}
			} else if (ResponseCode.Canced != resp.getResponseCode()) {
				Logger.debug("AppManager", "error, Unexpected!");
			}
		}
	}

	@Override
	public void onStateChange(final int viewId, final int id, long progressData, long totalData) {
		AppItem appItem = null;

		synchronized (taskList) {
			appItem = getAppItemFromSequenceId(id, false);
		}

		if (appItem != null) {
			if (appItem.listener != null) {

			}
		} else {
			Logger.debug("AppManager", "error, Unexpected!");
		}
	}

	/**
	 * One queued request: the message, its sequence id, the listener to notify, and the task once
	 * started (null while waiting).
	 */
	static class AppItem {
		final AppManager owner;

		public IAppMsg mAppReqMsg;
		public int mSequenceId;
		public HttpDataListener listener;
		public AppHttpService appHttpService;

		AppItem(final AppManager owner) {
			this.owner = owner;

			mAppReqMsg = null;
			mSequenceId = 0;
			listener = null;
			appHttpService = null;
		}
	}

	static class MessageObjForResult {
		final AppManager owner;
		public HttpDataListener listener;
		public int viewId;
		public int id;
		public Response response;

		private MessageObjForResult(final AppManager owner) {
			this.owner = owner;

			listener = null;
			viewId = 0;
			id = 0;
			response = null;
		}
	}

	static class MessageObjForState {
		final AppManager owner;
		public HttpDataListener listener;
		public int state;
		public int viewId;
		public int id;
		public long progressData;
		public long totalData;

		private MessageObjForState(final AppManager owner) {
			this.owner = owner;

			listener = null;
			state = 0;
			viewId = 0;
			id = 0;
			progressData = 0;
			totalData = 0;
		}
	}
}
