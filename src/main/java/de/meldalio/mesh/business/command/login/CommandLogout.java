/*
 * Logs the user out in three steps: it revokes the stored refresh token at the server if one
 * exists, deletes book cloud data by running that command inline on the current thread, and then
 * clears the local auth tokens.
 */
package de.meldalio.mesh.business.command.login;

import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.configuration.providers.AuthorisationEnvironmentProvider;

import de.meldalio.mesh.business.TokenManager;
import de.meldalio.mesh.business.command.backend.CommandDeleteBookCloudData;
import de.meldalio.oauth2.LoginFacade;

public class CommandLogout implements ServiceCommand {

	@Override
	public void cleanupAndClose() {}

	@Override
	public void execute() throws BackendException {
		TokenManager tokenManager = TokenManager.getInstance();

		if (tokenManager.hasRefreshToken()) {
			String refreshToken = tokenManager.getRefreshToken();
			try {
				LoginFacade.logout(new AuthorisationEnvironmentProvider(), refreshToken);
			} catch (Exception e) {
				Logger.e("", e);
			}
		}

		try{
			CommandDeleteBookCloudData deleteBookCloudData = new CommandDeleteBookCloudData();
			deleteBookCloudData.execute();
		} catch (Exception e) {
			Logger.e("", e);
		}

		// Runs last, whatever happened in the two steps above, so the local tokens are cleared
		// even when server logout or cloud-data deletion fails.
		tokenManager.deleteAuthTokensOnly();
	}

	@Override
	public String getUniqueIdentifier() {
		return CommandLogout.class.getName();
	}

}
