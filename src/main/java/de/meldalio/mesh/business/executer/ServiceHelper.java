/*
 * Process-wide singleton that queues ServiceCommands for BackendService and tracks each command's
 * outcome as a Request, keyed by the command's unique identifier and mirrored in the requestStatus
 * table. addRequest either replays a stored success to the listener or registers a Request and
 * queues the command; execute starts BackendService, which polls the queue and reports futures
 * back through addFuture. onCommandFinished and onCommandFailed update the Request, notify its
 * listener and post an expire message whose handler deletes the Request from memory and the
 * database. Most mutators synchronize on the instance; the queue-only methods rely on
 * LinkedBlockingQueue being thread-safe.
 */
package de.meldalio.mesh.business.executer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.interfaces.BusinessServiceListener;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.Globals;

import de.meldalio.mesh.persistence.db.DbHelper;
import de.meldalio.mesh.persistence.db.TableRequestStatus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

public final class ServiceHelper {
	private static final String LOG_TAG = ServiceHelper.class.getSimpleName();

	private static ServiceHelper instance;

	private BlockingQueue<ServiceCommand> queue = new LinkedBlockingQueue<ServiceCommand>();

	/**
	 * At most one Request per identifier; filled from the database when the instance is
	 * constructed.
	 */
	private Map<String, Request> requests = new HashMap<String, Request>();
	
	private Map<ServiceCommand, Future<Void>> futures= new HashMap<ServiceCommand, Future<Void>>();

	/**
	 * Bound to the Looper of the thread that first calls getInstance.
	 */
	private Handler mExpireHandler;

	private static final int MSG_EXPIRE_CODE = 1;
	
  private TableRequestStatus tableRequestStatus;
  private DbHelper dbHelper;


	/**
	 * The first call constructs the instance, which creates the handler and reads the database on
	 * the calling thread.
	 */
	public synchronized static ServiceHelper getInstance() {
		if (instance == null) {
			instance = new ServiceHelper();
		}
		return instance;
	}

