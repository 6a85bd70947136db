/*
 * Holds one queued transfer: destination ip, remote path, and either a local file or a package
 * name.
 */
package com.drarivik.transfer.kmq.command;

class PullTask {
	final PullServiceHandler owner;
	
	PullTask(PullServiceHandler owner){
		this.owner = owner;
	}
	
	String ip;
	String localFile;
	String packageName;
	String remoteFile;
}
