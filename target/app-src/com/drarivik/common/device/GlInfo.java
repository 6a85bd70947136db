package com.drarivik.common.device;

/**
 * Static holder filled by HardwareDetector. The getters return null until a value is set.
 */
public final class GlInfo {
	private static String vendor = null;
	private static String renderer = null;
	private static String version = null;
	
	private static String versionOverride = null;
	private static boolean glEs2 = true;
	
	public static void setGlEs2(boolean glEs2) {
		GlInfo.glEs2 = glEs2;
	}	
	
	public static void setVersionOverride(String version) {
		if (version != null)
			versionOverride = version;
	}
		
	public static String getVendor() {
		return vendor;
	}
	
	/**
	 * The setters ignore null, so an earlier value is kept.
	 */
	public static void setVendor(String vendor) {
		if (vendor != null)
			GlInfo.vendor = vendor;
	}
	
	public static String getRenderer() {
		return renderer;
	}
	
	public static void setRenderer(String renderer) {
		if (renderer != null)
			GlInfo.renderer = renderer;
	}
	
	public static String getVersion() {
		return version;
	}
	
	public static void setVersion(String version) {
		if (version != null)
			GlInfo.version = version;
	}
}
