/*
 * Implements IProgressCtrl by forwarding isStop to a wrapped object through reflection. getMethod
 * resolves a public method by name and parameter types, or returns null. methodInvokeForReturn
 * invokes that method and logs any exception. It yields null when the method or the instance is
 * null or when the call throws.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.db;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ProgressCtrlAdapter implements IProgressCtrl {
    private static final String TAG = "ProgressCtrlAdapter";
    private Object mInstance = null;

    public ProgressCtrlAdapter(Object obj){
        mInstance = obj;
    }

    private Method getMethod(String methodname, Class ...parameters){
        Class<?> c = null;
        Method method = null;
        if(methodname != null && methodname.length() > 0){
            if(mInstance != null){
                c = mInstance.getClass();
                try {
                    method = c.getMethod(methodname, parameters);
                } catch (NoSuchMethodException e) {
                }
            }
        }
        return method;
    }

    private Object methodInvokeForReturn(Method method, Object ...parameters){
        Object result = null;
        // The instance is checked before the method, so a null instance skips the call even when a
        // Method was found.
        if(mInstance != null){
            if(method != null){
                try {
                    result = method.invoke(mInstance, parameters);
                } catch (IllegalArgumentException e) {
                    Logger.logException(TAG,e);
                } catch (IllegalAccessException e) {
                    Logger.logException(TAG,e);
                } catch (InvocationTargetException e) {
                    Logger.logException(TAG, e);
                } catch(SecurityException e){
                    Logger.logException(TAG, e);
                } catch(Exception e){
                    Logger.logException(TAG, e);
                }
            }
        }
        return result;
    }

    @Override
    public boolean isStop() {
        Method method = getMethod("isStop");
        Object result = methodInvokeForReturn(method);
        // Any null result reads as false, meaning not stopped, whether it comes from a missing
        // method, a null instance or a logged exception. A true from the target's isStop passes
        // straight through.
        return result != null ? (Boolean)result : false;
    }
}
