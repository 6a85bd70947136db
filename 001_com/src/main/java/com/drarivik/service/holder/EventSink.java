package com.drarivik.service.holder;

/**
 * Takes one statistics event: its "key=value&..." data and the table it belongs to.
 */
public interface EventSink {
	void report(String query, String table);
}
