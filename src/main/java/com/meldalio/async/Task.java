package com.meldalio.async;

import android.os.AsyncTask;

import com.meldalio.commons.logger.Logger;

/**
 * Failures are held in fail and only reported to the listener later, on the thread that runs
 * onPostExecute.
 */
public abstract class Task<ResultType> extends AsyncTask<Void, Integer, ResultType> {

	private int totalLength = 0;
	private int progress = 0;
	private Throwable fail = null;

	private ResultType result;
	private TaskListener<ResultType> taskListener;

	/**
	 * Cleans up and closes. Should be called if task execution was unsuccessful or was
	 * cancelled.
	 */
	public abstract void cleanUpAndClose();

	/**
	 * Adds progress to the current progress. Please specify total length using
	 * {@link #setTotalLength(int)} method before.
	 *
	 * @param progressAdditionToAdd The length of the progress to add.
	 */
	public void addProgress(int progressAdditionToAdd) {
		// The total must be set beforehand. For example, setTotalLength(1000) followed by
		// addProgress(250) twice reports (500, 1000).
		setProgress(progress + progressAdditionToAdd);
	}

	@Override
	protected final ResultType doInBackground(Void... voids) {
		// Reset so that a stale failure is never reported.
		this.fail = null;
		ResultType result = null;
		try {
			result = executeTask();
		} catch (Throwable t) {
			// Catching Throwable keeps errors from escaping the worker thread; they reach the
			// listener through onPostExecute instead.
			this.fail = t;
		}
		return result;
	}

	/**
	 * Runs the conditioned work itself. Must be cancellation safe, i.e. do the cleanup while
	 * cancellation happens. Must be frequently check thread interruption and return / stop its
	 * work as soon as the thread is interrupted to prevent the app from blocking / hanging.
	 *
	 * @return The result of the execution (the type depends on the the generified substitution
	 *         of the generic task type).
	 *
	 * @throws Throwable The Throwable thrown in case of an error that will fail the task and can
	 *                   be retrieved via {@link TaskListener#onTaskFailed(Throwable)}.
	 */
	public abstract ResultType executeTask() throws Throwable;

	/**
	 * Gets the result of the execution. The result is cached and may be used after the task is
	 * finished. As long as the task listener's {@link TaskListener#onTaskFinished(Object)}
	 * method isn't called, the result will be null and/or out-dated.
	 *
	 * @return The result of the task, or null if task is not executed, or not finished yet,
	 *         or in case of exceptions.
	 *
	 * @see TaskListener#onTaskFinished(Object)
	 */
	public ResultType getResult() {
		return result;
	}

	/**
	 * @return the taskListener
	 */
	public TaskListener<ResultType> getTaskListener() {
		return taskListener;
	}

	@Override
	protected void onPostExecute(final ResultType resultType) {
		super.onPostExecute(resultType);

		// AsyncTask skips onPostExecute after cancellation, so a cancelled task never reaches the
		// listener here.
		if (fail != null) {
			throwException(fail);
		} else {
			// result is cached only on success and stays null after a failure.
			result = resultType;
			try {
				if (taskListener != null) {
					taskListener.onTaskFinished(resultType);
				}
			} catch (final Throwable throwable) {
				// Exceptions thrown by the listener's onTaskFinished are routed to onTaskFailed on
				// the same listener.
				throwException(throwable);
			}
		}

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// If setTotalLength was never called, listeners receive 0 as the total.
		if (values != null && values.length != 0 && taskListener != null) {
			taskListener.onProgressChanged(values[0], totalLength);
		}
	}

	/**
	 * Change progress of Task. Please specify total length using {@link #setTotalLength(int)}
	 * before.
	 *
	 * @param progress Progress to set in bytes.
	 */

	public void setProgress(int progress) {
		this.progress = progress;
		// Must be called while doInBackground is running for the update to be delivered.
		publishProgress(progress);
	}

	/**
	 * @param taskListener the {@link TaskListener} to set
	 */
	public void setTaskListener(TaskListener<ResultType> taskListener) {
		this.taskListener = taskListener;
	}

	/**
	 * Sets total length.
	 *
	 * @param totalLength The length in bytes to set.
	 */
	public void setTotalLength(int totalLength) {
		this.totalLength = totalLength;
	}

	/**
	 * Does the same as {@link #onPostExecute(Object)} in case of exceptions or errors.
	 */
	private void throwException(final Throwable throwable) {
		Logger.e(throwable);
		if (taskListener != null) {
			taskListener.onTaskFailed(throwable);
		}
	}
}
