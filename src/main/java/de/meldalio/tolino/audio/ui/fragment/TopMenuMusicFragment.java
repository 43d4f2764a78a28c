/*
 * Builds the music top-menu popup, where the user picks a sort order and an albums-or-tracks view.
 * When the activity is created, each group of buttons is found, given one shared listener, cleared
 * and then marked from stored preferences, so the root view must already exist by
 * onActivityCreated. A click clears its group, selects the clicked button, writes the choice
 * through AudioSharedPrefsHelper and posts a TopMenuAudioEvent on the Otto bus with the chosen
 * action and the button's label. View mode is stored per shelf through the inherited shelfTitle,
 * while sorting preferences are not keyed by shelf.
 */
package de.meldalio.tolino.audio.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.events.TopMenuScreenshotEvent;
import com.meldalio.tolino.util.ViewType;

import de.meldalio.tolino.audio.event.TopMenuAudioEvent;
import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.util.AudioSharedPrefsHelper;

public class TopMenuMusicFragment extends TopMenuAbstractAudioFragment {

    /**
     * UI Components
     */
    private TextView sortingModeGenre;
    private TextView sortingModeArtist;
    private TextView sortingModeLastAdded;
    private TextView sortingModeAlphabetical;
    private TextView viewModeAlbums;
    private TextView viewModeTracks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout parameters are not resolved against
        // the container.
        View rootView = inflater.inflate(R.layout.music_contextmenu, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both init methods call getView(), which is available here because onCreateView has
        // already returned the root.
        initSortingUI();
        initViewModeUI();
    }

    protected void initViewModeUI() {
        initViewModeButtons();
        // setSelectedViewMode only ever sets a button to true, so clearing first leaves at most
        // the stored mode selected.
        clearViewModeStates();
        setSelectedViewMode();
    }

    protected void initSortingUI() {
        initSortingButtons();
        clearSortingStates();
        setSelectedSortingState();
    }

    protected void initViewModeButtons() {
        ViewModeListener viewModeListener = new ViewModeListener();
        viewModeTracks = (TextView) getView().findViewById(R.id.audio_viewmode_tracks);
        viewModeTracks.setOnClickListener(viewModeListener);

        viewModeAlbums = (TextView) getView().findViewById(R.id.audio_viewmode_albums);
        viewModeAlbums.setOnClickListener(viewModeListener);
    }

    protected void setSelectedViewMode() {
        // When the shelf has no stored mode, the fallback is the name of ALBUMS, so a fresh shelf
        // opens with albums selected; valueOf throws IllegalArgumentException if the stored text
        // names no ViewType constant.
        ViewType viewMode = ViewType.valueOf(AudioSharedPrefsHelper.getShelfViewMode(shelfTitle, ViewType.ALBUMS.name()));

        // Any ViewType other than TRACKS and ALBUMS leaves both buttons cleared.
        switch (viewMode) {
            case TRACKS:
                viewModeTracks.setSelected(true);
                break;
            case ALBUMS:
                viewModeAlbums.setSelected(true);
                break;
            default:
                break;
        }

    }

    protected void clearViewModeStates() {
        viewModeTracks.setSelected(false);
        viewModeAlbums.setSelected(false);
    }

    protected void initSortingButtons() {

        SortingModeListener sortingModeListener = new SortingModeListener();

        sortingModeAlphabetical = (TextView) getView().findViewById(R.id.music_sort_alphabetically);
        sortingModeAlphabetical.setOnClickListener(sortingModeListener);

        sortingModeArtist = (TextView) getView().findViewById(R.id.music_sort_artist);
        sortingModeArtist.setOnClickListener(sortingModeListener);

        sortingModeGenre = (TextView) getView().findViewById(R.id.music_sort_genre);
        sortingModeGenre.setOnClickListener(sortingModeListener);

        sortingModeLastAdded = (TextView) getView().findViewById(R.id.music_sort_last_added);
        sortingModeLastAdded.setOnClickListener(sortingModeListener);
    }

