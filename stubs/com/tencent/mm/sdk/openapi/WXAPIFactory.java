package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Stand-in for the WeChat open SDK factory. The handle it makes checks whether WeChat
 * (com.tencent.mm) is installed and hands a share to it as a plain text ACTION_SEND.
 */
public class WXAPIFactory {
    private static final String WECHAT = "com.tencent.mm";

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registered;

            @Override
            public boolean registerApp(String id) {
                registered = id;
                return isWXAppInstalled();
            }

            @Override
            public void unregisterApp() {
                registered = null;
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                if (registered == null || !isWXAppInstalled() || req.message == null) {
                    return false;
                }
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setPackage(WECHAT);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_SUBJECT, req.message.title);
                send.putExtra(Intent.EXTRA_TEXT, req.message.description + " " + req.message.getUrl());
                send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(send);
                return true;
            }
        };
    }
}
