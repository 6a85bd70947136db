package com.drarivik.transfer.kmq.cmd;

/**
 * Mutable box that lets an anonymous callback set the value the waiting CmdClient method returns.
 */
class ResultHolder<T> {
	volatile T value = null;
	final CmdClient owner;

	public ResultHolder(CmdClient owner, T t) {
		this.owner = owner;
		this.value = t;
	}
}
