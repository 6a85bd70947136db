/*
 * Final holder that keeps only a reference to a QQWebActivity.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.feedback;

final class QQWebHolder
{

    final QQWebActivity webActivity;

    QQWebHolder(QQWebActivity qqwebactivity)
    {
        webActivity = qqwebactivity;
    }
}
