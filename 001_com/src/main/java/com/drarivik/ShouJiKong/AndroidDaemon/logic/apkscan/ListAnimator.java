/*
 * Animates the visible rows of a ListView out: each row slides left while fading, with staggered
 * start delays. When the last row's slide ends, every recorded row's height is animated to zero.
 * When the collapse for the last index ends, the ScanFinishListener is called and the recorded
 * rows are cleared.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.apkscan;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.TaskState;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apkScan.ScanFinishListener;

import java.util.ArrayList;

public class ListAnimator{

    /**
     * Static, so it is shared by all ListAnimator instances; rows stay in it until the last
     * collapse ends.
     */
    static ArrayList<View> animatedViews = new ArrayList<View>();

    ScanFinishListener callback;

    public ListAnimator(){
    }

    public void slideOutView(View view, boolean ifLast, long delay, long duration) {

        int viewWidth = view.getWidth();
        AnimatorSet animSet = new AnimatorSet();

        // Moves the row left by its full width, so it ends just past the left edge.
        ObjectAnimator transX = ObjectAnimator.ofFloat(view, "translationX", -viewWidth);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0);

        animSet.playTogether(transX, alpha);
        animSet.setStartDelay(delay);
        animSet.setDuration(duration);

        // Only the last row gets an end listener, so the collapse starts once; that row's delay
        // plus duration, 150 + 50*i ms, is the largest, so its slide ends after every other row's.
        if(ifLast){
            animSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    collapseViews();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }

        animSet.start();
    }

    final void collapseViews() {

        for (int i=0; i < animatedViews.size(); i++) {
            final int currentIdx = i;
            final View view = animatedViews.get(i);
            final ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Each collapse runs for 300 ms from the row's current height down to zero. Every
            // value is written into the row's layout params so the list lays itself out again.
            final ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), 0).setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    lp.height = (Integer) animation.getAnimatedValue();
                    view.setLayoutParams(lp);
                }
            });
            animator.start();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // All collapses start together with the same duration; the one for the last
                    // index calls the callback set by animateListOut and then empties the shared
                    // list.
                    if (currentIdx == animatedViews.size() - 1) {
                        callback.onFinished();
                        // Clear the views
                        animatedViews.clear();
                    }
                }
            });
        }
    }

    public void animateListOut(ListView list, ScanFinishListener callback, ArrayList<TaskState> tasks) {

        this.callback = callback;

        int first_id = list.getFirstVisiblePosition(); //得到listview第一个可视item的下标
        int last_id = list.getLastVisiblePosition();  //得到listview最后一个可视item的下标
        int vis_count =   (last_id - first_id + 1);   //计算可视item数量（等于屏幕显示有多少item）

        for (int i = 0; i < vis_count; i++) {

            //得到可视区域的item需使用listview.getChildAt()来得到。
            View view = list.getChildAt(i);

            animatedViews.add(view);

            // With 5 visible rows, the delays are 0, 60, 120, 180 and 240 ms and the durations
            // 150, 140, 130, 120 and 110 ms, so the fifth row ends at 350 ms and carries the
            // listener.
            if(i == (vis_count -1)){
                slideOutView(view, true, 60 * i,  150 - 10*i);
            }else{
                slideOutView(view, false, 60 * i,  150 - 10*i);
            }
        }
    }
}
