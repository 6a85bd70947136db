/*
 * Sends file-transfer control commands to a peer over the "cmd_service" channel and turns the JSON
 * replies into results. One lazily built instance owns the gateway stub. sendFile hands paths
 * straight to that stub, and sendFileAck makes a blocking call through a client the caller passes
 * in. The three IP-addressed methods send asynchronously, then block the calling thread on a
 * CmdWaiter until the callback fires or the timeout passes. Each command carries a fresh random
 * UUID as seq, and a reply is accepted only when it echoes that seq and has err 0.
 */
package com.drarivik.transfer.kmq.cmd;

import android.text.TextUtils;

import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.kmq.AcceptResult;
import com.drarivik.transfer.kmq.ResponseCallback;
import com.drarivik.transfer.kmq.KmqClientStub;
import com.drarivik.transfer.kmq.KMQClient;
import com.drarivik.transfer.kmq.KmqMessages;
import com.drarivik.transfer.kmq.bean.ResponseCancelTransferBean;
import com.drarivik.transfer.kmq.bean.ResponseGetTempPathBean;
import com.drarivik.transfer.kmq.bean.ResponseSendFileAckBean;
import com.drarivik.transfer.transfer.utils.JsonUtil;
import com.norlelio.KmqClient;

import java.util.UUID;

import org.apache.http.conn.util.InetAddressUtils;

public class CmdClient extends KmqMessages {
	/**
	 * Volatile so the double-checked locking in getInstance never hands another thread a reference
	 * to a partially constructed client.
	 */
	private static volatile CmdClient instance = null;
    private KmqClientStub gateway = null;    

    public static CmdClient getInstance()
    {
        // The first null check skips locking once the instance exists; the second, inside the
        // lock, stops two threads that both saw null from each building a client.
        if (instance == null) {
            synchronized (CmdClient.class) {
                if (instance == null) {
                	instance = new CmdClient();
                }
            }
        }

        return instance;
    }
    
	private CmdClient()
    {
        // Uses the same "cmd_service" name under which KmqServerCmdServiceHandler registers
        // itself.
        gateway = new KmqClientStub("cmd_service");
    }
	
	/**
	 * Checks only the two paths; ip is passed to the stub unchecked. Either path being empty
	 * yields ERROR_UNKNOWN without any transfer being attempted.
	 */
	public KmqClient.KMQ_RESULT sendFile(String ip, String localPath, String remotePath)
    {
        KmqClient.KMQ_RESULT result;
        if (TextUtils.isEmpty(localPath) || TextUtils.isEmpty(remotePath)) {
            Logger.warn("KMQFile", "[sendFile] Disconnect or Invalid parameters!");
            result = KmqClient.KMQ_RESULT.ERROR_UNKNOWN;
        } else {
            Logger.debug("KMQFile", "[sendFile] localPath:" + localPath + ", remotePath:" + remotePath);

            result = gateway.sendFile(ip, localPath, remotePath);

            Logger.debug("KMQFile", "[sendFile] result => " +result);
        }

        return result;
    }
	
	/**
	 * Synchronous variant: the command goes through the gateway argument, not the singleton's
	 * stub, and the raw reply is appended to response when one is given. Returns FAILED if the
	 * reply is unparsable, lacks seq, echoes a different seq, reports a nonzero err or has no
	 * data.result; otherwise the result string is mapped by AcceptResult.fromValue.
	 */
	public AcceptResult sendFileAck(KMQClient gateway,
								 String taskId,
								 int nImg,
								 int nVideo,
								 int nAudio,
								 int nApp,
								 int nDoc,
								 int nOther,
								 String thumb,
								 long totalSize,
								 StringBuilder response)
    {        
        // A fresh UUID per call lets the reply be matched to this exact request.
        String seq = UUID.randomUUID().toString();
                
        String requestJson = buildSendFileAck(seq, taskId, nImg, nVideo, nAudio, nApp, nDoc, nOther, thumb, totalSize);
                
        Logger.debug("KMQCmd","[sendFileACK] req => "+ requestJson);
                
        String responseStr = gateway.sendCommand(requestJson, true);
        
        Logger.debug("KMQCmd","[sendFileACK] resp => "+ responseStr);
        
        // Appended before parsing, so the caller sees the raw reply even when it is rejected
        // below.
        if (response != null) {
        	response.append(responseStr);
        }
        
        ResponseSendFileAckBean resp = JsonUtil.fromJson(responseStr, ResponseSendFileAckBean.class);
                
        if (resp != null && resp.getSeq()!= null) {
        	if (!resp.getSeq().equals(seq)) {
        		Logger.error("KMQCmd","[sendFileACK] Invalid Seq!!!");
        			
        		return AcceptResult.FAILED;
        	}
        				
        	if (resp.getErr() != 0) {
        		Logger.error("KMQCmd","[sendFileACK] err="+ resp.getErr());
        		
        		return AcceptResult.FAILED;
        	}
        			
        	String result = resp.getData() != null ? resp.getData().getResult() : null;
        	if (result != null) {
        		return AcceptResult.fromValue(result);
        	}

        }

        Logger.error("KMQCmd","[sendFileACK] Invalid response!");
        return AcceptResult.FAILED;		
    }
	
