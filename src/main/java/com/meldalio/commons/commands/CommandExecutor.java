package com.meldalio.commons.commands;

import com.meldalio.annotations.GuardedBy;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.interfaces.BusinessBaseListener;

/**
 * This class is responsible to execute a command in new Thread or synchronous.
 * 
 * 
 * @param <ResultType>
 */
public class CommandExecutor<ResultType> {

  
  private CleaningCommand<ResultType> command = null;

  private Thread thread = null;
  
  /**
   * Constructor
   * 
   * @param command The CleaningCommand which is or will be executed from this instance.
   */
  public CommandExecutor(final CleaningCommand<ResultType> command) {

    super();

    // Rejected up front so startSync and startAsync can use command without a null check.
    if (command == null) {
      throw new IllegalArgumentException("Parameter command has to be non null");
    }

    this.command = command;

  
  }

  private Object cleanAndCloseMonitor = new Object();

  /**
   * Interrupts the latest async thread, if there is one, and then cleans up the command. The
   * listener is skipped only if the interrupt flag is still set when the command returns.
   */
  @GuardedBy(guard = "cleanAndCloseMonitor")
  public void cleanAndClose() {

    synchronized (this.cleanAndCloseMonitor) {

      if (this.thread != null) {
        this.thread.interrupt();
      }

      if (this.command != null) {
        this.command.cleanupAndClose();
      }

    } // end synchronized
  }

  /**
   * Combines command and current thread using the usual multiplier 31, so the value changes once
   * startAsync assigns a thread.
   */
  @Override
  public int hashCode() {

    final int prime = 31;
    int result = 1;
    result = prime * result + ((this.command == null) ? 0 : this.command.hashCode());
    result = prime * result + ((this.thread != null) ? this.thread.hashCode() : 0);

    return result;
  }


  
  /**
   * Executes the command on a new low-priority thread and reports the result or the failure to
   * the listener, unless the thread was interrupted.
   * 
   * @param businessBaseListener listener to handle the service call
   */
  @GuardedBy(guard = "executionMonitor")
  public void startAsync(final BusinessBaseListener<ResultType> businessBaseListener) {

    Runnable asyncCommand = new Runnable() {

      @Override
      public void run() {

        ResultType result;
        try {
          result = CommandExecutor.this.command.executeCommand();
        } catch (Exception e) {
          if (businessBaseListener != null && !Thread.currentThread().isInterrupted()) {
            businessBaseListener.onCallFailed(e);
          }
          return;
        }
        // This check lets cleanAndClose silence the listener for a command that finishes after
        // it was interrupted.
        if (businessBaseListener != null && !Thread.currentThread().isInterrupted()) {
          businessBaseListener.onCallFinished(result);

        }

      }
    };

    // Every call creates a new thread and overwrites the reference, so cleanAndClose only reaches
    // the most recent one.
    synchronized (this.executionMonitor) {
      this.thread = new Thread(asyncCommand);
      this.thread.setPriority(Thread.MIN_PRIORITY);
      // The thread is named after the command's simple class name, which is what thread dumps
      // show.
      this.thread.setName(this.command.getClass().getSimpleName());
      this.thread.start();
    }
  }

  private Object executionMonitor = new Object();

  /**
   * @return The execution result of the command, synchronously. 
   * @throws BackendException
   */
  public ResultType startSync() throws BackendException {

    // Any Exception from the command, checked or unchecked, is rethrown wrapped in a new
    // BackendException.
    try {
      return command.executeCommand();
    } catch (Exception e) {
      throw new BackendException(e);
    }
  }

}
