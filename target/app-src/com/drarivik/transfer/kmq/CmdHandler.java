package com.drarivik.transfer.kmq;

public interface CmdHandler {

	/**
	 * 处理命令
	 * @param cmd Full Command
	 * @return Response
	 */
	public String execute(String ipAddr, String cmd);
	
}
