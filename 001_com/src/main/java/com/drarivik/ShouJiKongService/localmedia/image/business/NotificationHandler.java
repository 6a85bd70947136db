/*
 * Turns transfer-state broadcasts into one status-bar notification about sending files to a remote
 * device. Senders call the static broadcast methods, which put the device name and any count or
 * progress into an intent limited to this app's package. The single instance registers a receiver
 * when it is built, and the receiver sends each action to its notify method while the app is not
 * in the foreground, or cancels the notification while it is. Every notify method posts under the
 * same id, so each new state replaces the last. Each uses a custom layout with the device name
 * tinted in COLOR_DEVICE_NAME. Calling release stops the receiver.
 */
package com.drarivik.ShouJiKongService.localmedia.image.business;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.RemoteViews;

import com.drarivik.ShouJiKongService.R;
import com.drarivik.ShouJiKongService.localmedia.image.ui.PreviewMediaSelectActivity;
import com.drarivik.ShouJiKongService.ui.KTransferActivity;
import com.drarivik.common.utils.log.Logger;

import java.util.List;

public class NotificationHandler {

	private static final String TAG = "NotificationHandler";
	/**
	 * Parsed by Color.parseColor each time a span is made over the device name in a notification's
	 * text.
	 */
	private static final String COLOR_DEVICE_NAME = "#faa039";

	/**
	 * One id for every post and cancel, so a new state replaces whatever transfer notification is
	 * showing and cancelNotification removes any of them.
	 */
	private static final int NOTIFY_ID = 10001;

	/**
	 * Actions the receiver listens for; each one pairs with one static broadcast method below and
	 * one notify method above it.
	 */
	private static final String ACTION_START_TRANSFER_WAIT_RESPONSE_FROM_SERVER = "com.drarivik.ShouJiKongService.ACTION_START_TRANSFER_WAIT_RESPONSE_FROM_SERVER";
	private static final String ACTION_IS_ACCEPT_FILES_RESPONSE_FROM_SERVER = "com.drarivik.ShouJiKongService.ACTION_IS_ACCEPT_FILES_RESPONSE_FROM_SERVER";
	private static final String ACTION_TRANSFER_PROGRESS = "com.drarivik.ShouJiKongService.ACTION_TRANSFER_PROGRESS";
	private static final String ACTION_STOP_ACCEPT_FILES_FROM_SERVIER = "com.drarivik.ShouJiKongService.ACTION_STOP_ACCEPT_FILES_FROM_SERVIER";
	private static final String ACTION_DISCONNECT_FOR_EXCEPTION = "com.drarivik.ShouJiKongService.ACTION_DISCONNECT_FOR_EXCEPTION";
	private static final String ACTION_TRANSFER_FINISH = "com.drarivik.ShouJiKongService.ACTION_TRANSFER_FINISH";
	private static final String ACTION_CANCEL_TRANSFER_NOTIFICATION = "com.drarivik.ShouJiKongService.ACTION_CANCEL_TRANSFER_NOTIFICATION";
	/**
	 * Sent only by notifyAutoGoBack; it is not added to the receiver's filter in initReceiver.
	 */
	private static final String ACTION_AUTO_GO_BACK = "com.drarivik.ShouJiKongService.ACTION_AUTO_GO_BACK";

	/**
	 * Extra keys shared by the broadcast senders and the notify methods that read them back; a
	 * missing int extra reads as 0 and a missing boolean as false.
	 */
	private static final String EXTRA_SERVER_DEVICE_NAME = "extra_server_device_name";
	private static final String EXTRA_IS_ACCEPT_FILES = "extra_is_accept_files";
	private static final String EXTRA_TRANSFER_PROGRESS = "extra_transfer_progress";
	private static final String EXTRA_NOT_SEND_FILES_COUNT = "extra_not_send_files_count";
	private static final String EXTRA_SEND_FILES_COUNT = "extra_send_files_count";

