/*
 * Parses the reseller configuration JSON string and feeds it to two consumers: the flat string map
 * held by the content provider, and the property map passed in by the caller. populateMap first
 * requires the document to have a "config" object, then builds the provider map via
 * extractOneResellerConfigPairs and hands it to OneResellerConfigProvider.setConfigDataMap. Only
 * afterwards does it add to the destination those AppPropertyConstants values that differ from the
 * current ApplicationProperties. A JSON parse failure leaves the destination untouched and makes
 * populateMap return false.
 */
package com.meldalio.tolino.util.configuration.application;

import android.text.TextUtils;

import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.BuildConfigHolder;
import com.meldalio.tolino.util.configuration.common.PropertyLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
  * Loads the orc configuration into the internal {@link OneResellerConfigProvider}<br/>
  * and additionally puts the changed values into the map of the "old" ApplicationProperties
  * (via the existing {@link PropertyLoader} mechanism)<br/>
  *
  */
public class OneResellerConfigLoader implements PropertyLoader<AppPropertyConstants> {

    /**
     * Raw JSON text from the backend; when it is null, populateMap does nothing and returns false.
     */
    private final String mResellerConfigurationJson;

    public OneResellerConfigLoader(String resellerConfigurationJson) {
        mResellerConfigurationJson = resellerConfigurationJson;
    }


    /**
     * Returns true only when the JSON parsed and the destination was updated. The method is
     * synchronized on this loader, so concurrent calls on one instance do not interleave; the
     * provider map is replaced under the provider's own static lock.
     */
    @Override
    public synchronized boolean populateMap(Map<AppPropertyConstants, String> destination) {
        boolean result = false;
        Map<AppPropertyConstants, String> tempDestination = new HashMap<AppPropertyConstants, String>();

        if (mResellerConfigurationJson != null) {
            try {
                JSONObject resellerConfigJsonObject = new JSONObject(mResellerConfigurationJson);

                // The result is discarded: getJSONObject throws JSONException when "config" is
                // missing or not an object, which aborts before the provider map or the
                // destination is touched.
                resellerConfigJsonObject.getJSONObject(OneResellerConfigContract.ORC_JSON_CONFIG_KEY);
                HashMap<String, String> oneResellerConfigMap = extractOneResellerConfigPairs(resellerConfigJsonObject);
                // Merges into the provider's existing map rather than replacing it, so keys from
                // an earlier load that are absent now keep their old values.
                OneResellerConfigProvider.setConfigDataMap(oneResellerConfigMap);


                // now the "old" app properties management
                tempDestination = extractOldAppPropertyPairs(resellerConfigJsonObject);
                // Only changed or newly set values are added; keys not in the result keep whatever
                // the destination already held.
                destination.putAll(tempDestination);
                result = true;
            } catch (JSONException e) {
                // Only JSONException is handled here; runtime exceptions, such as the
                // IllegalStateException from extractOldAppPropertyPairs, reach the caller.
                Logger.e("Unable parse the json string of the reseller configuration. Please check the values in the server-database.");
            }
        }
        return result;
    }

    // backward compatibility method: returns the config values differing from the current ApplicationProperties
    private Map<AppPropertyConstants, String> extractOldAppPropertyPairs(JSONObject resellerConfigJsonObject) throws JSONException {
        // For each AppPropertyConstants constant, the config field with the same name is compared
        // with the value ApplicationProperties currently holds. Example: field present and equal
        // means skipped; field present while the app value is null or different means it goes into
        // the result; field absent means skipped. The backend can therefore set or change
        // properties this way, but not clear them.
        Map<AppPropertyConstants, String> tempAppPropertyMap = new HashMap<AppPropertyConstants, String>();

        // if there is no data of resellerconfiguration - should not happen - this is critical for app
        JSONObject configuration = resellerConfigJsonObject.getJSONObject(OneResellerConfigContract.ORC_JSON_CONFIG_KEY);
        if (configuration == null) {
            throw new IllegalStateException("Reseller configuration is missing, check the configuration on the proxy");
        }
        AppPropertyConstants[] propertyKeys = AppPropertyConstants.values();
        for (AppPropertyConstants key : propertyKeys) {
            // A null fallback turns a missing field into null, which the branch below treats as
            // undefined.
            String retrievedValue = configuration.optString(key.name(), null);

            String inAppValue = ApplicationProperties.getInstance().getProperty(key);
            String inAppValueTEXT = inAppValue;
            if (inAppValue == null)
                inAppValueTEXT = ">>NULL<<";

            Logger.d("key=" + key.name() + " IN APP VALUE=" + inAppValueTEXT);

            if (retrievedValue != null) {

                // contentEquals compares the text exactly, so any difference in case or whitespace
                // counts as a change.
                if (inAppValue != null && inAppValue.contentEquals(retrievedValue)) {
                    Logger.d("SAME key=" + key.name() + ":" + retrievedValue + "   NOT CHANGED");
                } else {
                    Logger.d("CHANGED key=" + key.name() + ":" + retrievedValue + " from " + " OLD VALUE:" + inAppValueTEXT);

                    tempAppPropertyMap.put(key, retrievedValue);
                }


            } else {
                Logger.d("key=" + key.name() + " NOT CHANGED because " + " UNDEFINED " + " in the config JSON ");
            }


        }

        return tempAppPropertyMap;

    }

