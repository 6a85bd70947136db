/*
 * Runnable that, when run, calls refreshButton on the stored button with the stored bean; both are
 * fixed at construction.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.game;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean2;

class DownloadButtonRefreshTask
        implements Runnable
{

    final DownloadButton button;
    final AppBean2 bean;

    DownloadButtonRefreshTask(DownloadButton downloadbutton, AppBean2 appinfo2)
    {
        button = downloadbutton;
        bean = appinfo2;
    }

    @Override
    public void run()
    {
        button.refreshButton(bean);
    }
}
