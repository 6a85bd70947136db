/*
 * Runs doInBackground once on a pool chosen by task type and hands the result to onPostExecute, or
 * to onCancelled after a cancel. executeOnExecutor moves the status from PENDING to RUNNING, calls
 * onPreExecute on the calling thread, stores the params in the worker and submits the FutureTask
 * to ThreadPoolManager. finish is called directly, so callbacks run on the pool thread that
 * completes the work or on the thread whose cancel completes the future. mTaskInvoked lets the
 * worker and the future's done hook agree that finish runs at most once.
 */
package com.drarivik.common.net;

import com.drarivik.common.utils.log.Logger;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MoreAsyncTask<Params, Progress, Result> {

	private static final String TAG = "MoreAsyncTask";
	/**
	 * Volatile so getStatus on other threads sees each change; it only moves forward and is never
	 * reset.
	 */
	private volatile Status mStatus = Status.PENDING;
	/**
	 * Set when call() starts, or when done() posts a cancel first. done() posts a result only if
	 * call() never ran, for example after a cancel before start, so finish() runs once.
	 */
	final AtomicBoolean mTaskInvoked = new AtomicBoolean();

	private final CallableTask<Params, Result> mWorker = new CallableTask<Params, Result>() {
		@Override
		public Result call() {
			if (!mTaskInvoked.compareAndSet(false, true)) {
				return null;
			}
			return postResult(doInBackground(params));
		}
	};

	private final FutureTask<Result> mFuture = new FutureTask<Result>(mWorker) {
		@Override
		protected void done() {
			try {
				// After a normal run the worker has already set the flag, so get's result is not
				// posted a second time here.
				postResultIfNotInvoked(get());
			} catch (InterruptedException e) {
				Logger.error(TAG, e.getMessage());
			} catch (ExecutionException e) {
				// An exception from doInBackground is rethrown on the thread running done, and
				// finish is not called, so no callback runs.
				throw new RuntimeException(
						"An error occured while executing doInBackground()",
						e.getCause());
			} catch (CancellationException e) {
				// Cancel before the worker started: the flag is still clear, so onCancelled(null)
				// runs from here.
				postResultIfNotInvoked(null);
			} catch (Throwable t) {
				throw new RuntimeException(
						"An error occured while executing doInBackground()", t);
			}
		}
	};

	public enum Status {
		/**
		 * Indicates that the task has not been executed yet.
		 */
		PENDING,
		/**
		 * Indicates that the task is running.
		 */
		RUNNING,
		/**
		 * Indicates that {@link MoreAsyncTask#onPostExecute} or
		 * {@link MoreAsyncTask#onCancelled} has finished.
		 */
		FINISHED,
	}

	final void postResultIfNotInvoked(Result result) {
		if (mTaskInvoked.compareAndSet(false, true)) {
			postResult(result);
		}
	}

	final Result postResult(Result result) {
		finish(result);
		return result;
	}

	public final Status getStatus() {
		return mStatus;
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled(Result result) {
		onCancelled();
	}

	protected void onCancelled() {
	}

	public final boolean isCancelled() {
		return mFuture.isCancelled();
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		return mFuture.cancel(mayInterruptIfRunning);
	}

	public final Result get() throws InterruptedException, ExecutionException {
		return mFuture.get();
	}

	public final Result get(long timeout, TimeUnit unit)
			throws InterruptedException, ExecutionException, TimeoutException {
		return mFuture.get(timeout, unit);
	}

	public final MoreAsyncTask<Params, Progress, Result> execute(int taskType,
			Params... params) {
		return executeOnExecutor(taskType, params);
	}

	public final MoreAsyncTask<Params, Progress, Result> executeOnExecutor(
			int taskType, Params... params) {
		// Example: calling execute again after the task finished throws; only PENDING passes.
		if (mStatus != Status.PENDING) {
			switch (mStatus) {
			case RUNNING:
				throw new IllegalStateException(
						"Cannot execute task:"
								+ " the task is already running.");
			case FINISHED:
				throw new IllegalStateException("Cannot execute task:"
						+ " the task has already been executed "
						+ "(a task can be executed only once)");
			default:
				break;
			}
		}

		mStatus = Status.RUNNING;

		onPreExecute();

		mWorker.params = params;
		// Type 0 selects the bounded pool; any other value the unbounded one.
		if (0 == taskType) {
			ThreadPoolManager.getInstance().executeBounded(mFuture);
		} else {
			ThreadPoolManager.getInstance().executeUnbounded(mFuture);
		}
		return this;
	}

	/**
	 * Submits a plain Runnable by the same type rule, with no status change or callbacks.
	 */
	public static void execute(Runnable r, int taskType) {
		if (0 == taskType) {
			ThreadPoolManager.getInstance().executeBounded(r);
		} else {
			ThreadPoolManager.getInstance().executeUnbounded(r);
		}
	}

	private void finish(Result result) {
		// Decided when finish runs: a task cancelled mid-run still produces a result, and it goes
		// to onCancelled instead.
		if (isCancelled()) {
			onCancelled(result);
		} else {
			onPostExecute(result);
		}
		mStatus = Status.FINISHED;
	}
}
