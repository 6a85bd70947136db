/*
 * Splits the incoming byte stream into CMsgPackage messages. Each frame is a 12-byte header whose
 * last int is the total frame length, header included, followed by a UTF-8 JSON body. A half-read
 * package is kept as a session attribute between calls, so a header and body that arrive in
 * separate reads still join into one message.
 */
package com.drarivik.export_jar.net_core;

import com.drarivik.export_jar.util2.AppLog.Logger;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.json.JSONException;
import org.json.JSONObject;

public class CMsgDecoder extends CumulativeProtocolDecoder {
    private static final String TAG = "CMsgDecoder";
    private static final String DECODER_STATE_KEY = CMsgDecoder.class.getName();

    public CMsgDecoder(final Charset charset) {

    }

    /**
     * Returning true tells CumulativeProtocolDecoder that a message was consumed and that leftover
     * bytes should be decoded again; returning false means waiting for more data. For example, a
     * length field of 30 with 30 bytes buffered reads the 12-byte header, then an 18-byte body.
     */
    @Override
    protected boolean doDecode(final IoSession session,
            final IoBuffer in, final ProtocolDecoderOutput out) {
        if ((null == session) || (null == in) || (null == out))
        {
            return false;
        }

        boolean bFlag = false;
        CMsgPackage pkg = (CMsgPackage) session
                .getAttribute(DECODER_STATE_KEY);
        if (null == pkg)
        {
            pkg = new CMsgPackage();
            session.setAttribute(DECODER_STATE_KEY, pkg);
        }

        // 12-byte header: cmd, seq, version, total length
        if (!pkg.getIsMsgHeadReceived())
        {
            if (12 <= in.remaining())
            {
                pkg.setMsgHeadCmd(in.getShort());
                pkg.setMsgHeadSeq(in.getShort());
                pkg.setMsgHeadVer(in.getInt());
                pkg.setMsgLength(in.getInt());

                bFlag = true;
                pkg.setIsMsgHeadReceived(bFlag);
            }
        }

        if (pkg.getIsMsgHeadReceived()) {
            // 字节的长度
            final int bodyLen = pkg.getMsgLength()
                    - 12;
            if (in.remaining() >= bodyLen) {
                try {
                    // A length of exactly 12 means an empty body, so the package is emitted
                    // without JSON data.
                    if (bodyLen > 0) {
                        final byte[] jsonBuf = new byte[bodyLen];
                        in.get(jsonBuf);

                        final String jsonDataStr = new String(jsonBuf, "utf-8");

                        final JSONObject jsonData = new JSONObject(jsonDataStr);
                        pkg.setJsonData(jsonData);
                    }
                } catch (UnsupportedEncodingException e) {
                    Logger.logException(TAG, e);
                } catch (JSONException e) {
                    Logger.logException(TAG, e);
                } finally {
                    // The package is emitted and the session state cleared even when the body is
                    // not valid JSON. A bad body therefore yields a package without JSON data
                    // instead of holding up later frames.
                    out.write(pkg);
                    session.removeAttribute(DECODER_STATE_KEY);
                    bFlag = true;
                }
            } else {
                bFlag = false;
            }
        }
        return bFlag;
    }

}
