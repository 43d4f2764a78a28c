/*
 * Checks a backend ServerResponse in two stages and reports any failure by throwing. First the
 * HTTP status code is checked: 406 becomes a BackendNoDevicesLeftException, and every other code
 * goes to HttpUtils' status check. Only when that check returns false is the response body also
 * passed to HttpUtils.checkResponseStatus. A normal return means the response passed both stages.
 */
package com.meldalio.tolino.authentication.service;

import android.util.Log;

import com.meldalio.commons.commands.ServerResponse;
import com.meldalio.commons.exceptions.BackendNoDevicesLeftException;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.configuration.Config;

import de.meldalio.oauth2.exception.OAuthException;
import de.meldalio.oauth2.exception.OAuthHttpException;
import de.meldalio.oauth2.exception.OAuthServerException;
import de.meldalio.oauth2.exception.OAuthUnauthorizedException;
import de.meldalio.oauth2.http.HttpUtils;

import java.net.HttpURLConnection;

public class AudioHttpUtils {
    private static final String LOG_TAG = AudioHttpUtils.class.getSimpleName();

    /**
     * tries to proof if the server response indicates an error
     *
     * @param response
     * @param calledURL
     * @param debugModeEnabled
     * @throws OAuthException
     */
    public static void checkServerResponse(ServerResponse response, String calledURL, boolean debugModeEnabled) throws OAuthException, BackendNoDevicesLeftException {
        int httpResponseCode = response.getStatusCode();
        String result = response.getResult();

        if (!AudioHttpUtils.checkStatusCodeAndThrow(httpResponseCode, calledURL, debugModeEnabled)) {
            // the status code alone was not conclusive, so the response body is checked as well
            HttpUtils.checkResponseStatus(result, httpResponseCode, debugModeEnabled);
        }
    }

    /**
     * Logging depends on the global Globals.DEBUG_MODE flag, not on the debugModeEnabled argument.
     * The boolean comes straight from HttpUtils.checkStatusCodeAndThrow, and a false result makes
     * checkServerResponse inspect the body as well.
     */
    private static boolean checkStatusCodeAndThrow(int httpResponseCode, String calledURL, boolean debugModeEnabled) throws BackendNoDevicesLeftException, OAuthUnauthorizedException, OAuthServerException, OAuthHttpException {
        if (Globals.DEBUG_MODE)
            Log.d(LOG_TAG, "Server response code: " + httpResponseCode + " | " + calledURL);

        // 406 is caught here before HttpUtils is called, so HttpUtils never sees it. For example,
        // code 406 throws BackendNoDevicesLeftException carrying 406, which the login flow turns
        // into its device-limit dialog.
        if (httpResponseCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
            throw new BackendNoDevicesLeftException(httpResponseCode, "Not Acceptable - may occure if device limit is exceeded. Http return code: " + httpResponseCode);
        }

        return HttpUtils.checkStatusCodeAndThrow(httpResponseCode, calledURL, debugModeEnabled);
    }

}
