/*
 * Builds the card list shown in a list view from a cloud config, and reports exposures and clicks
 * for it. bind either adds a fixed set of built-in cards when the config lists no items, or loads
 * the configured ones. It then converts the queued cards into maps for the adapter, and the click
 * listener calls back into reportClick and installCleanMaster. The source passed to bind is kept
 * and sent with every exposure and click report, so bind must run before either report.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.cards;

import android.app.Activity;
import android.widget.ListView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CConstant;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CConstant.EnumSuffixType;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.FileUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.PackageUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.SwitchActivityLauncher;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.InstallInfo;
import com.drarivik.stat.KInfocHelper;

import java.util.ArrayList;

public class ApkScanCardView extends CardBase{
	private ListView listView = null;
	private CardListAdapter adapter;
	private int reportSource = -1;
	
	public ApkScanCardView(Activity activity) {
		// The config name selects the cloud-config section read by getVersion, getItemCount and
		// loadCards, and 4605 becomes the requester's report source.
		super("sjzs_apkscan_cards", activity, 4605);
	}
	
	public void bind(ListView listView, int srcType)
	{
		this.listView = listView;
		reportSource = srcType;
			
		// A count of zero or less, including the default 0 when the key is absent, falls back to
		// the built-in cards.
		if (getItemCount() <= 0)
		{
			showDefaultCards(srcType);
		}
		else
		{
			loadCards(srcType);
		}
		
		// Runs after the queue is filled because reloadCards snapshots the queued cards into the
		// map list that getAction and the other id lookups search.
		initAdapter();
	}
	
	private void initAdapter() {
		adapter = new CardListAdapter(activity, reloadCards(), new CardClickListener(this));
		listView.setAdapter(adapter);
	}
	
	public void reportExposure()
	{
		reportExposures();		
		return;
	}
	
	private void reportExposures() {
		ArrayList<CardItem> cards = getCardList();
		for (int i = 0; i < cards.size(); i++) {
			// Positions are 1-based: the third card in the queue is reported with position 3.
			KInfocHelper.reportMarketMessageFlowDetail(cards.get(i).getId(), 1, 1, reportSource, i + 1, getVersion());
		}
	}
	
	final void reportClick(final int id) {
		KInfocHelper.reportMarketMessageFlowDetail(getCardId(id), 1, 2, reportSource, indexOfCard(id) + 1, getVersion());
	}
	
	private void showDefaultCards(final int srcType)
	{
		addInstallCard();
		// Source 11 leaves out the speed-up card, the same rule CardBase applies to configured id
		// 5.
		if (srcType != 11)
		{
			addSpeedUpCard();
		}
		addGameCard();
	}

	final void installCleanMaster() {
		if (activity != null)
        {
	        // An installed package is launched rather than installed again.
	        if (PackageUtils.isPackageInstalled(activity, "com.cleanmaster.mguard_cn"))
	        {
	            SwitchActivityLauncher.launchUISwitch("com.cleanmaster.mguard_cn", activity);
	        }
	        else
	        {
	    		DownloadInfo downloadInfo = this.findDownloadingApp("com.cleanmaster.mguard_cn");
	    		String downloadFilePath = CConstant.getApkPath(downloadInfo, EnumSuffixType.GET_APK_SUFFIX);
	            // Installs only when a download record in state 2 exists and its APK file is on
	            // disk; otherwise a downloading toast is shown and a new card request is made.
	            if((downloadInfo == null || FileUtils.fileExists(downloadFilePath) == false) == false)
	            {
	            	InstallInfo resultInfo = new InstallInfo(downloadInfo.getAppid(), downloadFilePath, downloadInfo.getPkname(), false);
					AppInstallHelper.installDownloaded(DaemonApplication.mContext, resultInfo, false);
	            }
	            else
	            {
	            	showToast("猎豹清理大师");
	        		clearCards();
	            }
	        }
        }
	}
}
