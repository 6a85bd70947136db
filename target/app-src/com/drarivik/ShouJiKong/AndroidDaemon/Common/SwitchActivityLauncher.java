package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * 
 *         统一的UI切换跳转类
 */
public class SwitchActivityLauncher {

    /**
     * UI切换-联动
     * 
     * @param pkgName
     * @param ctx
     */
    public static void launchUISwitch(String pkgName, Context ctx) {
        if (!TextUtils.isEmpty(pkgName)) {
            try {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("extra_from", "com.drarivik.ShouJiKongService");
                intent.putExtra("extra_to", "junk");
                intent.putExtra("fromtype", (byte)0x33);
                intent.setComponent(new ComponentName(pkgName,
                        "com.cooperate.UISwitchActivity"));
                ctx.startActivity(intent);
            } catch (Exception e) {
            }
        }

    }
}
