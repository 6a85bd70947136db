package com.drarivik.transfer.transfer.mainactivities.localmedia.ui.animation;

import android.view.View;

import com.b.a.a_2;
import com.b.a.b_2;
import com.drarivik.transfer.core.bean.DeviceInfo;

/**
 * Animation listener where only the end callback does work.
 */
class DeviceItemShownListener
    implements b_2
{

    final ShowDeviceAnimation this$0;
    final DeviceInfo val$info;
    final View val$target;

    public void onAnimationCancel(a_2 animation)
    {
    }

    @Override
    public void onAnimationEnd(a_2 animation)
    {
        // 0 is View.VISIBLE. The device leaves the list and the busy flag drops before isHasNext
        // runs, so that call sees the updated state.
        val$target.setVisibility(0);
        this$0.list.remove(val$info);
        this$0.isAnimationing = false;
        this$0.isHasNext();
    }

    @Override
    public void onAnimationRepeat(a_2 animation)
    {
    }

    @Override
    public void onAnimationStart(a_2 animation)
    {
    }

    DeviceItemShownListener(ShowDeviceAnimation showDeviceAnimation, View view, DeviceInfo deviceInfo)
    {
        this$0 = showDeviceAnimation;
        val$target = view;
        val$info = deviceInfo;
    }
}
