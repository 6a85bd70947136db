/*
 * Trust-store listener that KApplication registers with PcServiceDispatcher. It ignores load and
 * connection events and answers trust queries from TrustDeviceProcessor records. It also saves
 * newly trusted devices, reports each saved binding and tells the dispatcher when a row was
 * written.
 */
package com.drarivik.transfer;

import com.drarivik.pcservice.PcServiceDispatcher;
import com.drarivik.pcservice.callback.ConnectCallback;
import com.drarivik.pcservice.callback.ConnectState;
import com.drarivik.pcservice.model.LoadState;
import com.drarivik.transfer.common.report.StatReporter;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.transfer.mainactivities.history.processor.TrustDeviceProcessor;
import com.drarivik.transfer.transfer.mainactivities.history.model.TrustDeviceBean;

import org.json.JSONObject;

public class PcConnectCallback implements ConnectCallback {

	@Override
	public void onLoadStateChanged(LoadState loadState) { // 提供加載狀態，此處不處理。
	}

	@Override
	public void onConnectStateChanged(ConnectState preState,
			ConnectState currentState) { // 提供連接狀態，此處不處理。
	}

	@Override
	public boolean isTrustInfo(String devIdentity) {
		boolean result = false;
		// Only an existing record marked trusted yields true; a lookup exception leaves false.
		try {
			// 查询信任设备表
			TrustDeviceBean historyRecord = TrustDeviceProcessor.findByIdentity(KApplication.getInstance(), devIdentity);

			// 判断本次申请信任的设备是否存在
			if (historyRecord != null) {
				// 存在
				if (historyRecord.isTrust()) {
					// 且信任
					result = true;
				} else {
					// 且已删除信任
					result = false;
				}
			} else {
				// 不存在
				result = false;
			}
		} catch (Exception e) {
			Logger.error("PCConnectCallback", "[isTrustInfo ] Exception = " + e.toString());
		}
		Logger.debug("PCConnectCallback", "[isTrustInfo ] devIdentity = "
				+ devIdentity + " result = " + result);
		return result;
	}

	@Override
	public boolean setTrustInfo(JSONObject jsonObj) {
		boolean result = false;
		try {
			if (jsonObj != null) {
				// All five keys are required: a missing one throws, nothing is saved and false is
				// returned.
				String devIdentity = jsonObj.getString("devIdentity");
				String devName = jsonObj.getString("devName");
				String devMac = jsonObj.getString("devMac");
				String devCategory = jsonObj.getString("devCategory");
				String devModel = jsonObj.getString("devModel");

				// Default
				int from = 2;
				// from is optional and keeps its default of 2 when absent or not an int.
				try {
					from = jsonObj.getInt("from");
				} catch (Exception e) {

				}

				long rowId = -1;
				TrustDeviceBean historyRecord = TrustDeviceProcessor.findByIdentity(KApplication.getInstance(), devIdentity);
				// Example: a stored record with popupAskTimes 3 gives bindCount 4; an unknown
				// device starts at 1.
				int bindCount = historyRecord != null ? historyRecord.getPopupAskTimes() + 1 : 1;

				try {
					// rowId stays -1 when this throws, and only a row id of 1 or more leads to
					// notifyTrustInfoChanged below.
					rowId = TrustDeviceProcessor.saveTrustDevice(KApplication.getInstance(), true, devIdentity, devMac, devName, 
							devCategory, devModel, System.currentTimeMillis(), 604800L, 
							bindCount, 2);

					// Reported only when saveTrustDevice did not throw.
					StatReporter.reportBindResult(true, devIdentity, bindCount, from);
					Logger.error("PCConnectCallback", "[setTrustInfo ] success = ");
				} catch (Exception e) {
					Logger.error("PCConnectCallback", "[setTrustInfo ] Exception = " + e.toString());
				}
				// 更新连接管理Service中的状态
				if (rowId >= 1) {
					PcServiceDispatcher.getInstance().notifyTrustInfoChanged(devIdentity, true);
				}
				// True once the fields parse, whether or not saving succeeded, which stops the
				// dispatcher's loop over other listeners.
				result = true;
			}
		} catch (Exception e) {
			Logger.error("PCConnectCallback", "[replySetTrustInfo] ERROR=" + e.getMessage());
		}
		return result;
	}
}
