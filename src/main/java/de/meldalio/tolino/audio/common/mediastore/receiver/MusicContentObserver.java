/*
 * Watches a content source and reacts to each change by scheduling a full media store
 * synchronization five seconds later, notifying registered listeners when that task reports true.
 * The running and reRunSyncAfterItFinishes flags together collapse bursts of changes: a change
 * arriving while a sync is pending or active only requests one more sync after the current one
 * finishes. A single instance is created lazily.
 */
package de.meldalio.tolino.audio.common.mediastore.receiver;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.meldalio.async.Task;
import com.meldalio.async.TaskExecutor;
import com.meldalio.async.TaskListener;

import de.meldalio.tolino.audio.common.mediastore.async.TaskSynchronizeMediaStore;

import java.util.ArrayList;
import java.util.List;

public class MusicContentObserver extends ContentObserver {

	private static MusicContentObserver instance;
	private List<MusicContentListener> listeners = new ArrayList<>();
	private Handler syncRunnerHandler;
	private SyncRunner syncRunner = new SyncRunner();
	private boolean running;
	private boolean reRunSyncAfterItFinishes;

	private MusicContentObserver(Handler handler) {
		super(handler);
		this.syncRunnerHandler = handler;
	}

	public static MusicContentObserver getInstance() {
		if (instance == null) {
			// new Handler() binds to the Looper of the thread that first calls getInstance, so
			// that thread needs a Looper, and every delayed sync runs on it.
			instance = new MusicContentObserver(new Handler());
		}
		return instance;
	}

	public void registerListener(MusicContentListener listener) {
		listeners.add(listener);
	}

	public void unRegisterListener(MusicContentListener listener) {
		listeners.remove(listener);
	}

	public void clearContentListeners() {
		listeners.clear();
	}

	@Override
	public void onChange(boolean selfChange, Uri uri) {
		startSync();
	}

	@Override
	public void onChange(boolean selfChange) {
		startSync();
	}

	synchronized public void startSync() {
		if (!running) {
			running = true;
			// Removing a pending runner before posting keeps at most one delayed run queued, and
			// the 5000 ms delay lets rapid notifications settle first.
			syncRunnerHandler.removeCallbacks(syncRunner);
			syncRunnerHandler.postDelayed(syncRunner, 5000);
		} else {
			reRunSyncAfterItFinishes = true;
		}
	}

	synchronized public void notifyObservers() {
		for (MusicContentListener listener : listeners) {
			listener.onContentHasChanged();
		}
	}

	public interface MusicContentListener {
		/**
		 * emitted after the content has changed
		 **/
		public void onContentHasChanged();
	}

	private class SyncRunner implements Runnable {

		@Override
		public void run() {
			// Cleared before the task starts, so only changes arriving during this run request
			// another one.
			reRunSyncAfterItFinishes = false;
			Task<Boolean> task = new TaskSynchronizeMediaStore(false);
			TaskExecutor<Boolean> taskExecutor = new TaskExecutor<>(task);
			taskExecutor.startAsync(new SynchronizeMediaStoreListener());
		}
	}

	private class SynchronizeMediaStoreListener extends TaskListener<Boolean> {

		@Override
		public void onTaskFinished(Boolean result) {
			if (result) {
				notifyObservers();
			}
			running = false;
			// startSync sets running again and posts a new delayed run before the flag is cleared
			// below.
			if (reRunSyncAfterItFinishes) {
				startSync();
			}
			reRunSyncAfterItFinishes = false;
		}
	}
}
