/*
 * Shows a live camera preview behind a looping scan-line animation and turns decoded barcode text
 * into a connection attempt to a device. The camera is opened by onResume when the surface already
 * exists, or else by surfaceCreated; initCamera then converts the on-screen crop box into
 * camera-resolution coordinates, exposed through the public getters, and creates the
 * CaptureActivityHandler. handleDecode gives beep and vibration feedback, then checkData parses
 * the text against the phone's Wi-Fi address and netmask. Each outcome sets a result code on
 * mConnectTable, reports it and nulls it, so a report is sent at most once until a new one is
 * created. A good parse starts a connection test whose callbacks open the next screen and finish
 * this activity.
 */
package com.drarivik.ShouJiKongService.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKongService.KApplication;
import com.drarivik.ShouJiKongService.R;
import com.drarivik.ShouJiKongService.bean.DeviceDiscoveryInfo;
import com.drarivik.ShouJiKongService.prefs.TransferDevicePreferences;
import com.drarivik.ShouJiKongService.qrcode.zbar.camera.CameraManager;
import com.drarivik.ShouJiKongService.qrcode.zbar.decode.CaptureActivityHandler;
import com.drarivik.ShouJiKongService.qrcode.zbar.decode.InactivityTimer;
import com.drarivik.ShouJiKongService.transfer.business.ConnectCallback;
import com.drarivik.ShouJiKongService.transfer.business.ConnectionTester;
import com.drarivik.common.report.ConnectResultReport;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.common.utils.log.Logger;

import java.io.IOException;

/**
 * QR 二维码扫码
 */
