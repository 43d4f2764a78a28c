package com.meldalio.async;

import com.meldalio.commons.logger.Logger;

/**
 * Only onTaskFinished must be implemented; progress callbacks are ignored by default, and failures
 * are only logged.
 */
public abstract class TaskListener<ResultType> {

	public abstract void onTaskFinished(ResultType result);

	/**
	 * Is not guaranteed to be called every time on the same thread as
	 * {@link #onTaskFinished(Object)}, but normally it will be called on the same thread and
	 * before. Same works for {@link #onTaskFailed(Throwable)}.
	 *
	 * @param progress Task's progress in bytes
	 * @param totalLength Task's total length in bytes
	 */
	public void onProgressChanged(int progress, int totalLength) {
	}

	/**
	 * Is not guaranteed to be called every time on the same thread as
	 * {@link #onTaskFinished(Object)}, but normally it will be called on the same thread. Same
	 * works for {@link #onProgressChanged(int, int)}.
	 */
	public void onTaskFailed(final Throwable throwable) {
		// Task logs the throwable before calling this, so the default produces a second log entry.
		Logger.e(throwable);
	}

}
