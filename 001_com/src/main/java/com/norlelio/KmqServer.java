/*
 * Wraps the native kmq server through JNI in the same way as KmqClient: a static initializer loads
 * the library and sets mInited, the constructor creates a server handle, and each method passes
 * that handle to a static native function or returns 0x80000007 or FileDescriptor.err when the
 * library is not loaded.
 */
package com.norlelio;

import com.drarivik.transfer.common.utils.log.Logger;

import java.io.FileDescriptor;

public class KmqServer {
    public KmqServer() {
        if (mInited)
            m_kmpServerHandle = CreateKmqServer();
    }

    public int Init() {
        if(!mInited)
        {
            return 0x80000007;
        }
        return InitImp(m_kmpServerHandle);
    }

    public int UnInit() {
        if(!mInited)
        {
            return 0x80000007;
        }
        return UnInitImp(m_kmpServerHandle);
    }

    public int AddCallback(String str, IkmqCallback cb) {
        if(!mInited)
        {
            return 0x80000007;
        }
        return AddCallbackImp(m_kmpServerHandle, str, cb);
    }

    public int DeleteCallback(IkmqCallback cb) {
        if(!mInited)
        {
            return 0x80000007;
        }
        return DeleteCallbackImp(m_kmpServerHandle, cb);
    }

    public FileDescriptor GetNotifySocket() {
        if(!mInited)
        {
        	return FileDescriptor.err;
        }
        return GetNotifySocketImp(m_kmpServerHandle);
    }
    
    /**
     * Declared before the static block, so its false initializer runs first and a successful load
     * then sets it true.
     */
    public static boolean mInited = false;
    
    private int m_kmpServerHandle = 0;
    
    static {
        try {
            System.loadLibrary("kmq");
            mInited = true;
        } catch (Throwable e) {
            mInited = false;
            Logger.error("JNIMsg", "ERROR: Failed to load kmq library");
        }
    }
    
    /**
     * These natives are static and take the handle as an argument, unlike KmqClient's instance
     * natives.
     */
    private static native int CreateKmqServer();
    
    private static native int InitImp(int handle);
    
    private static native int UnInitImp(int handle);
    
    private static native int AddCallbackImp(int handle, String str, IkmqCallback cb);
    
    private static native int DeleteCallbackImp(int handle, IkmqCallback cb);
    
    private static native FileDescriptor GetNotifySocketImp(int handle);
}
