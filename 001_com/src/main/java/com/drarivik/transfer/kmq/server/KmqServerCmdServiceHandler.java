/*
 * Answers command requests that arrive on the "cmd_service" channel of a KmqServer and produces
 * JSON replies. OnCmdCallback decodes the packet and rejects requests that lack seq, act, cmd or
 * device identity or whose act is not "request". It routes the four known commands to handler
 * methods, which parse the JSON into a bean, ask the FileServiceCallback listener for a decision
 * and echo seq and cmd back with act "response". Callers set the listener and call
 * registerCallback before requests arrive; without a listener the handlers answer with default
 * results. Any path that produces no reply text ends in an error response.
 */
package com.drarivik.transfer.kmq.server;

import com.drarivik.transfer.kmq.bean.ResponseGetTempPathData;
import android.text.TextUtils;

import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.kmq.AcceptResult;
import com.drarivik.transfer.kmq.CmdPacket;
import com.drarivik.transfer.kmq.KmqServiceHelper;
import com.drarivik.transfer.kmq.KmqMessages;
import com.drarivik.transfer.kmq.bean.RequestBaseBean;
import com.drarivik.export_jar.framework.server.http.bean.RequestBaseOldBean;
import com.drarivik.transfer.kmq.bean.RequestSendFileAckBean;
import com.drarivik.transfer.kmq.bean.ResponseCommonBean;
import com.drarivik.transfer.kmq.bean.ResponseGetTempPathBean;
import com.drarivik.transfer.kmq.bean.ResponseSendFileAckBean;
import com.drarivik.transfer.kmq.task.KmqServerTask;
import com.drarivik.transfer.transfer.connection.ActiveDevice;
import com.drarivik.transfer.transfer.connection.ConnectionManager;
import com.drarivik.transfer.transfer.utils.JsonUtil;
import com.norlelio.KmqServer;
import com.norlelio.SimpleKmqCallback;

public class KmqServerCmdServiceHandler extends SimpleKmqCallback {

    private KmqServer server;

    private FileServiceCallback listener = null;

    /**
     * Each construction starts a KmqServerTask thread as a side effect, independent of
     * registerCallback.
     */
    public KmqServerCmdServiceHandler(KmqServer kmqServer){
        server = kmqServer;

        new Thread(new KmqServerTask()).start();
    }

    public void setListener(FileServiceCallback l)
    {
        listener =  l;
    }

    public void registerCallback(){
        // Nothing is routed to OnCmdCallback until this registration; the name matches the one
        // CmdClient's stub targets.
        server.AddCallback("cmd_service", this);
    }

    @Override
    public String OnCmdCallback(String requestStr) {
        String responseStr = null;

        // The same packet is handed to encodeResponse at the end, so the reply is encoded against
        // the request it answers.
        CmdPacket packet = KmqMessages.parseRequest(requestStr);
        
        Logger.error("KMQS","[cmd] OnCmdCallback req => " +packet.getRequestJson());

        RequestBaseBean requestBase = packet.getRequestBean();

        // An undecodable request gets an error reply with null seq and cmd, since neither can be
        // read.
        if (requestBase == null) {

            Logger.error("KMQS","[cmd] Invalid Request");
            responseStr = KmqServiceHelper.buildErrorResponse((String) null, (String) null);
        }else if (TextUtils.isEmpty(requestBase.getSeq())
                || TextUtils.isEmpty(requestBase.getAct())
                || TextUtils.isEmpty(requestBase.getCmd())
                || TextUtils.isEmpty(requestBase.getDevIdentity())) {

            Logger.error("KMQS","[cmd] Missing seq/act/cmd/identity");
            responseStr = KmqServiceHelper.buildErrorResponse(requestBase.getSeq(), requestBase.getCmd());
        } else if (!requestBase.getAct().equals("request")) {

            // Only act "request" is served; any other act value, such as "response", gets an error
            // reply.
            Logger.error("KMQS","[cmd] Not request");
            responseStr = KmqServiceHelper.buildErrorResponse(requestBase.getSeq(), requestBase.getCmd());
        }else if (requestBase.getCmd().equals("GET_TEMP_PATH")) {

            responseStr =  handleGetTempPath(packet.getRequestJson());
        }else if (requestBase.getCmd().equals("SEND_FILE_ACK")) {

            responseStr = handleSendFileAck(packet.getRequestJson());
        }else if (requestBase.getCmd().equals("CANCEL_SEND_FILE_ACK")) {

            responseStr = handleCancelSendFileAck(packet.getRequestJson());
        } else if (requestBase.getCmd().equals("CANCEL_TRANSFER")) {
           
        	responseStr = handleCancelTransfer(packet.getRequestJson());
        } else {
            // Commands not named above reach this branch; even with a matching identity no handler
            // sets responseStr, so the check at the end still answers with an error.
            ActiveDevice activeDevice = ConnectionManager.getInstance().getActiveDevice();

            if (activeDevice == null) {

                Logger.error("KMQS", "[cmd] Not active device found");
        		// With no active device the reply carries null seq and cmd, unlike the
        		// identity-mismatch reply below.
        		responseStr = KmqServiceHelper.buildErrorResponse((String) null, (String) null);
            }
            else if (!requestBase.getDevIdentity().equals(activeDevice.getIdentity())) {

                Logger.error("KMQS", "[cmd] Invalid Identity!!! validIdentity=" + activeDevice.getIdentity());
            	
            	responseStr = KmqServiceHelper.buildErrorResponse(requestBase.getSeq(), requestBase.getCmd());
            }        	
        }
        
        // Also catches handlers that returned null because their JSON lacked a data object.
        if (responseStr == null) {
        
        	responseStr = KmqServiceHelper.buildErrorResponse(requestBase.getSeq(), requestBase.getCmd());
        }

        Logger.error("KMQS","[cmd] resp => " +responseStr);

		return KmqMessages.encodeResponse(packet, responseStr);
    }
    
