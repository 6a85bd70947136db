/*
 * Writes game-box rows through DbInvokeManager using named SQL keys: deleteByPackage runs the
 * delete key for a package and logs any exception, while saveBean runs the insert-or-update key
 * for a bean.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.gamebox;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.GameBoxBean;

public class GameBoxRecords {

	public static void deleteByPackage(String pkgName) {
		try {
			DbInvokeManager
					.getInstance()
					.runSql("GameBoxAdapter.DELETE_GAMEBOX_BEAN_BY_PKNAME", pkgName,
							SQLType.DELETE, "TABLE_NAME_GAMEBOX");

			Logger.debug("GameBoxActivity", " deleteBean PKname:" + pkgName);
		} catch (Exception e) {
			Logger.debug("GameBoxActivity", "exception:" + e.toString());
		}
	}

	public static void saveBean(GameBoxBean bean) {
		// Unlike the delete, this has no try/catch, so failures propagate to the caller such as
		// GameBoxTracker.onPackageChanged.
		DbInvokeManager.getInstance().runSql(
				"GameBoxAdapter.INSERT_OR_UPDATE_BY_PKNAME", bean,
				SQLType.OTHER, "TABLE_NAME_GAMEBOX");
	}
}