    protected void setSelectedSortingState() {
        // Checks run in a fixed priority: date added, then alphabetical, artist and genre. The
        // first preference that reads true wins, so if two read true only the earlier one is
        // marked, and if none does no sorting button is selected.
        if (AudioSharedPrefsHelper.getMusicDateAddedSortingPreference()) {
            sortingModeLastAdded.setSelected(true);
        } else if (AudioSharedPrefsHelper.getMusicAlphabeticalSortingPreference()) {
            sortingModeAlphabetical.setSelected(true);
        } else if (AudioSharedPrefsHelper.getMusicArtistSortingPreference()) {
            sortingModeArtist.setSelected(true);
        } else if (AudioSharedPrefsHelper.getMusicGenreSortingPreference()) {
            sortingModeGenre.setSelected(true);
        }
    }

    protected void clearSortingStates() {
        sortingModeGenre.setSelected(false);
        sortingModeArtist.setSelected(false);
        sortingModeLastAdded.setSelected(false);
        sortingModeAlphabetical.setSelected(false);
    }

    @Subscribe
    @Override
    public void onTopMenuScreenshotEvent(TopMenuScreenshotEvent event) {
        super.onTopMenuScreenshotEvent(event);
    }

    private class SortingModeListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Clearing the whole group first keeps a single sorting button selected after the
            // click.
            clearSortingStates();
            v.setSelected(true);

            // Alphabetical is the fallback, so a view that matches none of the four fields still
            // posts an alphabetical sort, without storing any preference.
            TopMenuAudioEvent.Action action = TopMenuAudioEvent.Action.ACTION_SORT_ALPHABETICALLY;

            if (v == sortingModeAlphabetical) {
                action = TopMenuAudioEvent.Action.ACTION_SORT_ALPHABETICALLY;
                // Only the chosen preference is set to true here; which button is marked on the
                // next open follows the priority order in setSelectedSortingState.
                AudioSharedPrefsHelper.setMusicAlphabeticalSortingPreference(true);
            } else if (v == sortingModeArtist) {
                action = TopMenuAudioEvent.Action.ACTION_SORT_BY_ARTIST;
                AudioSharedPrefsHelper.setMusicArtistSortingPreference(true);
            } else if (v == sortingModeGenre) {
                action = TopMenuAudioEvent.Action.ACTION_SORT_BY_GENRE;
                AudioSharedPrefsHelper.setMusicGenreSortingPreference(true);
            } else if (v == sortingModeLastAdded) {
                action = TopMenuAudioEvent.Action.ACTION_SORT_BY_LAST_ADDED;
                AudioSharedPrefsHelper.setMusicDateAddedSortingPreference(true);
            }

            // The event carries the clicked button's visible label as its text alongside the
            // action.
            OttoBusManager.getBus().post(new TopMenuAudioEvent(action, ((TextView) v).getText().toString()));

        }
    }

    private class ViewModeListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            clearViewModeStates();
            v.setSelected(true);

            // Albums is the fallback; a view matching neither field posts it without storing a
            // view mode.
            TopMenuAudioEvent.Action action = TopMenuAudioEvent.Action.ACTION_SWITCH_ALBUMS_VIEW;

            if (v == viewModeTracks) {
                action = TopMenuAudioEvent.Action.ACTION_SWITCH_TRACKS_VIEW;
                // Stored under shelfTitle, so each shelf keeps its own view mode, which
                // setSelectedViewMode reads back on the next open.
                AudioSharedPrefsHelper.setShelfViewMode(shelfTitle, ViewType.TRACKS.name());
            } else if (v == viewModeAlbums) {
                action = TopMenuAudioEvent.Action.ACTION_SWITCH_ALBUMS_VIEW;
                AudioSharedPrefsHelper.setShelfViewMode(shelfTitle, ViewType.ALBUMS.name());
            }

            OttoBusManager.getBus().post(new TopMenuAudioEvent(action, ((TextView) v).getText().toString()));

        }


    }

}
