/*
 * Runs one media store synchronization and reports its start and end through an optional callback.
 * onStarted is sent before any sync work. The first-audio-start flag then picks one of two paths.
 * A full sync hands off to InitDefaultAudioShelves on success and ends at once on failure. A delta
 * sync is reported as finished straight away. Each path sets the persisted init state to FINISHED,
 * which InitializationService reads to answer later callers.
 */
package de.meldalio.tolino.audio.initservice;

import com.meldalio.async.TaskListener;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.SharedPrefsHelper;

import de.meldalio.tolino.audio.TolinoApplication;
import de.meldalio.tolino.audio.common.persistence.LocalContentFacade;
import de.meldalio.tolino.audio.util.AudioSharedPrefsHelper;

/**
 * Initialization strategy for the mediastore. Like synchronization, onFirstStart etc.
 */
public class SynchronizeMediaStore implements InitializationStrategy {

    private SynchronizeMediaStoreCallback callback;

    public SynchronizeMediaStore(SynchronizeMediaStoreCallback callback) {
        this.callback = callback;
    }

    @Override
    public void execute() {
        if (callback != null) {
            callback.onStarted();
        }

        // First start: the flag is cleared and a full sync runs. onFinished follows after the
        // default shelves are created; a failed sync restores the flag and reports it at once.
        if (SharedPrefsHelper.isFirstAudioStart(TolinoApplication.getInstance())) {
            SharedPrefsHelper.setFirstAudioStart(TolinoApplication.getInstance(), false);
            LocalContentFacade.synchronizeMediaStore(new SynchronizeMediaStoreListener());
        } else {
            // The delta sync gets no listener, so FINISHED and onFinished follow without waiting
            // for its result.
            LocalContentFacade.synchronizeMediaStoreDelta(null);
            AudioSharedPrefsHelper.setInitServiceState(AudioSharedPrefsHelper.InitServiceState.FINISHED);
            if (callback != null) {
                callback.onFinished();
            }
        }
    }

    private class SynchronizeMediaStoreListener extends TaskListener<Boolean> {

        @Override
        public void onTaskFailed(Throwable fail) {
            Logger.e("", fail);
            // Restoring the flag makes the next execute take the full-sync branch again.
            SharedPrefsHelper.setFirstAudioStart(TolinoApplication.getInstance(), true);
            AudioSharedPrefsHelper.setInitServiceState(AudioSharedPrefsHelper.InitServiceState.FINISHED);
            if (callback != null) {
                callback.onFinished();
            }
        }

        @Override
        public void onTaskFinished(Boolean result) {
            InitializationStrategy initDefaultShelves = new InitDefaultAudioShelves(new InitDefaultAudioShelves.ShelvesCreationFinishedCallback() {
                @Override
                public void onFinished() {
                    if (callback != null) {
                        callback.onFinished();
                    }
                }
            });
            initDefaultShelves.execute();
            Logger.i("INIT DEFAULT MUSIC SHELVES...........................DONE");
        }
    }

    /**
     * Either method may be called from within execute itself, as onStarted always is.
     */
    public interface SynchronizeMediaStoreCallback {
        void onStarted();
        void onFinished();
    }
}
