package com.drarivik.transfer.kmq.task;

import android.os.Environment;

import com.drarivik.transfer.common.utils.FileUtil;

/**
 * Run when the receiving server starts: makes sure its temporary receive folder exists.
 */
public class KmqServerTask implements Runnable {

	@Override
	public void run() {
		FileUtil.ensureDirectory(Environment.getExternalStorageDirectory() + "/ShouJiKong/server_receive/");
	}
}
