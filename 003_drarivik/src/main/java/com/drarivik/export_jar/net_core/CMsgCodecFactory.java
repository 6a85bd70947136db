package com.drarivik.export_jar.net_core;

import java.nio.charset.Charset;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * Hands MINA the CMsgDecoder/CMsgEncoder pair of the 20205 protocol, both in the given charset.
 */
public class CMsgCodecFactory implements ProtocolCodecFactory {
    private final ProtocolDecoder decoder;
    private final ProtocolEncoder encoder;

    public CMsgCodecFactory(Charset charset) {
        decoder = new CMsgDecoder(charset);
        encoder = new CMsgEncoder(charset);
    }

    @Override
    public ProtocolDecoder getDecoder(IoSession session) {
        return decoder;
    }

    @Override
    public ProtocolEncoder getEncoder(IoSession session) {
        return encoder;
    }
}
