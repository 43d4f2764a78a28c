/*
 * Tells the backend which deliverable is currently being read. execute requires a network
 * connection, or it throws BackendNoNetworkException before doing anything else. It then skips
 * offline e-data and EXTRACT publications without any call. For other deliverables it sends a
 * bodiless PUT to the current-reading URL with the deliverable id appended, retries once after an
 * unauthorized reply, and stores any response timestamp in LastModifiedTimestampManager.
 */
package de.meldalio.mesh.business.command.backend;

import com.meldalio.commons.commands.ServerResponse;
import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendNoNetworkException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.commons.model.PublishingType;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;

import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.business.http.HttpUtils;
import de.meldalio.mesh.business.http.LastModifiedTimestampManager;
import de.meldalio.mesh.business.http.ProxyConnector;

import java.util.List;

import org.apache.http.Header;

public class CommandPutCurrentReading implements ServiceCommand {

	private final AuthenticationInterface tokenManager;
	private BeanDeliverable deliverable;

	public CommandPutCurrentReading(final AuthenticationInterface tm, final BeanDeliverable deliverable) {
		this.tokenManager = tm;
		this.deliverable = deliverable;
	}

	@Override
	public void cleanupAndClose() {
		// intentionally left empty
	}

	@Override
	public void execute() throws BackendException {

		if (!NetworkUtils.hasNetworkConnection(Globals.getApplicationContext(), true))
			throw new BackendNoNetworkException();

		// Either condition ends execute quietly, with no request and no exception.
		if (!deliverable.isOfflineEdata() && deliverable.getPublishingType() != PublishingType.EXTRACT) {

			// The id is appended directly with concat and no separator, so the configured base URL
			// must already end where the id belongs.
			String url = CommunicationProperties.getInstance().getCurrentReadingDeliverableIdUrl().concat(deliverable.getDeliverableId());

			try {
				executeBackendCall(url);
			} catch (BackendUnauthorizedException e) {
				// A second failure after onAuthenticationFailed(false) propagates to the caller.
				this.tokenManager.onAuthenticationFailed(false);
				executeBackendCall(url);
			}
		}
	}

	private void executeBackendCall(String url) throws BackendException {

		final List<Header> headerList = HttpUtils.createHeaderList(tokenManager, null, true, false);

		ProxyConnector httpClient = ProxyConnector.getInstance();
		ServerResponse serverResponse = httpClient.put(url, headerList);

		HttpUtils.checkServerResponse(serverResponse, url);

		String responseTimestamp = serverResponse.getResponseTimestamp();

		// A reply without a timestamp leaves the stored current-reading timestamp unchanged.
		if (responseTimestamp != null) {
			LastModifiedTimestampManager.setCurrentReadingTimestamp(responseTimestamp);
		}
	}

	@Override
	public String getUniqueIdentifier() {
		// Uses the fully qualified class name, unlike the feedback commands that use the simple
		// name.
		return CommandPutCurrentReading.class.getName();
	}
}