    /**
     * Returns null when the request has no data, which OnCmdCallback turns into an error reply;
     * otherwise the result is "ok" with the listener's path, or "error" when the listener is
     * absent or returns null.
     */
    public String handleGetTempPath(String requestStr)
    {
    	String retPath = null;
        RequestBaseOldBean requestBase = JsonUtil.fromJson(requestStr, RequestBaseOldBean.class);

        if (requestBase == null || requestBase.getData() == null){
            Logger.error("KMQS","[processGetTempPath] Invalid GET_TEMP_PATH");
        }else {
            if (listener != null){
                retPath = listener.prepareTmpPath(requestBase.getData().getDevName(), requestBase.getData().getDevName());
            }

            //response to client
            {
                ResponseGetTempPathBean response = new ResponseGetTempPathBean();
                response.setSeq(requestBase.getSeq());
                response.setCmd(requestBase.getCmd());
                response.setAct("response");
                ResponseGetTempPathData data = new ResponseGetTempPathData();
                if (retPath != null) {
                    data.setResult("ok");
                    data.setTmpPath(retPath);
                }else {
                    data.setResult("error");
                }

                response.setData(data);
                return JsonUtil.toJson(response);
            }
        }

        return null;
    }

    /**
     * Defaults to WAIT when no listener is set. The reply reports status "idle" and sends the
     * listener's AcceptResult as its string value, which CmdClient.sendFileAck maps back with
     * AcceptResult.fromValue.
     */
    public String handleSendFileAck(String requestStr)
    {
    	RequestSendFileAckBean requestBase = JsonUtil.fromJson(requestStr, RequestSendFileAckBean.class);

        if (requestBase == null || requestBase.getData() == null){
            
        	Logger.error("KMQS","[processSendFileAck] Invalid SEND_FILE_ACK");
        }else {
        	
            AcceptResult retval = AcceptResult.WAIT;
            if (listener != null){

                retval = listener.onStartTransferRecord(
                        requestBase.getData().getDevName(),
                        requestBase.getData().getDevIdentify(),
                        requestBase.getData().getTaskId(),
                        requestBase.getData().getVersion(),
                        requestBase.getData().getNumOfImage(),
                        requestBase.getData().getNumOfVideo(),
                        requestBase.getData().getNumOfAudio(),
                        requestBase.getData().getNumOfApp(),
                        requestBase.getData().getNumOfDocument(),
                        requestBase.getData().getNumOfOther(),
                        requestBase.getData().getThumbFile(),
                        requestBase.getData().getTotalFileSize());
            }

            ResponseSendFileAckBean response = new ResponseSendFileAckBean();
            response.setSeq(requestBase.getSeq());
            response.setCmd(requestBase.getCmd());
            response.setAct("response");
            ResponseSendFileAckBean.DataBean data = new ResponseSendFileAckBean.DataBean();
            data.setResult(retval.getValue());
            data.setStatus("idle");

            response.setData(data);
            return JsonUtil.toJson(response);
        }

        return null;
    }
    
    /**
     * Answers "ok" only when the listener exists and onDeviceConnected returns true for the
     * sender's name and identity; a missing listener yields "error".
     */
    public String handleCancelSendFileAck(String requestStr)
    {
    	boolean isSuccess = false;
        RequestBaseOldBean requestBase = JsonUtil.fromJson(requestStr, RequestBaseOldBean.class);

        if (requestBase == null || requestBase.getData() == null){
           
        	Logger.error("KMQS","[processCancelSendFileAck] Invalid CANCEL_SEND_FILE_ACK");
        } else {
        	
            if(listener!=null){
            	
                isSuccess = listener.onDeviceConnected(requestBase.getData().getDevName(), requestBase.getData().getDevIdentify());
            }

            ResponseCommonBean response = new ResponseCommonBean();
            response.setSeq(requestBase.getSeq());
            response.setCmd(requestBase.getCmd());
            response.setAct("response");
            ResponseCommonBean.DataBean data = new ResponseCommonBean.DataBean();
            String result = isSuccess?"ok":"error";           
            data.setResult(result);
            
            response.setData(data);
            return JsonUtil.toJson(response);
        }

        return null;
    }
    
    /**
     * Same shape as handleCancelSendFileAck but consults onDeviceDisconnected;
     * CmdClient.sendCancelTransfer treats "ok" in any case as success.
     */
    public String handleCancelTransfer(String requestStr)
    {
    	boolean isSuccess = false;
        RequestBaseOldBean requestBase = JsonUtil.fromJson(requestStr, RequestBaseOldBean.class);

        if (requestBase == null || requestBase.getData() == null){
            
        	Logger.error("KMQS","[processCancelTransfer] Invalid CANCEL_TRANSFER");
        } else {
            if(listener!=null){
                isSuccess = listener.onDeviceDisconnected(requestBase.getData().getDevName(), requestBase.getData().getDevIdentify());
            }

            ResponseCommonBean response = new ResponseCommonBean();
            response.setSeq(requestBase.getSeq());
            response.setCmd(requestBase.getCmd());
            response.setAct("response");
            ResponseCommonBean.DataBean data = new ResponseCommonBean.DataBean();
            if(isSuccess){           
            	data.setResult("ok");
            }else{
            	data.setResult("error");
            }
            response.setData(data);

            return JsonUtil.toJson(response);
        }

        return null;
    }
}
