/*
 * Serves four SMS commands over a network session: list, send, delete and mark read. getInstance
 * lazily creates one shared instance, and register stores the Context and claims the four codes.
 * Each reply copies the request's header and wraps a result object with
 * ResponseBuilder.jsonResult(true, ...). JSON errors are caught, so the reply still goes out,
 * carrying whatever fields were put before the failure. Send, delete and mark read return null for
 * requests whose data type is not JSON.
 */
package com.drarivik.export_jar.manager;

import android.content.Context;

import com.drarivik.export_jar.net_core.CMsgHandler;
import com.drarivik.export_jar.net_core.CMsgPackage;
import com.drarivik.export_jar.sms.SmsBatch;
import com.drarivik.export_jar.sms.SmsOperator;
import com.drarivik.export_jar.util.ThreadIdUtil;
import com.drarivik.export_jar.util2.ResponseBuilder;
import com.drarivik.pcservice.PcServiceDispatcher;

import org.apache.mina.core.session.IoSession;
import org.json.JSONException;
import org.json.JSONObject;

public final class SmsCommandHandler
  implements ReplyHandler
{
  /**
   * Public and mutable; getInstance creates it on the first call while holding the class lock.
   */
  public static SmsCommandHandler INSTANCE = null;
  public Context context = null;
  /**
   * register iterates these codes, and getReply2 switches on the same four.
   */
  private final short[] cmdCodes = { CMsgPackage.CMD_GET_SMS, CMsgPackage.CMD_SND_SMS, CMsgPackage.CMD_DEL_SMS, CMsgPackage.CMD_READED_SMS };
  
  private SmsCommandHandler() {}
  
  public static synchronized SmsCommandHandler getInstance()
  {
    if (INSTANCE == null) {
      INSTANCE = new SmsCommandHandler();
    }
    return INSTANCE;
  }
  
  /**
   * Marks one message read using only msg_id; the thread_id value is read but not kept. The
   * integer from SmsOperator.markRead is returned under "result".
   */
  private static CMsgPackage replySmsMarkRead(Context paramContext, CMsgPackage paramCMsgPackage)
  {
    CMsgPackage localCMsgPackage = null;
    if ((paramContext != null) && (paramCMsgPackage != null) && (paramCMsgPackage.getDataType() == CMsgPackage.DataType.JSON))
    {
      JSONObject localJSONObject1 = new JSONObject();
      localCMsgPackage = new CMsgPackage();
      localCMsgPackage.setMsgHeadCmd(paramCMsgPackage.getMsgHeadCmd());
      localCMsgPackage.setMsgHeadSeq(paramCMsgPackage.getMsgHeadSeq());
      localCMsgPackage.setMsgHeadVer(paramCMsgPackage.getMsgHeadVer());
      try
      {
        JSONObject localJSONObject2 = paramCMsgPackage.getJsonData();
        String str1 = "";
        if (localJSONObject2.has("thread_id")) {
          localJSONObject2.getString("thread_id");
        }
        // When msg_id is absent, ThreadIdUtil.parseId receives the empty string.
        int i = SmsOperator.markRead(paramContext, ThreadIdUtil.parseId(localJSONObject2.has("msg_id") ? localJSONObject2.getString("msg_id") : str1), 0);
        PcServiceDispatcher.getInstance().reportSmsFunUseNum(253);
        localJSONObject1.put("result", i);
      }
      catch (JSONException localJSONException) {}
      // Outside the try, so a JSONException still produces a reply, one whose object lacks
      // "result".
      localCMsgPackage.setJsonData(ResponseBuilder.jsonResult(true, localJSONObject1));
    }
    return localCMsgPackage;
  }
  
  /**
   * Copies each optional key present in the request into an SmsBatch and returns
   * SmsOperator.send's outcome under "result". A sim_id or pc_id that is not an integer makes
   * getInt throw, which skips the send.
   */
  private static CMsgPackage replySmsSend(Context paramContext, CMsgPackage paramCMsgPackage)
  {
    CMsgPackage localCMsgPackage = null;
    if ((paramContext != null) && (paramCMsgPackage != null) && (paramCMsgPackage.getDataType() == CMsgPackage.DataType.JSON))
    {
      JSONObject localJSONObject1 = new JSONObject();
      localCMsgPackage = new CMsgPackage();
      localCMsgPackage.setMsgHeadCmd(paramCMsgPackage.getMsgHeadCmd());
      localCMsgPackage.setMsgHeadSeq(paramCMsgPackage.getMsgHeadSeq());
      localCMsgPackage.setMsgHeadVer(paramCMsgPackage.getMsgHeadVer());
      if (paramCMsgPackage.getDataType() == CMsgPackage.DataType.JSON)
      {
        try
        {
          JSONObject localJSONObject2 = paramCMsgPackage.getJsonData();
          SmsBatch localSmsBatch = new SmsBatch();
          if (localJSONObject2.has("phonenum")) {
            localSmsBatch.setPhoneNumber(localJSONObject2.getString("phonenum"));
          }
          if (localJSONObject2.has("content")) {
            localSmsBatch.setContent(localJSONObject2.getString("content"));
          }
          if (localJSONObject2.has("thread_id"))
          {
            String str = localJSONObject2.getString("thread_id");
            // The thread id is sent as a string and converted with ThreadIdUtil.parseId before it
            // is stored in the batch.
            localSmsBatch.setThreadId(ThreadIdUtil.parseId(str));
          }
          if (localJSONObject2.has("sim_id")) {
            localSmsBatch.setSimId(localJSONObject2.getInt("sim_id"));
          }
          if (localJSONObject2.has("pc_id")) {
            localSmsBatch.setPcId(localJSONObject2.getInt("pc_id"));
          }
          localJSONObject1.put("result", SmsOperator.send(paramContext, localSmsBatch));
        }
        catch (JSONException localJSONException) {}
        localCMsgPackage.setJsonData(ResponseBuilder.jsonResult(true, localJSONObject1));
      }
    }
    return localCMsgPackage;
  }
  
  /**
   * Deletes by msg_id alone, defaulting to the empty string when the key is absent. The count or
   * status from SmsOperator.delete is returned under "result".
   */
  private static CMsgPackage replySmsDeleteStatus(Context paramContext, CMsgPackage paramCMsgPackage)
  {
    CMsgPackage localCMsgPackage = null;
    if ((paramContext != null) && (paramCMsgPackage != null) && (paramCMsgPackage.getDataType() == CMsgPackage.DataType.JSON))
    {
      JSONObject localJSONObject1 = new JSONObject();
      localCMsgPackage = new CMsgPackage();
      localCMsgPackage.setMsgHeadCmd(paramCMsgPackage.getMsgHeadCmd());
      localCMsgPackage.setMsgHeadSeq(paramCMsgPackage.getMsgHeadSeq());
      localCMsgPackage.setMsgHeadVer(paramCMsgPackage.getMsgHeadVer());
      try
      {
        JSONObject localJSONObject2 = paramCMsgPackage.getJsonData();
        String str1 = "";
        if (localJSONObject2.has("thread_id")) {
          str1 = localJSONObject2.getString("thread_id");
        }
        String str2 = "";
        if (localJSONObject2.has("msg_id")) {
          str2 = localJSONObject2.getString("msg_id");
        }
        long l = ThreadIdUtil.parseId(str2);
        ThreadIdUtil.parseId(str1);
        int i = SmsOperator.delete(paramContext, l);
        PcServiceDispatcher.getInstance().reportSmsFunUseNum(254);
        localJSONObject1.put("result", i);
      }
      catch (JSONException localJSONException) {}
      localCMsgPackage.setJsonData(ResponseBuilder.jsonResult(true, localJSONObject1));
    }
    return localCMsgPackage;
  }
  
  /**
   * Dispatches on the command code; a null request or an unrecognised code yields null.
   */
  @Override
  public final CMsgPackage getReply2(short paramShort, IoSession paramIoSession, CMsgPackage paramCMsgPackage)
  {
    CMsgPackage localCMsgPackage = null;
    if (paramCMsgPackage != null)
    {
      switch (paramShort)
      {
      case CMsgPackage.CMD_GET_SMS:
        // Needs a registered context; without one the list command returns null.
        if ((this.context != null) && (paramCMsgPackage != null))
        {
          JSONObject localJSONObject1 = new JSONObject();
          localCMsgPackage = new CMsgPackage();
          localCMsgPackage.setMsgHeadCmd(paramCMsgPackage.getMsgHeadCmd());
          localCMsgPackage.setMsgHeadSeq(paramCMsgPackage.getMsgHeadSeq());
          localCMsgPackage.setMsgHeadVer(paramCMsgPackage.getMsgHeadVer());
          try
          {
            // The list comes from SmsOperator.list and is stored under "sms_list"; if put throws,
            // the reply carries an empty object.
            localJSONObject1.put("sms_list", SmsOperator.list(this.context));
          }
          catch (JSONException localJSONException) {}
          JSONObject localJSONObject2 = ResponseBuilder.jsonResult(true, localJSONObject1);
          ResponseBuilder.jsonResult(true, localJSONObject2);
          localCMsgPackage.setJsonData(localJSONObject2);
        }
        break;
      case CMsgPackage.CMD_DEL_SMS:
        localCMsgPackage = replySmsDeleteStatus(this.context, paramCMsgPackage);
        break;
      case CMsgPackage.CMD_SND_SMS:
        localCMsgPackage = replySmsSend(this.context, paramCMsgPackage);
        break;
      case CMsgPackage.CMD_READED_SMS:
        localCMsgPackage = replySmsMarkRead(this.context, paramCMsgPackage);
        break;
      default:
        break;
      }
    }
    return localCMsgPackage;
  }
  
  /**
   * Unlike the device-info handler, this requires both the context and the handler to be non-null
   * before storing or registering anything.
   */
  public final void register(Context paramContext, CMsgHandler paramCMsgHandler)
  {
    if ((paramContext != null) && (paramCMsgHandler != null))
    {
      this.context = paramContext;
      short[] arrayOfShort = this.cmdCodes;
      int i = arrayOfShort.length;
      for (int j = 0; j < i; j++) {
        paramCMsgHandler.registerCmdCallback(arrayOfShort[j], this);
      }
    }
  }
}
