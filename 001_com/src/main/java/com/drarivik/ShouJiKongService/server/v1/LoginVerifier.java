/*
 * Checks the first packet of each connection and builds the handshake reply. A single shared
 * instance keeps the outcome in its verified flag, so isVerified reports the result of the most
 * recent verify call from any session.
 */
package com.drarivik.ShouJiKongService.server.v1;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.drarivik.ShouJiKongService.checksum.PackageUtils;
import com.drarivik.common.utils.LogUtils;

public final class LoginVerifier
{
    private static LoginVerifier INSTANCE = new LoginVerifier();

    private static int versionCode = 0;

    private static int protocolVersion = 1;

    private boolean verified = false;

    public static LoginVerifier getInstance()
    {
        return INSTANCE;
    }

    public final boolean isVerified() {
        return this.verified;
    }

    /**
     * Action 2 whose body equals "ShouJiKong" gets a reply carrying protocolVersion and
     * versionCode, with status 0 in word3. The same action with other text gets status 4, and any
     * other action gets status 1. Every reply has word2 set to 2 and a body length of 0.
     */
    public final SocketPack verify(SocketPack recvPack) {
        SocketPack response = new SocketPack();

        int action = recvPack.getWord2();
        if (2 == action) {
            String shouJi = SocketUtils.readUnicode(recvPack.getBody(), recvPack.getWord4());
            if (shouJi.equals("ShouJiKong")) {
                response.setWord0(protocolVersion);
                response.setWord1(versionCode);
                response.setWord2(2);
                response.setWord3(0);

                this.verified = true;
            } else {
                response.setWord2(2);
                response.setWord3(4);
                response.setWord4(0);

                this.verified = false;
            }
        } else {
            response.setWord2(2);
            response.setWord3(1);
            response.setWord4(0);

            this.verified = false;
        }

        return response;
    }

    /**
     * When the package lookup returns null, versionCode keeps its last value, which is 0 if it was
     * never loaded.
     */
    public static void loadVersion(Context context) {
        PackageInfo info = PackageUtils.getPackageInfo2(context, "com.drarivik.ShouJiKongService");
        if (info != null)
            versionCode = info.versionCode;
        else {
            LogUtils.Logger.error("LoginVerify", "ERROR: Failed to get PackageInfo");
        }

        LogUtils.Logger.error("LoginVerify", "VersionCode:" + versionCode + ", ProtocolVersion:" + protocolVersion);
    }
}
