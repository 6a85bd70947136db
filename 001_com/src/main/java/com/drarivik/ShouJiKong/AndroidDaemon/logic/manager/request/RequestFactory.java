/*
 * Maps an action code to a new request object that handles it. Several codes share one class,
 * which then branches on the action itself, as AutoUpdateRequest does for 8, 23 and 24. Codes with
 * no case return null, for example 0, 9, 31 to 35, 41 to 43, 49, 58 to 63 and anything above 69,
 * so callers must check the result.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request;

import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.BootConfigRequest;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IAppMsg;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.banner.BannerListRequest;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.PromoListRequest;

import java.util.HashMap;

public class RequestFactory {
    /**
     * A fresh instance is built on every call, with viewId and sendData passed through unchanged.
     */
    public static IAppMsg create(int viewId, int action, HashMap<String, Object> sendData) {
        IAppMsg msg = null;
        switch (action) {
            case 1:
                msg = new AppDetailRequest(viewId, action, sendData);
                break;
            case 2:
            case 69:
                msg = new CatalogListRequest(viewId, action, sendData);
                break;
            case 3:
            case 4:
            case 5:
            case 11:
            case 12:
            case 15:
            case 18:
            case 20:
            case 21:
            case 22:
            case 29:
            case 37:
            case 38:
            case 39:
            case 40:
                // Fifteen codes share this one class.
                msg = new AppListRequest(viewId, action, sendData);
                break;
            case 6:
                msg = new TodayHotSearchListMsg(viewId, action, sendData);
                break;
            case 7:
                msg = new SearchSuggestTask(viewId, action, sendData);
                break;
            case 8:
            case 23:
            case 24:
                // These codes must match the set AutoUpdateRequest switches on, or that request
                // returns a null URL and a null result.
                msg = new AutoUpdateRequest(viewId, action, sendData);
                break;
            case 10:
                msg = new TopicAppsTask(viewId, action, sendData);
                break;
            case 13:
            case 25:
                msg = new CatalogHotTagRequest(viewId, action, sendData);
                break;
            case 14:
                msg = new TagParentListRequest(viewId, action, sendData);
                break;
            case 16:
                msg = new SearchRecommendTask(viewId, action, sendData);
                break;
            case 17:
            case 26:
            case 68:
                msg = new LabelRecommendRequest(viewId, action, sendData);
                break;
            case 19:
                msg = new WelcomeTagTask(viewId, action, sendData);
                break;
            case 27:
                msg = new TopicRankTask(viewId, action, sendData);
                break;
            case 28:
                // TopicAppsRequest, GameBoxListRequest and TagAppsRequest set their own action id
                // in the constructor (28, 44 and 64), which equals the code that selects them
                // here.
                msg = new TopicAppsRequest(viewId, action, sendData);
                break;
            case 30:
            case 66:
                msg = new HomeDataRequest(viewId, action, sendData);
                break;
            case 36:
                msg = new NovelListLoader(viewId, action, sendData);
                break;
            case 44:
                msg = new GameBoxListRequest(viewId, action, sendData);
                break;
            case 45:
                msg = new HomeThemeRequest(viewId, action, sendData);
                break;
            case 46:
                msg = new BannerListRequest(viewId, action, sendData);
                break;
            case 47:
            case 48:
            case 56:
            case 57:
                msg = new DailyRecRequest(viewId, action, sendData);
                break;
            case 50:
                msg = new AppDetailRequest2(viewId, action, sendData);
                break;
            case 51:
                msg = new PresetSearchWordMsg(viewId, action, sendData);
                break;
            case 52:
                msg = new HotSearchWordTask(viewId, action, sendData);
                break;
            case 53:
                msg = new PromoListRequest(viewId, action, sendData);
                break;
            case 54:
                msg = new BootConfigRequest(viewId, action, sendData);
                break;
            case 55:
                msg = new DownloadingPrivilegeMsg(viewId, action, sendData);
                break;
            case 64:
                msg = new TagAppsRequest(viewId, action, sendData);
                break;
            case 65:
                msg = new TopicAppsRequest2(viewId, action, sendData);
                break;
            case 67:
                msg = new AppDetailTask(viewId, action, sendData);
                break;
            // Unknown codes leave msg null.
            default:
                break;
        }
        return msg;
    }
}
