/*
 * Shows the focused album's photos and videos in a grid, tracks how many are selected, and starts
 * a send request for the selection. Work that reads the media store runs on plain threads and
 * reports back through mHandler, which is the only place the adapter is built, the send button
 * label is set and requestSendFile is called. Sending goes send button, checkWifiSituation,
 * asyncCheckSelectedMedias, checkSelectedMedias on a worker thread,
 * MSG_CHECK_SELECTED_INFO_FINISH, then requestSendFile, whose callbacks pick the dialog, broadcast
 * the outcome and, when allowed, open KTransferActivity. Selection changes from the grid, the
 * check view, onResume or a data-changed broadcast all funnel into updateSelectedStatus.
 */
package com.drarivik.ShouJiKongService.localmedia.image.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.ShouJiKongService.KApplication;
import com.drarivik.ShouJiKongService.R;
import com.drarivik.ShouJiKongService.localmedia.bean.AlbumBean;
import com.drarivik.ShouJiKongService.localmedia.bean.PreviewAbleBean;
import com.drarivik.ShouJiKongService.localmedia.image.business.ImageProcessor;
import com.drarivik.ShouJiKongService.localmedia.image.business.MediaSource;
import com.drarivik.ShouJiKongService.localmedia.image.business.NotificationHandler;
import com.drarivik.ShouJiKongService.prefs.TransferDevicePreferences;
import com.drarivik.ShouJiKongService.transfer.business.RemoteRequestController;
import com.drarivik.ShouJiKongService.transfer.business.RequestCallback;
import com.drarivik.ShouJiKongService.ui.KTransferActivity;
import com.drarivik.ShouJiKongService.ui.ToastManager;
import com.drarivik.common.report.UsingReport;
import com.drarivik.common.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 发送图片和视频的列表的显示界面
 * 
 */
