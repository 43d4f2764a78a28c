package com.meldalio.tolino.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * provides utility methods used during initialization process
 *
 */
public class InitUtils {

    public static final String RECENTS_PACKAGE = "com.meldalio.tolino.recents";
    public static final String BOOKS_PACKAGE = "com.meldalio.tolino.android";
    public static final String AUDIO_PACKAGE = "de.meldalio.tolino.audio";
    public static final String VIDEO_PACKAGE = "de.meldalio.tolino.video";

    /**
     * Checks if the recents app and the audio, books and video apps are installed and all share the same version code.
     *
     * @param ctx context
     * @return boolean indicating if the device is completely set up
     */
    public static boolean checkClientCompletelyUpdated(Context ctx) {

        // Recents is the reference version. Each listed app must be installed with exactly its
        // versionCode. A missing recents app also yields false.
        String[] packageNamesToCheck = {AUDIO_PACKAGE, BOOKS_PACKAGE, VIDEO_PACKAGE};
        try {
            PackageInfo recentsPackageInfo = ctx.getPackageManager().getPackageInfo(RECENTS_PACKAGE, 0);
            for (String packageName : packageNamesToCheck) {
                try {

                    Log.d(InitUtils.class.getSimpleName(), " packageName=" + packageName);
                    PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(packageName, 0);
                    Log.d(InitUtils.class.getSimpleName(), "audioPackageInfo.versionName=" + packageInfo.versionName);
                    // Equality, not ordering: an app that is newer than recents fails the check as
                    // well.
                    if (recentsPackageInfo.versionCode != packageInfo.versionCode) {
                        Log.d(InitUtils.class.getSimpleName(), " packageInfo.versionName of " + packageName + "(" + packageInfo.versionCode + ")!=" + recentsPackageInfo.versionCode + "of recents");
                        return false;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.d(InitUtils.class.getSimpleName(), " packageName NameNotFoundException NOT INSTALLED at all>>>" + packageName);
                    // Stops at the first missing app; the remaining ones are not checked.
                    return false;
                }
            }
            return true;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Checks that the recents app is installed and its version code is not lower than the one of the provided package name <code>myPackage</code>.
     *
     * @param ctx       context
     * @param myPackage the name of app other than recents
     * @return true if recents is installed with at least the version code of <code>myPackage</code>
     */

    public static boolean isRecentWithSameVersionNumber(Context ctx, String myPackage) {

        String[] packageNamesToCheck = {RECENTS_PACKAGE};

        try {
            // If myPackage itself is not installed, the outer catch makes the result false.
            PackageInfo myPackageInfo = ctx.getPackageManager().getPackageInfo(myPackage, 0);
            int myVersionCode = myPackageInfo.versionCode;

            for (String packageName : packageNamesToCheck) {
                try {

                    Log.e(InitUtils.class.getSimpleName(), " packageName=" + packageName);
                    PackageInfo theOtherPackageInfo = ctx.getPackageManager().getPackageInfo(packageName, 0);
                    Log.e(InitUtils.class.getSimpleName(), "audioPackageInfo.versionCode=" + theOtherPackageInfo.versionCode);
                    // Passes when recents is equal or newer. With myPackage at 120, recents 121
                    // gives true; with myPackage at 122, recents 121 gives false.
                    if (myVersionCode > theOtherPackageInfo.versionCode) {
                        Log.e(InitUtils.class.getSimpleName(), " packageInfo.versionCode of " + packageName + "(" + theOtherPackageInfo.versionCode + ")!=" + myVersionCode + "of " + myPackage);
                        return false;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(InitUtils.class.getSimpleName(), " packageName NameNotFoundException NOT INSTALLED at all>>>" + packageName);
                    return false;
                }
            }
            return true;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
