/*
 * Loads releases and groups them into a sorted map keyed by a label derived from the sort type,
 * then delivers the groups to a callback. loadReleases fetches either the given album IDs or all
 * releases, in one batch or in pages. It builds a TreeMap per batch through addReleasesToMap and
 * passes it to notifyResult, and execute then reports completion. Both notifications check the
 * cancel flag before queuing to the UI thread and again when the queued runnable runs.
 */
package de.meldalio.tolino.audio.command;

import com.meldalio.commons.commands.Command;
import com.meldalio.commons.ui.runner.UiRunner;

import de.meldalio.tolino.audio.common.PendingCommandRequest;
import de.meldalio.tolino.audio.common.persistence.LocalContentFacade;
import de.meldalio.tolino.audio.common.persistence.SortType;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanArtist;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanGenre;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;
import de.meldalio.tolino.audio.shelf.listener.LocalCategorizedMusicAlbumsCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LocalMusicAlbumsSortedCommand implements Command, PendingCommandRequest {

    private UiRunner uiRunnable;
    private LocalCategorizedMusicAlbumsCallback albumsBySortTypeCallback;
    private boolean cancel = false;
    private boolean intersect;
    private SortType sortType;
    /**
     * -1 selects a single query; any other value is the page size.
     */
    private int chunckSize = -1;
    private List<String> albumIds;

    public LocalMusicAlbumsSortedCommand(UiRunner uiRunnable,
            LocalCategorizedMusicAlbumsCallback albumsBySortTypeCallback, int chunckSize, List<String> albumIds,
            boolean intersect, SortType sortType) {
        init(uiRunnable, albumsBySortTypeCallback, sortType);
        this.chunckSize = chunckSize;
        this.albumIds = albumIds;
        this.intersect = intersect;

    }

    /**
     * Title sorts use the first letter from trimGroupName, artist sorts the artist's appearsAs
     * name, and date sorts the single key "date". Other sort types, and releases lacking a title
     * or artist, keep the default key " ". Releases keep their incoming order within each key's
     * list.
     */
    private void addReleasesToMap(Map<String, List<LocalBeanRelease>> releaseBySortType,
            List<LocalBeanRelease> releases, SortType sortType) {
        for (LocalBeanRelease localBeanRelease : releases) {
            String key = " ";
            if (sortType == SortType.TITLE_ASC || sortType == SortType.TITLE_DESC) {
                String title = localBeanRelease.getTitle();
                if (title != null && title.length() > 0)
                    key = trimGroupName(title.substring(0, 1));
            } else if (sortType == SortType.ARTIST_ASC || sortType == SortType.ARTIST_DESC) {
                LocalBeanArtist localBeanArtist = localBeanRelease.getArtist();
                if (localBeanArtist != null) {
                    key = localBeanArtist.getAppearsAs();
                }
            } else if (sortType == SortType.GENRE_ASC || sortType == SortType.GENRE_DESC) {
                // Releases with no genre or an empty genre name share the key "Andere".
                LocalBeanGenre localBeanGenre = localBeanRelease.getGenre();
                if (localBeanGenre != null) {
                    key = localBeanGenre.getName();
                    if ("".equals(key))
                        key = "Andere";
                } else {
                    key = "Andere";
                }

            } else if (sortType == SortType.DATE_ASC || sortType == SortType.DATE_DESC) {
                key = "date";
            }
            if (releaseBySortType.containsKey(key)) {
                List<LocalBeanRelease> storedReleases = releaseBySortType.get(key);
                storedReleases.add(localBeanRelease);
            } else {
                List<LocalBeanRelease> storedReleases = new ArrayList<LocalBeanRelease>();
                storedReleases.add(localBeanRelease);
                releaseBySortType.put(key, storedReleases);
            }
        }

    }

    @Override
    public void cancel() {
        cancel = true;
    }

    @Override
    public void execute() throws Exception {
        loadReleases();
        notifyCompleted();

    }

    private void init(UiRunner uiRunnable, LocalCategorizedMusicAlbumsCallback albumsBySortTypeCallback,
            SortType sortType) {
        this.uiRunnable = uiRunnable;
        this.albumsBySortTypeCallback = albumsBySortTypeCallback;
        this.sortType = sortType;
    }

    private void loadReleases() {
        // A TreeMap orders groups by natural string order, so the default key " " sorts before
        // "#", and "#" sorts before the letters A to Z.
        Map<String, List<LocalBeanRelease>> releaseBySortType = new TreeMap<String, List<LocalBeanRelease>>();
        List<LocalBeanRelease> releases = new ArrayList<LocalBeanRelease>();
        if (chunckSize == -1) {
            if (albumIds != null) {
                // An empty ID list returns before any result, so only the completion notification
                // reaches the callback.
                if (albumIds.size() == 0)
                    return;
                releases = LocalContentFacade.getReleasesById(albumIds, intersect, sortType, false);
            } else
                releases = LocalContentFacade.getAllReleases(sortType, false);
            addReleasesToMap(releaseBySortType, releases, sortType);
            notifyResult(releaseBySortType);
        } else {
            int currentOffset = 0;
            boolean proceed = true;
            // A full chunk continues the loop and a shorter one ends it. Each page is grouped into
            // its own map, so one key can show up in several delivered maps, for example letter
            // "B" split across two pages.
            while (!cancel && proceed) {
                if (albumIds != null) {
                    if (albumIds.size() == 0)
                        return;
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
                currentOffset = currentOffset + size;
                addReleasesToMap(releaseBySortType, releases, sortType);
                notifyResult(releaseBySortType);
                // Using a new map instead of clear() leaves the map captured by an already queued
                // UI runnable untouched.
                releaseBySortType = new TreeMap<String, List<LocalBeanRelease>>();
            }
        }

    }

    private void notifyCompleted() {
        // The outer check skips queuing after cancel; the inner check drops a runnable that was
        // queued before cancel but runs after it.
        if (!cancel) {
            if (uiRunnable != null) {
                uiRunnable.enqueuOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancel)
                            albumsBySortTypeCallback.onCommandCompleted();
                    }
                });
            } else {
                albumsBySortTypeCallback.onCommandCompleted();
            }
        }
    }

    private void notifyResult(final Map<String, List<LocalBeanRelease>> releasesBySortType) {
        // Same double cancel check as notifyCompleted; without a UiRunner the map is passed on the
        // loading thread.
        if (!cancel) {
            if (uiRunnable != null) {
                uiRunnable.enqueuOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancel)
                            albumsBySortTypeCallback.onResult(releasesBySortType);
                    }
                });
            } else {
                albumsBySortTypeCallback.onResult(releasesBySortType);
            }
        }

    }

    /**
     * Cuts the string down to its upper-cased first character. German umlauts
     * are mapped to their base letter, anything other than A-Z goes into "#".
     */
    public static String trimGroupName(String letter) {

        // Only the first character counts: "ärger" becomes "Ä" and then "A", while "42" or "é"
        // yield "#".
        letter = letter.substring(0, 1).toUpperCase();
        if (!letter.matches("[A-ZÄÖÜ]")) {
            letter = "#";
        } else {
            letter = letter.replace("Ä", "A").replace("Ö", "O").replace("Ü", "U");
        }

        return letter;
    }

}
