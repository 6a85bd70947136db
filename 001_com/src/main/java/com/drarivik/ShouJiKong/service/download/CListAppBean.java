package com.drarivik.ShouJiKong.service.download;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.cleanmaster.logic.bean.IAppUpgradeBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;

import java.lang.reflect.Method;

/**
 * Parcelable carrier of one market app (an AppInfo or AppBean2) between the UI and daemon
 * processes.
 */
public class CListAppBean implements Parcelable {
	private final AppInfo app;

	public CListAppBean(AppInfo app) {
		this.app = app;
	}

	/** Copies every property of another app bean (e.g. a component's bean seen through its adapter). */
	public CListAppBean(IAppUpgradeBean bean) {
		this(bean instanceof AppInfo ? (AppInfo) bean : copy(bean));
	}

	private static AppInfo copy(IAppUpgradeBean bean) {
		AppInfo info = new AppInfo();
		for (Method get : IAppUpgradeBean.class.getMethods()) {
			String name = get.getName();
			String prop = name.startsWith("get") ? name.substring(3) : name.startsWith("is") ? name.substring(2) : null;
			if (prop == null || get.getParameterTypes().length != 0) {
				continue;
			}
			try {
				Method set = IAppUpgradeBean.class.getMethod("set" + prop, get.getReturnType());
				set.invoke(info, get.invoke(bean));
			} catch (Exception e) {
				// no setter of that type: read-only property
			}
		}
		return info;
	}

	public int getId() {
		return app.getId();
	}

	public AppInfo getAppInfo() {
		return app;
	}

	public AppInfo toAppInfo() {
		return app;
	}

	public AppBean2 toAppBean() {
		return (AppBean2) app;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(app);
	}

	public static final Creator<CListAppBean> CREATOR = new Creator<CListAppBean>() {
		@Override
		public CListAppBean createFromParcel(Parcel in) {
			return new CListAppBean((AppInfo) in.readSerializable());
		}

		@Override
		public CListAppBean[] newArray(int size) {
			return new CListAppBean[size];
		}
	};
}
