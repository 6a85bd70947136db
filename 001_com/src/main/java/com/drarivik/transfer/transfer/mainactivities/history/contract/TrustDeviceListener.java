/*
 * Callback through which a trust-device query hands over its list of device beans.
 */
package com.drarivik.transfer.transfer.mainactivities.history.contract;

import com.drarivik.transfer.transfer.mainactivities.history.model.TrustDeviceBean;

import java.util.List;

public interface TrustDeviceListener {
    public void onQueryFinished(List<TrustDeviceBean> records);
}
