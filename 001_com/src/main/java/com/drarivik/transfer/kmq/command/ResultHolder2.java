/*
 * Mutable box that an anonymous callback writes its result into, starting from initValue.
 */
package com.drarivik.transfer.kmq.command;

class ResultHolder2<T> {
	
	final ServiceCommander owner;
	
	public ResultHolder2(ServiceCommander owner, T initValue){
		this.owner = owner;
		this.value = initValue;
	}
	
	T value = null;
}
