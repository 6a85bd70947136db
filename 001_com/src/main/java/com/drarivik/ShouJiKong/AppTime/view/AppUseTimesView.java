/*
 * Fills one ranked row of an app-usage list: the app name (with 已卸载 appended when the package is
 * not found), its icon, a rank badge, and a colored bar whose length is the app's count or total
 * time as a percentage of the largest value, with a popup label at the bar's end. onFinishInflate
 * binds the child views, so showRunTimes and showTotalTime work only on a view inflated from a
 * layout holding those ids. Both show methods pick colors and the popup background by rank. They
 * then post a task to the bar that sets progress and places the popup after layout, and showPopup
 * posts again to read the label's width.
 */
package com.drarivik.ShouJiKong.AppTime.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat.AppStat;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.gamebox.GameBoxTracker;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.DateUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AppTime.bean.AppRunBean;

public class AppUseTimesView extends LinearLayout {

    private TextView nameView;
    private AppIconImageView iconView;
    AppTimeProgressBar progressBar;
    TextView timesText;
    /**
     * Popup background picked by rank in the show methods and read later by the posted task, so
     * that task sees whatever the latest call stored.
     */
    int barResId;

    private ImageView rankImage;
    private TextView rankText;

    /**
     * Timeout in milliseconds (30 s), given alike to the icon loader, its callback and applyImage.
     */
    private int loadTimeout = 30 * 1000;
    //First 3 colors are reserved for rank 1 to 3
    private int[] barColors = new int[] { R.color.orange,
            R.color.blue, R.color.red,
            R.color.pink, R.color.pink };
    private int[] barTints = new int[] { R.color.orange_light,
            R.color.blue_light, R.color.red_light,
            R.color.pink_light, R.color.pink_light};

    /**
     * Four popup backgrounds: indices 0 to 3 match ranks 0 to 3, and ranks of 4 or more also use
     * index 3.
     */
    private int[] barDrawables = new int[]{R.drawable.icon_app_time_orange, R.drawable.icon_app_time_blue,
            R.drawable.icon_app_time_red, R.drawable.icon_app_time_pink};

    // Rank icon resource ids , first 3 are rank for top 3, last is for others
    private int[] rankImages = new int[] { R.drawable.rankingtop1,
            R.drawable.rankingtop2, R.drawable.rankingtop3,
            R.drawable.rankingother };

    public AppUseTimesView(Context context) {
        super(context);
    }

