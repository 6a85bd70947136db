/*
 * Presents an arbitrary wrapped object as an IAppStat. Each property is found on that object by
 * method name and parameter type through the inherited getMethod helper, then called reflectively.
 * Getters turn a null result into 0 for numbers and null for strings. clone reads every property
 * through these reflective getters into a new AppStat and caches that object, so it is built only
 * once per adapter. The numeric setters ask for primitive parameter types, so the wrapped class
 * must declare int or long parameters.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.bean;

import java.lang.reflect.Method;

public class AppStatConvert extends BaseConvert implements IAppStat {

    private static final String TAG = "AppStatAdapter";
    /**
     * Null until the first clone call. After that it holds the snapshot that every later clone
     * call returns.
     */
    private IAppStat convertedBean = null;

    /**
     * The wrapped instance goes to BaseConvert, and every getMethod and invoke helper below works
     * on it.
     */
    public AppStatConvert(Object ins) {
        super(ins);
    }

	@Override
	public String getPackageName() {
		Method m = getMethod("getPackageName");
        Object result = methodInvokeForReturn(m);
        // A null result passes through as null, so callers of this getter must handle a missing
        // package name themselves.
        return result !=null ? (String)result : null;
	}

	@Override
	public void setPackageName(String packageName) {
		Method m = getMethod("setPackageName", String.class);
		methodInvokeForVoid(m, packageName);
	}

	@Override
	public int getRunTimes() {
		Method m = getMethod("getRunTimes");
        Object result = methodInvokeForReturn(m);
        // The Integer cast unboxes to int. If the wrapped getter returns some other numeric type,
        // such as Long, the cast throws instead of converting.
        return result !=null ? (Integer)result : 0;
	}

	@Override
	public void setRunTimes(int runTimes) {
		// Unlike the AppRunDataQueryConvert setters, which ask for Long.class, this lookup names
		// the primitive int parameter type.
		Method m = getMethod("setRunTimes", Integer.TYPE);
		methodInvokeForVoid(m, runTimes);

	}

	@Override
	public long getTotalTime() {
		Method m = getMethod("getTotalTime");
        Object result = methodInvokeForReturn(m);
        // A null result maps to 0, so a missing value cannot be told apart from a real zero.
        return result !=null ? (Long)result : 0;
	}

	@Override
	public void setTotalTime(long totalTime) {
		Method m = getMethod("setTotalTime", Long.TYPE);
		methodInvokeForVoid(m, totalTime);	
	}

	@Override
	public long getRunDate() {
		Method m = getMethod("getRunDate");
        Object result = methodInvokeForReturn(m);
        return result !=null ? (Long)result : 0;
	}

	@Override
	public void setRunDate(long runDate) {
		Method m = getMethod("setRunDate", Long.TYPE);
		methodInvokeForVoid(m, runDate);	
	}

	@Override
	public String getName() {
		Method m = getMethod("getName");
        Object result = methodInvokeForReturn(m);
        return result !=null ? (String)result : null;
	}

	@Override
	public void setName(String name) {
		Method m = getMethod("setName", String.class);
		methodInvokeForVoid(m, name);	
	}

	@Override
	public long getBeginTime() {
		Method m = getMethod("getBeginTime");
        Object result = methodInvokeForReturn(m);
        return result !=null ? (Long)result : 0;
	}

	@Override
	public void setBeginTime(long beginTime) {
		Method m = getMethod("setBeginTime", Long.TYPE);
		methodInvokeForVoid(m, beginTime);	
	}

	@Override
	public long getRunOneTime() {
		Method m = getMethod("getRunOneTime");
        Object result = methodInvokeForReturn(m);
        return result !=null ? (Long)result : 0;
	}

	@Override
	public void setRunOneTime(long runOneTime) {
		Method m = getMethod("setRunOneTime", Long.TYPE);
		methodInvokeForVoid(m, runOneTime);	
	}

	@Override
	public String getVerCode() {
		Method m = getMethod("getVerCode");
        Object result = methodInvokeForReturn(m);
        return result !=null ? (String)result : null;
	}

	@Override
	public void setVerCode(String verCode) {
		Method m = getMethod("setVerCode", String.class);
		methodInvokeForVoid(m, verCode);	
	}

	@Override
	public long getFirstTime() {
		Method m = getMethod("getFirstTime");
        Object result = methodInvokeForReturn(m);
        return result !=null ? (Long)result : 0;
	}

	@Override
	public void setFirstTime(long firstTime) {
		Method m = getMethod("setFirstTime", Long.TYPE);
		methodInvokeForVoid(m, firstTime);	
	}

	@Override
	public int isSystemApp() {
		// The wrapped class must have a method named exactly isSystemApp; the lookup does not try
		// a get-prefixed name.
		Method m = getMethod("isSystemApp");
        Object result = methodInvokeForReturn(m);
        return result !=null ? (Integer)result : 0;
	}

	@Override
	public void setIsSystemApp(int isSystemApp) {
        // Integer.TYPE is used here, so the setter looked up must take a primitive int.
        Method m = getMethod("setIsSystemApp", Integer.TYPE);
        methodInvokeForVoid(m, isSystemApp);
	}

	@Override
	public int isStarApp() {
	     Method m = getMethod("isStarApp");
	        Object result = methodInvokeForReturn(m);
	        return result !=null ? (Integer)result : 0;
	}

	@Override
	public void setIsStarApp(int isStarApp) {
        Method m = getMethod("setIsStarApp", Integer.TYPE);
        methodInvokeForVoid(m, isStarApp);
	}

	@Override
	public long getDate() {
	     Method m = getMethod("getDate");
	     Object result = methodInvokeForReturn(m);
	     return result !=null ? (Long)result : 0;
	}

	@Override
	public void setDate(long date) {
		 // Long.TYPE here, like the lookups of the other time setters.
		 Method m = getMethod("setDate",Long.TYPE);
		 methodInvokeForVoid(m, date);
	}

	@Override
	public IAppStat clone() {
		// The null check makes the snapshot a one-time read. Later changes to the wrapped object
		// do not show up in what clone returns.
		if (convertedBean == null) {
			// Each line below makes its own reflective getter call and then a direct setter call
			// on the plain AppStat. A getter that yields null leaves 0 or null in the copy.
			convertedBean = new AppStat();
			convertedBean.setPackageName(this.getPackageName());
			convertedBean.setRunTimes(this.getRunTimes());
			convertedBean.setTotalTime(this.getTotalTime());
			convertedBean.setRunDate(this.getRunDate());
			convertedBean.setName(this.getName());
			convertedBean.setBeginTime(this.getBeginTime());
			convertedBean.setRunOneTime(this.getRunOneTime());
			convertedBean.setVerCode(this.getVerCode());
			convertedBean.setFirstTime(this.getFirstTime());
			convertedBean.setIsStarApp(this.isStarApp());
			convertedBean.setIsSystemApp(this.isSystemApp());
			convertedBean.setDate(this.getDate());
		}
		// The same instance is handed out on every call. Changing it through one reference
		// therefore changes what later clone calls return.
		return convertedBean;
	}
	
}
