package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

/**
 * One topic of a ranking list (TopicRankTask): its id and tag, the pictures in three sizes, and
 * where the top-ten list shows it.
 */
public class TopicBean {

    /** A HEADER entry only marks a section and is not clickable. */
    public enum BEAN_TYPE {
        NORMAL, HEADER
    }

    public BEAN_TYPE beanType = BEAN_TYPE.NORMAL;
    public int id;
    public int tagId;
    public String tagName;
    public String smallPic;
    public String midPic;
    public String bigPic;
    public int rank;
    public int pid;
    public int type;
    public int position;

    public int getId() {
        return id;
    }

    public int getTopicId() {
        return id;
    }
}
