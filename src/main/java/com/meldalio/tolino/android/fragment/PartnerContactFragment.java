/*
 * Shows the partner's support contact text with clickable email addresses, a partner logo, and an
 * action bar whose home button depends on the brand. onCreateView finds and fills the views before
 * returning the root; onActivityCreated sets up the action bar. For the isTolino brand the screen
 * acts as a sub-page whose home button pops the back stack. For other brands it acts as a
 * top-level page whose button toggles the sliding menu.
 */
package com.meldalio.tolino.android.fragment;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.tolino.android.NavigationActivity;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.util.BooksAndAudiobooksShoppingUtils;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.UiUtils;
import com.meldalio.tolino.util.configuration.application.AppPropertyConstants;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

public class PartnerContactFragment extends Fragment {
	private TextView informationView;
	private ImageView partnerLogo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getActivity() != null) {
			((NavigationActivity) getActivity()).closeSlidingMenu();
		}
		final View root = inflater.inflate(R.layout.help_contact_layout, null);
		informationView = (TextView) root.findViewById(R.id.contact_information);
		partnerLogo = (ImageView) root.findViewById(R.id.partner_logo);
		populateViews();
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initActionbar();
	}
	
	private void populateViews(){
		// getContactInformation returns null before properties load, and TextView shows null as
		// empty text.
		informationView.setText(getContactInformation());
		// Linkify runs after setText because it scans the text already in the view.
		Linkify.addLinks(informationView, Linkify.EMAIL_ADDRESSES);
		informationView.setLinkTextColor(getResources().getColor(R.color.UI_branding_color));

		// Only the isTolino brand loads a downloaded logo, and it falls back to the bundled
		// drawable when the URL is empty; every other brand always gets the bundled drawable.
		if (BrandHelper.isTolino()) {
			final String resellerLogo = BooksAndAudiobooksShoppingUtils.getAudiobooksLogo();

			if (!TextUtils.isEmpty(resellerLogo)) {
				Picasso.with(getActivity()).load(resellerLogo).into(partnerLogo);
			} else {
				partnerLogo.setBackground(getResources().getDrawable(R.drawable.logo));
			}
		} else {
			partnerLogo.setBackground(getResources().getDrawable(R.drawable.logo));
		}
	}

	public void initActionbar() {
		final ActionBar actionBar = getActivity().getActionBar();
		if (actionBar != null) {
			// Inflates its own copy of actionbar_title, so the title and button are found in that
			// view rather than through the activity.
			View actionBarCustomView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.actionbar_title, null);
			actionBar.setCustomView(actionBarCustomView);
			final TelekomTextView title = (TelekomTextView) actionBarCustomView.findViewById(R.id.title);
			ImageButton menuButton = (ImageButton) actionBarCustomView.findViewById(R.id.home_button);
			if (!BrandHelper.isTolino()) {
				menuButton.setBackgroundResource(R.drawable.ab_home_stateful);
				menuButton.setContentDescription(getString(R.string.description_actionbar_menu));
				title.setText(getString(R.string.menu_help));
			} else {
				title.setText(getString(R.string.account_settings_contact_button));
			}
			// Enlarges the button's touch target; UiUtils decides how the 3.0 factor is applied.
			UiUtils.extendTouchArea(menuButton, 3.0);
			menuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (BrandHelper.isTolino()) {
						getFragmentManager().popBackStack();
					} else {
						((NavigationActivity) getActivity()).slidingMenu.toggle();
					}
				}
			});
		}
	}

	/**
	 * Returns the support contact property, or null while ApplicationProperties has not loaded.
	 */
	public String getContactInformation(){
		ApplicationProperties props = ApplicationProperties.getInstance();
		if(props.isLoaded()){
			return props.getProperty(AppPropertyConstants.STRING_SUPPORT_CONTACT_DE);
		}else{
			return null;
		}

	}
}
