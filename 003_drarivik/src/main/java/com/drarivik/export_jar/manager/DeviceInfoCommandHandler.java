/*
 * Answers two phone-info commands that arrive on a network session by filling a DeviceInfo record
 * and wrapping its JSON in a reply package. The reply copies the request's command, sequence and
 * version header. register must run first: it stores the Context that getReply2 later reads, and
 * it hooks this one instance into the CMsgHandler for both command codes. The basic command
 * gathers identity, build, CPU, screen, network and storage facts. The variable command gathers
 * storage, installed app count, battery, memory and whether a home activity is on top.
 * fillStorageInfo serves both paths and the two public collect methods, which build the same
 * records without a reply.
 */
package com.drarivik.export_jar.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.StatFs;

import com.drarivik.export_jar.app.AppHelper;
import com.drarivik.export_jar.main.CMicroService;
import com.drarivik.export_jar.media.bean.BatteryInfo;
import com.drarivik.export_jar.net_core.CMsgHandler;
import com.drarivik.export_jar.net_core.CMsgPackage;
import com.drarivik.export_jar.sysinfo.DeviceInfo;
import com.drarivik.export_jar.sysinfo.SystemInfo;
import com.drarivik.export_jar.util2.ResponseBuilder;

import java.io.File;
import java.util.List;

import org.apache.mina.core.session.IoSession;

