/*
 * Key-value store persisted as an XML map file through XmlUtils. The constructor reads the file
 * into the committed map, and the typed getters read only that committed map. The put and remove
 * methods stage changes in a separate map, which commit merges into the committed map. Commit
 * rewrites the whole file only when the merge changed something. Every public method is
 * synchronized on the instance, so staging and commit do not interleave across threads.
 */
package com.drarivik.ShouJiKongService.localmedia.image.albumclassify.net;

import android.content.Context;

import com.android.internal.util.XmlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

public class IniEditor {
    Context mContext = null;
    /**
     * Committed values; initReference replaces this map with the map read from the file.
     */
    HashMap<String, Object> mReference = null;
    /**
     * Staged edits keyed by name; a value identical to this editor marks the key for removal.
     */
    HashMap<String, Object> mModifiedReference = null;
    boolean mLoaded = false;
    
  /**
   * Status codes returned by commit and initReference.
   */
  public static final int ERROR_READ_EXCEPTION = 2;
	public static final int ERROR_WRITE_EXCEPTION = 3;
	public static final int ERROR_UNKNOWN = 4;
	public static final int ERROR_CREATE_FILE_EXCEPTION = 5;
	public static final int ERROR_FILE_NOT_EXSIT = 6;
	public static final int SUCCESS = 0;
    File mFile = null;
    
	String mFileName = null;
    
	boolean mClear = false;
	
	/**
	 * The status returned by initReference is discarded, so a missing or unparsable file leaves an
	 * empty committed map.
	 */
	public IniEditor(String fileName, Context context){
        mContext = context;
        mReference = new HashMap<String, Object> ();
        mModifiedReference = new HashMap<String, Object> ();
        mFileName = fileName;
        initReference();
    }
	
	private void awaitLoadedLocked() {
        //Ignore it.
    }
	
	public synchronized String getString(String key, String defValue) {
        // Staged puts are not visible here until commit; a stored value of another type makes the
        // cast throw ClassCastException.
        String v = (String)mReference.get(key);
        return v != null ? v : defValue;
    }

    public synchronized Set<String> getStringSet(String key,
            Set<String> defValues) {
        Set<String> v = (Set<String>)mReference.get(key);
        return v != null ? v : defValues;
    }

 
    public synchronized int getInt(String key, int defValue) {
        Integer v = (Integer)mReference.get(key);
        return v != null ? v : defValue;
    }
   
    public synchronized long getLong(String key, long defValue) {
        Long v = (Long)mReference.get(key);
        return v != null ? v : defValue;
    }

    public synchronized float getFloat(String key, float defValue) {
        Float v = (Float)mReference.get(key);
        return v != null ? v : defValue;
    }

    public synchronized boolean getBoolean(String key, boolean defValue) {
        Boolean v = (Boolean)mReference.get(key);
        return v != null ? v : defValue;
    }

    public synchronized void putString(String key, String value) {
    	mModifiedReference.put(key, value);
    }

    public synchronized void putStringSet(String key, Set<String> values) {
        // The set is copied, so later changes to the caller's set do not alter the staged value;
        // null is staged as a null value.
        mModifiedReference.put(key, values == null ? null : new HashSet<String>(values));
    }
    
    public synchronized void putInt(String key, int value) {
        mModifiedReference.put(key, value);
    }
  
    public synchronized void putLong(String key, long value) {
        mModifiedReference.put(key, value);
    }

    public synchronized void putFloat(String key, float value) {
        mModifiedReference.put(key, value);
    }
 
    public synchronized void putBoolean(String key, boolean value) {
        mModifiedReference.put(key, value);
    }
   
    public synchronized void remove(String key) {
        // The editor itself serves as the removal marker because no put method can store an object
        // of this type.
        mModifiedReference.put(key, this);
    }
    
    public synchronized int commit() {
    	if (mFile == null) {
			return ERROR_FILE_NOT_EXSIT;
		}
		if (mReference == null || mModifiedReference == null) {
			return ERROR_UNKNOWN;
		}
		boolean changed = false;
		// Example: committed {a:"0", b:"x"} and staged {a:"1", b:marker} gives committed {a:"1"},
		// with changed set to true.
		for (String key : mModifiedReference.keySet()) {
			Object value = mModifiedReference.get(key);
			if (value == this) {
				if (mReference.containsKey(key)) {
					mReference.remove(key);
					changed = true;
				}
			} else if (mReference.containsKey(key)) {
				Object old = mReference.get(key);
				// This is a null-aware equality test, so staging a value equal to the committed
				// one does not count as a change and causes no write.
				if (old == null ? value != null : !old.equals(value)) {
					mReference.put(key, mModifiedReference.get(key));
					changed = true;
				}
 			} else {
				mReference.put(key, mModifiedReference.get(key));
				changed = true;
			}
 		}
		// When nothing differs, the method returns without touching the disk.
		if (!changed) {
			return SUCCESS;
		}
    	FileOutputStream stream = null;
		boolean closeFailed = false;
		try {
			if (!mFile.exists()) {
				mFile.createNewFile();
			}
			// FileOutputStream truncates the file, so each commit writes the full committed map
			// rather than only the changes.
			stream = new FileOutputStream(mFile);
			XmlUtils.writeMapXml(mReference, stream);
		} catch (Exception e) {
			e.printStackTrace();
			return ERROR_WRITE_EXCEPTION;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
					closeFailed = true;
 				}
			}
		}
		// a failed close after a successful write still counts as a write error
        return closeFailed ? ERROR_WRITE_EXCEPTION : SUCCESS;
    }
   
    /**
     * Returns SUCCESS when the file does not exist, which leaves the committed map empty, and
     * returns ERROR_READ_EXCEPTION when opening, parsing or closing fails.
     */
    private synchronized int initReference() {
    	 mFile = new File(mFileName);
    	if (!mFile.exists()) {
			return SUCCESS;
		}
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(mFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (stream == null) {
			return ERROR_READ_EXCEPTION;
		}
		int result = SUCCESS;
		try {
			// If parsing throws, the assignment never happens and the existing empty map stays in
			// place.
			mReference = (HashMap<String, Object>) XmlUtils.readMapXml(stream);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			result = ERROR_READ_EXCEPTION;
		} catch (IOException e) {
			e.printStackTrace();
			result = ERROR_READ_EXCEPTION;
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
				result = ERROR_READ_EXCEPTION;
			}
		}
		// Reached after any read attempt on an existing file, including failed ones.
		mLoaded = true;
		return result;
	}

}
