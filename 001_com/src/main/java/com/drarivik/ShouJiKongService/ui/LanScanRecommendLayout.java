/*
 * Shows up to two LAN devices as clickable cards inflated from a layout: a center card filled by
 * setFirstData and drawn large, and a top card filled by setLastConnectData and drawn small.
 * Positions and sizes are captured once after the first layout pass, and the move animations rely
 * on them, so those animations should not start before this view has been laid out. The two move
 * animations shrink the center card while sliding it left or up, driving margins, text and icon
 * sizes from one multi-value animator, and they signal completion through mHandler after a fixed
 * 300 ms. reset cancels pending work, hides both cards and restores centering so the sequence can
 * run again.
 */
package com.drarivik.ShouJiKongService.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKongService.R;
import com.drarivik.ShouJiKongService.core.bean.LanDeviceInfoEx;
import com.drarivik.ShouJiKongService.ui.commons.LanDeviceViewHelp;
import com.drarivik.ShouJiKongService.ui.commons.ValueAnimatorMultiple;
import com.drarivik.ShouJiKongService.ui.commons.ValueAnimatorMultiple.AnimUpdateListener;
import com.drarivik.common.utils.PackageUtils;

public class LanScanRecommendLayout extends RelativeLayout {
    private Context mContext = null;
    View mDeviceCenterView = null;// center device view
    private View mDeviceTopView = null;// top device view
    TextView mTvCenterName = null;
    ImageView mImgCenterIcon = null;

    private TextView mTvTopName = null;
    private ImageView mImgTopIcon = null;
    /**
     * Full display width in pixels; the horizontal margin targets are computed from it rather than
     * from this view's own width.
     */
    private int mScreenWidth = 0;
    CallBack mCb = null;
    LanDeviceInfoEx mDevCenterInfo = null;
    LanDeviceInfoEx mDevTopInfo = null;
    ValueAnimatorMultiple mValueAnimM;
    private final Handler mHandler = new Handler();

    boolean mbHaveMove = false; 
    /**
     * Guards the one-time capture of measurements in the global layout listener; it is never
     * cleared, so reset does not re-measure.
     */
    boolean mbInit = false;
    private int mRootHeight = 0;
    private int mCenterOriTopMargin= 0;
    private int mCenterOriLeftMargin= 0;
    /**
     * Target top margin and target left margin, in pixels, that the center card slides to in the
     * two move animations.
     */
    private int mCenterMoveToTopPx = 0;
    private int mCenterMoveToLeftPx = 0;
    /**
     * Size of the center card at its first layout, used as the start of both shrink animations.
     */
    private int mBigOriHeight = 0;
    private int mBigOriWidth = 0;
    private static final  int ANIM_MOVE_TIME = 300;//ms

    public LanScanRecommendLayout(Context context) {
        super(context);
        init(context);
    }

    public LanScanRecommendLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LanScanRecommendLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setCallBack(CallBack cb) {
        mCb = cb;
    }

    /**
     * Fills the center card and sets it back to the large size, which also undoes shrinking left
     * by an earlier move animation. data must not be null; names of the own device get the
     * my_device string prefixed.
     */
    public void setFirstData(LanDeviceInfoEx data) {

        mDevCenterInfo = data;

        String displayName ;
        if(data.isSelf()) {
            displayName = mContext.getString(R.string.my_device) + data.getDisplayName();
        }else{
            displayName = data.getDisplayName();
        }
        mTvCenterName.setText(displayName);
        mImgCenterIcon.setImageResource(LanDeviceViewHelp.getIconId(data)); 
        settDeviceViewSize(true, true, data.isSelf());
    }
    
    public LanDeviceInfoEx getFirstDeviceInfo() {
    	return mDevCenterInfo;
    }

    /**
     * Fills the top card, which is always drawn at the small size, the same size the center card
     * reaches after a move.
     */
    public void setLastConnectData(LanDeviceInfoEx data) {
        mDevTopInfo = data;

        String displayName ;
        if(data.isSelf()) {
            displayName = mContext.getString(R.string.my_device) + data.getDisplayName();
        }else{
            displayName = data.getDisplayName();
        }
        mTvTopName.setText(displayName);
        mImgTopIcon.setImageResource(LanDeviceViewHelp.getIconId(data));
        settDeviceViewSize(false, false, data.isSelf());
    }

