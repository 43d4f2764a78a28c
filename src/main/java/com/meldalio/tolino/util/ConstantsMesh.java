package com.meldalio.tolino.util;

/**
 * SHAREDPREFSTOLINO names the preferences file, so renaming it leaves previously stored values
 * unread.
 */
public class ConstantsMesh {

    /**
     * The name of the default shared preferences file for the Tolino Reader.
     */
    public static final String SHAREDPREFSTOLINO = "com.meldalio.tolino.app.PREF";

    /**
     * Indicates that a value for a system property is unknown. This should only occur, when the
     * property could not be determined due to an error.
     */
    public static final String SYSTEM_PROPERTY_UNKNOWN = "unknown";

}