	/**
	 * Put into the intent that opens the preview screen from the start-transfer notification, with
	 * CONNECT_DIALOG as its value.
	 */
	private static final String KEY_NOTIFICATION_DAILOG_TYPE = "notification_dialog_type";
	private static final int CONNECT_DIALOG = 1;

	private NotificationManager mNotificationManager;
	private TransferInfoReceiver mReceiver;
	private Context mContext;
	/**
	 * Set once in the constructor and passed as the time of every notification, so all of them
	 * show when the handler was built, not when the event happened.
	 */
	private long mStartTime;
	private static NotificationHandler sInstance;

	/**
	 * Builds the one instance on first use; synchronized so two threads can't both construct it
	 * and register two receivers. The context from the first call is kept for the instance's whole
	 * life, and the contexts passed in later calls are ignored.
	 */
	public static synchronized NotificationHandler getInstance(Context context) {
		if(sInstance == null) {
			sInstance = new NotificationHandler(context);
		}
		return sInstance;
	}
	
	/**
	 * The notification manager is fetched before the receiver is registered, so it is already set
	 * when any notify method runs.
	 */
	private NotificationHandler (Context context) {
		mContext = context;
		mStartTime = System.currentTimeMillis();
		initNotificationManager();
		initReceiver();
	}
	
