/*
 * Supplies DownloadingAppDbProxy instances to its LazyValue holder; create delegates to
 * newInstance and the package-private constructor.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db.dbproxy;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.LazyValue;

final class DownloadingAppDbProxyFactory extends LazyValue<DownloadingAppDbProxy> {

	@Override
	protected DownloadingAppDbProxy create() {
		return newInstance();
	}

	protected DownloadingAppDbProxy newInstance() {
		return new DownloadingAppDbProxy();
	}

}
