package com.drarivik.ShouJiKongService.core;

import java.net.Socket;

public interface ResponseListener {
	public void onResponse(int requestId, int aciontCode, Object data, Socket socket);
}
