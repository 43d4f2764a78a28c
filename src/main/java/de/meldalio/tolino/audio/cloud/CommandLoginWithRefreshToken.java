/*
 * Renews the session by sending the stored refresh token through LoginFacade and writing the
 * returned access and refresh tokens back to the TokenManager singleton. Unlike the
 * authorisation-code login, a missing refresh token and any OAuthException both end as
 * BackendUnauthorizedException, and the tokens are not stored in the account.
 */
package de.meldalio.tolino.audio.cloud;

import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.util.configuration.providers.AuthorisationEnvironmentProvider;

import de.meldalio.oauth2.BeanToken;
import de.meldalio.oauth2.LoginFacade;
import de.meldalio.oauth2.exception.OAuthException;

public class CommandLoginWithRefreshToken implements ServiceCommand {

	@Override
	public void cleanupAndClose() {
	}

	@Override
	public void execute() throws BackendException {
		// Checked before the network call, so a missing token fails at once without sending a
		// request.
		if(!TokenManager.getInstance().hasRefreshToken()){
			throw new BackendUnauthorizedException("refresh token expected");
		}
		BeanToken beanToken;
		try {
			beanToken = LoginFacade.loginWithRefreshToken(new AuthorisationEnvironmentProvider(), TokenManager.getInstance().getRefreshToken(false));
		}catch (OAuthException e) {
			// Every OAuth failure is reported as unauthorized here, not only an explicit
			// rejection.
			throw new BackendUnauthorizedException();
		}
		final String accessToken = beanToken.getAccessToken();
		final String refreshToken = beanToken.getRefreshToken();
		TokenManager tokenManager = TokenManager.getInstance();
		tokenManager.onReceiveAccessToken(accessToken);
		// The refresh token from the response is set after the access token, in the same order as
		// the authorisation-code login.
		tokenManager.setRefreshToken(refreshToken);
	}

	@Override
	public String getUniqueIdentifier() {
		return CommandLoginWithRefreshToken.class.getName();
	}
}
