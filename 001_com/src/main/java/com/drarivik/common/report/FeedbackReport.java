/*
 * Feedback event with a text field and a numeric qq_num; reset sets them to an empty string and 0
 * before the base reset runs.
 */
package com.drarivik.common.report;

public final class FeedbackReport extends BaseReport {
	public FeedbackReport() { super("mobile_m_fastpass_feedback"); init(); }
	
	@Override
	public final void reset() { set("feedback", ""); setLong("qq_num", 0); super.reset(); }
	
	public final void setFeedback(String feedback) { set("feedback", feedback); } 
	
	public final void setQqNum(long qqNum) { setLong("qq_num", qqNum); } 
	
	
//	mobile_m_fastpass_feedback
//	feedback, qq_num
}
