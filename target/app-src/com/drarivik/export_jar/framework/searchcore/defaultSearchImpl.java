package com.drarivik.export_jar.framework.searchcore;

import android.content.Context;

import java.net.Socket;

public interface defaultSearchImpl {
    public Object HandleObject(Object obj, Context context);
    public Socket getSocket();
    public int getAction();
    public int getFunCode();
}
