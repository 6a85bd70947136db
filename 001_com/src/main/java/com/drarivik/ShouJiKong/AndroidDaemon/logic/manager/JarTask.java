package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import java.io.File;

/**
 * One JarManager download. Its id is passed to send2 and comes back as nExtra; request stays null
 * until the download is sent.
 */
class JarTask {
	final JarManager owner;
	public int id;
	public String url;
	public File file;
	public JarCallback callback;
	public FileSaveRequest request;

	JarTask(JarManager owner) {
		this.owner = owner;
	}
}
