package com.meldalio.async;

/**
 * Holds a task executor and the throwable thrown on task execution.
 */
public class TaskBean {

	/**
	 * Only the executor is set at construction; the throwable starts out null.
	 */
	private TaskExecutor<? extends Object> executor = null;
	private Throwable throwable = null;

	/**
	 * Creates new instance of {@link TaskBean} with passed {@code executor}.
	 *
	 * @param executor the {@link TaskExecutor} to use
	 */
	public TaskBean(TaskExecutor<? extends Object> executor) {
		this.executor = executor;
	}

	/**
	 * @return the task executor
	 */
	public TaskExecutor<? extends Object> getTaskExecutor() {
		return executor;
	}

	/**
	 * @return the throwable thrown on task execution
	 */
	public Throwable getThrowable() {
		return throwable;
	}

	/**
	 * Package-private, so only classes in this package can record the throwable.
	 */
	void setThrowable(Throwable throwable) {
		this.throwable = throwable;
	}
}
