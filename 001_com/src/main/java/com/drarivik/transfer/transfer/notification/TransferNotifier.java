/*
 * Shows, updates and clears the app's transfer-related system notifications. Static send* helpers
 * broadcast intents whose extras describe an event. The singleton, created by getInstance,
 * registers ActionReceiver for those actions, and the receiver calls the package-private handle*
 * methods, which build a custom RemoteViews layout with colour-styled or HTML text and post it.
 * Progress, refusal, stop, disconnect and finish notices share one notification id and replace
 * each other, while unexport-media and server-accept notices each have their own id. Taps open one
 * of the app's activities, except the server-accept notice, whose tap is broadcast back to
 * NotificationReceiver.
 */
package com.drarivik.transfer.transfer.notification;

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
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.RemoteViews;

import com.drarivik.transfer.IdRes;
import com.drarivik.transfer.LayoutIds;
import com.drarivik.transfer.StringRes;
import com.drarivik.transfer.common.report.internal.TransferStats;
import com.drarivik.transfer.common.utils.NetworkUtils;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.MediaChooseActivity;
import com.drarivik.transfer.transfer.mainactivities.receivingactivity.ui.KRecvFileActivity;
import com.drarivik.transfer.transfer.mainactivities.sendactivity.ui.KSendFileActivity;
import com.drarivik.transfer.transfer.prefs.CommonPrefs;
import com.drarivik.transfer.transfer.transdata.request.TransdataHelper;

public class TransferNotifier{

	private static TransferNotifier instance;
	
	/**
	 * Lazily creates the single instance under the class lock. The context passed on that first
	 * call is kept for the instance's lifetime, and contexts passed on later calls are ignored.
	 */
	public static synchronized TransferNotifier getInstance(Context context) {
		if (instance==null) {
			instance=new TransferNotifier(context);
		}
		return instance;
	}

	/**
	 * Ids handed to NotificationManager. The transfer id is shared by the progress, refusal, stop,
	 * disconnect and finish notices, so each replaces the previous one. The unexport and
	 * server-accept notices use their own ids and survive cancelNotification.
	 */
	private static final int id_transfer = 10001;
	private static final int id_migrateNotify = 10002;
	private static final int id_serverAcceptFiles = 10003;

	private Context context;
	private NotificationManager notificationManager;
	private TransferStats statsRecorder;
	/**
	 * Set once at construction and used as the displayed time of every transfer-id notification,
	 * so those all show when the singleton was created, not when the event happened.
	 */
	private long startTime;

	private NotificationReceiver notificationReceiver;

	private ActionReceiver actionReceiver;
	
	/**
	 * Receivers are registered here, so broadcasts from the send* helpers are acted on only after
	 * getInstance has created the singleton.
	 */
	private TransferNotifier(Context context) {
		this.context= context;
		this.startTime = System.currentTimeMillis();
		this.statsRecorder = new TransferStats();
		initNotificationManager();
		registerReceivers();
	}
	
