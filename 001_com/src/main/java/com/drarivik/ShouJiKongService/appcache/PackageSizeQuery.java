package com.drarivik.ShouJiKongService.appcache;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;

import com.drarivik.ShouJiKongService.server.v2.Packet;
import com.drarivik.common.utils.LogUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.apache.mina.core.session.IoSession;

/**
 * 查询应用程序占用的空间大小
 *
 */
public final class PackageSizeQuery 
{
	/**
	 * Filled by observers on binder threads; guarded by synchronizing on the list itself.
	 */
	final ArrayList<AppCacheEntry> results = new ArrayList<AppCacheEntry>();
	/**
	 * A reply is sent once the results reach this count.
	 */
	final int expectedCount;
	
	private final IoSession session;
	private final Packet service; 
	private final PackageManager packageManager;
	
	public PackageSizeQuery(IoSession session,
							Packet service,
							PackageManager packageManager,
							int expectedCount)
	{
		this.session = session;
		this.service = service;
		this.packageManager = packageManager;
		this.expectedCount = expectedCount;
	}
	
	/**
	 * 调用android方法getPackageSizeInfo查询指定包应用占用空间大小
	 * 结果返回到 PackageSizeObserver
	 * @param pkgNameSet 要查询的包名列表
	 */
	public final void queryPackageSizes(ArrayList<String> pkgNameSet)
	{
		if (session == null || service == null || packageManager == null) return;
		
		// 通过反射调用 PackageManager 中的 getPackageSizeInfo(String, IPackageStatsObserver)
		try 
		{
			// getPackageSizeInfo is looked up by reflection on the PackageManager class hierarchy
			// and called once per package with its own observer. Results arrive asynchronously.
			Method getPkgSizeMethod = packageManager.getClass().getMethod(
					"getPackageSizeInfo", new Class[] { String.class, IPackageStatsObserver.class });
			// An exception ends the loop, so packages after the failing one are not queried.
			for (String pkg : pkgNameSet)
			{
				getPkgSizeMethod.invoke(packageManager,
						                pkg,
						                new PackageSizeObserver(this, session, service));
			}
		} 
		catch (Exception e)
		{
			LogUtils.Logger.error("CPackageStateObserver", 
			"[getNotify] NoSuchMethodException => getPackageSizeInfo");
		}
	}
}
