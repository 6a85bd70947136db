/*
 * Builds analytics and crash records as key=value query strings and hands them to a KInfocReporter
 * under a table name. init starts the AppSession, stores its session time and creates the shared
 * static reporter. The report and reportCrash methods use that static reporter, while the other
 * report methods fetch KInfocReporter.getInstance themselves. A crash report combines device
 * details, the localized message and the stack traces of the exception chain, cut to under 4000
 * characters. The active-user event is sent from a background thread after a five-second pause,
 * and only when preferences say it is due or a jump is pending.
 */
package com.drarivik.common.kinfoc;

import android.content.Context;
import android.text.format.DateFormat;

import com.drarivik.ShouJiKongService.KApplication;
import com.drarivik.ShouJiKongService.prefs.AppPreferences;
import com.drarivik.common.CommonHolder;
import com.drarivik.common.utils.log.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public final class InfocHelper {

    /**
     * 数据上报
     */
    public static KInfocReporter reporter;
    /**
     * 会话时间 需要在InfocHelper.init()后调用用
     */
    public static long sessionTime = 0;

    /**
     * 上报工具初始化
     * 
     * @param ctx 上下文
     */
    public static void init(Context ctx) {
        // The session is started before its time is read, so sessionTime holds the value for the
        // session begun here.
        AppSession.getInstance(ctx).start();
        // 获取会话时间
        sessionTime = AppSession.getSessionTime(ctx);
        // The reporter is created only once, so repeated init calls reuse the first instance.
        if (null == reporter) {
            // 初始化上报对象
            reporter = KInfocReporter.getInstance(ctx);
        }
        reporter.startSending();
        reporter.stopSending();
    }

    /**
     * 上报主动事件
     */
    public static void reportActive() {
        Logger.info("KInfocHelper", "[reportActive] invoked");
        // The wait and the check run on a new thread, so the caller is never blocked by the
        // five-second sleep.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5 * 1000);
                    reportActiveIfDue();
                } catch (Exception e) {
                    Logger.logException("KInfocHelper", e);
                }
            }
        }).start();
    }

    /**
     * 上报主动事件
     */
    public static void reportActiveIfDue() {
        try {
            // consumeJumpPending is evaluated before the condition, so a pending jump is consumed
            // on every call, even when the preference check alone would already trigger the
            // report.
            boolean fJump = KApplication.getInstance().consumeJumpPending();
            if (AppPreferences.shouldReportActive() || fJump) {
                KInfocReporter reporter = KInfocReporter.getInstance(KApplication.getInstance());
                // The counter is reset before the active event is sent, and the report time is
                // recorded afterwards, so a failure in reporting leaves the event still due next
                // time.
                reporter.resetCount();
                reporter.reportActive();
                Logger.info("KReporter", "[reportActive] >>>>> report now");
                AppPreferences.recordActiveReport();
            }
        } catch (Exception e) {
            Logger.logException("KInfocHelper", e);
        } catch (StackOverflowError e) {
            Logger.logException("KInfocHelper", e);
        }
    }

    /**
     * 上报异常
     * 
     * @param ex 异常
     */
    public static void reportCrash(Throwable ex) {
        if (null == ex) {
            // sometimes Throwable is null
            return;
        }

        // The dump key is computed from the original exception before buildCrashReport walks the
        // cause chain.
        String dumpKey = CrashDumpHelper.computeDumpKey(ex, ex.getStackTrace());
        String errorInfo = buildCrashReport(ex);
        Map<String, String> mapData = new HashMap<String, String>();
        // For example, a 5000-character report keeps its first 3999 characters, and so does a
        // report of exactly 4000; anything shorter is kept whole.
        mapData.put("crash",
                errorInfo.substring(0, (errorInfo.length() >= 4000) ? 3999 : errorInfo.length())); // crash文件内容长度不能超过4000
        mapData.put("get_dump_key", dumpKey);
        mapData.put("activetime", String.valueOf(System.currentTimeMillis() / 1000L));
        mapData.put("is_shown", "0");

        String data = toQueryString(mapData);
        Logger.info("KInfocHelper", "[reportCrash] >>>>>>>>>> " + data);

        // 通用_报错_mobile_cs_crash
        reporter.report("mobile_cs_crash", data, true);
    }

    /**
     * 上报自动升级
     */
    public static void reportAutoUpdate() {
        Map<String, String> mapData = new HashMap<String, String>();
        // Here action_type is always "1" and action_result "0"; reportAutoUpdateError sends its
        // own values to a different table.
        mapData.put("action_type", Byte.toString((byte) 1));
        mapData.put("action_result", Byte.toString((byte) 0));
        KInfocReporter reporter = KInfocReporter.getInstance(CommonHolder.getInstance().getContext());

        String data = toQueryString(mapData);
        Logger.info("KInfocHelper", "[reportAutoUpdate] >>>>>>>>>> " + data);

        reporter.report("mobile_cs_autoupdate", data, false);
    }

    /**
     * 上报自动升级异常
     */
    public static void reportAutoUpdateError(int errType, byte error) {
        Map<String, String> mapData = new HashMap<String, String>();
        mapData.put("action_type", Integer.toString(errType));
        mapData.put("action_result", Byte.toString(error));
        KInfocReporter reporter = KInfocReporter.getInstance(CommonHolder.getInstance().getContext());

        String data = toQueryString(mapData);
        Logger.info("KInfocHelper", "[reportAutoUpdate] >>>>>>>>>> " + data);

        reporter.report("mobile_cs_downerror", data, false);
    }

    /**
     * 上报绑定信息
     * 
     * @param success 是本次连接是否成功
     * @param pcId 绑定PCID
     * @param ask_time 询问时间
     */
    public static void reportBindPcResult(boolean success, String pcId, int ask_time) {
        Map<String, String> mapData = new HashMap<String, String>();
        // The boolean is sent as "1" or "0".
        mapData.put("result", success ? "1" : "0");
        mapData.put("pcid", pcId);
        mapData.put("asktime", Integer.toString(ask_time));
        KInfocReporter reporter = KInfocReporter.getInstance(CommonHolder.getInstance().getContext());
        reporter.report("mobile_m_bind_pc_op", toQueryString(mapData), false);
    }

    /**
     * 上报取消绑定
     * 
     * @param pcId 绑定PCID
     * @param bindtime 绑定时间
     */
    public static void reportRemoveBindPc(String pcId, long bindtime) {
        Map<String, String> mapData = new HashMap<String, String>();
        mapData.put("pcid", pcId);
        mapData.put("bindtime", Long.toString(bindtime));
        KInfocReporter reporter = KInfocReporter.getInstance(CommonHolder.getInstance().getContext());
        reporter.report("mobile_m_rm_bind_pc", toQueryString(mapData), false);
    }

    /**
     * 上报绑定自动连接
     * 
     * @param pcId 绑定PCID
     * @param bindtime 绑定时间
     */
    public static void reportBindAutoConn(String pcId, long bindtime) {
        Map<String, String> mapData = new HashMap<String, String>();
        mapData.put("pcid", pcId);
        mapData.put("bindtime", Long.toString(bindtime));
        KInfocReporter.getInstance(CommonHolder.getInstance().getContext()).report(
                "mobile_m_bind_auto_conn", toQueryString(mapData), false);
    }

    /**
     * 生成Crash异常信息
     * 
     * @param ex 异常
     * @return Crash异常信息
     */
    private static String buildCrashReport(Throwable ex) {
        // If any step below throws, the exception is swallowed and the empty string is returned,
        // so the crash field is sent empty.
        String result = "";
        if (ex != null) {
            try {
                // The kk pattern gives the hour as 1 to 24.
                String sysDateStr = DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString();

                DeviceInfo info = DeviceInfoCollector.collectDeviceInfo(CommonHolder.getInstance().getContext());
                StringWriter writer = new StringWriter();
                writer.write("--------Mobile Infomation--------\r\n");
                writer.write("VersionCode=" + info.versionCode + "\r\n");
                writer.write("CurrentActivity=" + info.currentActivity + "\r\n");
                writer.write("VersionName=" + info.versionName + "\r\n");
                writer.write("CrashTime=" + sysDateStr + "\r\n");
                writer.write("Channel=" + info.channel + "\r\n");
                writer.write("AppFlags=" + info.appFlags + "\r\n");
                writer.write("Debug=" + info.debug + "\r\n");
                writer.write("Imei=" + info.imei + "\r\n");

                writer.write("Board=" + info.board + "\r\n");
                writer.write("BootLoader=" + info.bootLoader + "\r\n");
                writer.write("Brand=" + info.brand + "\r\n");
                writer.write("CpuAbi=" + info.cpuAbi + "\r\n");
                writer.write("CpuAbi2=" + info.cpuAbi2 + "\r\n");
                writer.write("Device=" + info.device + "\r\n");
                writer.write("Display=" + info.display + "\r\n");
                writer.write("FingerPrint=" + info.fingerPrint + "\r\n");
                writer.write("Hardware=" + info.hardware + "\r\n");
                writer.write("Host=" + info.host + "\r\n");
                writer.write("Nid=" + info.nid + "\r\n");
                writer.write("Manufacturer=" + info.manufacturer + "\r\n");
                writer.write("Model=" + info.model + "\r\n");
                writer.write("Product=" + info.product + "\r\n");
                writer.write("Radio=" + info.radio + "\r\n");
                writer.write("Tags=" + info.tags + "\r\n");
                writer.write("Type=" + info.type + "\r\n");
                writer.write("User=" + info.user + "\r\n");
                // version
                writer.write("CodeName=" + info.codeName + "\r\n");
                writer.write("Incremental=" + info.incremental + "\r\n");
                writer.write("Release=" + info.release + "\r\n");
                writer.write("Sdk=" + info.sdk + "\r\n");
                writer.write("SdkInt=" + info.sdkInt + "\r\n");
                writer.write("\r\n");

                // A null localized message leaves this section empty rather than printing "null".
                writer.write("\r\n" + "\r\n" + "--------Exception Localize Message--------" + "\r\n");
                String localizedMessage = ex.getLocalizedMessage();
                if (localizedMessage != null) {
                    writer.write(localizedMessage);
                }

                writer.write("\r\n" + "\r\n" + "--------Exception Stack Trace--------" + "\r\n");
                PrintWriter printWriter = new PrintWriter(writer);
                // The trace of the exception is printed first and then the trace of each cause in
                // turn, until getCause returns null.
                while (ex != null) {
                    ex.printStackTrace(printWriter);
                    ex = ex.getCause();
                }

                // Closing the PrintWriter flushes it into the StringWriter before the text is
                // read.
                printWriter.close();
                result = writer.toString();
                writer.close();
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**
     * Map对象转换为字符串,形式为：key1=value1&key2=value2....
     * 
     * @param map map对象
     * @return 字符串
     */
    private static String toQueryString(Map<String, String> map) {
        // Keys and values are appended unencoded, in the HashMap's iteration order, which is not
        // the insertion order.
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, String> item : map.entrySet()) {
            sb.append(item.getKey()).append("=").append(item.getValue()).append("&");
        }

        // An empty map leaves the builder empty and returns ""; otherwise only the trailing "&" is
        // dropped, so {pcid=A, bindtime=5} becomes "pcid=A&bindtime=5" or "bindtime=5&pcid=A".
        if (sb.length() > 1) {
            // remove last '&'
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    // 数据上报
    /**
     * 上报数据
     * 
     * @param map map对象
     * @param table 数据对应的表
     * @param delay 数据是否延时上报
     */
    public static void report(Map<String, String> map, String table, boolean delay) {
        // 上报对象未初始化时直接丢弃
        if (reporter != null) {
            // Reached only after init has set the reporter.
            String queryStr = toQueryString(map);
            Logger.debug("KInfocHelper", "Table:" + table + " Data:" + queryStr);
            reporter.report(table, queryStr, delay);
        }
    }
}
