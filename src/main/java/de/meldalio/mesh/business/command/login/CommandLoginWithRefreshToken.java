/*
 * Renews the token pair using the refresh token held in TokenManager and writes the new access and
 * refresh tokens back. Without a stored refresh token it fails at once; every OAuth failure during
 * renewal is also reported as BackendUnauthorizedException, including failures that are not
 * authorisation errors.
 */
package de.meldalio.mesh.business.command.login;

import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.tolino.util.configuration.providers.AuthorisationEnvironmentProvider;

import de.meldalio.mesh.business.TokenManager;
import de.meldalio.oauth2.BeanToken;
import de.meldalio.oauth2.LoginFacade;
import de.meldalio.oauth2.exception.OAuthException;

public class CommandLoginWithRefreshToken implements ServiceCommand {

	@Override
	public void cleanupAndClose() {}

	@Override
	public void execute() throws BackendException {

		// Checked before calling the server, so no network call is made when there is nothing to
		// renew.
		if (!TokenManager.getInstance().hasRefreshToken()) {
			throw new BackendUnauthorizedException("refresh token expected");
		}

		BeanToken beanToken;
		try {
			beanToken = LoginFacade.loginWithRefreshToken(new AuthorisationEnvironmentProvider(), TokenManager.getInstance().getRefreshToken());
		} catch (OAuthException e) {
			// The cause is dropped, and any OAuthException is treated as unauthorized.
			throw new BackendUnauthorizedException();
		}

		String accessToken = beanToken.getAccessToken();
		String refreshToken = beanToken.getRefreshToken();

		TokenManager tokenManager = TokenManager.getInstance();
		tokenManager.onReceiveAccessToken(accessToken);
		// The refresh token returned by the server replaces the stored one.
		tokenManager.setRefreshToken(refreshToken);
	}

	@Override
	public String getUniqueIdentifier() {
		return CommandLoginWithRefreshToken.class.getName();
	}

}
