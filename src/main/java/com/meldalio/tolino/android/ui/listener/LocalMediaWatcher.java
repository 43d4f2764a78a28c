/*
 * Process-wide watcher that turns MediaStore video changes into observer notifications. A
 * ContentObserver records which kind of change arrived in flags and restarts a 5-second timer.
 * When the timer fires, SyncRunner converts the flags into messages on mHandler. Video checks ask
 * LocalMediaCountCommand for a count asynchronously; its callback posts the count back, and
 * handleGetVideoCount decides from the pending mode whether to notify. Observation starts only
 * after registerContentObserver and stops with unregisterContentObserver.
 */
package com.meldalio.tolino.android.ui.listener;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.meldalio.LocalMediaCountCommand;
import com.meldalio.commons.interfaces.BusinessBaseListener;
import com.meldalio.commons.interfaces.LocalMediaCountCallback;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.MediaType;
import com.meldalio.commons.observer.MediaObserver;
import com.meldalio.commons.observer.MediaObserverManagerImpl;
import com.meldalio.tolino.util.BrandHelper;

public class LocalMediaWatcher extends MediaObserverManagerImpl implements LocalMediaCountCallback {

	/**
	 * Single shared instance, created lazily under the class lock in getInstance.
	 */
	private static LocalMediaWatcher instance = null;

	private static final int MSG_CHECK_BOOK_MODIFY = 1;
	private static final int MSG_QUERY_VIDEO_COUNT = 2;
	private static final int MSG_CHECK_VIDEO_MODIFY = 4;
	private static final int MSG_CHECK_MEDIA_TYPE = 5;
	private static final String TAG = LocalMediaWatcher.class.getName();
	private final Context context;
	private ContentObserver contentObserver;
	private final LocalMediaCountCommand mediaCountCommand;
	/**
	 * These two flags record why a video count was requested, so that handleGetVideoCount knows
	 * how to treat the answer. handlingVideoModify takes priority.
	 */
	private boolean handlingVideoModify = false;

	private boolean handlingCheckMediaType = false;
	/**
	 * Count from the previous answer, used to detect deletions; it starts at 0 until the first
	 * query returns.
	 */
	private int lastVideoCount = 0;

	private Runnable syncRunner;

	private Handler syncRunnerHandler;

	/**
	 * A no-argument Handler binds to the looper of the constructing thread, so the first
	 * getInstance call must happen on a thread with a looper. Video-related messages are acted on
	 * only for the Tolino brand.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHECK_BOOK_MODIFY:
				handleBooksModify();
				break;
			case MSG_QUERY_VIDEO_COUNT:
				if (BrandHelper.isTolino()) {
					handleGetVideoCount((Integer) msg.obj);
				}
				break;
			case MSG_CHECK_VIDEO_MODIFY:
				if (BrandHelper.isTolino()) {
					handleVideoModify();
				}
				break;
			case MSG_CHECK_MEDIA_TYPE:
				if (BrandHelper.isTolino()) {
					handleCheckMediaType();
				}
				break;
			default:
				Log.e(TAG, "No task ");
				break;
			}
		}
	};

	/**
	 * Pending-change flags set by the ContentObserver and consumed (reset) by SyncRunner.
	 */
	private boolean handleCheckVideoModify = false;
	private boolean handleCheckMediaType = false;

	private boolean handleCheckBookType = false;

	/**
	 * The first non-null context wins; later calls ignore their argument. Null throws only while
	 * no instance exists yet.
	 */
	public static synchronized LocalMediaWatcher getInstance(Context context) {
		if (instance == null) {
			if (context != null) {
				instance = new LocalMediaWatcher(context);
			} else {
				throw new IllegalArgumentException("Context cannot be null)");
			}
		}
		return instance;
	}

	private LocalMediaWatcher(Context context) {
		super();
		this.context = context;
		mediaCountCommand = new LocalMediaCountCommand(context, this);
		// This initial query only seeds lastVideoCount, because neither mode flag is set when the
		// answer arrives.
		mediaCountCommand.queryVideoCount();
		syncRunner = new SyncRunner();
		syncRunnerHandler = new Handler();
	}

	protected void handleBooksModify() {
	}

	private void handleCheckMediaType() {
		handlingCheckMediaType = true;
		mediaCountCommand.queryVideoCount();
	}

