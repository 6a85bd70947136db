/*
 * Header layout that shows a progress bar with percentage, status and summary text, and listens to
 * its own bar. The bar's queued callbacks arrive here: onProgressAt updates the percentage, and
 * onProgressFinished replaces it with a summary built from a ProgressInfo. The summary comes from
 * one of three branches, chosen by whether every item finished and whether speed is to be shown.
 */
package com.drarivik.ShouJiKongService.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKongService.R;
import com.drarivik.common.utils.StringUtils;

public class KProgressHeader extends RelativeLayout implements View.OnClickListener, ProgressListener {
    private TextView titleView;
    private TextView infoView;
    private TextView percentView;
    private TextView statusView;
    private String titleText;
    private KProgressBar progressBar;
    private ProgressInfo progressInfo;

    public KProgressHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KProgressHeader(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        this.titleView = null;
        this.infoView = null;
        this.percentView = null;
        this.statusView = null;
        this.titleText = null;
        this.progressBar = null;
        this.progressInfo = null;
        // Inflating with attachToRoot true puts the layout's views under this RelativeLayout, so
        // the findViewById calls below search that tree.
        LayoutInflater.from(context).inflate(R.layout.clean_function_header, this, true);
        findViewById(R.id.iv_icon).setOnClickListener(this);
        this.progressBar = (KProgressBar) findViewById(R.id.pb_progress);
        // With this header registered, the bar's handler delivers its progress and finish
        // callbacks here.
        this.progressBar.setProgressListener(this);
        this.titleView = (TextView) findViewById(R.id.tv_title);
        this.infoView = (TextView) findViewById(R.id.tv_info);
        this.percentView = (TextView) findViewById(R.id.tv_percent);
        this.statusView = (TextView) findViewById(R.id.tv_status);
        this.titleText = getResources().getString(R.string.ksc_clean_function);
    }

    public void onProgressAt(int progress) {
        // The text changes only when the reported value exceeds the bar's current target, and it
        // is capped at 99, so a reported 100 shows as 99%.
        if (progress > this.progressBar.getProgress()) {
            if (progress >= 99) {
                progress = 99;
            }
            this.percentView.setText(Integer.toString(progress) + "%");
        }
    }

    public void onClick(View v) {
    }

    public void onProgressFinished() {
        // Without a ProgressInfo the finish callback leaves the views as they are.
        if (this.progressInfo == null) {
            return;
        }
        int finishedCount = this.progressInfo.finishedCount;
        int totalCount = this.progressInfo.totalCount;
        long transferredBytes = this.progressInfo.transferredBytes;
        long totalBytes = this.progressInfo.totalBytes;
        boolean showSpeed = this.progressInfo.showSpeed;
        if (finishedCount < totalCount) {
            // Unfinished with speed shown: the large number is the count still left.
            if (showSpeed) {
                this.percentView.setText(Integer.toString(totalCount - finishedCount));
                this.statusView.setText(R.string.not_finished);
                this.statusView.setVisibility(View.VISIBLE);
                // The rate is transferredBytes * 1000 / totalBytes per second in float, so
                // 5,000,000 bytes with totalBytes 2000 gives 2,500,000 before formatting. A
                // totalBytes of 0 yields infinity or NaN instead of throwing.
                String avgSpeedInfo = StringUtils.formatSize((((float) transferredBytes) * 1000.0f) / ((float) totalBytes)) + "/s";
                this.infoView.setText(String.format(getResources().getString(R.string.clean_info_speed), new Object[]{Integer.valueOf(finishedCount), avgSpeedInfo}));
                this.infoView.setBackgroundDrawable(null);
                return;
            }
            // Unfinished without speed: the large number is the finished count, and the info line
            // states how many remain.
            this.percentView.setText(Integer.toString(finishedCount));
            this.statusView.setText(R.string.finished_main);
            this.statusView.setVisibility(View.VISIBLE);
            this.infoView.setText(String.format(getResources().getString(R.string.clean_info_size), new Object[]{Integer.valueOf(totalCount - finishedCount)}));
            this.infoView.setBackgroundResource(R.drawable.transfer_info_bkg);
            return;
        }
        this.percentView.setText(Integer.toString(finishedCount));
        this.statusView.setText(R.string.finished_main);
        this.statusView.setVisibility(View.VISIBLE);
        // In the all-finished branch, totalBytes is passed to formatDuration, the same field that
        // divides the byte count for the speed.
        String duration = StringUtils.formatDuration(totalBytes);
        String size = StringUtils.formatByteCount(transferredBytes);
        String speed = StringUtils.formatSize((((float) transferredBytes) * 1000.0f) / ((float) totalBytes)) + "/s";
        this.infoView.setText(String.format(getResources().getString(R.string.clean_info_time), new Object[]{duration, size, speed}));
        this.infoView.setBackgroundDrawable(null);
    }
}
