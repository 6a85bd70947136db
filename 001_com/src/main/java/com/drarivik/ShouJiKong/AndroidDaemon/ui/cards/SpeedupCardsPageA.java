/*
 * Fills a ListView with speed-up recommendation cards and reports their display and clicks.
 * showCards must run first: it stores the list view and source value, adds the default install,
 * clean and game cards when getItemCount is zero or less or loads stored cards otherwise, then
 * builds the adapter with a CardClickListenerA. That listener calls back into reportClick and
 * installCleanerApp; reportClick reads reportFrom, so calling it before showCards reports -1.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.cards;

import android.app.Activity;
import android.widget.ListView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CConstant;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.FileUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.PackageUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.SwitchActivityLauncher;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.InstallInfo;
import com.drarivik.stat.KInfocHelper;

import java.util.ArrayList;

public class SpeedupCardsPageA extends CardBase {
    private CardListAdapter adapter;
    private ListView listView = null;
    /**
     * Stays -1 until showCards stores the caller's source value, which is sent with every report.
     */
    private int reportFrom = -1;

    public SpeedupCardsPageA(Activity activity) {
        super("sjzs_speedup_cards", activity, 4603);
    }

    public void showCards(ListView listView, int from) {
        this.listView = listView;
        this.reportFrom = from;

        if (getItemCount() <= 0) {
            showCardByType(from);
        } else {
            loadCards(from);
        }

        // The cards are added before the adapter is built so reloadCards sees them; listView must
        // be non-null here.
        createAdapter();
    }

    private void createAdapter() {
        adapter = new CardListAdapter(activity, reloadCards(), new CardClickListenerA(this));
        listView.setAdapter(adapter);
    }

    public void reportShown() {
        reportAllShown();
    }

    private void reportAllShown() {
        int pos;
        ArrayList<CardItem> cardList = getCardList();
        for (pos = 0; pos < cardList.size(); pos++) {
            int cardId = cardList.get(pos).getId();
            // Positions are reported 1-based, so three cards report 1, 2 and 3; the third argument
            // is 1 here and 2 in reportClick.
            KInfocHelper.reportRecommendApk(cardId, 4, 1, reportFrom, pos + 1, getVersion());
        }
    }

    final void reportClick(int cardTag) {
        int cardId = getCardId(cardTag);
        int position = indexOfCard(cardTag);
        KInfocHelper.reportRecommendApk(cardId, 4, 2, reportFrom, position + 1, getVersion());
    }

    private void showCardByType(int from) {
        addInstallCard();                   // 安装
        // Source 10 omits the clean card, giving two cards: install then game.
        if (from != 10)
        {
            addCleanCard();                 // 清理
        }
        addGameCard();                      // 游戏
    }

    final void installCleanerApp() {
        if(activity == null)
        {
            return;
        }
        
        // An installed package is launched directly; otherwise a download record whose apk file
        // exists is installed, and failing that a toast shows and the cards are cleared.
        if (PackageUtils.isPackageInstalled(activity, "com.cleanmaster.mguard_cn")) {
            // 已安装则直接启动
            SwitchActivityLauncher.launchUISwitch("com.cleanmaster.mguard_cn", activity);
        }
        else
        {
            // 未安装

            DownloadInfo downInfo = findDownloadingApp("com.cleanmaster.mguard_cn");
            String  path = CConstant.getApkPath(downInfo, CConstant.EnumSuffixType.GET_APK_SUFFIX);

            // 已下载
            if (downInfo != null && FileUtils.fileExists(path))
            {
                InstallInfo installInfo = new InstallInfo(downInfo.getAppid(), path,
                        downInfo.getPkname(), false);
                AppInstallHelper.installDownloaded(DaemonApplication.mContext, installInfo, false);
            }
            else
            {
                showToast("示例优化工具");
                clearCards();
            }
        }
    }
}
