/*
 * Turns table rows into encoded report records and hands them to a ReportSender, either to store
 * for later upload or to send at once. One instance is created from the first Context passed to
 * getInstance. Its constructor resolves the files dir, builds the shared public-data query string
 * of device fields once, and wires a ReportFileStore into the ReportSender. Each row goes through
 * the inherited getData together with that public data, the product id and the files path. Nothing
 * is accepted unless the inherited mInited flag and toggle are both true.
 */
package com.drarivik.common.kinfoc;

import android.content.Context;

import com.drarivik.ShouJiKongService.prefs.AppPreferences;
import com.drarivik.ShouJiKongService.root.CSuExec;
import com.drarivik.common.CommonHolder;
import com.drarivik.common.broadcast.ConnectionChangedReceiver;
import com.drarivik.common.kinfoc.did.DidHelper;
import com.drarivik.common.utils.DeviceInfo;
import com.drarivik.common.utils.log.Logger;

import java.io.File;
import java.math.BigDecimal;

public class KInfocReporter extends KInfocClientNative {
    private static KInfocReporter instance = null;
    /**
     * The Context to which the KInfocClient was attached
     */
    private Context context = null;

    /**
     * The files path, public data and product id are package-visible so ReportBuffer can pass the
     * same values to getData.
     */
    String filePath = null;
    String dataPublic = null;
    int productId = 0;

    private int pendingCount = 0;

    /**
     * When false, saveData and sendData refuse every row.
     */
    private boolean toggle = true;

    /**
     * Null when the instance was built with a null Context; every sending method then returns
     * false or does nothing.
     */
    private ReportSender dataReport = null;

    private ReportFileStore dataStore = null;

    /** 0 saves data through dataReport, any other value sends it directly */
    private int sendMode = 0;

    /**
     * All fields stay at their defaults when context is null, and since the singleton is never
     * rebuilt, the reporter then stays inert.
     */
    private KInfocReporter(Context context) {
        this.context = context;
        if (this.context != null) {
            this.filePath = getFilesDirPath(this.context);
            this.dataPublic = buildPublicData(this.context);

            // The store is created first because both the sender and the product id come from it.
            dataStore = new ReportFileStore(filePath);
            dataReport = new ReportSender(this.context, dataStore);
            productId = dataStore.getProductId();
        }
    }

