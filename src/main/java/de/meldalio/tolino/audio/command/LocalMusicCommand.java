/*
 * Loads local music tracks for a shelf, or all local tracks, and hands them to a
 * LocalMusicCallback. execute runs its steps in order: a start notice, the choice of track ids,
 * the loading, then a completion notice. Tracks arrive in one batch or in chunks of a configured
 * size, and each batch is passed to onResult. When a UiRunner is given, every callback is queued
 * onto the UI thread; otherwise it runs on the calling thread. The volatile cancel flag, set from
 * another thread, stops further chunks and suppresses any callback not yet delivered.
 */
package de.meldalio.tolino.audio.command;

import com.meldalio.commons.commands.Command;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ShelfItem;
import com.meldalio.commons.ui.runner.UiRunner;

import de.meldalio.tolino.audio.common.Core;
import de.meldalio.tolino.audio.common.PendingCommandRequest;
import de.meldalio.tolino.audio.common.persistence.LocalContentFacade;
import de.meldalio.tolino.audio.common.persistence.SortType;
import de.meldalio.tolino.audio.common.persistence.TolinoDbHelper;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.shelf.listener.LocalMusicCallback;
import de.meldalio.tolino.audio.util.AudioShelfUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicCommand implements Command, PendingCommandRequest {

    private final LocalMusicCallback localMusicCallback;
    private final UiRunner uiRunnable;
    /**
     * A value of -1 loads everything in one query; any other value switches loadTracks to paging,
     * with firstChunckSize used for the first page only.
     */
    private int chunckSize = -1;
    private int firstChunckSize;
    private SortType sortType;
    private Shelf shelf;
    private List<ShelfItem> currentShelfItems;
    /**
     * Volatile because cancel() is called from a different thread than execute(); it is read both
     * by the loading loop and by runnables already queued on the UI thread.
     */
    private volatile boolean cancel = false;
    private boolean intersect;

    public LocalMusicCommand(final UiRunner uiRunner, final LocalMusicCallback localMusicCallback,
                             final SortType sortType, final Shelf shelf, List<ShelfItem> currentShelfItems,
                             final int chunckSize, final int firstChunckSize, final boolean intersect) {

        this.localMusicCallback = localMusicCallback;
        this.uiRunnable = uiRunner;
        this.sortType = sortType;
        this.shelf = shelf;
        this.currentShelfItems = currentShelfItems;
        this.chunckSize = chunckSize;
        this.firstChunckSize = firstChunckSize;
        this.intersect = intersect;
    }

    @Override
    public void cancel() {
        // Only sets the flag; a database query that is already running is not interrupted, and the
        // loop stops before its next chunk.
        this.cancel = true;
    }

    @Override
    public void execute() {
        notifyBeforeStarted();
        List<String> tracksIds = getTrackIdsToDisplay();
        loadTracks(tracksIds);
        // This still runs after loadTracks returns early for an empty id list, so the callback
        // sees start and completion with no result in between.
        notifyCompleted();
    }

    private List<String> getMusicItemsIds(List<ShelfItem> currentShelfItems) {

        List<String> ids = new ArrayList<>();

        // Items without an id are skipped, so the returned list may be shorter than the input.
        for (ShelfItem shelf : currentShelfItems) {
            if (shelf.getItemId() != null) {
                ids.add(shelf.getItemId());
            }
        }

        return ids;
    }

    /*
    Releases are only used for a regular shelf; without a shelf or for a shelf that displays all audio
    content, null is returned so that all tracks get loaded
    */
    private List<String> getTrackIdsToDisplay() {
        List<String> tracksIds = (shelf == null) ? null : new ArrayList<String>();

        if (shelf == null) {
            tracksIds = null;

        } else if (AudioShelfUtils.isAllMediaContentShelf(shelf)) {
            // null tells loadTracks to query all local tracks rather than a selection.
            tracksIds = null;

        } else if (AudioShelfUtils.isAllMediaContentShelf(shelf) && currentShelfItems != null) {
            tracksIds = getMusicItemsIds(currentShelfItems);

        } else {
            tracksIds = getTracksFromAlbums(shelf);
        }

        return tracksIds;
    }

    private List<String> getTracksFromAlbums(Shelf shelf) {

        List<String> tracksIds = new ArrayList<>();
        List<String> albumsIds = new ArrayList<>();

        // Release ids are collected once each, in first-seen order, so a release with several
        // items on the shelf is queried only once.
        for (ShelfItem item : shelf.getItems()) {
            if (!albumsIds.contains(item.getReleaseId())) {
                albumsIds.add(item.getReleaseId());
            }
        }

        for (String albumId : albumsIds) {

            // Asks the database for the tracks of this release that were put on this shelf
            // individually.
            List<String> selectedTracksIds = TolinoDbHelper.getInstance(Core.getInstance().getApplicationContext()).getShelfItemsForRelease(shelf.getId(), albumId);

            if (selectedTracksIds.isEmpty()) {

                // No single tracks of this release on the shelf: take all tracks of the release
                List<String> albumTracksIds = LocalContentFacade.getTrackIdsForRelease(albumId, false);
                tracksIds.addAll(albumTracksIds);

            } else {
                tracksIds.addAll(selectedTracksIds);
            }
        }
        return tracksIds;
    }

    private void loadTracks(List<String> musicIds) {

        List<LocalBeanTrack> tracks = new ArrayList<>();

        if (chunckSize == -1) {

            if (musicIds != null) {
                // An empty selection returns without calling onResult at all, unlike a null
                // selection, which loads every track.
                if (musicIds.size() == 0) {
                    return;
                }
                tracks = LocalContentFacade.getTracksById(musicIds, intersect, sortType, false);
            } else {
                tracks = LocalContentFacade.getAllTracks(sortType, false);
            }
            notifyResult(tracks);

        } else {
            boolean firstChunckPeroid = true;
            int offset = 0;
            boolean hasNextChunck = true;

            // Load in chunks until cancelled or a chunk comes back smaller than requested
            while (!cancel && hasNextChunck) {
                int currentChunckSize = chunckSize;
                if (firstChunckPeroid) {
                    firstChunckPeroid = false;
                    currentChunckSize = firstChunckSize;
                }
                if (musicIds != null) {
                    if (musicIds.size() == 0) {
                        return;
                    }
                    tracks = LocalContentFacade.getTracksById(musicIds, this.intersect, this.sortType,
                            currentChunckSize, offset, false);
                } else {
                    tracks = LocalContentFacade.getAllTracks(this.sortType,
                            currentChunckSize, offset, false);
                }

                // With firstChunckSize 20, chunckSize 50 and 115 tracks, the first call returns 20
                // (offset 0 to 20) and the second returns 50 (to 70). The third returns 45, which
                // is less than 50, so the loop ends at offset 115. With exactly 70 tracks, the
                // third call returns 0, which also ends the loop but still delivers an empty list.
                int loadedCount = tracks.size();
                if (loadedCount == currentChunckSize) {
                    hasNextChunck = true;
                } else {
                    hasNextChunck = false;
                }

                // The offset advances by what was actually returned, so the next page starts right
                // after the last delivered track.
                offset = offset + loadedCount;
                notifyResult(tracks);
            }
        }
    }

    /**
     * Each notify method checks cancel twice, before queuing and again inside the runnable,
     * because cancel may be set between enqueueing and the moment the UI thread runs it.
     */
    private synchronized void notifyBeforeStarted() {
        if (!cancel) {
            if (uiRunnable != null) {

                uiRunnable.enqueuOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!cancel) {
                            Logger.d("LocalMusicCommand started");
                            localMusicCallback.beforeCommandStarted();
                        }
                    }
                });
            } else {
                Logger.d("LocalMusicCommand started");
                localMusicCallback.beforeCommandStarted();
            }
        }
    }

    private synchronized void notifyCompleted() {
        if (!cancel) {
            if (uiRunnable != null) {

                uiRunnable.enqueuOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!cancel) {
                            Logger.d("LocalMusicCommand completed");
                            localMusicCallback.onCommandCompleted();
                        }
                    }
                });
            } else {
                Logger.d("LocalMusicCommand completed");
                localMusicCallback.onCommandCompleted();
            }
        }
    }

    private synchronized void notifyResult(final List<LocalBeanTrack> tracks) {
        if (!cancel) {
            if (uiRunnable != null) {

                uiRunnable.enqueuOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!cancel) {
                            localMusicCallback.onResult(tracks);
                        }
                    }
                });
            } else {
                // Without a UiRunner the callback runs synchronously on the thread executing the
                // command.
                localMusicCallback.onResult(tracks);
            }
        }
    }
}
