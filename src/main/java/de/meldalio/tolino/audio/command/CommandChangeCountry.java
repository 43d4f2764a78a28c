/*
 * Switches the app to a newly selected country. It first deletes the user's data through
 * CommandDeleteUserData and removes every stored last-modified timestamp, then requests the
 * reseller configuration again.
 */
package de.meldalio.tolino.audio.command;

import com.meldalio.annotations.NonNull;
import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.util.TolinoLastModifiedTimestampManager;

import de.meldalio.mesh.business.command.local.CommandDeleteUserData;
import de.meldalio.tolino.audio.ui.listener.LocalContentEventListener;

public class CommandChangeCountry implements ServiceCommand {

	private static final String LOG_TAG = CommandChangeCountry.class.getSimpleName();

	@Override
	public void cleanupAndClose() {

	}

	@Override
	public void execute() throws BackendException, BackendUnauthorizedException {
		// The order matters: the reseller request reads its timestamp from the same manager that
		// was just cleared, so it does not reuse the previous configuration's timestamp. If the
		// delete throws, the reseller configuration is never requested.
		executeDeleteUserData();
		executeResellerConfig();
	}

	private void executeDeleteUserData() throws BackendException {
		final ServiceCommand command = new CommandDeleteUserData(TokenManager.getInstance(), false,
				new LocalContentEventListener());
		command.execute();
		TolinoLastModifiedTimestampManager.removeAllTimestamps();

	}

	private void executeResellerConfig() throws BackendException {
		final ServiceCommand commandGetResellerConfiguration = new CommandGetResellerConfiguration();
		commandGetResellerConfiguration.execute();
	}

	@NonNull
	@Override
	public String getUniqueIdentifier() {
		return LOG_TAG;
	}

}
