/*
 * Runs startup work only when BrandHelper reports the matching brand; otherwise execute does
 * nothing. It first requires a network connection and throws BackendNoNetworkException without
 * one, then sets the clock from time servers unless a preference shows this already succeeded, and
 * finally, if requested at construction, fetches recommendations. Each step runs synchronously and
 * its exceptions propagate to the caller.
 */
package de.meldalio.mesh.business.command.backend;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendNoNetworkException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.NetworkUtils;

import de.meldalio.mesh.business.TokenManager;

/**
 *
 * This command initializes the application (Tolino brand only).
 *
 * Sequence:
 * 1) retrieve time from public ntp servers, if not yet done
 * 2) execute fetch recommendations command (optional)
 *
 */
public class CommandInitializeApplication implements ServiceCommand {

    private final boolean loadRecommendations;
    private final String clientType;

    /**
     * Leaves clientType null.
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

        if (BrandHelper.isTolino()) {
            // check if the network is available
            if (!NetworkUtils.hasNetworkConnection(Globals.getApplicationContext(), true)) {
                throw new BackendNoNetworkException();
            }

            // Add the correct time like a SNTP Client
            loadTimeFromServer();

            if(loadRecommendations) {
                executeRecommendation();
            }
        }
    }

    private void executeRecommendation() throws BackendException {
        // Uses the shared TokenManager singleton; the argument 10 is passed on as is.
        final ServiceCommand commandRecommendations =
                new CommandGetRecommendationsForPublishing(TokenManager.getInstance(), 10);
        commandRecommendations.execute();
    }

    @Override
    public String getUniqueIdentifier() {
        return CommandInitializeApplication.class.getSimpleName();
    }

    private void loadResellerConfiguration() throws BackendUnauthorizedException, BackendException {
        CommandGetResellerConfiguration commandGetResellerConfiguration =
                new CommandGetResellerConfiguration();

        commandGetResellerConfiguration.execute();
    }

    private void loadTimeFromServer() throws BackendException {

        // CommandGetServerTime sets this preference only after the clock was actually set, so a
        // failed attempt is repeated on the next execute.
        if (!ApplicationPreferencesManager.getInstance().getPrefIsServerTimeRequested()) {
            final CommandGetServerTime command = new CommandGetServerTime();
            command.execute();
        }
    }
}
