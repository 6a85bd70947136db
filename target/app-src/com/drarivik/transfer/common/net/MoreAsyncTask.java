package com.drarivik.transfer.common.net;

public abstract class MoreAsyncTask<Params, Progress, Result> {

	public static enum Status {
        /**
         * Indicates that the task has not been executed yet.
         */
        PENDING,
        /**
         * Indicates that the task is running.
         */
        RUNNING,
        /**
         * Indicates that the task has finished.
         */
        FINISHED
    }
}
