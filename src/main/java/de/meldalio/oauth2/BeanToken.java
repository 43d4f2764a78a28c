/*
 * Serializable holder for an OAuth access token and refresh token; both stay null until set.
 */
package de.meldalio.oauth2;

import java.io.Serializable;

/**
 * The access and refresh token of one OAuth token response.
 */
public class BeanToken implements Serializable {

	/**
	 * A fixed serial version keeps serialized instances readable while the class shape is
	 * unchanged.
	 */
	private static final long serialVersionUID = -1620947212377440527L;

	private String accessToken;
	private String refreshToken;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

}
