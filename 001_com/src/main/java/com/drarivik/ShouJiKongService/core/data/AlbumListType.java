/*
 * Three constants that tag a kind of album list; the enum carries no data or behaviour.
 */
package com.drarivik.ShouJiKongService.core.data;

public enum AlbumListType {
	 Type_by_ALL, Type_by_DATA, Type_by_ID;

}
