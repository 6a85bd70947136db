/*
 * When a "topapp.change" broadcast names the app the user just left, checks whether that app has a
 * pending upgrade and may show an upgrade notification for it. isNeedPopNotify applies rate limits
 * kept in two stores. A global last-popup time and popup count live in AppMarketPreferences.
 * Per-package last-popup times live in "app_quit_upgrade_preference". After a popup both stores
 * are updated, and recordAppPopTime also removes per-package entries older than three days.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.SpannedString;
import android.text.TextUtils;

import com.cleanmaster.base.util.CmUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NotificationUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppMarketPreferences;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.UpgradeListUtils;
import com.drarivik.stat.report.filter.AppWhiteList;

import java.util.List;
import java.util.Map;

public class TopAppChangeReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (action != null && action.equals("com.drarivik.action.topapp.change"))
        {
            // A missing extra gives null, which isNeedPopNotify rejects at once.
            String packageName = intent.getStringExtra("packagename");
            isNeedPopNotify(context, packageName);
        }
    }

    /**
     * 判断是否需要在退出应用的时候弹出通知栏
     *
     * @param context     上下文环境
     * @param packageName 上个应用包名
     */
    public void isNeedPopNotify(Context context, String packageName)
    {
        // 首先排除不需要弹出的应用
        if (packageName == null || !CmUtils.canPopNotification(context) || packageName.equals("com.cleanmaster.security_cn") || AppWhiteList.isWhiteListed(context, packageName))
        {
            // A null package, notifications not allowed, one fixed package name or a white-listed
            // app all stop here.
            return;
        }
         //然后根据推荐列表判断是否有升级
        AppInfo upgradeBean = getUpgradeBean(UpgradeListUtils.loadUpgradeApps(), packageName);

        // Only apps found in the loaded upgrade list go on.
        if (upgradeBean != null)
        {
            //判断间隔时间
            AppMarketPreferences appMarketPreferences = new AppMarketPreferences();
            long currentTime = System.currentTimeMillis();
            long intervalTime = appMarketPreferences.getLong2("LastAppPopTime", 0L);
            int popCountTimes = appMarketPreferences.getInt2("LastAppPopCount", 0);
            // 1200000 ms is 20 minutes: within 20 minutes of the last popup for any app, for
            // example 10 minutes later, nothing is shown.
            if (currentTime - intervalTime < 1200000L)
            {
                return;
            }
            // More than 24 hours (86400000 ms) since the last popup resets the count, and the
            // reset is saved only when the count was not already 0.
            if (currentTime - intervalTime > 86400000L)
            {
                if (popCountTimes != 0)
                {
                    popCountTimes = 0;
                    appMarketPreferences.getEditor().putInt("LastAppPopCount", popCountTimes).commit();
                }
            }
            // 259200000 ms is three days per package. For example, a count of 2 with the last
            // popup 5 hours ago blocks, while at 25 hours the count was reset above, so a package
            // not shown in three days can pop.
            if (currentTime - getLastPopTime(packageName, context) < 259200000L || popCountTimes >= 2)
            {
                return;
            }
            //发起通知栏跳转
            String updateInfo = upgradeBean.getUpdateInfo();
            // An empty update text falls back to the default string resource.
            if (TextUtils.isEmpty(updateInfo))
            {
                updateInfo = DaemonApplication.mContext.getString(StringRes.default_update_info);
            }
            // Newlines are removed, then the HTML is rendered and flattened back to plain text.
            updateInfo = new SpannedString(Html.fromHtml(StringUtil.removeNewlines(updateInfo.trim()))).toString();
            String title = context.getResources().getString(StringRes.upgrade_notify_title);
            NotificationUtil.showUpgradeQuitNotification(packageName, new SpannedString(Html.fromHtml(String.format(title, upgradeBean.getName()))), updateInfo);
            // The global time and the incremented count are saved in one commit.
            SharedPreferences.Editor editor = appMarketPreferences.getEditor().putLong("LastAppPopTime", currentTime);
            editor.putInt("LastAppPopCount", ++popCountTimes).commit();
            //记录当前应用退出弹出的时间
            recordAppPopTime(packageName, context, currentTime);
        }
    }


    /**
     * 从升级列表中找到退出应用的升级信息
     */
    public AppInfo getUpgradeBean(List<AppInfo> upgradeList, String packageName)
    {
        // A null list gives null; otherwise the first entry whose pkname matches is returned.
        if (upgradeList != null)
        {
            int length = upgradeList.size();
            for (int i = 0; i < length; i++)
            {
                if (packageName.equals(upgradeList.get(i).getPkname()))
                {
                    return upgradeList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * 获取上次应用弹出时间
     *
     * @param context 上下文环境
     * @return 上次弹出时间, 没弹出为0
     */
    public long getLastPopTime(String packageName, Context context)
    {
        SharedPreferences sp = context.getSharedPreferences("app_quit_upgrade_preference", Context.MODE_PRIVATE);
        // Returns 0 for a package never shown, so currentTime minus 0 always passes the three-day
        // check.
        return sp.getLong("packName" + packageName, 0);
    }

    /**
     * 记录包名和app退出后的弹出时间
     *
     * @param context     上下文环境
     * @param pkName      包名
     * @param currentTime 当前时间
     */
    public void recordAppPopTime(String pkName, Context context, long currentTime)
    {
        SharedPreferences sp = context.getSharedPreferences("app_quit_upgrade_preference", Context.MODE_PRIVATE);
        sp.edit().putLong("packName" + pkName, currentTime).commit();

        //每次记录的时候,就清理一次数据
        cleanOverTimeData(context, currentTime);
    }

    /**
     * 清理三天前的数据
     *
     * @param context     上下文环境
     * @param currentTime 当前时间
     */
    public void cleanOverTimeData(Context context, long currentTime)
    {
        SharedPreferences sp = context.getSharedPreferences("app_quit_upgrade_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Map<String, ?> map = sp.getAll();
        // Removals go through the editor, not the map being iterated.
        for (Map.Entry<String, ?> entry : map.entrySet())
        {
            String key = entry.getKey();
            // Only "packName"-prefixed keys holding Long values are considered.
            if (!TextUtils.isEmpty(key) && key.startsWith("packName"))
            {
                Object object = entry.getValue();
                if (object != null && object instanceof Long)
                {
                    // For example, at day 10 an entry from day 6 is 4 days old, more than three,
                    // so it is removed with its own commit.
                    if (currentTime - (Long) object > 259200000L)
                    {
                        editor.remove(key).commit();
                    }
                }
            }

        }
    }
}
