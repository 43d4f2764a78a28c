/*
 * Mixed-audio variant of the top menu with two groups of labels. The view modes (tracks, albums)
 * are stored per shelf under the shelf title. The sorting modes (last added, alphabetical, artist,
 * author, genre) are stored as mixed-audio preferences. onActivityCreated first lets the base
 * classes read the shelf title and prepare the exit animation, then wires each group, clears its
 * selection and marks the stored choice. A click re-selects within its group, saves the choice and
 * posts a TopMenuAudioEvent with the action and the label's text, while the @Subscribe override
 * lets the bus deliver screenshot events to the inherited handler.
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
import de.meldalio.tolino.audio.event.TopMenuAudioEvent.Action;
import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.util.AudioSharedPrefsHelper;

public class TopMenuMixedAudioFragment extends TopMenuAbstractAudioFragment
{

	//view modes
	private TextView viewModeTracks;
	private TextView viewModeAlbums;
	
	// filter
	private TextView sortingModeLastAdded;
	private TextView sortingModeAlphabetical;
	private TextView sortingModeArtist;
	private TextView sortingModeAuthor;
	private TextView sortingModeGenre;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.mixedaudio_contextmenu, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// Must come first: handleArguments in the base class sets shelfTitle, which
		// setSelectedViewMode needs.
		super.onActivityCreated(savedInstanceState);
		initSortingUI();
		initViewModeUI();
	}

	protected void initViewModeUI()
	{
		initViewModeButtons();
		clearViewModeStates();
		setSelectedViewMode();
	}
	
	protected void initSortingUI()
	{
		initSortingButtons();
		clearSortingStates();
		setSelectedSortingState();
	}
	
	protected void initViewModeButtons()
	{
		ViewModeListener viewClickListener = new ViewModeListener();
		
		viewModeTracks = (TextView) getView().findViewById(R.id.audio_viewmode_tracks);
		viewModeTracks.setOnClickListener(viewClickListener);
		viewModeAlbums = (TextView) getView().findViewById(R.id.audio_viewmode_albums);
		viewModeAlbums.setOnClickListener(viewClickListener);
	}
	
	protected void setSelectedViewMode()
	{
		// Reads the mode stored for this shelf, passing ALBUMS' name as the fallback; a stored
		// string that names no ViewType constant makes valueOf throw IllegalArgumentException.
		ViewType viewMode = ViewType.valueOf(AudioSharedPrefsHelper.getShelfViewMode(shelfTitle,
                                                                                     ViewType.ALBUMS.name()));
		// Only TRACKS and ALBUMS map to a label; any other ViewType leaves both unselected.
		switch (viewMode)
		{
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
	
	protected void clearViewModeStates()
	{
		viewModeTracks.setSelected(false);
		viewModeAlbums.setSelected(false);
	}
	
	protected void initSortingButtons()
	{
		SortingModeListener sortClickListener = new SortingModeListener();
		
		sortingModeLastAdded = (TextView) getView().findViewById(R.id.mixed_audio_sort_last_added);
		sortingModeLastAdded.setOnClickListener(sortClickListener);
		sortingModeAlphabetical = (TextView) getView().findViewById(R.id.mixed_audio_sort_alphabetically);
		sortingModeAlphabetical.setOnClickListener(sortClickListener);
		sortingModeArtist = (TextView) getView().findViewById(R.id.mixed_audio_sort_artist);
		sortingModeArtist.setOnClickListener(sortClickListener);
		sortingModeAuthor = (TextView) getView().findViewById(R.id.mixed_audio_sort_author);
		sortingModeAuthor.setOnClickListener(sortClickListener);
		sortingModeGenre = (TextView) getView().findViewById(R.id.mixed_audio_sort_genre);
		sortingModeGenre.setOnClickListener(sortClickListener);
	}
	
	/**
	 * Tests preferences in fixed order (date added, alphabetical, author, artist, genre) and
	 * selects only the first that is true, so if several are set the earlier one wins; if none is
	 * set, nothing is selected.
	 */
	protected void setSelectedSortingState()
	{
		if (AudioSharedPrefsHelper.getMixedAudioDateAddedSortingPreference())
		{
			sortingModeLastAdded.setSelected(true);
		}
		else if (AudioSharedPrefsHelper.getMixedAudioAlphabeticalSortingPreference())
		{
			sortingModeAlphabetical.setSelected(true);
		}
		else if (AudioSharedPrefsHelper.getMixedAudioAuthorSortingPreference())
		{
			sortingModeAuthor.setSelected(true);
		}
		else if (AudioSharedPrefsHelper.getMixedAudioArtistSortingPreference())
		{
			sortingModeArtist.setSelected(true);
		}
		else if (AudioSharedPrefsHelper.getMixedAudioGenreSortingPreference())
		{
			sortingModeGenre.setSelected(true);
		}
	}
	
	protected void clearSortingStates()
	{
		sortingModeLastAdded.setSelected(false);
		sortingModeAlphabetical.setSelected(false);
		sortingModeArtist.setSelected(false);
		sortingModeAuthor.setSelected(false);
		sortingModeGenre.setSelected(false);
	}
	
	@Subscribe
	@Override
	public void onTopMenuScreenshotEvent(TopMenuScreenshotEvent event)
	{
		super.onTopMenuScreenshotEvent(event);
	}
	
	private class ViewModeListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			// Clears only the view-mode group, so the sorting selection is kept.
			clearViewModeStates();
			v.setSelected(true);
			// Default for a view matching neither field: the tracks action is posted without
			// saving a mode.
			Action action = Action.ACTION_SWITCH_TRACKS_VIEW;
			if (v == viewModeTracks)
			{
				action = Action.ACTION_SWITCH_TRACKS_VIEW;
				// Keyed by shelfTitle, so each shelf remembers its own view mode.
				AudioSharedPrefsHelper.setShelfViewMode(shelfTitle, ViewType.TRACKS.name());
			}
			else if (v == viewModeAlbums)
			{
				action = Action.ACTION_SWITCH_ALBUMS_VIEW;
				AudioSharedPrefsHelper.setShelfViewMode(shelfTitle, ViewType.ALBUMS.name());
			}
			OttoBusManager.getBus().post(new TopMenuAudioEvent(action, ((TextView) v).getText().toString()));
		}
	}
	
	private class SortingModeListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			// Clears the five sorting labels only, leaving the view-mode selection untouched.
			clearSortingStates();
			v.setSelected(true);
			// Fallback when the view matches no sorting field: alphabetical is posted with no
			// preference saved.
			Action action = Action.ACTION_SORT_ALPHABETICALLY;
			if (v == sortingModeLastAdded)
			{
				action = Action.ACTION_SORT_BY_LAST_ADDED;
				AudioSharedPrefsHelper.setMixedAudioDateAddedSortingPreference(true);
			}
			else if (v == sortingModeAlphabetical)
			{
				action = Action.ACTION_SORT_ALPHABETICALLY;
				AudioSharedPrefsHelper.setMixedAudioAlphabeticalSortingPreference(true);
			}
			else if (v == sortingModeAuthor)
			{
				action = Action.ACTION_SORT_BY_AUTHOR;
				AudioSharedPrefsHelper.setMixedAudioAuthorSortingPreference(true);
			}
			else if (v == sortingModeArtist)
			{
				action = Action.ACTION_SORT_BY_ARTIST;
				AudioSharedPrefsHelper.setMixedAudioArtistSortingPreference(true);
			}
			else if (v == sortingModeGenre)
			{
				action = Action.ACTION_SORT_BY_GENRE;
				AudioSharedPrefsHelper.setMixedAudioGenreSortingPreference(true);
			}
			// The label text travels with the action, e.g. a click on the genre label posts
			// ACTION_SORT_BY_GENRE together with that label's displayed text.
			OttoBusManager.getBus().post(new TopMenuAudioEvent(action, ((TextView) v).getText().toString()));
		}
	}

}
