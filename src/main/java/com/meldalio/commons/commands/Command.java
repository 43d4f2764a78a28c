/*
 * Contract for a unit of work whose execute method may throw any exception.
 */
package com.meldalio.commons.commands;

public interface Command {

    void execute() throws Exception;

}
