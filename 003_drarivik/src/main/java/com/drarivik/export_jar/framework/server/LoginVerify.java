package com.drarivik.export_jar.framework.server;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.drarivik.export_jar.app.AppHelper;
import com.drarivik.export_jar.util2.CommonFun;
import com.drarivik.export_jar.util2.SocketPack;

public class LoginVerify {
    private static final String VERIFY_CODE = "ShouJiKong";
    private static final String TAG = "LoginVerify";
    private static LoginVerify instance = new LoginVerify();

    public static LoginVerify getInstance() {
        return instance;
    }

    private int m_nVersionCode = 0;
    private int m_nProtocolVersion = 01;
    private boolean m_bVerifyCode = false; // connect verify

    public void Initialize(final Context ctx) {
        final PackageInfo packageinfo = AppHelper.getPackageInfo2(ctx,
                "com.drarivik.ShouJiKongService");

        if (packageinfo != null) {
            m_nVersionCode = packageinfo.versionCode;
        }
    }

    /**
     * @return true if is ok to get more data, otherwise false
     */
    public boolean IsVerifyPass() {
        return m_bVerifyCode;
    }

    /**
     * @param clsSocketPack
     *            : an socket pack to handle
     */
    public void SetRecvLoginPack(final SocketPack clsSocketPack,
            final SocketPack clsSocketSendPack) {
        if (2 == clsSocketPack.getType()) {
            final String strVerifyCode = CommonFun.bytesToString(clsSocketPack.getPayload(), clsSocketPack.getLength());
            if (strVerifyCode.equals(VERIFY_CODE)) {
                // ok
                clsSocketSendPack
                        .setCmd(m_nProtocolVersion);
                clsSocketSendPack.setSequence(m_nVersionCode); // version code
                clsSocketSendPack
                        .setType(2); // msg
                                     // type
                clsSocketSendPack.setDataSize(0);

                m_bVerifyCode = true;
            } else {
                clsSocketSendPack
                        .setType(2); // msg
                                     // type
                clsSocketSendPack.setDataSize(4);
                clsSocketSendPack.setLength(0); // verify data len
                m_bVerifyCode = false;
            }
        } else {
            clsSocketSendPack.setType(2); // msg
                                          // type
            clsSocketSendPack.setDataSize(1);
            clsSocketSendPack.setLength(0); // verify data len
            m_bVerifyCode = false;
        }
    }
}
