package com.drarivik.transfer.transfer.mainactivities.localmedia.business;

import com.drarivik.transfer.common.utils.log.Logger;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

public abstract class MediaScanner {
    private static final String TAG = "MediaScanner";

    /**
     * Appends subdirectories of file to subDirs depth-first, descending while the depth stays
     * below targetMaxDepth. At the last level each child is kept without descending into it.
     * Example: depths 0 and 1 give every listed child.
     */
    public void getSubDirs(File file, final List<File> subDirs, final int currDepth, final int targetMaxDepth) {
        if (file.exists() && currDepth < targetMaxDepth) {
            File[] files = file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname != null && pathname.isDirectory();
                }
            });
            if (files != null) {
                for (File f : files) {
                    if (f != null) {
                        subDirs.add(f);
                        Logger.debug(TAG, "[getSubFiles] subDir=" + f.getAbsolutePath());
                        int nextDepth = currDepth + 1;
                        Logger.debug(TAG,"[getSubFiles] nextDepth="+nextDepth);
                        if(nextDepth >= targetMaxDepth){
                            continue;
                        }else {
                            getSubDirs(f, subDirs, nextDepth, targetMaxDepth);
                        }
                    }
                }
            }
        }
    }
}
