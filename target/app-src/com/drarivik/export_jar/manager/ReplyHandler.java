package com.drarivik.export_jar.manager;

import com.drarivik.export_jar.net_core.CMsgPackage;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.apache.mina.core.session.IoSession;
import org.json.JSONException;

public abstract interface ReplyHandler
{
  public abstract CMsgPackage getReply2(short paramShort, IoSession paramIoSession, CMsgPackage paramCMsgPackage)
    throws IOException, IllegalAccessException, InterruptedException, NoSuchMethodException, InvocationTargetException, JSONException;
}
