/*
 * Runs a singleton client that sends file-transfer control commands to a peer, named by IPv4
 * address, through one KmqClientStub. sendFileAck goes through a KMQClient wrapper, while the
 * other requests use sendCmdAsync. Each request gets a random UUID seq, and a reply only counts if
 * it echoes that seq with err 0. For the asynchronous commands, the calling thread blocks on a
 * ResponseWaiter for up to 30 s. The response callback stores its result in a ResultHolder and
 * wakes the waiter, and the method returns whatever the holder contains at that moment.
 */
package com.drarivik.transfer.kmq.command;

import android.text.TextUtils;

import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.kmq.AcceptResult;
import com.drarivik.transfer.kmq.KMQClient;
import com.drarivik.transfer.kmq.KmqClientStub;
import com.drarivik.transfer.kmq.KmqRequestBuilder;
import com.drarivik.transfer.kmq.ResponseCallback;
import com.drarivik.transfer.kmq.bean.ResponseCancelTransferBean;
import com.drarivik.transfer.kmq.bean.ResponseGetTempPathBean;
import com.drarivik.transfer.kmq.bean.ResponseSendFileAckBean;
import com.drarivik.transfer.transfer.utils.JsonUtil;
import com.norlelio.KmqClient.KMQ_RESULT;

import java.util.UUID;

import org.apache.http.conn.util.InetAddressUtils;

public class KmqCommandClient extends KmqRequestBuilder {
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built object to
	 * other threads.
	 */
	private static volatile KmqCommandClient instance = null;
	private KmqClientStub service = null;

	public static KmqCommandClient getInstance() {
		if (instance == null) {
			synchronized (KmqCommandClient.class) {
				if (instance == null) {
					instance = new KmqCommandClient();
				}
			}
		}
		return instance;
	}

	private KmqCommandClient() {
		service = new KmqClientStub("cmd_service");
	}

	/**
	 * Does not check clientId; only the two paths must be non-empty, and ERROR_UNKNOWN is returned
	 * otherwise.
	 */
	public KMQ_RESULT sendFile(String clientId, String srcPath,
			String destRelativePath) {
		KMQ_RESULT rst = null;
		if (!TextUtils.isEmpty(srcPath) && !TextUtils.isEmpty(destRelativePath)) {
			Logger.info("KMQFile", "[sendFile] localPath:" + srcPath + ", remotePath:" + destRelativePath);
			rst = this.service.sendFile(clientId, srcPath, destRelativePath);
			Logger.info("KMQFile", "[sendFile] result => " + rst);
		} else {
			Logger.error("KMQFile", "[sendFile] Disconnect or Invalid parameters!");
			rst = KMQ_RESULT.ERROR_UNKNOWN;
		}
		return rst;
	}

	/**
	 * Synchronous: the reply comes straight back from wrapper.sendCommand with waitResponse true.
	 * When content is given, the raw reply is appended to it, including a null reply, which
	 * appends "null".
	 */
	public AcceptResult sendFileAck(KMQClient wrapper, String taskId,
			int taskCount, int fileId, int fileCount, int packetId,
			int packetCount, int type, String name, long size,
			StringBuilder content) {
		String seq = UUID.randomUUID().toString();
		String request = buildSendFileAck(seq, taskId, taskCount, fileId,
				fileCount, packetId, packetCount, type, name, size);
		Logger.info("KMQCmd", "[sendFileACK] req => " + request);
		String rsp = wrapper.sendCommand(request, true);
		Logger.info("KMQCmd", "[sendFileACK] resp => " + rsp);
		if (content != null) {
			content.append(rsp);
		}
		ResponseSendFileAckBean resp = JsonUtil.parseObject(rsp, ResponseSendFileAckBean.class);
		// A reply that can't be parsed, or has no seq, falls through to the final FAILED.
		if (resp != null && resp.getSeq() != null) {
			if (!resp.getSeq().equals(seq)) {
				Logger.debug("KMQCmd", "[sendFileACK] Invalid Seq!!!");
				return AcceptResult.FAILED;
			}
			if (resp.getErr() != 0) {
				Logger.debug("KMQCmd", "[sendFileACK] err=" + resp.getErr());
				return AcceptResult.FAILED;
			}
			// Any result string, including the disk and busy values, is decoded by fromValue, so
			// unknown strings also become FAILED.
			String result = resp.getData() != null ? resp.getData().getResult() : null;
			if (result != null) {
				return AcceptResult.fromValue(result);
			}
		}
		Logger.debug("KMQCmd", "[sendFileACK] Invalid response!");
		return AcceptResult.FAILED;
	}

