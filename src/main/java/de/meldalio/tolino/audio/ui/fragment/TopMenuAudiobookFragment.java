/*
 * Audiobook variant of the top menu with three sorting labels. It marks the label matching the
 * stored audiobook sort preference. On a click it stores the new preference and posts a
 * TopMenuAudioEvent with the chosen action and the label's text. Setup runs in onActivityCreated
 * after the base classes have read the arguments, and the @Subscribe override lets the bus reach
 * the inherited screenshot handling.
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

import de.meldalio.tolino.audio.event.TopMenuAudioEvent;
import de.meldalio.tolino.audio.event.TopMenuAudioEvent.Action;
import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.util.AudioSharedPrefsHelper;

public class TopMenuAudiobookFragment extends TopMenuAbstractAudioFragment
{

	// filter
	private TextView sortingModeLastAdded;
	private TextView sortingModeAlphabetical;
	private TextView sortingModeAuthor;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without a parent, so layout parameters on the root element are ignored.
		View view = inflater.inflate(R.layout.audiobook_contextmenu, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initSortingUI();
	}

	
	/**
	 * Order matters: the buttons must be looked up first, since clearing and selecting both use
	 * these fields.
	 */
	protected void initSortingUI()
	{
		initSortingButtons();
		clearSortingStates();
		setSelectedSortingState();
	}
	
	protected void initSortingButtons()
	{
		SortingModeListener sortClickListener = new SortingModeListener();

		sortingModeLastAdded = (TextView) getView().findViewById(R.id.audiobook_sort_last_added);
		sortingModeLastAdded.setOnClickListener(sortClickListener);
		sortingModeAlphabetical = (TextView) getView().findViewById(R.id.audiobook_sort_alphabetically);
		sortingModeAlphabetical.setOnClickListener(sortClickListener);
		sortingModeAuthor = (TextView) getView().findViewById(R.id.audiobook_sort_author);
		sortingModeAuthor.setOnClickListener(sortClickListener);
	}
	
	/**
	 * Checks the preferences in fixed order (date added, alphabetical, author) and selects only
	 * the first that is true; if none is, no label stays selected.
	 */
	protected void setSelectedSortingState()
	{
		if (AudioSharedPrefsHelper.getAudiobookDateAddedSortingPreference())
		{
			sortingModeLastAdded.setSelected(true);
		}
		else if (AudioSharedPrefsHelper.getAudiobookAlphabeticalSortingPreference())
		{
			sortingModeAlphabetical.setSelected(true);
		}
		else if (AudioSharedPrefsHelper.getAudiobookAuthorSortingPreference())
		{
			sortingModeAuthor.setSelected(true);
		}
	}
	
	protected void clearSortingStates()
	{
		sortingModeAuthor.setSelected(false);
		sortingModeLastAdded.setSelected(false);
		sortingModeAlphabetical.setSelected(false);
	}


	@Subscribe
	@Override
	public void onTopMenuScreenshotEvent(TopMenuScreenshotEvent event)
	{
		super.onTopMenuScreenshotEvent(event);
	}

	private class SortingModeListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			// Clears all three labels first, so only the clicked label stays selected.
			clearSortingStates();
			v.setSelected(true);
			// Fallback: a view matching no field posts the alphabetical action without storing any
			// preference.
			Action action = Action.ACTION_SORT_ALPHABETICALLY;
			if (v == sortingModeAlphabetical)
			{
				action = Action.ACTION_SORT_ALPHABETICALLY;
				AudioSharedPrefsHelper.setAudiobookAlphabeticalSortingPreference(true);
			}
			else if (v == sortingModeLastAdded)
			{
				action = Action.ACTION_SORT_BY_LAST_ADDED;
				AudioSharedPrefsHelper.setAudiobookDateAddedSortingPreference(true);
			}
			else if (v == sortingModeAuthor)
			{
				action = Action.ACTION_SORT_BY_AUTHOR;
				AudioSharedPrefsHelper.setAudiobookAuthorSortingPreference(true);
			}
			OttoBusManager.getBus().post(new TopMenuAudioEvent(action, ((TextView) v).getText().toString()));
		}
	}
}
