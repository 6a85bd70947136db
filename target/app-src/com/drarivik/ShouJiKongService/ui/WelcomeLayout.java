package com.drarivik.ShouJiKongService.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drarivik.ShouJiKongService.R;
import com.drarivik.common.utils.PackageUtils;
import com.drarivik.common.utils.SharedPrefs;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 欢迎界面的自定义View。
 * 包含两个版本的布局xml。有首次启动的界面；不是首次启动的界面。
 * 会自动判断是首次启动还是不是首次启动，是哪个版本。
 *
 */
public class WelcomeLayout extends RelativeLayout {
	
	/**
	 * WelcomeLayout, before inflating, decides between the first-launch layout (layout_welcome1)
	 * and the short layout (layout_welcome2).
	 */
	private Context mContext = null;
	
	ImageView mAnimListView = null;
	private AnimationDrawable mAnimDrawable = null;
	
	private RelativeLayout mLayoutPcPhone = null;
	private ImageView mImagePc = null;
	private ImageView mImagePhone = null;
	
	private LinearLayout mLayoutButton = null;
	private Button mButton = null;
	
	private boolean mbFirstEnter = true;
	
	private CallBack mCallBack = null;
	
	private static final float ANIM_IMAGE_REDUCTION_RATIO = 0.1774f; //图片缩小的比例。
	private static final int ANIM_LAYOUT_MOVE_TOP_DISTANCE_PX = 
			PackageUtils.dpToPx(30);
	private static final int ANIM_LAYOUT_REDUCE_HEIGHT_PX = 
			PackageUtils.dpToPx(135);
	
	private static final String PREFERENCE_KEY_FIRST_WELCOME = 
			"preference_key_first_welcome";

	public WelcomeLayout(Context context) {
		super(context);
		init(context);
	}

	public WelcomeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WelcomeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void setCallBack(CallBack callBack) {
		mCallBack = callBack;
	}

