/*
 * Serves app-management commands from a connected client: lists of normal or system apps, an app's
 * icon as PNG bytes, app signatures, app data sizes, and user apps not opened within a given
 * number of days. register stores the Context and binds every id in commands to the one eagerly
 * built instance, and handle dispatches on the id. Each reply copies the command, sub-command and
 * timestamp from the request. Most reply bodies are JSON built through JsonResults, while the icon
 * reply is a raw binary body. Data comes from AppCacheManager, PackageUtils, MarketDbUtil and
 * AppPreferences, and the size query is handed to PackageSizeQuery together with the session.
 */
package com.drarivik.ShouJiKongService.server.v2.stub;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.drarivik.ShouJiKongService.appcache.AppCacheManager;
import com.drarivik.ShouJiKongService.appcache.PackageSizeQuery;
import com.drarivik.ShouJiKongService.checksum.ByteUtils;
import com.drarivik.ShouJiKongService.checksum.PackageUtils;
import com.drarivik.ShouJiKongService.prefs.AppPreferences;
import com.drarivik.ShouJiKongService.server.v2.CommandHandler;
import com.drarivik.ShouJiKongService.server.v2.MsgHandler;
import com.drarivik.ShouJiKongService.server.v2.Packet;
import com.drarivik.ShouJiKongService.server.v2.stub.db.MarketDbUtil;
import com.drarivik.common.utils.JsonResults;
import com.drarivik.common.utils.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.mina.core.session.IoSession;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP管理Handler
 */
public final class CAppManager implements CommandHandler {

    /** 单例实例 */
    private static final CAppManager instance = new CAppManager();

    // Context
    private Context context = null;

    /**
     * APP列表类型枚举：普通|系统APP
     *
     */
    public static enum APP_LIST_TYPE {
        /**
         * Passed to AppCacheManager.getAppList; getAppList maps app_type 1 to NORMAL and 2 to
         * SYSTEM.
         */
        NORMAL,    // 普通APP
        SYSTEM     // 系统APP
    }

    /**
     * 单例访问点
     * @return CAppManager
     */
    public static final CAppManager getInstance() {
        return instance;
    }

    /**
     * CommandId
     */
    private final short[] commands = new short[] {
            3,
            4,
            5,
            6,
            7,
            8
    };

    /**
     * 注册命令
     * @param context
     * @param msgHandler
     */
    public final void register(Context context, MsgHandler msgHandler) {
        // With a null argument nothing is registered and context keeps its old value, so commands
        // that need it return null.
        if(context == null || msgHandler == null) {
            return;
        }

        // 获取Context
        this.context = context;

        for(short cmdId : commands) {
            msgHandler.registerHandler(cmdId, this);
        }

    }

