package com.drarivik.export_jar.framework.file;

import java.util.Vector;

public interface DelMediaQueueManagerImpl {
    /**
     * 删除成功后返回事件
     * @param id
     * @param isSuccess  true 删除成功，false删除失败
     */
    public void returnSuccessDelMedia(Vector<String> id, boolean isSuccess);
}
