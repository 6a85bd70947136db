package com.drarivik.transfer.kmq;

public interface ResponseCallback {
	
	public void onResponse(String response);

}
