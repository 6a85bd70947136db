/*
 * Runs a camera QR-code scanner that reads a device description, shows the phone's and the remote
 * device's network in CIDR form, and tests a connection before opening media selection. Camera
 * start depends on the preview surface: onResume either opens the camera at once or waits for
 * surfaceCreated, and onPause tears down the decode handler and releases the camera. Decoded text
 * reaches handleDecode, goes through checkData, and either triggers tryConnect or shows a dialog.
 * Each outcome except success and an unrecognised parse code ends in restartPreview so scanning
 * resumes.
 */
package com.drarivik.ShouJiKongService.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.drarivik.ShouJiKongService.KApplication;
import com.drarivik.ShouJiKongService.R;
import com.drarivik.ShouJiKongService.bean.DeviceDiscoveryInfo;
import com.drarivik.ShouJiKongService.checksum.IpMask;
import com.drarivik.ShouJiKongService.qrcode.camera.CameraManager;
import com.drarivik.ShouJiKongService.qrcode.camera.view.ViewfinderView;
import com.drarivik.ShouJiKongService.qrcode.camera.view.ViewfinderResultPointCallback;
import com.drarivik.ShouJiKongService.qrcode.decode.CaptureActivityHandler;
import com.drarivik.ShouJiKongService.qrcode.decode.CaptureCallback;
import com.drarivik.ShouJiKongService.qrcode.decode.InactivityTimer;
import com.drarivik.ShouJiKongService.transfer.business.ConnectCallback;
import com.drarivik.ShouJiKongService.transfer.business.ConnectionTester;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.common.utils.log.Logger;

import java.io.IOException;

/**
 * 二维码扫描Activity
 */

