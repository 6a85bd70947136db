/*
 * Supplies AppReportProxy instances to AppReportProxy's LazyValue holder; create only delegates to
 * newInstance.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db.dbproxy;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.LazyValue;

final class AppReportProxyFactory extends LazyValue<AppReportProxy> {

	@Override
	protected AppReportProxy create() {
		return newInstance();
	}

	protected AppReportProxy newInstance() {
		return new AppReportProxy();
	}

}
