/*
 * Holds one cache entry (content, title, a compression flag and raw data) and converts it to and
 * from the length-prefixed byte layout described below. readFrom checks each field against the
 * byte count available at the start, so a short stream stops early and leaves later fields at
 * their reset values. The url is not part of the stream; ModelManager uses it to pick the file.
 */
package com.drarivik.common.db.model;

import com.drarivik.common.utils.compress.GzipUtil;
import com.drarivik.common.utils.decode.ByteReader;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class AppCacheModel extends IDBModel {

    // byte stream
    //    package AppCache
    //    {
    //        bits(32) content_len = 0;   //content数组长度
    //        bytes(content_len) content; //content
    //        bits(32) title_len = 0;     //标题数组长度
    //        bytes(title_len) title;     //标题
    //        bits(8) compressed = 0;     //缓存数据是否压缩
    //        bits(32) data_len = 0;      //缓存数据数组长度
    //        bytes(data_len) data;       //缓存数据
    //    }

    private String url = "";            // cache url
    private String content = "";        // cache content
    private String title = "";          // title
    private boolean compressed = false; // cache数据是否是压缩存储的
    private byte[] data = null;         // 缓存数据
    
    public AppCacheModel() {
        this.modelType = ModelType.Model_AppCache;
    }

    @Override
    public final void readFrom(DataInputStream dis) throws IOException {

        // available is taken once and compared with consume_len, the bytes read so far, before
        // each field, which assumes the whole file is available up front. Example: available 10
        // with content_len 6 reads the content (consume_len 10), then 10 < 14 stops before the
        // title.
        int available = dis.available();
        if (available <= 0) {
            return;
        }
        if (available < 4) {
            return;
        }

        int content_len = dis.readInt();
        if (content_len < 0 || available < 4 + content_len) {
            return;
        }
        int consume_len = 4;

        byte[] content_data = null;
        if (content_len > 0) {
            content_data = new byte[content_len];
            dis.readFully(content_data);
            consume_len += content_len;

            content = (new ByteReader(content_data)).readString(content_len);
        }

        if (available < consume_len + 4) {
            return;
        }
        int title_len = dis.readInt();
        consume_len += 4;
        if (title_len < 0 || available < consume_len + title_len) {
            return;
        }

        byte[] title_data = null;
        if (title_len > 0) {
            title_data = new byte[title_len];
            dis.readFully(title_data);
            consume_len += title_len;

            title = (new ByteReader(title_data)).readString(title_len);
        }

        if (available < consume_len + 1) {
            return;
        }
        byte compressByte = dis.readByte();
        consume_len += 1;
        if (compressByte == 0) {
            compressed = false;
        } else {
            compressed = true;
        }

        if (available < consume_len + 4) {
            return;
        }
        int data_len = dis.readInt();
        consume_len += 4;
        // A zero or negative data length returns here, leaving data null.
        if (data_len <= 0 || available < consume_len + data_len) {
            return;
        }

        data = new byte[data_len];
        dis.readFully(data);

        if (true == compressed) {
            // Only the in-memory copy is decompressed; compressed stays true afterwards.
            data = GzipUtil.decompress(data, data.length);
        }
    }

    @Override
    public final void writeTo(DataOutputStream dos) throws IOException {

        byte[] content_data = content.getBytes("UTF-8");
        dos.writeInt(content_data.length);
        dos.write(content_data);

        byte[] title_data = title.getBytes("UTF-8");
        dos.writeInt(title_data.length);
        dos.write(title_data);

        if (true == compressed) {
            dos.writeByte(1);
        } else {
            dos.writeByte(0);
        }

        if (null == data) {
            dos.writeInt(0);
        } else {
            dos.writeInt(data.length);
            dos.write(data);
        }
    }

    @Override
    public final void reset() {

        content = "";
        title = "";
        compressed = false;
        data = null;
    }

    public final String getUrl() {

        return url;
    }

    /**
     * null is ignored, so url is never null; setContent and setTitle follow the same rule, while
     * setData accepts null.
     */
    public final void setUrl(String url) {
        if (null != url) {
            this.url = url;
        }
    }

    public final String getContent() {
        return content;
    }

    public final void setContent(String content) {
        if (null != content) {
            this.content = content;
        }
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        if (null != title) {
            this.title = title;
        }
    }

    public final void setCompressed(boolean flag) {
        compressed = flag;
    }

    public final byte[] getData() {
        return data;
    }

    public final void setData(byte[] data) {
        this.data = data;
    }
}