    /**
     * 接口方法
     *
     * @see com.drarivik.ShouJiKongService.server.v2.CommandHandler#handle(short, IoSession, Packet)
     * @throws JSONException
     */
    @Override
    public final Packet handle(final short command, final IoSession session, final Packet message)
            throws JSONException {
        // Stays null for a null message, for ids with no case below (such as 4), and for command
        // 7, whose answer is left to PackageSizeQuery.
        Packet reply = null;

        Logger.debug("CAppManager", "getReply() cmd = " + command);

        // 判断参数
        if(message == null) {
            return reply;
        }

        // 处理请求
        switch (command) {
            // APP的最简信息
            case 3:
                Logger.debug("CAppManager", "[getReply] cmd => "+ "CMD_GET_APP_LIST_SIMPLE_INFO");
                // getAppList is static, so the stored context is passed in.
                reply = CAppManager.getAppList(context, message);
                break;

                // APP ICON信息
            case 5: {
                Logger.debug("CAppManager", "[getReply] cmd => "+ "CMD_GET_APP_ICON");

                // A missing pkg_name leaves pkgName null; the icon lookup still runs, but
                // buildIconReply then returns null.
                if (context == null || message == null) {
                    break;
                }

                String pkgName = CAppManager.getPkgName(message);
                Drawable drawable = PackageUtils.getAppIcon(context, pkgName);
                Bitmap result = null;
                if(drawable != null) {
                    // A drawable that is not fully opaque keeps its alpha channel with ARGB_8888;
                    // an opaque one fits the smaller 16-bit RGB_565.
                    Bitmap.Config cfg = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565;

                    // The bitmap takes the drawable's minimum size, and setBounds below draws the
                    // icon over exactly that area.
                    result = Bitmap.createBitmap(drawable.getMinimumWidth(),
                            drawable.getMinimumHeight(), cfg);
                    Canvas canvas = new Canvas(result);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    drawable.draw(canvas);
                }

                byte[] result2 = null;
                if(result != null) {
                    // PNG is lossless, so the quality value of 100 has no effect on the bytes.
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    result.compress(Bitmap.CompressFormat.PNG, 100, stream); // 将图片的位图信息写入byte数组流中
                    result2 = stream.toByteArray();
                }

                // A null drawable gives null bytes and so a null reply.
                reply = CAppManager.buildIconReply(message, pkgName, result2);

                break;
            }

            case 6: {
                Logger.debug("CAppManager", "[getReply] cmd => "+ "CMD_GET_APP_SIGNATURE");
                reply = CAppManager.getSignatureReply(context,message);
                break;
            }

            case 7: {
                Logger.debug("CAppManager", "[getReply] cmd => "+ "CMD_GET_APP_DATA_SIZE");

                // 判断参数
                if(context == null || session == null || message == null) {
                    break;
                }

                JSONObject json = message.getJson();
                // getJSONArray throws when pkg_name_list is missing, and that JSONException leaves
                // handle, which declares it.
                JSONArray jArry = json.getJSONArray("pkg_name_list");
                ArrayList<String> nameList = parseAppNames(jArry);
                PackageManager packageManager = context.getPackageManager();

                if(nameList != null) {
                    // The query gets the session, the request and the number of names; any answer
                    // for this command comes from it, because handle returns nothing here.
                    PackageSizeQuery packageSizeQuery = new PackageSizeQuery(session, message, packageManager, nameList.size());

                    packageSizeQuery.queryPackageSizes(nameList);
                }

                break;
            }

            case 8:
                Logger.debug("CAppManager", "[getReply] cmd => " + "CMD_GET_RECENT_NOUSE");
                // The only case that calls an instance method; it reads the stored context itself.
                reply = getNoUseAppList2(message);
                break;
        }

        return reply;
    }

    /**
     * 获取APP列表
     * @param context
     * @param message
     * @return Packet
     */
    private static Packet getAppList(Context context, final Packet message) {
        Packet reply = null;

        if(context == null || message == null) {
            return reply;
        }

        reply = new Packet();
        reply.setCmd(message.getCmd());
        reply.setSubCmd(message.getSubCmd());
        reply.setTimeStamp(message.getTimeStamp());
        JSONObject jBody = null;

        // Stays 0 when app_type is missing or is not an int. Any value other than 1 or 2 gives a
        // reply whose JSON body is null.
        int listType = 0;
        try
        {
            listType = message.getJson().getInt("app_type");
        }
        catch (JSONException localJSONException)
        {
        }

        if (1 == listType) { // 普通应用程序列表
            if (context != null) {
                JSONArray array = AppCacheManager.getInstance().getAppList(context, CAppManager.APP_LIST_TYPE.NORMAL);
                jBody = JsonResults.buildArrayResult(array);
            } else {
                jBody = null;
            }
        } else if (2 == listType) { // 系统应用程序列表
            if (context != null) {
                JSONArray array = AppCacheManager.getInstance().getAppList(context, CAppManager.APP_LIST_TYPE.SYSTEM);
                jBody = JsonResults.buildArrayResult(array);
            } else {
                jBody = null;
            }
        }

        reply.setJson(jBody);
        return reply;
    }