	private ServiceHelper() {
		// The handler needs a Looper on the current thread
		if(BrandHelper.isTolino()){
			// On Tolino builds a Looper is prepared when the thread lacks one, because creating a
			// Handler on a thread without a Looper throws.
			if(Looper.myLooper() == null){
				Looper.prepare();
			}
		}
		createHandler();
		
		tableRequestStatus = new TableRequestStatus();
    dbHelper = DbHelper.getInstance();
    // Restored requests have no listener; if two rows share a requestId, the later row replaces
    // the earlier one in the map.
    Cursor cursor = tableRequestStatus.selectAllRequestStatus(dbHelper);
    if (cursor != null) {
    	if (Globals.DEBUG_MODE) Log.v(LOG_TAG, "total size of request table is ="+cursor.getCount());
      // On an empty cursor isAfterLast is already true, so the loop body never runs.
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        Request newRequest = Request.requestFrom(cursor);
        requests.put(newRequest.getRequestId(), newRequest);
        cursor.moveToNext();
      }
      cursor.close();
    }
    
	}

	private void createHandler() {
		mExpireHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				// Removes expired requests; returning false means the message is not marked as
				// handled by this callback.
				if (msg.what == MSG_EXPIRE_CODE){
					Request expiredRequest = (Request) msg.obj;
					deleteRequest(expiredRequest);
				}
				return false;
			}
		});
	}
	
	/**
	 * Removes the command from the queue if it has not started yet, drops its Request, and cancels
	 * its future with interruption if it is tracked.
	 */
	public synchronized void abort(ServiceCommand command) {
		if (command != null) {
			if (Globals.DEBUG_MODE) Log.d(LOG_TAG, "command aborted, command id: " + command.getUniqueIdentifier() + " (" + command.getClass().getSimpleName() + ")");
			queue.remove(command);
			Request call = requests.get(command.getUniqueIdentifier());
			deleteRequest(call);
			if (futures != null && futures.size()> 0) {
				Future<Void> future = futures.get(command);
				if (future != null){
					future.cancel(true);
					futures.remove(command);
				}
			}
		}
	}
	
	private void addCall(String requestId, BusinessServiceListener listener) {
		// Replaces any existing entry with the same id, then stores the new row id so that
		// deleteRequest can remove the row later.
		Request request = new Request(requestId, System.currentTimeMillis(), listener);
		requests.put(requestId, request);
		long rowId = tableRequestStatus.insertRequestStatus(request.getContentValues(), dbHelper);
    request.setPrimaryKey(rowId);
	}
	
	public synchronized void addFuture(ServiceCommand serviceCommand, Future<Void> future ) {
		// A command can finish before its future gets here, so finished futures are dropped now.
		Iterator<Future<Void>> iterator = futures.values().iterator();
		while (iterator.hasNext()) {
			if (iterator.next().isDone()) iterator.remove();
		}
		futures.put(serviceCommand, future);
	}

	public synchronized void addRequest(ServiceCommand command, BusinessServiceListener listener, boolean forceExecution) {
		if (Globals.DEBUG_MODE) Log.d(LOG_TAG, "added request " + command.getUniqueIdentifier() + " " + command.getClass());

		// Only a stored success is replayed; a pending or failed request is registered again and
		// re-queued. Example: a second login while the first one's success has not yet expired
		// gets onCallFinished at once and does not run, unless forceExecution is true.
		if (hasSucceeded(command) && !forceExecution) {
			if (Globals.DEBUG_MODE) Log.d(LOG_TAG, "Retriggering Service Listener in addRequest() for command: " + command.getUniqueIdentifier());
			triggerListener(command, listener);
		} else {
			if (Globals.DEBUG_MODE) Log.d(LOG_TAG, "Registering Service Listener in addRequest() for command: " + command.getUniqueIdentifier());
			String identifier = command.getUniqueIdentifier();
			// The Request is registered before the command is queued, so it exists before the
			// drain thread can run the command and report on it.
			registerServiceListener(identifier, listener);
			queue.add(command);
		}
	}

	synchronized void clear() {
		// Empties the queue, the in-memory requests, pending expire messages and the table;
		// futures already submitted are left alone.
		queue.clear();
		requests.clear();
		mExpireHandler.removeMessages(MSG_EXPIRE_CODE);
		dbHelper.clearTable("requestStatus");
	}
	
	private synchronized void deleteRequest(Request request) {
		if( request != null ) {
			// Only rows with a positive key are deleted; an unset key of -1 skips the database.
			if(request.getPrimaryKey() > 0){
	      int numberOfDeletedRows = tableRequestStatus.deleteRequestStatus(request.getPrimaryKey(), dbHelper);
				if(Globals.DEBUG_MODE) Log.d(LOG_TAG, numberOfDeletedRows+" row deleted in table requestStatus, requestId of deleted row: "+request.getPrimaryKey());
			}
			// The map entry is removed only if it still holds this same object, so a late expiry
			// of an old Request does not drop a newer one that addCall put under the same id.
			if (requests.get(request.getRequestId()) == request) {
				requests.remove(request.getRequestId());
			}
		}
	}

	/**
	 * Starts BackendService, whose onStartCommand starts draining if no drain is running; call
	 * this after addRequest so the command is already queued.
	 */
	public void execute() {
		Context applicationCtx = Globals.getApplicationContext();
		Intent intent = new Intent(applicationCtx, BackendService.class);

		applicationCtx.startService(intent);
	}

	private void expireRequest(Request requestToExpire) {
		if(Globals.DEBUG_MODE) Log.d(LOG_TAG, "Request: " + requestToExpire.getRequestId() + " expired!");
		
		// Deletion is posted, not done inline, so until the handler runs, hasSucceeded stays true
		// and addRequest replays the result instead of running the command again.
		Message msg = mExpireHandler.obtainMessage(MSG_EXPIRE_CODE, requestToExpire);
		mExpireHandler.sendMessage(msg);	
	}

	/**
	 * Counts only requests still held in memory, including those restored from the database.
	 */
	synchronized int getCountFinishedCommands() {
		int countCommands = 0;
		Set<Map.Entry<String, Request>> setCalls = requests.entrySet();
		Iterator<Map.Entry<String, Request>> iterator = setCalls.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Request> entry = iterator.next();
			Request call = entry.getValue();
			if (call.isFinished()) {
				countCommands++;
			}
		}
		return countCommands;
	}

	public int getCountWaitingCommands() {
		return queue.size();
	}

	private boolean hasSucceeded(ServiceCommand command) {
		Request call = requests.get(command.getUniqueIdentifier());
		boolean hasSucceeded = false;
		if (call != null) {
			hasSucceeded = call.hasSucceeded();
		}
		return hasSucceeded;
	}

	private boolean isFinished(ServiceCommand command) {
		Request call = requests.get(command.getUniqueIdentifier());
		boolean isFinished = false;
		if (call != null) {
			isFinished = call.isFinished();
		}
		return isFinished;
	}

	synchronized void onCommandFailed(ServiceCommand command, Throwable exception) {
		String identifier = command.getUniqueIdentifier();
		Request call = requests.get(identifier);
		// The Request is null when it was aborted or already deleted, and then no listener is
		// notified; the future entry is removed either way.
		if (call != null) {
			call.onFailed(exception);
			expireRequest(call);
		}
		futures.remove(command);
	}

	synchronized void onCommandFinished(ServiceCommand command) {
		String identifier = command.getUniqueIdentifier();
		Request call = requests.get(identifier);
		if (call != null) {
			call.onSucceed();
			expireRequest(call);
		}
		futures.remove(command);
	}

	public ServiceCommand pollCommand() {
		return queue.poll();
	}

	private void registerServiceListener(String identifier, BusinessServiceListener listener) {
		// A pending request with the same id is reused and only its listener is swapped, so the
		// previous listener is not notified; a finished or missing request gets a fresh entry.
		if (requests.containsKey(identifier) && !requests.get(identifier).isFinished()) {
				if(Globals.DEBUG_MODE) Log.d(LOG_TAG, "Setting new Listener for " + identifier);
				setListenerToCall(identifier, listener);
		} else {
		  if(Globals.DEBUG_MODE) Log.d(LOG_TAG, "Adding new call to helper" + identifier);
			addCall(identifier, listener);
		}
	}

	private void setListenerToCall(String identifier, BusinessServiceListener listener) {
		Request call = requests.get(identifier);
		call.listener = listener;
	}

	/**
	 * Blocks until a command is queued, whereas pollCommand returns null when the queue is empty.
	 */
	public ServiceCommand takeCommand() throws InterruptedException {
		return queue.take();
	}

	private void triggerListener(ServiceCommand command, BusinessServiceListener listener) {
	
		if ((command != null) && (listener != null)) {
			Request call = requests.get(command.getUniqueIdentifier());
			// Reached only after hasSucceeded was true, so the Request is present; a pending state
			// would notify nothing.
			if (call.getState() == Request.RequestState.STATE_SUCCEDED) {
				listener.onCallFinished();
			} else if (call.getState() == Request.RequestState.STATE_FAILED) {
				listener.onCallFailed(call.fail);
			}
		} else {
			if (Globals.DEBUG_MODE) Log.w(LOG_TAG, "Cannot trigger client listener because command or listener is null.");
		}
	}

	/**
	 * Only detaches the listener; the queued command and its Request stay in place and still run
	 * to completion.
	 */
	public synchronized void unregister(ServiceCommand command) {
		String identifier = command.getUniqueIdentifier();
		Request call = requests.get(identifier);
		if (call != null) {
			call.removeListener();
		}
	}
}
