/*
 * Tracks a selection: picture and video counts, total size, gallery tab and folder, and whether
 * pictures were picked in the flow or the gallery view. The two origin flags are static, so
 * markFlowPicsSelected and markGalleryPicsSelected work without an instance. Their values reach
 * the report fields only in clearSelectionState.
 */
package com.drarivik.common.report;

public final class UsingReport extends BaseReport {
	public UsingReport() { super("mobile_m_fastpass_using"); init(); }
	/**
	 * Shared by every instance; reset and clearGalleryTab on any instance set both flags back to
	 * false.
	 */
	private static boolean flowPicsSelected = false;
	private static boolean galleryPicsSelected = false;
	/**
	 * Copies the static origin flags into the fields before the base class clears selection state,
	 * and prepares selected_size first.
	 */
	@Override
	protected final void clearSelectionState() { prepareValue("selected_size"); 
		set("selected_flow_pics", flowPicsSelected);
		set("selected_gallery_pics", galleryPicsSelected); 
		super.clearSelectionState();
	}
	@Override
	public final void reset() { flowPicsSelected = false; galleryPicsSelected = false;
		set("selected_pics", 0); set("selected_videos", 0); set("selected_flow_pics", false); set("selected_gallery_pics", false); set("gallery_tab", false);
		set("gallery_folder", 0); set("default_check", false); setLong("selected_size", 0); super.reset();
	}

	public final void clearGalleryTab() {flowPicsSelected = false; galleryPicsSelected = false;  set("gallery_tab", false); }
	public final void setSelectedPics(int selectedPics) { set("selected_pics", selectedPics); }
	public final void setSelectedVideos(int selectedVideos) { set("selected_videos", selectedVideos); }
	public static void markFlowPicsSelected() { flowPicsSelected = true;}
	public static void markGalleryPicsSelected() { galleryPicsSelected = true; }
	public final void setGalleryTab(boolean galleryTab) { set("gallery_tab", galleryTab); }
	public final void setGalleryFolder(int galleryFolder) { set("gallery_folder", galleryFolder); }
	public final void setDefaultCheck(boolean defaultCheck) { set("default_check", defaultCheck); }
	public final void setSelectedSize(long selectedSize) { set("selected_size", selectedSize); }
	/**
	 * Adds to the running total, unlike setSelectedSize, which overwrites it; reset starts the
	 * total at 0.
	 */
	public final void addSelectedSize(long size) { addLong("selected_size", size); }
	
}