    /**
     * 解析APP名称
     * @param jArray
     * @return ArrayList<string>
     */
    private static ArrayList<String> parseAppNames(JSONArray jArray) {
        // Returns null only for a null array. An entry that is not an object or has no pkg_name is
        // printed and skipped, so the list can be shorter than the array, and duplicate names are
        // kept.
        ArrayList<String> result = null;

        // 判断参数
        if(jArray == null) {
            return result;
        }

        // 初始化
        result = new ArrayList<String>();

        for(int i = 0; i < jArray.length(); ++i) {
            try {
                JSONObject jObj = jArray.getJSONObject(i);

                if(jObj != null) {
                    String pkgName = jObj.getString("pkg_name");
                    result.add(pkgName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 获取报文
     * @param message
     * @param singMap
     * @return Packet
     */
    private static Packet buildSignatureReply(Packet message, HashMap<String, String[]> singMap) {
        Packet reply = null;

        // 判断参数
        if(message == null || singMap == null) {
            return reply;
        }

        // 初始化
        reply = new Packet();
        JSONObject jBody = null;
        JSONArray jArray = new JSONArray();

        // 设置应答命令类型
        reply.setCmd(message.getCmd());
        reply.setSubCmd(message.getSubCmd());
        reply.setTimeStamp(message.getTimeStamp());

        // HashMap order is unspecified, so the array order need not match the request order.
        Set<Map.Entry<String, String[]>> entryList = singMap.entrySet();
        for(Map.Entry<String, String[]> entry: entryList) {
            try {
                JSONObject jObj = new JSONObject();
                jObj.put("pkg_name", entry.getKey());                        // 包名
                // Each value needs at least two entries; an entry whose put fails is logged and
                // left out of the array.
                jObj.put("sign", entry.getValue()[0]);     // 签名值
                jObj.put("md5_sign", entry.getValue()[1]); // MD5签名值
                jArray.put(jObj);
            } catch (JSONException e) {
                Logger.error("CAppManager",e.toString());
            }
        }

        jBody = JsonResults.buildArrayResult(jArray);

        reply.setJson(jBody);

        return reply;
    }

    /**
     * 获取APP签名信息
     * @param context
     * @param reqMessage
     * @return Packet
     */
    private static Packet getSignatureReply(Context context, final Packet reqMessage) {
        Packet reply = null;

        if(context == null || reqMessage == null) {
            return reply;
        }

        try {
            JSONObject recvObj = reqMessage.getJson();
            JSONArray jArry = recvObj.getJSONArray("pkg_name_list");

            ArrayList<String> appPkList = CAppManager.parseAppNames(jArry);

            // Packages whose signature lookup returns null are left out, and a name repeated in
            // the request ends up only once in the map.
            HashMap<String, String[]> signList = null;
            if(context != null && appPkList != null) {
                signList = new HashMap<String, String[]>();
                for(String pkgName : appPkList) {
                    String[] sigInfo = AppCacheManager.getInstance().getAppSignature2(context, pkgName);
                    if(sigInfo != null) {
                        signList.put(pkgName, sigInfo);
                    }
                }
            } else {
                signList = null;
            }

            if(signList != null) {
                Logger.debug("CAppManager", "_getAppSignature() singMap size = "+ signList.size());
            } else {
                Logger.debug("CAppManager", "_getAppSignature() singMap == null");
            }

            // A missing pkg_name_list throws before this point and is caught below, so the reply
            // is then null.
            reply = CAppManager.buildSignatureReply(reqMessage, signList);
        } catch (JSONException e) {
            Logger.logException("CAppManager", e);
        }

        return reply;
    }

    /**
     * Returns null when the message is null or pkg_name is absent.
     */
    private static String getPkgName(final Packet message) {
        String pkgName = null;

        if (message == null) {
            return pkgName;
        }

        JSONObject jPkg = message.getJson();
        try {
            pkgName = jPkg.getString("pkg_name");
        } catch (JSONException e) {
            pkgName = null;
        }

        return pkgName;
    }

    /**
     * 获取APP Icon的二进制报文
     * @param reqMessage
     * @param pkName
     * @param iconRaw
     * @return Packet
     */
    private static Packet buildIconReply(final Packet reqMessage, String pkName,
            final byte[] iconRaw) {
        // Any null argument gives null. The body laid out below is four bytes of name length, then
        // the UTF-8 name, then four bytes holding the length of the whole buffer, then the PNG
        // bytes.
        Packet reply = null;

        // 判断参数
        if(reqMessage == null || pkName == null || iconRaw == null) {
            return reply;
        }

        try {
            reply = new Packet();

            reply.setCmd(reqMessage.getCmd());
            reply.setSubCmd(reqMessage.getSubCmd());
            reply.setTimeStamp(reqMessage.getTimeStamp());

            byte[] pkgRaw = null;
            try {
                pkgRaw = pkName.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // UTF-8 is a charset that every Java platform must support, so getBytes does not throw
            // here and pkgRaw is set.
            if(pkgRaw == null) {
                return reply;
            }

            // For example, a 3-byte name and 100 icon bytes give 4 + 3 + 4 + 100 = 111, and 111 is
            // also the value written to the second length field.
            int len = 4 + pkgRaw.length + 4 + iconRaw.length;
            byte[] result = new byte[len];

            // The sum above counts four bytes for each of these two length fields.
            byte[] lenBuf = ByteUtils.intToBytes(pkgRaw.length);
            byte[] lenLen = ByteUtils.intToBytes(len);

            int offet = 0;
            System.arraycopy(lenBuf, 0, result, offet, lenBuf.length);
            offet += lenBuf.length; // 1-4, 包名长度
            System.arraycopy(pkgRaw, 0, result, offet, pkgRaw.length);
            offet += pkgRaw.length; // 包名
            System.arraycopy(lenLen, 0, result, offet, lenLen.length);
            offet += lenLen.length; // 包期望长度
            System.arraycopy(iconRaw, 0, result, offet, iconRaw.length);

            reply.setRawBody(result);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return reply;
    }

    // 加入最近一段时间未使用过的APP
    private Packet getNoUseAppList2(final Packet message) {
        Packet reply = null;

        if (message == null || context == null) {
            Logger.error("CAppManager", "getNoUseAppList() null return");
            return reply;
        }

        reply = new Packet();
        reply.setCmd(message.getCmd());
        reply.setSubCmd(message.getSubCmd());
        reply.setTimeStamp(message.getTimeStamp());

        JSONObject jObj = message.getJson();
        JSONObject jRet = new JSONObject();
        JSONArray jApps = null;

        // All three stay -1 when dayNum is absent, so the reply then reports dayNum -1 and carries
        // no appList.
        int recvDay = -1;
        int backDay = -1;
        int funUseDay = -1;
        try {
            if (jObj != null) {
                // 检查是否有dayNum
                if (jObj.has("dayNum")) {
                    recvDay = jObj.getInt("dayNum");

                    // 检查是否大于安装天数
                    backDay = AppPreferences.getInstallDays();
                    funUseDay = backDay;
                    if (recvDay > 0 && recvDay <= backDay) {

                        ArrayList<PackageInfo> packageInfos = new ArrayList<PackageInfo>();
                        // 所有用户APP
                        PackageUtils.collectUserApps(packageInfos, context);
                        // 最近recvDay天内使用的pkName
                        HashMap<String, Long> nameTimes = MarketDbUtil.getUsePkNames(context, recvDay);

                        int len = packageInfos.size();

                        PackageManager pm = context.getPackageManager();

                        jApps = new JSONArray();

                        long now = System.currentTimeMillis();
                        // The cut-off time; for recvDay 7 it is 7 × 86,400,000 = 604,800,000 ms
                        // before now.
                        long maxTime = now - recvDay * 24 * 60 * 60 * 1000L;

                        PackageInfo pakInfo = null;
                        for (int i = 0; i < len; i++) {
                            pakInfo = packageInfos.get(i);
                            if (pakInfo == null) {
                                continue;
                            }
                            if (pakInfo.packageName == null) {
                                continue;
                            }

                            // 忽略使用过的APP
                            long useTime = 0;
                            // An app last used at or after the cut-off is skipped. An app with no
                            // record in the map, or with an older record, is listed.
                            if (nameTimes != null) {
                                boolean key = nameTimes.containsKey(pakInfo.packageName);
                                if (key) {
                                    useTime = nameTimes.get(pakInfo.packageName);
                                    if (useTime >= maxTime) { // 忽略最近recvDay天内打开过的APP
                                        continue;
                                    }
                                }
                            }

                            JSONObject jApp = new JSONObject();
                            jApp.put("pkName", pakInfo.packageName);

                            // loadLabel falls back to the package name when the app has no label.
                            String appName = pakInfo.applicationInfo.loadLabel(pm).toString();
                            jApp.put("appName", appName);

                            File apkFile = new File(pakInfo.applicationInfo.publicSourceDir);
                            // The size is the length of the APK file at publicSourceDir only, and
                            // File.length gives 0 if the file cannot be read.
                            long appSize = apkFile.length();
                            jApp.put("appSize", appSize);

                            // A value of 0 means there is no use record for this package; the time
                            // is sent as a string.
                            jApp.put("lastUseTime", String.valueOf(useTime));

                            jApps.put(jApp);
                        }
                    }
                }
            }

            // 填充结果
            jRet.put("dayNum", backDay); // 返回安装天数

            if(jApps != null) { // 未使用过的APP列表
                jRet.put("appList", jApps);
            }

        } catch (JSONException e) {
            // A JSON failure stops the filling of jRet, but a success result is still sent with
            // whatever was added before it.
            Logger.logException("CAppManager", e);
        }

        int backSize = (jApps == null) ? 0 : jApps.length();
        Logger.debug("CAppManager", "getNoUseAppList() recvDay = " + recvDay + " funUseDay = " + funUseDay
                + " backDayNum = " + backDay + " backSize = " + backSize);

        // 返回结果
        reply.setJson(JsonResults.buildResultWithData(true, jRet));

        return reply;
    }

    /**
     * 构造函数
     */
    private CAppManager() {
    }
}
