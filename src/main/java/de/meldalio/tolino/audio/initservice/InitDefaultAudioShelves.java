/*
 * Creates three default shelves: all audio media, default music and default audiobook. Each is a
 * separate request to Core with its own callback. Every callback made raises callbackCount, and
 * every answer, success or error, lowers it. The answer that brings the count to zero marks the
 * persisted init state FINISHED and informs the optional finish callback. The count is shared by
 * all callbacks of one instance, so a second execute started before the first round ends joins the
 * same count, and only one finish is reported for both rounds.
 */
package de.meldalio.tolino.audio.initservice;

import com.meldalio.commons.interfaces.Callback;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.Shelf;

import de.meldalio.tolino.audio.common.Core;
import de.meldalio.tolino.audio.shelf.listener.LocalShelfCallback;
import de.meldalio.tolino.audio.util.AudioSharedPrefsHelper;
import de.meldalio.tolino.audio.util.AudioShelfUtils;

/**
 * Creates the default shelves that are needed.
 * <p/>
 * All audio media, default music, default audiobook
 */
public class InitDefaultAudioShelves implements InitializationStrategy {

    /**
     * Number of requests still waiting for an answer: 3 after execute, then 2, 1 and 0 as answers
     * arrive, and only the step to 0 reports.
     */
    private int callbackCount;
    private ShelvesCreationFinishedCallback callback;

    /**
     * The callback may be null; completion then only updates the persisted state.
     */
    public InitDefaultAudioShelves(ShelvesCreationFinishedCallback callback){
        this.callback = callback;
    }

    @Override
    public void execute() {
        Core.getInstance().populateLocalMusicShelves(
                createLocalShelfCallback(),
                AudioShelfUtils.getAllAudioMediaShelfName(),
                Shelf.ShelfType.ALL_AUDIO_MEDIA);

        Core.getInstance().populateLocalMusicShelves(
                createLocalShelfCallback(),
                AudioShelfUtils.getDefaultMusicShelfName(),
                Shelf.ShelfType.DEFAULT_MUSIC);

        Core.getInstance().populateLocalMusicShelves(
                createLocalShelfCallback(),
                AudioShelfUtils.getDefaultAudiobookShelfName(),
                Shelf.ShelfType.DEFAULT_AUDIOBOOK);
    }

    private LocalShelfCallback createLocalShelfCallback() {
        // Raised here, while the argument to populateLocalMusicShelves is being built, so the
        // count already covers the request before it is sent.
        callbackCount++;
        return new LocalShelfCallback() {

            @Override
            public void onCommandCompleted() {
                Logger.d("onCommandCompleted");
                callbackCount--;
                if (callbackCount == 0) {
                    // The init state becomes FINISHED once all answers have arrived, whether the
                    // last answer is a completion or an error.
                    AudioSharedPrefsHelper.setInitServiceState(AudioSharedPrefsHelper.InitServiceState.FINISHED);
                    if (callback!=null) {
                        callback.onFinished();
                    }
                }
            }

            @Override
            public void onCommandError(Callback.ErrorType... errorTypes) {
                Logger.d("onCommandError " + errorTypes.toString());
                callbackCount--;
                if (callbackCount == 0) {
                    AudioSharedPrefsHelper.setInitServiceState(AudioSharedPrefsHelper.InitServiceState.FINISHED);
                    if (callback!=null) {
                        callback.onFinished();
                    }
                }
            }
        };
    }

    /**
     * Callback to inform the creation of shelves finished.
     */
    public interface ShelvesCreationFinishedCallback{
        void onFinished();
    }
}
