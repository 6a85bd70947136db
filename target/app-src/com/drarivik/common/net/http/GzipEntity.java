package com.drarivik.common.net.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Wraps an entity whose content is gzip-compressed and decompresses it.
 */
public final class GzipEntity extends HttpEntityWrapper {

	/**
	 * wraps an HttpEntity into a GZIPInputStream, to allow us to decompress it
	 * 
	 * @param entity
	 */
	public GzipEntity(final HttpEntity entity) {
		super(entity);
	}

	@Override
	public final InputStream getContent() throws IOException {
			final InputStream wrappedin = wrappedEntity.getContent();
			// Each call opens a new decompressing stream; content that is not gzip throws
			// IOException here.
			return new GZIPInputStream(wrappedin);
	}

	@Override
	public final long getContentLength() {
		// -1 means unknown, since the decompressed size cannot be known from the compressed
		// length.
		return -1;
	}
}
