/*
 * Holds pending report rows grouped by table and uploads them in one pass through flushCache,
 * using the KInfocReporter singleton. Off Wi-Fi each row is sent alone. On Wi-Fi each row is
 * encoded, its shared header and public-data prefix is cut off, and the rest is joined into
 * batches of just over 3 KB sent with sendBuffered. The pending list is cleared on each flush and
 * the submit time is recorded in InfocPrefs.
 */
package com.drarivik.common.kinfoc;

import android.text.TextUtils;

import com.drarivik.common.CommonHolder;
import com.drarivik.common.utils.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ReportBuffer {
    private static ReportBuffer instance;
    /**
     * Byte size of the header plus public data that getData puts before each row; computed once
     * and kept once positive.
     */
    private int headSize = 0;
    /**
     * Guarded by its own monitor in flushCache, which empties it at the end of each flush.
     */
    private final ArrayList<ReportItem> pendingItems = new ArrayList<ReportItem>(20);

    private ReportBuffer() {
    }

    public static ReportBuffer getInstance() {
        if (instance == null) {
            synchronized (ReportBuffer.class) {
                if (instance == null) {
                    instance = new ReportBuffer();
                }
            }
        }
        return instance;
    }

    /**
     * flushed becomes true when a batch is sent and is set back to false after each item handled
     * off Wi-Fi; a final non-empty batch sets it true again.
     */
    public final boolean flushCache() {
        boolean flushed = false;
        KInfocReporter instance = KInfocReporter.getInstance(CommonHolder.getInstance().getContext());
        if (instance != null) {
            KInfocReporter infoc = instance;
            // Retried on each flush while the size is still zero or negative.
            if (this.headSize <= 0) {
                this.headSize = infoc.getHeadAndPublicDataSize(infoc.dataPublic, infoc.productId, infoc.filePath);
            }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            synchronized (this.pendingItems) {
                flushed = false;
                int bufferedCount = 0;
                for (ReportItem reportItem : this.pendingItems) {
                    if (reportItem != null) {
                        ArrayList<String> dataList = reportItem.getDataList();
                        if (dataList != null && !dataList.isEmpty()) {
                            String tableName = reportItem.getTableName();
                            if (!TextUtils.isEmpty(tableName)) {
                                // Wi-Fi state is checked once per item, so items in one flush can
                                // take different paths.
                                if (!NetworkUtils.isWifiConnected(CommonHolder.getInstance().getContext())) {
                                    for (String str : dataList) {
                                        infoc.sendData(tableName, str, false);
                                    }
                                    flushed = false;
                                } else {
                                    for (String str2 : dataList) {
                                        // Without a known header size a row cannot be trimmed, so
                                        // it is stored on its own through saveData instead.
                                        if (this.headSize <= 0) {
                                            infoc.saveData(tableName, str2, false);
                                        } else {
                                            KInfocReporter kInfocReporter = infoc;
                                            byte[] data = kInfocReporter.getData(tableName, str2, kInfocReporter.dataPublic, kInfocReporter.productId, kInfocReporter.filePath);
                                            if (data != null) {
                                                // Only the part after the header is kept, e.g. a
                                                // 140-byte record with a 40-byte header adds 100
                                                // bytes. At 100 bytes per row, the 31st row brings
                                                // the buffer to 3100 bytes, over 3072, and those 31
                                                // rows go out as one batch.
                                                int length = data.length - this.headSize;
                                                if (length > 0) {
                                                    outputStream.write(data, this.headSize, length);
                                                    bufferedCount++;
                                                    if (outputStream.size() > 3072) {
                                                        infoc.sendBuffered(bufferedCount, outputStream.toByteArray());
                                                        outputStream.reset();
                                                        bufferedCount = 0;
                                                        flushed = true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Sends whatever is left below the threshold, with its own row count.
                if (outputStream.size() > 0) {
                    infoc.sendBuffered(bufferedCount, outputStream.toByteArray());
                    flushed = true;
                }
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
                // Items are dropped even if their rows were refused or failed to encode.
                this.pendingItems.clear();
            }
            // Recorded on every call, even when nothing was sent.
            InfocPrefs.recordSubmitTime();
        }
        return flushed;
    }
}
