package com.drarivik.transfer.common.utils.log;

/**
 * 每一项日志的开关
 */
public class LogSwitch {

	private String name = null;
	private boolean printEnabled = false;
	private boolean writeEnabled = false;
	private boolean sendEnabled = false;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public boolean isPrint() {
		return printEnabled;
	}
	public boolean isSend(){
	    return sendEnabled;
	}
	public void setPrint(boolean enabled) {
		this.printEnabled = enabled;
	}
	
	public boolean isWrite() {
		return writeEnabled;
	}
	
	public void setWrite(boolean enabled) {
		this.writeEnabled = enabled;
	}
	public void setSend(boolean enabled) {
        this.sendEnabled = enabled;
    }
}
