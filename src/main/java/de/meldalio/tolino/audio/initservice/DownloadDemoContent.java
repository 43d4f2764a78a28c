/*
 * Starts application initialization on every run and, when BrandHelper.isTolino returns true, also
 * brings the local media store up to date. The persisted first-audio-start flag chooses the path.
 * On the first run the flag is cleared and a full media store sync starts before initialization.
 * Later runs start initialization first and then a delta sync without a listener. Other brands
 * only initialize. Both nested listeners only log failures and ignore success.
 */
package de.meldalio.tolino.audio.initservice;

import com.meldalio.async.TaskListener;
import com.meldalio.commons.interfaces.BusinessServiceListener;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.SharedPrefsHelper;

import de.meldalio.tolino.audio.TolinoApplication;
import de.meldalio.tolino.audio.common.CommandFacade;
import de.meldalio.tolino.audio.common.persistence.LocalContentFacade;

/**
 * Initializes the application and, for the tolino brand, synchronizes the media store
 * (fully on the first start, as a delta afterwards).
 */
public class DownloadDemoContent implements InitializationStrategy {

    @Override
    public void execute() {
        if (SharedPrefsHelper.isFirstAudioStart(TolinoApplication.getInstance())) {
            // The flag is cleared before the sync begins, so the next run takes the later-run
            // branch whatever the outcome of this sync.
            SharedPrefsHelper.setFirstAudioStart(TolinoApplication.getInstance(), false);
            if (BrandHelper.isTolino()) {
                LocalContentFacade.synchronizeMediaStore(new SynchronizeMediaStoreListener());
                CommandFacade.initializeApplicationWithMesh(new InitializationListener(), true);
            } else {
                CommandFacade.initializeApplicationWithMesh(new InitializationListener(), true);
            }
        } else {
            if (BrandHelper.isTolino()) {
                CommandFacade.initializeApplicationWithMesh(new InitializationListener(), true);
                // Null listener: the outcome of the delta sync is not observed here.
                LocalContentFacade.synchronizeMediaStoreDelta(null);
            } else {
                CommandFacade.initializeApplicationWithMesh(new InitializationListener(), true);
            }
        }

    }

    private class SynchronizeMediaStoreListener extends TaskListener<Boolean> {

        @Override
        public void onTaskFailed(Throwable fail) {
            Logger.e(fail);
        }

        @Override
        public void onTaskFinished(Boolean result) {
        }
    }

    private class InitializationListener implements BusinessServiceListener {

        @Override
        public void onCallFailed(Throwable fail) {
            Logger.e(fail);
        }

        @Override
        public void onCallFinished() {
        }
    }
}
