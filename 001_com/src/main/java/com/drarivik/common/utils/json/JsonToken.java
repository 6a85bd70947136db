package com.drarivik.common.utils.json;

/**
 * The kind of the next value that {@link c} holds, as {@link c#f()} reports it.
 */
public enum JsonToken {
    BEGIN_ARRAY,
    END_ARRAY,
    BEGIN_OBJECT,
    END_OBJECT,
    NAME,
    STRING,
    NUMBER,
    BOOLEAN,
    NULL,
    END_DOCUMENT
}
