/*
 * Adds nothing to MediaInfo; it only gives image entries a distinct type.
 */
package com.drarivik.ShouJiKongService.core.bean;

public class ImageInfo extends MediaInfo
{
}
