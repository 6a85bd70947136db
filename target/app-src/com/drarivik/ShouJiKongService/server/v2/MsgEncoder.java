package com.drarivik.ShouJiKongService.server.v2;

import java.io.UnsupportedEncodingException;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public final class MsgEncoder implements ProtocolEncoder {

    @Override
    public final void encode(IoSession session, Object msgObject, ProtocolEncoderOutput out) throws UnsupportedEncodingException {
        if ((session == null) || !session.isConnected()) {
            return;
        }

        Packet sendMsg = (Packet) msgObject;
        IoBuffer bb = IoBuffer.allocate(12);
        bb.setAutoExpand(true);
        if (sendMsg != null) {
            if (sendMsg.hasJson()) {
                bb.putShort(sendMsg.getCmd());
                bb.putShort(sendMsg.getSubCmd());
                bb.putInt(sendMsg.getTimeStamp());

                if (null != sendMsg.getJson()) {
                    byte[] ba = sendMsg.getJson().toString().getBytes("utf-8");
                    bb.putInt(ba.length + 12);
                    bb.put(ba);
                } else {
                    bb.putInt(12);
                }
            } else {
                bb.putShort(sendMsg.getCmd());
                bb.putShort(sendMsg.getSubCmd());
                bb.putInt(sendMsg.getTimeStamp());

                if (null != sendMsg.getRawBody()) {
                    bb.putInt(sendMsg.getRawBody().length + 12);
                    bb.put(sendMsg.getRawBody());
                } else {
                    bb.putInt(12);
                }
            }

            bb.flip();
            out.write(bb);
        }
    }

    @Override
    public final void dispose(IoSession session) {
    }
}
