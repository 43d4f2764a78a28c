package com.meldalio.tolino.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.mesh.types.AppCommunicationTypes;

/**
 * Receiver used to receive the startup-wizard intents to derive
 * relevant information from it
 * 
 *
 */
public class StartupWizardReceiver extends BroadcastReceiver {

	private static final String TAG = StartupWizardReceiver.class.getCanonicalName();

	private static final String ACTION_TSC_INSTALLATION_RESULT = "de.meldalio.enabler.intent.ACTION_INSTALLATION_RESULT";
	private static final String EXTRA_INSTALLATION_RESULT_CODE = "extra_installation_rc";

	/*
	 * Parse the country from the intent and store it in
	 * the application preferences
	 */
	public static void parseCountryFromIntent(Intent intent) {
		if (intent != null) {
			String countryString = intent.getStringExtra(AppCommunicationTypes.COUNTRY_STRING_KEY);
			if (countryString != null && !"".equals(countryString)) {
				//only store country value if country is not null or empty
				ApplicationPreferencesManager appPrefs = ApplicationPreferencesManager.getInstance();
				appPrefs.setPrefCountrySelection(countryString);
			}
		}
	}

	/*
	 * Parse the reseller configuration json from the intent and use
	 * it to configure the application
	 */
	public static void parseResellerConfigFromIntent(Intent intent) {
		if (intent != null) {

			// Parse Json and store it in preferences
			String resellerConfigurationJson = intent.getStringExtra(AppCommunicationTypes.RESELLER_CONFIG_KEY);
			if (resellerConfigurationJson != null && !"".equals(resellerConfigurationJson)) {
				//only configure the app if the configuration is not null or empty
				ApplicationProperties appProps = ApplicationProperties.getInstance();
				if (appProps.updateConfig(resellerConfigurationJson)) {
					ApplicationPreferencesManager appPrefs = ApplicationPreferencesManager.getInstance();
					appPrefs.setPrefResellerConfigurationJSON(resellerConfigurationJson);
				} else {
					Logger.d("Failed to parse reseller configuration");
				}

			}
		}
	}

	/*
	 * Parse the update object from the intent and store it in the
	 * application preferences
	 */
	public static void parseUpdateFromIntent(Intent intent) {
		if (intent != null) {

			ApplicationPreferencesManager appPrefs = ApplicationPreferencesManager.getInstance();
			// return values from intent with default if not available
			boolean updateAvailable = intent.getBooleanExtra(AppCommunicationTypes.UPDATE_AVAILABLE_KEY, false);
			boolean updateOptional = intent.getBooleanExtra(AppCommunicationTypes.UPDATE_OPTIONAL_KEY, true);
			String updateUrl = intent.getStringExtra(AppCommunicationTypes.UPDATE_URL_KEY);
			String updateVersionName = intent.getStringExtra(AppCommunicationTypes.UPDATE_VERSION_NAME_KEY);

			// Update requested -> store values in preferences
			if (updateAvailable) {
				appPrefs.setPrefUpdateAvailable(updateAvailable);
				appPrefs.setPrefUpdateIsOptional(updateOptional);
				appPrefs.setPrefUpdateUrl(updateUrl);
				appPrefs.setPrefUpdateVersionName(updateVersionName);
			}

		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.d("onReceive action: " + action);

		if (action.equals(AppCommunicationTypes.COUNTRY_CHOSEN_ACTION)) {
			parseCountryFromIntent(intent);
		} else if (action.equals(AppCommunicationTypes.RESELLER_CONFIG_SAVE_ACTION)) {
			parseResellerConfigFromIntent(intent);
		} else if (action.equals(AppCommunicationTypes.UPDATE_STATUS_ACTION)) {
			parseUpdateFromIntent(intent);
		}
	}
}
