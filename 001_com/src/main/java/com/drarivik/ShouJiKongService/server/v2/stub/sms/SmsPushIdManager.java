/*
 * Keeps one process-wide last message id and answers whether a given id is newer than it. Callers
 * record the id with setLastId, then compare or check incoming ids against it. The single instance
 * is created lazily on first getInstance call.
 */
package com.drarivik.ShouJiKongService.server.v2.stub.sms;

import com.drarivik.common.utils.LogUtils;

public class SmsPushIdManager {

    public static SmsPushIdManager instance = null;

    /**
     * 使用双重锁，验证是否存在对象，保证是否存在对象、多线程资源共享和访问的唯一性
     */
    public static SmsPushIdManager getInstance() {
    	   if (instance == null) {
               synchronized (SmsPushIdManager.class) {
                   if (instance == null) {
                       instance = new SmsPushIdManager();
                   }
               }
           }
           return instance;
    }
    
    private  SmsPushIdManager() {

    }

    private long lastId = 0;

    public final void setLastId(long lastId) {
        this.lastId = lastId;
    }

    /**
     * @return 0 if equal, -1 if id is greater than lastId, 1 otherwise
     */
    public final int compareWithLastId(long id) {
        if (id == lastId) {
            return 0;
        }
        // Example: with lastId 10, id 12 returns -1 and id 7 returns 1, so a negative result means
        // "newer".
        return id > lastId ? -1 : 1;
    }

    /**
     * @param type		1=intent   其他=db
     * @param id
     * @return
     */
    public final boolean checkNeedPush2(int type, long id) {
    	
    	LogUtils.Logger.info("tag_sms", "SmsDbPUshIdManager checkNeedPush() msgId = " + id + " lastId = " + lastId + " type = " + ((type == 1) ? "intent" : "db"));	

        // The type only changes the log text. The test is strictly greater, so an id equal to
        // lastId returns false.
        return id > lastId;
    }
}
