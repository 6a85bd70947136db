/*
 * Downloads an XML settings document over HTTP, making up to three attempts. It reads the integer
 * in notification_auto_update_interval and stores it in UpgradePreferences as the notification
 * update check interval. A static lock serialises doTask across all instances. The retry counter
 * belongs to the instance and is never reset, so failures add up over repeated calls on the same
 * object.
 */
package com.drarivik.ShouJiKongService.localmedia.image.business;

import android.content.Context;
import android.util.Xml;

import com.drarivik.ShouJiKongService.prefs.UpgradePreferences;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

public class CheckNotificationUpdateInfoTask {

    public static final int GET_SETTING_RETRY_MAX_COUNT = 3;

    private static final String URL_SETTING = "http://dl.example/service/update_setting.xml";

    private static final Object LOCK = new Object();

    private Context mContext;

    private int mGetSettingRetryCount = 0;

    private boolean mGetSettingSuccess = false;

    private UpdateInfo mUpdateInfo;

    public CheckNotificationUpdateInfoTask(Context context) {
        this.mContext = context;
    }

    /** 执行任务，检查更新信息 */
    public void doTask() {
        synchronized (LOCK) {
            // The loop stops at the first non-null result. For example, three failed fetches leave
            // the count at 3, and any later doTask on this instance makes no request.
            while (!mGetSettingSuccess && mGetSettingRetryCount < GET_SETTING_RETRY_MAX_COUNT) {
                mUpdateInfo = getSetting();
                if (null != mUpdateInfo) {
                    break;
                }
                mGetSettingRetryCount++;
            }

            if (mUpdateInfo != null) {
                // Runs whenever parse returned an object. A document without the tag still yields
                // one with interval 0, and 0 is stored.
                UpgradePreferences.getInstance().setCheckNotifyUpdateInterval(mUpdateInfo.getUpdateInterval());
            }
        }
    }

    /**
     * Returns null on a malformed URL or any I/O error. The stream is closed and the connection
     * disconnected in finally on every path.
     */
    public UpdateInfo getSetting() {
        UpdateInfo updateInfo = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL updateURL = new URL(URL_SETTING);
            conn = (HttpURLConnection) updateURL.openConnection();
            is = conn.getInputStream();
            updateInfo = parse(is);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            updateInfo = null;
        } catch (IOException e) {
            e.printStackTrace();
            updateInfo = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return updateInfo;
    }

    /** 解析服务端返回的配置信息 */
    public UpdateInfo parse(InputStream ins) {
        // Any parsing failure, including a NumberFormatException from non-numeric text, makes this
        // return null instead of a partial result.
        UpdateInfo updateInfo = new UpdateInfo();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(ins, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG: {
                        String tag = parser.getName();
                        if (tag.equals("notification_auto_update_interval")) {
                            // next moves to the event inside the element. If the element is empty,
                            // getText gives null and parseInt throws, so the result becomes null.
                            parser.next();
                            updateInfo.mUpdateInterval = Integer.parseInt(parser.getText());
                        }
                    }
                    // The START_TAG case has no break, so it falls into default, which only leaves
                    // the switch.
                    default:
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            updateInfo = null;
        }
        return updateInfo;
    }

    /** 后台联网更新操作的配置信息 */
    public static class UpdateInfo {

        /**
         * Package-private so that parse in the outer class can set it directly. It stays 0 when
         * the tag is absent.
         */
        int mUpdateInterval;

        public int getUpdateInterval() {
            return mUpdateInterval;
        }

    }
}
