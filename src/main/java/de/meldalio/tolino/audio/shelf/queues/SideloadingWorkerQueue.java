/*
 * Runs commands and tasks one at a time on a single background thread, shared through a lazily
 * created singleton. Commands are wrapped so that their exceptions are logged instead of escaping,
 * while plain tasks are submitted as they are. After shutDown, the executor rejects further
 * submissions with RejectedExecutionException.
 */
package de.meldalio.tolino.audio.shelf.queues;

import android.util.Log;

import com.meldalio.annotations.FindBugs;
import com.meldalio.commons.commands.Command;
import com.meldalio.commons.queues.LocalWorkerQueue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SideloadingWorkerQueue {


    private static SideloadingWorkerQueue instance;
    /**
     * A single thread means work runs strictly in the order it was submitted.
     */
    private final ExecutorService workExecutorService = Executors.newFixedThreadPool(1);

    @FindBugs(note = "ignore double check...")
    public static SideloadingWorkerQueue getInstance() {
        if (instance == null) {
            synchronized (LocalWorkerQueue.class) {
                if (instance == null) {
                    instance = new SideloadingWorkerQueue();
                }
            }
        }
        return instance;
    }

    private SideloadingWorkerQueue() {
    }

    public void enqueueCommand(final Command command) {
        workExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Exceptions are logged under the LocalWorkerQueue tag and swallowed, so later
                    // commands still run.
                    command.execute();
                } catch (Exception e) {
                    Log.e(LocalWorkerQueue.class.getSimpleName(), "Exception", e);
                }
            }
        });
    }

    public void enqueueTask(final Runnable task) {
        // Exceptions from a task are not caught here. The pool replaces the thread it loses and
        // goes on with the queue.
        workExecutorService.execute(task);
    }

    public void shutDown() {
        workExecutorService.shutdown();
    }
}
