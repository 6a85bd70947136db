/*
 * Keeps a first-in, first-out list of commands waiting to go out through one KmqClientStub. Every
 * entry built by enqueue carries that owner.
 */
package com.drarivik.transfer.kmq;

import java.util.LinkedList;

class CommandQueue {
	LinkedList<PendingCommand> queue = null;
	final KmqClientStub owner;

	public CommandQueue(KmqClientStub owner)
	{
		this.owner = owner;
		queue = new LinkedList<PendingCommand>();
	}

	public void enqueue(String command, boolean waitResponse,
			ResponseCallback callback)
	{
		queue.addLast(new PendingCommand(owner, command, waitResponse,
				callback));
	}

	/**
	 * Returns null rather than throwing when the queue is empty, so callers must check for null.
	 */
	public PendingCommand dequeue()
	{
		PendingCommand cmd = null;
		if (!queue.isEmpty())
		{
			cmd = queue.removeFirst();
		}
		return cmd;
	}

	public int size()
	{
		return queue.size();
	}
}
