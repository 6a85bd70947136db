/*
 * Records a contact prompt event with its pop type flag and its action code; reset adds nothing to
 * the base reset.
 */
package com.drarivik.transfer.common.fastpass.report;

public class ContactReport extends BaseReport {

	public ContactReport() {
		super("mobile_m_fastpass_contact");
	}

	@Override
	public void reset() {
		super.reset();
	}

	public void setPopType(boolean popType) {
		putBoolean("poptype", popType);
	}

	public void setAction(int action) {
		putInt("action", action);
	}

}
