/*
 * Turns exam messages into ExamListener callbacks. The exam manager builds a Message with a what
 * code and optional data, the message is routed to this handler, and each registered listener gets
 * the matching call. A cancel flag, set by removeAllMsg and cleared by the next start message,
 * silences every message in between. The stop, finish and error callbacks read the manager's
 * current result bean rather than anything carried by the message.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.cleanmaster.logic;

import java.util.ArrayList;

import android.os.Message;
import android.util.Log;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.cleanmaster.ComptApplication$OnHandlerListener;

class ExamHandler implements ComptApplication$OnHandlerListener {

	final ExamManager manager;
	private boolean cancel;
	public ExamHandler(ExamManager manager){
		this.manager = manager;
		cancel = false;
	}
	public void removeAllMsg(){
		// Messages are ignored until the next exam start message resets cancel.
		cancel = true;
	}
	@Override
	public void handleMessage(Message msg) {
		// Clearing the flag before the check lets a start message through even right after
		// removeAllMsg.
		if (msg.what == ExamManager.EXAM_START_WHAT) {
			cancel = false;
		}
		if (cancel) {
			return;
		}
		// Any non-null msg.obj is cast to ExamInfo here, so every message sent to this handler
		// must carry an ExamInfo or null.
		Log.d("ExamManager", "msg.what:" + msg.what +
				"ExamInfo:" + (msg.obj != null ? ((ExamInfo) msg.obj).toString() : "null"));
		
		if (manager.examListeners != null && ! manager.examListeners.isEmpty()) {
			// Looping over a copy lets a listener register or unregister from inside its callback
			// without disturbing this loop.
			for (final ExamListener examListener : new ArrayList<ExamListener>(manager.examListeners)) {
				if (examListener == null) {
					continue;
				}
				switch (msg.what) {
					case ExamManager.EXAM_START_WHAT:
						examListener.onExamStart();
						break;
					case ExamManager.EXAM_PROGRESS_WHAT:
						Log.d("ExamManager", "examListener:" + examListener);
						examListener.onExamProgress((ExamInfo)msg.obj);
						break;
					case ExamManager.EXAM_STOP_WHAT:
						// The bean passed is manager.examBean as it stands when the message is
						// handled, and it is null until some code assigns it.
						examListener.onExamStop(manager.examBean);
						break;
					case ExamManager.EXAM_FINISH_WHAT:
						examListener.onExamFinish(manager.examBean);
						break;
					case ExamManager.EXAM_ERROR_WHAT:
						examListener.onError(manager.examBean);
						break;
				}
			}
		}
	}

}
