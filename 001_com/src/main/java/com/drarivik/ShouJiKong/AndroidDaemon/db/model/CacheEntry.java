package com.drarivik.ShouJiKong.AndroidDaemon.db.model;

import com.drarivik.ShouJiKong.AndroidDaemon.db.DBModelStreams;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.compress.CompressMgr;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The cached reply to one market URL, kept in a file named after the URL: the body, whether it is
 * stored gzip-compressed, and the ETag and Last-Modified values that make the next request
 * conditional.
 */
public class CacheEntry extends IDBModel {
	private String url = "";
	private String etag = "";
	private String lastModified = "";
	private boolean compressed;
	private byte[] data;

	public CacheEntry() {
		modelType = ModelType.Model_AppCache;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		if (url != null) {
			this.url = url;
		}
	}

	/** The name the cache file is made from. */
	public String getKey() {
		return url;
	}

	public String getEtag() {
		return etag;
	}

	public void setEtag(String etag) {
		this.etag = etag == null ? "" : etag;
	}

	public String getLastModified() {
		return lastModified;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified == null ? "" : lastModified;
	}

	public void setCompressed(boolean compressed) {
		this.compressed = compressed;
	}

	/** The body, uncompressed. */
	public byte[] getData() {
		return data;
	}

	public byte[] getBytes() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	/** The cache file of this entry ("" when it has none). */
	public String getFilePath() {
		return DBModelStreams.getModelPath(this);
	}

	public String getPath() {
		return getFilePath();
	}

	@Override
	public void readFrom(DataInputStream dis) throws IOException {
		etag = dis.readUTF();
		lastModified = dis.readUTF();
		compressed = dis.readBoolean();
		int len = dis.readInt();
		if (len < 0) {
			return;
		}
		byte[] bytes = new byte[len];
		dis.readFully(bytes);
		data = compressed ? CompressMgr.decompress(bytes, 0, len) : bytes;
	}

	@Override
	public void writeTo(DataOutputStream dos) throws IOException {
		dos.writeUTF(etag);
		dos.writeUTF(lastModified);
		dos.writeBoolean(compressed);
		if (data == null) {
			dos.writeInt(-1);
		} else {
			dos.writeInt(data.length);
			dos.write(data);
		}
	}

	@Override
	public void reset() {
		etag = "";
		lastModified = "";
		compressed = false;
		data = null;
	}
}
