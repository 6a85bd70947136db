/*
 * Probes the addresses from a parsed QR code on a background thread while a progress dialog that
 * cannot be cancelled is shown. It then passes a result code back to
 * QrcodeScanActivity.handleResult on the UI thread.
 */
package com.drarivik.transfer.transfer.qrcode;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.drarivik.transfer.kmq.KmqServiceHelper;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
class ParseQrCodeTask extends AsyncTask<Integer, Integer, Integer> {
	final QrcodeScanActivity activity;
	private ProgressDialog progressDialog = null;

	public ParseQrCodeTask(QrcodeScanActivity activity, Context context) {
		this.activity = activity;		
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("正在解析中...");
	}

	@Override
	protected void onPreExecute() {
		progressDialog.show();
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		return probeDevices(params);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		showResult(result);
	}

	protected Integer probeDevices(Integer... params) {
		// params[0] is the parse error code, and it is also the result when no address answers, so
		// execute must get at least one argument.
		int errorCode = params[0];
		//探测设备
		for(String ip : activity.mQRDeviceInfo.getIpList()){
			// Each probe waits up to 5 seconds, so three unreachable addresses take about 15
			// seconds. The first address that returns a non-empty id is stored and ends the loop
			// with code 0.
			String id  = KmqServiceHelper.probeLocalAddress(ip, 5 * 1000);
			if(!TextUtils.isEmpty(id)){
				activity.mQRDeviceInfo.setIp(ip);
				errorCode = 0;
				break;
			}
		}
		return errorCode;
	}

	protected void showResult(Integer result) {
		progressDialog.cancel();
		activity.handleResult(result);
	}
}
