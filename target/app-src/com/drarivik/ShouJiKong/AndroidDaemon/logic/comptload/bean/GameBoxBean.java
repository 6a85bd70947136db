package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

/**
 * GameBoxBean对象
 */
public class GameBoxBean implements IGameBoxBean {

    public String PKname;
    public int Type;
    public int MemorySize;

    /**
     * Type and MemorySize start at -1. GameBoxBeanAdapter getters fall back to 0, so a default
     * bean can be told apart from one copied after failed reads.
     */
    public GameBoxBean() {
        PKname = null;
        Type = -1;
        MemorySize = -1;
    }

    public GameBoxBean(String packageName, int type, int memory) {
        this.PKname = packageName;
        this.Type = type;
        this.MemorySize = memory;
    }

    @Override
    public void setPkname(String pkName) {
        this.PKname = pkName;
    }

    @Override
    public String getPkname() {
        return this.PKname;
    }

    @Override
    public void setType(int type) {
        this.Type = type;
    }

    @Override
    public int getType() {
        return this.Type;
    }

    @Override
    public void setMemorySize(int memorySize) {
        this.MemorySize = memorySize;
    }

    @Override
    public int getMemorySize() {
        return this.MemorySize;
    }

    /**
     * Field-by-field copy. PKname is an immutable String, so the copy shares nothing mutable with
     * this bean.
     */
    @Override
    public GameBoxBean clone() {
        GameBoxBean bean = new GameBoxBean();
        bean.PKname = this.PKname;
        bean.Type = this.Type;
        bean.MemorySize = this.MemorySize;
        return bean;
    }

}
