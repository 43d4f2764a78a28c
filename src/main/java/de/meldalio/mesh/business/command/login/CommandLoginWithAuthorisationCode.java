/*
 * Exchanges an authorisation code for an OAuth token pair through LoginFacade and stores both
 * tokens in the shared TokenManager singleton. An unauthorized OAuth failure becomes
 * BackendUnauthorizedException, any other OAuth failure is wrapped in BackendException, and in
 * both cases TokenManager is left unchanged.
 */
package de.meldalio.mesh.business.command.login;

import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.configuration.providers.AuthorisationEnvironmentProvider;

import de.meldalio.mesh.business.TokenManager;
import de.meldalio.oauth2.BeanToken;
import de.meldalio.oauth2.LoginFacade;
import de.meldalio.oauth2.exception.OAuthException;
import de.meldalio.oauth2.exception.OAuthUnauthorizedException;

public class CommandLoginWithAuthorisationCode implements ServiceCommand {

	private final String authorisationCode;

	public CommandLoginWithAuthorisationCode(String authorisationCode) {
		this.authorisationCode = authorisationCode;
	}

	@Override
	public void cleanupAndClose() {}

	@Override
	public void execute() throws BackendException, BackendUnauthorizedException {
		BeanToken beanToken;
		try {
			beanToken = LoginFacade.loginWithAuthorisationCode(new AuthorisationEnvironmentProvider(),
					authorisationCode);
			Logger.d("beantoken received");
		} catch (OAuthUnauthorizedException e) {
			throw new BackendUnauthorizedException();
		} catch (OAuthException e) {
			throw new BackendException(e);
		}

		String accessToken = beanToken.getAccessToken();
		String refreshToken = beanToken.getRefreshToken();

		// Tokens are stored only after the exchange has succeeded.
		TokenManager tokenManager = TokenManager.getInstance();
		tokenManager.onReceiveAccessToken(accessToken);
		tokenManager.setRefreshToken(refreshToken);
	}

	@Override
	public String getUniqueIdentifier() {
		// Every instance returns the class name, so ServiceHelper tracks all logins of this kind
		// under one request entry, whatever their codes.
		return CommandLoginWithAuthorisationCode.class.getName();
	}

}
