/*
 * Reads the stored reseller configuration JSON from preferences and extracts values from its
 * nested resellerConfigResponse.m_config object. getMConfigValue returns null when the stored
 * string is null or unparsable, or lacks either nested object. getConfigValue turns that null into
 * an empty string. isConfigured only checks that a non-empty string is stored.
 */
package com.meldalio.tolino.resellerconfig;

import android.content.Intent;
import android.text.TextUtils;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ResellerConfigHelper {

	private static final String RESELLER_CONFIG_RESPONSE = "resellerConfigResponse";

	private static final String M_CONFIG = "m_config";

	private ResellerConfigHelper() {
		// Util class dont have to have a public constructor
	}

	public static final boolean isConfigured() {
		return !TextUtils.isEmpty(ApplicationPreferencesManager.getInstance().getPrefResellerConfigurationJSON());
	}

	public static Intent getStartInitializationActivityIntent() {
		// The intent has only an action and no component, so the activity it starts depends on
		// which one declares this action.
		Intent res = new Intent("com.meldalio.tolino.CLIENT_INIT");
		return res;
	}

	public static JSONObject getMConfigValue() {
		String prefResellerConfigurationJSON = ApplicationPreferencesManager.getInstance()
				.getPrefResellerConfigurationJSON();
		if (prefResellerConfigurationJSON == null) {
			
			return null;
		}
		JSONObject returnValue = null;
		try {
			returnValue = new JSONObject(prefResellerConfigurationJSON);
		} catch (JSONException e) {
			Logger.e(e);
		}
		if (returnValue == null) {
			return null;
		}
		JSONObject resellerConfigJsonObject = returnValue.optJSONObject(RESELLER_CONFIG_RESPONSE);
		if (resellerConfigJsonObject == null) {
			return null;
		}
		resellerConfigJsonObject = resellerConfigJsonObject.optJSONObject(M_CONFIG);
		if (resellerConfigJsonObject == null) {
			return null;
		}
		return resellerConfigJsonObject;
	}

	public static String getConfigValue(String fieldName) {
		JSONObject configObject = getMConfigValue();
		Logger.d("ResellerConfigX: "+configObject);
		if (configObject == null) {
			return "";
		}
		// optString returns an empty string for a missing field and the string form of non-string
		// values.
		return configObject.optString(fieldName);
	}

}
