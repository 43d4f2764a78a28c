/*
 * Downloads the reseller configuration JSON for the selected country and the device's hardware
 * type and saves it in the application preferences. execute checks connectivity, appends the
 * URL-safe Base64 form of the hardware type to the base URL, and executeBackendCall adds the
 * country code and interprets the HTTP status. A non-empty body is stored; 304 leaves the
 * preferences unchanged, and 204 or 404 leads to one retry with the country "de".
 */
package de.meldalio.mesh.business.command.backend;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.commands.ServerResponse;
import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendNoNetworkException;
import com.meldalio.commons.exceptions.BackendServerException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.Base64Coder;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;
import com.meldalio.tolino.util.configuration.environment.EnvironmentConstants;
import com.meldalio.tolino.util.configuration.environment.EnvironmentProperties;

import de.meldalio.mesh.business.TokenManager;
import de.meldalio.mesh.business.http.HttpUtils;
import de.meldalio.mesh.business.http.ProxyConnector;

import java.net.HttpURLConnection;
import java.util.List;

import org.apache.http.Header;

/**
 * <p>
 * Retrieves the reseller configuration for the selected country and stores
 * it in the application preferences.
 * </p>
 */
public class CommandGetResellerConfiguration implements ServiceCommand {

	private static final String LOG_TAG = CommandGetResellerConfiguration.class.getSimpleName();
	private AuthenticationInterface tokenManager = null;
	/**
	 * Base URL without the hardware path or query; execute builds the full URL in a local
	 * variable, so this field stays unchanged.
	 */
	private String url = null;

	/**
	 * Takes the URL from the environment's CONFIG_URL and the token manager of the mesh, as the
	 * audio part's command of the same name does.
	 */
	public CommandGetResellerConfiguration() {
		this(TokenManager.getInstance(), EnvironmentProperties.getInstance(Globals.getApplicationContext())
				.getProperty(EnvironmentConstants.CONFIG_URL));
	}

	/**
	 * constructor
	 *
	 * @param tokenManager
	 *            the AuthenticationTokenManager for Http requests
	 * @param url
	 *            the base url of the reseller configuration
	 */
	public CommandGetResellerConfiguration(AuthenticationInterface tokenManager, String url) {
		this.tokenManager = tokenManager;
		this.url = url;
	}

	@Override
	public void cleanupAndClose() {
		// NOP
	}

	@Override
	public void execute() throws BackendException, BackendUnauthorizedException {
		// Without a connection it fails before any request is made.
		if (!NetworkUtils.hasNetworkConnection(Globals.getApplicationContext(), true)) {
			throw new BackendNoNetworkException();
		}
		String countrySelection = ApplicationPreferencesManager.getInstance().getPrefCountrySelection();
		String url = this.url;

		String hardwareType = CommunicationProperties.getInstance().
				getHardwareType().toString();
		String encodedHardwareType = new String(Base64Coder.encodedUrlSave(hardwareType
				.getBytes()));
		// Example: base B and encoded hardware type E give B + "/" + E + "?country=", and
		// executeBackendCall appends the country code.
		url = url.concat("/").concat(encodedHardwareType).concat("?country=");

		List<Header> headerList = HttpUtils
				.createHeaderList(tokenManager, null, false, false, false);
		String result = executeBackendCall(url, countrySelection, headerList);
		// A null or empty result, as after 304 or when "de" itself answers 204 or 404, stores
		// nothing.
		if (result != null && result.length() > 0) {
			try {
				ApplicationPreferencesManager.getInstance().setPrefResellerConfigurationJSON(result);
			} catch (Exception e) {
				// Any failure while storing is wrapped in a BackendException.
				throw new BackendException(e);
			}
		}
	}

	/**
	 * Returns the body on success and null on 304. For 204 or 404 it returns the result of one
	 * retry with "de"; when the selection already is "de" it returns null without recursing, so
	 * the recursion is at most one level deep. Every other status is passed to
	 * HttpUtils.checkHttpStatusCode before the body is returned.
	 */
	private String executeBackendCall(String url, String countrySelection,
			List<Header> headerList) throws BackendServerException,
			BackendException {
		String configuration = null;
		String resellerUrl = url.concat(countrySelection);
		ProxyConnector httpClient = ProxyConnector.getInstance();
		ServerResponse serverResponse = httpClient.get(resellerUrl,
				headerList);
		int statusCode = serverResponse.getStatusCode();
		Logger.v("rs status: " + statusCode);
		Logger.v("rs: " + serverResponse.getResult());

		if (statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
			Logger.d("Local configuration properties are still valid, no changes on the server");
		} else {
			if (statusCode == HttpURLConnection.HTTP_NO_CONTENT || statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
				Logger.e("Didn't receive a reseller configuration due to HTTP status code " + statusCode);
				// fall back to the German configuration
				if (!countrySelection.equals("de")) {
					configuration = executeBackendCall(url, "de", headerList);
				}
			} else {
				HttpUtils.checkHttpStatusCode(statusCode, url);
				configuration = serverResponse.getResult();
			}
		}
		return configuration;
	}

	@Override
	public String getUniqueIdentifier() {
		return LOG_TAG;
	}

}
