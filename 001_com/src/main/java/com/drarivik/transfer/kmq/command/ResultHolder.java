/*
 * Mutable box that an anonymous callback writes and the waiting thread reads after it wakes; it
 * starts with the given default.
 */
package com.drarivik.transfer.kmq.command;

class ResultHolder<T> {
	T value = null;
	final KmqCommandClient owner;

	public ResultHolder(KmqCommandClient owner, T t) {
		this.owner = owner;
		this.value = t;
	}
}
