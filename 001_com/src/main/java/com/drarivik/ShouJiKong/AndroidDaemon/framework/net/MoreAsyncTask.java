/*
 * Runs doInBackground once on a NetManager queue inside a FutureTask. The outcome goes to
 * onPostExecute, or to onCancelledWithResult when the future was cancelled. Each run is reported
 * exactly once, either by the worker's call() or by the future's done(). Status moves from PENDING
 * to RUNNING to FINISHED, and any second execute throws IllegalStateException.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.framework.net;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MoreAsyncTask<Params, Progress, Result> {
	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	private volatile Status status = Status.PENDING;

	/**
	 * Set once call() begins, or when done() reports a cancel first. It decides whether call() or
	 * done() reports the result.
	 */
	final AtomicBoolean started = new AtomicBoolean();
	private final WorkerCallable<Params, Result> worker = new WorkerCallable<Params, Result>() {
		public Result call() {
			// If done() has already reported a cancellation, the work is skipped.
			if (!started.compareAndSet(false, true)) {
				return null;
			}
			// finish runs here, on whichever thread runs the future, so onPostExecute and the
			// cancel callbacks run on that thread, not the main thread.
			return finish(doInBackground(params));
		}
	};
	private final FutureTask<Result> future = new FutureTask<Result>(worker) {
		@Override
		protected void done() {
			Result result;
			try {
				result = get();
			} catch (InterruptedException e) {
				android.util.Log.w("AsyncTask", e);
				return;
			} catch (ExecutionException e) {
				// An exception thrown by doInBackground is rethrown here, wrapped, on the thread
				// that completed the future.
				throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
			} catch (CancellationException e) {
				// A cancel before call() started reports null. After call() has started,
				// sendResult does nothing and call() reports instead.
				sendResult(null);
				return;
			}
			sendResult(result);
		}
	};

	private void sendResult(Result result) {
		if (started.compareAndSet(false, true)) {
			finish(result);
		}
	}

	private Result finish(Result result) {
		finishExecution(result);
		return result;
	}

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onCancelledWithResult(Result result) {
		onCancelled();
	}

	protected void onCancelled() {
	}

	public final boolean isCancelled() {
		return future.isCancelled();
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		return future.cancel(mayInterruptIfRunning);
	}

	public final MoreAsyncTask<Params, Progress, Result> execute2(int queueType, Params... params) {
		return executeOnExecutor(queueType, params);
	}

	public final MoreAsyncTask<Params, Progress, Result> executeOnExecutor(int queueType, Params... params) {
		if (status != Status.PENDING) {
			switch (status) {
				case RUNNING:
					throw new IllegalStateException("Cannot execute task:" + " the task is already running.");
				case FINISHED:
					throw new IllegalStateException("Cannot execute task:" + " the task has already been executed "
							+ "(a task can be executed only once)");
			}
		}

		status = Status.RUNNING;

		onPreExecute();

		worker.params = params;
		// Queue 0 selects the primary queue, and any other value selects the secondary one.
		if (0 == queueType) {
			NetManager.getInstance().submitToPrimary(future);
		} else {
			NetManager.getInstance().submitToSecondary(future);
		}

		return this;
	}

	protected abstract Result doInBackground(Params... params);

	private void finishExecution(Result result) {
		// A cancel that arrives while doInBackground is running still reaches
		// onCancelledWithResult, with the computed result.
		if (isCancelled()) {
			onCancelledWithResult(result);
		} else {
			onPostExecute(result);
		}
		status = Status.FINISHED;
	}
}
