/*
 * One-shot event: recordUnknownPath sets the gallery name, its path and version 1, then reports at
 * once.
 */
package com.drarivik.common.report;

public final class UnknownPathReport extends BaseReport {
	public UnknownPathReport() { super("mobile_m_fastpass_unknow_path"); }
	
	public final void recordUnknownPath(String galleryName, String path) { 
		set("gallery_name", galleryName); 
		set("gallery_path", path); 
		set("version", 1);
		report(); 
	}

}
