/*
 * Holds one shared BitmapDecoder, created once when this class first loads.
 */
package com.drarivik.export_jar.media;

final class InstanceHolder {
	public final static BitmapDecoder instance = new BitmapDecoder((byte) 0);
}
