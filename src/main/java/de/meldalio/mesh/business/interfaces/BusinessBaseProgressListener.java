package de.meldalio.mesh.business.interfaces;

import com.meldalio.commons.interfaces.BusinessBaseListener;

/**
 * This class represents an implementation of the
 * {@link com.meldalio.commons.interfaces.BusinessBaseListener}
 * interface, which supports progress information to be passed through to the
 * client.
 * <p>
 * Implementations of this class have to be executed in a dedicated thread.
 * </p>
 * <p>
 * The idea is to provide a mechanism for a long-running operation to give feedback or progress
 * evaluation to clients.
 * </p>
 * <p>
 * For this purpose, prior to the start of the operation the total length of the
 * data to be processed has to be known and the initial progress shown by
 * invoking the {@link #setProgress(long)} and {@link
 * #setTotalLength(long)} methods.
 * </p>
 * <p>
 * After processing a portion of data, the number of processed bytes has to be
 * propagated to the method {@link #addProgress(long)} to update the
 * processing progress.
 * </p>
 */
public abstract class BusinessBaseProgressListener<ResultType>
		implements
		BusinessBaseListener<ResultType> {
	/**
	 * Calculates the current progress in percentage.
	 * 
	 * @return Returns the current progress.
	 */
	public final int calculateProgress() {
		synchronized (dataMonitor) {
			// A total of zero reports 100 percent, so an empty job shows as complete instead of
			// dividing by zero. Example: progress 512 of total 2048 gives 100 * 512 / 2048 = 25.
			// Progress is not capped, so passing the total yields more than 100.
			if (totalLength == 0)
				return 100;
			else
				return (int) ((float) (100L * progress) / totalLength);
		}
	}

	/**
	 * Returns the title of the deliverable currently processed.
	 * 
	 * @return Returns the title of the deliverable currently processed.
	 */
	public String getDeliverableTitle() {
		return deliverableTitle;
	}

	/**
	 * Gets the currently processed number of bytes.
	 * 
	 * @return Returns the currently processed number of bytes.
	 */
	public final long getProgress() {
		return progress;
	}

	/**
	 * Gets the total number of bytes to be processed.
	 * 
	 * @return Returns the total number of bytes to be processed.
	 */
	public final long getTotalLength() {
		return totalLength;
	}

	/**
	 * This method is invoked, whenever the progress changes.
	 */
	public abstract void onProgressChanged();

	/**
	 * Sets the current Deliverable title.
	 * 
	 * @param deliverableTitle
	 *            The current Deliverable title.
	 */
	public void setDeliverableTitle(String deliverableTitle) {
		this.deliverableTitle = deliverableTitle;
	}

	/**
	 * Sets the overall progress. Using this method is an alternative rather than complementary method to
	 * incrementally adding data to the current progress. It can use useful e.g. to reset progress to 0.
	 * 
	 * @param newProgress
	 *            New progress.
	 * @throws IllegalArgumentException
	 *             Thrown, if the parameter newProgress is smaller then the
	 *             previous progress and not 0.
	 */
	public void setProgress(long newProgress) {
		synchronized (dataMonitor) {
			// Progress may only grow, except that 0 is always accepted so a running operation can
			// be reset to the start.
			if (newProgress < progress && newProgress != 0)
				throw new IllegalArgumentException(
						"Parameter progress has to be greater or equal to the current progress. "
								+ "The progress can only grow.");

			progress = newProgress;
			// The callback runs on the calling thread while dataMonitor is held, so it sees a
			// consistent progress and total but blocks other updates until it returns.
			onProgressChanged();
		}
	}

	/**
	 * Sets the total length of this data.
	 * 
	 * @param totalLength
	 *            The total length of this data.
	 * @throws IllegalArgumentException
	 *             Thrown, if the parameter totalLength is < 0.
	 */
	public final void setTotalLength(long totalLength) {
		// Validated before taking the monitor. Zero is accepted and makes calculateProgress report
		// 100.
		if (totalLength < 0)
			throw new IllegalArgumentException(
					"Parameter totalLength has to be > 0.");

		synchronized (dataMonitor) {
			this.totalLength = totalLength;
		}
	}

	/**
	 * Adds the number of bytes processed to the current progress.
	 * 
	 * @param newBytesProcessed
	 *            The number of bytes processed.
	 * 
	 * @throws IllegalArgumentException
	 *             Thrown, if the parameter newBytesProcessed is < 0.
	 */
	public final void addProgress(long newBytesProcessed) {
		synchronized (dataMonitor) {
			if (newBytesProcessed < 0)
				throw new IllegalArgumentException(
						"Parameter submittedBytes has to be > 0.");

			// No check against totalLength is made, so the sum may exceed the total.
			this.progress += newBytesProcessed;
			onProgressChanged();
		}
	}

	private long progress;
	private long totalLength;
	/**
	 * Guards progress and totalLength together so the percentage is computed from a matching pair.
	 */
	private final Object dataMonitor = new Object();
	private String deliverableTitle;
}
