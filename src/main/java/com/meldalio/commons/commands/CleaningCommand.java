package com.meldalio.commons.commands;

import com.meldalio.commons.exceptions.BackendException;

/**
 * A command with a typed result and a separate cleanup step, as run by CommandExecutor.
 */
public interface CleaningCommand<ResultType> {

    /**
     * Executes the command.
     * 
     * @return The result of the command.
     * @throws BackendException
     */
    ResultType executeCommand() throws BackendException, BackendException;

    /**
     * Cleans up and closes the command.
     */
    void cleanupAndClose();

}
