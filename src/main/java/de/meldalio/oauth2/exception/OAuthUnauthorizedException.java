package de.meldalio.oauth2.exception;

/**
 * <UnauthorizedException> is thrown when the status code 401 or 403 is
 * returned as result. The <getHttpReturnCode()> method should be used to get
 * to know which code was returned exactly.
 */
public class OAuthUnauthorizedException extends OAuthException {

	private static final long serialVersionUID = 1L;
	/**
	 * Kept here instead of being passed to the superclass. getMessage returns this field, so the
	 * no-argument constructor yields an empty message.
	 */
	private String message = "";
	/**
	 * Stays -1 unless the (String, int) constructor is used.
	 */
	private int httpReturnCode = -1;
	
	public OAuthUnauthorizedException() {
		super();
	}
	
	public OAuthUnauthorizedException(String detailMessage) {
		super();
		this.message = detailMessage;
	}

	public OAuthUnauthorizedException(String detailMessage, int httpReturnCode) {
		this(detailMessage);
		this.httpReturnCode = httpReturnCode;
	}
	
	/**
	 * Get the returned http error code.
	 * 401 or 403.
	 * 
	 * @return Http code.
	 */
	public int getHttpReturnCode() {
		return this.httpReturnCode;
	}
	
	@Override
	public String getMessage() {
		return message;
	}
}
