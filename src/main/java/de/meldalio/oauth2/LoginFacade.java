package de.meldalio.oauth2;

import com.meldalio.commons.interfaces.AuthorisationEnvironment;

import de.meldalio.oauth2.exception.OAuthException;
import de.meldalio.oauth2.exception.OAuthUnauthorizedException;
import de.meldalio.oauth2.http.ConnectorOAuth;
import de.meldalio.oauth2.utils.JsonParser;

public class LoginFacade {

	private static final String TAG = LoginFacade.class.getSimpleName();

	/**
	 * @param authorisationEnvironment
	 * @param authorisationCode
	 * @return the access and refresh token from the response
	 * @throws OAuthException
	 */
	public static BeanToken loginWithAuthorisationCode(AuthorisationEnvironment authorisationEnvironment, String authorisationCode)
	    throws OAuthException {
		// Access and refresh token are both parsed from the same response body.
		String response = ConnectorOAuth.sendRequestForAccessTokenWithAuthorisationCode(authorisationEnvironment, authorisationCode);
		String accessToken = JsonParser.parseAccessTokenResponse(response);
		String refreshToken = JsonParser.parseRefreshTokenResponse(response);
		BeanToken token = new BeanToken();
		token.setAccessToken(accessToken);
		token.setRefreshToken(refreshToken);
		return token;
	}

	/**
	 * @param authorisationEnvironment
	 * @param refreshToken
	 * @return the access and refresh token from the response
	 * @throws OAuthException
	 */
	public static BeanToken loginWithRefreshToken(AuthorisationEnvironment authorisationEnvironment, String refreshToken) throws OAuthException {
		// A null or empty token fails before any request is sent, as unauthorized rather than as a
		// generic OAuthException.
		if (refreshToken == null || ("").equals(refreshToken)) {
			throw new OAuthUnauthorizedException("refresh token expected");
		}
		String response = ConnectorOAuth.sendRequestForAccessTokenWithRefreshToken(authorisationEnvironment, refreshToken);
		String accessToken = JsonParser.parseAccessTokenResponse(response);
		// The parameter is reassigned, so the returned bean holds the refresh token from the
		// response, not the one passed in.
		refreshToken = JsonParser.parseRefreshTokenResponse(response);
		BeanToken token = new BeanToken();
		token.setAccessToken(accessToken);
		token.setRefreshToken(refreshToken);
		return token;
	}

	/**
	 * @param authorisationEnvironment
	 * @param refreshToken
	 * @return true if a revoke request was sent, false if no refresh token was given
	 * @throws OAuthException
	 */
	public static boolean logout(AuthorisationEnvironment authorisationEnvironment, String refreshToken) throws OAuthException {
		boolean success = false;
		// With a null or empty token no request is made and false is returned.
		if (refreshToken != null && !("").equals(refreshToken)) {
			ConnectorOAuth.sendRequestRevokeRefreshToken(authorisationEnvironment, refreshToken);
			// True only means the revoke call returned without throwing.
			success = true;
		}
		return success;
	}

}
