/*
 * Exposes an object of an unknown class as IAppStat by calling its public getters and setters of
 * the same names through reflection in BeanBaseAdapter. Getters return null or 0 when nothing is
 * wrapped, the method is missing or the call fails; setters do nothing in those cases. Methods are
 * looked up again on every call.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

import java.lang.reflect.Method;

/**
 * AppStat对象适配器
 */
public class AppStatAdapter extends BeanBaseAdapter implements IAppStat {

    public AppStatAdapter(Object instance) {
        super(instance);
    }

    @Override
    public String getPackageName() {
        Object retVal = methodInvokeForReturn(getMethod("getPackageName"));
        // Only null is screened here, not the type. A non-null result is cast straight to String,
        // so this relies on the wrapped getter returning that type.
        return (retVal != null) ? (String) retVal : null;
    }

    @Override
    public void setPackageName(String packageName) {
        Method method = getMethod("setPackageName", String.class);
        methodInvokeForVoid(method, packageName);
    }

    @Override
    public int getRunTimes() {
        Object retVal = methodInvokeForReturn(getMethod("getRunTimes"));
        // A reflected int getter returns a boxed Integer, which this cast unboxes; null becomes 0.
        return (retVal != null) ? (Integer) retVal : 0;
    }

    @Override
    public void setRunTimes(int runTimes) {
        Method method = getMethod("setRunTimes", int.class);
        methodInvokeForVoid(method, runTimes);
    }

    @Override
    public long getTotalTime() {
        Object retVal = methodInvokeForReturn(getMethod("getTotalTime"));
        // The cast expects a boxed Long, so the wrapped getTotalTime must return long; null gives
        // 0.
        return (retVal != null) ? (Long) retVal : 0;
    }

    @Override
    public void setTotalTime(long totalTime) {
        Method method = getMethod("setTotalTime", long.class);
        // long.class has to match the wrapped setter's parameter exactly, since getMethod finds
        // methods by exact signature. A setter taking int or Long would not be found, and the call
        // would be skipped.
        methodInvokeForVoid(method, totalTime);
    }

    @Override
    public String getName() {
        Object retVal = methodInvokeForReturn(getMethod("getName"));
        return (retVal != null) ? (String) retVal : null;
    }

    @Override
    public void setName(String name) {
        Method method = getMethod("setName", String.class);
        methodInvokeForVoid(method, name);
    }

    @Override
    public long getBeginTime() {
        Object retVal = methodInvokeForReturn(getMethod("getBeginTime"));
        return (retVal != null) ? (Long) retVal : 0;
    }

    @Override
    public void setBeginTime(long beginTime) {
        Method method = getMethod("setBeginTime", long.class);
        methodInvokeForVoid(method, beginTime);
    }

    @Override
    public long getRunOneTime() {
        Object retVal = methodInvokeForReturn(getMethod("getRunOneTime"));
        return (retVal != null) ? (Long) retVal : 0;
    }

    @Override
    public void setRunOneTime(long runOneTime) {
        Method method = getMethod("setRunOneTime", long.class);
        methodInvokeForVoid(method, runOneTime);
    }

    @Override
    public String getVerCode() {
        Object retVal = methodInvokeForReturn(getMethod("getVerCode"));
        return (retVal != null) ? (String) retVal : null;
    }

    @Override
    public void setVerCode(String verCode) {
        Method method = getMethod("setVerCode", String.class);
        methodInvokeForVoid(method, verCode);
    }

    @Override
    public long getRunDate() {
        Object retVal = methodInvokeForReturn(getMethod("getRunDate"));
        return (retVal != null) ? (Long) retVal : 0;
    }

    @Override
    public void setRunDate(long runDate) {
        Method method = getMethod("setRunDate", long.class);
        methodInvokeForVoid(method, runDate);
    }

    @Override
    public long getFirstTime() {
        Object retVal = methodInvokeForReturn(getMethod("getFirstTime"));
        return (retVal != null) ? (Long) retVal : 0;
    }

    @Override
    public void setFirstTime(long firstTime) {
        Method method = getMethod("setFirstTime", long.class);
        methodInvokeForVoid(method, firstTime);
    }

    @Override
    public long getDate() {
        Object retVal = methodInvokeForReturn(getMethod("getDate"));
        return (retVal != null) ? (Long) retVal : 0;
    }

    @Override
    public void setDate(long date) {
        // Does the same lookup and call as the other setters, in one statement.
        methodInvokeForVoid(getMethod("setDate", long.class), date);
    }

    /**
     * Returns an int, not a boolean. The wrapped isStarApp is cast to Integer, and null maps to 0.
     */
    @Override
    public int isStarApp() {
        Object retVal = methodInvokeForReturn(getMethod("isStarApp"));
        return (retVal != null) ? (Integer) retVal : 0;
    }

    @Override
    public void setIsStarApp(int isStarApp) {
        // int.class means the wrapped setter must take a primitive int to be found.
        methodInvokeForVoid(getMethod("setIsStarApp", int.class), isStarApp);
    }

    @Override
    public int isSystemApp() {
        Object retVal = methodInvokeForReturn(getMethod("isSystemApp"));
        return (retVal != null) ? (Integer) retVal : 0;
    }

    @Override
    public void setIsSystemApp(int isSystemApp) {
        methodInvokeForVoid(getMethod("setIsSystemApp", int.class), isSystemApp);
    }
}
