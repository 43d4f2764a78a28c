package com.meldalio.commons.commands;

/**
 * Holds a CommandExecutor and the Throwable recorded for it. The throwable stays null until
 * setThrowable is called.
 */
public class CommandCallBean {

    private Throwable throwable = null;

    private CommandExecutor<? extends Object> executor = null;

    public CommandCallBean(final CommandExecutor<? extends Object> executor) {

        super();
        this.executor = executor;
    }

    /**
     * @return The concrete CommandExecutor for the current Command Job.
     */
    public CommandExecutor<? extends Object> getCommandExecutor() {

        return this.executor;
    }

    /**
     * 
     * @return The thrown Exception of the CommandExecutor or <code>null</code> if no
     *         Exception is thrown.
     */
    public Throwable getThrowable() {

        return this.throwable;
    }

    /**
     * Passing null clears a failure recorded earlier.
     */
    public void setThrowable(final Throwable thrown) {

        this.throwable = thrown;

    }

}
