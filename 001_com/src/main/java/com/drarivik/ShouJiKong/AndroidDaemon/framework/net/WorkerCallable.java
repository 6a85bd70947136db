package com.drarivik.ShouJiKong.AndroidDaemon.framework.net;

import java.util.concurrent.Callable;

/**
 * The background part of a MoreAsyncTask: a Callable that carries the task's parameters.
 */
abstract class WorkerCallable<Params, Result> implements Callable<Result> {
	Params[] params;
}
