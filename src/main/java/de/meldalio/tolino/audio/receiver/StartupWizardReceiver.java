/*
 * Copies the results of startup wizard broadcasts into application state. onReceive dispatches on
 * the action to one of three public static parsers, which store the chosen country, the reseller
 * configuration JSON, or the update status. The parsers can also be called directly with any
 * intent, and each does nothing for a null intent. Actions that match none of the three are only
 * logged.
 */
package de.meldalio.tolino.audio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

public class StartupWizardReceiver extends BroadcastReceiver {

	private static final String TAG = StartupWizardReceiver.class
			.getCanonicalName();

	private static final String ACTION_TSC_INSTALLATION_RESULT = "de.meldalio.enabler.intent.ACTION_INSTALLATION_RESULT";
	private static final String EXTRA_INSTALLATION_RESULT_CODE = "extra_installation_rc";

	public static void parseCountryFromIntent(Intent intent) {
		if (intent != null) {
			String countryString = intent
					.getStringExtra("com.meldalio.tolino.startupwizard.COUNTRY_STRING");
			// A missing or empty country leaves the previously stored selection unchanged.
			if (countryString != null && !"".equals(countryString)) {

				// Store the country code in the shared preferences
				ApplicationPreferencesManager appPrefs = ApplicationPreferencesManager
						.getInstance();
				appPrefs.setPrefCountrySelection(countryString);
			}
		}
	}

	public static void parseResellerConfigFromIntent(Intent intent) {
		if (intent != null) {
			String resellerConfigurationJson = intent
					.getStringExtra("com.meldalio.tolino.startupwizard.RESELLER_CONFIG_KEY");
			if (resellerConfigurationJson != null
					&& !"".equals(resellerConfigurationJson)) {

				// Parse the application properties from the reseller
				// configuration json
				ApplicationProperties appProps = ApplicationProperties
						.getInstance();

				// The JSON is stored only after it parses, so a bad payload never overwrites a
				// previously stored configuration.
				boolean success = appProps.updateConfig(resellerConfigurationJson);
				if (success) {
					// Store the reseller configuration json in the shared
					// preferences (e.g. to use as fallback for further app
					// starts)
					ApplicationPreferencesManager appPrefs = ApplicationPreferencesManager
							.getInstance();
					appPrefs.setPrefResellerConfigurationJSON(resellerConfigurationJson);
				} else {
                    Logger.d("Failed to parse reseller configuration");
                }
			}
		}
	}

	public static void parseUpdateFromIntent(Intent intent) {
		if (intent != null) {
			// Store the update status results in the shared preferences
			ApplicationPreferencesManager appPrefs = ApplicationPreferencesManager
					.getInstance();

			// When the extras are missing, the defaults mean "no update" and "optional", so an
			// absent optional flag never forces an update.
			boolean updateAvailable = intent
					.getBooleanExtra(
							"com.meldalio.tolino.startupwizard.UPDATE_AVAILABLE_KEY",
							false);
			boolean updateOptional = intent
					.getBooleanExtra(
							"com.meldalio.tolino.startupwizard.UPDATE_OPTIONAL_KEY",
							true);
			String updateUrl = intent
					.getStringExtra("com.meldalio.tolino.startupwizard.UPDATE_URL_KEY");
			String updateVersionName = intent
					.getStringExtra("com.meldalio.tolino.startupwizard.UPDATE_VERSION_NAME_KEY");

			// Preferences are written only when an update is available, so a broadcast reporting
			// no update leaves earlier stored values in place.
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

		if (action.equals("com.meldalio.tolino.startupwizard.COUNTRY_CHOSEN")) {
			parseCountryFromIntent(intent);
		} else if (action.equals("com.meldalio.tolino.startupwizard.RESELLER_CONFIG_SAVE")) {
			parseResellerConfigFromIntent(intent);
		} else if (action.equals("com.meldalio.tolino.startupwizard.UPDATE_STATUS_ACTION")) {
			parseUpdateFromIntent(intent);
		}
	}
}
