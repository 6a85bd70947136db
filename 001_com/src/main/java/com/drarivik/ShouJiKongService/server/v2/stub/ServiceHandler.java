package com.drarivik.ShouJiKongService.server.v2.stub;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.drarivik.ShouJiKongService.server.v2.CommandHandler;
import com.drarivik.ShouJiKongService.server.v2.MsgHandler;
import com.drarivik.ShouJiKongService.server.v2.Packet;
import com.drarivik.ShouJiKongService.server.v2.stub.wifi.WifiInfoHelper;
import com.drarivik.common.utils.JsonResults;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.mina.core.session.IoSession;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务启动等操作
 */
public final class ServiceHandler implements CommandHandler {

    private final static ServiceHandler INSTANCE = new ServiceHandler();

    private final short [] versionCommands  = {8195};
    
    private final short [] startCommands    = {8193};

    private Context context                 = null;
    
    public static ServiceHandler getInstance() {

        return INSTANCE;

    }

    public final void register(Context cx, MsgHandler msgHandler)
    {
        if (null == cx || null == msgHandler) {
            return;
        }
        context = cx;
        for (short c : versionCommands)
        {
            msgHandler.registerHandler(c, this);
        }
        for (short c : startCommands) {
            msgHandler.registerCallback(c, this);
        }
        
        WifiInfoHelper.getInstance().setContext(context);
    }

    @Override
    public final Packet handle(short cmd, IoSession session, Packet request) {

        Packet result = null;

        if (null == request) {
            return result;
        }
        
        switch (cmd) {
            case 8195:
                result = getVersion(request);
                break;
            case 8193:
                result = startServiceFromRequest(request);
                break;
            default:
                break;
        }
        return result;
    }

    private ServiceHandler() {}

    /**
     * 从客户端传过来的json里面取得service信息，然后根据包名和类名启动Service
     */
    private Packet startServiceFromRequest(Packet recvMsg) 
    {
        Packet result           = null;
        JSONObject jsResult     = null;
        ComponentName cp        = null;
        if (null != recvMsg) 
        {
            byte [] rawBodyBytes = recvMsg.getRawBody();
            if (null != rawBodyBytes) {
                IntHolder lengthCount = new IntHolder();
                IntHolder version     = readInt(rawBodyBytes, lengthCount);
                IntHolder cmdLen      = readInt(rawBodyBytes, lengthCount);
                IntHolder sequenceLen = readInt(rawBodyBytes, lengthCount);
                IntHolder jsonLen     = readInt(rawBodyBytes, lengthCount);
                IntHolder rawBodyLen  = readInt(rawBodyBytes, lengthCount);
                IntHolder checksum    = readInt(rawBodyBytes, lengthCount);
                if (null != version && null != cmdLen && null != sequenceLen && null != jsonLen && null != rawBodyLen && null != checksum) 
                {
                    //如果这是一个带了json包的数据的话，那么json就是utf8编码的字符串
                    try {
                        JSONObject jo = new JSONObject(new String(rawBodyBytes, version.value + sequenceLen.value, jsonLen.value, "utf-8"));
                        String fullServiceName = jo.optString("service");
                        if (null == fullServiceName) {
                        	return result;
                        }
                        else {
                        	String [] segs = fullServiceName.split("/");
                        	if (segs.length < 2)
                        		return result;
                        	try {
                        		Intent intent = new Intent();
                        		intent.setClassName(segs[0], segs[1]);
                        		cp = context.startService(intent);
                        	}
                        	catch (Exception ex) {
                        		Log.e("", "fullServiceName error");
                        		ex.printStackTrace();
                        	}
                            result = new Packet(recvMsg);
                            result.setCmd(recvMsg.getCmd());
                            result.setSubCmd(recvMsg.getSubCmd());
                            result.setTimeStamp(recvMsg.getTimeStamp());

                            JSONObject resultJson = new JSONObject();
                            try {
                                if (null != cp) {
                                    resultJson.put("result", true);
                                }
                                else {
                                    resultJson.put("result", false);
                                    resultJson.put("error", "");
                                }
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                            
                            jsResult = JsonResults.buildResultWithData(true, resultJson);
                            result.clearJsonFlag();
                            result.setRawBody(buildPacketBytes(jsResult));
                        }
                    } 
                    catch (UnsupportedEncodingException e1) 
                    {
                        e1.printStackTrace();
                    } 
                    catch (JSONException e) 
                    {
                        e.printStackTrace();
                    }
                    
                }
            }
        }
        return result;
    }

    private static Packet getVersion(Packet recvMsg) {
        Packet result = null;
        if (null != recvMsg) {
            result = new Packet(recvMsg);
            result.setCmd(recvMsg.getCmd());
            result.setSubCmd(recvMsg.getSubCmd());
            result.setTimeStamp(recvMsg.getTimeStamp());

            JSONObject jo = new JSONObject();
            try {
                jo.put("version", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            result.setJson(JsonResults.buildResultWithData(true, jo));
        }
        return result;
    }

    private IntHolder readInt(byte [] bytes, IntHolder offset) {
        IntHolder ret = null;
        if (bytes.length > offset.value + 4) {
            ret = new IntHolder();
            for (int i = 0; i < 4; i++) {
                ret.value += (bytes[offset.value + i] & 0xFF) << (3 - i) * 8;
            }
            offset.value += 4;
        }
        return ret;
    }

    private static byte [] buildPacketBytes(JSONObject jo) 
    {
        byte [] data = null;
        byte [] jsonBytes = null;
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bao);
        try 
        {
             //标准头
             dos.writeInt(24);
             dos.writeInt(1);
             dos.writeInt(0);
             if (null != jo) 
             {
                  jsonBytes = jo.toString().getBytes();
                  dos.writeInt(jsonBytes.length);
              } 
             else 
             {
                  dos.writeInt(0);
              }

             dos.writeInt(0);
             dos.writeInt(0);
             //标准包体
             if (null != jsonBytes) 
             {
                  dos.write(jsonBytes);
                  dos.write(0);
              }
             dos.flush();
             bao.flush();
             data = bao.toByteArray();
         } 
        catch (IOException e) {
             e.printStackTrace();
         } 
        finally 
        {
             try {
             dos.close();
             bao.close();
             } catch (IOException e) 
             {
                  e.printStackTrace();
              }
         }
        return data;
     }
}
