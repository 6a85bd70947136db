/*
 * Base for scheduled notification tasks; each subclass gets its own NotifyPopController.
 * initialize runs at most once to success: it loads the subclass config, builds the controller,
 * fills and applies its settings, and sets initialized only when the cloud switch is on and the
 * subclass is supported. shouldNotify combines the controller's timing gate, the subclass's
 * shouldScan and a device-wide suppression check.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.schedule;

import android.content.Context;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.schedule.notify.NotifyConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.schedule.notify.NotifyPopController;
import com.drarivik.common.util.DeviceStateUtil;

// 定时信息推送基础
public abstract class ScheduleBase {

	protected ScheduleBase(Context context) {
		// Only the application context is kept, so the Context that was passed in is not held.
		this.context = context.getApplicationContext();
	}

	protected Context context = null;
	protected boolean initialized = false;

	protected void log(String msg) {
		Logger.e(logTag, msg);
	}

	protected void initialize() {
		// A failed setup leaves initialized false, so the next call repeats it with a new
		// controller and freshly loaded config.
		if (initialized) {
			return;
		}

		// 加载配置
		loadConfig();

		controller = new NotifyPopController();
		NotifyConfig controllerConfig = new NotifyConfig();
		// applyConfig copies enabled and popCount, which loadConfig has to set before this point.
		if (!fillConfig(controllerConfig) || !applyConfig(controllerConfig)) {
			return;
		}

		if (!controller.isCloudEnabled() || !isSupported()) {
			return;
		}

		initialized = true;
		log("init");
	}

	protected void release() {
		if (!initialized || !canRelease()) {
			return;
		}

		initialized = false;

		log("unInit");
	}

	protected abstract boolean fillConfig(NotifyConfig controllerConfig);
	protected abstract boolean isSupported();
	protected abstract boolean canRelease();

	// 云端开关
	protected boolean enabled = false;
	// 最大弹出次数
	protected int popCount = 1;

	private boolean applyConfig(NotifyConfig controllerConfig) {
		if (null == controllerConfig)
			return false;

		controllerConfig.cloudEnabled = enabled;
		controllerConfig.notifyLimit = popCount;

		controller.setConfig(controllerConfig);
		controller.setLogTag(logTag);

		return true;
	}

	// ScheduleBase具备开始扫描条件
	protected boolean canStartScan() {
		// Needs the controller that initialize creates.
		return controller.isCloudEnabled();
	}


	// 记录通知已弹出
	protected void markNotified() {
		controller.recordNotify();
	}

	// 判断时间是否在有效期内
	protected boolean isRecent(long time) {
		return controller.isRecentNotify(time);
	}

	protected NotifyPopController controller = null;

	// 判断是否需要推送通知
	protected synchronized boolean shouldNotify() {

		// 通知控制器是否允许本次通知
		if (!controller.canNotify()) {
			return false;
		}

		// 判断是否有需要扫描的项目
		if (!shouldScan()) {
			return false;
		}

		// 被压制
		if (isSuppressed()) {
			return false;
		}

		return true;
	}

	// 加载配置
	protected abstract void loadConfig();

	// 判断是否被压制
	private boolean isSuppressed() {
		return DeviceStateUtil.shouldSuppress(context);
	}

	// 判断是否需要扫描
	protected abstract boolean shouldScan();

	// 默认的日志头
	protected String logTag = "ScheduleNotificationBase";
}
