/*
 * Base for the audio top menus: it reads the shelf title from the fragment arguments once the
 * activity exists, and while resumed it listens on the Otto bus so screenshot events can take or
 * drop the menu's backdrop through the inherited helpers.
 */
package de.meldalio.tolino.audio.ui.fragment;

import android.os.Bundle;

import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.events.TopMenuScreenshotEvent;

public abstract class TopMenuAbstractAudioFragment extends TopMenuFragment
{

	public static final String EXTRA_SHELF_NAME = "de.meldalio.tolino.audio.ui.fragments.TopMenuAbstractAudioFragment.EXTRA_SHELF_NAME";

	/**
	 * Stays null when no arguments were set or the key is absent; subclasses read it after
	 * super.onActivityCreated.
	 */
	String shelfTitle;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		handleArguments();
	}

	private void handleArguments()
	{
		Bundle args = getArguments();
		if (args != null)
		{
			shelfTitle = args.getString(EXTRA_SHELF_NAME);
		}
	}

	@Override
	public void onResume()
	{
		// Registered only between onResume and onPause, so events posted while paused never reach
		// this menu.
		OttoBusManager.getBus().register(this);
		super.onResume();
	};

	@Override
	public void onPause()
	{
		OttoBusManager.getBus().unregister(this);
		super.onPause();
	};

	// @formatter:off
	/***************************************************************
	 * 
	 *  Otto Event Handling
	 * 
	 *################################################################*/
	// @formatter:on

	protected void onTopMenuScreenshotEvent(final TopMenuScreenshotEvent event)
	{
		TopMenuScreenshotEvent.Action currentAction = event.getCurrentAction();
		switch (currentAction)
		{
			case ACTION_TAKE_SCREENSHOT:
				takeScreenshot();
				break;
			case ACTION_DESTROY_SCREENSHOT:
				destroyScreenshot();
				break;
			default:
				break;
		}
	}
}
