/*
 * Syncs the audiobook inventory delta from the cloud into the local database, then always runs the
 * add-to-shelf task and notifies listeners once that finishes. run keeps one shared instance in
 * INSTANCE: a call made while it exists only adds its listener, and onPostExecute clears it so a
 * later call starts a fresh task. doInBackground_ posts a sync-started event, turns the received
 * audiobooks into releases, merges them with media store releases and writes them. It then deletes
 * the releases the server lists as deleted and requests bookmarks when authenticated and online.
 */
package de.meldalio.tolino.audio.cloud.audiobooks.tasks;

import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.NetworkUtils;

import de.meldalio.tolino.audio.TolinoApplication;
import de.meldalio.tolino.audio.cloud.audiobooks.BOSHClient;
import de.meldalio.tolino.audio.cloud.audiobooks.BOSHModelConverter;
import de.meldalio.tolino.audio.cloud.audiobooks.model.inventorydelta.Audiobook;
import de.meldalio.tolino.audio.cloud.audiobooks.model.inventorydelta.PublicationInventoryResponse;
import de.meldalio.tolino.audio.common.CommandFacade;
import de.meldalio.tolino.audio.common.persistence.TolinoDbHelper;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.common.persistence.beans.LocalContentLocation;
import de.meldalio.tolino.audio.common.persistence.beans.LocalReleaseComparator;
import de.meldalio.tolino.audio.event.ThaliaSyncEvent;
import de.meldalio.tolino.audio.util.AudioSharedPrefsHelper;

