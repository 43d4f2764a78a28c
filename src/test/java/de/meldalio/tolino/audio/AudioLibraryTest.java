/*
 * Drives the audio library screens through NavigationActivity intents, as the shop's library link
 * and the global search open them. AudioWorld handles sign-in, default shelves, database access
 * and polling, and the library is filled by AudiobookCloudTest.sync or
 * AudioTestSupport.syncOneAlbum. Shared helpers open the overview, tap a shelf by name, read tile
 * names and tap a list row by its text. The tests edit shelves, search, open detail pages, switch
 * view modes and start playback, waiting on each asynchronous change with AudioWorld.waitFor.
 * AudioWorld.forgetSingletons runs after every test.
 */
package de.meldalio.tolino.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldalio.commons.model.ContentType;
import com.meldalio.commons.model.PublishingType;
import com.meldalio.commons.ui.listener.CoverImageProviderListener;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ShelfItem;

import com.meldalio.tolino.android.NavigationActivity;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.util.BuildConfigHolder;

import com.meldalio.commons.interfaces.Callback;

import de.meldalio.tolino.audio.common.Core;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.common.persistence.beans.LocalContentLocation;
import de.meldalio.tolino.audio.player.AudioPlaybackController;
import de.meldalio.tolino.audio.util.AudioSharedPrefsHelper;
import de.meldalio.tolino.audio.shelf.listener.ShelfCreatedCallback;
import de.meldalio.tolino.audio.ui.adapter.MusicGridAdapter;
import de.meldalio.tolino.audio.ui.controller.MediaController;
import de.meldalio.tolino.audio.ui.fragment.AudioDetailPageFragment;
import de.meldalio.tolino.audio.ui.fragment.AudioEmptyShelfFragment;
import de.meldalio.tolino.audio.ui.fragment.MusicShelfFragment;
import de.meldalio.tolino.audio.ui.fragment.CreateShelfFragment;
import de.meldalio.tolino.audio.ui.fragment.MusicShelvesOverviewFragment;
import de.meldalio.tolino.audio.ui.util.CoverImageProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.server.ReplacementServer;

/** The audio library screens, opened as the app's navigation intents open them. */
@RunWith(RobolectricTestRunner.class)
public class AudioLibraryTest {

    @After
    public void tearDown() {
        AudioWorld.forgetSingletons();
    }

