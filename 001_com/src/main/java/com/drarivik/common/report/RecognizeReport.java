/*
 * One-shot event: recordRecognition fills in the gallery and hit counts plus version 1, then
 * reports immediately.
 */
package com.drarivik.common.report;

public final class RecognizeReport extends BaseReport {
	public RecognizeReport() { super("mobile_m_fastpass_recognize"); }

	public final void recordRecognition(int galleryNum, int pathHitNum) {
		set("gallery_num", galleryNum); set("hit_num", pathHitNum); set("version", 1);
		report();
	}
}
