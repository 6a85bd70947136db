/*
 * Adapts an arbitrary object to IAppRunDataQuery by finding its start-date and end-date getters
 * and setters by name with the inherited getMethod helper and calling them through reflection. The
 * getters return 0 when the call yields null.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean;

import java.lang.reflect.Method;

public class AppRunDataQueryConvert extends BaseConvert  implements
        IAppRunDataQuery {

    private IScreenUnlockQuery convertedBean = null;
    public AppRunDataQueryConvert(Object ins) {
        super(ins);
    }

    @Override
    public long getStartDate() {
        Method m = getMethod("getStartDate");
        Object result = methodInvokeForReturn(m);
        // The cast works only if the wrapped getter returns a long or Long. Any other return type
        // fails here rather than falling back to 0.
        return result != null ? (Long) result : 0;
    }

    @Override
    public void setStartDate(long startDate) {
        // The lookup asks for a boxed Long parameter, not the primitive long that AppStatConvert
        // uses for its time setters.
        Method m = getMethod("setStartDate", Long.class);
        methodInvokeForVoid(m, startDate);
    }

    @Override
    public long getEndDate() {
        Method m = getMethod("getEndDate");
        Object result = methodInvokeForReturn(m);
        return result != null ? (Long) result : 0;
    }

	@Override
	public void setEndDate(long endDate) {
		  Method m = getMethod("setEndDate", Long.class);
        methodInvokeForVoid(m, endDate);
	}

}