public class ShowImageActivity extends Activity implements View.OnClickListener,
ConnectionUIHandler.OnEventListener, ImageAdapter.OnItemCheckedChangedListener {
	// 查询图片相关
	private static final String COLOR_SELECTED_COUNT_NAME = "#ff9315";
	/**
	 * Indexed directly by mAlbumBean.getSelectedType() in updateSelectedStatus, so that type must
	 * stay within 0..2.
	 */
	private static final int[] GROUP_SELECTED_TYPE_RES = { R.drawable.icon_unselected_pic_selector,
			R.drawable.icon_selected_pic_selector, R.drawable.icon_part_selected_pic_selector };

	/**
	 * Stays null until the background query in onCreate posts MSG_QUERY_FINISH, which is why the
	 * receiver and onResume check it before refreshing.
	 */
	ImageAdapter mAdapter;
	/**
	 * Assigned in onCreate before the loader thread starts, because that thread reads it to fetch
	 * the media list.
	 */
	AlbumBean mAlbumBean;
	
	Button mSendButton;
	GridView mGridView;
	
	private ImageView mCheckView;

	private TextView mSelectInfoTextView;
	
	private View mTitleBackView;
	private TextView mTitleTextView;
	
	private BroadcastReceiver mDataChangedReceiver;
	
	/**
	 * Its receiver is released in onDestroy; onClick sets this activity as its listener before
	 * checking Wi-Fi.
	 */
	public ConnectionUIHandler mConnectionUIHandler;
	NotificationDialogManager mNotificationDialogManager;
	
	//UsingTab 报告
	private UsingReport mUsingTable = new UsingReport();

	/**
	 * Numbers each count started by updateSendButtonStatu. Only the latest count updates the
	 * send button.
	 */
	private final AtomicInteger mSendButtonCountSeq = new AtomicInteger();

	// UI消息处理
	private static final int MSG_QUERY_FINISH = 0;
	/**
	 * Codes chain off MSG_QUERY_FINISH so the three message types stay distinct (0, 1, 2).
	 */
	private static final int MSG_UPDATE_SEND_BUTTON_STATU = MSG_QUERY_FINISH + 1;
	private static final int MSG_CHECK_SELECTED_INFO_FINISH = MSG_UPDATE_SEND_BUTTON_STATU + 1;
	/**
	 * Created with the activity on the main thread, so worker threads post here and every view
	 * change below runs on the UI thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_QUERY_FINISH:
				if (msg.obj != null && msg.obj instanceof List) {
					List<PreviewAbleBean> list = (List<PreviewAbleBean>) msg.obj;
					Display display = getWindowManager().getDefaultDisplay();
					// The screen width and height are passed so the adapter can size its cells;
					// the adapter also listens to grid scrolling.
					mAdapter = new ImageAdapter(ShowImageActivity.this, list, display
							.getWidth(), display.getHeight());
					mAdapter.setOnItemCheckedChangedListener(ShowImageActivity.this);
					mGridView.setAdapter(mAdapter);
					mGridView.setOnScrollListener(mAdapter);
				}
				break;
			case MSG_UPDATE_SEND_BUTTON_STATU: {
				int selectedCount = msg.arg1;
				// arg2 carries the sequence number taken when the count started; if counts 3 and 4
				// are running and 3 finishes last, 3 != 4 and its stale total is dropped.
				if (msg.arg2 != mSendButtonCountSeq.get()) {
					break;
				}
				String sendButton = null;
				// A zero total shows the plain label; otherwise the number is formatted into the
				// label, e.g. 5 gives the numbered text with 5.
				if (selectedCount == 0) {
					sendButton = getString(R.string.send_text);
				} else {
					sendButton = String.format(getString(R.string.send_text_with_number),
							selectedCount);
				}
				mSendButton.setText(sendButton);
				break;
			}

			case MSG_CHECK_SELECTED_INFO_FINISH: {
				SelectedInfo selectedInfo = (SelectedInfo) msg.obj;
				// Runs on the main thread once the worker thread has filtered and counted the
				// selection.
				requestSendFile(selectedInfo);
				break;
			}

			default:
				break;
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 必须调用这个函数才能初始化
		setContentView(R.layout.activity_show_image);
		// Views must be looked up before updateSelectedStatus and the title update below touch
		// them.
		initViews();
		// 当前专辑 选中专辑
		mAlbumBean = MediaSource.getInstance(getApplicationContext()).getFocusAlbumInAllAlbums();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Context c = getApplicationContext();
				List<PreviewAbleBean> list = mAlbumBean.getMediaList(c);
				// Hands the loaded list to the main thread, where the adapter is created.
				mHandler.obtainMessage(MSG_QUERY_FINISH, list).sendToTarget();
			}
		}).start();

		mNotificationDialogManager = new NotificationDialogManager();
		mConnectionUIHandler = new ConnectionUIHandler(this, mNotificationDialogManager);
		// Title is the album's display name followed by its item count in parentheses, e.g. a name
		// with 12 items reads name(12).
		mTitleTextView.setText(mAlbumBean.getDisplayName() + "("
				+ mAlbumBean.getCount() + ")");
		updateSelectedStatus();
		// Registered here and unregistered in onDestroy, so it lives for the whole activity.
		initReceiver();
	}
	
	
	
	
	@Override
	protected void onStart() {
		//其他传输取消当前的传输信息
		NotificationHandler.broadcastCancelTransfer(getApplicationContext());
		super.onStart();
	}




	private void initViews() {
		mGridView = (GridView) findViewById(R.id.gridview);
		mSendButton = (Button) findViewById(R.id.send_button);
		mSendButton.setOnClickListener(this);
		
		mTitleBackView = findViewById(R.id.title_back_layout);
		mTitleBackView.setOnClickListener(this);
		
		mTitleTextView = (TextView) findViewById(R.id.title_textview);
		mSelectInfoTextView = (TextView) findViewById(R.id.select_info_textview);
		
		mCheckView = (ImageView) findViewById(R.id.check_view);
		mCheckView.setOnClickListener(this);
	}
	
	private void initReceiver() {
		// 当数据发生变化更新全选按钮和GridView的显示
		mDataChangedReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Only this one action is filtered in, but the action is rechecked before
				// refreshing the grid and counts.
				if (null != intent && "com.drarivik.ShouJiKongService.ACTION_MEDIA_DATA_CHANGED".equals(intent.getAction())) {
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					updateSelectedStatus();
				}
			}
		};

		// 添加接收数据发生变化的广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.drarivik.ShouJiKongService.ACTION_MEDIA_DATA_CHANGED");
		registerReceiver(mDataChangedReceiver, filter);
	}

	@Override
	protected void onResume() {
		// Refreshes the grid and counts on return, since selections may have changed on another
		// screen.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		updateSelectedStatus();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Both receivers are released before super.onDestroy so none outlives the activity.
		mConnectionUIHandler.releaseReceiver();
		if (mDataChangedReceiver != null) {
			unregisterReceiver(mDataChangedReceiver);
			mDataChangedReceiver = null;
		}
		super.onDestroy();
	}

	private void updateSendButtonStatu() {
		// Taking the sequence on the calling thread fixes the order of requests, so only the most
		// recently started count can update the button.
		final int seq = mSendButtonCountSeq.incrementAndGet();
		new Thread() {
			@Override
			public void run() {
				// Sums selected items across every album, not just mAlbumBean, so the button shows
				// the total to be sent.
				List<AlbumBean> albumList = MediaSource.getInstance(getApplicationContext())
						.getAllAlbumList();
				int checkedCount = 0;
				if (null != albumList) {
					for (AlbumBean albumBean : albumList) {
						checkedCount += albumBean.getSelectedCount();
					}
				}
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_UPDATE_SEND_BUTTON_STATU;
				msg.arg1 = checkedCount;
				msg.arg2 = seq;
				String.format(getString(R.string.send_text), checkedCount);
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_layout:
			finish();
			break;
		case R.id.send_button:
			List<PreviewAbleBean> selectedImages = MediaSource
						.getInstance(getApplicationContext()).getSelectedMedias();
			// An empty selection only shows a toast; no connection check or request is made.
			if (selectedImages.size() <= 0) {
				ToastManager.showToast(getApplicationContext(),
							R.string.image_list_no_selected, Toast.LENGTH_SHORT);
			} else {
				mConnectionUIHandler.setOnEventListener(this);
				// The listener is set first so later connection events come back to this activity;
				// the media check starts here only when checkWifiSituation returns true.
				if(mConnectionUIHandler.checkWifiSituation()){
					asyncCheckSelectedMedias();
				}
			}
			break;
		case R.id.check_view:
			UsingReport.markGalleryPicsSelected();
		    // A selected type of 1 selects every item in the album; any other type clears them
		    // all, then the counts are refreshed.
		    if (mAlbumBean.getSelectedType() == 1) {
			    mAdapter.setSelectAll(true);
		    } else {
			    mAdapter.setSelectAll(false);
		    }
		    updateSelectedStatus();
		    break;

		default:
			break;
		}
	}

	@Override
	public void onItmeCheckedChanged(PreviewAbleBean bean) {
		// Each checkbox change in the grid recomputes the album's status and the send button
		// total.
		updateSelectedStatus();
	}

	/**
	 * 更新按钮状态
	 */
	final void updateSelectedStatus() {
		// The check view icon follows the album's selected type through GROUP_SELECTED_TYPE_RES.
		mCheckView.setImageResource(GROUP_SELECTED_TYPE_RES[mAlbumBean.getSelectedType()]);
		int selectedCount = mAlbumBean.getSelectedCount();
		if (selectedCount == 0) {
			mSelectInfoTextView.setVisibility(View.GONE);
		} else {
			mSelectInfoTextView.setVisibility(View.VISIBLE);
			String info = null;
			// 判断是视频还是图片
			if (mAlbumBean.getName().equals("video")) {
				info = String.format(getString(R.string.selectde_video_count), selectedCount);
			} else {
				info = String.format(
						getString(R.string.selectde_image_count), selectedCount);
			}
			// 获取选中图片的数目
			String countStr = String.valueOf(selectedCount);
			SpannableStringBuilder builder = new SpannableStringBuilder(info);
			// The colour span covers the first occurrence of the count's digits, e.g. count 12 at
			// position 3 colours characters 3 to 5.
			int index = info.indexOf(countStr);
			int end = index + countStr.length();
			builder.setSpan(
					new ForegroundColorSpan(Color.parseColor(COLOR_SELECTED_COUNT_NAME)),
					index, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			mSelectInfoTextView.setText(builder);
		}
		// The send button is refreshed after every status update, on its own thread.
		updateSendButtonStatu();
	}


	/**
	 * 检查选中的文件是否存在，将不存在的文件过滤掉
	 */
	final void checkSelectedMedias() {
		// Runs on the worker thread started by asyncCheckSelectedMedias, so it must not touch
		// views; results go back through mHandler.
		List<PreviewAbleBean> selectedMedias = MediaSource.getInstance(
				getApplicationContext()).getSelectedMedias();
		int imageCount = 0;
		int videoCount = 0;
		String thumbFile = null;
		List<PreviewAbleBean> realSelectedMedias;
		// When some media may be missing, only non-null items whose file exists are kept;
		// otherwise the selected list is reused as is.
		if (!ImageProcessor.getInstance(getApplicationContext())
				.isAllMediaExists()) {
			realSelectedMedias = new ArrayList<PreviewAbleBean>();
			for (PreviewAbleBean previewAbleBean : selectedMedias) {
				if (previewAbleBean != null && previewAbleBean.exists()) {
					//UsingTab 报告
					mUsingTable.addSelectedSize(previewAbleBean.getSize());
					// Type 2 counts as an image and supplies the first image thumbnail; type 1
					// counts as a video; other types are kept but not counted.
					switch (previewAbleBean.getFileType()) {
					case 2:
						if (thumbFile == null) {
							thumbFile = previewAbleBean.getThumbPath();
						}
						imageCount++;
						break;
					case 1:
						videoCount++;
						break;
					}
					realSelectedMedias.add(previewAbleBean);
				}
			}
		} else {
			// This branch sends the same list object that getSelectedMedias returned, skipping
			// only nulls in the counts.
			realSelectedMedias = selectedMedias;
			for (PreviewAbleBean previewAbleBean : selectedMedias) {
				if (previewAbleBean != null) {
					//UsingTab 报告
					mUsingTable.addSelectedSize(previewAbleBean.getSize());
					switch (previewAbleBean.getFileType()) {
					case 2:
						if (thumbFile == null) {
							thumbFile = previewAbleBean.getThumbPath();
						}
						imageCount++;
						break;
					case 1:
						videoCount++;
						break;
					}
				}
			}
		}
		// With no image thumbnail, the first kept item's thumbnail is used; e.g. [video A, image
		// B] gives B's, [video A] gives A's.
		if (thumbFile == null && realSelectedMedias.size() > 0) {
			thumbFile = realSelectedMedias.get(0).getThumbPath();
		}
		SelectedInfo selectedInfo = new SelectedInfo(ShowImageActivity.this);
		selectedInfo.mImageCount = imageCount;
		selectedInfo.mVideoCount = videoCount;
		selectedInfo.mThumbFile = thumbFile;
		selectedInfo.mRealSelectedMedias = realSelectedMedias;
		mHandler.obtainMessage(MSG_CHECK_SELECTED_INFO_FINISH, selectedInfo).sendToTarget();
	}

	private void asyncCheckSelectedMedias() {
		// Returns before starting a thread or showing a dialog when nothing is selected.
		if (MediaSource.getInstance(getApplicationContext()).getSelectedMedias()
				.size() <= 0) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				checkSelectedMedias();
			};
		}.start();
		// Shows the dialog on the calling thread while the worker thread is still checking files.
		mNotificationDialogManager.showNotificationDialog(ShowImageActivity.this,
				11,
				false);
	}

	final void requestSendFile(final SelectedInfo selectedInfo) {
		//UsingTab 报告
		mUsingTable.setSelectedPics(selectedInfo.mImageCount);
		mUsingTable.setSelectedVideos(selectedInfo.mVideoCount);
		final RemoteRequestController requestController = new RemoteRequestController();
		// Counts and thumbnail go into the request; the callbacks below decide which dialog
		// follows.
		requestController.startRequest(selectedInfo.mImageCount,
				selectedInfo.mVideoCount, selectedInfo.mThumbFile,
				new RequestCallback() {

					@Override
					public void onResponseDeny() {
						mNotificationDialogManager.showNotificationDialog(
								ShowImageActivity.this,
								3);
						NotificationHandler
								.broadcastIsServerAcceptFiles(
										getApplicationContext(),
										TransferDevicePreferences
												.getLastDeviceName(), false);
					}

					@Override
					public void onResponseFailed(String thumbFile) {
						mConnectionUIHandler.showDisconnectedDialog();
					}

					@Override
					public void onResponseAllow(String thumbFile) {
						mNotificationDialogManager.dismissCurrentDialog();
						// The kept media are stored on the application before KTransferActivity
						// starts, so it can pick up the list.
						KApplication.setPreviewAbleList(selectedInfo.mRealSelectedMedias);
						Intent intent = new Intent(ShowImageActivity.this,
								KTransferActivity.class);
						intent.putExtra("thumbFile", thumbFile);
						startActivity(intent);
						NotificationHandler
								.broadcastIsServerAcceptFiles(
										getApplicationContext(),
										TransferDevicePreferences
												.getLastDeviceName(), true);
					}

					@Override
					public void onResponseServerBusy() {
						mNotificationDialogManager
								.showNotificationDialog(
										ShowImageActivity.this,
										4,
										new NotificationDialogManager.SimpleOnEventResponseListener() {
											@Override
											public void onPositiveButtonClick() {
												// Confirming the busy dialog cancels this request.
												requestController
														.cancelRequest();
											}
										});
					}

					@Override
					public void onResponseWait() {
						// 其他发送取消
						NotificationHandler.broadcastStartTransfer(
								getApplicationContext(),
								TransferDevicePreferences.getLastDeviceName());
						mNotificationDialogManager
								.showNotificationDialog(
										ShowImageActivity.this,
										1,
										new NotificationDialogManager.SimpleOnEventResponseListener() {
											@Override
											public void onPositiveButtonClick() {
												requestController
														.cancelRequest();
												// 其他取消
												NotificationHandler
														.broadcastCancelTransfer(getApplicationContext());
											}

											@Override
											public void onBackPressed() {
												requestController
														.cancelRequest();
												// 其他取消
												NotificationHandler
														.broadcastCancelTransfer(getApplicationContext());
											}
										});
					}

				});
		// Dialog 11 is shown right after the request starts, before any callback arrives.
		mNotificationDialogManager.showNotificationDialog(ShowImageActivity.this,
				11,
				false);
		//UsingTab 报告
		mUsingTable.report();
		mUsingTable.clearGalleryTab();
	}

	@Override
	public void onConnectionSuccess() {
		// After a successful connection the check runs only if the network is reported available.
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			 asyncCheckSelectedMedias();
		}
	}

	@Override
	public void requestTask() {
		asyncCheckSelectedMedias();
	}

}
