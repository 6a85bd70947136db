/*
 * Unwraps incoming request JSON and wraps outgoing responses using one shared AES key. getRequest
 * treats a body whose envelope field c is 2 as encrypted: it decodes field d, decrypts it, parses
 * the result as a RequestBaseBean and records the mode in RequestData.crypt. getResponse reads
 * that recorded mode back, so it must get the RequestData built for the same request.
 */
package com.drarivik.export_jar.framework.server.http.util;

import com.drarivik.export_jar.framework.server.http.bean.CryptBean;
import com.drarivik.export_jar.framework.server.http.bean.RequestBaseBean;
import com.drarivik.export_jar.framework.server.http.bean.RequestData;
import com.drarivik.export_jar.util.AesCipherUtil;
import com.drarivik.export_jar.util.JsonUtil;
import com.drarivik.export_jar.util2.AppLog.Logger;
import com.drarivik.export_jar.util2.ByteCipher;
import com.drarivik.export_jar.util2.StringDecoder;

public class FuncCryptUtil {
    public static enum Crypt {
        NONE, AES_BASE64;
    }

    // placeholder key, replace with the real 16-byte AES key
    private static final byte[] aesKey = new byte[] {0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};

    public static RequestData getRequest(String json){
        RequestData data=new RequestData();

        CryptBean db=JsonUtil.parseObject(json, CryptBean.class);
        if(db!=null&&db.getC()==2){
            data.crypt=2;
            try
            {
                byte[] decodeByte=ByteCipher.decode(db.getD());
                byte[] plainByte=AesCipherUtil.decrypt(decodeByte,aesKey, "AES/ECB/PKCS5Padding");
                data.json=new String(plainByte,"utf-8");
            }
            catch(Exception e)
            {
                // On any decoding or decryption failure, the raw envelope text is kept and still
                // parsed below while crypt stays 2, so the reply is still encrypted.
                data.json=json;
                Logger.d("KMQS", "[cmd] Failed to decode request data");
            }
            data.req=JsonUtil.parseObject(data.json, RequestBaseBean.class);
        }else{
            data.json=json;
            data.req=JsonUtil.parseObject(data.json, RequestBaseBean.class);
        }

        return data;
    }

    public static String getResponse(RequestData req,String response){
        try {
            // Any nonzero mode encrypts the reply and echoes that mode in c. Mode 0 returns the
            // response unchanged, and so does any exception thrown while encoding or encrypting.
            if(req.crypt!=Crypt.NONE.ordinal()){
                byte[] plainByte=response.getBytes("utf-8");
                byte[] cipherByte=AesCipherUtil.encrypt(plainByte,aesKey,"AES/ECB/PKCS5Padding");
                String rsp=StringDecoder.decodeToString(cipherByte);
                CryptBean db=new CryptBean();
                db.setC(req.crypt);
                db.setD(rsp);
                response=JsonUtil.toJsonString(db);
            }
        } catch (Exception e) {}
        return response;
    }
    private Crypt mCrypt=Crypt.NONE;

    public Crypt getCrypt() {
        return mCrypt;
    }

    public void setCrypt(Crypt mCrypt) {
        this.mCrypt = mCrypt;
    }
}
