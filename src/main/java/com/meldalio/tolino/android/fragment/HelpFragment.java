/*
 * Builds the help menu with quick start guide, FAQ, manual, partner contact and give feedback
 * entries, each wired in onActivityCreated once the view exists. The guide and manual open bundled
 * asset documents in the reader. Contact and feedback replace the container with
 * PartnerContactFragment or GiveFeedbackFragment. The FAQ opens a web view fragment. If the FAQ is
 * tapped online before ApplicationProperties has loaded, the reseller configuration is fetched
 * first and LoadResselerConfigListenerForFAQ opens the page afterwards. Whether a contact email is
 * configured decides both whether the feedback entry shows and which action bar title is used.
 */
package com.meldalio.tolino.android.fragment;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.meldalio.commons.interfaces.BusinessServiceListener;
import com.meldalio.commons.interfaces.Navigable;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.tolino.android.NavigationActivity;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.ui.dialog.BooksDialogFactory;
import com.meldalio.tolino.reader.activities.BaseActivity;
import com.meldalio.tolino.reader.activities.OpenReaderActivity;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.configuration.application.AppPropertyConstants;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;
import com.meldalio.tolino.utils.econtent.AssetDocumentOpener;

import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.business.command.backend.CommandGetResellerConfiguration;

public class HelpFragment extends Fragment implements Navigable {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initActionbar();
        // props is the same singleton that later calls read, so the direct FAQ branch sees
        // whatever values have loaded at click time.
        final ApplicationProperties props = ApplicationProperties.getInstance();
        LinearLayout quickStartGuide = (LinearLayout) getView().findViewById(
                R.id.help_quick_start_guide);
        LinearLayout faq = (LinearLayout) getView().findViewById(R.id.help_faq);
        LinearLayout manual = (LinearLayout) getView().findViewById(R.id.help_manual);
        LinearLayout contact = (LinearLayout) getView().findViewById(R.id.help_contact);
        LinearLayout giveFeedback = (LinearLayout) getView().findViewById(R.id.help_give_feedback);

        // Hide Manual and FAQ for non-tolino brands
        if (!BrandHelper.isTolino()) {
            manual.setVisibility(View.GONE);
            faq.setVisibility(View.GONE);
        }

        quickStartGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AssetDocumentOpener.startReader(getActivity(), AssetDocumentOpener.ASSET_FOLDER_DOCS, AssetDocumentOpener.ASSET_FILE_QUICK_START_GUIDE);
            }
        });

        faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The configuration is fetched only when online and not yet loaded; offline, or
                // once loaded, the FAQ opens at once with the URL currently held in properties.
                if (NetworkUtils.hasNetworkConnection(getActivity(), false)
                        && !ApplicationProperties.getInstance().isLoaded()) {
                    // If starting the load throws, the exception is only logged; no page and no
                    // dialog follow.
                    try {
                        CommandGetResellerConfiguration commandGetResellerConfiguration = new CommandGetResellerConfiguration();
                        DataFacade.loadResellerConfiguration(commandGetResellerConfiguration, new LoadResselerConfigListenerForFAQ());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.e(e.toString());
                    }
                } else {

                    // Both FAQ paths pass the same title, URL key and trailing true, so the page
                    // looks the same whichever path opens it.
                    SettingsWebViewFragment.startSettingsWebViewFragment((BaseActivity) getActivity(),
                            getString(R.string.help_faq_title), props.getProperty(AppPropertyConstants.URL_HELP_DE), true);

                }
            }
        });

        manual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AssetDocumentOpener.startReader(getActivity(), AssetDocumentOpener.ASSET_FOLDER_DOCS, AssetDocumentOpener.ASSET_FILE_MANUAL_DE);
            }
        });

        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.replaceFragment(getFragmentManager(), R.id.container, new PartnerContactFragment(), true);
            }
        });

        // An empty or null contact email hides the feedback entry; initActionbar uses the same
        // check to pick the plain menu_help title, so entry and title agree.
        if (TextUtils.isEmpty(ApplicationProperties.getInstance().getConfigContactEmail())) {
            giveFeedback.setVisibility(View.GONE);
        }

        giveFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentUtils.replaceFragment(getFragmentManager(), R.id.container, new GiveFeedbackFragment(), true);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Guarded so the cast and the closeSlidingMenu call run only when an activity is attached.
        if (getActivity() != null) {
            ((NavigationActivity) getActivity()).closeSlidingMenu();
        }
        return inflater.inflate(R.layout.help_layout, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Uses the shared actionbar_title layout; the title and home button are found through the
     * activity after setCustomView attaches that layout.
     */
    @Override
    public void initActionbar() {
        ActionBar actionBar = getActivity().getActionBar();
        setHasOptionsMenu(true);
        actionBar.setCustomView(R.layout.actionbar_title);
        if (!actionBar.isShowing())
            actionBar.show();

        TelekomTextView title = (TelekomTextView) getActivity().findViewById(R.id.title);
        if (TextUtils.isEmpty(ApplicationProperties.getInstance().getConfigContactEmail())) {
            title.setText(R.string.menu_help);
        } else {
            title.setText(R.string.menu_help_and_feedback);
        }
        ImageButton menuButton = (ImageButton) getActivity().findViewById(R.id.home_button);
        // This screen is top level, so the home button gets the menu icon and toggles the sliding
        // menu instead of going back.
        menuButton.setBackgroundResource(R.drawable.ab_home_stateful);
        menuButton.setContentDescription(getString(R.string.description_actionbar_menu));
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NavigationActivity) getActivity()).slidingMenu.toggle();
            }
        });
    }

    /**
     * When the load finishes, this listener opens the manual URL in the reader if the
     * configuration is loaded and the URL is non-empty. Otherwise it shows the generic exception
     * dialog when a network is present, or a no-network dialog when not.
     */
    private class LoadResselerConfigListenerForManual implements BusinessServiceListener {
        public LoadResselerConfigListenerForManual() {
        }

        @Override
        public void onCallFailed(Throwable fail) {
        }

        @Override
        public void onCallFinished() {
            String userManualUrl = ApplicationProperties.getInstance().getProperty(AppPropertyConstants.URL_MANUAL_DE);
            if ((ApplicationProperties.getInstance().isLoaded()) && (userManualUrl != null) && !"".equals(userManualUrl)) {
                OpenReaderActivity.startOpenReaderActivity(getActivity(), userManualUrl);
            } else {
                if (NetworkUtils.hasNetworkConnection(getActivity(), false)) {
                    ((BaseActivity) getActivity()).showExceptionDialog(null);
                } else {
                    DialogFragment dialog = BooksDialogFactory.createNoNetworkExceptionDialog(getActivity(), null, null, BooksDialogFactory.WIFI_REQUEST_CODE_UNDEFINED);
                    // Looks for a dialog already shown under the same tag, so repeated failures do
                    // not stack dialogs.
                    DialogFragment exceptionDialog = (DialogFragment) getActivity().getFragmentManager().findFragmentByTag(BooksDialogFactory.EXCEPTION_DIALOG);
                    if (exceptionDialog == null)
                        dialog.show(getActivity().getFragmentManager(), BooksDialogFactory.EXCEPTION_DIALOG);
                }
            }
        }
    }

    /**
     * Opens the FAQ after the configuration load ends, unless the user has left the help screen
     * by then. onCallFailed is empty, so a failed load leaves the help screen as it is.
     */
    private class LoadResselerConfigListenerForFAQ implements BusinessServiceListener {
        Bundle savedInstance;

        public LoadResselerConfigListenerForFAQ() {
        }

        @Override
        public void onCallFailed(Throwable fail) {
        }

        @Override
        public void onCallFinished() {
            // Once the fragment is detached, getActivity returns null and getString would throw,
            // so a callback that arrives late is dropped.
            if (!isAdded()) {
                return;
            }
            SettingsWebViewFragment.startSettingsWebViewFragment((BaseActivity) getActivity(),
                    getString(R.string.help_faq_title),
                    ApplicationProperties.getInstance().getProperty(AppPropertyConstants.URL_HELP_DE),
                    true);
        }
    }

    /**
     * Clearing the menu removes items added by the activity or other fragments, so the help screen
     * shows none.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }
}
