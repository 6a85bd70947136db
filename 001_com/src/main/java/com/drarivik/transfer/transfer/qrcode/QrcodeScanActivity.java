/*
 * Scans a QR code with a KZBarView, parses it against the phone's Wi-Fi address and netmask into a
 * QRDeviceInfo, and connects to the device it describes. A zero parse code goes straight to
 * handleResult. Any other code first runs ParseQrCodeTask, which probes the listed addresses and
 * calls handleResult back on the UI thread. A successful parse tries PcServiceDispatcher first and
 * falls back to a KmqServiceHelper check followed by ConnectionManager, with outcomes passed to
 * the caller through setResult.
 */
package com.drarivik.transfer.transfer.qrcode;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.ShouJiKongService.qrcode.zbar.callback.ScanCallback;
import com.drarivik.ShouJiKongService.qrcode.zbar.ui.KZBarView;
import com.drarivik.pcservice.PcServiceDispatcher;
import com.drarivik.pcservice.ResultCode;
import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.LayoutIds;
import com.drarivik.transfer.ViewIds;
import com.drarivik.transfer.bean.QRDeviceInfo;
import com.drarivik.transfer.common.TransferStatus;
import com.drarivik.transfer.common.utils.NetWorkConnectUtil;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.kmq.ConnectListener;
import com.drarivik.transfer.kmq.KmqServiceHelper;
import com.drarivik.transfer.transfer.connection.BooleanResultListener;
import com.drarivik.transfer.transfer.connection.ConnectMode;
import com.drarivik.transfer.transfer.connection.ConnectionManager;
import com.drarivik.transfer.transfer.transdata.notify.TransferNotifier;

public class QrcodeScanActivity  extends Activity implements View.OnClickListener, ScanCallback{

	/**
	 * Result codes for a parse failure. This PARSE_FAIL_INVALID_DATA is a separate constant from
	 * QRDeviceInfo.PARSE_FAIL_INVALID_DATA, which checkData uses.
	 */
	public static final int PARSE_FAIL_INVALID_LAN = 3;
	public static final int PARSE_FAIL_INVALID_DATA = 4; 
	
	/**
	 * Result codes for the connection outcome, each set just before the activity finishes.
	 */
	public static final int CONNECT_SUCCESS = 1;
	public static final int CONNECT_FAILED = 2;

	private KZBarView mKZBarView;
	private TransferNotifier mSendingHelper;
	/**
	 * Package-private so that ParseQrCodeTask can read its IP list and store the address that
	 * answered. checkData replaces it on every scan.
	 */
	QRDeviceInfo mQRDeviceInfo = null;
	private TextView mBackTitle = null;
	/**
	 * Set by onPause so that onResume knows the scan must be restarted.
	 */
	private boolean mScanStopped = false;

	public static void startActivity(Context context) {
		Intent intent  = new Intent(context, QrcodeScanActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.qrcodeScan);
		init();
		// Scanning starts here. onPause stops it and onResume restarts it.
		mKZBarView.startScan(this, this);
		mBackTitle = (TextView) findViewById(ViewIds.backTitle);

		findViewById(ViewIds.courseButton).setOnClickListener(this);
		findViewById(ViewIds.closeButton).setOnClickListener(this);
		mBackTitle.setOnClickListener(this);
		
		mSendingHelper =  new TransferNotifier(this);
	}
	
    private void init() {
    	mKZBarView = (KZBarView) findViewById(ViewIds.zbarView);
	}
    
    @Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, which has already started scanning. The flag
		// keeps that first call from starting the scan a second time.
		if (mScanStopped) {
			mScanStopped = false;
			mKZBarView.startScan(this, this);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		mKZBarView.stopScan();
		mScanStopped = true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();		
	}
    
	@Override
	public void onScanSucces(String result) {
		Logger.log("QrcodeScanActivity", "onScanSucces : " + result);
        checkData(result);
	}

	@Override
	public void onPermissionForbidden() {
		Toast.makeText(this, "相机打开失败，请查看摄像头相关权限是否被禁止！", Toast.LENGTH_LONG).show();
	}

	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public void checkData(String result){
		String localAddress = NetWorkConnectUtil.getWifiIpAddress(this);
		String netmask = NetWorkConnectUtil.getWifiNetmask(this);
		mQRDeviceInfo = new QRDeviceInfo();
		// This value is kept when parseQrCode throws NumberFormatException, so a malformed number
		// in the code still goes through the probe path below.
		int errorCode = QRDeviceInfo.PARSE_FAIL_INVALID_DATA;
		try {
			errorCode = mQRDeviceInfo.parseQrCode(result, localAddress, netmask);
		} catch (NumberFormatException e) {
		}
		
		// Zero means parsing succeeded. ParseQrCodeTask returns zero when any listed address
		// answers its probe and otherwise hands back this same code.
		if(errorCode != 0){
			// probe the LAN addresses from the QR code before reporting the result
			new ParseQrCodeTask(this, this).execute(errorCode);
		}else{
			handleResult(errorCode);
		}
	}

