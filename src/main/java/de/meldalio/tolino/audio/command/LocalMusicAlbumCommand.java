/*
 * Loads releases from the local content store and passes them to a callback, either in one batch
 * or in chunks of a fixed size. The constructor used chooses the source: an explicit list of album
 * IDs, the release IDs of a stored shelf, or all releases. execute calls beforeCommandStarted,
 * then runs getReleases, which delivers each batch through notifyPartCompleted, and ends with
 * onCommandCompleted. cancel, called from another thread, stops the chunk loop before its next
 * query.
 */
package de.meldalio.tolino.audio.command;

import android.text.TextUtils;

import com.meldalio.commons.commands.Command;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ShelfItem;
import com.meldalio.commons.ui.runner.UiRunner;

import de.meldalio.tolino.audio.TolinoApplication;
import de.meldalio.tolino.audio.common.PendingCommandRequest;
import de.meldalio.tolino.audio.common.persistence.LocalContentFacade;
import de.meldalio.tolino.audio.common.persistence.SortType;
import de.meldalio.tolino.audio.common.persistence.TolinoDbHelper;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.shelf.listener.LocalMusicAlbumCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LocalMusicAlbumCommand implements Command, PendingCommandRequest {

    private final UiRunner uiRunnable;
    private final LocalMusicAlbumCallback localMusicAlbumCallback;
    private SortType sortType;
    /**
     * Volatile because cancel is set from another thread while the chunk loop in getReleases reads
     * it.
     */
    private volatile boolean cancel = false;
    private String shelfId;
    private List<String> albumIds;
    private boolean intersect;
    /**
     * -1 means load everything in one query; any other value is the page size of the chunk loop.
     */
    private int chunckSize = -1;

    public LocalMusicAlbumCommand(final UiRunner uiRunnable, final LocalMusicAlbumCallback localMusicAlbumCallback,
            final int chunckSize, final SortType sortType) {
        this.localMusicAlbumCallback = localMusicAlbumCallback;
        this.uiRunnable = uiRunnable;
        this.sortType = sortType;
        this.chunckSize = chunckSize;
    }

    public LocalMusicAlbumCommand(final UiRunner uiRunnable, final LocalMusicAlbumCallback localMusicAlbumCallback,
            final String shelfId, final int chunckSize, boolean intersect, SortType sortType) {
        this.localMusicAlbumCallback = localMusicAlbumCallback;
        this.uiRunnable = uiRunnable;
        this.shelfId = shelfId;
        this.intersect = intersect;
        this.sortType = sortType;
        this.chunckSize = chunckSize;
    }

    public LocalMusicAlbumCommand(final UiRunner uiRunnable, final LocalMusicAlbumCallback localMusicAlbumCallback,
            final List<String> albumIds, final int chunckSize, boolean intersect, SortType sortType) {
        this.localMusicAlbumCallback = localMusicAlbumCallback;
        this.uiRunnable = uiRunnable;
        this.albumIds = albumIds;
        this.intersect = intersect;
        this.sortType = sortType;
        this.chunckSize = chunckSize;
    }

    @Override
    public void cancel() {
        cancel = true;
    }

    /**
     * For each release without a genre, takes the genre of the first of its tracks that has one; a
     * release whose tracks all lack a genre keeps none.
     */
    private void checkGenre(List<LocalBeanRelease> releases) {
        for (LocalBeanRelease release : releases) {
            if (release.getGenre() == null) {
                List<LocalBeanTrack> tracks = release.getTracksAsList(true);
                for (LocalBeanTrack localBeanTrack : tracks) {
                    if (localBeanTrack.getGenre() != null) {
                        release.setGenre(localBeanTrack.getGenre());
                        break;
                    }
                }
            }

        }

    }

    @Override
    public void execute() {
        notifyStarted();
        Logger.d("LocalMusicCommand started");
        getReleases();
        // Completion is reported even when getReleases returns early for an empty ID list, so the
        // callback then sees a start and a completion with no result in between.
        notifyCompleted();
    }

    private void getReleases() {
        List<LocalBeanRelease> releases = new ArrayList<LocalBeanRelease>();
        if (chunckSize == -1) {
            if (albumIds != null) {
                if (albumIds.size() == 0)
                    return;
                releases = LocalContentFacade.getReleasesById(albumIds, intersect, sortType, false);
            } else if (!TextUtils.isEmpty(shelfId)) {
                // The shelf's release IDs are collected into albumIds as they are, including any
                // null or repeated IDs, then loaded like an explicit ID list.
                albumIds = new ArrayList<String>();
                TolinoDbHelper dbHelper = TolinoDbHelper.getInstance(TolinoApplication.getInstance()
                        .getApplicationContext());
                Shelf shelf = dbHelper.getShelf(shelfId);
                Collection<ShelfItem> shelfItems = shelf.getItems();
                for (ShelfItem shelfItem : shelfItems) {
                    albumIds.add(shelfItem.getReleaseId());
                }
                releases = LocalContentFacade.getReleasesById(albumIds, intersect, sortType, false);
            } else {
                releases = LocalContentFacade.getAllReleases(sortType, false);
            }
            if (sortType == SortType.GENRE_ASC || sortType == SortType.GENRE_DESC) {
                checkGenre(releases);
            }
            notifyPartCompleted(releases);

        } else {
            int currentOffset = 0;
            boolean proceed = true;
            // Paging loop in which a full chunk means more may follow. With chunckSize 20 and 45
            // matching releases, the queries run at offsets 0, 20 and 40 and return 20, 20 and 5,
            // and the short last chunk ends the loop. With exactly 40 releases, a third query at
            // offset 40 returns 0, and that empty list is still delivered.
            while (!cancel && proceed) {
                if (albumIds != null) {
                    if (albumIds.size() == 0)
                        return;
                    releases = LocalContentFacade.getReleasesById(albumIds, intersect, sortType, chunckSize,
                            currentOffset, false);
                } else if (!TextUtils.isEmpty(shelfId)) {
                    // Runs only on the first pass, because once albumIds is filled, later passes
                    // take the branch above, so the shelf is read once. Here null release IDs and
                    // duplicates are skipped.
                    albumIds = new ArrayList<String>();
                    TolinoDbHelper dbHelper = TolinoDbHelper.getInstance(TolinoApplication.getInstance()
                            .getApplicationContext());
                    Shelf shelf = dbHelper.getShelf(shelfId);
                    Collection<ShelfItem> shelfItems = shelf.getItems();
                    for (ShelfItem shelfItem : shelfItems) {
                        if (shelfItem.getReleaseId() != null && !albumIds.contains(shelfItem.getReleaseId()))
                            albumIds.add(shelfItem.getReleaseId());
                    }
                    releases = LocalContentFacade.getReleasesById(albumIds, intersect, sortType, chunckSize,
                            currentOffset, false);
                } else {
                    releases = LocalContentFacade.getAllReleases(sortType, chunckSize, currentOffset, false);
                }
                int size = releases.size();
                if (size == chunckSize) {
                    proceed = true;
                } else {
                    proceed = false;
                }
                // Advancing by the returned size rather than chunckSize keeps the offset equal to
                // the number of releases already delivered.
                currentOffset = currentOffset + size;
                if (sortType == SortType.GENRE_ASC || sortType == SortType.GENRE_DESC) {
                    checkGenre(releases);
                }
                notifyPartCompleted(releases);
            }
        }
    }

    /**
     * Unlike the other notifications, beforeCommandStarted is always called on the thread running
     * execute.
     */
    private void notifyStarted() {
        Logger.d("LocalMusicAlbumCommand started");
        localMusicAlbumCallback.beforeCommandStarted();
    }

    private void notifyCompleted() {
        if (uiRunnable != null) {
            uiRunnable.enqueuOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d("LocalMusicAlbumCommand completed - returning in UI thread");
                    localMusicAlbumCallback.onCommandCompleted();
                }
            });
        } else {
            Logger.d("LocalMusicAlbumCommand completed - NOT returning in UI thread");
            localMusicAlbumCallback.onCommandCompleted();
        }
    }

    /**
     * With a UiRunner, onResult runs on the loading thread and only onResultUpdateUi is queued to
     * the UI thread; without one, both run on the calling thread in that order.
     */
    private void notifyPartCompleted(final List<LocalBeanRelease> releases) {
        if (uiRunnable != null) {
            localMusicAlbumCallback.onResult(releases);
            uiRunnable.enqueuOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d("LocalMusicCommand completed - returning in UI thread");
                    localMusicAlbumCallback.onResultUpdateUi();
                }
            });
        } else {
            Logger.d("LocalMusicCommand completed - NOT returning in UI thread");
            localMusicAlbumCallback.onResult(releases);
            localMusicAlbumCallback.onResultUpdateUi();
        }
    }
}
