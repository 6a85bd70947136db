/*
 * Supplies AppDbProxy instances to the LazyValue holder in AppDbProxy; create delegates to
 * newInstance, which uses the package-private constructor.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db.dbproxy;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.LazyValue;

final class AppDbProxyFactory extends LazyValue<AppDbProxy> {

	@Override
	protected AppDbProxy create() {
		return newInstance();
	}

	protected AppDbProxy newInstance() {
		return new AppDbProxy();
	}

}
