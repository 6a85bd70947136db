package com.drarivik.ShouJiKongService.server.v1.stub.d;

import android.content.Context;

import com.drarivik.ShouJiKongService.core.media.StorageRequestHandler;
import com.drarivik.common.utils.log.Logger;

import java.net.Socket;

public class PhoneInfoDispatcher {
    private static final String TAG = PhoneInfoDispatcher.class.getSimpleName();

    public static boolean dispatch(Socket socket, int code, Context context) {
        if (16385 == code) {
            Logger.debug(TAG, "code => PHONE_INFO ");
            StorageRequestHandler.getInstance().dispatchRequest(context, socket, 0,
                    code);
        } else if (16392 == code) {
            Logger.debug(TAG, "code => PHONE_SD_STATE ");
            StorageRequestHandler.getInstance().dispatchRequest(context, socket, 1,
                    code);
        } else if (16393 == code) {
            Logger.debug(TAG, "code => PHONE_STORAGE_SIZE ");
            StorageRequestHandler.getInstance().dispatchRequest(context, socket, 2,
                    code);
        } else if (16400 == code) { // 查询手机可用磁盘大小和媒体文件大小

            Logger.debug(TAG, "code => PHONE_ALL_MEDIA_SIZE ");
            StorageRequestHandler.getInstance().dispatchRequest(context, socket, 3,
                    code);

        }

        return false;
    }
}