public class KZBarQRScanActivity extends FragmentActivity implements SurfaceHolder.Callback,
		View.OnClickListener {

	private static final String TAG = "QRScanActivity";

	private Context mContext = null;

	AlertDialog mDialog = null;

	private DeviceDiscoveryInfo mQRDeviceInfo = null;

	/**
	 * Crop rectangle in camera-resolution pixels, filled by initCamera; all four stay 0 until the
	 * camera has opened once, and isNeedCapture turns true only after they are set.
	 */
	private int x = 0;
	private int y = 0;
	private int cropWidth = 0;
	private int cropHeight = 0;
	private RelativeLayout mContainer = null;
	private RelativeLayout mCropLayout = null;
	private boolean isNeedCapture = false;
	private TextView mBackTitle = null;

	public static void startActivity(Context context) {
		Intent baseintent = new Intent(context, KZBarQRScanActivity.class);
		context.startActivity(baseintent);
	}

	public boolean isNeedCapture() {
		return isNeedCapture;
	}

	public void setNeedCapture(boolean isNeedCapture) {
		this.isNeedCapture = isNeedCapture;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getCropWidth() {
		return cropWidth;
	}

	public void setCropWidth(int cropWidth) {
		this.cropWidth = cropWidth;
	}

	public int getCropHeight() {
		return cropHeight;
	}

	public void setCropHeight(int cropHeight) {
		this.cropHeight = cropHeight;
	}

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Each report object is sent once and then nulled; a new one is created here, in onResume
		// after a leftover dialog, and when the invalid-data dialog is confirmed.
		mConnectTable = new ConnectResultReport(2);
		setContentView(R.layout.qr_ui2_activity_scan_camera);

		// 初始化 CameraManager
		CameraManager.init(getApplication());

		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);

		mContainer = (RelativeLayout) findViewById(R.id.capture_containter);
		mCropLayout = (RelativeLayout) findViewById(R.id.capture_crop_layout);
		mBackTitle = (TextView) findViewById(R.id.tv_title);

		// 动画
		ImageView scanLine = (ImageView) findViewById(R.id.capture_scan_line);

		// The scan line slides from the top of its parent down to 95% of the parent's height; a
		// repeat count of -1 means infinite, so with REVERSE mode it moves down and back every 2
		// seconds.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.95f);
		animation.setDuration(2000);
		animation.setRepeatCount(-1);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setInterpolator(new LinearInterpolator());
		scanLine.setAnimation(animation);
		findViewById(R.id.QrFailtipbtnhelpfeedback).setOnClickListener(this);
		findViewById(R.id.Qrbtnbackandhelpfeedback).setOnClickListener(this);
		mBackTitle.setOnClickListener(this);
	}

	/**
	 * true means the flash is off; light() flips it on each call and switches the flash to match.
	 */
	boolean flag = true;

	protected void light() {
		if (flag == true) {
			flag = false;
			// 开闪光灯
			CameraManager.getInstance().turnOnFlash();
		} else {
			flag = true;
			// 关闪光灯
			CameraManager.getInstance().turnOffFlash();
		}

	}

	protected void onResume() {
		super.onResume();

		// A dialog still open from before the pause is cancelled, and errors from cancel are
		// ignored; the report is recreated because showing the invalid-data dialog had nulled it.
		if (mDialog != null) {
			try {
				mDialog.cancel();
			} catch (Exception e) {
			}
			mDialog = null;
			if (mConnectTable == null) {
				mConnectTable = new ConnectResultReport(2);
			}
		}

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Sound is allowed only in normal ringer mode, so silent and vibrate modes turn the beep
		// off; vibration stays on either way.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	protected void onPause() {
		super.onPause();
		// Decoding is stopped and waited for before the preview and camera are released; nulling
		// the handler lets initCamera build a fresh one on the next resume.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.getInstance().stopPreview();
		// Release the camera so other apps can use it; onResume() or surfaceCreated() opens it again.
		CameraManager.getInstance().closeDriver();
	}

	protected void onDestroy() {
		// Frees the inactivity timer and the beep player, which onResume creates but onPause
		// keeps.
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	CaptureActivityHandler handler;
	private boolean hasSurface;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private static final float BEEP_VOLUME = 0.50f;
	private boolean vibrate;
	private static final long VIBRATE_DURATION = 200L;

	/**
	 * The camera resolution's axes are used swapped against the layout: x and width scale by
	 * point.y, y and height by point.x. Example: resolution 1920x1080, container 720x1280, crop
	 * left 120, top 300, width 480 gives realX 1080*120/720=180, realY 1920*300/1280=450,
	 * realWidth 1080*480/720=720. Integer division truncates.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {

			// 根据屏幕大小和布局尺寸和位置，计算出截图框大小
			CameraManager.getInstance().openDriver(surfaceHolder);
			Point point = CameraManager.getInstance().getCameraResolution();

			int screenX = mCropLayout.getLeft();
			int screenY = mCropLayout.getTop();
			int screenWidth = mCropLayout.getWidth();
			int screenHeight = mCropLayout.getHeight();

			int containerWidth = mContainer.getWidth();
			int containerHeight = mContainer.getHeight();

			// If the container has not been measured, its width or height is 0, and the
			// ArithmeticException is caught below as a RuntimeException.
			int realX = point.y * screenX / containerWidth;
			int realY = point.x * screenY / containerHeight;
			int realWidth = point.y * screenWidth / containerWidth;
			int realHeight = point.x * screenHeight / containerHeight;

			setX(realX);
			setY(realY);
			setCropWidth(realWidth);
			setCropHeight(realHeight);

			setNeedCapture(true);

		} catch (IOException ioe) {
			// On any open or sizing failure the method returns before creating the handler, so no
			// decoding starts and the crop fields keep their earlier values.
			return;
		} catch (RuntimeException e) {
			return;
		}
		// Only one handler exists per resume cycle; onPause nulls it.
		if (handler == null) {
			handler = new CaptureActivityHandler(this);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps a second surfaceCreated call from opening the camera again while the
		// surface is still marked live.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public Handler getHandler() {
		return handler;
	}

	private void initBeepSound() {
		// The player is built only once and only while the beep is allowed; if loading fails it is
		// set back to null, and playBeepSoundAndVibrate then skips the sound.
		if (playBeep && mediaPlayer == null) {
			// Play the beep on the music stream.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				// The descriptor can be closed once setDataSource has taken the data.
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * A barcode has been decoded: give feedback and check its contents.
	 * 
	 * @param result
	 *            The contents of the barcode.
	 */
	public void handleDecode(String result) {
		// Feedback is given before checkData, because checkData may finish the activity or start
		// another screen.
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		checkData(result);
		Logger.debug(TAG, "handleDecode() result:" + result);
	}

	/**
	 * Give feedback to the user.
	 */
	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	public void checkData(String strUrl) {

		String ip = NetworkUtils.getWifiIpAddress(this);
		String mask = NetworkUtils.getWifiNetmask(this);

		mQRDeviceInfo = new DeviceDiscoveryInfo();

		// Defaults to 1, the parse-failure code, so a NumberFormatException from parseUrl is
		// handled as invalid data.
		int errCode = 1;
		try {
			errCode = mQRDeviceInfo.parseUrl(strUrl, ip, mask); // 解析收到的数据
		} catch (NumberFormatException e) {
		}

		// Records whether the scanned device is the last one connected, before any branch below
		// sends the report.
		if (mConnectTable != null) {
			String lastId = TransferDevicePreferences.getLastDeviceId();
			if (mQRDeviceInfo.getIdentity() != null
					&& mQRDeviceInfo.getIdentity().equals(lastId)) {
				mConnectTable.setLastPcConnected(true);
			} else {
				mConnectTable.setLastPcConnected(false);
			}
		}

		// Result codes sent: 10 invalid data, 2 PC Wi-Fi name known but different, 4 PC Wi-Fi
		// detected without a name, 3 neither, and from tryConnect 1 success or 5 connect failure.
		switch (errCode) {
		case 1: // 数据解析失败
			if (mConnectTable != null) {
				mConnectTable.setResult(10);
				mConnectTable.report();
				mConnectTable = null;
			}
			showInvalidDataDialog(); // Invalid Data 直接弹框处理
			break;
		case 2: // 不在同一局域网
			String currentPCWIFI = mQRDeviceInfo.getCurrentWifi();
			// With a non-empty PC Wi-Fi name, the phone and PC SSIDs are both passed on so the
			// next screen can compare them.
			if ((currentPCWIFI != null) && (!currentPCWIFI.equals(""))) {

				// 跳转错误提示页面
				if (mConnectTable != null) {
					mConnectTable
							.setResult(2);
					mConnectTable.report();
					mConnectTable = null;
				}
				Intent i = new Intent(KZBarQRScanActivity.this,
						QrScanFailChangeWifiActivity.class);
				i.putExtra("pcWifi", mQRDeviceInfo.getCurrentWifi());
				i.putExtra("phoneWifi",
						NetworkUtils.getWifiSsid(KZBarQRScanActivity.this));
				i.putExtra("isWifiNameCut", mQRDeviceInfo.isIpEncoded());
				startActivity(i);
			} else {
				// 未在同一局域网的情况
				if (mQRDeviceInfo.isDetectedWifi()) {

					// 跳转错误提示页面
					if (mConnectTable != null) {
						mConnectTable
								.setResult(4);
						mConnectTable.report();
						mConnectTable = null;
					}
					Intent i = new Intent(KZBarQRScanActivity.this,
							QrScanChangePcWifiActivity.class);
					i.putExtra("phoneWifi",
							NetworkUtils.getWifiSsid(KZBarQRScanActivity.this));
					startActivity(i);

				} else {
					// 跳转错误提示页面
					if (mConnectTable != null) {
						mConnectTable
								.setResult(3);
						mConnectTable.report();
						mConnectTable = null;
					}
					Intent i = new Intent(KZBarQRScanActivity.this,
							QrScanFailNoNet.class);
					startActivity(i);
				}
			}
			// Every not-same-LAN branch opens an error screen and then leaves the scanner.
			finish(); // 发现错误, 退出
			break;
		// Falls through into default, which only breaks; the activity stays open until the
		// connection callback finishes it.
		case 0:
			// 解析成功, 尝试连接
			tryConnect(mQRDeviceInfo.getIp(), mQRDeviceInfo.getIdentity(),
					mQRDeviceInfo.getDeviceName());
		default:
			break;
		}
	}

	ConnectResultReport mConnectTable = null;

	/**
	 * 显示Invalid Data dialog
	 */
	private void showInvalidDataDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(R.string.qr_scan_invalid_data_title);
		builder.setMessage(R.string.qr_scan_invalid_data_content);
		builder.setPositiveButton(R.string.qr_scan_invalid_data_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Report
						mConnectTable = new ConnectResultReport(2);
						// Asks the capture handler to resume scanning; the dialog is not
						// cancelable, so this button is the only way back to scanning.
						handler.sendEmptyMessage(R.id.btn_scan_again);
						mDialog = null;
					}
				});
		mDialog = builder.create();
		mDialog.show();
	}

	/**
	 * 显示Invalid LAN dialog
	 */
	private void showInvalidLANDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(R.string.qr_scan_invalid_data_title);
		builder.setMessage(R.string.qr_scan_invalid_lan_content);
		builder.setPositiveButton(R.string.qr_scan_invalid_data_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(R.id.btn_scan_again);
						mDialog = null;
					}
				});
		mDialog = builder.create();
		mDialog.show();
	}

	/**
	 * 尝试连接
	 * 
	 * @param ip
	 */
	private void tryConnect(final String ip, final String devId,
			final String devName) {
		Logger.debug(TAG, "Try connect to server => " + ip);
		// Both callbacks report the outcome once, then finish this activity, either opening media
		// selection for the device or showing the failure screen.
		ConnectionTester.checkConnection(ip, new ConnectCallback() {
			@Override
			public void onSuccess() {
				Logger.debug(TAG, "[onSuccess]");
				if (mConnectTable != null) {
					mConnectTable
							.setResult(1);
					mConnectTable.report();
					mConnectTable = null;
				}
				KApplication.getInstance().startMediaSelectActivity(devId,
						devName, ip);
				KZBarQRScanActivity.this.finish();
			}

			@Override
			public void onFailed() {
				if (mConnectTable != null) {
					mConnectTable
							.setResult(5);
					mConnectTable.report();
					mConnectTable = null;
				}
				Logger.debug(TAG, "[onFailed]");
				Intent intent = new Intent(KZBarQRScanActivity.this,
						QrScanFailActivity.class);
				startActivity(intent);
				KZBarQRScanActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The back button and the title both close the scanner; the help button opens the tutorial
		// screen over it.
		switch (v.getId()) {
		case R.id.Qrbtnbackandhelpfeedback: // 返回
		case R.id.tv_title:
			finish();
			break;
		case R.id.QrFailtipbtnhelpfeedback:
			startActivity(new Intent(this, QrCourseActivity.class));
			break;
		default:
			break;
		}
	}
}
