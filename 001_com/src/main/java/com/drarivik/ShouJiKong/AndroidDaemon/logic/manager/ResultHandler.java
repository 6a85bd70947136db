/*
 * Delivers messages dispatched by AppManager to the right ResultCallback method. A message with
 * what 0 carrying a ResultMessage calls onResult, and what 1 carrying a RequestState calls
 * onStateChange. Any other value or object type is ignored.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageHandler;

class ResultHandler implements MessageHandler {
	final AppManager manager;

	ResultHandler(AppManager manager) {
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			if ((msg.obj == null) || (!(msg.obj instanceof ResultMessage))) {
				break;
			}
			ResultMessage obj = (ResultMessage) msg.obj;
			obj.callback.onResult(obj.viewId, obj.actionId, obj.response);
			break;
		case 1:
			if ((msg.obj != null) && ((msg.obj instanceof RequestState))) {
				RequestState obj1 = (RequestState) msg.obj;
				// Arguments go out as attempts, which holds the view id, then status, then index,
				// which holds the action id, then both timestamps.
				obj1.request.onStateChange(obj1.attempts, obj1.status,
						obj1.index, obj1.createdAt, obj1.updatedAt);
			}
			break;
		}
	}
}
