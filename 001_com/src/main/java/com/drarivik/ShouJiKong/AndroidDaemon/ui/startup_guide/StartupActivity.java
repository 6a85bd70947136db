package com.drarivik.ShouJiKong.AndroidDaemon.ui.startup_guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;

/**
 * The market's launcher entry: opens the first-run guide while it has not been shown, else the
 * main tab screen, and closes itself.
 */
public class StartupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<?> next = StartupGuideUtil.isGuideShown(this) ? MainTabActivity.class : FirstStartupGuide.class;
        startActivity(new Intent(this, next));
        finish();
    }
}