	private void initNotificationManager() {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/**
	 * ActionReceiver gets the ten transfer actions, most of which the static send* methods below
	 * broadcast. NotificationReceiver only gets the click broadcast fired by the server-accept
	 * notification's PendingIntent.
	 */
	private void registerReceivers(){
		actionReceiver = new ActionReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.drarivik.transfer.ACTION_START_TRANSFER_WAIT_RESPONSE_FROM_SERVER");
		filter.addAction("com.drarivik.transfer.ACTION_IS_ACCEPT_FILES_RESPONSE_FROM_SERVER");
		filter.addAction("com.drarivik.transfer.ACTION_TRANSFER_PROGRESS");
		filter.addAction("com.drarivik.transfer.ACTION_STOP_ACCEPT_FILES_FROM_SERVIER");
		filter.addAction("com.drarivik.transfer.ACTION_DISCONNECT_FOR_EXCEPTION");
		filter.addAction("com.drarivik.transfer.ACTION_TRANSFER_FINISH");
		filter.addAction("com.drarivik.transfer.ACTION_NOTIFY_UNEXPORT_MEDIAS");
		filter.addAction("com.drarivik.transfer.ACTION_NOTIFY_SERVER_ACCEPT_FILES");
		filter.addAction("com.drarivik.transfer.ACTION_CANCEL_TRANSFER_NOTIFICATION");
		filter.addAction("com.drarivik.transfer.ACTION_CANCEL_NOTIFY_SERVER_ACCEPT_FILES");
		registerAppReceiver(actionReceiver, filter);

		notificationReceiver = new NotificationReceiver();
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("com.drarivik.transfer.ACTION_SERVER_ACCEPT_FILES_NOTIFICATION_CLICK");
		registerAppReceiver(notificationReceiver, filter1);
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// The RECEIVER_NOT_EXPORTED flag exists only from Android 13 (TIRAMISU), where it keeps
		// other apps' broadcasts from being delivered. Older releases register without a flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * Escapes characters such as <, > and & so a device name placed into an HTML string resource
	 * renders as plain text under Html.fromHtml. Null passes through as null, which String.format
	 * prints as "null".
	 */
	private static String htmlText(String text) {
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	/**
	 * Negation of NetworkUtils.isConnected for the stored context. ActionReceiver posts most
	 * notices only when this returns true.
	 */
	public boolean isNetworkDisconnected(){
		return !NetworkUtils.isConnected(context);
	}

	/**
	 * Each send* helper broadcasts one implicit intent carrying the extras that the matching
	 * handle* method reads back.
	 */
	public static void sendStartWaitBroadcast(Context context,String serverName){
		final Intent intent = new Intent("com.drarivik.transfer.ACTION_START_TRANSFER_WAIT_RESPONSE_FROM_SERVER");
		intent.putExtra("extra_server_device_name", serverName);
		context.sendBroadcast(intent);
	}

	/**
	 * No extra_is_send_file is set here. An accepted response therefore reaches
	 * handleTransferProgress with the default false and is shown with the receiving title.
	 */
	public static void sendAcceptFilesResponse(Context context,String serverName, boolean isAcceptFiles){
		Intent intent = new Intent("com.drarivik.transfer.ACTION_IS_ACCEPT_FILES_RESPONSE_FROM_SERVER");
		intent.putExtra("extra_server_device_name", serverName);
		intent.putExtra("extra_is_accept_files", isAcceptFiles);
		context.sendBroadcast(intent);
	}

	/**
	 * progress is drawn on a bar whose maximum is 100 and printed as progress followed by "%".
	 */
	public static void sendTransferProgress(Context context,String serverName, int progress, boolean isSendFile){
		Intent intent = new Intent("com.drarivik.transfer.ACTION_TRANSFER_PROGRESS");
		intent.putExtra("extra_server_device_name", serverName);
		intent.putExtra("extra_transfer_progress", progress);
		intent.putExtra("extra_is_send_file", isSendFile);
		context.sendBroadcast(intent);
	}

	public static void sendStopAcceptFiles(Context context,String serverName){
		Intent intent = new Intent("com.drarivik.transfer.ACTION_STOP_ACCEPT_FILES_FROM_SERVIER");
		intent.putExtra("extra_server_device_name", serverName);
		context.sendBroadcast(intent);
	}

	public static void sendTransferFinish(Context context,String serverName,int sendFilesCount,boolean isSendFile){
		Intent intent = new Intent("com.drarivik.transfer.ACTION_TRANSFER_FINISH");
		intent.putExtra("extra_server_device_name", serverName);
		intent.putExtra("extra_send_files_count", sendFilesCount);
		intent.putExtra("extra_is_send_file", isSendFile);
		context.sendBroadcast(intent);
	};

	/**
	 * Removes only the id_transfer notification; the unexport and server-accept notices stay.
	 */
	final void cancelNotification(){
		Logger.debug("NotificationHandler","cancelNotification");
		notificationManager.cancel(id_transfer);
	}

	public static void sendCancelTransfer(Context context){
		context.sendBroadcast(new Intent("com.drarivik.transfer.ACTION_CANCEL_TRANSFER_NOTIFICATION"));
	}

	/**
	 * Null stays null, and an empty string yields a builder with no span; otherwise the whole text
	 * is orange. EXCLUSIVE_INCLUSIVE lets text appended at the end inherit the colour.
	 */
	private SpannableStringBuilder createOrangeText(String content){
		if (content == null) {
			return null;
		}
		SpannableStringBuilder style=new SpannableStringBuilder(content);
		if (!TextUtils.isEmpty(content)) {
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#faa039")), 0, content.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);			
		}
		return style;
	}

	/**
	 * 创建白色的文字
	 */
	private SpannableStringBuilder createWhiteText(String content){
		return createWhiteHighlightText(content, null);
	}

	/**
	 * 创建白色主题，带橙色高亮显示的文字
	 */
	private SpannableStringBuilder createWhiteHighlightText(String content,String highlightText){
		if (content == null) {
			return null;
		}
		SpannableStringBuilder style=new SpannableStringBuilder(content);
		if (!TextUtils.isEmpty(content)) {
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 0, content.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			// Only the first occurrence found by indexOf is highlighted. Example: content "Sending
			// to Pixel" with highlight "Pixel" gives start 11 and end 16. If the highlight is
			// absent, start is -1 and the check below skips the span. A null or empty highlight
			// leaves both values at -1.
			int start = -1;
			int end = -1;
			if (!TextUtils.isEmpty(highlightText)) {
				start = content.indexOf(highlightText);
				end = start + highlightText.length();
			}
			if (start != -1 && end != -1) {
				style.setSpan(new ForegroundColorSpan(Color.parseColor("#faa039")), start, end,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}
		return style;
	}

	/**
	 * 创建灰色主题，带橙色高亮显示的文字
	 */
	private SpannableStringBuilder createGreyHighlightText(String content, String highlightText) {
		if (content == null) {
			return null;
		}
		SpannableStringBuilder style=new SpannableStringBuilder(content);
		// Same rules as createWhiteHighlightText, but with a grey base colour. The orange span is
		// set after the base span, so it is the one drawn over the matched range.
		if (!TextUtils.isEmpty(content)) {
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#a4a4a4")), 0, content.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			int start = -1;
			int end = -1;
			if (!TextUtils.isEmpty(highlightText)) {
				start = content.indexOf(highlightText);
				end = start + highlightText.length();
			}
			if (start != -1 && end != -1) {
				style.setSpan(new ForegroundColorSpan(Color.parseColor("#faa039")), start, end,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}
		return style;
	}

	/**
	 * A refusal posts a plain notice that opens MediaChooseActivity. An acceptance rewrites the
	 * incoming intent's progress to 0 and hands it to handleTransferProgress, so a 0% progress
	 * notice appears under the same id.
	 */
	void handleAcceptFilesResponse(Intent intent){
		String serverName = intent.getStringExtra("extra_server_device_name");
		boolean isAcceptFiles = intent.getBooleanExtra("extra_is_accept_files", false);
		if (!isAcceptFiles) {
			SpannableStringBuilder title = createWhiteText(context.getString(StringRes.notify_refuse_title));
			Notification notification = new Notification(AppIconUtil.getAppIcon(context),title, startTime);
			// FLAG_AUTO_CANCEL removes the notice once it is tapped.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			Intent informIntent = new Intent(context, MediaChooseActivity.class);
			informIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// FLAG_CANCEL_CURRENT with request code 0 discards any earlier matching PendingIntent,
			// so a tap uses the latest one. FLAG_IMMUTABLE is required when targeting Android 12
			// and later.
			notification.contentIntent = PendingIntent.getActivity(context, 0, informIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			RemoteViews contentView = new RemoteViews(context.getPackageName(), LayoutIds.notification_normal);
			contentView.setTextViewText(IdRes.notification_title, title);
			// The server name is both inserted into the formatted text and used as the highlight,
			// so it shows orange inside grey text.
			SpannableStringBuilder content = createGreyHighlightText(String.format(context.getString(StringRes.notify_refuse_content), serverName),
					serverName);
			contentView.setTextViewText(IdRes.notification_content, content);
			notification.contentView = contentView;
			Logger.debug("ProgressChanged", "notifyIsAcceptFilesFromServer");
			notificationManager.notify(id_transfer, notification);
		} else {
			intent.putExtra("extra_transfer_progress", 0);
			handleTransferProgress(intent);
		}		
	}

	/**
	 * isSendFile selects the title, the tap target and the stats counter. When sending, the tap
	 * opens KRecvFileActivity; when receiving, it opens KSendFileActivity, each with an explicit
	 * component. Progress defaults to 0 when absent. Example: progress 42 fills the bar to 42 of
	 * 100 and prints an orange "42%".
	 */
	void handleTransferProgress(Intent intent){
		String serverName = intent.getStringExtra("extra_server_device_name");
		int transferProgress = intent.getIntExtra("extra_transfer_progress", 0);
		String titleStr;
		final boolean isSendFile = intent.getBooleanExtra("extra_is_send_file", false);
		Intent informIntent;
		if (isSendFile) {
			titleStr = context.getString(StringRes.notify_sending_title);
			informIntent = KRecvFileActivity.getStartIntent(context,9);
			informIntent.setComponent(new ComponentName(context.getPackageName(), KRecvFileActivity.class.getName()));
			statsRecorder.recordSendProgressNotice();
		}else{
			titleStr = context.getString(StringRes.notify_receiving_title);
			informIntent = KSendFileActivity.getStartIntent(context,3);
			informIntent.setComponent(new ComponentName(context.getPackageName(), KSendFileActivity.class.getName()));
			statsRecorder.recordReceiveProgressNotice();
		}
		SpannableStringBuilder title = createWhiteHighlightText(String.format(titleStr, serverName),serverName);
		// Every call builds a fresh notification with the same id and startTime, so each update
		// replaces the previous one in place rather than stacking.
		Notification notification = new Notification(AppIconUtil.getAppIcon(context), title, startTime);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		informIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notification.contentIntent = PendingIntent.getActivity(context, 0, informIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		RemoteViews contentView = new RemoteViews(context.getPackageName(), LayoutIds.notification_progress);
		contentView.setTextViewText(IdRes.notification_title, title);
		contentView.setProgressBar(IdRes.notification_progress, 100, transferProgress, false);
		String content = transferProgress + "%";
		SpannableStringBuilder content_spannable=createOrangeText(content);
		contentView.setTextViewText(IdRes.notification_progress_text, content_spannable);
		notification.contentView = contentView;
		Logger.debug("ProgressChanged", "notifyTransferProgressChanged");
		notificationManager.notify(id_transfer, notification);
	}

	/**
	 * Posted under id_transfer, replacing any progress notice; a tap opens KSendFileActivity.
	 */
	void handleStopAcceptFiles(Intent intent){
		String serverName = intent.getStringExtra("extra_server_device_name");
		SpannableStringBuilder title_spannable = createWhiteText(context.getString(StringRes.notify_stop_accept_title));
		Notification notification = new Notification(AppIconUtil.getAppIcon(context), title_spannable, startTime);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent informIntent = new Intent(context, KSendFileActivity.class);
		informIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notification.contentIntent = PendingIntent.getActivity(context, 0, informIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		RemoteViews contentView = new RemoteViews(context.getPackageName(), LayoutIds.notification_normal);
		contentView.setTextViewText(IdRes.notification_title, title_spannable);
		SpannableStringBuilder content_spannable = createGreyHighlightText(
				String.format(context.getString(StringRes.notify_stop_accept_content), serverName), serverName);
		contentView.setTextViewText(IdRes.notification_content, content_spannable);
		notification.contentView = contentView;
		Logger.debug("ProgressChanged", "notifyStopAcceptFilesFromServer");
		notificationManager.notify(id_transfer, notification);		
	}

	/**
	 * The unsent-file count defaults to 0 when absent. It is formatted before the server name, so
	 * the resource string's placeholders must take the count first and the name second.
	 */
	final void handleDisconnectForException(Intent intent){
		String serverName = intent.getStringExtra("extra_server_device_name");
		int disconnectnotSendFilesCount = intent.getIntExtra("extra_not_send_files_count", 0);
		final SpannableStringBuilder title_spannable = createWhiteText(context.getString(StringRes.notify_disconnect_title));
		Notification notification = new Notification(AppIconUtil.getAppIcon(context), title_spannable, startTime);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent informIntent = new Intent(context, KSendFileActivity.class);
		informIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notification.contentIntent = PendingIntent.getActivity(context, 0, informIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		RemoteViews contentView = new RemoteViews(context.getPackageName(), LayoutIds.notification_normal);
		contentView.setTextViewText(IdRes.notification_title, title_spannable);
		SpannableStringBuilder content_spannable = createGreyHighlightText(
				String.format(context.getString(StringRes.notify_disconnect_content), disconnectnotSendFilesCount, serverName),
				serverName);
		contentView.setTextViewText(IdRes.notification_content, content_spannable);
		notification.contentView = contentView;
		notificationManager.notify(id_transfer, notification);	

	}

	/**
	 * Format arguments here are the server name and then the count, the reverse of the disconnect
	 * notice. The launch intent comes straight from getStartIntent, with the target chosen by
	 * isSendFile.
	 */
	final void handleTransferFinish(Intent intent){
		final String serverName = intent.getStringExtra("extra_server_device_name");
		final int sendFilesCount = intent.getIntExtra("extra_send_files_count", 0);
		final boolean isSendFile = intent.getBooleanExtra("extra_is_send_file", false);
		String titleStr;
		String contentStr;
		Intent informIntent;
		if (isSendFile) {
			titleStr = context.getString(StringRes.notify_send_finish_title);
			contentStr = context.getString(StringRes.notify_send_finish_content);
			informIntent = KRecvFileActivity.getStartIntent(context,9);
			statsRecorder.recordSendFinishNotice();
		}else{
			titleStr = context.getString(StringRes.notify_receive_finish_title);
			contentStr = context.getString(StringRes.notify_receive_finish_content);
			informIntent = KSendFileActivity.getStartIntent(context,4);
			statsRecorder.recordReceiveFinishNotice();
		}
		SpannableStringBuilder title_spannable = createWhiteText(titleStr);
		Notification notification = new Notification(AppIconUtil.getAppIcon(context), title_spannable, startTime);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		informIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notification.contentIntent = PendingIntent.getActivity(context, 0, informIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		RemoteViews contentView = new RemoteViews(context.getPackageName(), LayoutIds.notification_normal);
		contentView.setTextViewText(IdRes.notification_title, title_spannable);
		SpannableStringBuilder content_spannable = createGreyHighlightText(String.format(contentStr,
				serverName,sendFilesCount), serverName);
		contentView.setTextViewText(IdRes.notification_content, content_spannable);
		notification.contentView = contentView;
		notificationManager.notify(id_transfer, notification);	
	}

	/**
	 * Posted under id_migrateNotify, so it coexists with the transfer notice, and it shows the
	 * current time rather than startTime. The title and content resources are rendered as HTML,
	 * with the server name escaped before insertion. After posting, the notice is counted through
	 * a new TransferStats, and the post time is saved to CommonPrefs.
	 */
	final void handleUnexportMedias(Intent intent) {
		String serverName = intent.getStringExtra("extra_server_device_name");
		// Defaults to 0 when the extra is absent.
		int unexportMediaCount = intent.getIntExtra("extra_unexport_media_count", 0);
		String title = context.getString(StringRes.notify_unexport_title,unexportMediaCount,TransdataHelper.getSummary());
		Notification notification = new Notification(AppIconUtil.getAppIcon(context), Html.fromHtml(title), System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		Intent informIntent = MediaChooseActivity.getStartIntent(context,3);
		notification.contentIntent = PendingIntent.getActivity(context, 0, informIntent,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		RemoteViews contentView = new RemoteViews(context.getPackageName(), LayoutIds.notification_normal);
		contentView.setTextViewText(IdRes.notification_title, Html.fromHtml(title));
		String content = context.getString(StringRes.notify_unexport_content,TransdataHelper.getSummary(),htmlText(serverName));
		contentView.setTextViewText(IdRes.notification_content, Html.fromHtml(content));
		notification.contentView = contentView;
		notificationManager.notify(id_migrateNotify, notification);
		new TransferStats().recordUnexportNotice();
		CommonPrefs.getInstance().setLastNotifyUnexportMedia(System.currentTimeMillis());
	}

	/**
	 * Packs the peer's name, identity, per-type counts, thumbnail path and version into one
	 * broadcast for handleServerAcceptFiles.
	 */
	public static void sendServerAcceptFiles(
			Context context,
			String deviceName, String deviceIdentity,
			int imageCount, int videoCount, int audioCount, int appCount, int documentCount, int otherCount,
			String thumbFile, int recvLivePicVersion) {
		Intent it = new Intent("com.drarivik.transfer.ACTION_NOTIFY_SERVER_ACCEPT_FILES");
		it.putExtra("extra_client_device_name", deviceName);
		it.putExtra("extra_client_device_identity", deviceIdentity);

		it.putExtra("extra_accept_image_count", imageCount);
		it.putExtra("extra_accept_video_count", videoCount);
		it.putExtra("extra_accept_audio_count", audioCount);
		it.putExtra("extra_accept_app_count",   appCount);
		it.putExtra("extra_accept_doc_count",   documentCount);
		it.putExtra("extra_accept_other_count", otherCount);

		it.putExtra("extra_thumb_path", thumbFile);
		it.putExtra("extra_version", recvLivePicVersion);
		context.sendBroadcast(it);
	}

	public static void sendCancelServerAcceptFiles(Context context) {
		Intent it = new Intent("com.drarivik.transfer.ACTION_CANCEL_NOTIFY_SERVER_ACCEPT_FILES");
		context.sendBroadcast(it);
	}

	/**
	 * Reads back the extras written by sendServerAcceptFiles; a missing count defaults to 0, and a
	 * missing string to null.
	 */
	final void handleServerAcceptFiles(Intent it) {
		String serverDevName = it.getStringExtra("extra_client_device_name");
		String serverDevIdentify = it.getStringExtra("extra_client_device_identity");

		int imageCount = it.getIntExtra("extra_accept_image_count", 0);
		int videoCount = it.getIntExtra("extra_accept_video_count", 0);
		int audioCount = it.getIntExtra("extra_accept_audio_count", 0);
		int appCount = it.getIntExtra("extra_accept_app_count", 0);
		int documentCount = it.getIntExtra("extra_accept_doc_count", 0);
		int otherCount = it.getIntExtra("extra_accept_other_count", 0);

		String thumbFile = it.getStringExtra("extra_thumb_path");
		int recvLivePicVersion = it.getIntExtra("extra_version", 0);

		// Example: 3 images, 2 videos and 1 document, with the other counts at 0, give totalCount
		// 6, which is shown in the title.
		int totalCount = imageCount + videoCount + audioCount + appCount + documentCount + otherCount;
		String title = String.format(context.getString(StringRes.notify_server_accept_title),htmlText(serverDevName),totalCount);
		Notification notification = new Notification(
				AppIconUtil.getAppIcon(context), Html.fromHtml(title), System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// The click intent carries all the values again in a Bundle under different keys (devName,
		// numOfImage and so on). Code that handles the click must read these names, not the extra_
		// keys.
		Bundle extras = new Bundle();
		extras.putString("devName", serverDevName);
		extras.putString("devIdentify", serverDevIdentify);

		extras.putInt("numOfImage", imageCount);
		extras.putInt("numOfVideo", videoCount);
		extras.putInt("numOfAudio", audioCount);
		extras.putInt("numOfApp", appCount);
		extras.putInt("numOfDocument", documentCount);
		extras.putInt("numOfOther", otherCount);

		extras.putString("thumbFile", thumbFile);
		extras.putInt("version", recvLivePicVersion);

		Intent notificationClickIntent =
			new Intent("com.drarivik.transfer.ACTION_SERVER_ACCEPT_FILES_NOTIFICATION_CLICK");
		notificationClickIntent.putExtra("extra_server_accept_files_extras", extras);
		// A tap sends a broadcast instead of opening an activity, and registerReceivers routes
		// that action to NotificationReceiver. FLAG_CANCEL_CURRENT makes the bundle from the
		// latest notice the one that is delivered.
		notification.contentIntent = PendingIntent.getBroadcast(context,
				0, notificationClickIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		RemoteViews contentView = new RemoteViews(context.getPackageName(), LayoutIds.notification_normal);
		contentView.setTextViewText(IdRes.notification_title, Html.fromHtml(title));
		String content = context.getString(StringRes.notify_server_accept_content);
		contentView.setTextViewText(IdRes.notification_content, Html.fromHtml(content));
		notification.contentView = contentView;
		notificationManager.notify(id_serverAcceptFiles, notification);
	}

	/**
	 * Removes only the id_serverAcceptFiles notice. ActionReceiver calls this when a server-accept
	 * broadcast arrives while connected, or when an explicit cancel broadcast arrives.
	 */
	final void cancelServerAcceptFilesNotification() {
		Logger.debug("NotificationHandler","cancelServerAcceptFilesNotification");
		notificationManager.cancel(id_serverAcceptFiles);
	}
}
