/*
 * Settings for one log level: its name, plus whether messages go to the console and whether they
 * are appended to the log file. Both flags start false.
 */
package com.drarivik.common.utils.log;

public final class LogRule {

	private String name;
	private boolean print;
	private boolean write;

	public LogRule() {
		name = null;
		print = false;
		write = false;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final boolean isPrint() {
		return print;
	}

	public final void setPrint(boolean print) {
		this.print = print;
	}

	public final boolean isWrite() {
		return write;
	}

	public final void setWrite(boolean write) {
		this.write = write;
	}

}
