/*
 * Wraps a component object obtained elsewhere and forwards each interface call to it by looking up
 * a public method of the same name through reflection. The constructor keeps the object only when
 * its runtime class name equals the expected DB component class name, and then pushes the context
 * to it at once. Each forwarding method looks its target up again on every call, logs any
 * reflective or target exception, and falls back to a default of -1 or null. After onDestroy drops
 * the reference, every later call returns its default.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.db;

import android.content.Context;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppLog.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.ICallbackVersion;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.IDdDataCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.ILogCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.INetWorkStateCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.IUiHandleCallback;

import java.lang.reflect.Method;

// Forwards calls to the loaded DB component through reflection.
public class DBInvokeAdapter implements IDBInvoke {
	private static final String tag="DBInvokeAdapter";
	/**
	 * Stays null when no component was given or its class name did not match, and onDestroy resets
	 * it to null; every forwarding method checks it before reflecting.
	 */
	private Object dbCompt = null;
	public DBInvokeAdapter(Context context,Object objCompt) {
		
		if ( objCompt != null ) {
			
			String strClassName = "com.drarivik.ShouJiKong.AndroidDaemon.complements.db.DBCompt";
			
			// The check compares fully qualified names rather than using instanceof, so an object
			// whose class has this name passes whatever loader defined it.
			if ( strClassName.equals(objCompt.getClass().getName()) ) {
				this.dbCompt = objCompt;
				this.setContext(context);
			}
		}
		
	}
	@Override
	public void unInit() {
	}

	@Override
	public boolean init() {
		return false;
	}

	@Override
	public void setLogIter(ILogCallback iter) {

	}

	@Override
	public void setDbDataIter(IDdDataCallback iter) {

	}

	@Override
	public void setNetWorkStateIter(INetWorkStateCallback iter) {

	}

	@Override
	public void setUiHandleCallback(IUiHandleCallback iter) {

	}

	@Override
	public void setCallbackVersion(ICallbackVersion ver) {
	}

	@Override
	public int getVersion() {
		int nRet = -1;
		
		if ( null != dbCompt ) {
			try {
				Method method = dbCompt.getClass().getMethod("getVersion");
				// The result is cast to Integer and unboxed inside the try, so a null return
				// throws NullPointerException, which the catch logs, and -1 is returned.
				nRet = (Integer) method.invoke(dbCompt);
			} catch (Exception e) {
				Logger.error(tag, "" + e);
			}
		}
		return nRet;
	}

	@Override
	public void setContext(Context context) {
		
		if ( null != dbCompt && null != context ) {
			try {
				Method method = dbCompt.getClass().getMethod("setContext", Context.class);
				method.invoke(dbCompt, context);
			} catch (Exception e) {
				Logger.error(tag, "" + e);
			}
		}
	}

	@Override
	public Object handleSQL(String strdatabase,Object obj,short commandType,String strSQL) {
		
		Object object = null;
		
		if ( null != dbCompt ) {
			try {
				// The parameter types must match exactly, including primitive short, or getMethod
				// throws NoSuchMethodException and the method returns null.
				Method method = dbCompt.getClass().getMethod("handleSQL", String.class, Object.class, short.class, String.class);
				object = method.invoke(dbCompt, strdatabase,obj,commandType,strSQL);
			} catch (Exception e) {
				Logger.error(tag, "" + e);
			}
		}
		return object;
	}
	
	@Override
	public int supportedMinCallbackVersion() {
		int nRet = -1;
		
		if ( null != dbCompt ) {
			try {
				Method method = dbCompt.getClass().getMethod("supportedMinCallbackVersion");
				nRet = (Integer) method.invoke(dbCompt);
			} catch (Exception e) {
				Logger.error(tag, "" + e);
			}
		}
		return nRet;
	}
	@Override
	public void onDestroy() {
		if ( null != dbCompt ) {
			try {
				Method method = dbCompt.getClass().getMethod("onDestroy");
				try {
					method.invoke(dbCompt);
				} catch (Exception e) {
					Logger.error(tag, "" + e);
				}
			} catch (Exception e) {
				Logger.error(tag, "" + e);
			}
			// The reference is cleared even when the lookup or the invocation fails, so the
			// component's onDestroy is reached at most once per adapter.
			dbCompt = null;
		}
	}
}
