/*
 * Builds one document row from an inflated layout and switches which child views are visible
 * according to a DocState. setState changes visibility only when the state actually differs.
 * setProgress forwards values to the KFileProgressBar only while the state is DOING, so the state
 * must be set before progress is fed. Taps on the action button go to clickListener, with the
 * whole row passed as the view.
 */
package com.drarivik.transfer.transfer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drarivik.transfer.LayoutIds;
import com.drarivik.transfer.ViewIds;

/**
 * Document row: like the app row but with no name, icon or install button, keyed on
 * DocState.
 */
public  class KTransferDocView extends RelativeLayout implements TransferView {

	private TextView titleView = null;
	private TextView summaryView = null;
	private KFileProgressBar progressBar = null;
	private ImageView idleIcon = null;
	private RelativeLayout errorLayout = null;
	private View installLayout = null;
	private ImageView actionButton = null;
	/**
	 * Package-visible, so other code in this package can set it. On each tap it receives this row,
	 * not the button.
	 */
	OnClickListener clickListener = null;
	private View normalLayout = null;
	
	/**
	 * The row starts as IDLE without applying the IDLE visibilities, so calling setState(IDLE) on
	 * a fresh row changes nothing.
	 */
	private DocState state = DocState.IDLE;

	public KTransferDocView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context);
	}
	
	public KTransferDocView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public KTransferDocView(Context context) {
		this(context, null);
	}
	
	private void init(Context context) {
		// Attaching the inflated views to this layout is what makes the findViewById lookups below
		// succeed.
		LayoutInflater.from(context).inflate(LayoutIds.transfer_doc_view, this, true);
		
		titleView = (TextView)findViewById(ViewIds.doc_title);
		summaryView = (TextView)findViewById(ViewIds.doc_summary);
		idleIcon = (ImageView)findViewById(ViewIds.doc_idle_icon);
		progressBar = (KFileProgressBar)findViewById(ViewIds.doc_progress);
		errorLayout = (RelativeLayout)findViewById(ViewIds.error_layout);
		normalLayout = findViewById(ViewIds.normal_layout);
		
		actionButton = (ImageView)findViewById(ViewIds.action_button);
		actionButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onClick(KTransferDocView.this);
				}
			}
		});
		
		installLayout = findViewById(ViewIds.install_layout);
		// Hidden at first. setInstallMode shows it in place of the normal layout.
		installLayout.setVisibility(View.GONE);
	}
	
	public void setProgress(int progress) {
		// Progress in any other state is dropped, including values that arrive just before the
		// switch to DOING.
		if(state == DocState.DOING) {
    		Log.d("testProgress", "progress " + progress);
			progressBar.setProgress(progress);
		} else if(state == DocState.DONE) {
			
		}
	}

	public void setState(DocState state) {
		if (this.state != state) {
			this.state = state;
			
			switch(this.state) {
				case IDLE:
					progressBar.setVisibility(View.INVISIBLE);
					idleIcon.setVisibility(View.VISIBLE);
					errorLayout.setVisibility(View.INVISIBLE);
					break;
				case DOING:
					progressBar.setVisibility(View.VISIBLE);
					idleIcon.setVisibility(View.INVISIBLE);
					errorLayout.setVisibility(View.INVISIBLE);
					break;
				case ERROR:
					progressBar.setVisibility(View.INVISIBLE);
					idleIcon.setVisibility(View.INVISIBLE);
					errorLayout.setVisibility(View.VISIBLE);
					break;
				// DONE hides the progress bar, idle icon and error layout alike, leaving none of
				// the three visible.
				case DONE:
					progressBar.setVisibility(View.INVISIBLE);
					idleIcon.setVisibility(View.INVISIBLE);
					errorLayout.setVisibility(View.INVISIBLE);
					break;
			}
			
			postInvalidate();
		}
	}

	public void setTitleText(String title) {
		titleView.setText(title);
	}
	
	public void setSummaryText(String summary) {
		summaryView.setText(summary);
	}
	
	public void setInstallMode(boolean installMode) {
		normalLayout.setVisibility(installMode ? View.GONE : View.VISIBLE);
		installLayout.setVisibility(installMode ? View.VISIBLE : View.GONE);
	}


	/**
	 * setTitle and setName both write the title view, while setSizeText writes the summary view.
	 */
	public void setTitle(String title) {
		setTitleText(title);
	}

	public void setName(String name) {
		setTitleText(name);
	}

	public void setSizeText(String size) {
		setSummaryText(size);
	}

	/** The last row of a group has no divider under it. */
	public void setLastItem(boolean last) {
		// The divider is looked up on every call rather than kept from init.
		findViewById(com.drarivik.ShouJiKongService.R.id.doc_divider).setVisibility(last ? View.GONE : View.VISIBLE);
	}
}
