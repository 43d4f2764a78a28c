/*
 * Exchanges an authorisation code for an OAuth token pair through LoginFacade. It hands both
 * tokens to the shared TokenManager singleton and also stores them in the account. An unauthorized
 * OAuth failure becomes a BackendUnauthorizedException, and any other OAuthException becomes a
 * BackendException that wraps the cause.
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
import de.meldalio.oauth2.exception.OAuthUnauthorizedException;

public class CommandLoginWithAuthorisationCode implements ServiceCommand {

	/**
	 * Set once at construction and read only by execute; the command keeps no other state.
	 */
	private final String authorisationCode;
	
	public CommandLoginWithAuthorisationCode(String authorisationCode){
		this.authorisationCode = authorisationCode;
	}
	
	@Override
	public void cleanupAndClose() {
	}

	@Override
	public void execute() throws BackendException, BackendUnauthorizedException {
		BeanToken beanToken;
		try {
			beanToken = LoginFacade.loginWithAuthorisationCode(new AuthorisationEnvironmentProvider(), authorisationCode);
		} catch (OAuthUnauthorizedException e) {
			// The OAuth exception is not passed on, so callers see only the unauthorized type
			// without its cause.
			throw new BackendUnauthorizedException();
		} catch (OAuthException e) {
			throw new BackendException(e);
		}
		final String accessToken = beanToken.getAccessToken();
		final String refreshToken = beanToken.getRefreshToken();
		TokenManager tokenManager = TokenManager.getInstance();
		// Both tokens come from the same BeanToken; the access token goes in through
		// onReceiveAccessToken and the refresh token is set directly afterwards.
		tokenManager.onReceiveAccessToken(accessToken);
		tokenManager.setRefreshToken(refreshToken);
		// TokenManager reads the tokens from the account: store them there as the books login does
		com.meldalio.tolino.android.ui.controller.ControllerLogin.storeTokensInAccount(accessToken, refreshToken);
	}

	@Override
	public String getUniqueIdentifier() {
		// The identifier is the class name, so every instance shares it whatever code it carries.
		return CommandLoginWithAuthorisationCode.class.getName();
	}
}
