/*
 * Gives every TaskListener callback an empty body, so a subclass overrides only the callbacks it
 * needs.
 */
package de.meldalio.tolino.audio.cloud.audiobooks.tasks;

public class TaskListenerAdapter implements TaskListener {

	public TaskListenerAdapter() {
	}

	@Override
	public void onSuccess() {
	}

	@Override
	public void onError(boolean isAuthenticationError) {
	}

	@Override
	public void onFinish() {
	}
}
