/*
 * Holds the wrapped object and the reflection helpers every adapter here uses. getMethod looks up
 * a public method by name and exact parameter types, and the two invoke helpers call it either for
 * a result or for its effect. Each helper logs and swallows any Exception and then returns null or
 * does nothing, so failures never reach callers as exceptions.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppLog.Logger;

import java.lang.reflect.Method;

public abstract class BeanBaseAdapter {

    private final static String TAG = "BeanBaseAdapter";

    protected Object instance = null;

    protected BeanBaseAdapter(Object instance) {
        this.instance = instance;
    }

    public Object getInstance() {
        return instance;
    }

    protected Method getMethod(String method, Class<?>... p) {
        Method ret = null;
        if (null != instance) {
            Class<? extends Object> clz = instance.getClass();
            try {
                ret = clz.getMethod(method, p);
            } catch (Exception e) {
                Logger.log(TAG, e);
            }
        }
        return ret;
    }

    protected Object methodInvokeForReturn(Method m, Object... args) {
        Object ret = null;
        if (null != m && instance != null) {
            try {
                ret = m.invoke(instance, args);
            } catch (Exception e) {
                Logger.log(TAG, e);
            }
        }
        return ret;
    }

    /**
     * Takes a single argument, which Java wraps into a one-element array for invoke, so only
     * one-parameter setters can be called this way. A null argument is passed on as one null
     * value.
     */
    protected void methodInvokeForVoid(Method m, Object args) {
        if (null != m && instance != null) {
            try {
                m.invoke(instance, args);
            } catch (Exception e) {
                Logger.log(TAG, e);
            }
        }
    }
}
