/*
 * Starts the media store synchronization only when the persisted init state is NOT_STARTED, and
 * fans its progress out to every caller that asked. In NOT_STARTED it registers the caller,
 * switches to STARTED and runs SynchronizeMediaStore. In STARTED it only registers the caller and
 * sends onStarted at once. In FINISHED it sends onFinished at once. Callbacks live in a static
 * list guarded by the class lock and are cleared after onFinished. The intent handler takes the
 * same path with no callback. When BrandHelper.isTolino returns true, every call also requests
 * music recommendations.
 */
package de.meldalio.tolino.audio.initservice;

import android.app.IntentService;
import android.content.Intent;

import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.RecommendationResult;
import com.meldalio.commons.model.RecommendationType;
import com.meldalio.tolino.util.BrandHelper;

import de.meldalio.tolino.audio.common.Core;
import de.meldalio.tolino.audio.shelf.listener.RecommendationCallback;
import de.meldalio.tolino.audio.util.AudioSharedPrefsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Audio local content initialization.
 */
public class InitializationService extends IntentService {

    private static List<SynchronizeMediaStore.SynchronizeMediaStoreCallback> callbacks = new ArrayList<>();

    public InitializationService() {
        super("InitializationService");
    }

    /**
     * Synchronization of local media items in the mediastore.
     *
     * @param callback the callback
     */
    public static synchronized void synchronizeMediaStore(SynchronizeMediaStore.SynchronizeMediaStoreCallback callback) {
        if (AudioSharedPrefsHelper.getInitServiceState() == AudioSharedPrefsHelper.InitServiceState.NOT_STARTED) {
            // Registered before the sync starts, because SynchronizeMediaStore.execute sends
            // onStarted straight away and the fan-out must already include this caller. The class
            // lock is reentrant, so that nested synchronized call does not block.
            addCallback(callback);
            AudioSharedPrefsHelper.setInitServiceState(AudioSharedPrefsHelper.InitServiceState.STARTED);

            final SynchronizeMediaStore synchronizeMediaStore = new SynchronizeMediaStore(new SynchronizeMediaStore.SynchronizeMediaStoreCallback() {
                @Override
                public void onStarted() {
                    notifyCallbacksOnStart();
                }

                @Override
                public void onFinished() {
                    notifyCallbacksOnFinished();
                }
            });
            synchronizeMediaStore.execute();
            // Logged once execute returns, which is not necessarily when onFinished arrives.
            Logger.i("SYNCHRONIZE MEDIASTORE...........................DONE");
        } else if (AudioSharedPrefsHelper.getInitServiceState() == AudioSharedPrefsHelper.InitServiceState.FINISHED) {
            if (callback != null) {
                callback.onFinished();
            }
        } else if (AudioSharedPrefsHelper.getInitServiceState() == AudioSharedPrefsHelper.InitServiceState.STARTED) {
            addCallback(callback);
            if (callback != null) {
                callback.onStarted();
            }
        }

        if (BrandHelper.isTolino()) {
            Core.getInstance().getRecommendation(RecommendationType.MUSIC, null, new RecommendationCallback() {
                @Override
                public void onCommandCompleted(RecommendationResult recommendation) {
                    Logger.d("Recommendations loaded");
                }
            });
        }
    }

    private static synchronized void addCallback(SynchronizeMediaStore.SynchronizeMediaStoreCallback callback) {
        // Null is dropped, and an instance already in the list (by equals) is not added twice, so
        // each registered caller gets each notification once.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    private static synchronized void notifyCallbacksOnStart() {
        for (SynchronizeMediaStore.SynchronizeMediaStoreCallback callback : callbacks) {
            callback.onStarted();
        }
    }

    private static synchronized void notifyCallbacksOnFinished() {
        for (SynchronizeMediaStore.SynchronizeMediaStoreCallback callback : callbacks) {
            callback.onFinished();
        }
        // Cleared so that callers of a finished round are not notified again by a later one.
        callbacks.clear();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.d("onHandleIntent()");
        synchronizeMediaStore(null);
    }
}