    //new orc mechanism
    public HashMap<String, String> extractOneResellerConfigPairs(JSONObject resellerConfigJsonObject) throws JSONException {

        {
            // Entries are written in three passes: top-level fields, then the config object, then
            // the language-specific array. The later passes use prefixed keys, so their entries
            // sit beside the bare top-level names.
            HashMap<String, String> configMap = new HashMap<String, String>();

            // now reading out all global orc config values
            JSONObject configuration = resellerConfigJsonObject.optJSONObject(OneResellerConfigContract.ORC_JSON_CONFIG_KEY);
            // Without a config object the method returns an empty map; populateMap has already
            // required that object, so this matters only for other callers of this public method.
            if (configuration != null) {
                // General key-values pairs
                Iterator<String> pairsItertor = resellerConfigJsonObject.keys();
                // Top-level fields go in under their bare names, e.g. "lastModified"; a
                // JSONException from getString here ends the method without a result.
                while (pairsItertor.hasNext()) {
                    String key = pairsItertor.next();
                    configMap.put(key, resellerConfigJsonObject.getString(key));
                }
                //setting config values specified via ORC_JSON_CONFIG_KEY
                pairsItertor = configuration.keys();
                while (pairsItertor.hasNext()) {
                    String key = pairsItertor.next();
                    // Empty field names are skipped; a field "URL_SHARE" becomes
                    // "config.URL_SHARE", the value of ORC_CONFIG_URL_SHARE.
                    if (key != null && key.length() > 0) {
                        // putting entry via OneResellerConfig APIs to know that it starts "config."
                        configMap.put(OneResellerConfigContract.ORC_JSON_CONFIG_KEY + OneResellerConfigContract.DOT + key, configuration.getString(key));
                    }
                }

                JSONArray languageArray = resellerConfigJsonObject.optJSONArray(OneResellerConfigContract.ORC_JSON_CONFIG_LANGUAGE_SPECIFIC_KEY);
                if (languageArray != null) {
                    // Failures inside the language loop are logged and swallowed. The global
                    // entries already in the map are still returned, along with any language
                    // entries written before the failure.
                    try {
                        for (int langIdx = 0; langIdx < languageArray.length(); langIdx++) {
                            JSONObject languageSpecificObject = languageArray.optJSONObject(langIdx);
                            if (languageSpecificObject != null) {
                                // optString yields "" for a missing language, which the emptiness
                                // check below skips; upper-casing makes "de" and "DE" produce the
                                // same key segment.
                                String langKeyString = languageSpecificObject.optString(OneResellerConfigContract.ORC_JSON_LANGUAGE_KEY).toUpperCase();
                                if (!TextUtils.isEmpty(langKeyString)) {
                                    JSONObject languageConfig = languageSpecificObject.optJSONObject(OneResellerConfigContract.ORC_JSON_LANGUAGE_CONFIG_KEY);

                                    if (languageConfig != null) {
                                        pairsItertor = languageConfig.keys();
                                        while (pairsItertor.hasNext()) {
                                            String key = pairsItertor.next();
                                            if (key != null && key.length() > 0) {
                                                // putting entry via OneResellerConfig APIs to
                                                // know that it starts "configLanguageSpecific"
                                                // SEPARATOR LANGUAGE-KEY SEPARATOR PROPERTY-KEY
                                                configMap.put(
                                                        OneResellerConfigContract.ORC_JSON_CONFIG_LANGUAGE_SPECIFIC_KEY
                                                                + OneResellerConfigContract.DOT + langKeyString + OneResellerConfigContract.DOT + key,
                                                        languageConfig.getString(key));
                                                // When the entry's language equals the build's
                                                // default language (compared in upper case), each
                                                // value is also stored with an empty language
                                                // segment. Example: default "de", entry language
                                                // "de" and field "X" give both
                                                // "configLanguageSpecific.DE.X" and
                                                // "configLanguageSpecific..X".
                                                if (!TextUtils.isEmpty(BuildConfigHolder.ORC_APPLANG_DEFAULT)
                                                        && BuildConfigHolder.ORC_APPLANG_DEFAULT.toUpperCase().contentEquals(langKeyString)) {
                                                    // putting entry via OneResellerConfig APIs to
                                                    // know that it starts "configLanguageSpecific"
                                                    // SEPARATOR PROPERTY-KEY
                                                    configMap.put(
                                                            OneResellerConfigContract.ORC_JSON_CONFIG_LANGUAGE_SPECIFIC_KEY + OneResellerConfigContract.DOT
                                                                    + OneResellerConfigContract.DOT + key, languageConfig.getString(key));

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.e("extractOneResellerConfigPairs " + e.getMessage());
                    }
                }
            }
            return configMap;
        }
    }
}
