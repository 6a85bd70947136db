package com.drarivik.export_jar.sms;

/**
 * One SMS as the PC sees it: a message to send (number, text, thread, SIM, the PC's own id for
 * it) or one received (sender, name, text, time, thread, message id, SIM).
 */
public class SmsBatch {
    private String phoneNumber;
    private String content;
    private long threadId;
    private int simId = -1;
    private int pcId;
    private String nickname;
    private long recvTime;
    private long msgId;

    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    public String getAddress() { return phoneNumber; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public long getThreadId() { return threadId; }
    public void setThreadId(long threadId) { this.threadId = threadId; }
    public int getSimId() { return simId; }
    public void setSimId(int simId) { this.simId = simId; }
    public int getPcId() { return pcId; }
    public void setPcId(int pcId) { this.pcId = pcId; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public long getRecvTime() { return recvTime; }
    public void setRecvTime(long recvTime) { this.recvTime = recvTime; }
    public long getMsgId() { return msgId; }
    public void setMsgId(long msgId) { this.msgId = msgId; }
}
