/*
 * Turns JSON response bodies from a server into values. The two token parsers each return one
 * named string field or throw. The registration parser copies two fields from a nested object into
 * a BeanHardwareRegistrationInfo. All methods are static and keep no state.
 */
package de.meldalio.oauth2.utils;

import android.util.Log;

import com.meldalio.commons.model.BeanHardwareRegistrationInfo;

import de.meldalio.oauth2.exception.OAuthException;
import de.meldalio.oauth2.exception.OAuthUnauthorizedException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	public static String parseAccessTokenResponse(String serverResponse) throws OAuthException {

		Log.v("JsonParser", "parseAccessTokenResponse");
		try {
			JSONObject jsonObject = new JSONObject(serverResponse);
			// A body that parses but lacks the token is treated as a refusal. optString yields an
			// empty string when no "error" field exists, so the message may end with nothing after
			// the colon.
			if (!jsonObject.has("access_token")) {
				String error = jsonObject.optString("error");
				throw new OAuthUnauthorizedException("Access Token was not received, instead we got the error: " + error);
			}
			return jsonObject.getString("access_token");
		} catch (JSONException e) {
			// Malformed JSON, such as a non-JSON error page, reaches callers as an OAuthException
			// wrapping the parse error.
			throw new OAuthException(e);
		}
	}

	public static String parseRefreshTokenResponse(String serverResponse) throws OAuthException {
		try {
			JSONObject jsonObject = new JSONObject(serverResponse);

			// Same presence check as for the access token, applied to the refresh_token field.
			if (!jsonObject.has("refresh_token")) {
				String error = jsonObject.optString("error");
				throw new OAuthUnauthorizedException("Access Token was not received, instead we got the error: " + error);
			}

			return jsonObject.getString("refresh_token");
		} catch (JSONException e) {
			throw new OAuthException(e);
		}
	}

	public static BeanHardwareRegistrationInfo parseHardwareRegistrationUpdateInfo(String response) throws JSONException {
		// JSONException propagates unwrapped. A body that is not JSON, or has no initAppResponse
		// object, fails here, while a missing deviceKey or userId becomes an empty string.
		JSONObject responseJsonObject = new JSONObject(response);
		// get device init info json object
		JSONObject deviseInfoJsonObject = responseJsonObject.getJSONObject("initAppResponse");
		// get device key
		String deviceKey = deviseInfoJsonObject.optString("deviceKey");
		// get user ID
		String userId = deviseInfoJsonObject.optString("userId");

		BeanHardwareRegistrationInfo hardwareRegInfo = new BeanHardwareRegistrationInfo();
		hardwareRegInfo.setDeviceKey(deviceKey);
		hardwareRegInfo.setUserId(userId);
		return hardwareRegInfo;
	}

}
