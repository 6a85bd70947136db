package com.drarivik.transfer.kmq;

import com.drarivik.transfer.kmq.bean.RequestBaseBean;

public class DecodedCmd {
	
	int cryptType = 0;
	String data = null;
	
	RequestBaseBean bean = null;
	
	public String getData() {
		return data;
	}
	
	public RequestBaseBean getBean() {
		return bean;
	}
}
