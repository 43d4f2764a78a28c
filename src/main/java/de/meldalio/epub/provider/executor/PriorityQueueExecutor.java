package de.meldalio.epub.provider.executor;

import de.meldalio.epub.provider.commands.Command;
import de.meldalio.epub.provider.commands.CommandListener;
import de.meldalio.epub.util.Utils;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs commands one at a time, highest priority first among those waiting, and reports each result
 * through the command's listener.
 */
public final class PriorityQueueExecutor<T> {
	/**
	 * Requests a priority one above the max priority currently in the execution queue.  
	 */
	public static final int MAX_CURRENT_PRIORITY = Integer.MAX_VALUE - 1;
	/**
	 * Highest possible task priority.
	 */
	public static final int MAX_PRIORITY = Integer.MAX_VALUE;
	
	private PriorityExecutorCompletionService<T> completionService = null;
	
	public PriorityQueueExecutor() {
		// One core and one maximum thread, so tasks never run concurrently. The priority queue
		// starts with capacity 10 and grows without bound.
		ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
				new PriorityBlockingQueue<Runnable>(10, new PriorityTaskComparator()), Executors.defaultThreadFactory());

		this.completionService = new PriorityExecutorCompletionService<T>(executor);		
		// Each instance starts its own thread that keeps taking from the completion service.
		new TakeThread().start();
	}
	
	/**
	 * Add a new command execution to the queue.
	 * 
	 * @param priority
	 * @param command
	 * @param listener
	 * @return the future result
	 */
	public Future<T> addRequest(int priority, Command<T> command, CommandListener<T> listener) {
		int effectivePriority = priority;
		if(priority == MAX_CURRENT_PRIORITY) {
			// If the highest priority submitted so far is 5, this request runs with 6.
			effectivePriority = this.completionService.getMaxPriorityInQueue() + 1;
		}
		CommandCallable<T> callable = new CommandCallable<T>(effectivePriority, command, listener);
		return this.completionService.submit(callable);
	}

	/**
	 * The Take Thread continuously takes out finished tasks from the completion service.
	 * The Tasks themselves already sent the result to the listener. 
	 */
	private class TakeThread extends Thread {
		private TakeThread() {
			super("TakeThread");
			setPriority(MIN_PRIORITY);
		}
		public void run() {
			// Loops forever; an interrupt is only logged, and the thread goes on taking.
			while (true) {
				try {
					PriorityQueueExecutor.this.completionService.take();
				} catch (InterruptedException e) {
					Utils.logError(e);
				}
			}
		}
	}
	
	private static class CommandCallable<V> implements Callable<V>, PriorityExecutorCompletionService.Prioritized {
		private Command<V> command = null;
		private CommandListener<V> baseListener = null;
		private int priority = 0;

		private CommandCallable(int priority, Command<V> command, CommandListener<V> listener) {
			this.command = command;
			this.baseListener = listener;
			this.priority = priority;
		}

		/**
		 * Success and failure both go only to the listener, on the executor thread, and the
		 * returned future always yields null.
		 */
		public V call() throws Exception {
			try {
				V result = this.command.executeCommand();
				this.baseListener.onCommandFinished(result);
			} catch (Throwable fail) {
				this.baseListener.onCommandFailed(fail);
			}
			return null;
		}

		public int getPriority() {
			return priority;
		}
	}
}