	@Override 
	public void onClick(View v) {
		int id = v.getId();
		if (id == ViewIds.closeButton) {
			finish();
		} else if (id == ViewIds.courseButton) {
			Intent intent  = new Intent(this, QrCourseActivity.class);
			startActivity(intent);
		} else if (id == ViewIds.backTitle) {
			finish();
		}
	}
	/**
	 * 0 starts the connection in parseSucessed. 1 sets PARSE_FAIL_INVALID_DATA, finishes and opens
	 * QrScanFailNoNet. Codes other than 0, 1 and 2 are ignored and leave this screen open.
	 */
	final void handleResult(int errorCode){
		
		switch(errorCode){
			case 0:
				parseSucessed();
				break;
			case 2:
				setResult(PARSE_FAIL_INVALID_LAN);
				showConnectToast("解析失败！");
				finish();
			case 1: 
				setResult(PARSE_FAIL_INVALID_DATA);
				finish();
				Intent intent  = new Intent(this, QrScanFailNoNet.class);
				startActivity(intent);
				break;
		}
	}
	/**
	 * Tries a direct connect through PcServiceDispatcher with the parsed address and id.
	 * connectDev runs only when the result is not ResultCode.OK.
	 */
	private void parseSucessed() {
		ResultCode errorCode=	PcServiceDispatcher.getInstance().connectDevice(mQRDeviceInfo.getIp(), mQRDeviceInfo.getId(),null);
		if(errorCode==ResultCode.OK){
			setResult(CONNECT_SUCCESS);
			showConnectToast("连接成功！");
			QrcodeScanActivity.this.finish();
		}else{
			connectDev(mQRDeviceInfo.getIp(), true,mQRDeviceInfo.getId(), mQRDeviceInfo.getDeviceName());
		}
	}
	
	/**
	 * An empty address returns at once, with no dialog and no result, and shouldProbe is only
	 * logged. The dialog stays up until KmqServiceHelper reports back, and both callbacks dismiss
	 * it, set a result and finish.
	 */
	public void connectDev(final String address, boolean shouldProbe, final String id, final String name) {
		Logger.log("QrcodeScanActivity", "[connectDev] ip=" + address + ", isAuto=" + shouldProbe);
		if (TextUtils.isEmpty(address)) return;

		showConnectDialog();
		KmqServiceHelper.checkConnectionAsync(address, new ConnectListener() {
			@Override
			public void	onSuccess(String ip) {
			    KApplication.getInstance().setLocalAddress(ip);
			    dismissConnectDialog();
	
			    // connectSuccess is only logged, and TransferStatus is reset to NO_STATE either
			    // way. The result and finish below follow this call whatever that boolean turns
			    // out to be.
			    ConnectionManager.getInstance().connectDevice(
						QrcodeScanActivity.this, id, name, address,
						null, null, null,
						ConnectMode.FG_QR,
						new BooleanResultListener() {
							@Override
							public void onResult(boolean connectSuccess) {
								Logger.log("QrcodeScanActivity", "ConnectionManager.ConnectCallback() onSuccess : " + connectSuccess);
								TransferStatus.getInstance().setState(TransferStatus.NO_STATE);
							}
						});
				Logger.log("QrcodeScanActivity", "onSuccess : " + ip);

				setResult(CONNECT_SUCCESS);
				showConnectToast("连接成功！");
				QrcodeScanActivity.this.finish();
			}
			
			@Override
			public void onFailure() {
				Logger.log("QrcodeScanActivity", "onFailed : ");
				dismissConnectDialog();

				setResult(CONNECT_FAILED);
				showConnectToast("连接失败！");
				QrcodeScanActivity.this.finish();
			}
		});
	}

	private void showConnectDialog() {
		if (mSendingHelper != null){
			mSendingHelper.showConfirmDialog(true);
		}
	}
	/**
	 * Dismisses the dialog through cancelNotification on the same TransferNotifier that showed it.
	 */
	final void dismissConnectDialog(){
		if (mSendingHelper != null){
			mSendingHelper.cancelNotification();
		}
	}

	final void showConnectToast(String text){
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

}
