package com.meldalio.commons.queues;

import android.util.Log;

import com.meldalio.annotations.FindBugs;
import com.meldalio.commons.commands.Command;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Queue for processing all commands and background jobs. Whenever a {@link com.meldalio.commons.commands.Command}
 * needs execution, the queue is the way to go.
 */
public class LocalWorkerQueue {

    private static LocalWorkerQueue instance;
    private final ExecutorService workExecutorService;

    /**
     * Getter for the instance
     *
     * @return the command queue instance
     */
    @FindBugs(note = "ignore double check...")
    public static LocalWorkerQueue getInstance() {
        // Lazily creates the single shared queue. The second check under the class lock stops
        // racing callers from building two.
        if (instance == null) {
            synchronized (LocalWorkerQueue.class) {
                if (instance == null) {
                    instance = new LocalWorkerQueue();
                }
            }
        }
        return instance;
    }

    /**
     * Constructor, init {@link #workExecutorService}
     */
    private LocalWorkerQueue() {
        // At most four jobs run at once. Extra jobs wait in the executor's unbounded queue.
        this.workExecutorService = Executors.newFixedThreadPool(4);
    }

    /**
     * Enqueue a new command to be executed in a thread.
     *
     * @param command command to execute in separated thread
     */
    public void enqueueCommand(final Command command) {
        workExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // Exceptions are logged and swallowed, so a failing command never ends its worker
                // thread.
                try {
                    command.execute();
                } catch (Exception e) {
                    Log.e(LocalWorkerQueue.class.getSimpleName(), "Exception", e);
                }
            }
        });
    }

    /**
     * Enqueue a new task to be executed in a thread.
     *
     * @param runnable task to execute in separated thread
     */
    public void enqueueTask(final Runnable runnable) {
        // Runnables get no such wrapping, so their exceptions escape to the pool.
        workExecutorService.execute(runnable);
    }

    /**
     * Shut down command queue. The queue will try to end all pending executions
     * including commands and background jobs. After the queue is shut down, it is not
     * possible to enqueue new commands.
     */
    public void shutDown() {
        // Queued jobs still finish. The singleton is never recreated, so every later enqueue is
        // rejected.
        workExecutorService.shutdown();
    }

}