public final class DeviceInfoCommandHandler
  implements ReplyHandler
{
  /**
   * Created eagerly when the class loads; the private constructor leaves getInstance as the only
   * way to reach it.
   */
  private static final DeviceInfoCommandHandler INSTANCE = new DeviceInfoCommandHandler();
  /**
   * register claims exactly these codes, and getReply2 switches on the same two, so a code added
   * here also needs a case there.
   */
  private final short[] cmdCodes = { CMsgPackage.CMD_GET_BASIC_PHONE_INFO, CMsgPackage.CMD_GET_VARIABLE_PHONE_INFO };
  /**
   * Set by register and read by getReply2 at each request; while it is null, buildDeviceInfoReply
   * returns null for the variable-info command.
   */
  private Context context = null;
  
  private DeviceInfoCommandHandler() {}
  
  public static final DeviceInfoCommandHandler getInstance()
  {
    return INSTANCE;
  }
  
  /**
   * Returns null when either argument is null. Otherwise it sets status 0, fills the
   * changing-state fields and serialises them with toJsonWithOthers(true), whereas the basic
   * command uses toJson.
   */
  private CMsgPackage buildDeviceInfoReply(Context paramContext, CMsgPackage paramCMsgPackage)
  {
    CMsgPackage localCMsgPackage = null;
    if ((paramContext != null) && (paramCMsgPackage != null))
    {
      DeviceInfo localDeviceInfo = new DeviceInfo();
      localDeviceInfo.status = 0;
      fillStorageInfo(localDeviceInfo);
      // Flag 0 asks for no extra package details, because only the list size is used.
      List<PackageInfo> localList = paramContext.getPackageManager().getInstalledPackages(0);
      if (localList != null) {
        localDeviceInfo.installedAppCount = localList.size();
      }
      localDeviceInfo.emulatedStorage = SystemInfo.isEmulatedStorage();
      // The level arrives as a string, so it is parsed to an int; a null level skips the parse
      // entirely.
      BatteryInfo localBatteryInfo = SystemInfo.getBatteryInfo2();
      if (localBatteryInfo.getLevel() != null) {
        try
        {
          localDeviceInfo.batteryLevel = Integer.parseInt(localBatteryInfo.getLevel());
        }
        catch (NumberFormatException localNumberFormatException)
        {
          // not a number: the battery level stays unset
        }
      }
      // The MAIN action with the HOME category matches home-screen activities. The packages that
      // resolve it are passed to AppHelper.isTopActivityIn, and the result becomes homeOnTop.
      Intent localIntent = new Intent("android.intent.action.MAIN");
      localIntent.addCategory("android.intent.category.HOME");
      localDeviceInfo.homeOnTop = AppHelper.isTopActivityIn(AppHelper.queryActivityPackages(localIntent, paramContext), paramContext);
      localDeviceInfo.totalMemory = SystemInfo.getTotalMemory();
      localDeviceInfo.availableMemory = SystemInfo.getAvailableMemory(paramContext);
      if (paramCMsgPackage != null)
      {
        localCMsgPackage = new CMsgPackage();
        // Echoing command, sequence and version lets the peer pair this reply with its request.
        localCMsgPackage.setMsgHeadCmd(paramCMsgPackage.getMsgHeadCmd());
        localCMsgPackage.setMsgHeadSeq(paramCMsgPackage.getMsgHeadSeq());
        localCMsgPackage.setMsgHeadVer(paramCMsgPackage.getMsgHeadVer());
        localCMsgPackage.setJsonData(ResponseBuilder.jsonResult(true, localDeviceInfo.toJsonWithOthers(true)));
      }
    }
    return localCMsgPackage;
  }
  
  /**
   * Fills the sd card fields only when the path and record are non-null and external storage
   * reports "mounted". Sizes are set only if the path exists on disk; otherwise they keep their
   * previous values.
   */
  private static void fillExternalStorageInfo(String paramString, DeviceInfo paramDeviceInfo)
  {
    if ((paramString != null) && (paramDeviceInfo != null) && (Environment.getExternalStorageState().equals("mounted")))
    {
      paramDeviceInfo.sdcardPath = paramString;
      paramDeviceInfo.sdcardWritable = SystemInfo.isReadWritable(paramDeviceInfo.sdcardPath);
      File localFile = new File(paramString);
      if (localFile.exists())
      {
        StatFs localStatFs = new StatFs(paramString);
        long l1 = localStatFs.getBlockSize();
        long l2 = localStatFs.getBlockCount();
        long l3 = localStatFs.getAvailableBlocks();
        // The block size is widened to long before multiplying, so large cards do not overflow
        // int: 4096-byte blocks × 1,000,000 blocks gives 4,096,000,000 bytes.
        paramDeviceInfo.sdcardTotalSize = (l1 * l2);
        paramDeviceInfo.sdcardAvailableSize = (l1 * l3);
      }
    }
  }
  
  /**
   * Takes data-partition sizes from StatFs on the data directory, then the primary external
   * storage's state, path, writability and sizes. It then decides whether a distinct sd card path
   * exists.
   */
  private void fillStorageInfo(DeviceInfo paramDeviceInfo)
  {
    StatFs localStatFs1 = new StatFs(Environment.getDataDirectory().getPath());
    long l1 = localStatFs1.getBlockSize();
    long l2 = localStatFs1.getBlockCount();
    long l3 = localStatFs1.getAvailableBlocks();
    paramDeviceInfo.dataTotalSize = (l2 * l1);
    paramDeviceInfo.dataAvailableSize = (l1 * l3);
    paramDeviceInfo.externalStorageState = SystemInfo.getExternalStorageStateCode();
    paramDeviceInfo.externalStoragePath = SystemInfo.getExternalStoragePath();
    paramDeviceInfo.externalStorageWritable = SystemInfo.isReadWritable(paramDeviceInfo.externalStoragePath);
    // The returned array holds the total size at index 0 and the available size at index 1.
    long[] arrayOfLong1 = SystemInfo.getStorageSpaceInfo(paramDeviceInfo.externalStoragePath);
    paramDeviceInfo.externalTotalSize = arrayOfLong1[0];
    paramDeviceInfo.externalAvailableSize = arrayOfLong1[1];
    String str1 = SystemInfo.getSdcardPath();
    // When no separate sd card path is reported, or it equals the primary path, the primary
    // storage is also reported as the sd card.
    if ((str1.equals("")) || (str1.equals(paramDeviceInfo.externalStoragePath)))
    {
      fillExternalStorageInfo(paramDeviceInfo.externalStoragePath, paramDeviceInfo);
    }
    // a separate sd card: it becomes the sd card, the primary storage the internal one
    else if ((str1 != null) && (paramDeviceInfo.externalStoragePath != null))
    {
      // The primary path is kept here so it can be reported as the internal sd card after the
      // separate card fills the sdcard fields.
      String str2 = paramDeviceInfo.externalStoragePath;
      fillExternalStorageInfo(str1, paramDeviceInfo);
      paramDeviceInfo.internalSdcardPath = str2;
      paramDeviceInfo.internalSdcardWritable = SystemInfo.isReadWritable(paramDeviceInfo.internalSdcardPath);
      File localFile = new File(str2);
      if (localFile.exists())
      {
        StatFs localStatFs2 = new StatFs(str2);
        long l4 = localStatFs2.getBlockSize();
        long l5 = localStatFs2.getBlockCount();
        long l6 = localStatFs2.getAvailableBlocks();
        paramDeviceInfo.internalSdcardTotalSize = (l5 * l4);
        paramDeviceInfo.internalSdcardAvailableSize = (l6 * l4);
      }
    }
  }
  
  public static void reset() {}
  
  /**
   * Builds the same fields as the basic-info command without a reply and without setting status.
   * It reads the version from CMicroService.getPackageName() instead of a fixed package name.
   */
  public final DeviceInfo collectDeviceInfo(Context paramContext)
  {
    DeviceInfo localDeviceInfo = new DeviceInfo();
    PackageInfo localPackageInfo = AppHelper.getPackageInfo2(paramContext, CMicroService.getPackageName());
    if (localPackageInfo != null)
    {
      localDeviceInfo.versionCode = localPackageInfo.versionCode;
      localDeviceInfo.versionName = localPackageInfo.versionName;
    }
    localDeviceInfo.deviceId = SystemInfo.getDeviceId(paramContext);
    localDeviceInfo.brand = SystemInfo.getBrand();
    localDeviceInfo.model = SystemInfo.getModel();
    localDeviceInfo.sdkVersion = SystemInfo.getSdkVersion();
    localDeviceInfo.releaseVersion = SystemInfo.getReleaseVersion();
    localDeviceInfo.screenResolution = SystemInfo.getScreenResolution(paramContext);
    localDeviceInfo.cpuMaxFreq = SystemInfo.getCpuMaxFreq();
    fillStorageInfo(localDeviceInfo);
    localDeviceInfo.cpuCount = SystemInfo.getCpuCount();
    localDeviceInfo.cpuModel = SystemInfo.getCpuModel();
    localDeviceInfo.kernelVersion = SystemInfo.getKernelVersion();
    localDeviceInfo.totalMemory = SystemInfo.getTotalMemory();
    localDeviceInfo.networkType = SystemInfo.getNetworkType(paramContext);
    localDeviceInfo.subscriberId = SystemInfo.getSubscriberIdPadded(paramContext);
    localDeviceInfo.paddedDeviceId = SystemInfo.getDeviceIdPadded(paramContext);
    // Depends on paddedDeviceId, so that field must be filled on the line before.
    localDeviceInfo.kingUserId = SystemInfo.getKingUserId(paramContext, localDeviceInfo.paddedDeviceId);
    return localDeviceInfo;
  }
  
  /**
   * Returns null for a null request or for any code other than the two registered ones.
   */
  @Override
  public final CMsgPackage getReply2(short paramShort, IoSession paramIoSession, CMsgPackage paramCMsgPackage)
  {
    CMsgPackage localCMsgPackage = null;
    if (paramCMsgPackage != null)
    {
      switch (paramShort)
      {
      case CMsgPackage.CMD_GET_BASIC_PHONE_INFO:
      {
        Context localContext = this.context;
        if ((localContext == null) && (paramCMsgPackage == null)) {
          break;
        }
        DeviceInfo localDeviceInfo = new DeviceInfo();
        // Version fields come from this fixed package name; they stay unset when that package is
        // not found.
        PackageInfo localPackageInfo = AppHelper.getPackageInfo2(localContext, "com.drarivik.ShouJiKongService");
        if (localPackageInfo != null)
        {
          localDeviceInfo.versionCode = localPackageInfo.versionCode;
          localDeviceInfo.versionName = localPackageInfo.versionName;
        }
        localDeviceInfo.status = 0;
        localDeviceInfo.deviceId = SystemInfo.getDeviceId(localContext);
        localDeviceInfo.brand = SystemInfo.getBrand();
        localDeviceInfo.model = SystemInfo.getModel();
        localDeviceInfo.sdkVersion = SystemInfo.getSdkVersion();
        localDeviceInfo.releaseVersion = SystemInfo.getReleaseVersion();
        localDeviceInfo.screenResolution = SystemInfo.getScreenResolution(localContext);
        localDeviceInfo.cpuMaxFreq = SystemInfo.getCpuMaxFreq();
        fillStorageInfo(localDeviceInfo);
        localDeviceInfo.cpuCount = SystemInfo.getCpuCount();
        localDeviceInfo.cpuModel = SystemInfo.getCpuModel();
        localDeviceInfo.kernelVersion = SystemInfo.getKernelVersion();
        localDeviceInfo.totalMemory = SystemInfo.getTotalMemory();
        localDeviceInfo.networkType = SystemInfo.getNetworkType(localContext);
        localDeviceInfo.subscriberId = SystemInfo.getSubscriberIdPadded(localContext);
        localDeviceInfo.paddedDeviceId = SystemInfo.getDeviceIdPadded(localContext);
        localDeviceInfo.kingUserId = SystemInfo.getKingUserId(localContext, localDeviceInfo.paddedDeviceId);
        if (paramCMsgPackage != null)
        {
          localCMsgPackage = new CMsgPackage();
          localCMsgPackage.setMsgHeadCmd(paramCMsgPackage.getMsgHeadCmd());
          localCMsgPackage.setMsgHeadSeq(paramCMsgPackage.getMsgHeadSeq());
          localCMsgPackage.setMsgHeadVer(paramCMsgPackage.getMsgHeadVer());
          localCMsgPackage.setJsonData(ResponseBuilder.jsonResult(true, localDeviceInfo.toJson()));
        }
        break;
      }
      case CMsgPackage.CMD_GET_VARIABLE_PHONE_INFO:
        // The Context is passed as stored; a null context yields a null reply.
        localCMsgPackage = buildDeviceInfoReply(this.context, paramCMsgPackage);
        break;
      default:
        break;
      }
    }
    return localCMsgPackage;
  }
  
  /**
   * The context is stored only when the handler is non-null, but a null context is still accepted.
   * This instance is then registered once for each code in cmdCodes.
   */
  public final void register(Context paramContext, CMsgHandler paramCMsgHandler)
  {
    if (paramCMsgHandler != null)
    {
      this.context = paramContext;
      short[] arrayOfShort = this.cmdCodes;
      int i = arrayOfShort.length;
      for (int j = 0; j < i; j++) {
        paramCMsgHandler.registerCmdCallback(arrayOfShort[j], this);
      }
    }
  }
  
  /**
   * Despite its name, this gathers the changing-state fields, the same set as buildDeviceInfoReply
   * but without status or a reply. Unlike that method, it does not check paramContext for null
   * before using it.
   */
  public final DeviceInfo collectBasicInfo(Context paramContext)
  {
    DeviceInfo localDeviceInfo = new DeviceInfo();
    fillStorageInfo(localDeviceInfo);
    List<PackageInfo> localList = paramContext.getPackageManager().getInstalledPackages(0);
    if (localList != null) {
      localDeviceInfo.installedAppCount = localList.size();
    }
    localDeviceInfo.emulatedStorage = SystemInfo.isEmulatedStorage();
    BatteryInfo localBatteryInfo = SystemInfo.getBatteryInfo2();
    if (localBatteryInfo.getLevel() != null) {
      try
      {
        localDeviceInfo.batteryLevel = Integer.parseInt(localBatteryInfo.getLevel());
      }
      catch (NumberFormatException localNumberFormatException)
      {
        // not a number: the battery level stays unset
      }
    }
    Intent localIntent = new Intent("android.intent.action.MAIN");
    localIntent.addCategory("android.intent.category.HOME");
    localDeviceInfo.homeOnTop = AppHelper.isTopActivityIn(AppHelper.queryActivityPackages(localIntent, paramContext), paramContext);
    localDeviceInfo.totalMemory = SystemInfo.getTotalMemory();
    localDeviceInfo.availableMemory = SystemInfo.getAvailableMemory(paramContext);
    return localDeviceInfo;
  }
}