	/**
	 * Returns null, not FAILED, when clientId is empty or not an IPv4 address. Otherwise it
	 * returns FAILED unless a matching reply carries one of the five strings mapped below.
	 */
	public AcceptResult sendCancelFileAck(String clientId) {
		AcceptResult result = null;
		if (!TextUtils.isEmpty(clientId) && InetAddressUtils.isIPv4Address(clientId)) {
			final String seq = UUID.randomUUID().toString();
			String request = buildCancelSendFileAck(seq);
			Logger.info("KMQCmd", "[sendCancelFileACK] req => " + request);
			// The waiter and holder are final locals so the anonymous callback, running on another
			// thread, can reach them.
			final ResponseWaiter waiter = new ResponseWaiter(this);
			final ResultHolder<AcceptResult> holder = new ResultHolder<AcceptResult>(this, AcceptResult.FAILED);
			service.sendCmdAsync(clientId, request, new ResponseCallback() {
				@Override
				public void onResponse(String rsp) {
					Logger.info("KMQCmd", "[sendCancelFileACK] resp => " + rsp);
					ResponseSendFileAckBean resp = JsonUtil.parseObject(rsp, ResponseSendFileAckBean.class);
					if (resp != null && resp.getSeq() != null) {
						if (!resp.getSeq().equals(seq)) {
							Logger.debug("KMQCmd", "[sendCancelFileACK] Invalid Seq!!!");
						} else if (resp.getErr() != 0) {
							Logger.debug("KMQCmd", "[sendCancelFileACK] err=" + resp.getErr());
						} else {
							String result = resp.getData() != null ? resp.getData().getResult() : null;
							// Only five strings are mapped here. Values such as "busy" or
							// "sdcard_unmounted" leave the default FAILED, unlike sendFileAck,
							// which uses fromValue.
							if (result != null) {
								if (result.equals("wait")) {
									holder.value = AcceptResult.WAIT;
								} else if (result.equals("trust")) {
									holder.value = AcceptResult.TRUST;
								} else if (result.equals("allow")) {
									holder.value = AcceptResult.ALLOW;
								} else if (result.equals("deny")) {
									holder.value = AcceptResult.DENY;
								} else if (result.equals("timeout")) {
									holder.value = AcceptResult.TIMEOUT;
								}
							}
						}
					}
					// Called on every path through the callback, so a bad or mismatched reply also
					// releases the waiting caller rather than leaving it to time out.
					waiter.notifyWaiters();
				}
			});
			// Returns when notified or after 30 s, whichever comes first; with no reply, the
			// holder still has its default.
			waiter.awaitResponse(30 * 1000);
			return holder.value;
		}
		return result;
	}

	/**
	 * Returns null for an invalid clientId, a bad or mismatched reply, or a timeout. A valid temp
	 * path is passed through appendPathSeparator before it is returned.
	 */
	public String getTempPath(String clientId) {
		String result = null;
		if (!TextUtils.isEmpty(clientId) && InetAddressUtils.isIPv4Address(clientId)) {
			final String seq = UUID.randomUUID().toString();
			String request = buildGetTempPath(seq);
			Logger.info("KMQCmd", "[sendGetTempPath] req => " + request);
			final ResponseWaiter waiter = new ResponseWaiter(this);
			final ResultHolder<String> holder = new ResultHolder<String>(this, null);
			service.sendCmdAsync(clientId, request, new ResponseCallback() {
				@Override
				public void onResponse(String rsp) {
					Logger.info("KMQCmd", "[sendGetTempPath] resp => " + rsp);
					ResponseGetTempPathBean resp = JsonUtil.parseObject(rsp, ResponseGetTempPathBean.class);
					if (resp != null && resp.getSeq() != null) {
						if (!resp.getSeq().equals(seq)) {
							Logger.debug("KMQCmd", "[sendGetTempPath] Invalid Seq!!!");
							holder.value = null;
						} else if (resp.getErr() != 0) {
							Logger.debug("KMQCmd", "[sendGetTempPath] err=" + resp.getErr());
							holder.value = null;
						} else {
							if (resp.getData() != null && resp.getData().getTmpPath() != null) {
								holder.value = KmqRequestBuilder.appendPathSeparator(resp.getData().getTmpPath());
							}
						}
					} else {
						Logger.debug("KMQCmd", "[sendGetTempPath] Invalid response!");
					}
					waiter.notifyWaiters();
				}
			});
			waiter.awaitResponse(30 * 1000);
			return holder.value;
		}
		return result;
	}

	/**
	 * True only when a matching reply with err 0 has a result equal to "ok", ignoring case. An
	 * invalid id, a bad reply or a timeout all give false.
	 */
	public boolean cancelTransfer(String clientId) {
		if (!TextUtils.isEmpty(clientId)) {
			if (InetAddressUtils.isIPv4Address(clientId)) {
				final String seq = UUID.randomUUID().toString();
				String request = buildCancelTransfer(seq);
				Logger.info("KMQCmd", "[sendCancelTransfer] req => " + request);
				final ResponseWaiter waiter = new ResponseWaiter(this);
				final ResultHolder<Boolean> holder = new ResultHolder<Boolean>(
						this, false);
				service.sendCmdAsync(clientId, request, new ResponseCallback() {
					@Override
					public void onResponse(String rsp) {
						Logger.info("KMQCmd", "[sendCancelTransfer] resp => "
								+ rsp);
						ResponseCancelTransferBean resp = JsonUtil.parseObject(rsp, ResponseCancelTransferBean.class);
						if (resp != null && resp.getSeq() != null) {
							if (!resp.getSeq().equals(seq)) {
								Logger.debug("KMQCmd",
										"[sendCancelTransfer] Invalid Seq!!!");
								holder.value = false;
							} else if (resp.getErr() != 0) {
								Logger.debug("KMQCmd", "[sendCancelTransfer] err="
										+ resp.getErr());
								holder.value = false;
							} else {
								if (resp.getData() != null && resp.getData().getResult() != null) {
									holder.value = resp.getData().getResult().equalsIgnoreCase("ok");
								}
							}
						} else {
							Logger.debug("KMQCmd", "[sendCancelTransfer] Invalid response!");
						}
						waiter.notifyWaiters();
					}
				});
				waiter.awaitResponse(30 * 1000);
				return holder.value;
			}
		}
		return false;
	}
}
