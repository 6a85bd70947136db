/*
 * Splits the incoming byte stream into Packet objects. Each frame is a 12-byte big-endian header,
 * with cmd and subCmd as shorts, then a timestamp int and an int total length that is stored in
 * seqId, followed by an optional UTF-8 JSON body. A half-built Packet is kept as a session
 * attribute between calls, so a header read in one call can be completed by body bytes that arrive
 * later.
 */
package com.drarivik.ShouJiKongService.server.v2;

import java.io.UnsupportedEncodingException;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.json.JSONException;
import org.json.JSONObject;

import com.drarivik.common.utils.LogUtils;

public class MsgDecoder extends CumulativeProtocolDecoder {
    private static final String TAG = MsgDecoder.class.getSimpleName();

    private static final String ATTR_KEY = MsgDecoder.class.getName();

    @Override
    protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) {
        if ((session == null) || (in == null) || (out == null)) {
            return false;
        }

        boolean decoded = false;

        // The attribute holds a packet whose header may already be read while its body is still
        // awaited; it is removed after each emitted packet so the next frame starts from a fresh
        // Packet.
        Packet packet = (Packet) session.getAttribute(ATTR_KEY);

        if (packet == null) {
            packet = new Packet();
            session.setAttribute(ATTR_KEY, packet);
        }

        if (!packet.isFinished()){
            // The header is read only when all 12 bytes are present; otherwise nothing is consumed
            // and the method returns false to wait for more data.
            if (12 <= in.remaining()) {
                packet.setCmd(in.getShort());
                packet.setSubCmd(in.getShort());
                packet.setTimeStamp(in.getInt());
                packet.setSeqId(in.getInt());
                packet.markFinished();
            }
        }

        if (packet.isFinished()){
            // seqId carries the frame's total length including the header, e.g. 40 gives a 28-byte
            // body; a length of 12 or less emits a packet with no JSON.
            int bodyBytes = packet.getSeqId() - 12;
            // If the body is still incomplete, false is returned so the cumulative decoder keeps
            // the remaining bytes and calls again later; the header is not read twice because the
            // stored packet is already finished.
            if (in.remaining() >= bodyBytes) {
                decoded = true;

                //body
                try {
                    if (bodyBytes > 0){
                        byte[] rawData = new byte[bodyBytes];
                        in.get(rawData);
                        String jsonStr = new String(rawData, "utf-8");
                        JSONObject jsonObject = new JSONObject(jsonStr);

                        packet.setJson(jsonObject);
                    }
                } catch (UnsupportedEncodingException e) {
                    LogUtils.Logger.logException(TAG, e);
                } catch (JSONException e) {
                    LogUtils.Logger.logException(TAG, e);
                } finally {
                    out.write(packet);
                    // reset decoding session
                    session.removeAttribute(ATTR_KEY);
                }
            }
        }

        // Returning true makes the base decoder call again for any further frame already in the
        // buffer.
        return decoded;
    }

}
