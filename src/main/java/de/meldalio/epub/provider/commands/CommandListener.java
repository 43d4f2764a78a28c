package de.meldalio.epub.provider.commands;

/**
 * Receives either a command's result or the Throwable that made it fail.
 */
public interface CommandListener<ResultType>
{
	/**
	 * Called when an command has been succesfully finished its task.
	 * 
	 * @param result the result of the command. May be null!
	 */
	void onCommandFinished(ResultType result);

	/**
	 * Called when an command has been failed.
	 * 
	 * @param throwable
	 */
	void onCommandFailed(Throwable throwable);
}
