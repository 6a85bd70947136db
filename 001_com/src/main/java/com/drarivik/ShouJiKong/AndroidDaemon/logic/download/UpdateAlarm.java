/*
 * Keeps a nightly cache-trimming broadcast scheduled. setUpdateAlarm cancels any earlier alarm for
 * the same PendingIntent and sets a one-shot RTC alarm for just after the next midnight.
 * runUpdateNow trims FileCache on a background thread and then sets the alarm again.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.download;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.AlarmUpdateReceiver;

import java.util.Calendar;
import java.util.Locale;

public class UpdateAlarm {
	public static final void scheduleUpdateAlarm(final Context context) {
		UpdateAlarm.setUpdateAlarm(context);
	}
	
	//每晚零点清理缓存
	private static final void setUpdateAlarm(final Context context){
		if(context!=null){
			try{
				Intent alarmIntent = new Intent(context,AlarmUpdateReceiver.class);
				alarmIntent.setAction("com.drarivik.action.cache.alarm");
				PendingIntent receiverIntent = PendingIntent.getBroadcast(context,0,alarmIntent,PendingIntent.FLAG_IMMUTABLE);
				if(receiverIntent!=null){
					AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					if(alarm!=null){
						// Cancelling first means repeated calls leave only one pending alarm.
						alarm.cancel(receiverIntent);
						long time = UpdateAlarm.nextMidnightMillis();
						alarm.set(AlarmManager.RTC,time,receiverIntent);
					}
				}
			}catch(Exception e){}
		}
	}
	
	private static final long nextMidnightMillis(){
		//系统当前时间
		long currentTimeMillis = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance(Locale.CHINESE);
		calendar.setTimeInMillis(currentTimeMillis);
		//晚上24点
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE,0);
		calendar.set(Calendar.SECOND, 1);
		calendar.set(Calendar.MILLISECOND, 0);
		// The calendar is lenient by default, so adding one to the last day rolls into the next
		// month; 23:00 on 31 January gives 00:00:01 on 1 February.
		calendar.set(Calendar.DAY_OF_MONTH,calendar.get(Calendar.DAY_OF_MONTH)+1);
		
		return calendar.getTimeInMillis();
	}
	
	//立即启动缓存清理
	public static final void runUpdateNow(final Context context){
		if(context!=null){
			new Thread(new Runnable(){
				@Override
				public void run() {
			        FileCache.getInstance().trimCache();
				}
			}).start();
			UpdateAlarm.setUpdateAlarm(context);
		}
	}
}