	/**
	 * Returns null without sending anything when ip is empty or not a dotted IPv4 address, for
	 * example "fe80::1"; otherwise returns the holder's value once the wait ends.
	 */
	public AcceptResult sendCancelFileAck(String ip)
    {
		AcceptResult result = null;

        if (!TextUtils.isEmpty(ip) && InetAddressUtils.isIPv4Address(ip)) {
            final String seq = UUID.randomUUID().toString();

            String requestJson = buildCancelSendFileAck(seq);
            
            Logger.debug("KMQCmd","[sendCancelFileACK] req => "+ requestJson);
            
            // Created before sending, so a callback that arrives before waitForResponse still sets
            // the waiter's flag and the wait returns at once.
            final CmdWaiter waiter = new CmdWaiter(this);
            // Seeded with FAILED; the callback overwrites it only for a matching seq, err 0 and
            // one of the five known result strings, so anything else, including a timeout, yields
            // FAILED.
            final ResultHolder<AcceptResult> holder = new ResultHolder<AcceptResult>(this, AcceptResult.FAILED);

            gateway.sendCmdAsync(ip, requestJson, new ResponseCallback(){

				@Override
				public void onResponse(String responseStr) {
					Logger.debug("KMQCmd","[sendCancelFileACK] resp => "+ responseStr);
               
										
                    ResponseSendFileAckBean resp = JsonUtil.fromJson(responseStr, ResponseSendFileAckBean.class);
                    
                    if (resp != null && resp.getSeq()!= null) {
                    	if (!resp.getSeq().equals(seq)) {
                    		Logger.error("KMQCmd","[sendCancelFileACK] Invalid Seq!!!");
                    	} else {
                			if (resp.getErr() != 0) {
                				Logger.error("KMQCmd","[sendCancelFileACK] err="+ resp.getErr());
                			} else {
                				String result = resp.getData() != null ? resp.getData().getResult() : null;
                				if (result != null ) {
                					// Mapped by hand rather than through AcceptResult.fromValue;
                					// an unlisted string such as "ok" leaves FAILED in place.
                					if (result.equals("wait")) {
                						holder.value = AcceptResult.WAIT;
                					} else if (result.equals("trust")) {
                						holder.value = AcceptResult.TRUST;
                					} else if (result.equals("allow")) {
                						holder.value = AcceptResult.ALLOW;
                					} else if (result.equals("deny")) {
                						holder.value = AcceptResult.DENY;
                					} else if (result.equals("timeout")) {
                						holder.value = AcceptResult.TIMEOUT;
                					}
                				}
                			}
                    	}
                    }

					// Called on every path, rejected replies included, so the caller is released
					// at once instead of sitting out the timeout.
					waiter.notifyWaiter();
				}
            });
            
            // Block until the callback fires or 30 seconds pass
            waiter.waitForResponse(30000L);

            result = holder.value;
        }
		
        return result;
    }
	
