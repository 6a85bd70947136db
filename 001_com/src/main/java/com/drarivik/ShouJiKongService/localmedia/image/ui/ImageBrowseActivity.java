/*
 * Full-screen pager over the image list that MediaSource holds for browsing, opened through
 * startActivity with a start index, a thumbnail size and an origin code. A header shows the size,
 * date and checked state of the current page and is updated on each page selection, and the check
 * icon toggles that image's flag. For transfer and history origins the check is hidden and an
 * error overlay follows each image's error flag.
 */
package com.drarivik.ShouJiKongService.localmedia.image.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.ShouJiKongService.R;
import com.drarivik.ShouJiKongService.localmedia.bean.ImageBean;
import com.drarivik.ShouJiKongService.localmedia.image.business.MediaSource;
import com.drarivik.common.report.UsingReport;
import com.drarivik.common.utils.StringUtils;

import java.util.List;

public class ImageBrowseActivity extends Activity implements
		OnPageChangeListener, OnClickListener {
	/**
	 * Thumbnail size handed to the pager adapter, left null only when getIntent() returns null.
	 */
	private Point mThumbPoint;
	private List<ImageBean> mImageList;
	private ImageBrowsePagerAdapter mImageBrowseAdapter;
	
	private ViewPager mViewPager;
	private View mTitleBackView;
	private TextView mTitleTextView;
	private TextView mSizeTextView;
	private TextView mDateTextView;
	private ImageView mCheckView;
	/**
	 * Index of the page whose info is shown, and the check click acts on this item.
	 */
	private int mCurIndex;
	
	/**
	 * Origin codes passed in from_where_key, which decide the selection report and whether the
	 * check and the error overlay are used.
	 */
	public static final int FROM_FLOW = 1;
	public static final int FROM_GALLERY = 2;
	public static final int FROM_TRANSFER = 3;
	public static final int FROM_HISTORY = 4;
	
	private int mFrom = FROM_FLOW;
	/**
	 * Stays null except for FROM_TRANSFER and FROM_HISTORY, which lets updateInfo skip error
	 * handling for the other origins.
	 */
	private View mErrorLayout =  null;

	public static void startActivity(Context context, int curIndex,
			int thumbWidth, int thumbHeight, int fromWhere) {
		Intent intent = new Intent(context, ImageBrowseActivity.class);

		// These keys must match the ones read in onCreate.
		intent.putExtra("cur_index", curIndex);
		intent.putExtra("thumb_width", thumbWidth);
		intent.putExtra("thumb_height", thumbHeight);
		intent.putExtra("from_where_key", fromWhere);

		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_browse);
		Intent intent = getIntent();
		if (intent != null) {
			// Missing extras fall back to index 0, a 0 x 0 thumbnail and FROM_FLOW.
			mCurIndex = intent.getIntExtra("cur_index", 0);
			int thumbWidth = intent.getIntExtra("thumb_width", 0);
			int thumbHeight = intent.getIntExtra("thumb_height", 0);
			mFrom = intent.getIntExtra("from_where_key", FROM_FLOW);
			mThumbPoint = new Point(thumbWidth, thumbHeight);
		}
		initViews();
	}

	private void initViews() {
		mTitleBackView = findViewById(R.id.actionbar_back);
		mTitleBackView.setOnClickListener(this);
		mTitleTextView = (TextView) findViewById(R.id.actionbar_text);
		mSizeTextView = (TextView) findViewById(R.id.actionbar_subtext_left);
		mDateTextView = (TextView) findViewById(R.id.actionbar_subtext_right);
		mCheckView = (ImageView) findViewById(R.id.cell_check);
		mCheckView.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mViewPager.setOnPageChangeListener(this);
		
		if(mFrom == FROM_TRANSFER || mFrom == FROM_HISTORY) {
			mErrorLayout = findViewById(R.id.error_layout);
			mCheckView.setVisibility(View.GONE);
		}
		
		// The caller fills this list before the launch, as ImageAdapter does, and cur_index must
		// be a valid index into it or the get in updateInfo throws.
		mImageList = MediaSource.getInstance(getApplicationContext())
				.getToBrowseImageList();
		// The full display size is the decode target for each page.
		Display display = getWindowManager().getDefaultDisplay();
		mImageBrowseAdapter = new ImageBrowsePagerAdapter(getApplicationContext(), mImageList,
				display.getWidth(), display.getHeight(), mThumbPoint);
		mViewPager.setAdapter(mImageBrowseAdapter);
		mViewPager.setCurrentItem(mCurIndex);
		// Called directly so the header shows the starting image without relying on a page-change
		// callback.
		updateInfo(mCurIndex);

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		Log.d(ImageBrowseActivity.class.getSimpleName(),
				"onPageScrollStateChanged arg0=" + state);

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		updateInfo(position);
	}

	private void updateInfo(int position) {
		ImageBean imageBean = mImageList.get(position);
		
		if(mErrorLayout != null) {
			if(imageBean.isError()) {
				// Visibility is only set when it differs from the wanted state.
				if(mErrorLayout.getVisibility() != View.VISIBLE) {
					mErrorLayout.setVisibility(View.VISIBLE);
				}
			} else {
				if(mErrorLayout.getVisibility() != View.GONE) {
					mErrorLayout.setVisibility(View.GONE);
				}
			}
		}
		
		mSizeTextView.setText(StringUtils.formatByteCount(imageBean.getSize()));
		mDateTextView.setText(imageBean.getCreateDate());
		if (imageBean.isClientChecked()) {
			mCheckView.setImageResource(R.drawable.drawable_checked_22);
		} else {

			mCheckView.setImageResource(R.drawable.drawable_unchecked_22);
		}
		// Kept in step with the pager so onClick toggles the image on screen.
		mCurIndex = position;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.cell_check:
			// Only flow and gallery origins are reported, and the other origins skip the report
			// but still toggle.
			if(mFrom == FROM_FLOW){
				UsingReport.markFlowPicsSelected();
			} else if (mFrom == FROM_GALLERY){
				UsingReport.markGalleryPicsSelected();
			}
			ImageBean imageBean = mImageList.get(mCurIndex);
			// Flips the flag on the bean in the shared list and mirrors it in the icon without
			// rebuilding the page.
			imageBean.setClientChecked(!imageBean.isClientChecked());
			if (imageBean.isClientChecked()) {
				mCheckView.setImageResource(R.drawable.drawable_checked_22);
			} else {
				mCheckView.setImageResource(R.drawable.drawable_unchecked_22);
			}
			break;
		}
	}

}
