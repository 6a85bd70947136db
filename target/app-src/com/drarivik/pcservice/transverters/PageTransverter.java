package com.drarivik.pcservice.transverters;

/**
 * Declares no methods; it serves only as a type.
 */
public interface PageTransverter {
}
