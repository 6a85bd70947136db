/*
 * Holds the state of one database request and runs it. handleSQL stores the action code, the input
 * object and an operation type, then startDo opens the matching database and calls the subclass
 * method for that type. The result is kept in a field and read afterwards through getHandledData.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.db.adapter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.db.ShoujikongDbHelper;

public abstract class DbAdapter implements DBAdapterImpl
{
    protected static final String TAG = "DbAdapter";
	private Object mSQlData;//data passed in by the caller
	private int maction;//requested action
	/**
	 * Starts at -1, which matches none of the operation types handled in startDo.
	 */
	private short mtype = -1;//kind of database operation
	private SQLiteDatabase write_db = null;
	private SQLiteDatabase read_db = null;
	private Object object = null;//result of the last operation
	
	public short gettype(){
		return mtype;
	}
	
	protected Object getNeedHandleData(){
		return mSQlData;
	}
	
	public Object getHandledData(){
		return object;
	}
	
	protected int getAction(){
		return maction;
	}
	
	protected  synchronized SQLiteDatabase getWriteDatabase(){
		return ShoujikongDbHelper.newInstance().getWritableDatabase();
	}
	
    protected  synchronized SQLiteDatabase getReadDatabase(){
		return ShoujikongDbHelper.newInstance().getReadableDatabase();
	}
    /**
     * @param action action to run
     * @param SQlData data for the action
     * @param type kind of database operation
     */
    public void handleSQL(int action,Object SQlData,short type){
    	maction = action;
    	mSQlData = SQlData;
    	mtype = type;
    	startDo();
    }
    
    /**
     * Opens the needed database and dispatches to the operation for mtype.
     */
    protected synchronized void startDo(){
    	Cursor cursor = null;
    	try {
        	if (mtype == 5) {//query
    			// An already open handle is reused. Otherwise a single attempt is made to open
    			// one, and if it fails the call returns quietly with the previous result
    			// unchanged.
    			while (read_db == null || !read_db.isOpen()) {
    				read_db = getReadDatabase();
    	    		if (read_db == null || !read_db.isOpen()) {
    	    			read_db = null;
    	    			return;
    				}
    			}	
    			cursor = getCursor(read_db);
    			object = executeQuery(cursor);
    		}else {
    			while (write_db == null || !write_db.isOpen()) {
    	    		write_db = getWriteDatabase();
    	    		if (write_db == null || !write_db.isOpen()) {
    	    			write_db = null;
    	    			return;
    				}
    			}
    			if (mtype == 2) {
    				object = executeDelete(write_db);
				}else if (mtype == 4) {
					object = executeDrop(write_db);
				}else if (mtype == 1) {
					object = executeInsert(write_db);
				}else if (mtype == 3) {
					object = executeUpdata(write_db);
				} else if(mtype == 6){
					object = executeOther(write_db,write_db);
                }
    		}   				
		} catch (Exception e) {
			// On failure the result is cleared, so callers read null from getHandledData.
			object = null;
			Log.e(TAG, String.valueOf(e.getMessage()), e);
		}finally{
			// The query cursor is closed right after executeQuery, so subclasses must copy the
			// rows out before they return.
			if (cursor != null) {
				cursor.close();
			}
			// The input data is dropped after every call, so each request must pass it again
			// through handleSQL.
			if (mSQlData != null) {
				mSQlData = null;
			}
		}
    }

}
