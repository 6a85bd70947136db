/*
 * Runs a phone exam and a one-key process clean through one shared instance. startExam pauses
 * background threads and builds a fresh TaskBus with a ProcessScanTask; progress reaches
 * ExamListeners as messages sent through ExamHandler, and results collect in examBean.
 * oneKeyCleanProcesses passes each scanned ProcessModel to ProcessUtils.kill on a worker thread,
 * then updates examBean and its matching ExamInfo. It reports to CleanProcessListeners directly on
 * that thread. getExamTip reads current memory figures whether or not an exam is running.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.cleanmaster.logic;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.drarivik.ShouJiKong.AndroidDaemon.a.b;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.cleanmaster.ComptApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.cleanmaster.base.ThreadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.cleanmaster.logic.bean.ExamResultBean;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.cleanmaster.logic.bean.ExamTip;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.cleanmaster.logic.bean.ProcessModel;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.cleanmaster.logic.scanengin.ProcessInfoHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.cleanmaster.logic.scanengin.ProcessScanTask;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.cleanmaster.logic.scanengin.TaskBus;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.cleanmaster.logic.security.util.ProcessUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.cleanmaster.logic.utils.Commons;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExamManager {

	private static final String TAG = "ExamManager" ;
	
	public static final long K = 1024;
    public static final long M = 1024 * 1024;
    public static final long G = 1024 * 1024 * 1024;


	public static final int EXAM_START_WHAT = 1;
	public static final int EXAM_PROGRESS_WHAT = 2;
	public static final int EXAM_STOP_WHAT = 3;
	public static final int EXAM_FINISH_WHAT = 4;
	public static final int EXAM_ERROR_WHAT = 5;

	private static final int State_Exam_Fixed = 0x1;
	private static final int State_Exam_Cancel = 0x2;
    private static final int State_Exam_Exception = 0x3;
    private static final int State_Exam_Begin = 0x4;
    private static final int State_Release_Mem = 0x5;
    private static final int State_Clean_Cache = 0x6;
    private static final int State_Clean_File = 0x7;
    private static final int State_Clean_APK = 0x8;
	
	public long mTotalMemory = 0;
	
	private static ExamManager examManager;
	
	private long scanStartTime = 0;
	
	public boolean isScanFinish = true;
	
	/**
	 * Plain ArrayList shared with ExamHandler, which loops over a copy; registration ignores null
	 * and duplicates.
	 */
	ArrayList<ExamListener> examListeners = new ArrayList<ExamListener>();
	
	private ExamManager() {
		// The long literal keeps the multiplication in long arithmetic, so large totals don't
		// overflow int.
		mTotalMemory = ProcessInfoHelper.getTotalMem() * 1024L;
	}

	/**
	 * Synchronized lazy creation yields one instance. The field initializers below read
	 * ComptApplication.mContext during construction, so that context must be set before the first
	 * call, or getPackageManager throws a NullPointerException.
	 */
	public static synchronized ExamManager getInstance() {
		if (examManager == null) {
			examManager = new ExamManager();
		}
		return examManager;
	}

	public ExamTip getExamTip() {
		ExamTip examTip = new ExamTip();
		long availSize = ProcessInfoHelper.getMemoryInfo().availMem;
		// Used memory is total minus available; for example, a 4,000,000,000 total with
		// 1,000,000,000 available gives 3,000,000,000 used.
		long usedSize = mTotalMemory - availSize;
		examTip.setTotalMem(mTotalMemory);
		examTip.setUsedMem(usedSize);
		examTip.setAvailMem(availSize);
		// The guard avoids dividing by zero, and with a zero total the percentage is never set.
		// Integer division truncates, so the example above yields 75.
		if (mTotalMemory > 0) {
			int availMemPercentage = (int) ((availSize * 100) / mTotalMemory);
			int usedMemPercentage = (int) ((usedSize * 100) / mTotalMemory);
			examTip.setPercentage(usedMemPercentage);
		}
		String phoneMemInfo = Commons.getDeviceStorageInfo();
		examTip.setPhoneInfo(phoneMemInfo);
		return examTip;
	}
	
	private List<CleanProcessListener> mCleanProcessListeners;
	
	public ExamResultBean examBean = null;
	private ExamTip examTipForResult = null;
	public Context mContext = ComptApplication.mContext;
	public PackageManager pm = mContext.getPackageManager();
	private TaskBus mTaskBus = null;
	public ExamHandler mHandler = null;

	/**
	 * 
	 * 描述：启动体检
	 * @param tip
	 */
	public void startExam(ExamTip tip) {
		// A call made while the bus reports running is ignored, so only one exam runs at a time.
		if (!isExaming()) {
			isScanFinish = false;
			if (pm == null) {
				return;
			}
			examTipForResult = tip;
			
			ThreadManager threadManager = ComptApplication.getInstance().getThreadManager();
			if (threadManager != null) {
				threadManager.pauseAllBackgroundThreads();
			}
			// The handler is created once and reused. After removeAllMsg sets its cancel flag,
			// messages are dropped until the next exam's start message.
			if (mHandler == null) {
				mHandler = new ExamHandler(this);
			}
			// A new bus is built for every exam. Both the bus and the task receive this manager
			// before the task is pushed and the scan starts.
			mTaskBus = new TaskBus();
			ProcessScanTask processScanTask = new ProcessScanTask();
			mTaskBus.setExamManager(this);
			processScanTask.setExamManager(this);
			mTaskBus.pushTask(processScanTask);
			mTaskBus.startScan(mContext);
			scanStartTime = System.currentTimeMillis();
		}
	}
	
	public boolean isExaming() {
		// A bus status of 1 counts as running, and a null bus, as after stopExam, means no exam is
		// running.
		return mTaskBus != null && mTaskBus.getTaskBusStatus() == 1;
	}
	
	/**
	 * 
	 * 描述：结束体检
	 */
	public void stopExam() {
		if (isExaming()) {
			if (mTaskBus != null) {
				mTaskBus.notifyStop();
				// Dropping the reference makes isExaming false at once, and the next startExam
				// builds a new bus.
				mTaskBus = null ;
			}
		}
	}

	public ExamResultBean getExamBean() {
		if (examBean == null) {
			return null;
		}
		return examBean;
	}

	public void registerExamLisener (ExamListener examListener) {
		if (examListener != null && !examListeners.contains(examListener)) {
			examListeners.add(examListener);
		}
	}
	
	public void unregisterExamLisener (ExamListener examListener) {
		if (examListeners.contains(examListener)) {
			examListeners.remove(examListener);
		}
	}
	
	public void addCleanProcessListener(CleanProcessListener listener) {
		if (mCleanProcessListeners == null) {
			// The list is created lazily as a synchronized list. add does no null or duplicate
			// check, so a listener added twice is called twice, and remove takes out only one
			// occurrence.
			mCleanProcessListeners = Collections.synchronizedList(new ArrayList<CleanProcessListener>());
		}
		mCleanProcessListeners.add(listener);
	}
	
	public void removeCleanProcessListener(CleanProcessListener listener) {
		if (mCleanProcessListeners != null) {
			if (mCleanProcessListeners.contains(listener)) {
				mCleanProcessListeners.remove(listener);
			}
		}
	}
	
	/**
	 * 一键清理进程（在后台线程中执行）
	 */
	public void oneKeyCleanProcesses() {
        Log.d(TAG, "oneKeyCleanProcesses-----") ;
        
		// Runs on a new plain thread, so CleanProcessListener callbacks arrive on that thread
		// rather than the caller's.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ThreadManager threadManager = ComptApplication.getInstance().getThreadManager();
				try {
					if (threadManager != null) {
						threadManager.pauseAllBackgroundThreads();
					}
					
					notifyOneKeyCleanStart();
					long startMillis = SystemClock.elapsedRealtime();
					// examBean must be set here; if it is null, the exception is caught and
					// logged, and finish is still reported. A repeat run after a completed clean
					// skips the kills but still records a near-zero time.
					if (! examBean.processCleaned) {
						cleanProcesses() ;
					}
					long duration = SystemClock.elapsedRealtime() - startMillis;
					examBean.examTmpTime = duration;
				} catch (Exception e) {
					Log.d(TAG,  "" + e) ;
				} finally {
					// This runs on success and failure alike, so listeners always get the finish
					// call and paused threads are resumed.
					notifyOneKeyCleanFinished();
					if (threadManager != null) {
						threadManager.resumeAllBackgroundThreads();
					}
				}
			}
		}).start();
	}
	
	/**
	 * 内部 kill 进程
	 */
	final void cleanProcesses() {
		long start = SystemClock.elapsedRealtime();
		
		ExamInfo info = new ExamInfo();
        info.examName = ExamInfo.EXAM_MEM;
        info.examStatus = ExamInfo.EXAM_RUNNING; // 正在体检
        info.contentDes = mContext.getString(b.a);
        // The start notice goes out even when there is nothing to kill, and in that case this
        // method sends no finish notice.
        notifyCleaningStart(info);
        
		if (examBean != null && examBean.processModels != null && ! examBean.processModels.isEmpty()) {
            for (final ProcessModel model : examBean.processModels) {
                new ProcessUtils().kill(model);
                try {
                	// Pauses one millisecond between kills; an interrupt only prints its stack
                	// trace, and the loop continues.
                	Thread.sleep(1);
                } catch (InterruptedException e) {
                	
                	e.printStackTrace() ;
                }
            }
            
            // The released amount is set to the scanned amount, not measured again after the
            // kills.
            examBean.releasedMem = examBean.scanMem;
            examBean.processCleaned = true;

            int percentage = 0;
            if (mTotalMemory > 0) {
            	// For example, scanMem 30,000,000 against a 4,000,000,000 total gives
            	// 3,000,000,000 / 4,000,000,000 = 0 after truncation, and the check below raises
            	// it to 1 so any nonzero release still shows.
            	percentage = (int) ((examBean.scanMem * 100) / mTotalMemory);
            	if (examBean.scanMem > 0 && percentage < 1) {
            		percentage = 1;
            	}
            }
            ExamInfo examOverInfo = new ExamInfo();
            examOverInfo.examName = ExamInfo.EXAM_MEM;
            examOverInfo.examStatus = ExamInfo.EXAM_FINISH; // 加速完成
            examOverInfo.claened = true;
            // The three strings are, in order, the process count, the scanned memory and the
            // percentage.
            examOverInfo.examData = new String[]{String.valueOf(examBean.processNum), String.valueOf(examBean.scanMem), String.valueOf(percentage)};
            
            // Updates the stored EXAM_MEM entries in place before listeners are told.
            replaceExamInfos(examOverInfo);
            long end = SystemClock.elapsedRealtime();
            int costtime = (int)(end - start);
            examBean.process_time = costtime;
            notifyCleaningFinished(examOverInfo);
		}
	}

	final void notifyOneKeyCleanStart() {
		if (mCleanProcessListeners != null && mCleanProcessListeners.size() > 0) {
			for (int i = 0; i < mCleanProcessListeners.size(); ++i) {
				CleanProcessListener listener = mCleanProcessListeners.get(i);
				if (listener != null) {
					listener.onOneKeyCleanStart();
				}
			}
		}
	}
	
	final void notifyOneKeyCleanFinished() {
		List<CleanProcessListener> listeners = mCleanProcessListeners;
		if (listeners != null && listeners.size() > 0) {
			// Copying to an array first means that a listener which adds or removes listeners
			// inside its callback doesn't change which listeners this loop visits.
			CleanProcessListener[] snapshot = listeners.toArray(new CleanProcessListener[0]);
			for (int i = 0; i < snapshot.length; ++i) {
				CleanProcessListener listener = snapshot[i];
				if (listener != null) {
					listener.onOneKeyCleanFinished();
				}
			}
		}
	}

	/**
	 * 
	 * 描述：把体检进度相关信息封装成消息对象，通过handler发送出去
	 * @param what -这条消息的what
	 * @param data -这条消息携带的对象数据
	 */
	public void sendExamMsg(int what, Object data) {
		// ExamHandler casts any non-null obj to ExamInfo, so data must be an ExamInfo or null.
		Message msg = new Message();
		msg.what = what;
		msg.obj = data;
		// Delivery goes through ComptApplication to mHandler, which exists only after the first
		// startExam.
		ComptApplication.getInstance().sendMessageToHandler(msg, mHandler);
	}
	
	private void notifyCleaningStart(ExamInfo info) {
		if (mCleanProcessListeners != null && mCleanProcessListeners.size() > 0) {
			for (int i = 0; i < mCleanProcessListeners.size(); ++i) {
				CleanProcessListener listener = mCleanProcessListeners.get(i);
				if (listener != null) {
					listener.onCleanStart(info);
				}
			}
		}
	}
	
	private void replaceExamInfos(ExamInfo newInfo) {
		if (examBean != null && newInfo != null) {
			if (examBean.examInfos != null && ! examBean.examInfos.isEmpty()) {
				// Every entry with a matching examName is updated, not only the first. The
				// existing objects are changed in place, so holders of those references see the
				// new values, and nothing is added when no entry matches.
				for (final ExamInfo info : examBean.examInfos) {
					if (info == null) {
						continue;
					}
					if (info.examName != newInfo.examName) {
						continue;
					}
					info.examStatus = newInfo.examStatus;
					info.contentDes = newInfo.contentDes;
					info.claened = newInfo.claened;
					info.examData = newInfo.examData;
				}
			}
		}
	}
	
	private void notifyCleaningFinished(ExamInfo info) {
		if (mCleanProcessListeners != null && mCleanProcessListeners.size() > 0) {
			for (int i = 0; i < mCleanProcessListeners.size(); ++i) {
				CleanProcessListener listener = mCleanProcessListeners.get(i);
				if (listener != null) {
					listener.onCleanFinished(info);
				}
			}
		}
	}
	
	public void addExamInfos (ExamInfo newInfo) {
		if (examBean != null && newInfo != null) {
			int replacedIndex = -1;
			if (examBean.examInfos != null) {
				for (int i = 0, len = examBean.examInfos.size(); i < len; ++i) {
					// Only the first match is replaced, by the new object at the same index, which
					// keeps the order. With no match the info is appended, and a null list is
					// created first.
					if (examBean.examInfos.get(i).examName == newInfo.examName) {
						replacedIndex = i;
						break;
					}
				}
			} else {
				examBean.examInfos = new ArrayList<ExamInfo>();
			}
			if (replacedIndex > -1) {
				examBean.examInfos.remove(replacedIndex);
				examBean.examInfos.add(replacedIndex, newInfo);
			} else {
				examBean.examInfos.add(newInfo);
			}
		}
	}
}
