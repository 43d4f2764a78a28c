/*
 * Drives a music shelf screen: it loads the shelf's albums and tracks from local storage through
 * Core and hands them to the fragment's grid and list adapters. Albums are kept in albumList for
 * the grid. Tracks are kept in tracks and grouped by the current sort type into contentMap for the
 * list. Loads start from reloadMediaContent, which also runs when the media-store listener
 * registered in the constructor reports a change. Results come back through inner callback classes
 * that first clear the shared collections and then refill them. Each delete path (shelf only,
 * device, device and cloud) chains async tasks that end in DeleteSelectedMediaFromShelf, which
 * updates the shelf model and grid, hides the progress dialog and posts mini-player events.
 * cleanUpController must run to detach the listener.
 */
package de.meldalio.tolino.audio.ui.controller;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.meldalio.async.TaskListener;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.controller.ShelfContentMultiSelectionHandler;
import com.meldalio.commons.events.ActivateEditModeEvent;
import com.meldalio.commons.events.ActivateEditModeUpdateEvent;
import com.meldalio.commons.events.ActivateEmptyShelfModeEvent;
import com.meldalio.commons.events.DeleteContentEvent;
import com.meldalio.commons.events.MiniPlayerEvent;
import com.meldalio.commons.events.NoSearchResultsEvent;
import com.meldalio.commons.events.TopMenuScreenshotEvent;
import com.meldalio.commons.exceptions.BackendNoNetworkExceptionAtDelete;
import com.meldalio.commons.interfaces.Callback;
import com.meldalio.commons.interfaces.ShelfContentDeletedCallback;
import com.meldalio.commons.model.ContentAdapterItem;
import com.meldalio.commons.model.ContentItem;
import com.meldalio.commons.model.ContentType;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ShelfItem;
import com.meldalio.commons.ui.ProgressDialogManager;
import com.meldalio.commons.ui.dialog.TelecomImageToast;
import com.meldalio.commons.ui.dialog.TelekomToast;
import com.meldalio.commons.ui.listener.ProgressCancelListener;
import com.meldalio.tolino.util.AdapterItemUtils;
import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.SharedPrefsHelper;
import com.meldalio.tolino.util.ViewType;