	/**
	 * Returns null for an empty or non-IPv4 ip, a timeout, a mismatched seq, a nonzero err or a
	 * reply without data.tmpPath; a usable path goes through KmqMessages.normalizePath first.
	 */
	public String sendGetTempPath (String ip)
    {		
		String result = null;
		
        if (!TextUtils.isEmpty(ip) && InetAddressUtils.isIPv4Address(ip)) {
            final String seq = UUID.randomUUID().toString();

            String requestJson = buildGetTempPath(seq);
            
            Logger.debug("KMQCmd","[sendGetTempPath] req => "+ requestJson);
            
            final CmdWaiter waiter = new CmdWaiter(this);
            final ResultHolder<String> holder = new ResultHolder<String>(this, null);

            gateway.sendCmdAsync(ip, requestJson, new ResponseCallback(){

				@Override
				public void onResponse(String responseStr) {
					Logger.debug("KMQCmd","[sendGetTempPath] resp => "+ responseStr);
          
                    ResponseGetTempPathBean resp = JsonUtil.fromJson(responseStr, ResponseGetTempPathBean.class);
                    
                    if (resp != null && resp.getSeq() != null) {
                    	if (!resp.getSeq().equals(seq)) {
                    		Logger.error("KMQCmd","[sendGetTempPath] Invalid Seq!!!");
                    		holder.value = null;
                    	} else {
                    		if (resp.getErr() != 0) {
                    			Logger.error("KMQCmd","[sendGetTempPath] err="+ resp.getErr());
                    			holder.value = null;
                    		} else {
                    			if (resp.getData() != null)
                    			{
                    				if (resp.getData().getTmpPath() != null) {                    				
                    					holder.value = KmqMessages.normalizePath(resp.getData().getTmpPath());
                    				}
                    			}
                    		}                   		
                    	}
                    					
                    }else {
                    	Logger.error("KMQCmd","[sendGetTempPath] Invalid response!");
                    }

					waiter.notifyWaiter();
				}
            });
            
            // Same bounded wait as in sendCancelFileAck; on timeout the holder still holds its
            // initial null.
            waiter.waitForResponse(30000L);

            result = holder.value;
        }
		
        return result;
    }
	
	/**
	 * True only when a reply with the matching seq and err 0 carries a data.result equal to "ok"
	 * in any letter case, e.g. "OK"; every other outcome, including an invalid ip or a timeout,
	 * gives false.
	 */
	public boolean sendCancelTransfer(String ip)
    {
		boolean result = false;

        if (!TextUtils.isEmpty(ip) && InetAddressUtils.isIPv4Address(ip)) {
            final String seq = UUID.randomUUID().toString();

            String requestJson = buildCancelTransfer(seq);
            
            Logger.debug("KMQCmd","[sendCancelTransfer] req => "+ requestJson);
            
            final CmdWaiter waiter = new CmdWaiter(this);
            final ResultHolder<Boolean> holder = new ResultHolder<Boolean>(this, false);

            gateway.sendCmdAsync(ip, requestJson, new ResponseCallback(){

				@Override
				public void onResponse(String responseStr) {
                    Logger.debug("KMQCmd","[sendCancelTransfer] resp => "+ responseStr);
               
                    ResponseCancelTransferBean resp = JsonUtil.fromJson(responseStr, ResponseCancelTransferBean.class);
                                     
                    if (resp != null && resp.getSeq() != null) {
                    	if (!resp.getSeq().equals(seq)) {
                    		Logger.error("KMQCmd","[sendCancelTransfer] Invalid Seq!!!");
                    		holder.value = false;
                    	} else {
                    		if (resp.getErr() != 0) {
                    			Logger.error("KMQCmd","[sendCancelTransfer] err="+ resp.getErr());
                    			holder.value = false;
                    		} else {
                    			if (resp.getData() != null)
                    			{
                    				if (resp.getData().getResult() != null) {
                    					holder.value = resp.getData().getResult().equalsIgnoreCase("ok");
                    				}
                    			}
                    		}
                    	}                    					
                    }else {
                    	Logger.error("KMQCmd","[sendCancelTransfer] Invalid response!");
                    }

					waiter.notifyWaiter();
				}
            });
            
            waiter.waitForResponse(30000L);

            result = holder.value;
        }
		
        return result;
    }
}
