/*
 * Answers device-information requests by request id: id 0 loads stored device info through
 * DeviceInfoProvider.load, id 1 loads its default, and id 3 builds a fresh record from app storage
 * totals plus model, brand, system version and serial. Any other id is passed to the base process.
 * execute must run first, because process reads the context that execute saves rather than its own
 * context argument. A null context, or an IOException while loading, gives a null result.
 */
package com.drarivik.ShouJiKongService.core.data;

import android.content.Context;

import com.drarivik.ShouJiKongService.core.RequestTask;
import com.drarivik.ShouJiKongService.core.ResponseListener;
import com.drarivik.ShouJiKongService.core.bean.DeviceInfo;
import com.drarivik.ShouJiKongService.core.bean.DeviceInfoProvider;
import com.drarivik.ShouJiKongService.checksum.PackageUtils;

import java.io.IOException;
import java.net.Socket;

/**
 * 针对设备发送数据的请求的Handler。
 */
public final class DeviceStatusHandler extends RequestTask {
		/**
		 * Filled only by execute; ids 0, 1 and 3 in process read this field, not the context
		 * passed to process.
		 */
		private Context context;

		/**
		 * 初始化各个变量。
		 */
		@Override
		public final void execute(Context context,ResponseListener listener,Object request, Socket socket, int requestId, int actionCode) {
			// Stored before handing off to the base execute, so the field is already set for any
			// processing that starts from there.
			this.context=context;
			super.execute(context, listener, request, socket, requestId, actionCode);
		}

		/**
		 * 采取请求Id对其进行分类处理。
		 */
		@Override
		public final Object process(Object requestObj,  Context context) {
			DeviceInfo deviceInfo = null;

			switch (getRequestId()) {
			case 0: 
				deviceInfo = getDeviceInfo(this.context);
				break;
			case 1:
				deviceInfo = getDefaultDeviceInfo(this.context);
				break;
			case 3:
				// Without a context, id 3 leaves deviceInfo null and returns null.
				if (this.context != null) {
					deviceInfo = new DeviceInfo();

					// The true call fills memData and the false call fills sdData, so the boolean
					// chooses which storage total each field gets.
					long memData = this.context == null ? 0 : PackageUtils.getAppsTotalSize(this.context, true);
					long sdData = this.context == null ? 0 : PackageUtils.getAppsTotalSize(this.context, false);

					deviceInfo.memData = memData;
					deviceInfo.sdData = sdData;

					deviceInfo.model = com.drarivik.ShouJiKongService.checksum.DeviceInfo.getModel(this.context);
					deviceInfo.brand = com.drarivik.ShouJiKongService.checksum.DeviceInfo.getBrand(this.context);
					deviceInfo.systemVersion = com.drarivik.ShouJiKongService.checksum.DeviceInfo.getSystemVersion(this.context);
					deviceInfo.serial = com.drarivik.ShouJiKongService.checksum.DeviceInfo.getSerial(this.context);
				}
				break;
			default:
				return super.process(requestObj, context);
			}
			return deviceInfo;
		}

		/**
		 * Returns null when the context is null or loading throws IOException; in the second case
		 * the stack trace is printed.
		 */
		private static DeviceInfo getDeviceInfo(Context context) {
			if (context != null) {
				try {
					return DeviceInfoProvider.load(context);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * The context only gates the call, since loadDefault takes no arguments; the null and
		 * IOException handling is the same as in getDeviceInfo.
		 */
		private static DeviceInfo getDefaultDeviceInfo(Context context) {
			if (context != null) {
				try {
					return DeviceInfoProvider.loadDefault();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
}
