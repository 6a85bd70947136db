package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean;

/**
 * Reads a host SMS function use item through reflection as an ISmsFunUseItem.
 */
public class SmsFunUseItemConvert extends BaseConvert implements ISmsFunUseItem {

	public SmsFunUseItemConvert(Object ins) {
		super(ins);
	}

	@Override
	public ISmsFunUseItem clone() {
		SmsFunUseItemBean copy = new SmsFunUseItemBean();
		copy.setmFunType(getmFunType());
		copy.setmUseNum(getmUseNum());
		copy.setmTime(getmTime());
		return copy;
	}

	@Override
	public int getmFunType() {
		Object ret = methodInvokeForReturn(getMethod("getmFunType"));
		return ret != null ? (Integer) ret : 0;
	}

	@Override
	public int getmUseNum() {
		Object ret = methodInvokeForReturn(getMethod("getmUseNum"));
		return ret != null ? (Integer) ret : 0;
	}

	@Override
	public long getmTime() {
		Object ret = methodInvokeForReturn(getMethod("getmTime"));
		return ret != null ? (Long) ret : 0;
	}
}
