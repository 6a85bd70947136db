package com.drarivik.export_jar.net_core;

import com.drarivik.export_jar.net_core.CMsgPackage.DataType;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class CMsgEncoder implements ProtocolEncoder {

    public CMsgEncoder(Charset charset) {

    }

    private void correctReply(CMsgPackage replyPkg, IoBuffer byteBuffer) throws UnsupportedEncodingException
    {

        DataType dataType = replyPkg.getDataType();

        if (dataType == DataType.JSON)
        {
            this.dataIsJson(replyPkg, byteBuffer);
        }
        if (dataType == DataType.BYTES)
        {
            this.dataIsBuffer(replyPkg, byteBuffer);
        }
        if (dataType == DataType.STRING)
        {
            this.dataIsString(replyPkg, byteBuffer);
        }

    }

    private void dataIsBuffer(CMsgPackage replyPkg, IoBuffer byteBuffer)
    {
        byteBuffer.putShort(replyPkg.getMsgHeadCmd());
        byteBuffer.putShort(replyPkg.getMsgHeadSeq());
        byteBuffer.putInt(replyPkg.getMsgHeadVer());

        // total length includes the 12-byte header
        if (replyPkg.getBytesData() != null)
        {

            byteBuffer.putInt(replyPkg.getBytesData().length + 12);
            byteBuffer.put(replyPkg.getBytesData());

        } else {
            byteBuffer.putInt(12);
        }
    }
    private void dataIsJson(CMsgPackage replyPkg, IoBuffer byteBuffer) throws UnsupportedEncodingException {
        byteBuffer.putShort(replyPkg.getMsgHeadCmd());
        byteBuffer.putShort(replyPkg.getMsgHeadSeq());
        byteBuffer.putInt(replyPkg.getMsgHeadVer());
        byte[] jsonByte = null;
        if (replyPkg.getJsonData() != null) {

            jsonByte = replyPkg.getJsonData().toString()
                    .getBytes("utf-8");

            byteBuffer.putInt(jsonByte.length + 12);
            byteBuffer.put(jsonByte);

        } else {
            byteBuffer.putInt(12);
        }
    }

    private void dataIsString(CMsgPackage replyPkg, IoBuffer byteBuffer) {
        byteBuffer.putShort(replyPkg.getMsgHeadCmd());
        byteBuffer.putShort(replyPkg.getMsgHeadSeq());
        byteBuffer.putInt(replyPkg.getMsgHeadVer());
        byte[] jsonByte = null;
        try
        {
            if (replyPkg.getStringData() != null)
            {
                jsonByte = replyPkg.getStringData().getBytes("utf-8");
            }
        } catch (Exception ex)
        {
        }

        if (jsonByte != null)
        {

            byteBuffer.putInt(jsonByte.length + 12);
            byteBuffer.put(jsonByte);

        } else {
            byteBuffer.putInt(12);
        }
    }

    @Override
    public void dispose(IoSession session) {
    }

    @Override
    public void encode(IoSession session, Object message,
            ProtocolEncoderOutput out)
                    throws UnsupportedEncodingException {

        if ((session == null) || !session.isConnected())
        {
            return;
        }
        CMsgPackage replyPkg = (CMsgPackage) message;
        IoBuffer byteBuffer = IoBuffer
                .allocate(12);
        // grow the buffer as the body is written
        byteBuffer.setAutoExpand(true);

        if (null != replyPkg) {
            correctReply(replyPkg, byteBuffer);
            byteBuffer.flip();
            out.write(byteBuffer);
        }

    }

}
