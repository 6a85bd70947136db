package com.drarivik.transfer.transfer.transdata.sendrequest;

/**
 *
 * @NAME: 监听发送请求时的状态,为了反映到UI
 *
 */
public interface TransferStateListener {

    /**
     * transfer_state is one of codes 1 to 9 set in TransferDataHelper.requestSendFile.
     */
    public void onStateChanged(int transfer_state);
}
