package com.drarivik.ShouJiKong.AppTime.ui.home;

import com.drarivik.ShouJiKong.AppTime.ui.AppTimeBaseActivity;

/**
 * Home of the app-usage-time feature (screen id 51, opened from the main tabs and the manage
 * tab): the usage, chart and summary pages of AppTimeBaseActivity.
 */
public class AppTimeHomeActivity extends AppTimeBaseActivity {
}