	private void initNotificationManager() {
		mNotificationManager = (android.app.NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	private void initReceiver() {
		mReceiver = new TransferInfoReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_START_TRANSFER_WAIT_RESPONSE_FROM_SERVER);
		filter.addAction(ACTION_IS_ACCEPT_FILES_RESPONSE_FROM_SERVER);
		filter.addAction(ACTION_TRANSFER_PROGRESS);
		filter.addAction(ACTION_STOP_ACCEPT_FILES_FROM_SERVIER);
		filter.addAction(ACTION_DISCONNECT_FOR_EXCEPTION);
		filter.addAction(ACTION_TRANSFER_FINISH);
		filter.addAction(ACTION_CANCEL_TRANSFER_NOTIFICATION);
		// From API 33 (TIRAMISU) the export choice is passed explicitly; RECEIVER_NOT_EXPORTED
		// keeps broadcasts sent by other apps from reaching this receiver. Older versions use the
		// two-argument form.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
			mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mReceiver, filter);
		}
	}
	
	/**
	 * Unregisters at most once; setting mReceiver to null makes a second call do nothing.
	 * sInstance is kept, so getInstance afterwards returns this same object with no receiver, and
	 * broadcasts no longer become notifications.
	 */
	public synchronized void release() {
		if ( mReceiver != null ) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
	
	public void cancelNotification() {
		Logger.debug(TAG, "cancelNotification");
		mNotificationManager.cancel(NOTIFY_ID);
	}
	
	/**
	 * Posts the waiting-for-server state. deviceName must be non-null, since its indexOf and
	 * length place the span, and indexOf marks only its first occurrence; e.g. for the text "Send
	 * to PC1" and the name "PC1", startIndex is 8 and endIndex is 11.
	 */
	final void notifyStartTransfer(Intent intent) {
		String deviceName = intent.getStringExtra(EXTRA_SERVER_DEVICE_NAME);
		String text = String.format(mContext.getString(R.string.status_bar_start_synchronization), deviceName);
		Spannable spTitle = new SpannableStringBuilder(text);
		int startIndex = text.indexOf(deviceName);
		int endIndex = startIndex + deviceName.length();
        spTitle.setSpan(new ForegroundColorSpan(Color.parseColor(COLOR_DEVICE_NAME)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
        Notification notification = new Notification(R.drawable.ic_status_bar, text, mStartTime);
		// FLAG_AUTO_CANCEL removes the notification when the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent handleIntent = new Intent(mContext, PreviewMediaSelectActivity.class);
		// Tells the preview screen which dialog to show when it is opened from this notification.
		handleIntent.putExtra(KEY_NOTIFICATION_DAILOG_TYPE, CONNECT_DIALOG);
		// CLEAR_TOP finishes the activities above an existing instance of the target, so a tap
		// returns to that instance.
		handleIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		// Request code 0 is used in every notify method; FLAG_IMMUTABLE stops the intent from
		// being changed once it is handed to the system.
		notification.contentIntent = PendingIntent.getActivity(mContext, 0, handleIntent, PendingIntent.FLAG_IMMUTABLE);
		// A layout with a title line and a value line; the title is passed as a Spannable so the
		// colour span is kept in the RemoteViews.
		RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification_text_view);
		contentView.setTextViewText(R.id.notification_title, spTitle);
		contentView.setTextViewText(R.id.notification_value, mContext.getString(R.string.status_bar_click_to_handle));
		notification.contentView = contentView;
		mNotificationManager.notify( NOTIFY_ID, notification );
	}
	
	/**
	 * If the server declined, shows an abort notice whose body names the device. If it accepted,
	 * the progress notification takes over at 0%.
	 */
	final void notifyIsAcceptFilesFromServer(Intent intent) {
		String deviceName = intent.getStringExtra(EXTRA_SERVER_DEVICE_NAME);
		// A missing flag reads as false and is handled as a refusal.
		boolean isAcceptFiles = intent.getBooleanExtra(EXTRA_IS_ACCEPT_FILES, false);
		if ( !isAcceptFiles ) {
			String title = mContext.getString(R.string.status_bar_synchronization_abort);
			Notification notification = new Notification(R.drawable.ic_status_bar, title, mStartTime);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			Intent handleIntent = new Intent(mContext, PreviewMediaSelectActivity.class);
			handleIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			notification.contentIntent = PendingIntent.getActivity(mContext, 0, handleIntent, PendingIntent.FLAG_IMMUTABLE);
			RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification_text_view);
			contentView.setTextViewText(R.id.notification_title, title);
			String contentText = String.format(mContext.getString(R.string.status_bar_server_refused_accept_files), deviceName);
			Spannable spContentText = new SpannableStringBuilder(contentText);
			int startIndex = contentText.indexOf(deviceName);
			int endIndex = startIndex + deviceName.length();
			spContentText.setSpan(new ForegroundColorSpan(Color.parseColor(COLOR_DEVICE_NAME)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			contentView.setTextViewText(R.id.notification_value, spContentText);
			notification.contentView = contentView;
			mNotificationManager.notify( NOTIFY_ID, notification );
		} else {
			// Writes 0 into the received intent itself, replacing any progress extra; the device
			// name extra stays for notifyTransferProgressChanged to read.
			intent.putExtra(EXTRA_TRANSFER_PROGRESS, 0);
			notifyTransferProgressChanged(intent);
		}
	}
	
	/**
	 * Builds the progress view against a maximum of 100 from the progress extra (0 if absent) and
	 * shows the same number as a label; e.g. 42 gives a bar at 42 of 100 and the text "42%".
	 */
	final void notifyTransferProgressChanged(Intent intent) {
		String deviceName = intent.getStringExtra(EXTRA_SERVER_DEVICE_NAME);
		int transferProgress = intent.getIntExtra(EXTRA_TRANSFER_PROGRESS, 0);
		String contentText = String.format(mContext.getString(R.string.status_bar_synchronize_to_computer), deviceName);
		Spannable spText = new SpannableStringBuilder(contentText);
		int startIndex = contentText.indexOf(deviceName);
		int endIndex = startIndex + deviceName.length();
        spText.setSpan(new ForegroundColorSpan(Color.parseColor(COLOR_DEVICE_NAME)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    
        // Here the coloured text is also the ticker, while the other notify methods pass the plain
        // title.
        Notification notification = new Notification(R.drawable.ic_status_bar, spText, mStartTime);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent handleIntent = new Intent(mContext, KTransferActivity.class);
		// Unlike the other notifications, this one adds the launcher category; setComponent below
		// names the same activity that the constructor already set.
		handleIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		ComponentName componentName = new ComponentName(mContext.getPackageName(), KTransferActivity.class.getName());
		handleIntent.setComponent(componentName);
		handleIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		notification.contentIntent = PendingIntent.getActivity(mContext, 0, handleIntent, PendingIntent.FLAG_IMMUTABLE);
		RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification_progress_bar);
		contentView.setTextViewText(R.id.notification_title, spText);
		// The last argument, indeterminate, is false, so the bar shows the actual fraction and not
		// a running animation.
		contentView.setProgressBar(R.id.notification_progress_bar, 100, transferProgress, false);
		contentView.setTextViewText(R.id.notification_progress_text, transferProgress + "%");
		notification.contentView = contentView;
		mNotificationManager.notify( NOTIFY_ID, notification );
	}
	
	/**
	 * Posts the stopped state with the device name coloured in the body text; a tap opens the
	 * transfer screen.
	 */
	final void notifyStopAcceptFilesFromServer(Intent intent) {
		String deviceName = intent.getStringExtra(EXTRA_SERVER_DEVICE_NAME);
		String title = mContext.getString(R.string.status_bar_synchronization_stop);
		Notification notification = new Notification(R.drawable.ic_status_bar, title, mStartTime);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent handleIntent = new Intent(mContext, KTransferActivity.class);
		handleIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		notification.contentIntent = PendingIntent.getActivity(mContext, 0, handleIntent, PendingIntent.FLAG_IMMUTABLE);
		RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification_text_view);
		contentView.setTextViewText(R.id.notification_title, title);
		String contentText = String.format(mContext.getString(R.string.status_bar_already_stop_accept_files_from_server), deviceName);
		Spannable spContentText = new SpannableStringBuilder(contentText);
		int startIndex = contentText.indexOf(deviceName);
		int endIndex = startIndex + deviceName.length();
		spContentText.setSpan(new ForegroundColorSpan(Color.parseColor(COLOR_DEVICE_NAME)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		contentView.setTextViewText(R.id.notification_value, spContentText);
		notification.contentView = contentView;
		mNotificationManager.notify( NOTIFY_ID, notification );
	}
	
	/**
	 * Reads the count of files not sent (0 if absent). It is passed to the format before the
	 * device name, so the pair must match the order of the string resource's arguments.
	 */
	final void notifyDisconnectForException(Intent intent) {
		String deviceName = intent.getStringExtra(EXTRA_SERVER_DEVICE_NAME);
		int notSendFilesCount = intent.getIntExtra(EXTRA_NOT_SEND_FILES_COUNT, 0);
		String title = mContext.getString(R.string.status_bar_synchronization_disconnect_for_exception);
		Notification notification = new Notification(R.drawable.ic_status_bar, title, mStartTime);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent handleIntent = new Intent(mContext, KTransferActivity.class);
		handleIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		notification.contentIntent = PendingIntent.getActivity(mContext, 0, handleIntent, PendingIntent.FLAG_IMMUTABLE);
		RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification_text_view);
		contentView.setTextViewText(R.id.notification_title, title);
		String contentText = String.format(mContext.getString(R.string.status_bar_disconnect_with_device_not_send_files_count), notSendFilesCount, deviceName);
		Spannable spContentText = new SpannableStringBuilder(contentText);
		int startIndex = contentText.indexOf(deviceName);
		int endIndex = startIndex + deviceName.length();
		spContentText.setSpan(new ForegroundColorSpan(Color.parseColor(COLOR_DEVICE_NAME)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		contentView.setTextViewText(R.id.notification_value, spContentText);
		notification.contentView = contentView;
		mNotificationManager.notify( NOTIFY_ID, notification );
	}
	
	/**
	 * Here the device name comes before the sent count in the format arguments; a missing count
	 * reads as 0.
	 */
	final void notifyTransferFinish(Intent intent) {
		String deviceName = intent.getStringExtra(EXTRA_SERVER_DEVICE_NAME);
		int sendFilesCount = intent.getIntExtra(EXTRA_SEND_FILES_COUNT, 0);
		String title = mContext.getString(R.string.status_bar_synchronization_finish);
		Notification notification = new Notification(R.drawable.ic_status_bar, title, mStartTime);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent handleIntent = new Intent(mContext, KTransferActivity.class);
		handleIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		notification.contentIntent = PendingIntent.getActivity(mContext, 0, handleIntent, PendingIntent.FLAG_IMMUTABLE);
		RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification_text_view);
		contentView.setTextViewText(R.id.notification_title, title);
		String contentText = String.format(mContext.getString(R.string.status_bar_already_send_files_to_device), deviceName, sendFilesCount);
		Spannable spContentText = new SpannableStringBuilder(contentText);
		int startIndex = contentText.indexOf(deviceName);
		int endIndex = startIndex + deviceName.length();
		spContentText.setSpan(new ForegroundColorSpan(Color.parseColor(COLOR_DEVICE_NAME)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		contentView.setTextViewText(R.id.notification_value, spContentText);
		notification.contentView = contentView;
		mNotificationManager.notify( NOTIFY_ID, notification );
	}
	
	/**
	 * A static nested class that holds the handler in a field and passes each known action on to
	 * it.
	 */
	static class TransferInfoReceiver extends BroadcastReceiver {
		final NotificationHandler handler;
		
		TransferInfoReceiver(NotificationHandler h){
			handler = h;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Returns on a null intent; an unknown action matches no branch and does nothing.
			if ( intent == null ) {
				return;
			}
			String action = intent.getAction();
			// The six state actions share one rule: post the matching notification while the app
			// is not in the foreground, otherwise cancel it.
			if ( ACTION_START_TRANSFER_WAIT_RESPONSE_FROM_SERVER.equals(action) ) {
				if ( handler.isApplicationBroughtToBackground() ) {
					handler.notifyStartTransfer(intent);
				} else {
					handler.cancelNotification();
				}
			} else if ( ACTION_IS_ACCEPT_FILES_RESPONSE_FROM_SERVER.equals(action) ) {
				if ( handler.isApplicationBroughtToBackground() ) {
					handler.notifyIsAcceptFilesFromServer(intent);
				} else {
					handler.cancelNotification();
				}
			} else if ( ACTION_TRANSFER_PROGRESS.equals(action) ) {
				if ( handler.isApplicationBroughtToBackground() ) {
					handler.notifyTransferProgressChanged(intent);
				} else {
					handler.cancelNotification();
				}
			} else if ( ACTION_STOP_ACCEPT_FILES_FROM_SERVIER.equals(action) ) {
				if ( handler.isApplicationBroughtToBackground() ) {
					handler.notifyStopAcceptFilesFromServer(intent);
				} else {
					handler.cancelNotification();
				}
			} else if ( ACTION_DISCONNECT_FOR_EXCEPTION.equals(action) ) {
				if ( handler.isApplicationBroughtToBackground() ) {
					handler.notifyDisconnectForException(intent);
				} else {
					handler.cancelNotification();
				}
			} else if ( ACTION_TRANSFER_FINISH.equals(action) ) {
				if ( handler.isApplicationBroughtToBackground() ) {
					handler.notifyTransferFinish(intent);
				} else {
					handler.cancelNotification();
				}
			} else if ( ACTION_CANCEL_TRANSFER_NOTIFICATION.equals(action) ) {
				// Cancels only while the app is in the foreground; in the background the last
				// posted notification stays.
				if ( !handler.isApplicationBroughtToBackground() ) {
					handler.cancelNotification();
				}
			}
		}
	}
	
	/**
	 * 判断应用程序是否处于后台
	 * 
	 * @return 栈顶Activity不属于本应用时返回true
	 */
	public boolean isApplicationBroughtToBackground() {
		// Starts true, so a null process list, or no process named after the package, counts as
		// background.
		boolean isBackground = true;
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if ( processes != null ) {
			for ( ActivityManager.RunningAppProcessInfo info : processes ) {
				// Matches a process whose name equals the package name; if several entries match,
				// the last one in the list decides.
				if ( info != null && mContext.getPackageName().equals(info.processName) ) {
					// Only IMPORTANCE_FOREGROUND counts as foreground; any other importance, such
					// as IMPORTANCE_VISIBLE, is reported as background.
					isBackground = info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return isBackground;
	}
	
	/**
	 * Each broadcast method sets the package so only this app's receivers get the intent. This one
	 * carries just the device name.
	 */
	public static void broadcastStartTransfer(Context context, String deviceName) {
		Intent intent = new Intent(ACTION_START_TRANSFER_WAIT_RESPONSE_FROM_SERVER);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_SERVER_DEVICE_NAME, deviceName);
		context.sendBroadcast(intent);
	}
	
	/**
	 * On receipt, isAcceptFiles decides between the abort notice and a progress bar at 0%.
	 */
	public static void broadcastIsServerAcceptFiles(Context context, String deviceName, boolean isAcceptFiles) {
		Intent intent = new Intent(ACTION_IS_ACCEPT_FILES_RESPONSE_FROM_SERVER);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_SERVER_DEVICE_NAME, deviceName);
		intent.putExtra(EXTRA_IS_ACCEPT_FILES, isAcceptFiles);
		context.sendBroadcast(intent);
	}
	
	/**
	 * progress is read as a value out of 100 by the progress notification.
	 */
	public static void broadcastTransferProgress(Context context, String deviceName, int progress) {
		Intent intent = new Intent(ACTION_TRANSFER_PROGRESS);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_SERVER_DEVICE_NAME, deviceName);
		intent.putExtra(EXTRA_TRANSFER_PROGRESS, progress);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Carries only the device name; on receipt the stopped notice is shown.
	 */
	public static void broadcastStopAcceptFilesFromServer(Context context, String deviceName) {
		Intent intent = new Intent(ACTION_STOP_ACCEPT_FILES_FROM_SERVIER);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_SERVER_DEVICE_NAME, deviceName);
		context.sendBroadcast(intent);
	}
	
	/**
	 * notSendFilesCount goes into the disconnect text as the number of files left unsent.
	 */
	public static void broadcastDisconnectForException(Context context, String deviceName, int notSendFilesCount) {
		Intent intent = new Intent(ACTION_DISCONNECT_FOR_EXCEPTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_SERVER_DEVICE_NAME, deviceName);
		intent.putExtra(EXTRA_NOT_SEND_FILES_COUNT, notSendFilesCount);
		context.sendBroadcast(intent);
	}
	
	/**
	 * sendFilesCount goes into the finish text as the number of files sent.
	 */
	public static void broadcastTransferFinish(Context context, String deviceName, int sendFilesCount) {
		Intent intent = new Intent(ACTION_TRANSFER_FINISH);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_SERVER_DEVICE_NAME, deviceName);
		intent.putExtra(EXTRA_SEND_FILES_COUNT, sendFilesCount);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Carries no extras; the receiver cancels only if the app is in the foreground when the intent
	 * arrives.
	 */
	public static void broadcastCancelTransfer(Context context) {
		Intent intent = new Intent(ACTION_CANCEL_TRANSFER_NOTIFICATION);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/** Tells the screens that the picked media were handed on for sending, so they may go back. */
	public static void notifyAutoGoBack(Context context) {
		// Sent with only the action and no package set; this class's own receiver does not listen
		// for it.
		context.sendBroadcast(new Intent(ACTION_AUTO_GO_BACK));
	}
}
