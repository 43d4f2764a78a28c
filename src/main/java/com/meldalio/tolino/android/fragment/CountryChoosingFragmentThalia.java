/*
 * First-run screen where the user picks a country from a radio group before moving on to the login
 * screen. While it is resumed, it hides the action bar, locks portrait, removes the container's
 * top margin and turns off sliding-menu touch; onPause puts back a top margin equal to the action
 * bar height. On creation it resets shared preferences, reads country, reseller and update data
 * from the launching intent, and preselects the radio button that matches the stored country.
 * Pressing forward stores the chosen country, re-initializes the environment, restores
 * sliding-menu touch and replaces this screen with FTULoginFragment.
 */
package com.meldalio.tolino.android.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.interfaces.BackHandler;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.android.NavigationActivity;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.receivers.StartupWizardReceiver;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.SharedPrefsHelper;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;
import com.meldalio.tolino.util.configuration.application.ThaliaDeployLoader;
import com.meldalio.tolino.util.configuration.providers.ConnectionInformationProvider;

import de.meldalio.mesh.MeshApplication;

public class CountryChoosingFragmentThalia extends Fragment implements
		BackHandler {
	private Button forwardButton;
	private RadioGroup countryRadioGroup;

	private RelativeLayout chooseCountryArea;
	private RelativeLayout chooseCountryArea1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		((NavigationActivity) getActivity()).getActionBar().hide();

		// Inflated with a null parent, so layout parameters on the XML root are not resolved
		// against the container.
		return inflater.inflate(R.layout.fragment_thalia_country_choosing, null);

	}

	@Override
	public boolean onBackPressed() {

		// Back on this screen closes the whole activity instead of returning to an earlier
		// fragment.
		getActivity().finish();

		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		ViewGroup containerView = (ViewGroup) getActivity().findViewById(
				R.id.container);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// A zero top margin lets this screen use the space the hidden action bar would take.
		// onPause restores the action-bar-height margin, so the two methods must stay in step.
		params.setMargins(0, 0, 0, 0);
		containerView.setLayoutParams(params);

		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onPause() {
		super.onPause();

		ViewGroup containerView = (ViewGroup) getActivity().findViewById(
				R.id.container);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// getDimension returns pixels as a float, and the cast truncates it. The margin keeps
		// whatever fragment follows from being drawn under the action bar.
		params.setMargins(0, (int) getActivity().getResources().getDimension(
				R.dimen.actionbar_height), 0, 0);
		containerView.setLayoutParams(params);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// disable sliding menu in this fragment
		((NavigationActivity) getActivity()).getSlidingMenu()
				.setTouchModeAbove(2);

		// Runs before the intent parsing below, so anything that parsing stores is written after
		// the reset.
		SharedPrefsHelper.reset(getActivity());

		Intent intent = getActivity().getIntent();

		// Guards the three static parsers, which read country, reseller configuration and update
		// data from the launching intent.
		if (intent != null) {
			StartupWizardReceiver.parseCountryFromIntent(intent);
			StartupWizardReceiver.parseResellerConfigFromIntent(intent);
			StartupWizardReceiver.parseUpdateFromIntent(intent);
		}

		chooseCountryArea = (RelativeLayout) getView().findViewById(
				R.id.choose_country_area_1);
		chooseCountryArea1 = (RelativeLayout) getView().findViewById(
				R.id.choose_country_area_1_1);

		forwardButton = (Button) getView().findViewById(
				R.id.choose_country_forward_button_1);
		// Stays disabled until a radio button is checked, either by the user or by the
		// preselection in setupCountryChoosingRadioGroup.
		forwardButton.setEnabled(false);
		forwardButton.setOnClickListener(new NextButtonClickListener());

		countryRadioGroup = (RadioGroup) getView().findViewById(
				R.id.choose_country_radio_group_1);

		setupCountryChoosingRadioGroup();
	}

	private void setupCountryChoosingRadioGroup() {
		ApplicationPreferencesManager settings = ApplicationPreferencesManager
				.getInstance();

		String countryString = settings.getPrefCountrySelection();

		// The listener is attached before check() is called below. A preselected country therefore
		// also fires it and enables the forward button.
		countryRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup radioGroup,
							int radioIndex) {
						forwardButton.setEnabled(true);
					}
				});

		// Calling equals on the constant tolerates a null stored country. An unset or unknown
		// value leaves no button checked and the forward button disabled.
		if (ApplicationPreferencesManager.PREFS_COUNTY_SELECTION_GERMANY.equals(countryString)) {
			countryRadioGroup.check(R.id.crty_choosing_fragment_germany_1);
		} else if (ApplicationPreferencesManager.PREFS_COUNTY_SELECTION_AUSTRIA.equals(countryString)) {
			countryRadioGroup.check(R.id.crty_choosing_fragment_austria_1);
		} else if (ApplicationPreferencesManager.PREFS_COUNTY_SELECTION_SWISS.equals(countryString)) {
			countryRadioGroup.check(R.id.crty_choosing_fragment_switzerland_1);
		}
	}

	/**
	 * Maps the checked radio button id to a country constant. It falls back to
	 * PREFS_COUNTY_SELECTION_UNDEFINED when none of the three ids matches, for example when
	 * getCheckedRadioButtonId returns -1.
	 */
	private class NextButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			int radioGroupId = countryRadioGroup.getCheckedRadioButtonId();
			String countryString = ApplicationPreferencesManager.PREFS_COUNTY_SELECTION_UNDEFINED;
			if (radioGroupId == R.id.crty_choosing_fragment_germany_1) {
				countryString = ApplicationPreferencesManager.PREFS_COUNTY_SELECTION_GERMANY;
			} else if (radioGroupId == R.id.crty_choosing_fragment_austria_1) {
				countryString = ApplicationPreferencesManager.PREFS_COUNTY_SELECTION_AUSTRIA;
			} else if (radioGroupId == R.id.crty_choosing_fragment_switzerland_1) {
				countryString = ApplicationPreferencesManager.PREFS_COUNTY_SELECTION_SWISS;
			}

			Logger.d("##### countryString: " + countryString);

			ApplicationPreferencesManager settings = ApplicationPreferencesManager
					.getInstance();
			Logger.i("#####  lang before initEnvironement>"
					+ settings.getPrefCountrySelection());
			// Saves the choice first, then re-initializes the environment with a new
			// ConnectionInformationProvider. The log calls on either side record the stored
			// preference before and after.
			settings.setPrefCountrySelection(countryString);
			MeshApplication
					.initEnvironment(new ConnectionInformationProvider());
			Logger.i("#####  lang after lang select and initEnvironement>"
					+ settings.getPrefCountrySelection());

			// re-enable sliding menu
			((NavigationActivity) getActivity()).getSlidingMenu()
					.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

			// Application properties are reloaded from a deploy loader built on the application
			// context, but only when BrandHelper.isThalia_dach reports true.
			if (BrandHelper.isThalia_dach()) {
				Logger.i("##### ist thalia=" + BrandHelper.isThalia_dach()
						+ " >lang>" + settings.getPrefCountrySelection());
				ApplicationProperties.getInstance().populate(
						new ThaliaDeployLoader(Globals.getApplicationContext()));
			}

			// Replaces this screen with the login screen, then writes false to the show-login
			// preference. FTULoginFragment's back handler sets that preference to true again.
			FragmentUtils.replaceFragment(getFragmentManager(),
					R.id.container, new FTULoginFragment());

			ApplicationPreferencesManager.getInstance().setPrefShowFTULogin(
					false);
		}

	}
}
