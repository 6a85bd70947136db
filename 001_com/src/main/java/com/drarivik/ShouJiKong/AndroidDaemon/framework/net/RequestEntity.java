package com.drarivik.ShouJiKong.AndroidDaemon.framework.net;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A POST body that tells its task how far the upload got (state type 0) while it is written.
 */
public class RequestEntity extends AbstractHttpEntity {
	private final byte[] data;
	private final HttpTask task;

	public RequestEntity(byte[] data, RequestParams params, HttpTask task) {
		this.data = data;
		this.task = task;
		setContentType(params.isCompressed() ? "application/octet-stream" : null);
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}

	@Override
	public long getContentLength() {
		return data.length;
	}

	@Override
	public InputStream getContent() {
		return new ByteArrayInputStream(data);
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		int offset = 0;
		while (offset < data.length) {
			int n = Math.min(4096, data.length - offset);
			out.write(data, offset, n);
			offset += n;
			if (task != null) {
				task.onStateChange(0, offset, data.length);
			}
		}
		out.flush();
	}

	@Override
	public boolean isStreaming() {
		return false;
	}
}
