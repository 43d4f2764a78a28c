/*
 * Looks up tracks for a list of file paths and reports them with their releases to a callback,
 * taking the tracks from the media store or from the local content database depending on a
 * constructor flag. execute does the lookup on the calling thread, derives one release per track,
 * then hands both lists to the callback. The callback is queued to the UI thread when a UiRunner
 * is given and called directly otherwise.
 */
package de.meldalio.tolino.audio.command;

import android.content.Context;

import com.meldalio.commons.commands.Command;
import com.meldalio.commons.ui.runner.UiRunner;

import de.meldalio.tolino.audio.common.mediastore.MediaStoreHelper;
import de.meldalio.tolino.audio.common.persistence.LocalContentFacade;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.shelf.listener.FindTrackByURICallback;

import java.util.ArrayList;
import java.util.List;

public class FindMusicItemByURICommand implements Command {

    FindTrackByURICallback findTrackByURICallback;
    Context context;
    UiRunner uiRunnable;
    private final List<String> musicPaths;
    private final boolean fromMediaStore;

    public FindMusicItemByURICommand(Context context, UiRunner uiRunnable, FindTrackByURICallback findTrackByURICallback,
            List<String> musicPaths, boolean fromMediaStore) {
        this.findTrackByURICallback = findTrackByURICallback;
        this.context = context;
        this.uiRunnable = uiRunnable;
        this.musicPaths = musicPaths;
        this.fromMediaStore = fromMediaStore;
    }

    @Override
    public void execute() {
        List<LocalBeanTrack> items;
        if (fromMediaStore) {
            items = MediaStoreHelper.selectTrackFormMediaStorePaths(musicPaths);
        } else {
            items = LocalContentFacade.getTracksForLocalPaths(musicPaths, false);
        }
        List<LocalBeanRelease> albums = findConnectedAlbums(items);
        notifyCompleted(items, albums);
    }

    /**
     * Builds a list parallel to the tracks: entry i is the release of track i, so a release shared
     * by several tracks appears once per track.
     */
    private List<LocalBeanRelease> findConnectedAlbums(List<LocalBeanTrack> items) {
        List<LocalBeanRelease> releases = new ArrayList<>();
        for (LocalBeanTrack item : items)
            releases.add(item.getRelease());
        return releases;

    }

    /**
     * Without a UiRunner the callback runs on whatever thread called execute.
     */
    private synchronized void notifyCompleted(final List<LocalBeanTrack> tracks, final List<LocalBeanRelease> releases) {
        if (uiRunnable != null) {
            uiRunnable.enqueuOnUiThread(new Runnable() {
                public void run() {
                    findTrackByURICallback.onResult(tracks, releases);
                }
            });
        } else {
            findTrackByURICallback.onResult(tracks, releases);
        }

    }

}
