/*
 * When the brand is Tolino, no reseller config is set yet and a network is available, fetches the
 * list of reseller countries, then one reseller config per country. Once the expected number of
 * configs has arrived, it starts the initialization activity with both maps as extras; otherwise,
 * and on parse or request errors, it broadcasts a retry request to the country chooser. The flow
 * runs onReceive, then GetCountriesAsync, then one GetResellerConfig per country, then
 * ResellerJSONListener callbacks. These pass state through the receiver's fields rather than
 * through return values.
 */
package de.meldalio.tolino.audio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.clientinit.AbstractChoosingFragment.ChoosableItem;
import com.meldalio.tolino.clientinit.NullAuthenticationInterface;
import com.meldalio.tolino.resellerconfig.ResellerConfigHelper;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.UIConstants;

import de.meldalio.mesh.business.command.backend.CommandGetCountries;
import de.meldalio.mesh.business.command.backend.CommandGetResellerJSON;
import de.meldalio.mesh.business.interfaces.ResellerBaseListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryReceiver extends BroadcastReceiver {
    /**
     * Stored by onReceive and used later by the async tasks and listener callbacks to read assets,
     * send broadcasts and start the activity.
     */
    private Context context;
    /**
     * Reassigned to a new list for each language group parsed, so after parsing it holds only the
     * last group's countries.
     */
    List<ChoosableItem> data;
    /**
     * Maps a language code to its list of countries; it is sent whole as an extra to the
     * initialization activity.
     */
    HashMap<String, List<ChoosableItem>> countriesByLanguage = new HashMap<String, List<ChoosableItem>>();
    /**
     * Maps a country code to the raw config string returned for it; its size is compared with the
     * expected country count.
     */
    private HashMap<String, String> resellerConfigsByCountry;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // Fetches only if all three conditions hold; otherwise it falls through to
        // retryResellerConfig, which itself sends nothing unless the brand is Tolino and no config
        // is set.
        if (BrandHelper.isTolino() && !ResellerConfigHelper.isConfigured() && NetworkUtils.hasNetworkConnection(context, true)) {
        	new GetCountriesAsync().execute();
        } else {
            retryResellerConfig();
        }
        // Every onReceive replaces the map. It is created after the task starts, yet before any
        // listener uses it, because config fetches only start from onPostExecute, which runs on
        // the main thread after onReceive returns.
        resellerConfigsByCountry = new HashMap<>();
    }

    public Context getContext() {
        return context;
    }
    
    /**
     * Sends the country-chooser finish broadcast with the retry marker as its brand_name extra. It
     * does nothing when the brand is not Tolino or a reseller config already exists.
     */
    private void retryResellerConfig() {
        if (BrandHelper.isTolino() && !ResellerConfigHelper.isConfigured()) {
            Intent intent = new Intent(UIConstants.BROADCAST_COUNTRY_CHOOSER_FINISH);
            intent.putExtra("brand_name", UIConstants.EXTRA_RETRY_COUNTRY_CHOOSER);
            getContext().sendBroadcast(intent);
        }
    }

    /**
     * Reads the environment_properties asset that holds the service URLs; the stream is closed in
     * finally even if loading fails.
     */
    private static Properties getProperties(Context context) throws IOException {
        InputStream is = context.getAssets().open("environment_properties");
        Properties properties = new Properties();
        try {
            properties.load(is);
        } finally {
            is.close();
        }
        return properties;
    }
    
    class GetCountriesAsync extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, List<ChoosableItem>> thisCountriesByLanguage = new HashMap<String, List<ChoosableItem>>();
            try {
                AuthenticationInterface authenticationInterface = new NullAuthenticationInterface();
                String url = getProperties(getContext()).getProperty("COUNTRIES_URL");
                CommandGetCountries countriesCommand = new CommandGetCountries(authenticationInterface, url);
                countriesCommand.execute();
                String countryResponse = countriesCommand.getResult();
                JSONObject obj = new JSONObject(countryResponse);
                // The response must contain resellerCountryResponse.resellerCountryGroups; a
                // missing key throws a JSONException, which is caught below.
                JSONArray resellerContryGroups = obj.getJSONObject("resellerCountryResponse").getJSONArray("resellerCountryGroups");
                return resellerContryGroups.toString();
            } catch (Exception e) {
                retryResellerConfig();
                Logger.e("Unable to get countries", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String countriesJSONArray) {
            // A null result means the fetch failed and the retry was already sent, so nothing more
            // happens.
            if (countriesJSONArray != null)

                try {
                    JSONArray resellerContryGroups = new JSONArray(countriesJSONArray);

                    String languageCode, countryCode, countryDisplayName, languageName, languageTag;
                    for (int i = 0; i < resellerContryGroups.length(); i++) {
                        JSONObject resellerCountryGroup = resellerContryGroups.getJSONObject(i);
                        languageCode = resellerCountryGroup.getString("languageCode");
                        JSONArray countries = resellerCountryGroup.getJSONArray("resellerCountries");
                        // A new list for each group, filled with one ChoosableItem per country
                        // (display name and country code).
                        data = new ArrayList<>();
                        for (int j = 0; j < countries.length(); j++) {
                            JSONObject country = countries.getJSONObject(j);
                            countryCode = country.getString("countryCode");
                            countryDisplayName = country.getString("country");
                            languageName = country.getString("language");
                            languageTag = country.getString("languageTag");
                            ChoosableItem countryObj = new ChoosableItem(countryDisplayName, countryCode);
                            data.add(countryObj);
                        }
                        // Keyed by language code; a repeated language code replaces the earlier
                        // group's list.
                        countriesByLanguage.put(languageCode, data);
                    }
                    // Launches fetches only for the entries of data, the last group parsed, and
                    // gives each task data.size() as the expected count. For example, with groups
                    // de: [DE, AT] and fr: [FR], one fetch for FR runs with a count of 1.
                    for (ChoosableItem item : data) {
                        String countryCodeToUse = item.value;
                        new GetResellerConfig(data.size()).execute(countryCodeToUse);
                    }
                } catch (JSONException e) {
                    retryResellerConfig();
                }

        }
    }

    class GetResellerConfig extends AsyncTask<String, Void, String> {

        /**
         * The number of configs that must be stored before the initialization activity starts; it
         * is passed on to the listener.
         */
        int noOfCountries;

        public GetResellerConfig(int size) {
            noOfCountries = size;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String url = getProperties(getContext()).getProperty("CONFIG_URL");
                AuthenticationInterface authenticationInterface = new NullAuthenticationInterface();
                // params[0] is the country code. Exceptions here are printed and send the retry
                // broadcast.
                CommandGetResellerJSON resellerConfiguration = new CommandGetResellerJSON(authenticationInterface, url, params[0], new ResellerJSONListener(noOfCountries));
                resellerConfiguration.execute();
                Log.d(CountryReceiver.class.getSimpleName(), " doInBackground in getting reseller config AFTER resellerConfiguration.execute();");
            } catch (IOException e) {
                e.printStackTrace();
                retryResellerConfig();
            } catch (BackendUnauthorizedException e) {
                e.printStackTrace();
                retryResellerConfig();
            } catch (BackendException e) {
                e.printStackTrace();
                retryResellerConfig();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String countriesJSONArray) {
        }
    }

    /**
     * Collects per-country config results and starts the initialization activity once the stored
     * count reaches the expected total.
     */
    class ResellerJSONListener implements ResellerBaseListener {


        int noOfCountries;

        public ResellerJSONListener(int size) {
            noOfCountries = size;
        }

        @Override
        public void onCallFailed(Throwable fail) {
            if (BrandHelper.isTolino() && !ResellerConfigHelper.isConfigured()) {
                Intent intent = new Intent(UIConstants.BROADCAST_COUNTRY_CHOOSER_FINISH);
                intent.putExtra("brand_name", UIConstants.EXTRA_RETRY_COUNTRY_CHOOSER);
                getContext().sendBroadcast(intent);
            }
        }

        @Override
        public void onCallFinished(String result, String countryCode) {
            // Add results to a list to see what configs we got for which countries
            // and to which countries we got a config. After getting all configs start the activity.
            if (result != null)
                resellerConfigsByCountry.put(countryCode, result);


            // Only the callback that brings the stored count to noOfCountries starts the activity.
            // With 3 countries, the first two results are stored and wait for the rest. A null
            // result is not stored, so it never counts toward the total, and sends the retry broadcast.
            if (countriesByLanguage != null && resellerConfigsByCountry != null &&
                    resellerConfigsByCountry.size() > 0 && countriesByLanguage.size() > 0 && resellerConfigsByCountry.size() == noOfCountries) {
                Intent startClientActivityIntent = ResellerConfigHelper.getStartInitializationActivityIntent();
                // Both maps are HashMaps and go in as Serializable extras, which the
                // getSerializableExtra checks below read back.
                startClientActivityIntent.putExtra(UIConstants.EXTRA_COUNTRIES_LIST, countriesByLanguage);
                startClientActivityIntent.putExtra("extra_countries_reseller_config_list", resellerConfigsByCountry);

                // start the client init activity only when the countries and all the extras
                // for our client activity are set
                
                if (startClientActivityIntent.getSerializableExtra(UIConstants.EXTRA_COUNTRIES_LIST) != null &&
                        startClientActivityIntent.getSerializableExtra("extra_countries_reseller_config_list") != null) {
                	startClientInitializationActivity(startClientActivityIntent);
                }
            } else if (result == null) {
                retryResellerConfig();
            }

        }

		private void startClientInitializationActivity(Intent startClientActivityIntent) {
			// we are starting a new activity here, set this flag to prevent android from not finding its place in activity/task stack
			startClientActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Uses the context stored by the last onReceive.
			context.startActivity(startClientActivityIntent);
		}
    }
}
