package com.meldalio.commons.interfaces;

/** Url Scheme definition to distinguish between application hyperlinks and browser hyperlinks */
public interface ApplicationUrlTypes {

    /**
     * Several actions exist once per prefix; URL_OPEN_LIBRARY and URL_OPEN_LIBRARY_EPUBLISHING
     * differ only in the scheme.
     */
    public static final String URL_PREFIX_DTTOLINO = "dttolinomediatablet://";
    
    public static final String URL_PREFIX_EPUBLISHING = "epublishing://";
    
    public static final String URL_OPEN_LOGIN = URL_PREFIX_DTTOLINO + "requestauth";

    public static final String URL_OPEN_LOGIN_EPUBLISHING = URL_PREFIX_EPUBLISHING + "requestauth";

    public static final String URL_OPEN_BROWSER = URL_PREFIX_DTTOLINO + "openbrowser";

    public static final String URL_OAUTH_LOGIN_REDIRECT = URL_PREFIX_DTTOLINO + "login";

    public static final String URL_OAUTH_LOGIN_CHANGE_COUNTRY = URL_PREFIX_DTTOLINO + "change_country";

    public static final String URL_OAUTH_LOGIN_START_REGISTRATION = URL_PREFIX_DTTOLINO + "openregistration";

    public static final String URL_OAUTH_LOGIN_START_PASSWORD = URL_PREFIX_DTTOLINO + "openpwreset";

    /**
     * These carry no scheme prefix; they are bare key strings, not URLs.
     */
    public static final String URL_GET_PARAM_LOGIN_FAIL_URL = "loginfailureurl";

    public static final String URL_GET_PARAM_TARGET_URL = "targeturl";

    public static final String URL_GET_PARAM_DELIVERABLE_ID = "deliverableid";

    /**
     * A literal placeholder token whose braces are part of the string.
     */
    public static final String URL_REDIRECT_URI_REPLACE = "{REDIRECT_URI}";

    public static final String URL_REGISTRATION_COMPLETED = URL_PREFIX_DTTOLINO + "registration_completed";

    public static final String URL_GET_PARAM_OAUTH_VALUE_ERROR_SERVER = "server_error";

    public static final String URL_OPEN_LIBRARY = URL_PREFIX_DTTOLINO + "library";
    public static final String URL_OPEN_LIBRARY_EPUBLISHING = URL_PREFIX_EPUBLISHING + "library";

    public static final String URL_OPEN_BOOK = URL_PREFIX_DTTOLINO + "openbook";
    public static final String URL_OPEN_BOOK_EPUBLISHING = URL_PREFIX_EPUBLISHING + "openbook";
    
    public static final String URL_OPEN_EXTRACT = URL_PREFIX_DTTOLINO + "openextract";

    public static final String URL_OPEN_EXTRACT_EPUBLISHING = URL_PREFIX_EPUBLISHING + "openextract";

    public static final String URL_CLOSE_SHOP = URL_PREFIX_DTTOLINO + "closeshop";

    /**
     * The four extract keys below are parameter names, paired by name with URL_OPEN_EXTRACT and
     * its counterpart.
     */
    public static final String URL_GET_PARAM_EXTRACT_DELIVERABLE_ID = "extractdeliverableid";

    public static final String URL_GET_PARAM_EXTRACT_PURCHASE_URL = "extractpurchaseurl";

    public static final String URL_GET_PARAM_EXTRACT_COVER_URL = "extractcoverurl";

    public static final String URL_GET_PARAM_EXTRACT_DOWNLOAD_URL = "extractdownloadurl";

    /**
     * HTTP header names, not URLs.
     */
    public static final String SHOP_HEADER_FORCE_LOGIN = "X-Force-Auth";

    public static final String SHOP_HEADER_ACCESS_TOKEN = "X-Access-Token";

    /**
     * Ends with a slash, so it is a prefix rather than a complete user-agent value.
     */
    public static final String SHOP_USER_AGENT = "DTTolinoMediaTablet/";

}
