package com.meldalio.async;

/**
 * Utils to be applied to {@link TaskExecutor} and its {@link Task}.
 */
public class TaskUtils {

	/**
	 * Kill task safe.
	 *
	 * @param taskBean with TaskExecutor
	 */
	public static void killTask(TaskBean taskBean){
		// A null bean or executor is ignored silently.
		if ((taskBean != null) && (taskBean.getTaskExecutor() != null)) {
			taskBean.getTaskExecutor().cleanAndClose();
		}
	}
}
