package com.drarivik.common.net;

import java.util.concurrent.Callable;

/**
 * A Callable that carries the parameters of the task it runs.
 */
abstract class CallableTask<Params, Result> implements Callable<Result> {
	/**
	 * Never set here; stays null until the owner assigns it.
	 */
	Params[] params;
}
