/*
 * Collects the action strings and extra keys that app components share, so the sending side and
 * the receiving side of an intent read the same constants. Each action sits next to the keys that
 * travel with it, and every value is a plain string matched exactly.
 */
package de.meldalio.mesh.types;

/**
 * Intent actions and extra keys used for communication between app components
 */
public class AppCommunicationTypes {

    // reseller config
    public static final String RESELLER_CONFIG_SAVE_ACTION =
            "com.meldalio.tolino.startupwizard.RESELLER_CONFIG_SAVE";

    public static final String RESELLER_CONFIG_KEY =
            "com.meldalio.tolino.startupwizard.RESELLER_CONFIG_KEY";

    // country chosen action and key
    public static final String COUNTRY_CHOSEN_ACTION =
            "com.meldalio.tolino.startupwizard.COUNTRY_CHOSEN";
    public static final String COUNTRY_STRING_KEY =
            "com.meldalio.tolino.startupwizard.COUNTRY_STRING";

    // update status action and intent keys
    public static final String UPDATE_STATUS_ACTION =
            "com.meldalio.tolino.startupwizard.UPDATE_STATUS_ACTION";
    /**
     * A receiver must read these extras with the identical key string; a change here has to reach
     * both sides, or the extra reads as absent.
     */
    public static final String UPDATE_AVAILABLE_KEY =
            "com.meldalio.tolino.startupwizard.UPDATE_AVAILABLE_KEY";
    public static final String UPDATE_OPTIONAL_KEY =
            "com.meldalio.tolino.startupwizard.UPDATE_OPTIONAL_KEY";
    public static final String UPDATE_URL_KEY =
            "com.meldalio.tolino.startupwizard.UPDATE_URL_KEY";
    public static final String UPDATE_VERSION_NAME_KEY =
            "com.meldalio.tolino.startupwizard.UPDATE_VERSION_NAME_KEY";
}
