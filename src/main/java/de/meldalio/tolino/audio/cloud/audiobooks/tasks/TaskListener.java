/*
 * Callbacks a task uses to report success, an error with an authentication flag, and completion.
 */
package de.meldalio.tolino.audio.cloud.audiobooks.tasks;

public interface TaskListener {

	void onSuccess();

	void onError(boolean isAuthenticationError);

	void onFinish();
}