	/**
	 * Example: with lastVideoCount 10 and a pending media-type check, a count of 8 notifies MODIFY
	 * with 8 and clears the check. A count of 12 notifies nothing and leaves the check pending. In
	 * a modify check the observers are notified whatever the count. lastVideoCount always ends at
	 * the latest answer.
	 */
	private void handleGetVideoCount(Integer videoCount) {
		if (handlingVideoModify) {
			handleVideoModifyContinue(videoCount);
		} else if (handlingCheckMediaType) {
			if (videoCount < lastVideoCount) {
				handleVideoDelete(videoCount);
			}
		}
		lastVideoCount = videoCount;
	}

	private void handleVideoDelete(Integer videoCount) {
		Logger.i("handleVideoDelete");
		notifyObservers(MediaType.VIDEO, MediaObserver.EventType.MODIFY, videoCount);
		handlingCheckMediaType = false;
	}

	private void handleVideoModify() {
		handlingVideoModify = true;
		mediaCountCommand.queryVideoCount();
	}

	private void handleVideoModifyContinue(Integer videoCount) {
		notifyObservers(MediaType.VIDEO, MediaObserver.EventType.MODIFY, videoCount);
		handlingVideoModify = false;
	}

	@Override
	public void onCommandCompleted(MediaType mediaType, int count) {
		if (mediaType == MediaType.VIDEO) {
			// The count is boxed into msg.obj as an Integer and cast back in handleMessage.
			// Posting moves handling onto mHandler's thread.
			mHandler.sendMessage(Message.obtain(mHandler, MSG_QUERY_VIDEO_COUNT, count));
			Logger.i("onCommandCompleted, got video count:" + count);
		}
	}

	@Override
	public void onCommandError(com.meldalio.commons.interfaces.Callback.ErrorType... errorTypes) {
	}

	/**
	 * Calling this again replaces the previous observer instead of registering a second one.
	 */
	public void registerContentObserver() {
		ContentResolver contentResolver = context.getContentResolver();
		if (contentObserver != null) {
			unregisterContentObserver();
		}
		// The new Handler delivers onChange on the calling thread's looper.
		contentObserver = new ContentObserver(new Handler()) {

			@Override
			public boolean deliverSelfNotifications() {
				return super.deliverSelfNotifications();
			}

			@Override
			public void onChange(boolean selfChange, Uri uri) {
				// The bare media root URI is ignored. A video URI marks a video check. Other
				// external URIs mark both the media-type and book checks.
				if (!uri.toString().equals("content://media/")) {
					if (uri.toString().startsWith("content://media/external/video")) {
						Logger.d("onChange, video has been changed with uri:" + uri);
						handleCheckVideoModify = true;
					} else if (uri.toString().startsWith("content://media/external")) {
						handleCheckMediaType = true;
						handleCheckBookType = true;
					}
					// bundle bursts of changes into one delayed check
					syncRunnerHandler.removeCallbacks(syncRunner);
					syncRunnerHandler.postDelayed(syncRunner, 5000);
					super.onChange(selfChange, uri);
				}
			}
		};

		// Only the external video collection and its descendants are watched, because of the true
		// descendants flag.
		contentResolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
	}

	/**
	 * Notifies book observers with the number of affected items only when that number is positive;
	 * failures are just logged.
	 */
	private class CleanUpBooksListener implements BusinessBaseListener<Integer> {

		@Override
		public void onCallFailed(Throwable fail) {
			Logger.e("", fail);
		}

		@Override
		public void onCallFinished(Integer result) {
			if (result > 0) {
				notifyObservers(MediaType.BOOKS, MediaObserver.EventType.MODIFY, result);
			}
		}
	}

	/**
	 * Safe to call when nothing is registered; clearing the field lets registerContentObserver
	 * start fresh.
	 */
	public void unregisterContentObserver() {
		if (contentObserver != null) {
			context.getContentResolver().unregisterContentObserver(contentObserver);
			contentObserver = null;
		}
	}

	/**
	 * Each flag is cleared before its message is sent, so changes that arrive later set it again
	 * for the next run. Posting the work to mHandler moves it off this timer callback.
	 */
	private class SyncRunner implements Runnable {
		@Override
		public void run() {
			if (handleCheckVideoModify) {
				handleCheckVideoModify = false;
				mHandler.sendMessage(Message.obtain(mHandler, MSG_CHECK_VIDEO_MODIFY));
			}
			if (handleCheckMediaType) {
				handleCheckMediaType = false;
				mHandler.sendMessage(Message.obtain(mHandler, MSG_CHECK_MEDIA_TYPE));

			}
			if (handleCheckBookType) {
				handleCheckBookType = false;
				mHandler.sendMessage(Message.obtain(mHandler, MSG_CHECK_BOOK_MODIFY));
			}
		}
	}
}
