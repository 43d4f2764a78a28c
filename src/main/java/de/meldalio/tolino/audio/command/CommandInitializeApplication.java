/*
 * execute checks the network first and throws BackendNoNetworkException before any sub-command
 * runs. The sub-commands then run in sequence, so an exception from one stops the ones after it.
 * Recommendations are requested through CommandGetRecommendationsForPublishing with the token
 * manager and an argument of 10.
 */
package de.meldalio.tolino.audio.command;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendNoNetworkException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.util.NetworkUtils;

import de.meldalio.mesh.business.command.backend.CommandGetRecommendationsForPublishing;
import de.meldalio.tolino.audio.common.Core;

/**
 * Initializes the application: requests the server time if not done yet, loads the reseller configuration and
 * optionally the recommendations.
 */
public class CommandInitializeApplication implements ServiceCommand {

	private final String clientType;

	private final boolean loadRecommendations;

	/**
	 * Delegates with a null clientType.
	 */
	public CommandInitializeApplication(final boolean loadRecommendations) {
		this(null, loadRecommendations);
	}

	public CommandInitializeApplication(final String clientType, final boolean loadRecommendations) {
		this.clientType = clientType;
		this.loadRecommendations = loadRecommendations;
	}

	@Override
	public void cleanupAndClose() {

	}

	@Override
	public void execute() throws BackendException {

		// cannot set server time without networkconnection
		if (!NetworkUtils.hasNetworkConnection(Core.getInstance().getApplicationContext(), true))
			throw new BackendNoNetworkException();

		// The server-time request is skipped once the preference records a successful clock
		// update; see loadTimeFromServer.
		loadTimeFromServer();

		loadResellerConfiguration();
		
		if (loadRecommendations) {
			executeRecommendation();
		}
	}


	private void executeRecommendation() throws BackendException {
		final ServiceCommand commandRecommendations = new CommandGetRecommendationsForPublishing(TokenManager.getInstance(), 10);
		commandRecommendations.execute();
	}

	@Override
	public String getUniqueIdentifier() {
		return CommandInitializeApplication.class.getSimpleName();
	}

	private void loadResellerConfiguration() throws BackendUnauthorizedException, BackendException {
		final ServiceCommand commandGetResellerConfiguration = new CommandGetResellerConfiguration();
		commandGetResellerConfiguration.execute();
	}

	private void loadTimeFromServer() throws BackendException {
		// CommandGetServerTime sets this preference only after the system clock was set
		// successfully, so every initialization retries until that happens.
		if (!ApplicationPreferencesManager.getInstance().getPrefIsServerTimeRequested()) {
			final ServiceCommand command = new CommandGetServerTime();
			command.execute();
		}
	}
}
