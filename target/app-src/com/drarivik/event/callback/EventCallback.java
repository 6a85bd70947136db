package com.drarivik.event.callback;

/**
 * Receives one event as a type string plus its data string.
 */
public interface EventCallback {
    public void onEvent(String eventType, String eventData);
}
