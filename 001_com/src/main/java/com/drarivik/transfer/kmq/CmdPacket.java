package com.drarivik.transfer.kmq;

import com.drarivik.transfer.kmq.bean.RequestBaseBean;

/**
 * A command as received: how it was wrapped (0 plain, 2 AES), its plain JSON and the header
 * parsed from it.
 */
public class CmdPacket {
	int crypt = 0;
	String data = null;
	RequestBaseBean request = null;

	public int getCrypt() {
		return crypt;
	}

	public String getRequestJson() {
		return data;
	}

	public RequestBaseBean getRequestBean() {
		return request;
	}
}
