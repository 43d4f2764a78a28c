/*
 * Android service that empties ServiceHelper's command queue on a background thread and submits
 * each command to a shared ServiceQueueExecutor, built with the value 5. It stops itself once the
 * queue is empty. drainLock guards draining and lastStartId, so a start request that arrives while
 * the loop is finishing is either seen by that loop or starts a new one. CompletionListener
 * carries each command's result back to ServiceHelper, which updates the stored request and
 * notifies the caller.
 */
package de.meldalio.mesh.business.executer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.interfaces.BusinessServiceListener;
import com.meldalio.tolino.util.Globals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class BackendService extends Service {

	private static final String TAG = BackendService.class.getSimpleName();

	/**
	 * Static, so one executor is shared by every instance of this service and outlives onDestroy.
	 */
	private static final ServiceQueueExecutor EXECUTOR = new ServiceQueueExecutor(5);

	ServiceHelper serviceHelper = ServiceHelper.getInstance();

	/**
	 * Records every future this service instance has submitted; ServiceHelper keeps its own map,
	 * keyed by command.
	 */
	private List<Future<Void>> futures = new ArrayList<Future<Void>>();

	private final Object drainLock = new Object();

	/**
	 * True while a drain thread is running; read and written only under drainLock.
	 */
	private boolean draining;

	/**
	 * Latest startId, passed to stopSelf(int), which stops the service only if no newer start
	 * request has arrived since.
	 */
	private int lastStartId;

	private ServiceCommand getNextCommand() {
		ServiceCommand command = serviceHelper.pollCommand();
		return command;
	}

	/**
	 * This method is mandatory, but not used in this project.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Creation starts the drain thread. Later commands are picked up by a loop still running,
		// or onStartCommand starts a new one when no loop is running.
		startService();

		if (Globals.DEBUG_MODE) Log.d(TAG, "onCreate Service");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		shutdownService();

		if (Globals.DEBUG_MODE) Log.d(TAG, "onDestroy Service");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStart(intent, startId);
		synchronized (drainLock) {
			// Recorded under the lock so that a drain thread ending at the same moment stops with
			// this id and not an older one.
			lastStartId = startId;
			// If the loop has already exited, a new thread is started; otherwise the running loop
			// will poll the command, because ServiceHelper queues it before starting the service.
			if (!draining) {
				startService();
			}
		}
		// Asks Android to redeliver the intent if the process is killed before the start is
		// stopped.
		return START_REDELIVER_INTENT;
	}

	private void shutdownService() {
		if (Globals.DEBUG_MODE) Log.d(TAG, "shutdown service");
	}

	private void startService() {
		synchronized (drainLock) {
			draining = true;
		}

		Thread requestExecuter = new Thread("BackendService Thread") {
			@Override
			public void run() {
				if (Globals.DEBUG_MODE) Log.d(TAG, "start service");
				int stopId;
				while (true) {
					ServiceCommand command;
					// Polling and clearing draining under the same lock as onStartCommand leaves
					// no gap in which a start request could see draining as true after the loop
					// had decided to exit.
					synchronized (drainLock) {
						command = getNextCommand();
						if (command == null) {
							draining = false;
							stopId = lastStartId;
							break;
						}
					}
					CompletionListener listener = new CompletionListener(command);
					// The command runs asynchronously; registering its future with ServiceHelper
					// lets abort cancel it.
					Future<Void> future = EXECUTOR.addRequest(command, listener);
					serviceHelper.addFuture(command, future);
					futures.add(future);
				}
				if (Globals.DEBUG_MODE) Log.d(TAG, "stop service");
				// stopId was captured when the queue was found empty, so a later start request
				// keeps the service alive.
				stopSelf(stopId);
			}
		};

		requestExecuter.start();
	}

	/**
	 * Forwards a command's outcome to ServiceHelper, which looks up the request by the command's
	 * unique identifier.
	 */
	private class CompletionListener implements BusinessServiceListener {
		private ServiceCommand command;

		public CompletionListener(ServiceCommand serviceCommand) {
			this.command = serviceCommand;
		}
		
		
		@Override
		public void onCallFailed(Throwable fail) {
			if (Globals.DEBUG_MODE) Log.d(TAG, "onCallFailed() for command " + command.getUniqueIdentifier());
			serviceHelper.onCommandFailed(command, fail);
		}

		@Override
		public void onCallFinished() {
			if (Globals.DEBUG_MODE) Log.d(TAG, "onCallFinished() for command " + command.getUniqueIdentifier());
			serviceHelper.onCommandFinished(command);
		}
	}
}
