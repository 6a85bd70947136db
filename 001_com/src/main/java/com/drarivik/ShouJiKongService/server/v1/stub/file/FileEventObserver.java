package com.drarivik.ShouJiKongService.server.v1.stub.file;

import android.content.Context;
import android.os.FileObserver;

import com.drarivik.ShouJiKongService.core.media.FileAdapter;
import com.drarivik.common.utils.log.Logger;

import java.io.File;

/**
 * 文件系统事件观察者
 */
public final class FileEventObserver extends FileObserver
{
    private Context context;

    @Override
    public final void onEvent(int event, String path)
    {
        switch (event)
        {
            case FileObserver.MOVED_FROM:
            {
                break;
            }
            case FileObserver.MOVED_TO:
            {
                break;
            }
            case FileObserver.CREATE:
            {
                break;
            }
            case FileObserver.DELETE:
            {
                break;
            }
            default:
            {
                return;
            }
        }
        Logger.debug("fileobserver", "registerFilePath event:" + event + " path:" + path);
        FileAdapter.getInstance().handleRequest(context,null,null,0,20485);
    }

    protected FileEventObserver()
    {
        super((File) null);
    }
}
