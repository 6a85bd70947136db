/*
 * Shows an upgrade count badge and holds static display-type state. onStateChanged updates the
 * badge text and visibility, and setDisplayType stores a type and derives countA from it.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

import android.view.View;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiBase;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.UpgradeStateListener;
import com.drarivik.stat.KInfocHelper;

/**
 * 升级徽章view
 */
public class UpgradeBadgeView extends UiBase implements UpgradeStateListener {

    private TextView badgeText;
    private int badgeCount;

    /**
     * 升级数量
     */
    public static int totalUpgradeCount = 0;

    /**
     * 升级类型
     */
    public static int upgradeType = 0;
    /**
     * 应用tab是否可见
     */
    public static Boolean isVisible = false;
    /** 按显示类型分组：0、1或2 */
    public static int countA = 0;
    public static int countB = 0;
    private static int displayType = 2;

    /** 更新徽章状态 */
    @Override
    public void onStateChanged(int upgradeCount) {
        badgeCount = upgradeCount;
        // While badgeText is null, only badgeCount records the count.
        if (badgeText != null) {
            // A zero or negative count hides the badge with INVISIBLE, which keeps its layout
            // space.
            if (upgradeCount <= 0) {
                badgeText.setVisibility(View.INVISIBLE);
            } else {
                badgeText.setText(String.valueOf(upgradeCount));
                badgeText.setVisibility(View.VISIBLE);
            }
        }
    }

    public static void setDisplayType(int dt) {
        displayType = dt;

        // Types 1, 10, 26 and 27 give 0, and types 4, 5, 11, 21, 22 and 23 give 1. Any other type
        // gives 2, so 5 gives 1 and 7 gives 2.
        if ((displayType == 1) || (displayType == 10) || (displayType == 26) || (displayType == 27))
            countA = 0;
        else if ((displayType == 4) || (displayType == 5) || (displayType == 11) || (displayType == 21)
                || (displayType == 22) || (displayType == 23))
            countA = 1;
        else
            countA = 2;

    }

    public static int getDisplayType() {
        // When KInfocHelper.isEnabled() returns true, 3 is returned whatever type was stored.
        if (true == KInfocHelper.isEnabled()) {
            return 3;
        } else {
            return displayType;
        }
    }
}
