/*
 * Watches the MediaStore video tree and tells observers when the video count changes. A
 * ContentObserver turns each change into pending flags and restarts a 5-second timer, so a burst
 * of changes leads to one SyncRunner pass. SyncRunner sends one message per set flag to mHandler.
 * On Tolino devices, mHandler then starts a count query on LocalMediaCountCommand. The count comes
 * back through onCommandCompleted, is posted to mHandler again, and is compared with
 * lastVideoCount before the inherited notifyObservers is called.
 */
package de.meldalio.tolino.audio.common.mediastore;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.meldalio.commons.interfaces.BusinessBaseListener;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.MediaType;
import com.meldalio.tolino.util.BrandHelper;

import de.meldalio.tolino.audio.command.LocalMediaCountCommand;
import de.meldalio.tolino.audio.shelf.listener.LocalMediaCountCallback;
import de.meldalio.tolino.audio.shelf.listener.MediaObserver;

/**
 * Listens to changes on files (for now video files only).
 *
 */
public class LocalMediaWatcher extends MediaObserverManagerImpl implements LocalMediaCountCallback {

    private static final String TAG = LocalMediaWatcher.class.getName();

    private static final int MSG_CHECK_BOOK_MODIFY = 1;

    private static final int MSG_QUERY_VIDEO_COUNT = 2;

    private static final int MSG_CHECK_VIDEO_MODIFY = 4;

    private static final int MSG_CHECK_MEDIA_TYPE = 5;

    private static LocalMediaWatcher instance;

    private final Context context;

    private final LocalMediaCountCommand mediaCountCommand;

    private ContentObserver contentObserver;

    /**
     * Records why the pending count query was started, so handleGetVideoCount knows what to do
     * with its result.
     */
    private boolean handlingVideoModify = false;

    private boolean handlingCheckMediaType = false;

    /**
     * Holds the previous count, first set by the query the constructor starts. A media-type check
     * notifies only when a new count is below it.
     */
    private int lastVideoCount = 0;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the singleton, so the
     * handle methods and their flag changes run on that thread.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // MSG_CHECK_BOOK_MODIFY does nothing, and the other codes act only when
            // BrandHelper.isTolino() is true.
            switch (msg.what) {
                case MSG_CHECK_BOOK_MODIFY:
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
            }
        }

    };

    /**
     * These flags are set by the content observer and cleared by SyncRunner. Several changes
     * before the timer fires still yield one message per flag.
     */
    private boolean handleCheckVideoModify = false;
    private boolean handleCheckMediaType = false;
    private boolean handleCheckBookType = false;

    private Runnable syncRunner;
    private Handler syncRunnerHandler;

    /**
     * The context is used only on the first call. Later calls ignore it and return the existing
     * instance.
     */
    public static synchronized LocalMediaWatcher getInstance(Context context) {
        if (instance == null) {
            if (context == null) {
                throw new IllegalArgumentException("Context cannot be null)");
            }
            instance = new LocalMediaWatcher(context);
        }
        return instance;
    }

    private LocalMediaWatcher(Context context) {
        super();
        this.context = context;
        this.mediaCountCommand = new LocalMediaCountCommand(context, this);
        // Gives lastVideoCount a baseline before any change arrives.
        this.mediaCountCommand.queryVideoCount();
        this.syncRunner = new SyncRunner();
        this.syncRunnerHandler = new Handler();
    }

    private void handleCheckMediaType() {
        handlingCheckMediaType = true;
        mediaCountCommand.queryVideoCount();
    }

    private void handleGetVideoCount(Integer count) {
        // A pending modify check always forwards its count. Otherwise, with lastVideoCount 10, a
        // media-type result of 8 notifies observers with 8. A result of 10 or 12 notifies nobody
        // and leaves handlingCheckMediaType set, since only handleVideoDelete clears it.
        if (handlingVideoModify) {
            handleVideoModifyContinue(count);
        } else if (handlingCheckMediaType) {
            if (count < lastVideoCount) {
                handleVideoDelete(count);
            }
        }
        // Updated on every result, so the next comparison uses the newest count even when nobody
        // was notified.
        this.lastVideoCount = count;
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
    public void onCommandCompleted(MediaType type, int mediaItemCount) {
        if (type == MediaType.VIDEO) {
            // Posting hands the count to mHandler's thread, where the flag checks run. Non-video
            // results are ignored.
            mHandler.sendMessage(Message.obtain(mHandler, MSG_QUERY_VIDEO_COUNT, mediaItemCount));
            Logger.i("onCommandCompleted, got video count:" + mediaItemCount);
        }
    }

    @Override
    public void onCommandError(com.meldalio.commons.interfaces.Callback.ErrorType... errorTypes) {
    }

    public void registerContentObserver() {
        final ContentResolver resolver = context.getContentResolver();
        // Dropping the earlier observer keeps repeated calls from leaving two observers
        // registered.
        if (contentObserver != null) {
            unregisterContentObserver();
        }
        contentObserver = new ContentObserver(new Handler()) {

            @Override
            public boolean deliverSelfNotifications() {
                return super.deliverSelfNotifications();
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // The bare media root is ignored. Video URIs request a modify check, and other
                // external URIs request a media-type and a book check.
                if (!uri.toString().equals("content://media/")) {
                    if (uri.toString().startsWith("content://media/external/video")) {
                        Logger.d("onChange, video has been changed with uri:" + uri);
                        handleCheckVideoModify = true;

                    } else if (uri.toString().startsWith("content://media/external")) {
                        handleCheckMediaType = true;
                        handleCheckBookType = true;
                    }
                    // Removing before reposting restarts the 5000 ms timer, so SyncRunner runs
                    // once, 5 seconds after the last change of a burst.
                    syncRunnerHandler.removeCallbacks(syncRunner);
                    syncRunnerHandler.postDelayed(syncRunner, 5000);

                    super.onChange(selfChange, uri);
                }
            }
        };
        // notifyForDescendants is true, so changes under the external video URI also reach
        // onChange.
        resolver.registerContentObserver(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, contentObserver);

    }

    public void unregisterContentObserver() {
        if (contentObserver != null) {
            context.getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
    }

    private class SyncRunner implements Runnable {

        @Override
        public void run() {
            // Each flag is cleared before its message is sent, so a change during the pass sets it
            // again for the next one.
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

    @SuppressWarnings("unused")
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

}
