/*
 * Wraps the native kmq client library through JNI: the static initializer loads the library and
 * sets mInited, the constructor then creates a native client handle, and each public method passes
 * that handle to a private native call. When the library failed to load, every wrapper except
 * TestCallback returns a fixed error value instead of calling native code. PutFile also turns the
 * native result string into a KMQ_RESULT value.
 */
package com.norlelio;

import com.drarivik.transfer.common.utils.log.Logger;

import java.io.FileDescriptor;

public class KmqClient {
    /** Result of PutFile. */
    public enum KMQ_RESULT { OK, ERROR_UNKNOWN, ERROR_OPEN, ERROR_GET_SIZE, ERROR_READ, ERROR_WRITE, ERROR_TIMEOUT, ERROR_CANCEL }

    /**
     * The native handle is created only when the library loaded; otherwise it stays 0 and is never
     * passed on, because each wrapper checks mInited first.
     */
    public KmqClient() {
        if (mInited)
            m_kmpClientHandle = CreateKmqClient();
    }


    public int StartService(String name, String arg) {
        if(!mInited)
        {
            // Error code returned by every int-returning wrapper here when the kmq library is not
            // loaded.
            return 0x80000007;
        }
        return StartServiceImp(m_kmpClientHandle, name, arg);
    }

    public int StopService(String name) {
        if(!mInited)
        {
            return 0x80000007;
        }
        return StopServiceImp(m_kmpClientHandle, name);
    }

    /** Stops the file the service is sending now; the peer is told it was cancelled. */
    public int CancelTransferFile(String name) {
        if(!mInited)
        {
            return 0x80000007;
        }
        return CancelTransferFileImp(m_kmpClientHandle, name);
    }

    public String SendCmd(String arg) {
        if(!mInited)
        {
            // String-returning wrappers report the not-loaded case as text starting with
            // __error__, the same prefix PutFile checks for native errors.
            return "__error__:0x8000007";
        }
        return SendCmdImp(m_kmpClientHandle, arg);
    }

    public String GetFile(String arg, String localPath) {
        if(!mInited)
        {
            return "__error__:0x8000007";
        }
        return GetFileImp(m_kmpClientHandle, arg, localPath);
    }


    public static String toKmqResultString(KMQ_RESULT result) {
        if (result == KMQ_RESULT.OK)
            return "OK";
        else if (result == KMQ_RESULT.ERROR_UNKNOWN)
            return "ERROR_UNKNOWN";
        else if (result == KMQ_RESULT.ERROR_OPEN)
            return "ERROR_OPEN";
        else if (result == KMQ_RESULT.ERROR_GET_SIZE)
            return "ERROR_GET_SIZE";
        else if (result == KMQ_RESULT.ERROR_READ)
            return "ERROR_READ";
        else if (result == KMQ_RESULT.ERROR_WRITE)
            return "ERROR_WRITE";
        else if (result == KMQ_RESULT.ERROR_TIMEOUT)
            return "ERROR_TIMEOUT";
        else if (result == KMQ_RESULT.ERROR_CANCEL)
            return "ERROR_CANCEL";

        // Reached for a null argument, since it matches none of the comparisons above.
        return "ERROR_UNKNOWN";
    }

    /**
     * "0" means OK, the listed "__error__:0x.." codes map to their enum values, and anything else,
     * including null, becomes ERROR_UNKNOWN.
     */
    public KMQ_RESULT PutFile(String arg, String localPath) {
        // Null marks a result not yet recognised; the check after the branches turns it into
        // ERROR_UNKNOWN.
        KMQ_RESULT retResult = null;
        if(!mInited)
        {
            retResult = KMQ_RESULT.ERROR_UNKNOWN;
            return retResult;
        }
        String result = PutFileImp(m_kmpClientHandle, arg, localPath);
        if (result != null) {
            if (result.startsWith("__error__")) {
                // Codes are compared as exact strings, so "__error__:0x0b" would not match 0xb;
                // the code 0x11 is counted as OK, like "0".
                if (result.equals("__error__:0x1"))
                    retResult = KMQ_RESULT.ERROR_OPEN;
                else if (result.equals("__error__:0x2"))
                    retResult = KMQ_RESULT.ERROR_GET_SIZE;
                else if (result.equals("__error__:0x3"))
                    retResult = KMQ_RESULT.ERROR_READ;
                else if (result.equals("__error__:0x4"))
                    retResult = KMQ_RESULT.ERROR_WRITE;
                else if (result.equals("__error__:0xa"))
                    retResult = KMQ_RESULT.ERROR_TIMEOUT;
                else if (result.equals("__error__:0xb"))
                    retResult = KMQ_RESULT.ERROR_CANCEL;
                else if (result.equals("__error__:0x11"))
                    retResult = KMQ_RESULT.OK;
            } else if (result.equals("0")) {
                retResult = KMQ_RESULT.OK;
            }
        }
        // null or unrecognised native result
        if (retResult == null) {
            // Example: a native result of "__error__:0x5" matches no branch, is logged here, and
            // PutFile returns ERROR_UNKNOWN.
            Logger.warn("KTransfer", "[PutFile] Unknown result => " + result);
            retResult = KMQ_RESULT.ERROR_UNKNOWN;
        }

        return retResult;
    }

    public int SetCallback(IkmqCallback callback) {
        if(!mInited)
        {
            return 0x80000007;
        }
        return SetCallbackImp(m_kmpClientHandle, callback);
    }

    public String GetServiceState(String name, String arg) {
        if(!mInited)
        {
            return "__error__:0x8000007";
        }
        return GetServiceStateImp(m_kmpClientHandle, name, arg);
    }

    public FileDescriptor GetNotifySocket() {
        if(!mInited)
        {
            // FileDescriptor.err, the standard error descriptor, is returned instead of null when
            // the library is missing.
            return FileDescriptor.err;
        }
        return GetNotifySocketImp(m_kmpClientHandle);
    }
    
    /**
     * Its false initializer runs before the static block because it is declared earlier; moving
     * the block above this line would reset the flag after a successful load. It is public and
     * non-final, so other code can also change it.
     */
    public static boolean mInited = false;
    
    /**
     * Handle to the native client, held as an int; 0 until CreateKmqClient runs.
     */
    private int m_kmpClientHandle = 0;
    
    private native int CreateKmqClient();
    
    
    private native int StartServiceImp(int handle, String name, String arg);

    private native int StopServiceImp(int handle, String name);

    private native int CancelTransferFileImp(int handle, String name);

    /**
     * Not guarded by mInited, unlike the other methods; if the library failed to load, calling it
     * throws UnsatisfiedLinkError.
     */
    public native int TestCallback(String str, IkmqCallback cb);
    
    private native String SendCmdImp(int handle, String arg);

    private native String GetFileImp(int handle,String arg, String localPath);
    
    private native String PutFileImp(int handle, String arg, String localPath);
    
    private native int SetCallbackImp(int handle, IkmqCallback cb);
    
    private native String GetServiceStateImp(int handle,String name,String arg);
    
    private native FileDescriptor GetNotifySocketImp(int handle);

    
    static {
        // Throwable is caught so a missing or unloadable library leaves mInited false instead of
        // failing class initialization.
        try {
            System.loadLibrary("kmq");
            mInited = true;
        } catch (Throwable e) {
            mInited = false;
            Logger.error("JNIMsg", "ERROR: Failed to load kmq library");
        }
    }
}
