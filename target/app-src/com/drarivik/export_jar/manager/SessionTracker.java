package com.drarivik.export_jar.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.apache.mina.core.session.IoSession;

public final class SessionTracker
{
  private static final SessionTracker INSTANCE = new SessionTracker();
  private volatile boolean connected = false;
  private final char[] lock = new char[1];
  private int sessionCount = 0;
  
  public static SessionTracker getInstance()
  {
    return INSTANCE;
  }
  
  public final boolean isConnected()
  {
    return this.connected;
  }
  
  // broadcasts the change only when the last session closes
  public final void onSessionClosed(Context paramContext, IoSession paramIoSession)
  {
    if ((paramContext != null) && (paramIoSession != null))
    {
      synchronized (this.lock)
      {
        this.sessionCount -= 1;
        if (this.sessionCount < 0) {
          this.sessionCount = 0;
        }
        if (this.sessionCount == 0)
        {
          this.connected = false;
          Intent localIntent = new Intent("com.drarivik.ShouJiKong.AndroidDaemon.SessionChanged");
          Bundle localBundle = new Bundle();
          localBundle.putString("session_state", "close");
          localIntent.putExtras(localBundle);
          paramContext.sendBroadcast(localIntent);
        }
      }
    }
  }
  
  // broadcasts the change only when the first session opens
  public final void onSessionOpened(Context paramContext, IoSession paramIoSession)
  {
    if ((paramContext != null) && (paramIoSession != null))
    {
      synchronized (this.lock)
      {
        if (this.sessionCount < 0) {
          this.sessionCount = 0;
        }
        if (this.sessionCount == 0)
        {
          Intent localIntent = new Intent("com.drarivik.ShouJiKong.AndroidDaemon.SessionChanged");
          Bundle localBundle = new Bundle();
          localBundle.putString("session_state", "create");
          localIntent.putExtras(localBundle);
          paramContext.sendBroadcast(localIntent);
        }
        this.connected = true;
        this.sessionCount += 1;
      }
    }
  }
}
