/*
 * Holds one queued command string for a KmqClientStub, whether a reply is expected, and the
 * callback meant to receive that reply. The values are fixed when the command is built; there are
 * only getters.
 */
package com.drarivik.transfer.kmq;

class PendingCommand {
	private String command = null;
	/**
	 * True when the sender expects a reply for this command rather than sending and moving on.
	 */
	private boolean waitResponse = false;
	private ResponseCallback callback = null;
	final KmqClientStub owner;
	
	public PendingCommand(KmqClientStub owner, String command,
			boolean waitResponse, ResponseCallback callback)
	{
		this.owner = owner;
		this.command = command;
		this.waitResponse = waitResponse;
		this.callback = callback;
	}

	public String getCommand()
	{
		return command;
	}

	public boolean isWaitResponse()
	{
		return waitResponse;
	}

	public ResponseCallback getCallback()
	{
		return callback;
	}
}