import java.io.File;
import java.net.ConnectException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class AudiobooksMetadataLoaderTask extends AudiobookBaseTask<Void> {

    // Member
    public static AudiobooksMetadataLoaderTask INSTANCE;


    // Function
    private AudiobooksMetadataLoaderTask(boolean fromUserAction) {
        super(fromUserAction);
    }


    /**
     * Only the call that creates the instance executes it. A second call with a listener just
     * registers that listener on the sync already running.
     */
    public static void run(boolean fromUserAction, TaskListener listener) {
        boolean firstRun = false;

        if (INSTANCE == null) {
            INSTANCE = new AudiobooksMetadataLoaderTask(fromUserAction);
            firstRun = true;
        }

        if (listener != null) {
            INSTANCE.addListener(listener);
        }

        if (firstRun) {
            INSTANCE.execute();
        }
    }


    @Override
    protected boolean doInBackground_(Void... params) {

        try {
            if (!isCancelled()) {
                OttoBusManager.getBus().post(new ThaliaSyncEvent(ThaliaSyncEvent.Action.ACTION_SYNC_STARTED));
                final PublicationInventoryResponse publicationInventoryResponse = BOSHClient.get().loadInventoryDelta(authToken);

                ///////////////////// WRITE RELEASES
                if (publicationInventoryResponse != null && publicationInventoryResponse.publicationInventory != null) {
                    // A missing or empty audiobook list skips the write but still lets deletions
                    // below be processed.
                    if (publicationInventoryResponse.publicationInventory.audiobook != null && !publicationInventoryResponse.publicationInventory.audiobook.isEmpty()) {

                        final TolinoDbHelper dbHelper = TolinoDbHelper.getInstance(TolinoApplication.getInstance().getApplicationContext());
                        final List<Audiobook> audiobooks = publicationInventoryResponse.publicationInventory.audiobook;
                        final List<LocalBeanRelease> releases = new ArrayList<LocalBeanRelease>();

                        if (!isCancelled()) {
                            for (Audiobook audiobook : audiobooks) {
                                releases.add(BOSHModelConverter.getReleasesFromBOSHAudiobook(audiobook));
                            }

                            if (!isCancelled()) {

                                try {
                                    // The media store merge must come before the write, so a
                                    // matching local release replaces its cloud copy.
                                    List<LocalBeanRelease> updatedReleases = updateMediaStoreReleasesWithCloudData(releases);

                                    dbHelper.writeReleases(updatedReleases);
                                    // The last-update timestamp is stored only after the write
                                    // succeeds. A SQLException leaves the stored value unchanged.
                                    AudioSharedPrefsHelper.setAudiobookLastUpdate(publicationInventoryResponse.publicationInventory.tsLastModified);

                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }

                    ///////////// DELETE REMOVED RELEASES
                    if (publicationInventoryResponse.publicationInventory.deleted != null && !publicationInventoryResponse.publicationInventory.deleted.isEmpty()) {
                        final TolinoDbHelper dbHelper = TolinoDbHelper.getInstance(TolinoApplication.getInstance().getApplicationContext());
                        // Converts the deleted entries to release ids for deleteReleases.
                        List<String> releases= BOSHModelConverter.getReleasesIdsFromBOSHAudiobook(publicationInventoryResponse.publicationInventory.deleted);

                        if (!isCancelled()) {
                            dbHelper.deleteReleases(releases);
                            AudioSharedPrefsHelper.setAudiobookLastUpdate(publicationInventoryResponse.publicationInventory.tsLastModified);
                        }
                    }
                }

                // Runs even when the response or its inventory is null.
                syncAudioBooksMetadata();
            }
        } catch (ConnectException e) {
            Logger.e(e);
        } finally {

            // add to shelf
            final AudiobooksAddToShelfTask task = new AudiobooksAddToShelfTask(new TaskListenerAdapter() {
                @Override
                public void onFinish() {
                    AudiobooksMetadataLoaderTask.this.notifyOnFinish();
                }
            });
            task.execute();
        }

        return true;
    }

    // A cloud release that matches a media store release whose first track file exists is replaced
    // by that media store release, which takes over the cloud content location.
    private List<LocalBeanRelease> updateMediaStoreReleasesWithCloudData(List<LocalBeanRelease> cloudReleases) {

        // Both lists are sorted with this comparator because binarySearch needs mediaStoreReleases
        // in the same order it searches with.
        Comparator<LocalBeanRelease> localReleaseComparator = new LocalReleaseComparator();

        List<LocalBeanRelease> result = new ArrayList<LocalBeanRelease>();

        final List<LocalBeanRelease> cloudReleaseClone = new ArrayList<LocalBeanRelease>(cloudReleases);
        Collections.copy(cloudReleaseClone, cloudReleases);

        Collections.sort(cloudReleaseClone, localReleaseComparator);

        final TolinoDbHelper dbHelper = TolinoDbHelper.getInstance(TolinoApplication.getInstance().getApplicationContext());

        final List<LocalBeanRelease> mediaStoreReleases = dbHelper.selectReleasesByContentLocation(LocalContentLocation.MEDIA_STORE, true);
        Collections.sort(mediaStoreReleases, localReleaseComparator);

        for (LocalBeanRelease cloudRelease : cloudReleaseClone) {

            // A non-negative index means the comparator treats the cloud release and a media store
            // release as equal.
            int index = Collections.binarySearch(mediaStoreReleases, cloudRelease, new LocalReleaseComparator());

            if (index >= 0 && mediaStoreReleases.get(index).getTracks() != null) {
                Iterator<LocalBeanTrack> i = mediaStoreReleases.get(index).getTracks().iterator();

                // Only the first track's file is checked. If that file exists, the media store
                // release is used; otherwise the cloud release is kept.
                if (i.hasNext() && new File(i.next().getLocalPath()).exists()) {
                    LocalBeanRelease mediaStoreRelease = mediaStoreReleases.get(index);

                    mediaStoreRelease.setContentLocation(cloudRelease.getContentLocation());
                    result.add(mediaStoreRelease);
                }else {
                    result.add(cloudRelease);
                }
            }else {
                result.add(cloudRelease);
            }
        }

        // One entry per cloud release, in the comparator's order.
        return result;
    }

    private void getSyncDataAfter() {
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Clearing the shared instance lets the next run call create and execute a new task.
        INSTANCE = null;
    }

    private void syncAudioBooksMetadata() {
        // Bookmarks are requested only when a user is authenticated and a network connection is
        // available.
        if (TokenManager.getInstance().isAuthenticated() && NetworkUtils.hasNetworkConnection(Globals.getApplicationContext(), true)) {
            CommandFacade.getAudiobooksBookmarks(TokenManager.getInstance());
        }
    }
}
