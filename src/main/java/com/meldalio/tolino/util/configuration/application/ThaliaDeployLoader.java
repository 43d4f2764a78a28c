/*
 * Fills the caller's property map from two bundled asset property files chosen by the country
 * stored in the application preferences. For Germany, Austria or Switzerland it loads that
 * country's app_properties file and then its app_env_properties file into one Properties object.
 * It then copies every AppPropertyConstants value that is non-empty. The destination is written
 * only after every constant has been checked, so an unknown country, an I/O failure or a missing
 * mandatory value leaves it unchanged.
 */
package com.meldalio.tolino.util.configuration.application;

import android.content.Context;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.configuration.common.PropertyLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ThaliaDeployLoader implements PropertyLoader<AppPropertyConstants> {

    private Context mContext;

    public ThaliaDeployLoader(Context context) {
        mContext = context;
    }

    @Override
    public boolean populateMap(Map<AppPropertyConstants, String> destination) {
        Map<AppPropertyConstants, String> tempDestination = new HashMap<AppPropertyConstants, String>();

        InputStream appPropertyStream  = null;
        InputStream oauthPropertyStream  = null;

        // thaliaPropertiesTemp ends up holding the merged result; thaliaPropertieslocal only
        // stages the env file so that it can be laid over the app file.
        Properties thaliaPropertiesTemp = new Properties();
        Properties thaliaPropertieslocal = new Properties();

        try {


            String lang = ApplicationPreferencesManager.getInstance().getPrefCountrySelection() ;


            if (lang.equalsIgnoreCase(ApplicationPreferencesManager.PREFS_COUNTY_SELECTION_GERMANY)) {
                Logger.i("#####  >apppref>" + ApplicationPreferencesManager.getInstance().getPrefCountrySelection());
                oauthPropertyStream = mContext.getAssets().open("app_env_properties_de");
                appPropertyStream = mContext.getAssets().open("app_properties_de");
                Logger.d("app_env_properties_de :: "+thaliaPropertiesTemp.getProperty(AppPropertyConstants.SHOP_BASE.name()));

                thaliaPropertiesTemp.load(appPropertyStream);
                thaliaPropertieslocal.load(oauthPropertyStream);
                // putAll runs after both loads, so on a duplicate key the env file's value
                // replaces the app file's.
                thaliaPropertiesTemp.putAll(thaliaPropertieslocal);

            }
            else if (lang.equalsIgnoreCase(ApplicationPreferencesManager.PREFS_COUNTY_SELECTION_AUSTRIA)) {
                Logger.i("#####  >apppref>" + ApplicationPreferencesManager.getInstance().getPrefCountrySelection());
                oauthPropertyStream = mContext.getAssets().open("app_env_properties_at");
                appPropertyStream = mContext.getAssets().open("app_properties_at");
                Logger.d("app_env_properties_at :: "+thaliaPropertiesTemp.getProperty(AppPropertyConstants.SHOP_BASE.name()));

                thaliaPropertiesTemp.load(appPropertyStream);
                thaliaPropertieslocal.load(oauthPropertyStream);
                thaliaPropertiesTemp.putAll(thaliaPropertieslocal);

            }
            else if (lang.equalsIgnoreCase(ApplicationPreferencesManager.PREFS_COUNTY_SELECTION_SWISS)) {
                Logger.i("#####  >apppref>" + ApplicationPreferencesManager.getInstance().getPrefCountrySelection());
                oauthPropertyStream = mContext.getAssets().open("app_env_properties_ch");
                appPropertyStream = mContext.getAssets().open("app_properties_ch");
                Logger.d("app_env_properties_ch :: "+thaliaPropertiesTemp.getProperty(AppPropertyConstants.SHOP_BASE.name()));

                thaliaPropertiesTemp.load(appPropertyStream);
                thaliaPropertieslocal.load(oauthPropertyStream);
                thaliaPropertiesTemp.putAll(thaliaPropertieslocal);

            }
            else {
                Logger.d("lang = "+lang);
                // An unrecognised country returns false before any asset is opened; the finally
                // block still runs, with both streams null.
                return false;
            }
        } catch (IOException e) {
            // Failure to open or read either asset returns false; if the second open fails, the
            // first stream is still closed in finally.
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(appPropertyStream);
            closeQuietly(oauthPropertyStream);
        }

        AppPropertyConstants[] propertyKeys = AppPropertyConstants.values();
        for (AppPropertyConstants key : propertyKeys) {
            String retrievedValue = thaliaPropertiesTemp.getProperty(key.name());
            // An empty value counts as missing. A missing mandatory constant throws
            // IllegalStateException, which is not caught and aborts before the destination is
            // written; a missing optional one is simply left out.
            if (retrievedValue == null || retrievedValue.length() == 0) {
                if (key.isMandatoryPartner()) {
                    throw new IllegalStateException("required parameter " + key.name() + " is missing");
                }
            }else{
                tempDestination.put(key, retrievedValue);
            }
        }

        destination.putAll(tempDestination);
        return true;
    }

    /**
     * Close errors are printed, not thrown, so closing in finally cannot replace the method's
     * result with an exception.
     */
    private static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
