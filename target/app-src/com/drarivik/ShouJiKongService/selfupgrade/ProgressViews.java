package com.drarivik.ShouJiKongService.selfupgrade;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Views of the update dialog; all fields must be set before progress or the downloading view
 * arrives.
 */
public class ProgressViews {
    public View downloadView = null;

    public ProgressBar progressBar = null;
    public TextView percentText = null;
    public TextView messageText = null;
    public View checkingView = null;
}
