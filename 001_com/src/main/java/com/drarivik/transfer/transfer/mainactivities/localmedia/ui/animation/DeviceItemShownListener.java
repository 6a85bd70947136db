/*
 * Listener for a single device item's show animation. When the animation ends, it reveals the
 * view, removes the device from the owning ShowDeviceAnimation's list and clears that owner's busy
 * flag. It then asks the owner to continue, so queued devices are revealed one after another.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.ui.animation;

import android.view.View;

import com.drarivik.transfer.core.bean.DeviceInfo;
import com.nineoldandroids.animation.Animator;

class DeviceItemShownListener
    implements Animator.AnimatorListener
{

    final ShowDeviceAnimation owner;
    final DeviceInfo info;
    final View target;

    public void onAnimationCancel(Animator animation)
    {
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        // The device leaves the list and the busy flag drops before isHasNext runs, so that call
        // sees the updated state.
        target.setVisibility(View.VISIBLE);
        owner.list.remove(info);
        owner.isAnimationing = false;
        owner.isHasNext();
    }

    @Override
    public void onAnimationRepeat(Animator animation)
    {
    }

    @Override
    public void onAnimationStart(Animator animation)
    {
    }

    /**
     * Each instance serves one run, tying the view to reveal to the device to remove from the
     * owner's list.
     */
    DeviceItemShownListener(ShowDeviceAnimation showDeviceAnimation, View view, DeviceInfo deviceInfo)
    {
        owner = showDeviceAnimation;
        target = view;
        info = deviceInfo;
    }
}
