package com.meldalio.async;

import android.os.AsyncTask;

/**
 * Wraps a single Task. AsyncTask runs an instance only once, so a repeated startAsync fails.
 */
public class TaskExecutor<ResultType> {

	private Task<ResultType> task = null;

	/**
	 * Separate monitors mean cleanAndClose never waits for startAsync, and vice versa.
	 */
	private Object executionMonitor = new Object();
	private Object cleanAndCloseMonitor = new Object();

	/**
	 * Creates new instance
	 *
	 * @param task task to execute, mustn't be null and will be immutable.
	 */
	public TaskExecutor(Task<ResultType> task) {
		if (task == null) {
			throw new IllegalArgumentException("Parameter command has to be non null");
		}
		this.task = task;
	}

	/**
	 * Returns internal {@link Task} object
	 *
	 * @return internal task object
	 */
	public Task<ResultType> getTask() {
		return task;
	}

	/**
	 * Cancels the task and cleans it up.
	 *
	 * @see Task#cleanUpAndClose()
	 */
	public void cleanAndClose() {
		synchronized (cleanAndCloseMonitor) {
			if (task != null) {
				// cancel(true) interrupts the worker thread, but cleanUpAndClose then runs on the
				// caller's thread while executeTask may still be running.
				task.cancel(true);
				task.cleanUpAndClose();
			}
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int hashCode = 1;
		hashCode = prime * hashCode + (task == null ? 0 : task.hashCode());
		return hashCode;
	}

	/**
	 * Starts the executor asynchronously.
	 *
	 * @param taskListener the task listener
	 */
	public void startAsync(TaskListener<ResultType> taskListener) {
		synchronized (executionMonitor) {
			try {
				task.setTaskListener(taskListener);
				// THREAD_POOL_EXECUTOR lets tasks run in parallel instead of on the default serial
				// executor.
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
			} catch (Throwable throwable) {
				// Covers start failures, such as a second execution of the same AsyncTask.
				if (taskListener != null) {
					taskListener.onTaskFailed(throwable);
				}
			}
		}
	}

	/**
	 * Starts the executor synchronously.
	 *
	 * @return result of the execution
	 *
	 * @throws Throwable if an error occurred on execution
	 */
	public ResultType startSync() throws Throwable {
		try {
			// Runs on the caller's thread, bypassing the listener, progress reporting and the
			// cached result.
			ResultType result = task.executeTask();
			return result;
		} catch (Throwable throwable) {
			throw throwable;
		}
	}

}