    static Fragment shown(Activity activity) {
        // The navigation intents put each screen's fragment into R.id.container, so this returns
        // the screen currently open.
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    /** opens the library overview as the audiobook shop's "library" link does */
    static Activity openLibrary(AudioWorld world) {
        // The action name ends in the build's branding, so it resolves only in this build. The
        // overview fragment must already be shown when open returns.
        Activity activity = world.open(new Intent("com.meldalio.tolino.audio.AUDIO_LIBRARY_" + BuildConfigHolder.BRANDING)
                .putExtra("brand_name", "ottomedia"));
        assertTrue(shown(activity) instanceof MusicShelvesOverviewFragment);
        return activity;
    }

    static List<String> shelfNames(Activity activity) {
        // Only laid-out tiles are read, so a grid still filling gives a shorter list. A tile
        // without a shelf_name field is the add tile and is recorded as "+".
        GridView grid = (GridView) activity.findViewById(R.id.shelves_grid_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            EditText name = (EditText) grid.getChildAt(i).findViewById(R.id.shelf_name);
            names.add(name == null ? "+" : name.getText().toString());
        }
        return names;
    }

    /** opens the library overview and taps the named one of its four shelves */
    static Activity openShelf(AudioWorld world, String name) {
        Activity activity = openLibrary(world);
        final GridView shelves = (GridView) activity.findViewById(R.id.shelves_grid_view);
        // The grid fills asynchronously, so positions are read only once four tiles exist: three
        // default shelves plus the add tile. A name not among them gives -1, and getChildAt then
        // returns null.
        AudioWorld.waitFor(() -> shelves.getChildCount() == 4);
        int position = shelfNames(activity).indexOf(name);
        shelves.performItemClick(shelves.getChildAt(position), position, position);
        AudioWorld.waitFor(() -> shown(activity) instanceof MusicShelfFragment);
        return activity;
    }

    /** the custom (MUSIC type) shelves in the audio database */
    static List<Shelf> customShelves(AudioWorld world) {
        return world.db().getShelvesByType(Shelf.ShelfType.MUSIC, false, true, "no shelf");
    }

    @Test
    public void overviewShowsTheShelvesAndRenamesAndDeletesACustomShelfInEditMode() throws Exception {
        AudioWorld world = new AudioWorld().signIn().defaultShelves();
        AudiobookCloudTest.sync();
        final List<Shelf> saved = new ArrayList<>();
        ShelfCreatedCallback created = new ShelfCreatedCallback() {
            @Override
            public void onCommandCompleted(Shelf shelf) {
                saved.add(shelf);
            }

            @Override
            public void onCommandError(Callback.ErrorType... errorTypes) {
            }
        };
        // Both saves go through Core. The callback collects the results so the test waits for both
        // before opening the overview.
        Core.getInstance().saveShelf("Road Trip", Shelf.ShelfType.MUSIC, created, false);
        Core.getInstance().saveShelf("Bedtime", Shelf.ShelfType.MUSIC, created, false);
        AudioWorld.waitFor(() -> saved.size() == 2);

        Activity activity = openLibrary(world);
        final GridView grid = (GridView) activity.findViewById(R.id.shelves_grid_view);
        // Six tiles means three defaults, two custom shelves and the add tile. The custom shelves'
        // order is not fixed, hence the set comparison below.
        AudioWorld.waitFor(() -> grid.getChildCount() == 6);
        List<String> names = shelfNames(activity);
        assertEquals("[All books, Audiobooks, Music]", names.subList(0, 3).toString());
        assertEquals(new HashSet<>(Arrays.asList("Bedtime", "Road Trip")), new HashSet<>(names.subList(3, 5)));
        assertEquals("+", names.get(5));

        // edit mode: a custom shelf's name is edited in place, another one's delete icon removes it
        activity.findViewById(R.id.edit_button).performClick();
        // Edit mode is taken as active once its bottom bar shows.
        AudioWorld.waitFor(() -> activity.findViewById(R.id.edit_shelves_in_overview_bottom_bar).getVisibility() == View.VISIBLE);
        // The indices from names still match the grid, because nothing has changed it since they
        // were read.
        EditText roadTrip = (EditText) grid.getChildAt(names.indexOf("Road Trip")).findViewById(R.id.shelf_name);
        roadTrip.requestFocus();
        roadTrip.setText("Long Road Trip");
        // Bedtime is deleted and done commits both edits. The database must end with one custom
        // shelf, renamed, and the grid with five tiles.
        grid.getChildAt(names.indexOf("Bedtime")).findViewById(R.id.delete_shelf_item_icon).performClick();
        activity.findViewById(R.id.done_edit_mode).performClick();

        AudioWorld.waitFor(() -> customShelves(world).size() == 1);
        assertEquals("Long Road Trip", customShelves(world).get(0).getName());
        AudioWorld.waitFor(() -> shelfNames(activity).equals(Arrays.asList("All books", "Audiobooks", "Music", "Long Road Trip", "+")));
    }

    @Test
    public void aNameTypedBackAndAFocusedNameRefilledAfterADeletionRenameNoShelf() throws Exception {
        AudioWorld world = new AudioWorld().signIn().defaultShelves();
        AudiobookCloudTest.sync();
        for (String name : Arrays.asList("Road Trip", "Bedtime", "Workout")) {
            // Shelves written straight to the database skip Core's callbacks. With the four fixed
            // tiles this gives seven adapter items, which getCount counts even before they are
            // laid out.
            world.db().insertOrUpdateShelf(new Shelf(UUID.randomUUID().toString(), name, Shelf.ShelfType.MUSIC, new ArrayList<>()));
        }
        Activity activity = openLibrary(world);
        final GridView grid = (GridView) activity.findViewById(R.id.shelves_grid_view);
        AudioWorld.waitFor(() -> grid.getCount() == 7);
        activity.findViewById(R.id.edit_button).performClick();
        AudioWorld.waitFor(() -> activity.findViewById(R.id.edit_shelves_in_overview_bottom_bar).getVisibility() == View.VISIBLE);
        // Position 3 is the first custom shelf, so 4 and 5 are the second and third. The order
        // follows the adapter, so the third's name is read rather than assumed.
        EditText second = (EditText) grid.getChildAt(4).findViewById(R.id.shelf_name);
        EditText third = (EditText) grid.getChildAt(5).findViewById(R.id.shelf_name);
        String thirdName = third.getText().toString();

        // typed longer and back to the stored name
        third.requestFocus();
        third.setText(thirdName + " Mix");
        // Typing a longer name and then the stored one again must leave that shelf's name
        // unchanged.
        third.setText(thirdName);
        // a rename typed into the second shelf, then the first shelf deleted: the focused field now shows the third
        second.requestFocus();
        second.setText("Renamed");
        // Deleting tile 3 shifts the rest left. The wait for child 5 losing its name field, now
        // that it is the add tile, shows the grid has redrawn. The two remaining shelves must be
        // "Renamed" and the third's original name, so refilling the focused field must not rename
        // anything.
        grid.getChildAt(3).findViewById(R.id.delete_shelf_item_icon).performClick();
        AudioWorld.waitFor(() -> grid.getChildAt(5).findViewById(R.id.shelf_name) == null);
        activity.findViewById(R.id.done_edit_mode).performClick();

        AudioWorld.waitFor(() -> customShelves(world).size() == 2);
        assertEquals(new HashSet<>(Arrays.asList("Renamed", thirdName)),
                customShelves(world).stream().map(Shelf::getName).collect(Collectors.toSet()));
    }

    @Test
    public void theAddTileCreatesAShelfAndOpensItsEmptyShelfScreen() {
        AudioWorld world = new AudioWorld().signIn().defaultShelves();
        AudiobookCloudTest.sync();
        Activity activity = openLibrary(world);
        final GridView grid = (GridView) activity.findViewById(R.id.shelves_grid_view);
        AudioWorld.waitFor(() -> grid.getChildCount() == 4);

        // With only the default shelves, child 3 is the add tile. Tapping it opens
        // CreateShelfFragment, and Enter in the name box must save the shelf and open its
        // empty-shelf screen.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        AudioWorld.waitFor(() -> shown(activity) instanceof CreateShelfFragment);
        EditText name = (EditText) activity.findViewById(R.id.shelf_name_box);
        name.setText("Road Trip");
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        AudioWorld.waitFor(() -> shown(activity) instanceof AudioEmptyShelfFragment);
        assertEquals("Road Trip", customShelves(world).get(0).getName());
        assertTrue(AudioWorld.texts(shown(activity).getView()).contains("This shelf is empty."));

    }

    @Test
    public void aShelfListsItsAlbumsFiltersThemBySearchAndATappedAlbumOpensItsDetailPage() {
        AudioWorld world = new AudioWorld().signIn().defaultShelves().noCovers();
        AudiobookCloudTest.sync();
        Activity activity = openShelf(world, "Audiobooks");
        final GridView albums = (GridView) activity.findViewById(R.id.media_content_grid_grid);
        AudioWorld.waitFor(() -> albums.getChildCount() == 1);
        // The single synced audiobook forms one album tile that shows its author and title.
        assertEquals("[Dora Ellis, Quiet Voices]", AudioWorld.texts(albums).toString());

        // the search box of the action bar filters the shelf's albums as the user types
        activity.findViewById(R.id.search_button).performClick();
        EditText search = (EditText) activity.findViewById(R.id.actionbar_search_text);
        // A query matching nothing empties the adapter. Then "quiet" must bring back the "Quiet
        // Voices" album despite the different case.
        search.setText("nothing like it");
        AudioWorld.waitFor(() -> albums.getCount() == 0);
        search.setText("quiet");
        AudioWorld.waitFor(() -> albums.getCount() == 1);

        albums.performItemClick(albums.getChildAt(0), 0, 0);
        AudioWorld.waitFor(() -> shown(activity) instanceof AudioDetailPageFragment);
        final ListView tracks = (ListView) activity.findViewById(R.id.audio_detail_page_tracks_list);
        AudioWorld.waitFor(() -> tracks.getChildCount() == 2);
        // The detail page's texts must list title, author, chapter count and the numbered
        // chapters, in that order.
        assertEquals("[Quiet Voices, Dora Ellis, 2 chapters, 1., Chapter 1, 2., Chapter 2]",
                AudioWorld.texts(shown(activity).getView()).toString());
    }

    @Test
    public void removingAnAlbumFromTheAudiobooksShelfAsksWithTheDefaultShelfTexts() {
        AudioWorld world = new AudioWorld().signIn().defaultShelves().noCovers();
        AudiobookCloudTest.sync();
        Activity activity = openShelf(world, "Audiobooks");
        final GridView albums = (GridView) activity.findViewById(R.id.media_content_grid_grid);
        AudioWorld.waitFor(() -> albums.getChildCount() == 1);

        // a long press selects the album, remove
        albums.getChildAt(0).performLongClick();
        // The remove button is awaited until it is enabled by the long-press selection. The
        // confirmation dialog must then use the default-shelf title, since Audiobooks is a default
        // shelf.
        AudioWorld.waitFor(() -> activity.findViewById(R.id.bottombar_negative_button).isEnabled());
        activity.findViewById(R.id.bottombar_negative_button).performClick();
        AudioWorld.waitFor(() -> activity.getFragmentManager().findFragmentByTag("deleteDialogFragment") != null);
        DialogFragment confirm = (DialogFragment) activity.getFragmentManager().findFragmentByTag("deleteDialogFragment");
        assertEquals(activity.getString(R.string.delete_from_default_shelf_dialog_title),
                ((TextView) confirm.getDialog().findViewById(R.id.delete_dialog_title)).getText().toString());
    }

    @Test
    public void theDetailPageOpenedFromTheGlobalSearchPlaysTheChosenChapter() {
        AudioWorld world = new AudioWorld().signIn().defaultShelves().noCovers();
        AudiobookCloudTest.sync();
        LocalBeanRelease release = world.db().selectReleasesByContentLocation(LocalContentLocation.THALIA, false).get(0);
        LocalBeanTrack second = null;
        for (LocalBeanTrack track : release.getTracks()) {
            if (track.getTrackNo() == 2) {
                second = track;
            }
        }

        // as the global search's music result starts it
        Activity activity = world.open(new Intent("com.meldalio.tolino.audio.AUDIO_DETAIL_PAGE_" + BuildConfigHolder.BRANDING)
                .putExtra("RELEASE_ID", release.getId())
                .putExtra("CALL_FROM_GLOBAL_SEARCH", true)
                .putExtra("CONTENT_TYPE", ContentType.AUDIOBOOK)
                .putExtra("AUDIO_ITEM_ID", second.getId()));
        // The intent opens the detail page directly. With the global-search flag and AUDIO_ITEM_ID
        // set, playback must start at chapter 2 with the release's two tracks queued. The default
        // audiobook shelf must be recorded as the shelf playback started from.
        assertTrue(shown(activity) instanceof AudioDetailPageFragment);
        final LocalBeanTrack chosen = second;
        AudioWorld.waitFor(() -> chosen.equals(AudioPlaybackController.getPlayer().getCurrentTrack()));
        assertEquals(2, AudioPlaybackController.getPlayer().getPlayList().size());
        assertEquals(Core.getInstance().getDefaultShelf(Shelf.ShelfType.DEFAULT_AUDIOBOOK).getId(),
                AudioSharedPrefsHelper.getPlaybackStartingShelfId());
    }

    @Test
    public void theDetailPageLeftWhileItsTracksLoadListsThemWhenShownAgain() {
        AudioWorld world = new AudioWorld().signIn().defaultShelves().noCovers();
        AudiobookCloudTest.sync();
        LocalBeanRelease release = world.db().selectReleasesByContentLocation(LocalContentLocation.THALIA, false).get(0);
        // AsyncTask work is held in a paused executor, so the page's track loading cannot finish
        // before the leave-and-return cycle. runAll then completes it after resume, and the list
        // must still fill with the two rows.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<NavigationActivity> screen = Robolectric.buildActivity(NavigationActivity.class,
                new Intent("com.meldalio.tolino.audio.AUDIO_DETAIL_PAGE_" + BuildConfigHolder.BRANDING)
                        .putExtra("RELEASE_ID", release.getId())
                        .putExtra("SHELF", Core.getInstance().getDefaultShelf(Shelf.ShelfType.DEFAULT_AUDIOBOOK))).setup();

        // the user leaves the page before its track list is loaded, and comes back
        screen.pause().stop().restart().start().resume();
        background.runAll();
        final ListView tracks = (ListView) screen.get().findViewById(R.id.audio_detail_page_tracks_list);
        AudioWorld.waitFor(() -> tracks.getChildCount() == 2);
    }