    private void init(Context context) {
        mContext = context;
        mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        // Inflates the layout as children of this view, so the findViewById calls below search it.
        inflate(mContext, R.layout.lan_lib_recommend, this);

        mDeviceCenterView = findViewById(R.id.device_rl_center);
        // Measured sizes exist only after layout, so they are captured in the first global layout
        // callback; the listener stays registered, and mbInit makes later layouts skip the
        // capture.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!mbInit) {
                    mbInit = true;
                    initLayoutData();
                    initCenterView();
                }
            }
        });
        mDeviceCenterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mCb must be set before a card is clicked; after reset this passes null until new
                // data is set.
                mCb.onItemClick(mDevCenterInfo);

            }
        });

        mDeviceTopView = findViewById(R.id.device_rl_top);
        mDeviceTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCb.onItemClick(mDevTopInfo);
            }
        });

        // Both cards contain children with the same ids, so each lookup is scoped to its own card.
        mTvCenterName = (TextView) mDeviceCenterView.findViewById(R.id.device_name);
        mImgCenterIcon = (ImageView) mDeviceCenterView.findViewById(R.id.device_img);

        mTvTopName = (TextView) mDeviceTopView.findViewById(R.id.device_name);
        mImgTopIcon = (ImageView) mDeviceTopView.findViewById(R.id.device_img);
    }

    final void initLayoutData() {
        // Reads measured sizes, so it yields zeros if it runs before layout.
        mRootHeight = getMeasuredHeight();
        // Top margin that centers the card vertically: a root height of 1600 px and a card height
        // of 400 px give 600 px, the start of the upward slide.
        mCenterOriTopMargin = (mRootHeight - mDeviceCenterView.getMeasuredHeight()) / 2;
        mCenterMoveToTopPx = PackageUtils.dpToPx(142.0F);//top y
        // Centers a small 125.45 dp name label within the left half of the screen: with a width of
        // 1080 px and 125.45 dp = 376 px, (540 - 376) / 2 = 82 px.
        mCenterMoveToLeftPx = (mScreenWidth / 2 - PackageUtils.dpToPx(125.45F) ) / 2;
        
        mBigOriHeight = mDeviceCenterView.getMeasuredHeight();
        mBigOriWidth = mDeviceCenterView.getMeasuredWidth();

    }

    /**
     * Re-adds both centering rules; each move animation removes one of them so that its margin
     * takes effect.
     */
    final void initCenterView() {
        LayoutParams lpCenterCur = (LayoutParams) mDeviceCenterView.getLayoutParams();
        lpCenterCur.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpCenterCur.addRule(RelativeLayout.CENTER_VERTICAL);
        mDeviceCenterView.setLayoutParams(lpCenterCur);
    }

    /**
     * Computed lazily and cached; a result of zero or less is not kept and is computed again on
     * the next call. A screen width of 1080 px and a card width of 300 px give 390 px.
     */
    private int getCenterOriLeftMargin() {
        if (mCenterOriLeftMargin <= 0) {
            mCenterOriLeftMargin = (mScreenWidth - mDeviceCenterView.getMeasuredWidth()) / 2;
        }
        return mCenterOriLeftMargin;
    }


    /**
     * Removing all handler callbacks drops any pending move-finish runnable, so no onAnimFinish
     * runs after reset. Sizes shrunk by a move stay in place until setFirstData runs again.
     */
    public void reset() {
        mbHaveMove = false;
        if (mValueAnimM != null) {
            mValueAnimM.cancel();
        }
        mHandler.removeCallbacksAndMessages(null);

        mDevCenterInfo = null;
        mDeviceCenterView.clearAnimation();
        mDeviceCenterView.setVisibility(View.INVISIBLE);
        initCenterView();

        mDevTopInfo = null;
        mDeviceTopView.clearAnimation();
        mDeviceTopView.setVisibility(View.INVISIBLE);
    }

    public static interface CallBack {
        void onItemClick(LanDeviceInfoEx data);
    }

    /**
     * Runs the given callbacks when an animation starts and ends.
     */
    class AnimListener implements Animation.AnimationListener {
        private Runnable runOnStart = null;
        private Runnable runOnEnd = null;

        public AnimListener(Runnable onStart, Runnable onEnd) {
            runOnStart = onStart;
            runOnEnd = onEnd;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (null != runOnStart) {
                runOnStart.run();
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (null != runOnEnd) {
                runOnEnd.run();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Shows the center or the top device view with a scale animation.
     *
     * @param bCenter
     *            true for the center view, false for the top view
     * @param onAnimFinish
     *            run when the animation ends
     */
    public void startAnimationAppear(boolean bCenter, Runnable onAnimFinish) {
        // Visibility is set first because reset leaves both cards invisible.
        View curView;
        curView = bCenter ? mDeviceCenterView : mDeviceTopView;
        curView.setVisibility(View.VISIBLE);
        Animation scale_anim = AnimationUtils.loadAnimation(mContext, R.anim.bg_scale);
        scale_anim.setAnimationListener(new AnimListener(null, onAnimFinish));
        curView.startAnimation(scale_anim);
    }
    
    /**
     * Slides the center card from its centered spot to the left while shrinking it, then hides it
     * and runs onAnimFinish, which must not be null.
     */
    public void startMoveLeftAnim(final Runnable onAnimFinish) {
    	if (mValueAnimM != null) {
    		mValueAnimM.cancel();
    	}
        LayoutParams lpCenterCur = (LayoutParams) mDeviceCenterView.getLayoutParams();
        // Passing 0 clears CENTER_HORIZONTAL so that leftMargin positions the card; setting the
        // margin to the centered value first keeps the card from jumping before the first frame.
        lpCenterCur.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        lpCenterCur.leftMargin = getCenterOriLeftMargin();
        mDeviceCenterView.setLayoutParams(lpCenterCur);
        
        // Each registerData pair is a start and an end value, and the listener reads each value by
        // the position of its call: 2 is the left margin in px, 3 the name width in px, 4 and 5
        // the name height and top margin in dp, 6 and 7 the icon size in dp, 8 the text size in
        // sp. The dp and sp pairs are the large and small sizes from settDeviceViewSize, mostly
        // scaled by 0.65, for example 112.5 × 0.65 = 73.125; the name height uses 0.75, 32 to 24.
        mValueAnimM = new ValueAnimatorMultiple();
        mValueAnimM.setDuration(ANIM_MOVE_TIME);
        mValueAnimM.registerData(mBigOriHeight, (int) (mBigOriHeight * 0.65f));
        mValueAnimM.registerData(mBigOriWidth, (int) (mBigOriWidth * 0.65f));
        mValueAnimM.registerData(getCenterOriLeftMargin(), mCenterMoveToLeftPx);
        // The name width ends at the fixed 125.45 dp that settDeviceViewSize gives a small name of
        // another device.
        mValueAnimM.registerData(mTvCenterName.getMeasuredWidth(), PackageUtils.dpToPx(125.45f));
        mValueAnimM.registerData(32.0f, 24.0f);
        mValueAnimM.registerData(15.0f, 9.75f);
        mValueAnimM.registerData(112.5f, 73.125f);
        mValueAnimM.registerData(80.5f, 52.324997f);
        mValueAnimM.registerData(16.5f, 10.724999f);
        mValueAnimM.setUpdateListener(new AnimUpdateListener() {
            @Override
            public void onAnimationUpdate() {
                LayoutParams lpCenterCur = (LayoutParams) mDeviceCenterView.getLayoutParams();
                // Layout params are written back on every frame, so each update requests a new
                // layout pass.
                lpCenterCur.leftMargin = (int) mValueAnimM.getCurrentValue(2);
                mDeviceCenterView.setLayoutParams(lpCenterCur);

                LinearLayout.LayoutParams paramsText = (LinearLayout.LayoutParams) mTvCenterName
                        .getLayoutParams();
                paramsText.width = (int) mValueAnimM.getCurrentValue(3);
                paramsText.height = PackageUtils.dpToPx(mValueAnimM.getCurrentValue(4));
                paramsText.topMargin = PackageUtils.dpToPx(mValueAnimM.getCurrentValue(5));
                mTvCenterName.setLayoutParams(paramsText);				

                LinearLayout.LayoutParams paramsIcon = (LinearLayout.LayoutParams) mImgCenterIcon
                        .getLayoutParams();
                paramsIcon.width = PackageUtils.dpToPx(mValueAnimM.getCurrentValue(6));
                paramsIcon.height = PackageUtils.dpToPx(mValueAnimM.getCurrentValue(7));
                mImgCenterIcon.setLayoutParams(paramsIcon);

                mTvCenterName.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        mValueAnimM.getCurrentValue(8));

            }
        });
        mValueAnimM.start();
        // The end is timed with a Handler delay equal to the animation duration, not with an
        // animation listener. mHandler is bound to the Looper of the thread that created this
        // view.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // GONE removes the card from layout once the slide ends.
                mDeviceCenterView.setVisibility(View.GONE);
                onAnimFinish.run();

            }
        }, ANIM_MOVE_TIME);

    }


    /**
     * Slides the center card up to 142 dp from the top while shrinking it, leaves it visible, and
     * posts onAnimFinish after the same 300 ms.
     */
    public void startMoveTopAnim(Runnable onAnimFinish) {
    	if (mValueAnimM != null) {
    		mValueAnimM.cancel();
    	}
        LayoutParams lpCenterCur = (LayoutParams) mDeviceCenterView.getLayoutParams();
        // Clearing CENTER_VERTICAL lets topMargin place the card; the margin is not set here, so
        // the first animator update moves the card to mCenterOriTopMargin.
        lpCenterCur.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        mDeviceCenterView.setLayoutParams(lpCenterCur);
        
        
        mValueAnimM = new ValueAnimatorMultiple();
        mValueAnimM.setDuration(ANIM_MOVE_TIME);
        mValueAnimM.registerData(mBigOriHeight, (int) (mBigOriHeight * 0.65f));
        mValueAnimM.registerData(mBigOriWidth, (int) (mBigOriWidth * 0.65f));
        mValueAnimM.registerData(mCenterOriTopMargin, mCenterMoveToTopPx);
        // Unlike the left move, the name width ends at three quarters of its measured width
        // instead of a fixed size.
        mValueAnimM.registerData(mTvCenterName.getMeasuredWidth(), (mTvCenterName.getMeasuredWidth() *0.75f));
        mValueAnimM.registerData(32.0f, 24.0f);
        mValueAnimM.registerData(15.0f, 9.75f);
        mValueAnimM.registerData(112.5f, 73.125f);
        mValueAnimM.registerData(80.5f, 52.324997f);
        mValueAnimM.registerData(16.5f, 10.724999f);
        mValueAnimM.setUpdateListener(new AnimUpdateListener() {
            @Override
            public void onAnimationUpdate() {
                LayoutParams lpCenterCur = (LayoutParams) mDeviceCenterView.getLayoutParams();
                lpCenterCur.topMargin = (int) mValueAnimM.getCurrentValue(2);
                mDeviceCenterView.setLayoutParams(lpCenterCur);

                LinearLayout.LayoutParams paramsText = (LinearLayout.LayoutParams) mTvCenterName
                        .getLayoutParams();
                paramsText.width = (int) mValueAnimM.getCurrentValue(3);
                paramsText.height = PackageUtils.dpToPx(mValueAnimM.getCurrentValue(4));
                paramsText.topMargin = PackageUtils.dpToPx(mValueAnimM.getCurrentValue(5));
                mTvCenterName.setLayoutParams(paramsText);				

                LinearLayout.LayoutParams paramsIcon = (LinearLayout.LayoutParams) mImgCenterIcon
                        .getLayoutParams();
                paramsIcon.width = PackageUtils.dpToPx(mValueAnimM.getCurrentValue(6));
                paramsIcon.height = PackageUtils.dpToPx(mValueAnimM.getCurrentValue(7));
                mImgCenterIcon.setLayoutParams(paramsIcon);

                mTvCenterName.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        mValueAnimM.getCurrentValue(8));

            }
        });
        mValueAnimM.start();
        
        // The runnable is posted on its own, so cancelling the animator does not stop it; only
        // reset removes it.
        mHandler.postDelayed(onAnimFinish, ANIM_MOVE_TIME);

    }    

    /**
     * bBig chooses the large or the small set of sizes, and bCenter chooses the card. Names of the
     * own device wrap their content between a minimum of 73.125 dp and a maximum of 264 or 171.6
     * dp; names of other devices get a fixed width of 193 or 125.45 dp, the second being 0.65 of
     * the first.
     */
    private void settDeviceViewSize(boolean bBig, boolean bCenter, boolean self) {
        ImageView img = bCenter ? mImgCenterIcon : mImgTopIcon;
        TextView text = bCenter ? mTvCenterName : mTvTopName;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img.getLayoutParams();
        LinearLayout.LayoutParams paramsText = (LinearLayout.LayoutParams) text.getLayoutParams();
        params.width = PackageUtils.dpToPx(bBig ? 112.5f : 73.125f);
        params.height = PackageUtils.dpToPx(bBig ? 80.5f : 52.324997f);
        if(self){
            text.setTextColor(mContext.getResources().getColor(R.color.lan_device_my_name));
            // The cast truncates before conversion, so the small maximum becomes 171 dp rather
            // than 171.6.
            text.setMaxWidth( PackageUtils.dpToPx((int) (bBig ? 264.0f : 171.59999f)));
            text.setMinWidth( PackageUtils.dpToPx(73.125f));
            paramsText.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        }else{
            text.setTextColor(mContext.getResources().getColor(R.color.lan_device_other_name));
            paramsText.width = PackageUtils.dpToPx(bBig ? 193.0f : 125.45f);
        }
        paramsText.height = PackageUtils.dpToPx(bBig ? 32.0f : 24.0f);
        paramsText.topMargin = PackageUtils.dpToPx(bBig ? 15.0f : 9.75f);
        img.setLayoutParams(params);
        text.setLayoutParams(paramsText);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, bBig ? 16.5f : 10.724999f);
    }


}