	private void init(Context context) {
		mContext = context;
		// This must run before inflate, because mbFirstEnter selects the layout file and every
		// later step.
		checkFirstEnter();
		
		// 使用不同的布局文件。
		inflate(mContext, mbFirstEnter ?
				R.layout.layout_welcome1 :
				R.layout.layout_welcome2, 
				this);
		findView();
		// On a later launch, layout_welcome2 has no start button. The view dismisses itself after
		// 1500 ms instead.
		if (!mbFirstEnter) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					dismissSelf();
				}
			}, 1500);
		}
	}
	
	/**
	 * This is reached from the start button on first launch, or from the 1500 ms timer otherwise.
	 * It only hides the view. Removing it is left to the callback.
	 */
	final void dismissSelf() {
		setVisibility(View.GONE);
		if (mCallBack != null) {
			mCallBack.onDismiss();
		}
	}
	
	/**
	 * Description	：检测是不是首次启动。
	 */
	private void checkFirstEnter() {
		final SharedPrefs sharedPrefs = 
				new SharedPrefs(mContext, "common");
		// The default is the field's initial true, so a missing key counts as a first launch.
		mbFirstEnter = sharedPrefs.getBoolean(PREFERENCE_KEY_FIRST_WELCOME, mbFirstEnter);
		if (mbFirstEnter) {
			// The flag is written false and committed at once. Only the first WelcomeLayout ever
			// built sees true, even if it is never shown.
			sharedPrefs.putBoolean(PREFERENCE_KEY_FIRST_WELCOME, false);
			sharedPrefs.commit();
		}
	}
	
	private void findView() {
		if (mbFirstEnter) { 
			mAnimListView = (ImageView)findViewById(R.id.animListView);
			// The background of animListView in layout_welcome1 must be an AnimationDrawable, or
			// this cast throws.
			mAnimDrawable = (AnimationDrawable)mAnimListView.getBackground();

			mLayoutPcPhone = (RelativeLayout)findViewById(R.id.layout_pc_phone);
			mImagePc = (ImageView)findViewById(R.id.image_pc);
			mImagePhone = (ImageView)findViewById(R.id.image_phone);
			
			mLayoutButton = (LinearLayout)findViewById(R.id.layout_button);
			mButton = (Button)findViewById(R.id.button_start);
			mButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissSelf();
				}
			});
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		// initLayoutPcPhone reads measured sizes, which stay 0 until a layout pass has run. The
		// 500 ms delay lets the first pass finish after attachment.
		if (mbFirstEnter) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// 显示第一张动画的图片。
					mAnimListView.setVisibility(View.VISIBLE);
					// 初始化PcPhone的布局的位置，和图片的大小
					initLayoutPcPhone();
					// 开始第一次动画。
					startAnim1();
				}
			}, 500);
		}
		
		super.onAttachedToWindow();
	}
	
	/**
	 * Description	：开始第一个动画。
	 * 					隐藏了动画图片，延时1.5秒之后，开始第二个动画。
	 */
	final void startAnim1() {
		// Timeline from attach: 500 ms to the frame animation, then 1500 ms more to the PC and
		// phone animation.
		mAnimDrawable.start();
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 延时1.5秒之后， 开始第二个动画。
				// 隐藏动画图片。
				mAnimListView.setVisibility(View.GONE);
				// 显示PC手机图片，同时开始 第二个动画
				startAnim2();
			}
		}, 1500);
	}
	
	/**
	 * Description	：开始第二个动画。
	 * 					渐变动画，点“开始使用”按钮。
	 * 					修改PcPhone的布局的大小和位置。
	 * 					修改PC图片和手机图片的大小。
	 */
	final void startAnim2() {
		mLayoutPcPhone.setVisibility(View.VISIBLE);
		
		// 显示 button。
		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.anim_welcome_button_show);
		// The button layout is made visible before its animation starts so the show animation is
		// seen.
		mLayoutButton.setVisibility(View.VISIBLE);
		mLayoutButton.startAnimation(anim);
		
		// 布局和图片的动画
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
		// Both updates read the same fraction each frame, so layout and images shrink in step over
		// 400 ms.
		valueAnimator.setDuration(400);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float currentFraction = (Float)animation.getAnimatedValue();
				updateLayout(currentFraction);
				updateImage(currentFraction);
			}
		});
		valueAnimator.start();
	}
	
	/**
	 * Description	：修改PcPhone的布局的大小和位置。
	 * @param fraction	：这个参数的范围是: 0 至 1
	 */
	final void updateLayout(float fraction) {
		// 位置
		int tiemp = ANIM_LAYOUT_MOVE_TOP_DISTANCE_PX;
		// At fraction 0.5, with the 30 dp distance equal to 90 px, the layout moves up 45 px.
		// Results are truncated to whole pixels.
		int currentMovePx = (int)((float)tiemp * fraction);
		int currentTopMarginPx = mLayoutOriTopMarginPx - currentMovePx;
		// 大小
		tiemp = ANIM_LAYOUT_REDUCE_HEIGHT_PX;
		int currentReducePx = (int)((float)tiemp * fraction);
		// This relies on mLayoutOriHeightPx and mLayoutOriTopMarginPx from initLayoutPcPhone. They
		// are still 0 if that has not run.
		int currentHeightPx = mLayoutOriHeightPx - currentReducePx;
		// 设置位置，大小。
		RelativeLayout.LayoutParams layoutParams1 = 
				(RelativeLayout.LayoutParams)mLayoutPcPhone.getLayoutParams();
		layoutParams1.topMargin = currentTopMarginPx;
		layoutParams1.height = currentHeightPx;
		mLayoutPcPhone.setLayoutParams(layoutParams1);
	}
	
	/**
	 * Description	：修改PC图片和手机图片的大小。
	 * @param fraction	：这个参数的范围是: 0 至 1
	 */
	final void updateImage(float fraction) {
		float tempFloat = ANIM_IMAGE_REDUCTION_RATIO;
		// The scale runs from 1.0 at fraction 0 to 0.8226 at fraction 1. A 200 px image ends at
		// 164 px.
		float widthHeightFraction = 1.0f - tempFloat * fraction;
		// 设置PC图片
		RelativeLayout.LayoutParams params1 = 
				(RelativeLayout.LayoutParams)mImagePc.getLayoutParams();
		params1.height = (int)((float)mPcOriHeightPx * widthHeightFraction);
		params1.width = (int)((float)mPcOriWidthPx * widthHeightFraction);
		mImagePc.setLayoutParams(params1);
		// 设置手机图片。
		RelativeLayout.LayoutParams params2 = 
				(RelativeLayout.LayoutParams)mImagePhone.getLayoutParams();
		params2.height = (int)((float)mPhoneOriHeightPx * widthHeightFraction);
		params2.width = (int)((float)mPhoneOriWidthPx * widthHeightFraction);
		mImagePhone.setLayoutParams(params2);
	}
	
	/**
	 * These are filled once by initLayoutPcPhone. Both update methods scale from them, so each
	 * frame is computed from the originals and does not compound.
	 */
	private int mLayoutOriTopMarginPx = 0;
	private int mLayoutOriHeightPx = 0;
	private int mPcOriHeightPx = 0;
	private int mPcOriWidthPx = 0;
	private int mPhoneOriHeightPx = 0;
	private int mPhoneOriWidthPx = 0;
	/**
	 * Description	：初始化PcPhone的布局。
	 * 				通过计算得到合适的位置和大小。
	 */
	final void initLayoutPcPhone() {
		// 计算位置。
		int parentHeight = findViewById(R.id.layout_root).getMeasuredHeight();
		// 布局原始的高度。
		mLayoutOriHeightPx = mLayoutPcPhone.getMeasuredHeight();
		// This centres a 477 dp block in the parent, then moves it down 45 dp. For example, 1800
		// px parent height, 1431 px block and 135 px offset give (369 / 2 = 184) + 135 = 319 px. A
		// parent shorter than 477 dp gives a smaller or negative margin.
		int tempHeight = PackageUtils.dpToPx(477); 
		mLayoutOriTopMarginPx = 
				(parentHeight - tempHeight) / 2 + PackageUtils.dpToPx(45);
		RelativeLayout.LayoutParams layoutParams1 = 
				(RelativeLayout.LayoutParams)mLayoutPcPhone.getLayoutParams();
		layoutParams1.topMargin = mLayoutOriTopMarginPx;
		mLayoutPcPhone.setLayoutParams(layoutParams1);
		
		RelativeLayout.LayoutParams layoutParams2 = 
				(RelativeLayout.LayoutParams)mAnimListView.getLayoutParams();
		// The frame animation gets the same top margin so it lines up with the PC and phone layout
		// it hands over to.
		layoutParams2.topMargin = mLayoutOriTopMarginPx;
		mAnimListView.setLayoutParams(layoutParams2);
		// 保存原始的大小。
		mPcOriHeightPx = mImagePc.getMeasuredHeight();
		mPcOriWidthPx = mImagePc.getMeasuredWidth();
		mPhoneOriHeightPx = mImagePhone.getMeasuredHeight();
		mPhoneOriWidthPx = mImagePhone.getMeasuredWidth();
	}
	
	// 关闭 的回调。
	public interface CallBack {
		public void onDismiss();
	}
}
