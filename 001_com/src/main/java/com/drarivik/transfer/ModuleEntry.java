package com.drarivik.transfer;

import android.content.Context;
import android.content.Intent;

public class ModuleEntry {

    /**
     * Constructing this object starts MediaChooseActivity at once; the instance keeps no state.
     */
    public ModuleEntry(Context context) {

        Intent intent = new Intent(context, com.drarivik.transfer.transfer.mainactivities.localmedia.ui.MediaChooseActivity.class);
        context.startActivity(intent);
    }

    public static void invokeQrcodeScanPage(Context context){

        Intent intent = new Intent(context,com.drarivik.transfer.transfer.qrcode.QrcodeScanActivity.class);
        context.startActivity(intent);
    }
}
