/*
 * Presents an object of an unknown class as IGameBoxBean by forwarding getters and setters through
 * reflection, returning 0 or null when a read fails. clone reads the three fields once into a
 * GameBoxBean and keeps that copy for every later call.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

import java.lang.reflect.Method;

/**
 * GameBoxBean对象适配器
 */
public class GameBoxBeanAdapter extends BeanBaseAdapter implements IGameBoxBean {

    /**
     * Filled on the first clone call and never refreshed, so later setter calls on the adapter
     * don't change it.
     */
    private IGameBoxBean convertedBean = null;

    public GameBoxBeanAdapter(Object instance) {
        super(instance);
    }

    @Override
    public void setPkname(String pkName) {
        Method method = getMethod("setPkname", String.class);
        methodInvokeForVoid(method, pkName);
    }

    @Override
    public String getPkname() {
        Object retValue = methodInvokeForReturn(getMethod("getPkname"));
        return (retValue instanceof String) ? (String) retValue : null;
    }

    @Override
    public void setType(int type) {
        Method method = getMethod("setType", int.class);
        methodInvokeForVoid(method, type);
    }

    @Override
    public int getType() {
        Object retValue = methodInvokeForReturn(getMethod("getType"));
        return (retValue instanceof Integer) ? (Integer) retValue : 0;
    }

    @Override
    public void setMemorySize(int memorySize) {
        Method method = getMethod("setMemorySize", int.class);
        methodInvokeForVoid(method, memorySize);
    }

    @Override
    public int getMemorySize() {
        Object retValue = methodInvokeForReturn(getMethod("getMemorySize"));
        return (retValue instanceof Integer) ? (Integer) retValue : 0;
    }

    @Override
    public IGameBoxBean clone() {
        // Example: with no wrapped object, the new GameBoxBean starts with -1 for type and memory
        // size. The setters then store the getters' fallback of 0, so the copy holds null, 0, 0.
        if (null == convertedBean) {
            convertedBean = new GameBoxBean();
            convertedBean.setPkname(getPkname());
            convertedBean.setType(getType());
            convertedBean.setMemorySize(getMemorySize());
        }
        return convertedBean;
    }

}
