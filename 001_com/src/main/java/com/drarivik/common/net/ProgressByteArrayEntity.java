/*
 * Writes a byte-array request body in chunks, reporting progress to a listener after each chunk
 * and pausing between them. The chunk size comes from the connection receiver for the current
 * context and is raised to at least 1024 bytes. Reports are sent only while the transfer state
 * says started and a listener is present.
 */
package com.drarivik.common.net;

import com.drarivik.common.CommonHolder;
import com.drarivik.common.broadcast.ConnectionChangedReceiver;
import com.drarivik.common.utils.log.Logger;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import org.apache.http.entity.ByteArrayEntity;

final class ProgressByteArrayEntity extends ByteArrayEntity {
    private HttpRequest transferState = null;
    private BaseHttpTask listener = null;
    /**
     * Bytes already reported; once it equals the total, a repeated writeTo of this entity sends no
     * further reports.
     */
    private int lastReported = 0;

	public ProgressByteArrayEntity(final byte[] content,
                                   HttpRequest transferState, BaseHttpTask listener) {
		super(content);
        this.transferState = transferState;
        this.listener = listener;
	}

	@Override
	public final void writeTo(final OutputStream outstream) throws IOException {

		int totalsize = content.length;
		int eachsize = ConnectionChangedReceiver.updateBufferSize(CommonHolder
				.getInstance().getContext());

		eachsize = eachsize > 1024 ? eachsize : 1024;

		// A body no larger than one chunk goes out in one write with a single report.
		if (totalsize <= eachsize) {
			super.writeTo(outstream);
			if ((totalsize > lastReported)
					&& transferState.isStartStateChange() && null != listener) {
				listener.requestDataStateChange(0, totalsize, totalsize);
			}
			lastReported = totalsize;
		} else {
			int current = 0;
			// Example: total 2500 and chunk 1024 write 1024 and 2048 bytes here with a report
			// after each, then the remaining 452 bytes below and a final report of 2500.
			while (totalsize - current >= eachsize) {
				outstream.write(content, current, eachsize);
				current += eachsize;
				if ((totalsize > lastReported)
						&& transferState.isStartStateChange()
						&& null != listener)
					listener.requestDataStateChange(0, current, totalsize);
				lastReported = current;
				try {
					// A 10 ms pause after each chunk paces the upload. An interrupt is logged and
					// stops the write.
					Thread.sleep(10);
				} catch (InterruptedException e) {
					Logger.logException("HttpConnectorForApache", e);
					Thread.currentThread().interrupt();
					throw new InterruptedIOException("upload interrupted");
				}
			}

			outstream.write(content, current, totalsize - current);

			if ((totalsize > lastReported)
					&& transferState.isStartStateChange() && null != listener) {
				listener.requestDataStateChange(0, totalsize, totalsize);
			}

			lastReported = totalsize;

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Logger.logException("HttpConnectorForApache", e);
			}

			// Flushes only on the chunked path, after the last bytes and the final pause.
			outstream.flush();
		}
	}
}
