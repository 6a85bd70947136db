/*
 * Implements RootListener by forwarding the callback to a wrapped object of unknown type through
 * reflection. getMethod resolves a public method by name and parameter types, and returns null for
 * an empty name, a null instance or a missing method. methodInvokeForVoid then calls that method
 * and does nothing when it is null.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.root.core.RootListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RootListenerAdapter implements RootListener {
    private static final String TAG = "RootListenerAdapter";
    private Object mInstance = null;

    public RootListenerAdapter(Object instance){
        mInstance = instance;
    }

    /**
     * Class.getMethod also finds public methods inherited from superclasses, but never non-public
     * ones.
     */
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

    /**
     * Every exception from the call is logged and swallowed, including one thrown inside the
     * target, so the listener never propagates errors to its caller.
     */
    private void methodInvokeForVoid(Method method, Object ...parameters){
        if(method != null){
            if(mInstance != null){
                try {
                    method.invoke(mInstance, parameters);
                } catch (IllegalArgumentException e) {
                    Logger.logException(TAG,e);
                } catch (IllegalAccessException e) {
                    Logger.logException(TAG,e);
                } catch (InvocationTargetException e) {
                    Logger.logException(TAG, e);
                }catch(SecurityException e){
                    Logger.logException(TAG, e);
                } catch(Exception e){
                    Logger.logException(TAG, e);
                }
            }
        }
    }
    @Override
    public void onRootListener(int rootType) {
        // The lookup runs on each callback and needs a public onRootListener(int) that takes a
        // primitive int parameter.
        methodInvokeForVoid(getMethod("onRootListener",int.class),rootType);
    }
}
