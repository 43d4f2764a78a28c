package com.meldalio.commons.commands;

/**
 * Header names and values for backend requests. The first group are standard HTTP headers and the
 * second are backend-specific keys. HEADER_VALUE_AUTH_BASIC ends in a space, so credentials are
 * appended straight after it. HEADER_KEY_STSTOKEN and HEADER_KEY_AUTH_TOKEN hold the same string
 * and so name one header. As interface fields, all of these are constants, and implementing
 * classes can use them unqualified.
 */
public interface HttpHeaderKeys {

    /* Common keys */
    /**
     * The Key of the content type element
     */
    public static final String HEADER_KEY_CONTENT_TYPE = "Content-Type";

    /**
     * The Key of the accept encoding element
     */
    public static final String HEADER_KEY_ACCEPT_ENCODING = "Accept-Encoding";

    /**
     * The key of the user agent element
     */
    public static final String HEADER_KEY_USER_AGENT = "User-Agent";

    /**
     * The key of the Accept element
     */
    public static final String HEADER_KEY_FORMAT = "Accept";

    /**
     * The value for GZIP
     */
    public static final String HEADER_VALUE_GZIP = "gzip";

    /**
     * The default value for header element format
     */
    public static final String HEADER_VALUE_FORMAT_JSON = "application/json; charset=UTF-8";

    /* Backend specific important keys */

    /**
     * The device ID
     */
    public static final String HEADER_KEY_DEVICE_ID = "device_id";

    /**
     * The client version
     */
    public static final String HEADER_KEY_CLIENT_VERSION = "client_version";

    /**
     * The client type
     */
    public static final String HEADER_KEY_CLIENT_TYPE = "client_type";

    /**
     * The Hardware ID
     */
    public static final String HEADER_KEY_HARDWARE_ID = "hardware_id";

    /**
     * The Mandator ID
     */
    public static final String HEADER_KEY_MANDATOR_ID = "m_id";

    /**
     * The key of the authentication element
     */
    public static final String HEADER_KEY_AUTH = "Authorization";

    /**
     * The default auth value for basic auth
     */
    public static final String HEADER_VALUE_AUTH_BASIC = "Basic ";

    /**
     * The STS Token
     */
    public static final String HEADER_KEY_STSTOKEN = "t_auth_token";

    /**
     * The authentication token.
     */
    public static final String HEADER_KEY_AUTH_TOKEN = "t_auth_token";

    /**
     * The "if modified since" header
     */
    public static final String HEADER_KEY_IF_MODIFIED_SINCE = "ifmodifiedsince";

    /**
     * The response timestamp header key
     */
    public static final String HEADER_KEY_RESPONSE_TIMESTAMP = "response_timestamp";
    
    /**
     * The reseller id
     */
    public static final String HEADER_KEY_RESELLER_ID = "reseller_id";

    /**
     * The default value for the {@link #HEADER_KEY_CONTENT_TYPE} for the Oauth response.
     */
    public static final String HEADER_VALUE_CONTENT_TYPE_OAUTH = "application/x-www-form-urlencoded";

}
