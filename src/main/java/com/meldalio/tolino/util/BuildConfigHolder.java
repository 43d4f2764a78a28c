/*
 * Holds build settings as mutable static fields that other code reads and assigns at run time,
 * such as BrandHelper reading BRANDING.
 */
package com.meldalio.tolino.util;

public class BuildConfigHolder {
    public static String ENVIRONMENT;
    public static String BRANDING;
    public static String VERSIONNAME;
    public static String RESELLER_ID;
    public static boolean DEBUG;
    public static boolean ORC_USING;
    public static String ORC_JSON;
    public static String ORC_URL;
    public static String ORC_APPLANG_DEFAULT;
    public static String VERSION;
    public static String TAG;

    static {
        // Only these four get defaults; the other String fields stay null and DEBUG stays false
        // until assigned.
        ORC_USING = false;
        ORC_APPLANG_DEFAULT = "DE";
        VERSION = "";
        TAG = "";
    }
}
