package com.drarivik.ShouJiKongService.server.v2.stub;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import com.drarivik.ShouJiKongService.checksum.DeviceInfo;
import com.drarivik.ShouJiKongService.checksum.PackageUtils;
import com.drarivik.ShouJiKongService.core.bean.DeviceDetail;
import com.drarivik.ShouJiKongService.core.bean.PhoneInfo;
import com.drarivik.ShouJiKongService.server.v2.CommandHandler;
import com.drarivik.ShouJiKongService.server.v2.MsgHandler;
import com.drarivik.ShouJiKongService.server.v2.Packet;
import com.drarivik.common.utils.JsonResults;
import com.drarivik.common.utils.log.Logger;

import java.io.File;
import java.util.List;

import org.apache.mina.core.session.IoSession;

/**
 * 手机信息
 */
public final class PhoneInfoHandler implements CommandHandler
{
    private final static PhoneInfoHandler INSTANCE = new PhoneInfoHandler();

    private final String TAG = PhoneInfoHandler.class.getSimpleName();

    private Context context = null;

    private final short [] commandCodes = {1, 2};

    private PhoneInfoHandler()
    {

    }

    public static final PhoneInfoHandler getInstance() {

        return INSTANCE;

    }


    public final void register(Context cx, MsgHandler msgHandler)
    {
        if (null == msgHandler)
        {
            return;
        }
        this.context = cx;
        for (short c : commandCodes)
        {
            msgHandler.registerHandler(c, this);
        }
    }

    @Override
    public final Packet handle(short cmd, IoSession session, Packet request) {

        Packet result = null;

        if (null == request)
        {
            return result;
        }

        switch(cmd) {

        case 1:
            Logger.debug(TAG, "[getReply] cmd => CMD_GET_BASIC_PHONE_INFO");
            if (context == null && request == null) {
                return result;
            }
            PhoneInfo bpi = new PhoneInfo();

            PackageInfo pi = PackageUtils.getPackageInfo2(context, "com.drarivik.ShouJiKongService");

            if (null != pi) {
                bpi.versionCode = pi.versionCode;
                bpi.versionName = pi.versionName;
            }
            bpi.isRoot = DeviceInfo.isRoot(context);

            bpi.isRecvSms = DeviceInfo.isRecvSms();

            bpi.homeSize = DeviceInfo.getHomeSize();

            bpi.sdcardSize = DeviceInfo.getSdcardSize();
            bpi.deviceBrand = DeviceInfo.getDeviceBrand();
            bpi.usbDebugMode = DeviceInfo.getUsbDebugMode(context);
            bpi.deviceModel = DeviceInfo.getDeviceModel();
            fillStorageInfo(bpi);
            bpi.osVersion = DeviceInfo.getOsVersion();
            bpi.sdkVersion = DeviceInfo.getSdkVersion();
            bpi.manufacturer =  DeviceInfo.getManufacturer();
            bpi.isLocked =  DeviceInfo.isLocked();


            bpi.imsi = DeviceInfo.getImsi(context);
            bpi.imei = DeviceInfo.getImei(context);
            bpi.simSerial = DeviceInfo.getSimSerial(context);

            bpi.phoneNumber = DeviceInfo.getPhoneNumber(context, bpi.simSerial);
            if (request != null) {
                result = new Packet();
                result.setCmd(request.getCmd());
                result.setSubCmd(request.getSubCmd());
                result.setTimeStamp(request.getTimeStamp());
                result.setJson(JsonResults.buildResultWithData(true, bpi.toBasicJson()));
            }
            break;
        case 2:
        {
            Logger.debug(TAG, "[getReply] cmd => CMD_GET_VARIABLE_PHONE_INFO");
            result = getVariablePhoneInfo(context, request);
        }
        break;
        default:
            break;
        }
        return result;
    }

