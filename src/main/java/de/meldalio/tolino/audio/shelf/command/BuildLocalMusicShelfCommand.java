/*
 * Rebuilds one default shelf of local audio for the type given in the constructor. execute first
 * removes the stored default shelves of that type, then loads every local release and
 * buildShelfFromTracks turns their tracks into shelf items. The new shelf is stored under a fresh
 * random id and the configured name, and the outcome goes to the callback. The callback runs on
 * the UI thread via CommandUIRunner or directly on the calling thread, depending on runOnUiThread.
 * A name clash is reported through onCommandError, not thrown.
 */
package de.meldalio.tolino.audio.shelf.command;

import android.util.Log;

import com.meldalio.commons.commands.Command;
import com.meldalio.commons.exceptions.DuplicateShelfNameException;
import com.meldalio.commons.model.ContentType;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ShelfItem;
import com.meldalio.commons.ui.runner.CommandUIRunner;

import de.meldalio.tolino.audio.common.persistence.LocalContentFacade;
import de.meldalio.tolino.audio.common.persistence.TolinoDbHelper;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.shelf.listener.LocalShelfCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Command to build the default shelf for local audio.
 * reads all releases in memory and creates the corresponding shelf
 */
public class BuildLocalMusicShelfCommand implements Command {

    /**
     * May be null, in which case the shelf is still rebuilt but nobody is notified.
     */
    private final LocalShelfCallback localMusicShelfCallback;
    private final boolean runOnUiThread;
    private final String defaultMusicShelfName;
    private TolinoDbHelper adapter;
    private Shelf.ShelfType type;

    /**
     * Constructor call with information
     * @param callback callback to deliver result shelf to
     * @param runOnUiThread runOnUiThread information indicating if the result shall be delivered on ui thread
     * @param defaultMusicShelfName shelf name to use
     * @param adapter persistence adapter
     * @param type type to create. Values:  {@link Shelf.ShelfType#ALL_AUDIO_MEDIA}, {@link Shelf.ShelfType#DEFAULT_MUSIC}, {@link Shelf.ShelfType#DEFAULT_AUDIOBOOK}
     */
    public BuildLocalMusicShelfCommand(LocalShelfCallback callback, boolean runOnUiThread, String defaultMusicShelfName, TolinoDbHelper adapter, Shelf.ShelfType type) {
        this.localMusicShelfCallback = callback;
        this.runOnUiThread = runOnUiThread;
        this.defaultMusicShelfName = defaultMusicShelfName;
        this.adapter = adapter;
        this.type = type;
    }

    /**
     * Collects one ShelfItem per chosen track, keyed by release id and track id, picking tracks by
     * shelf type. It then saves the shelf and reports whether saving succeeded.
     */
    private void buildShelfFromTracks(List<LocalBeanRelease> releases) {
        List<ShelfItem> items = new ArrayList<ShelfItem>();
        switch (this.type) {
            // The all-media shelf takes each release's unique tracks without filtering, and every
            // item is tagged MUSIC whatever kind of track it is.
            case ALL_AUDIO_MEDIA:
                for (LocalBeanRelease release : releases) {
                    for (LocalBeanTrack track : release.getUniqueTracksAsList(false)) {
                        items.add(new ShelfItem(release.getId(), (track.getIdAsString()), ContentType.MUSIC));
                    }
                }
                break;
            // The music and audiobook shelves use the full track list and keep only tracks whose
            // flag matches, tagging items MUSIC or AUDIOBOOK respectively.
            case DEFAULT_MUSIC:
                for (LocalBeanRelease release : releases) {
                    for (LocalBeanTrack track : release.getTracksAsList(false)) {
                        if (track.isMusic()) {
                            items.add(new ShelfItem(release.getId(), (track.getIdAsString()), ContentType.MUSIC));
                        }
                    }
                }
                break;
            case DEFAULT_AUDIOBOOK:
                for (LocalBeanRelease release: releases) {
                    for (LocalBeanTrack track : release.getTracksAsList(false)) {
                        if (track.isAudiobook()) {
                            items.add(new ShelfItem(release.getId(), (track.getIdAsString()), ContentType.AUDIOBOOK));
                        }
                    }
                }
                break;
            // Any other type leaves the item list empty, but an empty shelf is still created and
            // saved below.
            default:
                //nothing todo here
                break;
        }
        // Each rebuild gets a new random id, so a rebuilt default shelf never keeps the id of the
        // one deleted in execute.
        String id = UUID.randomUUID().toString();
        Shelf musicShelf = new Shelf(id, defaultMusicShelfName, type, items);
        boolean saved = true;
        // A DuplicateShelfNameException is logged and turned into saved = false, so the callback
        // gets onCommandError instead of the exception escaping execute.
        try {
            adapter.insertOrUpdateShelf(musicShelf);
        } catch (DuplicateShelfNameException e) {
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
            saved = false;
        }
        notifyCommandCompleted(saved);
    }


    @Override
    public void execute() throws Exception {
        // Deleting before inserting makes each run replace the default shelf of this type instead
        // of adding another one next to it.
        adapter.deleteDefaultShelves(type);
        List<LocalBeanRelease> all = LocalContentFacade.getAllReleases(false);
        buildShelfFromTracks(all);
    }

    private void notifyCommandCompleted(final boolean saved) {
        // The nested if belongs to this null check, so with no callback neither the UI-thread nor
        // the direct branch runs.
        if (localMusicShelfCallback != null)
        if (runOnUiThread) {
            CommandUIRunner.getInstance().enqueuOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyCallback(saved);
                }
            });
        } else {
            notifyCallback(saved);
        }
    }

    /**
     * Maps the save result onto the callback's two methods: success goes to onCommandCompleted and
     * a name clash goes to onCommandError.
     */
    private void notifyCallback(boolean saved) {
        if (saved) {
            localMusicShelfCallback.onCommandCompleted();
        } else {
            localMusicShelfCallback.onCommandError();
        }
    }
}
