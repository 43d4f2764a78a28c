/*
 * Drives a change-country screen. initViews binds the cancel and activate buttons and the country
 * radio group, and checks the radio button for the stored country. A click then either reports
 * cancellation or tries to switch the country. A switch goes ahead only when the chosen country
 * differs from the stored one and a network connection exists. It saves the new country to
 * preferences, then queues and runs a change-country command whose result comes back through an
 * inner listener. An optional OnChangeCountryListener receives the started, finished, failed and
 * canceled callbacks.
 */
package de.meldalio.tolino.audio.ui.dialog;

import android.view.View;
import android.widget.RadioGroup;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.exceptions.BackendNoNetworkException;
import com.meldalio.commons.interfaces.BusinessServiceListener;
import com.meldalio.commons.ui.TelekomButton;
import com.meldalio.tolino.util.NetworkUtils;

import de.meldalio.mesh.business.executer.ServiceHelper;
import de.meldalio.tolino.audio.TolinoApplication;
import de.meldalio.tolino.audio.command.CommandChangeCountry;
import de.meldalio.tolino.audio.lib.R;

public class ControllerChangeCountry implements View.OnClickListener {

    private OnChangeCountryListener onChangeCountryListener;

    private TelekomButton positiveButton;
    private TelekomButton negativeButton;
    private RadioGroup countryGroup;
    /**
     * Read from preferences in initViews and used as the baseline that decides whether activating
     * changes anything; nothing here updates it after a change.
     */
    private String selectedCountry;

    /**
     * Maps the checked radio to a country constant; no check (getCheckedRadioButtonId returns -1)
     * keeps the old value, so nothing happens. For example, with Germany stored and Austria
     * checked: without a network connection a failure is reported and the method returns; with a
     * connection, started is reported, Austria is saved and the command runs.
     */
    private void executeCountryChange() {
        final String oldCountry = selectedCountry;
        String newCountry = oldCountry;
        int selectedID = countryGroup.getCheckedRadioButtonId();
        if (selectedID == R.id.application_change_country_screen_radio_germany) {
            newCountry = ApplicationPreferencesManager.PREFS_COUNTY_SELECTION_GERMANY;
        } else if (selectedID == R.id.application_change_country_screen_radio_austria) {
            newCountry = ApplicationPreferencesManager.PREFS_COUNTY_SELECTION_AUSTRIA;
        } else if (selectedID == R.id.application_change_country_screen_radio_swiss) {
            newCountry = ApplicationPreferencesManager.PREFS_COUNTY_SELECTION_SWISS;
        }

        if (!newCountry.equals(oldCountry)) {
            boolean networkCheck = NetworkUtils.hasNetworkConnection(TolinoApplication.getInstance(), false);
            if (!networkCheck) {
                if (onChangeCountryListener != null) {
                    onChangeCountryListener.onChangeCountryFailed(new BackendNoNetworkException());
                }
                return;
            }
            if (onChangeCountryListener != null) {
                onChangeCountryListener.onChangeCountryStarted();
            }
            // The preference is written before the command runs, and nothing in this class
            // restores it if the command later fails.
            ApplicationPreferencesManager.getInstance().setPrefCountrySelection(newCountry);
            ServiceHelper.getInstance().addRequest(new CommandChangeCountry(), new CountryChangeListener(), true);
            ServiceHelper.getInstance().execute();

        }
    }

    /**
     * Must run before any click, because onClick and executeCountryChange use the buttons and the
     * group it looks up; if the stored country matches none of the three constants, no radio is
     * checked.
     */
    public void initViews(View entireLayout) {
        selectedCountry = ApplicationPreferencesManager.getInstance().getPrefCountrySelection();

        negativeButton = (TelekomButton) entireLayout
                .findViewById(R.id.application_change_country_screen_button_cancel);
        negativeButton.setOnClickListener(this);
        positiveButton = (TelekomButton) entireLayout.findViewById(R.id.application_change_country_screen_button_activate);
        positiveButton.setOnClickListener(this);
        countryGroup = (RadioGroup) entireLayout
                .findViewById(R.id.application_change_country_screen_radio_group);
        if (selectedCountry.equals(ApplicationPreferencesManager.PREFS_COUNTY_SELECTION_GERMANY)) {
            countryGroup.check(R.id.application_change_country_screen_radio_germany);
        } else if (selectedCountry.equals(ApplicationPreferencesManager.PREFS_COUNTY_SELECTION_AUSTRIA)) {
            countryGroup.check(R.id.application_change_country_screen_radio_austria);
        } else if (selectedCountry.equals(ApplicationPreferencesManager.PREFS_COUNTY_SELECTION_SWISS)) {
            countryGroup.check(R.id.application_change_country_screen_radio_swiss);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks are matched by view id against the two buttons, and clicks from any other view
        // are ignored.
        if (id == negativeButton.getId()) {
            if (onChangeCountryListener != null) {
                onChangeCountryListener.onChangeCountryCanceled();
            }
        } else if (id == positiveButton.getId()) {
            executeCountryChange();
        }
    }

    public void setOnChangeCountryListener(OnChangeCountryListener onChangeCountryStartListener) {
        onChangeCountryListener = onChangeCountryStartListener;
    }

    public static interface OnChangeCountryListener {
        public void onChangeCountryStarted();

        public void onChangeCountryFinished();

        public void onChangeCountryFailed(Throwable t);

        public void onChangeCountryCanceled();
    }

    private class CountryChangeListener implements BusinessServiceListener {

        @Override
        public void onCallFailed(Throwable fail) {
            if (onChangeCountryListener != null) {
                onChangeCountryListener.onChangeCountryFailed(new BackendNoNetworkException());
            }
        }

        @Override
        public void onCallFinished() {
            if (onChangeCountryListener != null) {
                onChangeCountryListener.onChangeCountryFinished();
            }
        }
    }
}
