/*
 * Keeps a fixed set of four notification ids in a singleton that is created as soon as the class
 * loads. It cancels a shown notification only when its id is in that set.
 */
package com.drarivik.transfer.transfer.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.drarivik.transfer.KApplication;

import java.util.Arrays;
import java.util.HashSet;

public class NotificationIdManager {
	private static NotificationIdManager instance = new NotificationIdManager();
	private Integer[] notificationIds = {100001,
												100002,
												100003,
												100004};
	private HashSet<Integer> notificationIdSet = new HashSet<Integer>(Arrays.asList(notificationIds));
	
	private NotificationIdManager(){
		// Field initializers run before this body, so the set already exists here. A set smaller
		// than the array means an id is repeated, and the resulting exception stops class
		// initialization.
		if(notificationIdSet.size() != notificationIds.length){
			throw new RuntimeException("There are equal id in notification id.");
		}
	}
	
	public static NotificationIdManager getInstance(){
		return instance;
	}
	
	public void cancelNotification(int id){
		// An id outside the set, such as 100005, throws instead of being cancelled.
		if(!notificationIdSet.contains(id)){
			throw new RuntimeException("The notification id is not defined.");
		}
		
		NotificationManager notificationManager  = (NotificationManager)KApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(id);
	}
}
