/*
 * Answers "file_service" commands on a KMQ server. OnCmdCallback parses the raw request, checks
 * seq, act and cmd, dispatches on cmd to one of four handlers, and encodes the JSON reply together
 * with the request packet. Each handler deserializes its own bean, asks the FileServiceCallback
 * for a decision, and copies that decision into a response with the same seq and cmd and act
 * "response". setCallback must be called before requests arrive, or every handler falls back to
 * its failure result. A cancelled flag set from outside is reported through OnFileCallback.
 */
package com.drarivik.transfer.kmq.server;

import com.drarivik.transfer.kmq.bean.ResponseStartTransferData;
import android.text.TextUtils;

import com.drarivik.transfer.common.utils.AppLog;
import com.drarivik.transfer.kmq.CmdPacket;
import com.drarivik.transfer.kmq.KmqServiceHelper;
import com.drarivik.transfer.kmq.KmqMessages;
import com.drarivik.transfer.kmq.OperationOutcome;
import com.drarivik.transfer.kmq.bean.RequestBaseBean;
import com.drarivik.transfer.kmq.bean.RequestEndTransferBean;
import com.drarivik.transfer.kmq.bean.RequestStartTransferBean;
import com.drarivik.transfer.kmq.bean.RequestTransferFileBean;
import com.drarivik.transfer.kmq.bean.ResponseCheckTransferFileBean;
import com.drarivik.transfer.kmq.bean.ResponseCommonBean;
import com.drarivik.transfer.kmq.bean.ResponseStartTransferBean;
import com.drarivik.transfer.transfer.utils.JsonUtil;
import com.norlelio.KmqServer;
import com.norlelio.SimpleKmqCallback;

// kmq服务端回调函数
public class KmqServerFileServiceHandler extends SimpleKmqCallback {
    private KmqServer server;
    private FileServiceCallback callback;
    /**
     * Set by setCancelled. While true, OnFileCallback returns 1 instead of 0.
     */
    private boolean cancelled;

    public KmqServerFileServiceHandler(KmqServer server) {
        cancelled = false;
        this.server = server;
    }

    public void setCallback(FileServiceCallback callback) {
        this.callback = callback;
    }

    public void register() {
        server.AddCallback("file_service", this);
    }

    @Override
    public String OnCmdCallback(String req) {
        // Stays null when no branch produces a reply, such as an unknown cmd or a handler that
        // threw. It is then replaced by an error response below.
        String resp = null;
        CmdPacket packet = KmqMessages.parseRequest(req);
        AppLog.debug("KMQS", "[file] OnCmdCallback req => " + packet.getRequestJson());
        RequestBaseBean baseBean = packet.getRequestBean();
        // The request could not be parsed into a base bean, so there is no seq or cmd to echo, and
        // the error reply is built with nulls.
        if (baseBean == null) {
            AppLog.error("KMQS", "[file] Invalid Request");
            resp = KmqServiceHelper.buildErrorResponse(null, null);
        } else if (TextUtils.isEmpty(baseBean.getSeq()) || TextUtils.isEmpty(baseBean.getAct()) || TextUtils.isEmpty(baseBean.getCmd())) {
            AppLog.error("KMQS", "[file] Missing seq/act/cmd");
            resp = KmqServiceHelper.buildErrorResponse(baseBean.getSeq(), baseBean.getCmd());
        } else if (!baseBean.getAct().equals("request")) {
            AppLog.error("KMQS", "[file] Not request");
            resp = KmqServiceHelper.buildErrorResponse(baseBean.getSeq(), baseBean.getCmd());
        } else {
            // Handlers get the full request JSON rather than the base bean because each
            // deserializes it into its own command-specific bean. Exceptions are logged and
            // swallowed, so the caller still receives an error reply.
            try {
                if (baseBean.getCmd().equals("START_TRANSFER")) {
                    resp = handleStartTransfer(packet.getRequestJson());
                } else if (baseBean.getCmd().equals("END_TRANSFER")) {
                    resp = handleEndTransfer(packet.getRequestJson());
                } else if (baseBean.getCmd().equals("CHECK_TRANSFER_FILE")) {
                    resp = handleCheckTransferFile(packet.getRequestJson());
                } else if (baseBean.getCmd().equals("IGNORE_TRANSFER_FILE")) {
                    resp = handleIgnoreTransferFile(packet.getRequestJson());
                }
            } catch (Exception e) {
                AppLog.error("KMQS", "[file] Error=" + e.getMessage());
                e.printStackTrace();
            }
        }

        // Every path ends with a non-null reply. For example, a well-formed request with cmd
        // "PAUSE" matches no branch, leaves resp null, and is answered with an error carrying its
        // seq and "PAUSE".
        if (resp == null) {
            resp = KmqServiceHelper.buildErrorResponse(baseBean.getSeq(), baseBean.getCmd());
        }
        AppLog.debug("KMQS", "[file] resp => " + resp);
        return KmqMessages.encodeResponse(packet, resp);
    }

