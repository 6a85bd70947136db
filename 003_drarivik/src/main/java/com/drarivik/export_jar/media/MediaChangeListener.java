/*
 * Handles the end of an image scan for BitmapDecoder, based on its actionType. For add types 24580
 * and 24581, it forwards the scan's ids, statuses and paths to sendAddResults. It then appends
 * each image id to the shared BitmapDecoder.idBuffer and saves the buffer under the "id"
 * preference. For 24578 it sends the stored info for each id.
 */
package com.drarivik.export_jar.media;

import java.util.ArrayList;
import java.util.Vector;

import com.drarivik.export_jar.datamanager.prefs.ExportPrefs;

/**
 * 图片扫描监听器
 * 
 */
class MediaChangeListener implements ScanListener {
    final BitmapDecoder owner;
    // 操作类型(add or delete or update)
    private int actionType;
    public final String tag;

    public MediaChangeListener(BitmapDecoder owner) {
        this.owner = owner;
        tag = MediaChangeListener.class.getSimpleName();
        // The constructor sets the add type, and no code here changes it, so the add branch is the
        // one that runs.
        actionType = 24580;
    }

    /**
     * 扫描完成时回调
     * 
     */
    @Override
    public final void onScanFinished(MediaFileScanner _scanner) {
        Vector<Long> ids = _scanner.getIds();
        Vector<Integer> statuses = _scanner.getStatuses();
        ArrayList<String> paths = _scanner.getPaths();

        if (this.actionType == 24580
                || this.actionType == 24581) {
            this.owner.sendAddResults(this.actionType, ids, statuses, paths);

            try {
                // 获取已保存的id记录
                String path = ExportPrefs
                        .get("id", "");
                // 如果存在
                if (path.length() > 0) {
                    // The stored record replaces the buffer. When nothing is stored, new ids are
                    // appended to whatever idBuffer already holds.
                    BitmapDecoder.idBuffer = new StringBuffer(ExportPrefs.get(
                            "id", ""));
                }

                // 将添加过的写入配置文件
                for (int i = 0; i < ids.size(); i++) {
                    Long id = ids.get(i);
                    ImageInfo2 info = this.owner.getImageInfo(id);
                    // Each entry is written as imageId followed by ":". For example, a stored
                    // "12:" with image ids 15 and 16 becomes "12:15:16:". A missing ImageInfo2
                    // throws here, which stops the loop early.
                    BitmapDecoder.idBuffer.append(info.imageId + ":");
                }
            } catch (Exception e) {
                return;
            } finally {
                // The buffer is saved in finally, so the ids appended before an exception are
                // still saved.
                ExportPrefs.put("id",
                        BitmapDecoder.idBuffer.toString());
            }
        } else if (this.actionType == 24578) {
            // 以ID删除图片
            for (int i = 0; i < ids.size(); i++) {
                if (i != -1) {
                    ImageInfo2 info = this.owner.getImageInfo(ids.get(i));
                    if (info != null) {
                        BitmapDecoder.sendImageInfo(this.actionType, info);
                    }
                }
            }
        }
    }
}