    /**
     * Only the first call's context is used; later callers get the same instance whatever context
     * they pass.
     */
    public synchronized static KInfocReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (KInfocReporter.class) {
                if (instance == null) {
                    instance = new KInfocReporter(context);
                }
            }
        }
        return instance;
    }

    /**
     * Builds one "key=value&..." string that is joined to every record. The device id falls back
     * to "0" only if reading it throws, and several keys carry the fixed value "1".
     */
    private static String buildPublicData(Context context) {
        String uuid = "0";
        try {
            uuid = DeviceInfo2.getDeviceId2(context);
        } catch (Exception e) {
            Logger.logException("KInfocClient", e);
        }

        StringBuilder sb = new StringBuilder();
        sb.append("uuid=");
        sb.append(uuid + "");
        sb.append("&pid=");
        sb.append(DeviceInfo2.getChannel(context));
        sb.append("&ver=");
        sb.append(DeviceInfo2.getVersionCode(context));
        sb.append("&tryno=");
        sb.append("1");
        sb.append("&db_tid1=");
        sb.append("1");
        sb.append("&db_tid2=");
        sb.append("1");
        sb.append("&db_tod1=");
        sb.append("1");
        sb.append("&db_tod2=");
        sb.append("1");
        sb.append("&db_tryno=");
        sb.append(new String(DeviceInfo2.getCnBytes()));
        sb.append("&db_iid=");
        sb.append("1");
        sb.append("&db_lastver=");
        sb.append("1");
        sb.append("&imsi=");
        sb.append(DeviceInfo.getSubscriberIdPadded(CommonHolder.getInstance().getContext()));

        sb.append("&svrid=");
        // The svrid value comes from DidHelper, built from the same device id.
        sb.append(new DidHelper(context, uuid + "", "sjzs").getDid());

        sb.append("&aid=").append(DeviceInfo2.getAndroidId());
        sb.append("&cn2=").append(DeviceInfo2.getCn2());
        sb.append("&prodid=").append(DeviceInfo2.getProdId());
        sb.append("&mcc=").append(DeviceInfo2.getMcc());
        sb.append("&cl=").append(DeviceInfo2.getLocale());
        sb.append("&mac=").append(DeviceInfo2.getMacAddress(CommonHolder.getInstance().getContext()));
        sb.append("&apilevel=").append(DeviceInfo2.getApiLevel());
        sb.append("&brand=").append(DeviceInfo2.getBrand());
        sb.append("&model=").append(DeviceInfo2.getModel());
        sb.append("&serial=").append(DeviceInfo2.getSerial());

        sb.append("&root=").append(CSuExec.getInstance().IsMobileRoot());

        Logger.debug("KInfoc", "dataPublic:" + sb.toString());
        return sb.toString();
    }

    /**
     * Reports this activation to the active table.
     */
    public final boolean reportActive() {
        // survival
        long installTime = AppPreferences.getInstallTime();
        // Survival is whole days since install, by integer division. For example, 90,000,000 ms
        // gives 90,000 s, then 1,500 min, then 25 h, and so 1 day.
        long nowTime = System.currentTimeMillis();
        long sec = (nowTime - installTime) / 1000;
        long min = sec / 60;
        long hour = min / 60;
        long day = hour / 24;
        // net
        int net = ConnectionChangedReceiver.getNetworkType(CommonHolder.getInstance().getContext());

        StringBuilder buffer = new StringBuilder();
        // append survival
        buffer.append("survival=").append(String.valueOf(day));
        // net
        buffer.append("&net=").append(String.valueOf(net));
        // append activetime
        buffer.append("&activetime=").append(BigDecimal.valueOf(nowTime));
        // append osversion
        buffer.append("&osversion=").append(DeviceInfo.getAndroidVersionName());
        // is binded
        buffer.append("&is_binded=").append("0");
        // cmpt_version
        buffer.append("&cmpt_version=").append(AppSession.getCmptVersion());

        // install time
        buffer.append("&installtime=").append(InfocHelper.sessionTime);

        Logger.debug("Kinfoc", buffer.toString());

        // Always stored with immediately set, whatever sendMode holds.
        return saveData("mobile_cs_active", buffer.toString(), true);
    }

    /** reset the pending count to 0 */
    public final void resetCount() {
        this.pendingCount = 0;
    }

    /**
     * Rows with a null table name or null data are dropped silently.
     */
    public final void report(String tableName, String dataString,
            boolean immediately) {
        if (tableName == null || dataString == null) {
            return;
        }

        if (sendMode == 0) {
            saveData(tableName, dataString, immediately);
        } else {
            sendData(tableName, dataString, immediately);
        }
    }

    public final boolean saveData(String tableName, String dataString,
            boolean immediately) {
        try {
            if (dataReport == null) {
                Logger.error("KInfoc", "[report] Empty mDataReport");
                return false;
            }

            // mInited comes from KInfocClientNative; rows are refused until it is true.
            if (!mInited || !toggle) {
                Logger.error("KInfoc", "[report] Empty mInited or mToggle");
                return false;
            }

            Logger.debug("KInfoc", "[report] mProductId:" + productId
                    + ", mFilePath:" + filePath + ", tableName:" + tableName
                    + ", dataString:" + dataString);

            byte[] rawData = null;

            // Encodes the row with the public data, product id and files path; a null result means
            // encoding failed and nothing is stored.
            rawData = getData(tableName, dataString, dataPublic, productId,
                    filePath);
            if (rawData == null) {
                Logger.error("KInfoc", "[report] ERROR: getData return null!!!");
                return false;
            }

            dataReport.save(rawData, tableName, immediately);

            return true;
        } catch (Exception e) {
            Logger.error("KInfocClient", e.getMessage());
        } catch (StackOverflowError e) {
            Logger.error("KInfocClient", e.getMessage());
        }

        return false;
    }

    /**
     * @param bufferedCount the count of data which is buffered
     * @param buffer the buffered data
     */
    public final void sendBuffered(int bufferedCount, byte[] buffer) {
        // Passes false and this reporter along with the batch; does nothing without a sender.
        if (dataReport != null) {
            dataReport.sendBuffered(false, this, bufferedCount, buffer);
        }
    }

    /**
     * Works like saveData but hands the record to ReportSender.send. Only StackOverflowError from
     * getData is caught here, so other exceptions reach the caller.
     */
    public final boolean sendData(String tableName, String dataString,
            boolean immediately) {
        if (dataReport == null) {
            return false;
        }

        if (!mInited || !toggle) {
            return false;
        }

        Logger.debug("KInfoc", "tableName: " + tableName + " dataString: "
                + dataString);

        byte[] rawData = null;

        try {
            rawData = getData(tableName, dataString, dataPublic,
                    productId, filePath);
        } catch (StackOverflowError ignored) {
        }

        if (rawData == null) {
            Logger.debug("KInfoc", "getData return null");
            return false;
        }

        dataReport.send(rawData, tableName, immediately);

        return true;
    }

    public final void startSending() {
        if (dataReport != null) {
            // Starts the sender with the argument 10L; does nothing without a sender.
            dataReport.start(10L);
        }
    }

    public final void stopSending() {
        if (dataReport != null) {
            dataReport.stop();
        }
    }

    /** Returns the files dir path, retrying a few times while it is unavailable. */
    private static String getFilesDirPath(Context context) {
        // A null context falls back to the shared CommonHolder context.
        if (context == null) {
            context = CommonHolder.getInstance().getContext();
        }

        if (context == null) {
            return null;
        }

        File dir = null;
        // Tries getFilesDir up to three times, sleeping 166 ms after each null, so it waits at
        // most about half a second before giving null. Interrupts are ignored.
        for (int i = 0; i < 3; i++) {
            dir = context.getFilesDir();
            if (dir == null) {
                try {
                    Thread.sleep(166);
                } catch (InterruptedException ignored) {
                }
            } else {
                break;
            }
        }

        return dir == null ? null : dir.getAbsolutePath();
    }

    /**
     * Forwards to ReportSender.flush when a sender exists.
     */
    public final void flush() {
        if (dataReport != null) {
            dataReport.flush();
        }
    }
}
