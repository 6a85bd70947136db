package com.norlelio;

/**
 * Callback the KMQ library calls: state changes, file progress (path, event type such as
 * "file_data_begin"/"file_data"/"file_data_end"/"file_data_cancel", info, bytes, flag; a non-zero
 * return asks the sender to stop) and commands (the returned string is the reply).
 */
public interface IkmqCallback {
	int OnState(int state);

	int OnFileCallback(String path, String type, String info, int transBytes, int flag);

	String OnCmdCallback(String cmd);
}
