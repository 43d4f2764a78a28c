/*
 * A FutureTask carrying a fixed integer priority, ordered so a higher priority compares as smaller
 * and therefore reaches the head of a priority queue first.
 */
package de.meldalio.epub.provider.executor;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

class PriorityTask<T> extends FutureTask<T> implements Comparable<Object> {
	final int priority;

	public PriorityTask(int priority, Callable<T> tCallable) {
	    super(tCallable);
	    this.priority = priority;
	}
	
	public PriorityTask(int priority, Runnable runnable, T result) {
		super(runnable, result);
		this.priority = priority;
	}

  @Override
  public int compareTo(Object o) {
	  // Subtracting in long avoids int overflow; e.g. this=5, other=3 gives diff -2, so -1 and
	  // this task runs first.
	  long diff = (long) ((PriorityTask<?>)o).priority - priority;
      return 0L == diff ? 0 : 0L > diff ? -1 : 1;
  }
}
