package com.drarivik.transfer.kmq;

/**
 * Declares no fields or methods.
 */
public class UnusedPlaceholder {
}
