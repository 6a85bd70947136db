/*
 * Receives one asynchronous package-size callback per queried package and gathers the results on
 * the owning PackageSizeQuery. Each callback turns the stats into an AppCacheEntry and adds it to
 * the owner's shared results list under its lock. Once the list holds at least expectedCount
 * entries, it writes a single reply over the session carrying every collected entry. The reply
 * reuses the command, subcommand and timestamp of the request packet.
 */
package com.drarivik.ShouJiKongService.appcache;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Build;

import com.drarivik.ShouJiKongService.server.v2.Packet;
import com.drarivik.common.utils.JsonResults;

import org.apache.mina.core.session.IoSession;
import org.json.JSONArray;
import org.json.JSONObject;

final class PackageSizeObserver extends IPackageStatsObserver.Stub 
{
	final PackageSizeQuery owner;
	private IoSession session = null;
	private Packet service = null;
	
	public PackageSizeObserver(PackageSizeQuery owner, 
							   IoSession session,
							   Packet service)
	{
		this.owner = owner;
		this.session = session;
		this.service = service;
	}

	/**
	 * 查询应用程序占用的空间大小
	 */
	@Override
	public final void onGetStatsCompleted(final PackageStats pStats, 
									      final boolean succeeded)
	{
		// With no session or request packet the callback does nothing, so its entry is never
		// counted.
		if (session == null || service == null) return;
		
		Long ext_code_size = (long) 0;
		Long ext_cache_size = (long) 0;
		Long ext_data_size = (long) 0;

		final AppCacheEntry cacheEntry = new AppCacheEntry();
		
		// 包名称
		cacheEntry.packageName = pStats.packageName;
		
		// 应用程序大小
		cacheEntry.appSize = pStats.codeSize;
		
		// 缓存大小
		cacheEntry.cacheSize = pStats.cacheSize;
		
		// 数据大小
		cacheEntry.dataSize = pStats.dataSize;
		
		// 高版本上才有,使用反射机制检查
		if ( 11<= Build.VERSION.SDK_INT) 
		{
			try 
			{
				@SuppressWarnings("rawtypes")
				Class pageStatsClass = Class.forName("android.content.pm.PackageStats");

				// These lookups read the external sizes when the fields exist; otherwise the
				// sizes stored below stay 0.
				ext_code_size = pageStatsClass.getDeclaredField("externalCodeSize").getLong(pStats);
				ext_cache_size = pageStatsClass.getDeclaredField("externalCacheSize").getLong(pStats);
				ext_data_size = pageStatsClass.getDeclaredField("externalDataSize").getLong(pStats);
			} 
			catch (Exception e) 
			{
				// 字段不存在时忽略
			}
			
			// 拓展存储空间中的程序占用大小
			cacheEntry.extCodeSize = ext_code_size;
			
			// 拓展存储空间中的缓存大小
			cacheEntry.extCacheSize = ext_cache_size;
			
			// 拓展存储空间中的数据大小
			cacheEntry.extDataSize = ext_data_size;
		}
		
		final Packet outPacket = service;
		final IoSession sessionTmp = session;

		do
		{
			if (outPacket == null || sessionTmp == null) break;
			
			// The lock serializes callbacks that may arrive on different threads. The test uses
			// <=, so each callback from the expectedCount-th on sends a reply; with expectedCount
			// 3 the third sends three entries and a fourth would send four.
			synchronized (owner.results) 
			{
				owner.results.add(cacheEntry);
				if (owner.expectedCount <= owner.results.size()) 
				{
					// 构建发送包
					JSONObject json = new JSONObject();
					JSONArray array = new JSONArray();
					
					Packet outPack = new Packet();
					
					for (AppCacheEntry entry : owner.results) 
					{
						array.put(entry.toCacheJson());
					}
					json = JsonResults.buildArrayResult(array);
					
					// 设置应答包参数
					outPack.setCmd(outPacket.getCmd());
					outPack.setSubCmd(outPacket.getSubCmd());
					outPack.setTimeStamp(outPacket.getTimeStamp());
					outPack.setJson(json);

					// A disconnected session drops the reply without error.
					if (sessionTmp != null && sessionTmp.isConnected())
					{
						sessionTmp.write(outPack);			
					}
				}
			}	
		} while (false);
	}
}
