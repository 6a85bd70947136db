/*
 * Supplies MINA's codec filter with one MsgDecoder and one MsgEncoder, created in the constructor
 * and returned for every session.
 */
package com.drarivik.ShouJiKongService.server.v2;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

public final class MsgCodecFactory implements ProtocolCodecFactory {

    private ProtocolDecoder decoder = null;
    private ProtocolEncoder encoder = null;

    public MsgCodecFactory() {
        this((byte) 0);
    }

    // the byte argument only selects this overload
    public MsgCodecFactory(byte marker) {
        decoder = new MsgDecoder();
        encoder = new MsgEncoder();
    }

    @Override
    public final ProtocolDecoder getDecoder(IoSession session) {
        // The same decoder instance serves all sessions, which is why MsgDecoder keeps its partial
        // state in a session attribute rather than in fields.
        return decoder;
    }

    @Override
    public final ProtocolEncoder getEncoder(IoSession session) {
        return encoder;
    }
}
