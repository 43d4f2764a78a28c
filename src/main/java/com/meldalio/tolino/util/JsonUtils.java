/*
 * Builds the initAppRequest JSON body from device details and parses two server responses. The
 * last_modified value of a reseller-config response goes to TolinoLastModifiedTimestampManager. An
 * initAppResponse becomes a BeanUpdateInfo. The methods share no state, and no call order is
 * needed.
 */
package com.meldalio.tolino.util;

import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.BeanUpdateInfo;
import com.meldalio.tolino.util.configuration.providers.ConnectionInformationProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * provides utility methods to create JSON objects or parse JSON strings
 * 
 */
public class JsonUtils {

	/**
	 * Output shape is {"initAppRequest":{hardware_id, hardware_type, client_type, hardware_name[,
	 * module]}}. A null or empty clientType falls back to the provider's client type, and module
	 * is left out when null or empty. For example, clientType "" with module null gives four inner
	 * keys.
	 */
	public static String createInitAppRequestJsonString(String clientType, String module) throws JSONException {
		JSONObject innerJsonObject = new JSONObject();
		ConnectionInformationProvider connectionHelper = new ConnectionInformationProvider();
		innerJsonObject.put("hardware_id", connectionHelper.getUniqueDeviceId());
		innerJsonObject.put("hardware_type", connectionHelper.getHardwareType());
		innerJsonObject.put("client_type",
				clientType == null || "".equals(clientType) ? connectionHelper.getClientType() : clientType);
		innerJsonObject.put("hardware_name", connectionHelper.getHardwareName());
		if (module != null && !"".equals(module)) {
			innerJsonObject.put("module", module);
		}

		JSONObject outerJsonObject = new JSONObject();
		outerJsonObject.put("initAppRequest", innerJsonObject);
		return outerJsonObject.toString();
	}

	/**
	 * If resellerConfigResponse is absent, the stored timestamp is left as it was. A missing
	 * last_modified still calls the setter, with "" because optString defaults to empty.
	 * Unparseable JSON is only logged.
	 */
	public static void parseAndSetResellerConfigurationTimestamp(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONObject resellerConfigJsonObject = jsonObject.optJSONObject("resellerConfigResponse");
			if(resellerConfigJsonObject != null) {
				String resellerConfigurationTimestamp = resellerConfigJsonObject.optString("last_modified");
				TolinoLastModifiedTimestampManager.setResellerConfigurationTimestamp(
						resellerConfigurationTimestamp);
			}
		} catch (JSONException e) {
			Logger.e("Unable to set a timestamp for the resteller configuraiton due to a json parse exception");
		}
	}

	/**
	 * initAppResponse and its config array are required; if either is missing, the JSONException
	 * propagates to the caller. A missing update reads as 0, and a missing updateVersion reads as
	 * "".
	 */
	public static BeanUpdateInfo parseApplicationUpdateInfo(String result) throws JSONException {
		JSONObject jsonObject = new JSONObject(result);
		JSONObject deviceInfoJsonObject = jsonObject.getJSONObject("initAppResponse");
		int updateIndicator = deviceInfoJsonObject.optInt("update");
		String availableUpdateVersion = deviceInfoJsonObject.optString("updateVersion");
		String downloadUrl = "";
		String changeLog = "";
		String resetMessage = null;
		JSONArray config = deviceInfoJsonObject.getJSONArray("config");
		// Entries that are not objects are skipped, and a later entry with the same key overwrites
		// an earlier one. If their keys are absent, downloadUrl and changeLog stay "", while
		// resetMessage stays null.
		for (int i = 0; i < config.length(); i++) {
			JSONObject configObject = config.optJSONObject(i);
			if (configObject != null) {
				if (configObject.optString("key").equals("DOWNLOAD_URL")) {
					downloadUrl = configObject.optString("value");
				}
				else if (configObject.optString("key").equals("CHANGELOG")) {
					changeLog = configObject.optString("value");
				}
				else if (configObject.optString("key").equals("CHANGELOG_RESET_INFO")) {
					resetMessage = configObject.optString("value");
				}

			}
		}

		BeanUpdateInfo updateInfo = new BeanUpdateInfo();
		updateInfo.setUpdateIndicator(updateIndicator);
		updateInfo.setAvailableUpdateVersion(availableUpdateVersion);
		updateInfo.setUpdateUrl(downloadUrl);
		updateInfo.setChangeLog(changeLog);
		updateInfo.setDataResetMessage(resetMessage);

		return updateInfo;
	}
}
