/*
 * Handles download messages for one DownloadButton and drops any whose obj id differs from the
 * button's app. Each accepted message refreshes the progress text and rebinds the button. When
 * what is 100, it first sets the finished look, either installing or install depending on
 * CConstant.autoInstall. After the rebind it unregisters the button from BannerDownloadManager.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.game;

import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.CConstant;
import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageHandler;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.banner.BannerDownloadManager;

class DownloadButtonProgressHandler
        implements MessageHandler
{

    final DownloadButton button;

    DownloadButtonProgressHandler(DownloadButton downloadbutton)
    {
        button = downloadbutton;
    }

    @Override
    public void handleMessage(Message message)
    {
        // A null message or obj is dropped. Otherwise obj is cast to Integer, so a message
        // carrying another type throws ClassCastException.
        if (message == null || message.obj == null || ((Integer)message.obj).intValue() != button.appInfo.getId())
        {
            return;
        }
        button.refreshProgressText();
        if (message.what == 100)
        {

            if (CConstant.autoInstall) {
                button.setText(StringRes.btn_installing);
                button.setBackgroundDrawable(null);
                // The bean's download type is set to 8 before bindApp, so the rebind below starts
                // from that type.
                button.appInfo.setDownLoadType(8);
                button.setTextColor(button.context.getResources().getColorStateList(ColorRes.btn_progress_text));
			}else {
				button.setBackgroundResource(DrawableRes.btnNormalBg);
				// -1 is the ARGB int 0xFFFFFFFF, which is opaque white.
				button.setTextColor(-1);
				button.setText(button.context.getResources().getString(StringRes.btn_install));
			}
            button.bindApp(button.appInfo);
            BannerDownloadManager.getInstance().unregisterListener(button.appInfo.getId(), button);
        }
        else
        {
            // A rebind reruns refreshButton from the bean's current type. At 100 it runs above,
            // before the listener is stopped, because bindApp registers the listener again.
            button.bindApp(button.appInfo);
        }
    }
}
