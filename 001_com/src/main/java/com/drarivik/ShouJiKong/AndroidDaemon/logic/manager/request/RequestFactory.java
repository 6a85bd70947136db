package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request;

import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.BootConfigRequest;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IAppMsg;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.banner.BannerListRequest;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.UpgradeRequest;

import java.util.HashMap;

public class RequestFactory {
    public static IAppMsg create(int viewId, int action, HashMap<String, Object> sendData) {
        IAppMsg msg = null;
        switch (action) {
            case 1:
                msg = new SignRequest(viewId, action, sendData);
                break;
            case 2:
            case 69:
                msg = new TagListRequest(viewId, action, sendData);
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
                msg = new AppListRequest(viewId, action, sendData);
                break;
            case 6:
                msg = new SearchAppRequest(viewId, action, sendData);
                break;
            case 7:
                msg = new NewSearchAppRequest(viewId, action, sendData);
                break;
            case 8:
            case 23:
            case 24:
                msg = new AutoUpdateRequest(viewId, action, sendData);
                break;
            case 10:
                msg = new HotAppsRequest(viewId, action, sendData);
                break;
            case 13:
            case 25:
                msg = new DownloadEventRequest(viewId, action, sendData);
                break;
            case 14:
                msg = new AppRatingRequest(viewId, action, sendData);
                break;
            case 16:
                msg = new SingleAppInfoRequest(viewId, action, sendData);
                break;
            case 17:
            case 26:
            case 68:
                msg = new CatalogRequest(viewId, action, sendData);
                break;
            case 19:
                msg = new PromoAppsRequest(viewId, action, sendData);
                break;
            case 27:
                msg = new RelatedHotAppsRequest(viewId, action, sendData);
                break;
            case 28:
                msg = new TopicAppsRequest(viewId, action, sendData);
                break;
            case 30:
            case 66:
                msg = new AppsByTagRequest(viewId, action, sendData);
                break;
            case 36:
                msg = new Top100Request(viewId, action, sendData);
                break;
            case 44:
                msg = new GameBoxListRequest(viewId, action, sendData);
                break;
            case 45:
                msg = new AppOperationRequest(viewId, action, sendData);
                break;
            case 46:
                msg = new BannerListRequest(viewId, action, sendData);
                break;
            case 47:
            case 48:
            case 56:
            case 57:
                msg = new UserCommentRequest(viewId, action, sendData);
                break;
            case 50:
                msg = new AppInfoRequest(viewId, action, sendData);
                break;
            case 51:
                msg = new FeedbackDeleteRequest(viewId, action, sendData);
                break;
            case 52:
                msg = new RecommendAppsRequest(viewId, action, sendData);
                break;
            case 53:
                msg = new UpgradeRequest(viewId, action, sendData);
                break;
            case 54:
                msg = new BootConfigRequest(viewId, action, sendData);
                break;
            case 55:
                msg = new DefaultPromoAppsRequest(viewId, action, sendData);
                break;
            case 64:
                msg = new TagAppsRequest(viewId, action, sendData);
                break;
            case 65:
                msg = new CatalogAppsRequest(viewId, action, sendData);
                break;
            case 67:
                msg = new StatisticsReportRequest(viewId, action, sendData);
                break;
            default:
                break;
        }
        return msg;
    }
}