    @Override
    public int OnFileCallback(String sFilePath, String sBody, String sHead, int nBodyOffset, int nFileOffset) {
        // The file path, body, head and offsets are not inspected; only the cancelled flag decides
        // the result.
        if(cancelled) return 1;
        return 0;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    // 对端请求传输文件
    public String handleStartTransfer(String json) {
        // Returns null for a missing or malformed body, which OnCmdCallback turns into an error
        // reply.
        String rspStr = null;
        RequestStartTransferBean bean = JsonUtil.fromJson(json, RequestStartTransferBean.class);
        if(bean == null || bean.getData() == null){
            AppLog.error("KMQS", "[processStartTransfer] Invalid START_TRANSFER");
            return rspStr;
        }

        String absTmpPath = null;
        // The callback's string return encodes three outcomes, mapped below. With no callback set,
        // absTmpPath stays null and the answer is always "error".
        if(callback != null) absTmpPath = callback.startTransfer(bean, bean.getData().getVersion());

        ResponseStartTransferBean reply = new ResponseStartTransferBean();
        reply.setSeq(bean.getSeq());
        reply.setCmd(bean.getCmd());
        reply.setAct("response");

        ResponseStartTransferData data = new ResponseStartTransferData();
        if(absTmpPath != null){
            // The sentinel is compared with equals, so only that exact string signals
            // cancellation. Any other non-null string is treated as the temporary path.
            if("<__error__:cancel>".equals(absTmpPath)){
                data.setResult("cancel");
            }else{
                data.setResult("ok");
                data.setTmpPath(absTmpPath);
            }
        }else{
            data.setResult("error");
        }
        reply.setData(data);
        rspStr = JsonUtil.toJson(reply);
        return rspStr;
    }

    // 对端请求结束传输文件
    public String handleEndTransfer(String json) {
        String rspStr = null;
        RequestEndTransferBean bean = JsonUtil.fromJson(json, RequestEndTransferBean.class);
        if(bean == null || bean.getData() == null){
            AppLog.error("KMQS", "[processStartTransfer] Invalid END_TRANSFER");
            return rspStr;
        }

        // Defaults to false, so a missing callback produces result "error".
        boolean result = false;
        // Passes the peer's figures through unchanged, in this parameter order: file count, done
        // count, image count, video count, elapsed time, total size, transferred size, thumbnail
        // file name.
        if(callback != null) result = callback.endTransfer(bean.getData().getDevName(), bean.getData().getDevIdentify()
                , bean.getData().getNumOfFile(), bean.getData().getNumOfDone(), bean.getData().getNumOfImage()
                , bean.getData().getNumOfVideo(), bean.getData().getCostTime(), bean.getData().getTotalSize()
                , bean.getData().getTransferedSize(), bean.getData().getThumbFile());
        ResponseCommonBean reply = new ResponseCommonBean();
        reply.setSeq(bean.getSeq());
        reply.setCmd(bean.getCmd());
        reply.setAct("response");

        ResponseCommonBean.DataBean data = new ResponseCommonBean.DataBean();
        data.setResult(result ? "ok" : "error");
        reply.setData(data);
        rspStr = JsonUtil.toJson(reply);
        return rspStr;
    }

    // 对端请求检查是否已经传输该文件
    public String handleCheckTransferFile(String json) {
        String rspStr = null;
        RequestTransferFileBean bean = JsonUtil.fromJson(json, RequestTransferFileBean.class);
        if(bean == null || bean.getData() == null){
            AppLog.error("KMQS", "[processIgnoreTransferFile] Invalid IGNORE_TRANSFER_FILE");
            return rspStr;
        }

        // Left null when no callback is set. That yields result "fail" and exists false, and
        // leaves the CRC data unset.
        FileCheckResult checkFileResult = null;
        if(callback != null) checkFileResult = callback.checkTransferFile(bean);

        ResponseCheckTransferFileBean reply = new ResponseCheckTransferFileBean();
        reply.setSeq(bean.getSeq());
        reply.setCmd(bean.getCmd());
        reply.setAct("response");

        ResponseCheckTransferFileBean.DataBean data = new ResponseCheckTransferFileBean.DataBean();
        if(checkFileResult != null){
            data.setResult(checkFileResult.getResult());
            data.setExists(checkFileResult.isExists());
            data.setCrcData(checkFileResult.getCrcData());
        }else{
            data.setResult("fail");
            data.setExists(false);
        }
        reply.setData(data);
        rspStr = JsonUtil.toJson(reply);
        return rspStr;
    }

    // 对端请求忽略当前文件
    public String handleIgnoreTransferFile(String json) {
        String rspStr = null;
        RequestTransferFileBean bean = JsonUtil.fromJson(json, RequestTransferFileBean.class);
        if(bean == null || bean.getData() == null){
            AppLog.error("KMQS", "[processIgnoreTransferFile] Invalid IGNORE_TRANSFER_FILE");
            return rspStr;
        }

        // FAILED is the default, so a missing callback still produces a definite result.
        OperationOutcome result = OperationOutcome.FAILED;
        if(callback != null) result = callback.ignoreTransferFile(bean.getData().getDevName(), bean.getData().getDevIdentify()
                , bean.getData().getIndex(), bean.getData().getFileName(), bean.getData().getFileType(), bean.getData().getFileSize());

        ResponseCommonBean reply = new ResponseCommonBean();

        reply.setSeq(bean.getSeq());
        reply.setCmd(bean.getCmd());
        reply.setAct("response");


        ResponseCommonBean.DataBean data = new ResponseCommonBean.DataBean();
        // The outcome's getValue string becomes the reply's result field.
        data.setResult(result.getValue());
        reply.setData(data);
        rspStr = JsonUtil.toJson(reply);
        return rspStr;
    }
}
