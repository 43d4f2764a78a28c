/*
 * Provides country, user agent and language for device requests. The country comes from stored
 * preferences, with Germany replacing the undefined selection. The user agent depends on the brand
 * and is never null for partner brands. The language code is either "de" or "en".
 */
package com.meldalio.tolino.util.configuration.providers;

import android.text.TextUtils;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.interfaces.ApplicationUrlTypes;
import com.meldalio.commons.interfaces.DeviceParameter;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.BuildConfigHolder;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import java.util.Locale;

public class DeviceParameterProvider implements DeviceParameter {

	@Override
	public String getCountryCode() {
		String countrySelection = ApplicationPreferencesManager.getInstance().getPrefCountrySelection();
		if (ApplicationPreferencesManager.PREFS_COUNTY_SELECTION_UNDEFINED.equals(countrySelection)) {
			countrySelection = ApplicationPreferencesManager.PREFS_COUNTY_SELECTION_GERMANY;
		}

		return countrySelection;
	}

	@Override
	public String getCustomUserAgent() {

		String customUserAgent;
		if (BrandHelper.isTolino()) {
			customUserAgent = ApplicationUrlTypes.SHOP_USER_AGENT + BuildConfigHolder.VERSIONNAME;
		}
		else {
			// A null or empty configured agent becomes "", so callers always receive a non-null
			// string.
			customUserAgent = ApplicationProperties.getInstance().getCustomUserAgent();
			if (TextUtils.isEmpty(customUserAgent)) {
				customUserAgent = "";
			}
		}

		return customUserAgent;
	}

	@Override
	public String getLanguageCode() {
		// Uses the first two characters of the default locale's string form. So "de_AT" gives
		// "de", and anything else, such as "fr_FR" or "nl_NL", gives "en".
		final String lang = Locale.getDefault().toString().substring(0, 2).toLowerCase(Locale.GERMANY);
		return "de".equals(lang) ? "de" : "en";
	}
}