    public AppUseTimesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppUseTimesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only once inflation ends, so lookups happen here; until then every
        // view field is null.
        bindViews();
    }

    private void bindViews() {
        nameView = (TextView) findViewById(R.id.app_timer_item_name);
        iconView = (AppIconImageView) findViewById(R.id.app_timer_item_icon);
        rankImage = (ImageView) findViewById(R.id.app_timer_item_rank_image);
        rankText = (TextView) findViewById(R.id.app_timer_item_rank_text);
        progressBar = (AppTimeProgressBar) findViewById(R.id.dash_progress);
        timesText = (TextView) findViewById(R.id.app_timer_info);
    }

    /**
     * rank is zero-based and must not be negative, and maxVal must be positive because it divides
     * the count. Example: 30 runs with maxVal 120 gives 3000 / 120 = 25 percent.
     */
    public void showRunTimes(final AppStat stat, final int rank, int maxVal) {
        nameView.setText(stat.getName());
        if (!isPackageInstalled(stat.getPackageName())) {
            nameView.setText(stat.getName() + "(已卸载)");
        }
        // Hidden here and made visible only at the end of showPopup's posted task, after its
        // margin has been set.
        timesText.setVisibility(View.INVISIBLE);
        // Ranks 0 to 3 index the color arrays directly; rank 4 and above share the last color pair
        // and the last drawable.
        if(rank >= 4){
            progressBar.setColors(barColors[4], barTints[4]);
            barResId = barDrawables[3];
        }
        else{
            progressBar.setColors(barColors[rank], barTints[rank]);
            barResId = barDrawables[rank];
        }

        final int percent = stat.getRunTimes() * 100 / maxVal;
        // Runs on a later turn of the message queue, after pending layout, and then takes the bar
        // end from progressBar to place the popup.
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(percent);
                String value = getResources().getString(R.string.app_timer_times_popup, stat.getRunTimes());
                showPopup(value, progressBar.getProgressEndX(), barResId, rank);
            }
        });
        loadAppIcon(iconView, stat);
        showRank(rank);
    }

    /**
     * Same flow as showRunTimes, but for total time; the multiply is done in long arithmetic, so
     * large totals do not overflow before the division. Example: 90000 with maxVal 360000 gives
     * 25.
     */
    public void showTotalTime(final AppStat stat, final int rank, long maxVal) {
        nameView.setText(stat.getName());
        if (!isPackageInstalled(stat.getPackageName())) {
            nameView.setText(stat.getName() + "(已卸载)");
        }

        if(rank >= 4){
            progressBar.setColors(barColors[4], barTints[4]);
            barResId = barDrawables[3];
        }
        else{
            progressBar.setColors(barColors[rank], barTints[rank]);
            barResId = barDrawables[rank];
        }
        final int percent = (int) (stat.getTotalTime() * 100L / maxVal);
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(percent);

                // Total time is divided by 1000 before the conversion to minutes, so it is taken
                // in milliseconds; a result of 0 selects the wording without a number.
                int min = DateUtils.secondsToMinutes((stat.getTotalTime() / 1000l));
                String msgValue;
                if (min == 0) {
                    msgValue = getResources().getString(R.string.app_timer_time_less_popup);
                } else {
                    msgValue = getResources().getString(R.string.app_timer_time_popup, min);
                }
                showPopup(msgValue, progressBar.getProgressEndX(), barResId, rank);
            }
        });
        loadAppIcon(iconView, stat);
        showRank(rank);
    }

    /**
     * Ranks 0 to 2 get their own badge image and every later rank gets the shared one; the text
     * shows the one-based rank, so rank 0 displays 1.
     */
    private void showRank(int rank) {
        // 首先判断rank的合法性
        if (iconView == null && rank < 0) {
            return;
        }
        // 设置rank图标
        if (rank < 3) {
            rankImage.setImageResource(rankImages[rank]);
        } else {
            rankImage.setImageResource(rankImages[3]);
        }
        //再次设置rank
        rankText.setText(rank + 1 + "");
    }

    /**
     * Returns false for a null or empty name and for a package the manager cannot find;
     * GET_UNINSTALLED_PACKAGES also lets it find apps that were removed with their data kept.
     */
    private boolean isPackageInstalled(String packageName) {
        boolean isInstalled = false;
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            getContext().getPackageManager().getApplicationInfo(
                    packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    /**
     * The icon id is a hash of the package name with 19, and the same id goes to the view as its
     * expected id, to the loader and to applyImage. A bitmap returned at once is applied now; on
     * null the default icon is shown and the callback stays with the loader.
     */
    private void loadAppIcon(AppIconImageView iconView, AppStat stat) {
        final AppRunBean bean = new AppRunBean();
        bean.setAppStat(stat);
        bean.setId(GameBoxTracker.getInstance().hashKey(bean.getAppStat().getPackageName(), 19));
        iconView.setExpectedId(bean.getId());

        AppIconLoadCallback appIconLoadCallback = new AppIconLoadCallback(AppUseTimesView.this, iconView,
                bean, loadTimeout);

        CachedBitmap icon = ImageLoader.getInstance().loadImageByNumber(loadTimeout,
                bean.getAppStat().getPackageName(), bean.getId(), 19, appIconLoadCallback, false);

        if (icon != null) {
            iconView.applyImage(bean.getId(), icon, loadTimeout);
        } else {
            iconView.setImageResource(R.drawable.app_sdk_appicon_default);
        }
    }


    final void showPopup(String msg, final int endX, final int resId, int rank) {
        // Only ranks above 1 switch the text to gray; ranks 0 and 1 keep the color they already
        // have.
        if (rank > 1) {
            timesText.setTextColor(getResources().getColor(R.color.text_gray_main));
        }
        timesText.setText(msg);
        timesText.setBackgroundResource(resId);
        // Posted so that the label's width with the new text is known when the margin is computed.
        timesText.post(new Runnable() {
            @Override
            public void run() {
                int offset = timesText.getWidth() / 2;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                // Centres the label on the bar end, then shifts it 10 dp right. Example: endX 300
                // px and width 120 px give 300 - 60 = 240 px plus 10 dp.
                params.leftMargin = endX - offset +
                        UiUtil.dpToPx(DaemonApplication.mContext, 10);

                timesText.setLayoutParams(params);
                timesText.setPadding(
                        UiUtil.dpToPx(DaemonApplication.mContext, 5),
                        UiUtil.dpToPx(DaemonApplication.mContext, 2),
                        UiUtil.dpToPx(DaemonApplication.mContext, 5),
                        UiUtil.dpToPx(DaemonApplication.mContext, 6)
                );

                timesText.setVisibility(View.VISIBLE);
            }
        });
    }
}
