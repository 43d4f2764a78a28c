/*
 * Shows two feedback entries: one records a rating decision (only for a signed-in user) and then
 * opens the app's store page, the other builds an email to the configured contact address.
 * onCreateView inflates the layout, and onActivityCreated wires the click listeners and the action
 * bar, because both need getView() and the activity to exist. The action bar's home button returns
 * to the previous screen through the activity's onBackPressed.
 */
package com.meldalio.tolino.android.fragment;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.interfaces.BusinessServiceListener;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.tolino.android.NavigationActivity;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.BuildConfigHolder;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.mesh.DataFacade;

public class GiveFeedbackFragment extends Fragment {

    /**
     * Decision code passed unchanged to DataFacade.putRatingFeedback.
     */
    final int DECISION_RATE = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.give_feedback_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initActionbar();
        LinearLayout feedbackRate = (LinearLayout) getView().findViewById(R.id.feedback_rate);
        LinearLayout feedbackEmail = (LinearLayout) getView().findViewById(R.id.feedback_mail);

        feedbackRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rating layer is switched off before the sign-in check, so it is cleared for
                // anonymous users too.
                ApplicationPreferencesManager.getInstance().setRatingLayerActive(false);
                // The rating call needs the token manager's authentication, so anonymous users
                // skip it but still reach the store page.
                if (TokenManager.getInstance().isAuthenticated()) {
                    DataFacade.putRatingFeedback(DECISION_RATE, new RateFeedbackListener(), TokenManager.getInstance());
                }
                // Built from the running package name, so the link always matches the package the
                // app is installed under.
                final String shopLink = "http://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
                Intent rateOnPlayIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(shopLink));
                startActivity(rateOnPlayIntent);
            }
        });

        feedbackEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a bare mailto: URI limits matching apps to email clients; the
                // recipient is supplied through EXTRA_EMAIL, not the URI.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                // getContactEmail yields an empty string before properties load, so the mail then
                // opens with an empty recipient.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] {GiveFeedbackFragment.this.getContactEmail()});
                String appName = getString(R.string.app_name);
                // For these four brands the subject uses the configured brand name instead of the
                // app_name string.
                if(BrandHelper.isThalia_dach() || BrandHelper.isBooksCh() || BrandHelper.isBuchCh() || BrandHelper.isBuchDe()){
                    appName = ApplicationProperties.getInstance().getConfigBrandName();
                }
                // The result has the form "<name> <version> (aOS) - <feedback subject text>".
                String subject = appName + " " + BuildConfigHolder.VERSIONNAME + " (aOS) - " + getString(R.string.feedback_subject_feedback);
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.feedback_body_describe_issue));

                // Without a matching email app, startActivity would throw
                // ActivityNotFoundException, so a toast is shown instead.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns the configured contact address, or an empty string, never null, while
     * ApplicationProperties has not loaded.
     */
    public String getContactEmail(){
        ApplicationProperties props = ApplicationProperties.getInstance();
        if(props.isLoaded()){
            return props.getConfigContactEmail();
        }else{
            return "";
        }
    }

    public void initActionbar() {
        ActionBar actionBar = getActivity().getActionBar();
        setHasOptionsMenu(true);
        actionBar.setCustomView(R.layout.actionbar_title);
        if (!actionBar.isShowing())
            actionBar.show();

        // The title is found through the activity because setCustomView above attached the
        // actionbar_title layout to the activity's window.
        TelekomTextView title = (TelekomTextView) getActivity().findViewById(R.id.title);
        title.setText(getString(R.string.give_feedback_menu_option));
        ImageButton menuButton = (ImageButton) getActivity().findViewById(R.id.home_button);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NavigationActivity) getActivity()).onBackPressed();
            }
        });
    }

    /**
     * Both callbacks are empty, so the rating call's outcome is ignored and the store page opens
     * regardless.
     */
    private class RateFeedbackListener implements BusinessServiceListener {
        @Override
        public void onCallFinished() {}
        @Override
        public void onCallFailed(Throwable fail) {}
    }
}
