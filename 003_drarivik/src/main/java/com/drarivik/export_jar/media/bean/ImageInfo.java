package com.drarivik.export_jar.media.bean;

/**
 * One image of the media store (id, path, album, size, dates, thumbnail); the fields and their
 * JSON are MediaInfo's.
 */
public class ImageInfo extends MediaInfo {
}