import de.meldalio.tolino.audio.TolinoApplication;
import de.meldalio.tolino.audio.cloud.audiobooks.tasks.AudiobooksContentDeleteTask;
import de.meldalio.tolino.audio.common.Core;
import de.meldalio.tolino.audio.common.PendingCommandRequest;
import de.meldalio.tolino.audio.common.mediastore.receiver.MusicContentObserver;
import de.meldalio.tolino.audio.common.persistence.LocalContentFacade;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanArtist;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanGenre;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.model.AlbumItem;
import de.meldalio.tolino.audio.model.MusicItem;
import de.meldalio.tolino.audio.player.AudioPlaybackController;
import de.meldalio.tolino.audio.release.listener.AsyncResultListener;
import de.meldalio.tolino.audio.release.tasks.FilterReleaseIdsTask;
import de.meldalio.tolino.audio.shelf.listener.LocalMusicAlbumCallback;
import de.meldalio.tolino.audio.shelf.listener.LocalMusicCallback;
import de.meldalio.tolino.audio.ui.adapter.MusicGridAdapter;
import de.meldalio.tolino.audio.ui.adapter.MusicListAdapter;
import de.meldalio.tolino.audio.ui.dialog.AudioDialogFactory;
import de.meldalio.tolino.audio.ui.fragment.AudioEmptyShelfFragment;
import de.meldalio.tolino.audio.ui.fragment.MusicShelfFragment;
import de.meldalio.tolino.audio.util.AudioSharedPrefsHelper;
import de.meldalio.tolino.audio.util.AudioShelfUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MusicShelfController extends MediaController {

    /**
     * Id under which the shared progress dialog is shown and later hidden; every delete path shows
     * and hides the dialog with this same value.
     */
    private static final int DIALOG_TAG = 2;
    /**
     * Passed as the chunk size to each Core album and track query in loadMusicAlbums.
     */
    private static final int RELEASE_CHUNK_SIZE = 20;
    
    private LocalMusicObserverListener localMusicObserver;
    private MusicListAdapter listAdapter;
    private MusicGridAdapter gridAdapter;
    /**
     * Grid data source; final, so callbacks clear and refill it in place rather than replacing it,
     * and the grid adapter can keep working on the same list.
     */
    private final List<ContentAdapterItem> albumList = new ArrayList<ContentAdapterItem>();
    private final Core core = Core.getInstance();
    /**
     * Every track loaded for the current shelf, appended batch by batch in addTracks and cleared
     * when a new track query starts.
     */
    private final List<LocalBeanTrack> tracks = new ArrayList<LocalBeanTrack>();
    private boolean registeredMusicObserver = false;
    /**
     * Group name to tracks for the list view. With accessOrder false the map iterates in insertion
     * order, so groups appear in the order their first track was categorized.
     */
    private Map<String, List<MusicItem>> contentMap = new LinkedHashMap<String, List<MusicItem>>(0, 1, false);
    private static final String EDIT_MODE_TYPE = "EDIT_MODE_TYPE";
    private static final String TOTAL_NUMBER_OF_ITEMS = "TOTAL_NUMBER_OF_ITEMS";
    private MusicShelfFragment fragment;
    private Shelf shelf;
    private Shelf previousShelf;
    private boolean isShelfInEditMode;
    protected ShelfContentMultiSelectionHandler<ShelfItem> multiSelectionHandler;
    private static final String MULTISELECTION_HANDLER_SELECTED_ITEMS = "MULTISELECTION_HANDLER_SELECTED_ITEMS";
    /**
     * When non-null, loads are restricted to these items' release ids instead of the whole shelf.
     */
    private ArrayList<ShelfItem> currentShelfItems;
    private ShelfContentMultiSelectionHandler.MultiSelectionMode editModeType;
    private Handler topmenuScreenshotHandler = new Handler();
    private PendingCommandRequest pendingCommand;

    public MusicShelfController(MusicShelfFragment fragment, Shelf shelf, ArrayList<ShelfItem> currentShelfItems, Shelf previousShelf, boolean isShelfInEditMode) {
        this.shelf = shelf;
        this.currentShelfItems = currentShelfItems;
        this.fragment = fragment;
        this.previousShelf = previousShelf;
        this.isShelfInEditMode = isShelfInEditMode;
        multiSelectionHandler = fragment.getMultiSelectionHandler();
        // The sort type is fixed at construction from the preferences for this shelf's type, so
        // changing it needs a new controller or another assignment to sortType.
        sortType = getCurrentSortTypeFromPrefs(this.shelf);
        // Registers the media-store listener, so content reloads on storage changes until
        // unregisterObserver runs.
        registerObserver();
    }

    /**
     * Picks the first preference that is set, in the order date added, alphabetical, artist,
     * author, genre, limited to the flags that exist for the shelf type. Example for a music
     * shelf: dateAdded false, alphabetical false, artist true gives DIRECTOR_OR_ARTIST. If no flag
     * is set, audiobook shelves get ALPHABETICAL, while music and mixed shelves get GENRE. Any
     * other shelf type always gets ALPHABETICAL.
     */
    public static SortType getCurrentSortTypeFromPrefs(Shelf shelf) {
        SortType sortType;
        if (shelf.getType() == Shelf.ShelfType.DEFAULT_AUDIOBOOK) {
            boolean dateAdded = AudioSharedPrefsHelper.getAudiobookDateAddedSortingPreference();
            boolean alphabetical = AudioSharedPrefsHelper.getAudiobookAlphabeticalSortingPreference();
            boolean author = AudioSharedPrefsHelper.getAudiobookAuthorSortingPreference();
            sortType = dateAdded ? SortType.ACTUALITY : (alphabetical ? SortType.ALPHABETICAL : (author ? SortType.AUTHOR : SortType.ALPHABETICAL));
        } else if (shelf.getType() == Shelf.ShelfType.MUSIC || shelf.getType() == Shelf.ShelfType.DEFAULT_MUSIC) {
            boolean dateAdded = AudioSharedPrefsHelper.getMusicDateAddedSortingPreference();
            boolean alphabetical = AudioSharedPrefsHelper.getMusicAlphabeticalSortingPreference();
            boolean artist = AudioSharedPrefsHelper.getMusicArtistSortingPreference();
            boolean genre = AudioSharedPrefsHelper.getMusicGenreSortingPreference();
            sortType = dateAdded ? SortType.ACTUALITY
                    : alphabetical ? SortType.ALPHABETICAL
                            : artist ? SortType.DIRECTOR_OR_ARTIST : genre ? SortType.GENRE : SortType.GENRE;
        } else if (shelf.getType() == Shelf.ShelfType.ALL_AUDIO_MEDIA) {
            boolean dateAdded = AudioSharedPrefsHelper.getMixedAudioDateAddedSortingPreference();
            boolean alphabetical = AudioSharedPrefsHelper.getMixedAudioAlphabeticalSortingPreference();
            boolean artist = AudioSharedPrefsHelper.getMixedAudioArtistSortingPreference();
            boolean author = AudioSharedPrefsHelper.getMixedAudioAuthorSortingPreference();
            boolean genre = AudioSharedPrefsHelper.getMixedAudioGenreSortingPreference();
            sortType = dateAdded ? SortType.ACTUALITY
                    : alphabetical ? SortType.ALPHABETICAL
                            : artist ? SortType.DIRECTOR_OR_ARTIST : author ? SortType.AUTHOR : genre ? SortType.GENRE
                                    : SortType.GENRE;
        } else {
            sortType = SortType.ALPHABETICAL;
        }

        return sortType;
    }

    public Map<String, List<MusicItem>> getContentMap() {
        return contentMap;
    }

    public MusicGridAdapter getGridAdapter() {
        return gridAdapter;
    }

    public void setGridAdapter(MusicGridAdapter gridAdapter) {
        this.gridAdapter = gridAdapter;
    }

    /**
     * Appends the given tracks to contentMap under keys derived from the sort type. AUTHOR uses
     * the same artist grouping as DIRECTOR_OR_ARTIST. Any other sort type leaves the map
     * unchanged.
     */
    public void categorizeTracks(List<LocalBeanTrack> tracks) {
        if (sortType == SortType.ALPHABETICAL) {
            categorizeAlphabetically(tracks);
        } else if (sortType == SortType.GENRE) {
            categorizeByGenre(tracks);
        } else if (sortType == SortType.DIRECTOR_OR_ARTIST || sortType == SortType.AUTHOR) {
            categorizeByDirector(tracks);
        } else if (sortType == SortType.ACTUALITY) {
            categorizeByActuality(tracks);
        }
    }

    /**
     * The key is the title passed through AdapterItemUtils.trimGroupName. Tracks that give the
     * same key share one list, in arrival order.
     */
    public void categorizeAlphabetically(List<LocalBeanTrack> tracks) {

        for (LocalBeanTrack track : tracks) {
            String trimGroupName = AdapterItemUtils.trimGroupName(track.getTitle());

            if (contentMap.containsKey(trimGroupName)) {
                contentMap.get(trimGroupName).add(new MusicItem(track));
            } else {
                List<MusicItem> contents = new ArrayList<MusicItem>();
                contents.add(new MusicItem(track));
                contentMap.put(trimGroupName, contents);
            }
        }
    }

    /**
     * A missing genre or an empty genre name both fall into the "Andere" group, so no track is
     * dropped.
     */
    public void categorizeByGenre(List<LocalBeanTrack> tracks) {

        for (LocalBeanTrack track : tracks) {
            LocalBeanGenre g = track.getGenre();
            String genreName = g != null ? g.getName() : null;

            if (genreName == null || "".equals(genreName)) {
                genreName = "Andere";
            }

            if (contentMap.containsKey(genreName)) {
                contentMap.get(genreName).add(new MusicItem(track));
            } else {
                List<MusicItem> contents = new ArrayList<MusicItem>();
                contents.add(new MusicItem(track));
                contentMap.put(genreName, contents);
            }
        }
    }

    /**
     * Groups by the artist's getAppearsAs value. A null artist or an empty name goes to "Andere",
     * the same fallback used for genres.
     */
    public void categorizeByDirector(List<LocalBeanTrack> tracks) {

        for (LocalBeanTrack track : tracks) {
            LocalBeanArtist a = track.getArtist();
            String artistName = a != null ? a.getAppearsAs() : null;

            if (artistName == null || "".equals(artistName)) {
                artistName = "Andere";
            }

            if (contentMap.containsKey(artistName)) {
                contentMap.get(artistName).add(new MusicItem(track));
            } else {
                List<MusicItem> contents = new ArrayList<MusicItem>();
                contents.add(new MusicItem(track));
                contentMap.put(artistName, contents);
            }
        }
    }

    /**
     * Tracks without a purchase date are skipped, so they never appear in contentMap under this
     * sort, although they stay in the tracks list.
     */
    public void categorizeByActuality(List<LocalBeanTrack> tracks) {
        for (LocalBeanTrack track : tracks) {
            if (track.getPurchaseDate() != null) {
                // The group key comes from the purchase time in milliseconds, formatted by
                // AdapterItemUtils with the application context.
                String groupIndicator = AdapterItemUtils.createGroupIndicator(Globals.getApplicationContext(), track.getPurchaseDate().getTime());

                if (contentMap.containsKey(groupIndicator)) {
                    contentMap.get(groupIndicator).add(new MusicItem(track));
                } else {
                    List<MusicItem> contents = new ArrayList<MusicItem>();
                    contents.add(new MusicItem(track));
                    contentMap.put(groupIndicator, contents);
                }
            }
        }

    }

    @Override
    public void deleteSelectedMediaFromDevice() {
        // Release ids are taken from the current selection before anything is deleted, and every
        // later step uses this same list.
        final List<String> releaseIds = AudioShelfUtils.createReleaseIDList(multiSelectionHandler.getSelection());

        ProgressDialogManager.showProgressDialog(fragment.getActivity(),
                DIALOG_TAG, true, true,
                new ProgressCancelListener(fragment.getActivity(), false, DIALOG_TAG));

        // Both steps run before deleteReleases, while the current track and getReleaseById can
        // still resolve the releases being removed. They hide the mini player if the playing
        // release is affected and drop the releases' tracks from the player's playlist.
        handleTrackDeletionFromDevice(releaseIds);
        renamePlaylist(releaseIds);

        // On success the deleted count is passed to FilterReleaseIdsTask. Its listener then
        // removes the filtered ids from all shelves and shows the count in the toast.
        TaskListener<Integer> callback = new TaskListener<Integer>() {
            @Override
            public void onTaskFinished(Integer result) {
                FilterReleaseIdsTask task = new FilterReleaseIdsTask(new FilterReleaseIdsListener(result), releaseIds);
                task.execute();
            }

            @Override
            public void onTaskFailed(Throwable fail) {
                // Only the progress dialog is cleared on failure. The selection, the shelf model
                // and the adapters stay as they were.
                super.onTaskFailed(fail);
                ProgressDialogManager.hideProgressDialog(fragment.getActivity(), DIALOG_TAG);
            }
        };

        // The false flag here differs from the device-and-cloud path, which passes true for the
        // same call.
        LocalContentFacade.deleteReleases(releaseIds, callback, false);
    }

    @Override
    public void deleteSelectedMediaFromShelf(DeleteContentEvent event) {
        final List<String> releaseIds = AudioShelfUtils.createReleaseIDList(multiSelectionHandler.getSelection());

        ProgressDialogManager.showProgressDialog(fragment.getActivity(),
                DIALOG_TAG, true, true,
                new ProgressCancelListener(fragment.getActivity(), false, DIALOG_TAG));

        ShelfContentDeletedCallback callback = new DeleteSelectedMediaFromShelf(releaseIds, null, event);
        core.deleteReleaseItemsFromShelf(shelf.getId(), releaseIds, callback);
    }

    /**
     * Works on a copy of the shelf's items with a parallel id list. Indices therefore stay valid
     * while shelf.remove changes the real shelf. Example: items A, B, C with ids a, b, c and
     * idList [b, x] removes B; x gives index -1 and is ignored. Only the first item with a
     * matching id is removed per entry.
     */
    private void removeItemsFromShelf(List<String> idList) {
        List<ShelfItem> shelfItems = new ArrayList<ShelfItem>(shelf.getItems());
        List<String> shelfItemIds = AudioShelfUtils.createReleaseIDList(shelfItems);

        for (String releaseId : idList) {
            int deletedShelfItem = shelfItemIds.indexOf(releaseId);
            if (deletedShelfItem >= 0) {
                ShelfItem shelfItem = shelfItems.get(deletedShelfItem);
                shelf.remove(shelfItem);
            }
        }
    }

    @Override
    public void deleteSelectedMediaFromDeviceAndCloud() {
        // The cloud step needs a connection. Without one, an exception dialog is shown and nothing
        // is deleted.
        if (NetworkUtils.hasNetworkConnection(fragment.getActivity(), false)) {
            ProgressDialogManager.showProgressDialog(fragment.getActivity(), DIALOG_TAG, true, true,
                    new ProgressCancelListener(fragment.getActivity(), false, DIALOG_TAG));

            List<String> releaseIds = AudioShelfUtils.createReleaseIDList(multiSelectionHandler.getSelection());
            AsyncResultListener<List<String>> deleteCloudReleasesListener = new AudiobooksContentDeleteListener();

            // Cloud deletion runs first. Its listener then deletes locally only the ids the task
            // reports back, which can differ from the requested list.
            new AudiobooksContentDeleteTask(releaseIds, deleteCloudReleasesListener).execute();
        } else {
            FragmentManager fragmentManager = fragment.getFragmentManager();

            // Any exception dialog already attached under the same tag is removed first, so
            // repeated taps don't stack dialogs.
            DialogFragment exceptionDialog = (DialogFragment) fragmentManager.findFragmentByTag(AudioDialogFactory.EXCEPTION_DIALOG);
            if (exceptionDialog != null) {
                fragmentManager.beginTransaction().remove(exceptionDialog).commit();
            }

            AudioDialogFactory.createExceptionDialog(new BackendNoNetworkExceptionAtDelete(), fragment.getActivity(),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show(fragmentManager, AudioDialogFactory.EXCEPTION_DIALOG);
        }
    }

    /**
     * Second step of the device-and-cloud delete: receives the ids handled by the cloud task and
     * deletes those releases from the device.
     */
    private class AudiobooksContentDeleteListener implements AsyncResultListener<List<String>> {

        @Override
        public void onFinished(List<String> releaseIds) {
            LocalContentFacade.deleteReleases(releaseIds, new DeleteReleasesListener(releaseIds), true);
        }
    }

    /**
     * Final step of the device-and-cloud delete. The toast count is the size of the id list, not
     * the task's Integer result.
     */
    private class DeleteReleasesListener extends TaskListener<Integer> {

        List<String> releaseIds;

        public DeleteReleasesListener(List<String> releaseIds) {
            this.releaseIds = releaseIds;
        }

        @Override
        public void onTaskFinished(Integer result) {
            int numberOfDeletedReleases = releaseIds.size();
            String notificationString = fragment.getResources().getQuantityString(R.plurals.delete_from_device_and_cloud_success_notification,
                    numberOfDeletedReleases, numberOfDeletedReleases);

            ShelfContentDeletedCallback callback = new DeleteSelectedMediaFromShelf(releaseIds, notificationString, null);
            core.deleteReleasesFromShelf(releaseIds, callback);
        }
    }

    /**
     * Used after a device-only delete. The count comes from the delete task's result and sets the
     * plural form of the toast text.
     */
    public class FilterReleaseIdsListener implements AsyncResultListener<List<String>> {

        private int numberOfDeletedReleases = 1;

        public FilterReleaseIdsListener(Integer deleteCount) {
            this.numberOfDeletedReleases = deleteCount;
        }

        @Override
        public void onFinished(List<String> releaseIds) {
            String notificationString = fragment.getResources().getQuantityString(R.plurals.delete_from_device_success_notification,
                    numberOfDeletedReleases, numberOfDeletedReleases);

            ShelfContentDeletedCallback callback = new DeleteSelectedMediaFromShelf(releaseIds, notificationString, null);
            core.deleteReleasesFromShelf(releaseIds, callback);
        }

    }

    /**
     * Common end point of every delete path. idList names the releases to drop from the shelf
     * model and the grid. A null notificationString suppresses the toast, and event selects the
     * mini-player action.
     */
    public class DeleteSelectedMediaFromShelf implements ShelfContentDeletedCallback {

        List<String> idList;
        String notificationString = null;
        private DeleteContentEvent event;

        public DeleteSelectedMediaFromShelf(List<String> idList, String notificationString, DeleteContentEvent event) {
            this.idList = idList;
            this.notificationString = notificationString;
            this.event = event;
        }

        @Override
        public void onCommandCompleted(boolean success) {
            removeItemsFromShelf(idList);
            deleteItemsFromList(idList);
            // Once the grid holds no items, the shelf fragment is replaced by the shelf's
            // empty-state fragment in R.id.container.
            if (gridAdapter.getAllContentListSize() == 0) {
                FragmentUtils.replaceFragment(fragment.getActivity().getFragmentManager(), R.id.container,
                        AudioShelfUtils.getEmptyShelfFragment(shelf), false, AudioEmptyShelfFragment.class.toString());
            }
            fragment.deactivateMultiselectionMode();

            ProgressDialogManager.hideProgressDialog(fragment.getActivity(), DIALOG_TAG);
            if (notificationString != null) {
                TelekomToast toast = TelecomImageToast.makeText(fragment.getActivity(), notificationString, R.drawable.checkmark, false,
                        Toast.LENGTH_LONG);
                toast.show();
            }

            // Only a shelf delete carrying a device or device-and-cloud flag posts HIDE. Any other
            // case, including the callbacks built with a null event, posts SHOW.
            if (event != null && (event.isDeleteFromDevice() || event.isDeleteFromDeviceAndCloud())) {
                OttoBusManager.getMusicEventBus().post(new MiniPlayerEvent(MiniPlayerEvent.Action.HIDE_MINI_PLAYER_ON_PLAYED_TRACK_DELETION));
            } else {
                OttoBusManager.getMusicEventBus().post(new MiniPlayerEvent(MiniPlayerEvent.Action.SHOW_MINI_PLAYER_ON_TRACK_SELECTED));
            }
        }

        @Override
        public void onCommandError(Callback.ErrorType... errorType) {
            fragment.deactivateMultiselectionMode();
            ProgressDialogManager.hideProgressDialog(fragment.getActivity(), DIALOG_TAG);
        }
    }

    /**
     * The flag keeps a second call from registering another listener. unregisterObserver resets
     * it, so a later call can register again.
     */
    private void registerObserver() {
        if (!registeredMusicObserver) {
            registeredMusicObserver = true;
            localMusicObserver = new LocalMusicObserverListener();
            MusicContentObserver.getInstance().registerListener(localMusicObserver);
        }
    }

    @Override
    public void filterContent(String filterText) {
        // The event is posted only when the active adapter exists and filtering leaves it empty.
        // Other view modes are not filtered and post nothing.
        boolean isNoSearchResultsLabelShown = false;
        // view mode 2 shows the album grid, 3 the track list
        switch (getCurrentViewMode()) {
            case 2:
                if (gridAdapter != null) {
                    gridAdapter.filterBy(filterText);
                    if (gridAdapter.getItems().size() == 0) {
                        isNoSearchResultsLabelShown = true;
                    }
                }
                break;
            case 3:
                if (listAdapter != null) {
                    listAdapter.filterBy(filterText);
                    if (listAdapter.getItems().size() == 0) {
                        isNoSearchResultsLabelShown = true;
                    }
                }
                break;
            default:
                break;
        }
        showNoSearchResultsLabel(isNoSearchResultsLabelShown);
    }

    private void showNoSearchResultsLabel(boolean show) {
        if (show) {
            OttoBusManager.getBus().post(new NoSearchResultsEvent());
        }
    }

    @Override
    public void cleanUpController() {
        unregisterObserver();
    }

    /**
     * Releases the listener so media-store changes no longer reload this controller. Calling it
     * twice is harmless because of the flag check.
     */
    public void unregisterObserver() {
        if (localMusicObserver != null && registeredMusicObserver) {
            MusicContentObserver.getInstance().unRegisterListener(localMusicObserver);
            localMusicObserver = null;
            registeredMusicObserver = false;
        }
    }

    @Override
    public void notifyAdapters() {
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getVisibleItemCount() {
        // The view mode is stored per shelf name and defaults to ALBUMS. ALBUMS counts grid items,
        // and any other mode counts list tracks.
        String shelfViewType = AudioSharedPrefsHelper.getShelfViewMode(shelf.getName(), ViewType.ALBUMS.name());
        ViewType viewType = ViewType.valueOf(shelfViewType);
        return viewType == ViewType.ALBUMS ? getGridShelfItems().size() : getAllShelfItems().size();
    }

    /**
     * Cancels the album query stored by loadMusicAlbums. The track query started there is not
     * stored, so this call does not affect it.
     */
    public void closePendingCommand() {
        if (pendingCommand != null) {
            pendingCommand.cancel();
            pendingCommand = null;
        }
    }

    /**
     * Receives the shelf's tracks for the list view. Each result batch is appended, and clearing
     * happens only when a new command starts.
     */
    private class MusicContentCallback implements LocalMusicCallback {

        @Override
        public void beforeCommandStarted() {
            // Clearing both collections here makes a reload replace the old list instead of adding
            // to it.
            tracks.clear();
            contentMap.clear();
        }

        @Override
        public void onCommandCompleted() {
            pendingCommand = null;
            // Resetting the flag lets the next loadMusicAlbums call start a new query.
            setFetchingData(false);

            OttoBusManager.getMusicEventBus().post(new MiniPlayerEvent(MiniPlayerEvent.Action.SHOW_MINI_PLAYER_ON_TRACK_SELECTED));
        }

        @Override
        public void onCommandError(Callback.ErrorType... errorTypes) {
            pendingCommand = null;
        }

        @Override
        public void onResult(List<LocalBeanTrack> tracksList) {
            // Appends the batch, regroups it into contentMap and refreshes or creates the list
            // adapter before the counts below are read.
            addTracks(tracksList);

            int totalNumberOfItems = getVisibleItemCount();
            multiSelectionHandler.setTotalNumberOfItems(fragment.getActivity(), totalNumberOfItems);

            String shelfViewType = AudioSharedPrefsHelper.getShelfViewMode(shelf.getName(), ViewType.ALBUMS.name());
            final ViewType viewType = ViewType.valueOf(shelfViewType);

            // The player's playlist is rebuilt only if playback started from this shelf, the
            // current track is among the loaded tracks and the shelf shows tracks. The new
            // playlist is the whole loaded track list, positioned at the current track's index.
            if (AudioPlaybackController.getPlayer().isReadyToPlay() && shelf != null
                    && AudioSharedPrefsHelper.getPlaybackStartingShelfId().equals(shelf.getId())) {
                if (tracks.contains(AudioPlaybackController.getPlayer().getCurrentTrack())) {
                    if (viewType.equals(ViewType.TRACKS)) {
                        AudioPlaybackController.getPlayer().setPlaylist(tracks,
                                tracks.indexOf(AudioPlaybackController.getPlayer().getCurrentTrack()));
                    }
                }
            }

        }
    }

    /**
     * For each id that resolves to a release with tracks, its tracks are removed from the player's
     * playlist. Unknown ids and empty releases are skipped.
     */
    private void renamePlaylist(List<String> idsList) {
        for (String albumId : idsList) {
            LocalBeanRelease br = LocalContentFacade.getReleaseById(albumId);
            if (br != null && br.getTracks().size() > 0) {
                List<LocalBeanTrack> tracks = new ArrayList<LocalBeanTrack>(br.getTracksAsList(true));
                AudioPlaybackController.getPlayer().removeTracksFromPlaylist(tracks);
            }
        }
    }

    /**
     * Receives the albums for the grid. Results are collected in onResult and shown in
     * onResultUpdateUi.
     */
    private class LocalMusicAlbumCallbackImpl implements LocalMusicAlbumCallback {

        @Override
        public void beforeCommandStarted() {
            albumList.clear();
        }

        @Override
        public void onCommandCompleted() {
            pendingCommand = null;

            setFetchingData(false);

            // An empty result switches to the empty-shelf fragment, except on all-media shelves
            // and in edit mode, which keep their own screen.
            if ((albumList == null || albumList.isEmpty()) && !AudioShelfUtils.isAllMediaContentShelf(shelf) && !isShelfInEditMode) {
                FragmentUtils.replaceFragment(fragment.getActivity().getFragmentManager(), R.id.container,
                        AudioShelfUtils.getEmptyShelfFragment(shelf), false, AudioEmptyShelfFragment.class.toString());
            }
        }

        @Override
        public void onCommandError(Callback.ErrorType... errorTypes) {
            pendingCommand = null;
        }

        @Override
        public void onResult(List<LocalBeanRelease> releasesResult) {
            List<AlbumItem> albumItems = new ArrayList<AlbumItem>();
            for (LocalBeanRelease release : releasesResult) {
                albumItems.add(new AlbumItem(release));
            }
            // When a previous shelf is set, albums already on it are removed from the result
            // before display.
            if (previousShelf != null) {
                if (!albumItems.isEmpty()) {
                    filterMusicDeliverablesIfPreviousShelfIsNotNull(albumItems);
                }
            }

            List<ContentAdapterItem> items = AdapterItemUtils.convertToAdapterList(albumItems);
            for (ContentAdapterItem contentAdapterItem : items) {
                // Albums already present, compared with equals, are not added again, so repeated
                // results don't duplicate grid entries.
                if (!albumList.contains(contentAdapterItem)) {
                    albumList.add(contentAdapterItem);
                }
            }
        }

        @Override
        public void onResultUpdateUi() {
            // The runnable is executed directly on the calling thread. Only the menu refresh below
            // is posted to the UI thread.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // The first result creates the grid adapter through the fragment. Later
                    // results update the existing adapter and request a top-menu screenshot after
                    // 100 ms.
                    if (gridAdapter == null) {
                        fragment.initAudioGridAdapter(albumList);
                    } else {
                        gridAdapter.updateContentList(albumList);
                        topmenuScreenshotHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                OttoBusManager.getBus()
                                        .post(new TopMenuScreenshotEvent(TopMenuScreenshotEvent.Action.ACTION_TAKE_SCREENSHOT));
                            }
                        }, 100);
                    }

                    // With a previous shelf and albums to offer, edit mode is forced to ADD. An
                    // empty list switches to empty-shelf edit mode. Otherwise the mode type saved
                    // in preferences, for example by restoreFragmentState, is reapplied.
                    if (isShelfInEditMode) {
                        final String editModeTypeString = SharedPrefsHelper.getEditModeTypeString(TolinoApplication.getInstance());
                        final ShelfContentMultiSelectionHandler.MultiSelectionMode editModeType = ShelfContentMultiSelectionHandler.MultiSelectionMode
                                .valueOf(editModeTypeString);

                        if (previousShelf != null && !albumList.isEmpty()) {
                            activateMultiSelectionModeOnUpdate(ShelfContentMultiSelectionHandler.MultiSelectionMode.ADD);
                        } else if (albumList.isEmpty()) {
                            activateEmptyShelfInEditMode();
                        } else {
                            activateMultiSelectionModeOnUpdate(editModeType);
                        }
                    }
                }
            };
            r.run();

            if (fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        fragment.getActivity().invalidateOptionsMenu();
                    }
                });
            }
        }
    }

    public MusicListAdapter getListAdapter() {
        return listAdapter;
    }

    public void setListAdapter(MusicListAdapter listAdapter) {
        this.listAdapter = listAdapter;
    }

    public List<LocalBeanTrack> getTracks() {
        return tracks;
    }

    /**
     * Albums and tracks are both reloaded through loadMusicAlbums.
     */
    @Override
    public void reloadMediaContent() {
        loadMusicAlbums();
    }

    private class LocalMusicObserverListener implements MusicContentObserver.MusicContentListener {

        @Override
        public void onContentHasChanged() {
            reloadMediaContent();
        }
    }

    /**
     * Builds one ShelfItem per grid entry with the release id, no track id and type MUSIC. Every
     * grid item must be an AlbumItem. With no adapter the list is empty.
     */
    @Override
    public List<ShelfItem> getGridShelfItems() {
        List<ShelfItem> list = new ArrayList<ShelfItem>();

        if (gridAdapter != null) {
            for (ContentItem item : gridAdapter.getItems()) {
                LocalBeanRelease albumItem = ((AlbumItem) item).release;
                list.add(new ShelfItem(albumItem.getId(), null, ContentType.MUSIC));
            }
        }
        return list;
    }

    public List<ContentAdapterItem> getAlbumList() {
        return albumList;
    }

    /**
     * Builds one ShelfItem per track in the list adapter, with its release id and track id.
     * Entries with a null item are skipped.
     */
    @Override
    public List<ShelfItem> getAllShelfItems() {
        List<ShelfItem> list = new ArrayList<ShelfItem>();
        if (listAdapter != null) {
            List<ContentAdapterItem> contentListAdapters = listAdapter.getContentList();

            for (ContentAdapterItem contentAdapterItem : contentListAdapters) {
                ContentItem item = contentAdapterItem.item;
                if (item != null) {
                    LocalBeanTrack track = ((MusicItem) item).track;
                    final LocalBeanRelease release = track.getRelease();
                    list.add(new ShelfItem(release.getId(), track.getIdAsString(), ContentType.MUSIC));
                }
            }
        }
        return list;
    }

    private void loadMusicAlbums() {
        // While a fetch is running, further reload requests are ignored, so observer events during
        // a load don't start overlapping queries. The flag is cleared in the completion callbacks.
        if (!fetchingData) {
            setFetchingData(true);

            if (pendingCommand != null) {
                pendingCommand.cancel();
            }

            // Maps the shelf sort type to a storage sort order. DIRECTOR_OR_ARTIST becomes
            // ARTIST_ASC, ACTUALITY becomes DATE_DESC and GENRE becomes GENRE_ASC. AUTHOR and
            // anything else keep TITLE_ASC.
            de.meldalio.tolino.audio.common.persistence.SortType sortType = de.meldalio.tolino.audio.common.persistence.SortType.TITLE_ASC;
            if (this.sortType == SortType.DIRECTOR_OR_ARTIST) {
                sortType = de.meldalio.tolino.audio.common.persistence.SortType.ARTIST_ASC;
            } else if (this.sortType == SortType.ALPHABETICAL) {
                sortType = de.meldalio.tolino.audio.common.persistence.SortType.TITLE_ASC;
            } else if (this.sortType == SortType.ACTUALITY) {
                sortType = de.meldalio.tolino.audio.common.persistence.SortType.DATE_DESC;
            } else if (this.sortType == SortType.GENRE) {
                sortType = de.meldalio.tolino.audio.common.persistence.SortType.GENRE_ASC;
            }

            // An explicit item list restricts the albums to those release ids. In the else branch
            // currentShelfItems is null, so the condition reduces to shelf being non-null.
            if (currentShelfItems != null) {
                pendingCommand = core.getLocalMusicAlbumByIds(new LocalMusicAlbumCallbackImpl(),
                        AudioShelfUtils.createReleaseIDList(currentShelfItems), shouldIntersectContentItems(), sortType, RELEASE_CHUNK_SIZE);
            } else if ((!AudioShelfUtils.isDefaultAudioShelf(shelf)
                    || currentShelfItems == null) && (shelf != null)) {
                pendingCommand = core.getLocalAudioAlbumsByShelf(new LocalMusicAlbumCallbackImpl(), shelf.getId(),
                        shouldIntersectContentItems(), sortType, RELEASE_CHUNK_SIZE);
            }
            // the shelf's tracks for the list view, queued after the albums on the same worker queue
            if (shelf != null) {
                core.getLocalMusic(new MusicContentCallback(), shelf.getId(), currentShelfItems, true, sortType,
                        RELEASE_CHUNK_SIZE, RELEASE_CHUNK_SIZE, shouldIntersectContentItems());
            }
        }
    }

    /**
     * Intersection is requested only for an all-media shelf that also has an explicit item list.
     */
    public boolean shouldIntersectContentItems() {
        return AudioShelfUtils.isAllMediaContentShelf(shelf) && currentShelfItems != null;
    }

    /**
     * Each id is removed from the grid adapter, which must exist at this point.
     */
    private void deleteItemsFromList(List<String> idsList) {
        for (String id : idsList) {
            gridAdapter.deleteItem(id);
        }

        fragment.deactivateMultiselectionMode();
    }

    /**
     * The parameter shadows the field: the field gets the full history, while categorizeTracks
     * groups only this batch into the accumulating contentMap.
     */
    private void addTracks(List<LocalBeanTrack> tracks) {
        this.tracks.addAll(tracks);

        categorizeTracks(tracks);

        // The list adapter always receives the whole map, not just the new batch. If no adapter
        // exists yet, the fragment is asked to create one.
        if (listAdapter != null) {
            listAdapter.updateTrackList(contentMap);
            listAdapter.notifyDataSetChanged();
        } else {
            fragment.initLibraryMusicAdapter();
        }

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                OttoBusManager.getBus()
                        .post(new TopMenuScreenshotEvent(TopMenuScreenshotEvent.Action.ACTION_TAKE_SCREENSHOT));
            }
        }, 100);
    }

    /**
     * Removes each album whose id equals the release id of any item on previousShelf. The
     * iterator's remove avoids a ConcurrentModificationException, and the inner loop stops at the
     * first match.
     */
    private void filterMusicDeliverablesIfPreviousShelfIsNotNull(List<AlbumItem> albumItems) {
        if (previousShelf.getItems() != null) {
            for (Iterator<AlbumItem> iterator = albumItems.iterator(); iterator.hasNext();) {
                AlbumItem albumItem = iterator.next();
                for (ShelfItem shelfItem : previousShelf.getItems()) {
                    if (shelfItem.getReleaseId().equals(albumItem.getId())) {
                        iterator.remove();
                        break;
                    }

                }
            }
        }
    }

    private void activateMultiSelectionMode(ShelfContentMultiSelectionHandler.MultiSelectionMode multiSelectionMode) {
        OttoBusManager.getBus().post(new ActivateEditModeEvent(multiSelectionMode));
    }

    private void activateMultiSelectionModeOnUpdate(ShelfContentMultiSelectionHandler.MultiSelectionMode multiSelectionMode) {
        OttoBusManager.getBus().post(new ActivateEditModeUpdateEvent(multiSelectionMode));
    }

    private void activateEmptyShelfInEditMode() {
        OttoBusManager.getBus().post(new ActivateEmptyShelfModeEvent());
    }

    /**
     * State is written only while an edit mode is active: the mode name, the selected items and
     * the total item count.
     */
    public void saveFragmentState(Bundle outState) {
        final ShelfContentMultiSelectionHandler.MultiSelectionMode editModeType = multiSelectionHandler.getEditModeType();
        if (editModeType != null) {
            outState.putString(EDIT_MODE_TYPE, editModeType.name());
            outState.putParcelableArrayList(MULTISELECTION_HANDLER_SELECTED_ITEMS,
                    multiSelectionHandler.getSelection());
            outState.putInt(TOTAL_NUMBER_OF_ITEMS, multiSelectionHandler.getTotalNumberOfItems());
        }
    }

    /**
     * Restores only when a bundle exists and the shelf opened in edit mode. The mode name is also
     * written to preferences, where onResultUpdateUi reads it after the next load.
     */
    public void restoreFragmentState(Bundle bundle) {
        String shelfViewType = AudioSharedPrefsHelper.getShelfViewMode(shelf.getName(), ViewType.ALBUMS.name());
        final ViewType viewType = ViewType.valueOf(shelfViewType);

        if (bundle != null && isShelfInEditMode) {
            String editModeTypeString = bundle.getString(EDIT_MODE_TYPE);
            if (editModeTypeString != null) {
                editModeType = ShelfContentMultiSelectionHandler.MultiSelectionMode.valueOf(editModeTypeString);

                List<ShelfItem> selectedItems = bundle.getParcelableArrayList(MULTISELECTION_HANDLER_SELECTED_ITEMS);
                int totalNumberOfItems = bundle.getInt(TOTAL_NUMBER_OF_ITEMS);
                multiSelectionHandler.setTotalNumberOfItems(fragment.getActivity(), totalNumberOfItems);
                multiSelectionHandler.setViewType(viewType);
                multiSelectionHandler.setSelection(fragment.getActivity(), selectedItems);

                SharedPrefsHelper.setEditModeTypeString(TolinoApplication.getInstance(), editModeType.name());

            }
        }
    }

    /**
     * If the currently playing track belongs to one of the releases, the mini player is hidden.
     * Example: current release r7 with ids [r3, r7] gives index 1, so HIDE is posted. With no
     * current track the index stays -1 and nothing is posted.
     */
    private void handleTrackDeletionFromDevice(List<String> releaseIds) {
        int albumIdIndex = -1;
        LocalBeanTrack track = AudioPlaybackController.getPlayer().getCurrentTrack();

        if (track != null) {
            String albumId = track.getRelease().getId();
            albumIdIndex = releaseIds.indexOf(albumId);
        }

        if (albumIdIndex >= 0) {
            OttoBusManager.getMusicEventBus().post(new MiniPlayerEvent(MiniPlayerEvent.Action.HIDE_MINI_PLAYER_ON_PLAYED_TRACK_DELETION));
        }
    }

}
