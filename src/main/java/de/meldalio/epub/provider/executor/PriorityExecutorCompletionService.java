package de.meldalio.epub.provider.executor;

import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Wraps each submitted task in a PriorityTask that carries its priority. It also tracks the
 * highest priority handed out since the completion queue last became empty.
 */
public class PriorityExecutorCompletionService<V> implements CompletionService<V> {
	/**
	 * Raised by newTaskFor for Prioritized tasks only, and reset to 0 by poll and take once the
	 * completion queue is empty.
	 */
	private int maxPriorityInQueue = 0;
	private final AbstractExecutorService executor;
	private final BlockingQueue<Future<V>> completionQueue;
	
	
	/**
	 * Tasks implementing this run with their own priority; all other tasks run with priority 0.
	 */
	public interface Prioritized {
		public int getPriority();
	}

	/**
	 * Creates a completion service using the supplied executor and a
	 * PriorityBlockingQueue as the completion queue of unlimited size.
	 * 
	 * @param executor
	 *            the executor to use
	 * @throws IllegalArgumentException
	 *             if executor is null
	 */
	public PriorityExecutorCompletionService(AbstractExecutorService executor) {
		if (executor == null)
			throw new IllegalArgumentException("Parameter 'executor' has not to be null");
		this.executor = executor;
		// A PriorityBlockingQueue without a comparator uses natural ordering, so every future
		// placed here must be Comparable, as PriorityTask is.
		this.completionQueue = new PriorityBlockingQueue<Future<V>>();
	}

	/**
	 * Creates a completion service using the supplied executor and
	 * completionQueue.
	 * 
	 * @param executor
	 *            the executor to use
	 * @param completionQueue
	 *            the completion queue to use as the completion queue normally
	 *            an unbounded {@link PriorityBlockingQueue}
	 * @throws IllegalArgumentException
	 *             if executor or completionQueue are null
	 */
	public PriorityExecutorCompletionService(AbstractExecutorService executor, BlockingQueue<Future<V>> completionQueue) {
		if (executor == null || completionQueue == null)
			throw new IllegalArgumentException("Parameter 'executor' and 'completionQueue' has not to be null");
		this.executor = executor;
		this.completionQueue = completionQueue;
	}

	/**
	 * A PriorityTask that adds itself to the completion queue once it is done.
	 */
	private class QueueingFuture extends PriorityTask<V> {
		QueueingFuture(int priority, Callable<V> task) {
			super(priority, task);
		}
		QueueingFuture(int priority, Runnable task, V result) {
			super(priority, task, result);
		}
		protected void done() {
			completionQueue.add(this);
		}
	}

	public int getMaxPriorityInQueue() {
		return maxPriorityInQueue;
	}
	
	/**
	 * Returns a {@code PriorityTask} for the given callable task.
	 */
	protected FutureTask<V> newTaskFor(Callable<V> task) {
		PriorityTask<V> r;
		if(task instanceof Prioritized) {
			r = new QueueingFuture(((Prioritized) task).getPriority(), task);
			// A lower priority never lowers the maximum; priorities 3 then 1 leave it at 3.
			this.maxPriorityInQueue = Math.max(this.maxPriorityInQueue, r.priority);
		} else {
			r = new QueueingFuture(0, task);
		}
		return r;
	}

	/**
	 * Returns a {@code PriorityTask} for the given runnable task and result.
	 */
	protected FutureTask<V> newTaskFor(Runnable task, V result) {
		PriorityTask<V> r;
		if(task instanceof Prioritized) {
			r = new QueueingFuture(((Prioritized) task).getPriority(), task, result);
			this.maxPriorityInQueue = Math.max(this.maxPriorityInQueue, r.priority);
		} else {
			r = new QueueingFuture(0, task, result);
		}
		return r;
	}
	
	public Future<V> poll() {
		Future<V> future = this.completionQueue.poll();
		resetMaxPriority();
		return future;
	}
	public Future<V> poll(long timeout, TimeUnit unit) throws InterruptedException {
		Future<V> future = this.completionQueue.poll(timeout, unit);
		resetMaxPriority();
		return future;
	}
	/**
	 * Only an empty completion queue clears the maximum. A non-empty queue keeps it, even after
	 * its highest entry was removed.
	 */
	private void resetMaxPriority() {
		if(this.completionQueue.isEmpty()) {
			this.maxPriorityInQueue = 0;
		}
	}
	public Future<V> submit(Callable<V> task) {
		if (task == null)
			throw new IllegalArgumentException("Parameter 'task' has not to be null");
		FutureTask<V> f = newTaskFor(task);
		// The executor receives the PriorityTask itself, so its work queue comparator can read the
		// priority.
		executor.execute(f);
		return f;
	}

	public Future<V> submit(Runnable task, V result) {
		if (task == null)
			throw new IllegalArgumentException("Parameter 'task' has not to be null");
		FutureTask<V> f = newTaskFor(task, result);
		executor.execute(f);
		return f;
	}

	public Future<V> take() throws InterruptedException {
		Future<V> future = this.completionQueue.take();
		resetMaxPriority();
		return future;
	}

}
