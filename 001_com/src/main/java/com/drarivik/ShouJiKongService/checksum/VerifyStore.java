package com.drarivik.ShouJiKongService.checksum;

import android.content.Context;

import com.drarivik.ShouJiKongService.server.v1.SocketUtils;
import com.drarivik.common.utils.LogUtils;
import com.drarivik.common.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public final class VerifyStore {
    private static String verifyCache;

    static {
        verifyCache = null;
    }

    public static String getPcVerifyStr2(Context context) {
        String pvStr = "";
        if (!StringUtils.isBlank(verifyCache)) {
            pvStr = verifyCache;
        } else if (context != null) {
            BufferedReader bufReader = null;
            FileReader fr = null;
            try {
                File file = new File(context.getFilesDir(), ".vp.dat");
                if (!file.exists() || !file.canRead()) {
                    pvStr = "";
                } else {
                    fr = new FileReader(file);
                    bufReader = new BufferedReader(fr);
                    pvStr = bufReader.readLine();
                    bufReader.close();
                    fr.close();
                    fr = null;
                    LogUtils.Logger.debug("CVpUtil", "getPcVerifyStr() first read pvStr = " + pvStr);
                }
                // fall back to the shared copy when the private file gave nothing
                if (StringUtils.isBlank(pvStr)) {
                    File fileDat = new File("/data/local/tmp/.vp.dat");
                    if (fileDat.exists() && fileDat.canRead()) {
                        fr = new FileReader(fileDat);
                        bufReader = new BufferedReader(fr);
                        pvStr = bufReader.readLine();
                        bufReader.close();
                        fr.close();
                        fr = null;
                        LogUtils.Logger.debug("CVpUtil", "getPcVerifyStr() second read pvStr = " + pvStr);
                    }
                }
            } catch (FileNotFoundException e) {
                LogUtils.Logger.logException("CVpUtil", e);
            } catch (IOException e) {
                LogUtils.Logger.logException("CVpUtil", e);
            } finally {
                try {
                    if (bufReader != null) {
                        bufReader.close();
                    }
                    if (fr != null) {
                        fr.close();
                    }
                } catch (IOException e) {
                }
            }
            // nothing stored yet: build a new string from device info and persist it
            if (StringUtils.isBlank(pvStr)) {
                pvStr = DeviceInfo.getVerifyPrefix() + "_" + DeviceInfo.getVerifyMiddle() + "_" + DeviceInfo.getVerifySuffix();
                LogUtils.Logger.debug("CVpUtil", "getPcVerifyStr() renew pvStr = " + pvStr);
                saveVPStr2(context, pvStr);
            }
            verifyCache = pvStr;
        }
        return pvStr;
    }

    private static boolean saveVPStr2(Context context, String verifyStr) {
        boolean saved = false;
        if (!(context == null || StringUtils.isBlank(verifyStr))) {
            FileOutputStream fos = null;
            try {
                fos = context.openFileOutput(".vp.dat", 0);
                fos.write(verifyStr.getBytes());
                fos.flush();
                fos.close();
                fos = null;
                LogUtils.Logger.debug("CVpUtil", "saveVPStr() first write");
                File fileDat = new File("/data/local/tmp/.vp.dat");
                if (!fileDat.exists()) {
                    fileDat.createNewFile();
                    SocketUtils.setPermissions("/data/local/tmp/.vp.dat", "777");
                }
                if (fileDat.canWrite()) {
                    fos = new FileOutputStream(fileDat);
                    fos.write(verifyStr.getBytes());
                    fos.flush();
                    fos.close();
                    fos = null;
                    LogUtils.Logger.debug("CVpUtil", "saveVPStr() second write");
                }
                saved = true;
            } catch (Exception e) {
                LogUtils.Logger.logException("CVpUtil", e);
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        return saved;
    }
}
