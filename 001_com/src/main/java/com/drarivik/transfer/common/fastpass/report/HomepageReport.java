/*
 * Records a homepage event; reset writes the defaults action 0, tips false, home_page_type 1 and
 * first_open false before the base reset runs.
 */
package com.drarivik.transfer.common.fastpass.report;

public class HomepageReport extends BaseReport {

	public HomepageReport() {
		super("mobile_m_fastpass_homepage");
	}

	@Override
	public void reset() {
		setAction(0);
		setTips(false);
		setHomePageType(1);
		setFirstOpen(false);
		super.reset();
	}

	public void setAction(int action) {
		putInt("action", action);
	}
	
	public void setTips(boolean tips) {
		putBoolean("tips", tips);
	}
	
	public void setHomePageType(int type) {
		putInt("home_page_type", type);
	}
	
	public void setFirstOpen(boolean firstOpen) {
		putBoolean("first_open", firstOpen);
	}
}
