/*
 * Presents a wrapped object as an IMediaTransferEntity by forwarding every getter and setter
 * through reflection helpers inherited from BaseConvert. Each getter passes a method name to
 * getMethod, invokes the result on the wrapped instance with methodInvokeForReturn, and replaces
 * any result of the wrong type with a default. Each setter looks the method up with its exact
 * parameter type and invokes it through methodInvokeForVoid. No field is read or written directly,
 * so every value depends on what the wrapped object's methods return at that moment.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean;

public class MediaTransferEntityConvert extends BaseConvert implements IMediaTransferEntity{

	/**
	 * The instance to forward to goes to BaseConvert, which keeps it for getMethod and the invoke
	 * helpers.
	 */
	public MediaTransferEntityConvert(Object ins) {
		super(ins);
	}

	@Override
	public int getID() {
		// A null or non-Integer result, for example when the call returns nothing, becomes 0
		// rather than a NullPointerException during unboxing.
		Object ret=methodInvokeForReturn(this.getMethod("getID"), new Object[]{});
		return ret instanceof Integer ? ((Integer)ret).intValue():0;
	}

	@Override
	public void setID(int ID) {
		// Integer.TYPE is the primitive int class, so the lookup names setID(int), not a method
		// taking a boxed Integer.
		methodInvokeForVoid(this.getMethod("setID", Integer.TYPE),  new Object[]{ID});
	}

	@Override
	public String getName() {
		Object ret=methodInvokeForReturn(this.getMethod("getName"), new Object[]{});
		// Any result that is not a String, including null, is returned as null.
		ret=ret instanceof String?(String)ret:null;
		return (String)ret;
	}

	@Override
	public void setName(String name) {
		methodInvokeForVoid(this.getMethod("setName",String.class),  new Object[]{name});
	}
	
	@Override
	public String getPath() {
		Object ret=methodInvokeForReturn(this.getMethod("getPath"), new Object[]{});
		ret=ret instanceof String?(String)ret:null;
		return (String)ret;
	}

	@Override
	public void setPath(String path) {
		methodInvokeForVoid(this.getMethod("setPath",String.class),  new Object[]{path});
	}

	@Override
	public long getSize() {
		Object ret=methodInvokeForReturn(this.getMethod("getSize"), new Object[]{});
		// Non-Long results, including null, read as 0L.
		return ret instanceof Long ? ((Long)ret).longValue():0L;
	}

	@Override
	public void setSize(long size) {
		// Long.TYPE selects the primitive long overload.
		methodInvokeForVoid(this.getMethod("setSize", Long.TYPE),  new Object[]{size});
	}

	@Override
	public long getDuration() {
		Object ret=methodInvokeForReturn(this.getMethod("getDuration"), new Object[]{});
		return ret instanceof Long ? ((Long)ret).longValue():0L;
	}

	@Override
	public void setDuration(long duration) {
		methodInvokeForVoid(this.getMethod("setDuration", Long.TYPE),  new Object[]{duration});
	}

	@Override
	public String getThumbnail() {
		Object ret=methodInvokeForReturn(this.getMethod("getThumbnail"), new Object[]{});
		ret=ret instanceof String?(String)ret:null;
		return (String)ret;
	}

	@Override
	public void setThumbnail(String thumbnail) {
		methodInvokeForVoid(this.getMethod("setThumbnail", String.class),  new Object[]{thumbnail});
	}

	@Override
	public long getCreateTime() {
		Object ret=methodInvokeForReturn(this.getMethod("getCreateTime"), new Object[]{});
		return ret instanceof Long ? ((Long)ret).longValue():0L;
		
	}

	@Override
	public void setCreateTime(long createtime) {
		methodInvokeForVoid(this.getMethod("setCreateTime", Long.TYPE),  new Object[]{createtime});
	}

	@Override
	public boolean hasNewMark() {
		Object ret=methodInvokeForReturn(this.getMethod("hasNewMark"), new Object[]{});
		// The flag is read back as a Boolean, but setNewMark below writes it as an int, so the two
		// calls use different types for the same mark.
		return ret instanceof Boolean ? ((Boolean)ret).booleanValue():false;
	}

	@Override
	public void setNewMark(int newmark) {
		// Passes the int unchanged, with Integer.TYPE selecting setNewMark(int).
		methodInvokeForVoid(this.getMethod("setNewMark", Integer.TYPE),  new Object[]{newmark});
	}
	
	@Override
	public int getCategory() {
		Object ret=methodInvokeForReturn(this.getMethod("getCategory"), new Object[]{});
		// A missing or non-Integer category reads as 0.
		return ret instanceof Integer ? ((Integer)ret).intValue():0;
	}
	
	@Override
	public void setCategory(int category) {
		methodInvokeForVoid(this.getMethod("setCategory", Integer.TYPE),  new Object[]{category});
	}
}
