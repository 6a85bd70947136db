/*
 * Process-wide registry of Listener objects: dispatchEvent passes a package name to every
 * registered non-null listener, in the order they were added.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.download2;

import java.util.ArrayList;

public class ListenerHub {

    private static ListenerHub instance = null;

	/**
	 * The list is static, so it is shared across whichever instance is used.
	 */
	private static ArrayList<Listener>listeners = new ArrayList<Listener>();
    
    public static ListenerHub getInstance() {
        synchronized (ListenerHub.class) {
            if (instance == null) {
            	instance = new ListenerHub();
            }
            return instance;
        }
    }
    
    public void dispatchEvent(String packageName) {
    	
    	notifyListeners(packageName);
    }

    public void addListener(Listener listener) {
    	
    	// The contains check keeps each listener at most once, so a duplicate add does not cause
    	// double delivery.
    	if (!listeners.contains(listener)) {
    		
    		listeners.add(listener);
    	}
    }
    
    public void removeListener(Listener listener) {
    	
    	if (listeners.contains(listener)) {
    		
    		listeners.remove(listener);
    	}
    }
    
    public void notifyListeners(String packageName) {
    	
    	// Iterating a copy lets a listener add or remove listeners inside onEvent without a
    	// ConcurrentModificationException; such changes apply from the next dispatch.
    	ArrayList<Listener> snapshot = new ArrayList<Listener>(listeners);
    	int size = snapshot.size();
    	for (int i = 0; i < size; i++) {
    		
    		Listener listener = snapshot.get(i);
    		if (listener != null) {
    			
    			listener.onEvent(packageName);
    		}
    	}
    }

}
