/*
 * Builds the configuration URL from the configured base, the URL-safe Base64 encoding of the
 * hardware type and a country query. It sends that URL with the stored reseller-configuration
 * timestamp in the headers. A non-empty body is handed to ApplicationProperties.updateConfig. Only
 * when that call accepts the body are the JSON and its timestamp saved to preferences, so the
 * stored copy always matches the last accepted configuration.
 */
package de.meldalio.tolino.audio.command;

import android.util.Log;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.commands.ServerResponse;
import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendNoNetworkException;
import com.meldalio.commons.exceptions.BackendServerException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.util.Base64Coder;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.JsonUtils;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.TolinoLastModifiedTimestampManager;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;
import com.meldalio.tolino.util.configuration.environment.EnvironmentConstants;
import com.meldalio.tolino.util.configuration.environment.EnvironmentProperties;
import com.meldalio.tolino.util.configuration.providers.ConnectionInformationProvider;

import de.meldalio.mesh.business.http.HttpUtils;
import de.meldalio.mesh.business.http.ProxyConnector;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

/**
 * Requests the reseller configuration for the selected country from the configured URL.
 * When a "304 NOT MODIFIED" response code is returned, the server indicates that there is no
 * new configuration available. On 204 or 404 the configuration for "de" is requested instead.
 */
public class CommandGetResellerConfiguration implements ServiceCommand {

	private final static String	LOG_TAG	= CommandGetResellerConfiguration.class.getSimpleName();

	@Override
	public void cleanupAndClose() {
		//other handling
	}

	@Override
	public void execute() throws BackendException, BackendUnauthorizedException {

		// cannot load the configuration without networkconnection
		if (!NetworkUtils.hasNetworkConnection(Globals.getApplicationContext(), true)) throw new BackendNoNetworkException();

		final String countrySelection = ApplicationPreferencesManager.getInstance().getPrefCountrySelection();
		final EnvironmentProperties properties = EnvironmentProperties.getInstance(Globals.getApplicationContext());
		String url = properties.getProperty(EnvironmentConstants.CONFIG_URL);
		final ConnectionInformationProvider connectionInformationProvider = new ConnectionInformationProvider();
		String hardwareType = connectionInformationProvider.getHardwareType();
		// getBytes() uses the platform default charset before the bytes are encoded.
		final String encodedHardwareType = new String(Base64Coder.encodedUrlSave(hardwareType.getBytes()));

		// The URL has the form base + "/" + encodedHardwareType + "?country=", and the country is
		// appended in executeBackendCall, for example "?country=at".
		url = url.concat("/").concat(encodedHardwareType).concat("?country=");

		final List<Header> headerList = HttpUtils.createHeaderList(TokenManager.getInstance(),
				TolinoLastModifiedTimestampManager.getResellerConfigurationTimestamp(), false, false, false);

		// The result is null on 304, and also on 204 or 404 when the request was already for "de";
		// a null or empty result leaves the current configuration untouched.
		final String result = executeBackendCall(url, countrySelection, headerList);
		if (result != null && result.length() > 0) {
			try {
				final ApplicationProperties appProps = ApplicationProperties.getInstance();
				final boolean loaded = appProps.updateConfig(result);
				if (loaded) {
					ApplicationPreferencesManager.getInstance().setPrefResellerConfigurationJSON(result);
					JsonUtils.parseAndSetResellerConfigurationTimestamp(result);
				}
			} catch (final Exception e) {
				throw new BackendException(e);
			}
		}
	}

	/**
	 * Recursion goes at most one level deep. A 204 or 404 for any other country triggers one retry
	 * with "de", and a 204 or 404 for "de" returns null.
	 */
	private String executeBackendCall(final String url, final String countrySelection, final List<Header> headerList)
			throws BackendServerException, BackendException {
		String result = null;
		final String resellerUrl = url.concat(countrySelection);
		final ProxyConnector httpClient = ProxyConnector.getInstance();
		final ServerResponse serverResponse = httpClient.get(resellerUrl, headerList);

		final int statusCode = serverResponse.getStatusCode();
		if (ApplicationProperties.isDebug()) {
			Log.v(LOG_TAG, "rs status: " + statusCode);
			Log.v(LOG_TAG, "rs: " + serverResponse.getResult());
		}

		if (statusCode == HttpStatus.SC_NOT_MODIFIED) {
			if (ApplicationProperties.isDebug()) {
				Log.d(LOG_TAG, "Local configuration properties are still valid, no changes on the server");
			}
		} else if (statusCode == HttpStatus.SC_NO_CONTENT || statusCode == HttpStatus.SC_NOT_FOUND) {
			Logger.e("Didn't receive a reseller configuration due to HTTP status code " + statusCode);
			if (!countrySelection.equals("de")) {
				// The fallback request reuses the same headers, including the timestamp taken for
				// the original country.
				result = executeBackendCall(url, "de", headerList);
			}
		} else {
			// Every other status goes through checkHttpStatusCode, which receives the base URL
			// without the country; the body is returned after that check.
			HttpUtils.checkHttpStatusCode(statusCode, url);
			result = serverResponse.getResult();
		}
		return result;
	}

	@Override
	public String getUniqueIdentifier() {
		return LOG_TAG;
	}
}