public class KQRScanActivity extends FragmentActivity implements SurfaceHolder.Callback,
		View.OnClickListener, CaptureCallback {

	private static final String TAG = "QRScanActivity";
	Context mContext = null;
	/**
	 * Set only by the surface callbacks, so onResume can tell whether the preview surface still
	 * exists from an earlier start.
	 */
	private boolean mHasSurface = false;
	/**
	 * Created by initCamera only when the camera opened; it stays null after onPause or a failed
	 * open, and restartPreview checks for that.
	 */
	private CaptureActivityHandler mHandler = null;
	private ViewfinderView mFinderView = null;
	private InactivityTimer mInactivityTimer = null;
	private TextView mTxtLocal = null, mTxtRemote = null;
	AlertDialog mDialog = null;

	// 二维码中解析到的信息
	private DeviceDiscoveryInfo mQRDeviceInfo = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kqr_scan);
		mContext = this;
		// 初始化 CameraManager
		CameraManager.init(getApplication());
		// 初始化Timer
		mInactivityTimer = new InactivityTimer(this);
		mFinderView = (ViewfinderView) findViewById(R.id.finder_view);

		// 本机信息
		mTxtLocal = (TextView) findViewById(R.id.qr_local_device);
		mTxtRemote = (TextView) findViewById(R.id.qr_remote_device);

		// debug
		findViewById(R.id.btn_qr_test).setOnClickListener(this);

		// 返回
		findViewById(R.id.btnBack).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 取消之前的提示框
		if (mDialog != null) {
			try {
				mDialog.cancel();
			} catch (Exception e) {
			}
		}

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);

		SurfaceHolder surfaceHolder = surfaceView.getHolder();

		// If the surface survived the pause, surfaceCreated will not fire again, so the camera
		// must be opened here; otherwise the callback opens it once the surface exists.
		if (mHasSurface) {
			// Activity重传的时候

			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		// 设置模式为扫描二维码
		ViewfinderView.setStatus(5);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Quitting the handler before stopping the preview and releasing the camera, then clearing
		// it, makes the next initCamera build a fresh handler.
		if (mHandler != null) {
			mHandler.quitSynchronously();
			mHandler = null;
		}
		CameraManager.getInstance().stopPreview();
		// Release the camera so other apps can use it; onResume() or surfaceCreated() opens it again.
		CameraManager.getInstance().release();
		ViewfinderView.setStatus(0);
	}

	@Override
	protected void onDestroy() {
		// 停止Timer
		mInactivityTimer.shutdown();
		// The camera is released here as well as in onPause().
		CameraManager.getInstance().release();
		super.onDestroy();
	}

	@Override
	public void invalidate() {
		mFinderView.drawViewfinder();
	}

	/**
	 * Any IOException or RuntimeException from opening the driver returns without creating a
	 * handler, so the preview shows no decoding until the activity is resumed again.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.getInstance().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (mHandler == null) {
			mHandler = new CaptureActivityHandler(this,
					new ViewfinderResultPointCallback(mFinderView));
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The flag guard keeps a repeated callback from opening the camera twice.
		if (!mHasSurface) {
			mHasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
	}

	/**
	 * Receives each decoded code; the timer is told of activity before the frame is drawn and the
	 * text is checked.
	 */
	@Override
	public void handleDecode(Result rawResult, Bitmap barcode) {
		// 输入时间
		mInactivityTimer.onActivity();

		mFinderView.drawResultBitmap(barcode);
		final String data = rawResult.getText();

		Logger.error(TAG, "QR Result => " + data);

		// 检查参数
		this.checkData(data);
	}

	public void checkData(String data) {
		// 本机信息
		String localIP = NetworkUtils.getWifiIpAddress(this), localMask = NetworkUtils
				.getWifiNetmask(this);
		// The local IP and netmask are read fresh on each scan, and the same pair is passed to
		// parseJson for the same-network check.
		String localCidr = IpMask.toCidr(localIP, localMask);
		mTxtLocal.setText("手机：" + localCidr);

		// 解析二维码
		mQRDeviceInfo = new DeviceDiscoveryInfo();
		int rc = mQRDeviceInfo.parseJson(data, localIP, localMask);
		// A code of 0 starts a connection, 1 and 2 show dialogs that later restart the preview,
		// and any other code does nothing, so scanning stays stopped.
		switch (rc) {
		case 0:
			String remoteCidr = IpMask.toCidr(mQRDeviceInfo.getIp(),
					mQRDeviceInfo.getMask());
			mTxtRemote.setText("电脑：" + remoteCidr);

			tryConnect(mQRDeviceInfo.getIp(), mQRDeviceInfo.getIdentity(),
					mQRDeviceInfo.getDeviceName());
			break;
		case 1:
			// 打印提示框 无效的二维码
			showInvalidDataDialog();
			break;
		case 2:
			// 不同局域网
			showInvalidLANDialog();
			break;
		default:
			break;
		}

	}

	/**
	 * The dialog cannot be cancelled, so the only way out is its button, which restarts scanning
	 * and clears mDialog; onResume cancels any dialog still stored there.
	 */
	private void showInvalidDataDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setCancelable(false);
		builder.setTitle(R.string.ks_weblis_diag_title_info);
		builder.setMessage(R.string.ks_weblis_diag_unvalid_qr);

		builder.setPositiveButton(R.string.btn_exit,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						restartPreview();
						mDialog = null;
					}
				});

		mDialog = builder.create();
		mDialog.show();
	}

	/**
	 * Same flow as the invalid-data dialog, but the message is for a device on a different
	 * network.
	 */
	private void showInvalidLANDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setCancelable(false);
		builder.setTitle(R.string.ks_weblis_diag_title_info);
		builder.setMessage(R.string.ks_weblis_diag_unvalid_lan);

		builder.setPositiveButton(R.string.btn_exit,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						restartPreview();
						mDialog = null;
					}
				});

		mDialog = builder.create();
		mDialog.show();
	}

	// 尝试连接服务器
	private void tryConnect(final String ip, final String devId, final String devName) {
		Logger.debug(TAG, "Try connect to server => " + ip);
		// On success the activity hands off to media selection and closes itself; on failure it
		// shows a toast and scans again.
		ConnectionTester.checkConnection(ip, new ConnectCallback() {
			@Override
			public void onSuccess() {
				Logger.debug(TAG, "[onSuccess]");
				// 跳转到媒体选择界面
				KApplication.getInstance().startMediaSelectActivity(devId, devName,
						ip);
				finish();
			}

			@Override
			public void onFailed() {
				Logger.debug(TAG, "[onFailed]");
				Toast.makeText(mContext, R.string.ks_toast_server_fail,
						Toast.LENGTH_SHORT).show();

				restartPreview();
			}
		});

	}

	// 重启预览
	final void restartPreview() {
		// When the handler is null, as after onPause, nothing happens and the device labels keep
		// their text.
		if (mHandler != null) {
			mHandler.restartPreviewAndDecode();
			mTxtLocal.setText(null);
			mTxtRemote.setText(null);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btn_qr_test: {
			String localIP = NetworkUtils.getWifiIpAddress(this);
			if (localIP != null) {
				// The debug button targets the local subnet's .1 host: a.b.c.d becomes a.b.c.1.
				// Addresses that do not split into four parts are ignored.
				String[] ips = localIP.split("\\.");
				Logger.debug(TAG, "=====> IP=" + localIP + ", length="
						+ (ips != null ? ips.length : 0));

				if (ips != null && ips.length == 4) {
					String targetIP = String.format("%s.%s.%s.1", ips[0],
							ips[1], ips[2]);
					Logger.debug(TAG, "=====> IP=" + localIP + ", targetIP="
							+ targetIP);

					tryConnect(targetIP, "ABC", "ABC");
				}
			}
		}
			break;
		default:
			break;
		}

	}

}
