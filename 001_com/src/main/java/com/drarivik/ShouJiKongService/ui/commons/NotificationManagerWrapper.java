/*
 * Posts and cancels notifications through a single shared instance. Only ids listed in
 * mNotificationId are accepted, and any other id throws a RuntimeException before the system
 * service is touched. Posted notifications use a custom RemoteViews layout that holds a title and
 * an HTML subtitle.
 */
package com.drarivik.ShouJiKongService.ui.commons;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.text.Html;
import android.widget.RemoteViews;

import com.drarivik.ShouJiKongService.KApplication;
import com.drarivik.ShouJiKongService.R;

import java.util.Arrays;
import java.util.HashSet;

public class NotificationManagerWrapper {
	// The id of all notifications
	public final static int NOTIFICATION_UPGRADE = 100001;   
	/**
	 * Every id the wrapper accepts goes in this array; a new notification needs its id added here.
	 */
	private Integer[] mNotificationId = {NOTIFICATION_UPGRADE}; 
	private HashSet<Integer> mHashNotificationIdSet = new HashSet<Integer>(Arrays.asList( mNotificationId)); 
	/**
	 * Created eagerly when the class loads. Instance field initializers run before the constructor
	 * body, so the set already exists when the duplicate check runs.
	 */
	private static NotificationManagerWrapper instance = new NotificationManagerWrapper();
	
	private NotificationManagerWrapper() {
		// A HashSet drops repeats, so a smaller size means two entries in the id array are equal.
		if(mHashNotificationIdSet.size() != mNotificationId.length) {
			throw new RuntimeException("There are equal id in notification id.");
		}
	}
	
	public static NotificationManagerWrapper getInstance() {
		return instance;
	}
	
	public void cancelNotification(int id) {
		if( !mHashNotificationIdSet.contains( id)) {
			throw new RuntimeException("The notification id is not defined.");
		}
		NotificationManager notificationManager = (NotificationManager) 
				KApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE); 
		notificationManager.cancel(id);
	}
	
	public void sendNormalNotification(int id, CharSequence tickerText, CharSequence contentTitle, 
			CharSequence contentText, PendingIntent contentIntent){
		if( !mHashNotificationIdSet.contains( id)) {
			throw new RuntimeException("The notification id is not defined.");
		}
		NotificationManager notificationManager = (NotificationManager) 
				KApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE); 
		Notification notification = new Notification();
		notification.icon = R.drawable.sjk_system_notify;
		// The notification is removed when the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Zero means no default sound, vibration or lights.
		notification.defaults = 0;
		notification.tickerText = tickerText;
		notification.contentIntent = contentIntent;
		RemoteViews contentView = new RemoteViews( KApplication.getInstance().getPackageName(), R.layout.dialog_common_notification); 
		contentView.setTextViewText(R.id.common_dialog_notification_title, contentTitle); 
		// The subtitle is parsed as HTML, and contentText must not be null because toString is
		// called on it.
		contentView.setTextViewText(R.id.common_dialog_notification_sub_title, Html.fromHtml(contentText.toString()));
		notification.contentView = contentView;
		// Posting again with the same id replaces the earlier notification.
		notificationManager.notify(id, notification);
	}
}
