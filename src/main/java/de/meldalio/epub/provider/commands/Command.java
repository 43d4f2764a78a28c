package de.meldalio.epub.provider.commands;

/**
 * cleanupAndClose runs after executeCommand whatever its outcome.
 */
public interface Command<ResultType>
{
	ResultType executeCommand() throws Throwable;

	/**
	 * This method will be called after the command has been executed in any
	 * case. So clean up and close objects.
	 */
	void cleanupAndClose();
}
