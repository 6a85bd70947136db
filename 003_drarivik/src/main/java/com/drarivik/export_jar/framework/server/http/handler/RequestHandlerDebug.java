package com.drarivik.export_jar.framework.server.http.handler;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Debug;

import com.drarivik.export_jar.app.AppHelper;
import com.drarivik.export_jar.framework.server.http.bean.ResponseGetCurrentWifiInfoBean.DataBean;
import com.drarivik.export_jar.framework.server.http.help.KmqPushHelper;
import com.drarivik.export_jar.framework.server.http.help.SPhoneHelper;
import com.drarivik.export_jar.sysinfo.SystemInfo;
import com.drarivik.export_jar.util.NetWorkConnectUtil;
import com.drarivik.export_jar.util.RootUtil;
import com.drarivik.export_jar.util2.AppLog.Logger;
import com.drarivik.export_jar.util2.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class RequestHandlerDebug implements HttpRequestHandler {
    private static final long DEFAULT_MAX_LOG_SIZE = 1024 * 32;

    private Context mContext = null;
    private String mPattern = null;

    public RequestHandlerDebug(Context context, String pattern) {
        this.mContext = context;
        this.mPattern = pattern;
    }

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext arg) throws IOException {
        boolean ok = false;
        String method = request.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH);
        String uri = request.getRequestLine().getUri();
        Logger.d("KAPI", "[handle] " + method + " " + uri);

        String realUri = uri.substring(mPattern != null ? mPattern.length() : 0);
        if ("GET".equals(method)) {
            if (realUri.equals("/serviceinfo")) {
                ok = handleGetServiceInfo(mContext, response);

            } else if (realUri.equals("/phoneinfo")) {
                ok = handleGetPhoneInfo(mContext, response);

            } else if (realUri.equals("/log")) {
                ok = handleGetLogFile(mContext, DEFAULT_MAX_LOG_SIZE, response);

            } else if (realUri.equals("/log_on")) {
                ok = handleEnableLog(mContext, true);

            } else if (realUri.equals("/log_off")) {
                ok = handleEnableLog(mContext, false);

            } else if (realUri.equals("/meminfo")) {
                ok = handleGetMemInfo(mContext, response);

            } else if (realUri.equals("/storageinfo")) {
                ok = handleGetStorageInfo(mContext, response);

            } else if (realUri.equals("/wifi")) {
                ok = handleGetWifiInfo(mContext, response);

            } else if (realUri.equals("/threadinfo")) {
                ok = handleGetThreadInfo(mContext, response);
            }

        } else if ("POST".equals(method)) {
            if (realUri.equals("/log")) {
                ok = handleEnableLog(mContext, true);
            }
        }

        if (ok) {
            response.setStatusCode(HttpStatus.SC_OK);
        } else {
            response.setEntity(new StringEntity("404 NOT FOUND"));
            response.setStatusCode(HttpStatus.SC_NOT_FOUND);
        }
    }

    public boolean handleEnableLog(Context context, boolean enabled) {
        Logger.setLogEnabled(enabled);
        return true;
    }

    public boolean handleGetServiceInfo(Context context, HttpResponse response) {
        StringBuilder data = new StringBuilder();

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : serviceList) {
            if (info.service.getClassName().startsWith("com.drarivik.ShouJiKongService")) {
                data.append(String.format("** %s in pid %d uid %d\n",
                        info.service.getClassName(), info.pid, info.uid));
                data.append("  process : " + info.process + "\n");
                data.append("  flags : " + info.flags + "\n");
                data.append("  crashCount : " + info.crashCount + "\n");
                data.append("  clientCount : " + info.clientCount + "\n");
                data.append("  clientPackage : " + info.clientPackage + "\n");
                data.append("  activeSince : " + info.activeSince + "\n");
                data.append("  lastActivityTime : " + info.lastActivityTime + "\n");
                data.append("\n");
            }
        }

        try {
            response.setEntity(new StringEntity(data.toString(), "utf-8"));
        } catch (Exception e) {
            Logger.d("KAPI", "[handleGetServiceList] Error=" + e.getMessage());
        }
        return true;
    }

    private boolean handleGetPhoneInfo(Context context, HttpResponse response) {
        StringBuilder data = new StringBuilder();
        PackageInfo packageInfo = AppHelper.getPackageInfo2(context, "com.drarivik.ShouJiKongService");
        if (packageInfo != null) {
            data.append("versionCode=" + packageInfo.versionCode + "\n");
            data.append("versionName=" + packageInfo.versionName + "\n");
        }

        data.append("imei=" + SystemInfo.getDeviceId(context) + "\n");
        data.append("imsi=" + SystemInfo.getSubscriberIdPadded(context) + "\n");
        data.append("uuid=" + SystemInfo.getDeviceIdPadded(context) + "\n");
        data.append("svrid=" + SystemInfo.getKingUserId(context, SystemInfo.getDeviceIdPadded(context)) + "\n");
        data.append("\n");

        data.append("brand=" + SystemInfo.getBrand() + "\n");
        data.append("model=" + SystemInfo.getModel() + "\n");
        data.append("APILevel=" + SystemInfo.getSdkVersion() + "\n");
        data.append("Android=" + SystemInfo.getReleaseVersion() + "\n");
        data.append("Linux=" + SystemInfo.getKernelVersion() + "\n");
        data.append("CpuType=" + SystemInfo.getCpuModel() + "\n");
        data.append("CpuCount=" + SystemInfo.getCpuCount() + "\n");
        data.append("CpuMaxFreq=" + SystemInfo.getCpuMaxFreq() + "\n");
        data.append("Resolution=" + SystemInfo.getScreenResolution(context) + "\n");
        data.append("SdcardPath=" + SystemInfo.getSdcardPath() + "\n");

        data.append("RamTotalSize=" + StringUtil.formatSize(SystemInfo.getTotalMemory() * 1000L) + "\n");
        data.append("RamFreeSize=" + StringUtil.formatSize(SystemInfo.getAvailableMemory(context)) + "\n");
        data.append("\n");

        data.append("SSID=" + NetWorkConnectUtil.getSsid(context) + "\n");
        data.append("IPAddr=" + NetWorkConnectUtil.getIpAddress(context) + "\n");
        data.append("IPMask=" + NetWorkConnectUtil.getNetmask(context) + "\n");
        data.append("IPMAC=" + NetWorkConnectUtil.getMacAddress(context) + "\n");

        int networkType = SystemInfo.getNetworkType(context);
        switch (networkType) {
            case 1:
                data.append("networkType=2G\n");
                break;
            case 2:
                data.append("networkType=3G\n");
                break;
            case 3:
                data.append("networkType=WIFI\n");
                break;
            default:
                data.append("networkType=UNKNOWN\n");
                break;
        }

        data.append("\n");
        data.append("isRoot=" + RootUtil.isRoot() + "\n");
        data.append("isScreenOn=" + SPhoneHelper.isScreenOn(context) + "\n");

        boolean isScreenLocked = SPhoneHelper.isScreenLocked(context);
        data.append("isScreenLocked=" + isScreenLocked + "\n");

        try {
            response.setEntity(new StringEntity(data.toString(), "utf-8"));
        } catch (Exception e) {
            Logger.d("KAPI", "[handleGetBasePhoneInfo] Error=" + e.getMessage());
        }
        return true;
    }

    private boolean handleGetWifiInfo(Context context, HttpResponse response) {
        StringBuffer data = new StringBuffer();
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            data.append("\n+++++++++++++++++ 当前连接信息 +++++++++++++++++\n");
            DataBean currInfo = KmqPushHelper._getCurrentWifiData(context);
            if (currInfo != null) {
                data.append("SSID : " + currInfo.getSsid() + "\n");
                data.append("BSSID : " + currInfo.getBssid() + "\n");
                data.append("Security : " + currInfo.getSecurity() + "\n");
            } else {
                data.append("* NOT FOUND \n");
            }

            data.append("\n+++++++++++++++++ 已扫描网络 +++++++++++++++++\n");
            List<ScanResult> scanList = wifiManager.getScanResults();
            for (ScanResult scanResult : scanList) {
                data.append(scanResult.toString() + "\n");
            }

            data.append("\n+++++++++++++++++ 已配置网络 +++++++++++++++++\n");
            List<WifiConfiguration> configlist = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration wifiConfiguration : configlist) {
                data.append(wifiConfiguration.toString() + "\n");
            }

            response.setEntity(new StringEntity(data.toString(), "utf-8"));
        } catch (Exception e) {
            // empty
        }

        return true;
    }

    private boolean handleGetMemInfo(Context context, HttpResponse response) {
        StringBuffer data = new StringBuffer();
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);

            long jvmTotalMemory = Runtime.getRuntime().totalMemory();
            long jvmFreeMemory = Runtime.getRuntime().freeMemory();
            long jvmMaxMemory = Runtime.getRuntime().maxMemory();

            data.append("Native Allocated : " + StringUtil.formatSize(Debug.getNativeHeapAllocatedSize()) + "\n");
            data.append("VM Heap Size Limit : " + StringUtil.formatSize(jvmMaxMemory) + "\n");
            data.append("VM Heap Size : " + StringUtil.formatSize(jvmTotalMemory) + "\n");
            data.append("VM Allocated : " + StringUtil.formatSize(jvmTotalMemory - jvmFreeMemory) + "\n");
            data.append("VM Free : " + StringUtil.formatSize(jvmFreeMemory) + "\n");

            data.append("\n");
            data.append("isLowMemory : " + memoryInfo.lowMemory + "\n");
            data.append("availMem : " + StringUtil.formatSize(memoryInfo.availMem) + "\n");
            data.append("threshold : " + StringUtil.formatSize(memoryInfo.threshold) + "\n");
            response.setEntity(new StringEntity(data.toString(), "utf-8"));
        } catch (Exception e) {
            // empty
        }
        return true;
    }

    private boolean handleGetStorageInfo(Context context, HttpResponse response) {
        return true;
    }

    private boolean handleGetThreadInfo(Context context, HttpResponse response) {
        final StringBuffer data = new StringBuffer();
        try {
            Map<Thread, StackTraceElement[]> threadMap = Thread.getAllStackTraces();
            data.append("线程总数: " + threadMap.size() + "\n");

            data.append("\n");
            Set<Map.Entry<Thread, StackTraceElement[]>> entrySet = threadMap.entrySet();
            for (final Map.Entry<Thread, StackTraceElement[]> entry : entrySet) {
                Thread currThread = entry.getKey();
                data.append("name=" + currThread.getName() + ", " +
                        "id=" + currThread.getId() + ", " +
                        "state=" + currThread.getState() + ", " +
                        "priority=" + currThread.getPriority() + "\n");
                for (StackTraceElement element : entry.getValue()) {
                    data.append("\t" + element.toString() + "\n");
                }
                data.append("\n");
            }

            response.setEntity(new StringEntity(data.toString(), "utf-8"));
        } catch (Exception e) {
            // empty
        }
        return true;
    }

    private boolean handleGetLogFile(Context context, long lastBytes, HttpResponse response) {
        String logPath = Logger.getLogFilePath();
        if (logPath == null) {
            try {
                Logger.d("KAPI", "[handleGetLogFile] Not found Log folder");
                response.setEntity(new StringEntity("Not found Log folder", "utf-8"));
            } catch (Exception e) {
                //empty
            }
            return true;
        }

        File logFile = new File(logPath);
        if (!logFile.exists() || !logFile.isFile() || !logFile.canRead()) {
            return false;
        }

        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(Logger.getLogFilePath(), "r");
            if (raf.length() > lastBytes) {
                // skip the partial line at the start of the tail
                raf.seek(raf.length() - lastBytes);
                int nCh = (char) raf.read();
                while (nCh != '\n') {
                    nCh = (char) raf.read();
                }
            }

            List<String> logList = new LinkedList<String>();
            String rawLine = null;
            while ((rawLine = raf.readLine()) != null) {
                if (rawLine.length() > 0) {
                    logList.add(rawLine);
                }
            }

            StringBuilder data = new StringBuilder();
            data.append("LogPath => " + logPath + "\n\n");
            for (int i = logList.size() - 1; i >= 0; i--) {
                data.append(logList.get(i) + "\n");
            }
            response.setEntity(new StringEntity(data.toString(), "utf-8"));

        } catch (Exception e) {
            Logger.d("KAPI", "[handleGetLogFile] Error=" + e.getMessage());

        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    // empty
                }
            }
        }
        return true;
    }
}
