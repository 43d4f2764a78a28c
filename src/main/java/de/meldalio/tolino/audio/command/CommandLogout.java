/*
 * Logs the user out. If a refresh token exists, it is revoked through LoginFacade. The local
 * content for the given location and the audiobook last-update time are then cleared, cloud book
 * data is removed with CommandDeleteBookCloudData, and finally the auth tokens are deleted. Errors
 * from the revocation call and from the cleanup block are only logged, so execution still reaches
 * the token deletion.
 */
package de.meldalio.tolino.audio.command;

import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.util.configuration.providers.AuthorisationEnvironmentProvider;

import de.meldalio.oauth2.LoginFacade;
import de.meldalio.tolino.audio.common.persistence.LocalContentFacade;
import de.meldalio.tolino.audio.common.persistence.beans.LocalContentLocation;
import de.meldalio.tolino.audio.util.AudioSharedPrefsHelper;

public class CommandLogout implements ServiceCommand {

	@Override
	public void cleanupAndClose() {

	}

	@Override
	public void execute() throws BackendException {
		final TokenManager tokenManager = TokenManager.getInstance();
		if (tokenManager.hasRefreshToken()) {
			final String refreshToken = tokenManager.getRefreshToken(false);
			try {
				LoginFacade.logout(new AuthorisationEnvironmentProvider(), refreshToken);
			} catch (Exception e) {
				Logger.e("", e);
			}
		}
		try {
			LocalContentFacade.deleteAllForContentLocation(LocalContentLocation.THALIA);
			// Setting the audiobook last-update time to 0 resets it for the next sync.
			AudioSharedPrefsHelper.setAudiobookLastUpdate(0L);
			final CommandDeleteBookCloudData deleteBookCloudData = new CommandDeleteBookCloudData();
			deleteBookCloudData.execute();
		} catch (Exception e) {
			Logger.e("", e);
		}
		// The tokens are removed last, after the refresh token has been used for the logout call.
		tokenManager.deleteAuthTokensOnly();
	}

	@Override
	public String getUniqueIdentifier() {
		return CommandLogout.class.getName();
	}
}
