/*
 * Answers two commands from a connected client about a home-screen shortcut. One command asks the
 * launcher helper to create a shortcut from a title and URL. The other reports whether the
 * shortcut was made before or is on the desktop now. register stores the Context and binds both
 * command ids in the message dispatcher to the one shared instance, and handle routes each request
 * by its id. Both replies copy the command, sub-command and timestamp from the request so the
 * client can match them. After a create request, a background thread checks the desktop again and
 * sends the outcome as a push, not as a reply.
 */
package com.drarivik.ShouJiKongService.server.v2.stub;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;

import com.drarivik.ShouJiKongService.server.v2.CommandHandler;
import com.drarivik.ShouJiKongService.server.v2.MsgHandler;
import com.drarivik.ShouJiKongService.server.v2.Packet;
import com.drarivik.ShouJiKongService.server.v2.PushHub;
import com.drarivik.common.shortcut.LauncherHelper;
import com.drarivik.common.utils.JsonResults;
import com.drarivik.common.utils.log.Logger;

import org.apache.mina.core.session.IoSession;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduShortcut
  implements CommandHandler {
  /**
   * Created lazily by getInstance, which checks for null once outside a lock on the class and once
   * inside it.
   */
  private static BaiduShortcut instance = null;
  final String tag = BaiduShortcut.class.getSimpleName();

  private final String urlKey = "url";
  private final String titleKey = "title";
  private final String retKey = "ret";
  private final String apkKey = "apk";
  private final String apkVerKey = "apk_ver";
  private final String localKey = "local";
  private final String desktopExistKey = "desktop_exist";
  /**
   * retOkValue and retYesValue are both 1, and retFailValue and retNoValue are both 0, so the
   * client sees the same numbers whichever name the code uses.
   */
  private final int retOkValue = 1;
  private final int retFailValue = 0;
  private final int retYesValue = 1;
  private final int retNoValue = 0;

  /**
   * Set only by register and read by both handlers, so register must run before any command is
   * handled.
   */
  Context context = null;

  /**
   * Ids that register binds to this handler; handle has a case for each one.
   */
  private short[] commandIds={
    4609,
    4611};

  public static BaiduShortcut getInstance()
  {
    if (instance == null) {
      Class localClass = BaiduShortcut.class; 
      synchronized (localClass) {
        if (instance == null) {
          instance = new BaiduShortcut();
        }
      }
    }
    return instance;
  }

  private BaiduShortcut()
  {
  }

  @Override
  public final Packet handle(short command, IoSession session, Packet message)
  {
    Packet reply = null;
    // A null message, or an id not listed below, yields a null reply.
    if (message != null)
      switch (command)
      {
      case 4609:
        Logger.debug(this.tag, "[getReply] cmd => CMD_BAIDU_CREATE_SHORTCUT");
        reply = createShortcut(message);
        break;
      case 4611:
        Logger.debug(this.tag, "[getReply] cmd => CMD_BAIDU_IS_NEED_TO_CREATED_SHORTCUT");
        reply = queryShortcutState(message);
        break;
      }

    return reply;
  }

  public final void register(Context context, MsgHandler msgHandler)
  {
    this.context = context;
    if ((msgHandler != null) && (this.commandIds != null)) {
      short[] arrayOfShort = this.commandIds;
      int i = arrayOfShort.length;
      for (int j = 0; j < i; j++) {
        short command = arrayOfShort[j];
        msgHandler.registerHandler(command, this);
      }
    }
  }

  /**
   * Replies at once with ret set to 1 whatever the launcher call did; the real outcome arrives
   * later as a push from the thread started below.
   */
  private Packet createShortcut(Packet msg) {
    Packet pack = new Packet();
    pack.setCmd(msg.getCmd());
    pack.setSubCmd(msg.getSubCmd());
    pack.setTimeStamp(msg.getTimeStamp());
    
    JSONObject recvObj = msg.getJson();
    
    // optString returns an empty string for a missing key, so title and url are never null here.
    String title = recvObj.optString(this.titleKey);

    String url = recvObj.optString(this.urlKey);
    Logger.debug(this.tag, "[CreateShortcut] Title=" + (title != null ? title : "null"));
    Logger.debug(this.tag, "[CreateShortcut] URL=" + (url != null ? url : "null"));

    LauncherHelper.getInstance();
    LauncherHelper.createShortcut(this.context, title, url);

    JSONObject data = new JSONObject();
    try{
      data.put(this.retKey, retOkValue);
    }catch(JSONException e){
      e.printStackTrace();
    }
    pack.setJson(JsonResults.buildResultWithData(true, data));
    
    // 5秒后检查快捷方式是否已在桌面上，并推送结果
    new Thread(new Runnable() {
      @Override
      public void run() {
          try {
            Logger.debug(tag, "[CreateShortcut] wait for 5s to check shortcut");
            // The five-second wait gives the launcher time to add the shortcut before hasShortcut
            // is asked; an interrupt skips the check, and no push is sent.
            Thread.sleep(5000);
            LauncherHelper.getInstance();
            boolean isExistOnDesktop = LauncherHelper.hasShortcut(context);
            Logger.debug(tag, "[checkShortcut] success => " + isExistOnDesktop);
            
            try {
              Message msg = new Message();
              msg.what = 4;

              JSONObject data = new JSONObject();
              if(isExistOnDesktop){
                data.put(retKey, retYesValue);
              }else{
                data.put(retKey, retNoValue);
              }

              JSONObject result = JsonResults.buildResultWithData(true,data);
              if(result != null){
                // The result goes out as push command 0x1202 (4610), the id between the two
                // request ids, with ret 1 if the shortcut is found and 0 if it is not.
                PushHub.getInstance().pushMessage((short)0x1202,result);
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
            
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        
      }
    }).start();
    return pack;
  }

  private Packet queryShortcutState(Packet msg) {
    Packet pack = new Packet();
    pack.setCmd(msg.getCmd());
    pack.setSubCmd(msg.getSubCmd());
    pack.setTimeStamp(msg.getTimeStamp());

    // A created flag stored earlier in this private preference file counts as created even if the
    // shortcut is gone from the desktop; a missing flag reads as false.
    SharedPreferences preference = context.getSharedPreferences("baidu_popular_shortcut", Context.MODE_PRIVATE);
    boolean isCreatedBefore = preference.getBoolean("created", false);
    Logger.debug(this.tag, "[Check] isCreatedBefore => " + isCreatedBefore);

    LauncherHelper.getInstance();
    boolean isExistOnDesktop = LauncherHelper.hasShortcut(this.context);
    Logger.debug(this.tag, "[Check] isExistOnDesktop => " + isExistOnDesktop);

    JSONObject data = new JSONObject();
    try
    {
      // ret is 1 when either source says yes; for example, created=false with the shortcut on the
      // desktop still gives 1. The local and desktop_exist fields below let the client tell the
      // two cases apart.
      if (isCreatedBefore || isExistOnDesktop){
        data.put(this.retKey, retYesValue);
      }else{
        data.put(this.retKey, retFailValue);
      }

      // The versionCode of this app's own package, looked up through getPackageInfo3.
      data.put(this.apkVerKey, getPackageInfo3(context).versionCode);
      data.put(this.apkKey, true);
      data.put(this.localKey, isCreatedBefore);
      data.put(this.desktopExistKey, isExistOnDesktop);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    
    pack.setJson(JsonResults.buildResultWithData(true, data));
    
    return pack;
  }

  /**
   * Returns null when context is null or the package lookup throws; the error is only printed.
   */
  private static PackageInfo getPackageInfo3(Context context)
  {
    PackageInfo pi = null;
    if (context != null) {
      try {
        pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      }
      catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
      catch (RuntimeException e) {
        e.printStackTrace();
      }
    }
    return pi;
  }
}
