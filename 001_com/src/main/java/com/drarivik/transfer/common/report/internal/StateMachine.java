package com.drarivik.transfer.common.report.internal;

import com.drarivik.transfer.common.fastpass.report.BaseReport;

/**
 * Reports how a send request was answered by the receiver (1 accepted, 2 refused); a state is sent
 * once until reset.
 */
public class StateMachine extends BaseReport {
	private int state = 0;

	public StateMachine() {
		super("mobile_m_fastpass_request");
	}

	public synchronized void setState(int newState) {
		if (state == 0) {
			state = newState;
			putInt("state", newState);
			send();
		}
	}

	@Override
	public synchronized void reset() {
		super.reset();
		state = 0;
	}
}