    @Test
    public void aTappedDownloadedChapterInTheTrackListPlays() throws Exception {
        AudioWorld world = new AudioWorld().signIn().defaultShelves().noCovers();
        AudiobookCloudTest.sync();
        LocalBeanRelease release = world.db().selectReleasesByContentLocation(LocalContentLocation.THALIA, false).get(0);
        de.meldalio.tolino.audio.cloud.audiobooks.DownloadManager downloads = de.meldalio.tolino.audio.cloud.audiobooks.DownloadManager.get();
        downloads.download(release, 1);
        final int[] completed = {0};
        // Each round completes pending downloads and carries the running count in completed[0].
        // The wait ends at two completions, once the release's progress is no longer registered.
        AudioWorld.waitFor(() -> {
            completed[0] = AudiobookCloudTest.completeDownloads(world.app, completed[0]);
            return completed[0] == 2 && downloads.getProgressForRelease(release.getIdWithoutPrefix())
                    == de.meldalio.tolino.audio.cloud.audiobooks.DownloadManager.PROGRESS_NOT_REGISTERED;
        });
        for (LocalBeanTrack track : world.db().selectReleasesByContentLocation(LocalContentLocation.THALIA, false).get(0).getTracks()) {
            // what the media player finds in the downloaded file
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getLocalPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // the shelf shows its tracks (the top menu's view mode, kept per shelf)
        AudioSharedPrefsHelper.setShelfViewMode("Audiobooks", "TRACKS");

        Activity activity = openShelf(world, "Audiobooks");
        final ListView list = (ListView) activity.findViewById(R.id.content_list_view);
        AudioWorld.waitFor(() -> AudioWorld.texts(list).contains("Chapter 2"));

        tapRow(list, "Chapter 2");
        AudioWorld.waitFor(() -> AudioPlaybackController.getPlayer().getCurrentTrack() != null
                && AudioPlaybackController.getPlayer().getCurrentTrack().getTrackNo() == 2);
    }

    /** taps the row of the list that shows the text */
    static void tapRow(ListView list, String text) {
        // If several visible rows contain the text, the last one is used. ListView children are
        // only the rows on screen, so the child index plus the first visible position gives the
        // adapter position.
        int row = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AudioWorld.texts(list.getChildAt(i)).contains(text)) {
                row = i;
            }
        }
        int position = list.getFirstVisiblePosition() + row;
        list.performItemClick(list.getChildAt(row), position, list.getItemIdAtPosition(position));
    }

    @Test
    public void theTopMenuSwitchesTheMusicShelfToItsTracksAndATappedTrackPlays() throws Exception {
        AudioWorld world = new AudioWorld();
        AudioTestSupport.syncOneAlbum();
        Activity activity = openShelf(world, "Music");
        final View albums = activity.findViewById(R.id.media_content_grid_container);
        final ListView list = (ListView) activity.findViewById(R.id.content_list_view);

        // top menu: "Tracks" shows the track list and keeps the mode for this shelf, "Albums" the grid
        activity.findViewById(R.id.top_menu_selector).performClick();
        AudioWorld.waitFor(() -> activity.findViewById(R.id.audio_viewmode_tracks) != null);
        // Choosing Tracks must store "TRACKS" for the Music shelf. Albums then shows the grid, and
        // Tracks is chosen again so the later tap hits the list.
        activity.findViewById(R.id.audio_viewmode_tracks).performClick();
        AudioWorld.waitFor(() -> AudioWorld.texts(list).contains("Song 2"));
        assertEquals("TRACKS", AudioSharedPrefsHelper.getShelfViewMode("Music", null));
        activity.findViewById(R.id.audio_viewmode_albums).performClick();
        AudioWorld.waitFor(() -> albums.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.audio_viewmode_tracks).performClick();

        // opened again, the top menu marks the chosen mode; a tap on the screen closes it
        activity.findViewById(R.id.top_menu_selector).performClick();
        AudioWorld.waitFor(() -> activity.findViewById(R.id.audio_viewmode_tracks) == null);
        // The previous tap on the selector closed the menu; reopened, the Tracks entry must be
        // marked selected. A tap on screen_snapshot must close it again.
        activity.findViewById(R.id.top_menu_selector).performClick();
        AudioWorld.waitFor(() -> activity.findViewById(R.id.audio_viewmode_tracks) != null);
        assertTrue(activity.findViewById(R.id.audio_viewmode_tracks).isSelected());
        activity.findViewById(R.id.screen_snapshot).performClick();
        AudioWorld.waitFor(() -> activity.findViewById(R.id.audio_viewmode_tracks) == null);

        tapRow(list, "Song 2");
        AudioWorld.waitFor(() -> AudioPlaybackController.getPlayer().getCurrentTrack() != null
                && "Song 2".equals(AudioPlaybackController.getPlayer().getCurrentTrack().getTitle()));
    }

    @Test
    public void theGridsScrollOverlayFollowsTheShelfsSortByArtist() throws Exception {
        AudioWorld world = new AudioWorld();
        AudioTestSupport.syncOneAlbum();
        Activity activity = openShelf(world, "Music");
        final GridView albums = (GridView) activity.findViewById(R.id.media_content_grid_grid);
        AudioWorld.waitFor(() -> albums.getChildCount() == 1);

        // sorted by artist (as the top menu's choice does): the overlay shown while scrolling names the album's artist
        ((MusicShelfFragment) shown(activity)).updateSortType(MediaController.SortType.DIRECTOR_OR_ARTIST);
        AudioWorld.waitFor(() -> albums.getChildCount() == 1);
        assertEquals("Ann", ((MusicGridAdapter) albums.getAdapter()).getScrollIndicatorOverlayTextForPosition(0));
    }

    @Test
    public void anAlbumAddedWholeToTheAudiobooksShelfBecomesAnAudiobook() throws Exception {
        AudioWorld world = new AudioWorld();
        AudioTestSupport.syncOneAlbum();
        final Shelf[] added = {null};
        // an album chosen in the albums view is one item without a track id
        Core.getInstance().addContentToShelf(world.db().getShelfByType(Shelf.ShelfType.DEFAULT_AUDIOBOOK).getId(),
                Arrays.asList(new ShelfItem("ms_1", null, ContentType.MUSIC)), shelf -> added[0] = shelf);
        AudioWorld.waitFor(() -> added[0] != null);
        assertEquals(3, added[0].getItems().size());
        for (LocalBeanTrack track : world.db().selectReleaseById("ms_1").getTracksAsList(false)) {
            assertEquals(ContentType.AUDIOBOOK, track.getType());
        }
    }

    @Test
    public void aSecondTapOnTheTopMenuSelectorWhileTheMenuClosesKeepsTheShelfOpen() throws Exception {
        AudioWorld world = new AudioWorld();
        AudioTestSupport.syncOneAlbum();
        Activity activity = openShelf(world, "Music");
        activity.findViewById(R.id.top_menu_selector).performClick();
        AudioWorld.waitFor(() -> activity.findViewById(R.id.audio_viewmode_tracks) != null);

        // The second tap arrives while the menu is closing. The menu must end closed, with the
        // music shelf fragment still shown.
        activity.findViewById(R.id.top_menu_selector).performClick();
        activity.findViewById(R.id.top_menu_selector).performClick();
        AudioWorld.waitFor(() -> activity.findViewById(R.id.audio_viewmode_tracks) == null);
        assertTrue(shown(activity) instanceof MusicShelfFragment);
    }

    @Test
    public void listCoversMissingInTheCacheAreLoadedAndLeaveRoomForTheReleaseCovers() {
        new AudioWorld().signIn();
        // External storage is reported as mounted before the provider is created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final CoverImageProvider<Bitmap> provider = new CoverImageProvider<Bitmap>();
        final CoverImageProviderListener listener = new CoverImageProviderListener() {
            public void onImageLoaded() { }
            public void onImageLoadingFailed() { }
        };
        final String covers = ReplacementServer.BASE + ReplacementServer.MESH + "/covers/item/dlv-audio/";
        // five list rows ask for their covers, as ListCoverImageView draws them
        for (int i = 1; i <= 5; i++) {
            // Five 120x120 RGB_565 covers are requested in a row, as five list rows would. The
            // wait repeats the first request until it returns a bitmap, and requires a sixth
            // cover, fetched through getImageForRelease, to load as well.
            provider.getImage(covers + i, PublishingType.BOOK, listener, 120, 120, Bitmap.Config.RGB_565);
        }
        AudioWorld.waitFor(() -> provider.getImage(covers + 1, PublishingType.BOOK, listener, 120, 120, Bitmap.Config.RGB_565) != null
                && provider.getImageForRelease(covers + 6, LocalContentLocation.THALIA, listener, 120, 120, Bitmap.Config.RGB_565) != null);
    }
}
