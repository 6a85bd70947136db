package com.drarivik.transfer;

import android.os.Binder;

public interface TransferServiceBindListener {
    /**
     * KApplication calls this with its TransferBinder once the service connects.
     */
    void onTransferServiceBound(Binder b);
}
