/*
 * Runs service commands on a thread pool and reports each outcome to the listener submitted with
 * it. addRequest wraps command and listener in a CommandCallable and submits it to an
 * ExecutorCompletionService, which puts every finished future on its completion queue. The
 * CleanThread started by the constructor blocks on that queue and removes finished futures as they
 * arrive.
 */
package de.meldalio.mesh.business.executer;

import android.util.Log;

import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendCheckedException;
import com.meldalio.commons.interfaces.BusinessServiceListener;
import com.meldalio.tolino.util.Utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ServiceQueueExecutor
{
  private static final String TAG                     = ServiceQueueExecutor.class.getSimpleName();


  private ExecutorCompletionService<Void>         completionService   = null;                         // no need for
                                                                                                      // synchronization

  private CleanThread                             cleanThread;


  /**
   * sets up an internal queue of the given capacity (-1 for unlimited) worked on by up to maxThreads threads
   */
  public ServiceQueueExecutor(int queueCapacity, int maxThreads)
  {
    // Any value but -1 becomes the LinkedBlockingQueue capacity, which must be positive or that
    // constructor throws IllegalArgumentException.
    BlockingQueue<Runnable> queue = (queueCapacity == -1) ? new LinkedBlockingQueue<Runnable>()
        : new LinkedBlockingQueue<Runnable>(queueCapacity);

    // ThreadPoolExecutor starts threads beyond the one core thread only when the queue refuses a
    // task, so with the unbounded queue commands run one at a time; maxThreads matters only for a
    // bounded queue.
    final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, maxThreads, 0L, TimeUnit.MILLISECONDS, queue);
    // On a full queue with maxThreads busy, the oldest queued command is dropped: with capacity 2,
    // maxThreads 1, A running and B and C queued, submitting D discards B, whose future never
    // completes and whose listener is never told.
    executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
    executor.setThreadFactory(new PriotizedThreadFactory());
    completionService = new ExecutorCompletionService<Void>(executor);

    cleanThread = new CleanThread();
    cleanThread.start();
  }


  /**
   * sets up an internal queue of unlimited capacity worked on by up to maxThreads threads
   */
  public ServiceQueueExecutor(int maxThreads)
  {
    this(-1, maxThreads);
  }


  public Future<Void> addRequest(final ServiceCommand request, BusinessServiceListener business)
  {
    CommandCallable command = new CommandCallable(request, business);
    return completionService.submit(command);
  }

  /*
   * Thread factory which sets up a thread with a meaningful name.
   */
  private class PriotizedThreadFactory implements ThreadFactory
  {
    @Override
    public Thread newThread(Runnable runnable)
    {
      Thread thread = new Thread(runnable);
      thread.setName("ServiceCommandExecutorThread");
      return thread;
    }

  }

  private class CommandCallable implements Callable<Void>
  {
    private ServiceCommand       serviceCommand  = null;
    private BusinessServiceListener serviceListener = null;

    private CommandCallable(ServiceCommand request, BusinessServiceListener business)
    {
      this.serviceCommand = request;
      this.serviceListener = business;
    }

    @Override
    public Void call()
    {
      try
      {
        // If onCallFinished throws, the Throwable branch below calls onCallFailed for the same
        // command.
        serviceCommand.execute();
        serviceListener.onCallFinished();
      }
      catch (BackendCheckedException fail)
      {
        Log.i(TAG, "During call to " + serviceCommand + ": " + fail);
        serviceListener.onCallFailed(fail);
      }
      catch (Throwable fail)
      {
        Utils.logError(fail);
        serviceListener.onCallFailed(fail);
      }
      return null;
    }

  }


  /**
   * need to clean ExecutorCompletionService actively, cause otherwise its queue of completed tasks grows unlimited
   *
   */
  private class CleanThread extends Thread
  {
    private CleanThread()
    {
      setName("CleanThread");
      setPriority(Thread.MIN_PRIORITY);
    }
    
    @Override
    public void run()
    {
      while (true)
      {
        try
        {
          // take blocks until a future completes and removes it; an interrupt is only logged and
          // the loop, which has no exit, goes on.
          completionService.take();
        }
        catch (InterruptedException fail)
        {
          Utils.logError(fail);
        }
      }
    }
  }
}
