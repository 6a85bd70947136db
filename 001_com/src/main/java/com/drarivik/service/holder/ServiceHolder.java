/*
 * Holds one shared EventSink reference, set and read under the class lock; null until set.
 */
package com.drarivik.service.holder;

public class ServiceHolder
{
	private static EventSink instance = null;

	  public static synchronized void setInstance(EventSink eventSink)
	  {
	    instance = eventSink;
	  }

	  public static synchronized EventSink getInstance() {
	    return instance;
	  }
}
