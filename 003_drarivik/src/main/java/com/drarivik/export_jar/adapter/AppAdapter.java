package com.drarivik.export_jar.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.drarivik.export_jar.datamanager.AppDBManager;
import com.drarivik.export_jar.framework.searchcore.DataManager;
import com.drarivik.export_jar.framework.server.tcp.CTcpSocketWrapper;
import com.drarivik.export_jar.util2.AppLog.Logger;
import com.drarivik.export_jar.util2.CommonFun;
import com.drarivik.export_jar.util2.HeartbeatSender;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

import org.json.JSONObject;

public final class AppAdapter
  implements DataManager.HandleDataListener
{
  private static AppAdapter instance = null;
  private static byte[] lock = new byte[0];

  public static AppAdapter getInstance()
  {
    if (instance == null)
    {
      synchronized (lock)
      {
        if (instance == null)
        {
          instance = new AppAdapter();
        }
      }
    }
    return instance;
  }

  public final boolean dispatchRequest(Context paramContext, Object paramObject, Socket paramSocket, int paramInt1, int paramInt2)
  {
    switch (paramInt1)
    {
    default:
      return true;
    case 0:
      Logger.info("AppAdapter", "AppAdapter.GET_APP_LIST_ALL.............");
      new AppDBManager().handleData(paramContext, this, null, paramSocket, 0, paramInt2);
      return true;
    case 1:
      Logger.info("AppAdapter", "AppAdapter.GET_APP_IMAGE.............");
      new AppDBManager().handleData(paramContext, this, paramObject, paramSocket, 1, paramInt2);
      return true;
    case 2:
      Logger.info("AppAdapter", "AppAdapter.DEL_SYSTEM_APP.............");
      new AppDBManager().handleData(paramContext, this, paramObject, paramSocket, 2, paramInt2);
      return true;
    case 3:
      Logger.info("AppAdapter", "AppAdapter.MOVE_APP.............");
      new AppDBManager().handleData(paramContext, null, paramObject, paramSocket, 3, paramInt2);
      return true;
    case 4:
      Logger.info("AppAdapter", "AppAdapter.Get_App_Signature.........");
      new AppDBManager().handleData(paramContext, this, paramObject, paramSocket, 4, paramInt2);
      return true;
    case 5:
      Logger.info("AppAdapter", "AppAdapter.APP_INSTALL.........");
      new AppDBManager().handleData(paramContext, this, paramObject, paramSocket, 5, paramInt2);
      return true;
    case 6:
      Logger.info("AppAdapter", "AppAdapter.APP_UNINSTALL.........");
      new AppDBManager().handleData(paramContext, this, paramObject, paramSocket, 6, paramInt2);
      return true;
    case 7:
      Logger.info("AppAdapter", "AppAdapter.GET_APP_LIST_NORMAL.............");
      new AppDBManager().handleData(paramContext, this, null, paramSocket, 7, paramInt2);
      return true;
    case 8:
      Logger.info("AppAdapter", "AppAdapter.GET_APP_LIST_SYSTEM.............");
      new AppDBManager().handleData(paramContext, this, null, paramSocket, 8, paramInt2);
      return true;
    case 9:
   
      Logger.info("AppAdapter", "APPAdapter.APP_GET_PACKAGE_INFO........");
      new AppDBManager().handleData(paramContext, this, paramObject, paramSocket, 9, paramInt2);
      
      return true;
    }
  }

  @Override
  public final void onResult(int paramInt1, int paramInt2, Object paramObject, Socket paramSocket)
  {
    try
    {
      switch (paramInt1)
      {
      case 0:	/*GET_APP_LIST_ALL*/
        CTcpSocketWrapper.send(paramSocket, 12289, (JSONObject)paramObject);
        Logger.info("AppAdapter", "AppDBManager.GET_APP_LIST_ALL onresult.............");
        break;
      case 9:	/*APP_GET_PACKAGE_INFO*/ 
      {
        if (paramObject != null) {
          JSONObject jsonObj = (JSONObject) paramObject;
          if (jsonObj != null) {
            CTcpSocketWrapper
                .send(paramSocket,
                    12305,
                    jsonObj);
          }
        }
        break;
      }
      default:
        break;
      case 1://GET_APP_IMAGE
        Drawable localDrawable = (Drawable)paramObject;
        if (localDrawable != null && paramSocket != null)
        {
          byte[] data = new byte[CommonFun.getPngSize(CommonFun.drawableToBitmap(localDrawable))];
          CommonFun.writeBitmap(data, 0, CommonFun.drawableToBitmap(localDrawable));
          CommonFun.sendBytes(paramSocket, paramInt2, data);
          CommonFun.sendCommand(paramSocket, 16383);
        }
        break;
      case 2:/*DEL_SYSTEM_APP*/
      {
        JSONObject jsonObj = (JSONObject) paramObject;
        HeartbeatSender hbs = HeartbeatSender.getInstance();
        if (jsonObj != null) {
          byte[] bytes = null;
          String param = jsonObj.toString();
          if (param != null) {
            try {
              bytes = param.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
            }
            if (bytes != null) {
              hbs.enqueue(12306, bytes.length,
                bytes);
            }
          }
        }
        Logger.info("AppAdapter", "AppDBManager.APP_SYS_DELE onresult.............");
        break;
      }
      case 4:/**Get_App_Signature*/ 
        if (paramObject != null)
        {
          CommonFun.sendBytes(paramSocket, 12293, (byte[])paramObject);
        }
        else
        {
          CommonFun.sendHeader(paramSocket, 4094, 0);
        }
        break;
      case 7:  /*GET_APP_LIST_NORMAL*/
        JSONObject localJSONObject1 = (JSONObject)paramObject;
        CTcpSocketWrapper.send(paramSocket, 12297, localJSONObject1);
        Logger.info("AppAdapter", "AppDBManager.GET_APP_LIST_NORMAL onresult.............");
        break;
      case 8: /*GET_APP_LIST_SYSTEM*/
        JSONObject localJSONObject2 = (JSONObject)paramObject;
        CTcpSocketWrapper.send(paramSocket, 12304, localJSONObject2);
        Logger.info("AppAdapter", "AppDBManager.GET_APP_LIST_SYSTEM onresult.............");
        break;
      }
    }
    catch (Exception localException1)
    {
      Logger.error("AppAdapter", localException1.toString());
    }
    finally
    {
      if (paramSocket != null)
      {
        try {
          paramSocket.close();
          Logger.info("AppAdapter", "appAdapter test socket connetct state!");
          Logger.info("AppAdapter", "appAdapter mSocket.isClosed:" + paramSocket.isClosed() + " isConnected：" + paramSocket.isConnected());
        } catch (IOException e1) {
          Logger.info("AppAdapter", e1.toString());
        }
      }
    }
  }
}
