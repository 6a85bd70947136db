/*
 * Shows an upgrade helper screen whose title and update info text both respond to taps. Tapping
 * the info text gives the caller a result with code 1 and the extra "from" = "UpgradeHelper". It
 * then closes through UiInstance with a slide animation. Tapping the title or pressing back closes
 * it through UiInstance with a different argument.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.AnimRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;

public class AppUpgradeHelperActivity extends BasicActivity implements android.view.View.OnClickListener {
    private final String TAG = AppUpgradeHelperActivity.class.getSimpleName();

    /**
     * Static flag shared across instances; onDestroy resets it to false.
     */
    public static boolean isStarted = false;

    private TextView mTitle;

    private TextView mExamineUpdateInfoText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.appUpgradeHelper);
        initView();
    }

    private void initView() {
        mTitle = (TextView) findViewById(IdRes.titleText);
        mTitle.setText(getString(StringRes.upgradeHelperTitle));
        mTitle.setOnClickListener(this);

        mExamineUpdateInfoText = (TextView) findViewById(IdRes.examineUpdateInfoText);
        mExamineUpdateInfoText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.examineUpdateInfoText) {
            Intent intent = new Intent();
            intent.putExtra("from", "UpgradeHelper");
            // The result is set before the close request so the calling screen can receive it.
            setResult(1, intent);
            UiInstance.getInstance().finishActivity(0, this);
            // Called right after the close request so the exit uses the slide-left-in and
            // slide-right-out animations.
            overridePendingTransition(
                    AnimRes.slideLeftInAnim, AnimRes.slideRightOutAnim);
        } else if (id == IdRes.titleText) {
            UiInstance.getInstance().finishActivity(1, this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Menu is consumed with no action, so the default menu handling never runs; back
            // closes the same way as tapping the title.
            case KeyEvent.KEYCODE_MENU:
                break;
            case KeyEvent.KEYCODE_BACK:
                UiInstance.getInstance().finishActivity(1, this);
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        AppUpgradeHelperActivity.isStarted = false;
        super.onDestroy();
    }
}
