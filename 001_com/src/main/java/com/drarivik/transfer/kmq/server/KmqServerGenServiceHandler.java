/*
 * Answers commands that KmqServer routes under the "gen_service" key, which registerCallback adds
 * this handler to. OnCmdCallback parses the raw command, checks that its bean has seq, act and cmd
 * and that act is "request", and then encodes the reply with the decoded command so the response
 * keeps the request's framing.
 */
package com.drarivik.transfer.kmq.server;

import android.text.TextUtils;

import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.kmq.DecodedCmd;
import com.drarivik.transfer.kmq.KmqRequestBuilder;
import com.drarivik.transfer.kmq.KmqServiceHelper;
import com.drarivik.transfer.kmq.bean.RequestBaseBean;
import com.norlelio.KmqServer;
import com.norlelio.SimpleKmqCallback;

/**
 * 通用信息相关
 */

public class KmqServerGenServiceHandler extends SimpleKmqCallback {
    private KmqServer server;

    public KmqServerGenServiceHandler(KmqServer server) {
        this.server = server;
    }

    public void registerCallback() {
        server.AddCallback("gen_service", this);
    }

    @Override
    public String OnCmdCallback(String cmd) {
        String rspMsg = null;
        DecodedCmd decodedCmd = KmqRequestBuilder.parseCommand(cmd);
        Logger.d("KMQS", "[gen] OnCmdCallback req => " + decodedCmd.getData());
        RequestBaseBean bean = decodedCmd.getBean();
        // A command that does not parse into a bean gets an error response with null seq and cmd,
        // since there is nothing to echo.
        if (bean == null) {
            Logger.d("KMQS", "[gen] Invalid Request");
            rspMsg = KmqServiceHelper.buildErrorResponse(null, null);

        } else if (TextUtils.isEmpty(bean.getSeq())
                || TextUtils.isEmpty(bean.getAct())
                || TextUtils.isEmpty(bean.getCmd())) {
            Logger.d("KMQS", "[gen] Missing seq/act/cmd");
            rspMsg = KmqServiceHelper.buildErrorResponse(bean.getSeq(), bean
                    .getCmd());

        } else if (!bean.getAct().equals("request")) {
            Logger.d("KMQS", "[gen] Not request");
            rspMsg = KmqServiceHelper.buildErrorResponse(bean.getSeq(), bean
                    .getCmd());

        }

        // The bean is not null here, because the null case already set rspMsg. Any request that no
        // branch answered falls back to an error response that echoes its seq and cmd.
        if (rspMsg == null) {
            rspMsg = KmqServiceHelper.buildErrorResponse(bean.getSeq(),
                    bean.getCmd());
        }

        Logger.info("KMQS", "[gen] resp => " + rspMsg);
        // The reply is encoded against decodedCmd, so the response goes out in the same form as
        // the request.
        return KmqRequestBuilder.encodeCommand(decodedCmd, rspMsg);
    }

}