    private Packet getVariablePhoneInfo(Context context, Packet request)
    {
        if ( context == null || request == null )
        {
            return null;
        }

        Packet result = null;
        PhoneInfo vpi = new PhoneInfo();
        fillStorageInfo(vpi);

        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        if (null != packages) {
            vpi.installedAppCount = packages.size();
        }
        vpi.runningServiceCount = DeviceInfo.getRunningServiceCount();

        DeviceDetail dd = DeviceInfo.getDeviceDetail();
        if (null != dd)
        {
            String cpuRate = dd.getKey();
            if (null != cpuRate) {
                try
                {
                    vpi.cpuRate = Integer.parseInt(cpuRate);
                }
                catch (NumberFormatException e) {}
            }
        }
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        java.util.ArrayList<String> homes = PackageUtils.queryPackageNames(homeIntent, context);
        vpi.isTopApp = PackageUtils.isTopAppIn(homes, context);
        vpi.isLocked = DeviceInfo.isLocked();

        vpi.changingPackage = DeviceInfo.getChangingPackage(context);
        if (request != null) {
            result = new Packet();
            result.setCmd(request.getCmd());
            result.setSubCmd(request.getSubCmd());
            result.setTimeStamp(request.getTimeStamp());
            result.setJson(JsonResults.buildResultWithData(true, vpi.toVariableJson()));
        }
        return result;
    }

    private void fillStorageInfo(PhoneInfo dpi)
    {
        if (null == dpi)
        {
            return;
        }

        //内置总空间，可用存储空间
        fillInnerStorage(dpi);

        dpi.sdcardCount  = DeviceInfo.getSdcardCount();

        //内置SD卡
        fillInnerSD(dpi);

        //外置SD卡
        fillExternalSD(dpi);
    }

    private void fillInnerStorage(PhoneInfo dpi)
    {
        if (null != dpi)
        {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            dpi.dataTotalSize = ((long) statFs.getBlockSize() * statFs.getBlockCount());
            dpi.dataAvailableSize = ((long) statFs.getBlockSize() * statFs.getAvailableBlocks());
        }
    }

    private void fillInnerSD(PhoneInfo dpi)
    {
        if (null == dpi)
        {
            return;
        }
        //内置sd卡
        dpi.innerSdPath = DeviceInfo.getInnerSdPath();
        dpi.innerSdType = DeviceInfo.getSdType(dpi.innerSdPath);
        long[] storage = DeviceInfo.getSdSize(dpi.innerSdPath);
        dpi.innerSdTotalSize = storage[0];
        dpi.innerSdAvailableSize = storage[1];
    }

    private void fillExternalSD(PhoneInfo dpi)
    {
        //外置sd卡
        String externalSD = DeviceInfo.getExternalSdPath();

        if (null == dpi)
        {
            return;
        }

        String innerPath = dpi.innerSdPath;

        if (externalSD.equals("") || externalSD.equals(dpi.innerSdPath))
        {
            fillExternalStorage(dpi.innerSdPath, dpi);
            return;
        }
        if (null != externalSD && innerPath != null && null != dpi)
        {
            fillExternalStorage(externalSD, dpi);
            dpi.secondarySdPath = innerPath;
            dpi.secondarySdType = DeviceInfo.getSdType(dpi.secondarySdPath);
            //容量和可使用容量
            if (new File(innerPath).exists()) {
                StatFs statFs = new StatFs(innerPath);
                long blocSize = statFs.getBlockSize();
                long totalBlocks = statFs.getBlockCount();
                long availableBlocks = statFs.getAvailableBlocks();
                dpi.secondarySdTotalSize = (totalBlocks * blocSize);
                dpi.secondarySdAvailableSize = (availableBlocks * blocSize);
            }
        }
    }

    private static void fillExternalStorage(String externalSD, PhoneInfo dpi)
    {
        //外置sd卡
        if (null != externalSD && null != dpi && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dpi.externalSdPath = externalSD;
            dpi.externalSdType = DeviceInfo.getSdType(dpi.externalSdPath);
            if (new File(externalSD).exists()) {
               StatFs statFs = new StatFs(externalSD);
               int blockSize = statFs.getBlockSize();
               int blockCount = statFs.getBlockCount();
               int availableBlocks = statFs.getAvailableBlocks();
               dpi.externalSdTotalSize = (blockCount * blockSize);
               dpi.externalSdAvailableSize = (availableBlocks * blockSize);
            }
        }
    }
}
