/*
 * Hosts the country choice at client startup and ends by broadcasting the brand name read from the
 * stored reseller configuration. onResume picks the path: with no stored country it shows
 * CountryChoosingFragment, but only when the launching intent carries both the reseller config
 * list and the countries list; with a stored country it calls proceed directly. proceed stores the
 * country and configuration JSON, fetches the configuration in the background when none was
 * passed, then finishActivityWithBrand broadcasts and finishes. A back press broadcasts a finish
 * marker instead of a brand name.
 */
package com.meldalio.tolino.clientinit;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.tolino.util.UIConstants;

import de.meldalio.mesh.business.command.backend.CommandGetResellerConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientInitializationActivity extends Activity implements Operations {

    /**
     * Country read from preferences on each onResume.
     */
    String cntry = "";
    /**
     * Kept from onCreate so onResume adds the fragment only on a fresh start; after recreation the
     * fragment manager restores the existing one.
     */
    Bundle savedInstanceState = null;


    @Override
    protected void onCreate(final Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        this.savedInstanceState = pSavedInstanceState;
        setContentView(R.layout.activity);
    }

    @Override
    public void proceed(final String pCountry, String stringResellerConfig) {


        // Once a non-null country is stored here, a later onResume goes straight to proceed
        // instead of showing the chooser.
        ApplicationPreferencesManager.getInstance().setPrefCountrySelection(pCountry);

        // Stored even when null; finishActivityWithBrand reads the configuration back from
        // preferences, not from this parameter.
        ApplicationPreferencesManager.getInstance().setPrefResellerConfigurationJSON(stringResellerConfig);
        if(stringResellerConfig == null){

            // No configuration was passed, so it is fetched off the main thread; doInBackground
            // does not read the country passed to execute.
            new AsyncTask<String, Void, Void>(){

                @Override
                protected Void doInBackground(String... params) {
                    try {
                        // CONFIG_URL comes from the environment_properties asset.
                        String urlConfigResellerString = getProperties(ClientInitializationActivity.this).getProperty("CONFIG_URL");
                        // The request is made without credentials, using a stub that reports no
                        // token and not authenticated.
                        AuthenticationInterface token = new NullAuthenticationInterface();

                        CommandGetResellerConfiguration resellerConfiguration = new CommandGetResellerConfiguration(token, urlConfigResellerString);
                        // Its result is not read here; finishActivityWithBrand reads the
                        // configuration from preferences afterwards.
                        resellerConfiguration.execute();
                        Log.d(ClientInitializationActivity.class.getSimpleName(), " doInBackground in getting reseller config AFTER resellerConfiguration.execute();");
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (BackendUnauthorizedException e) {
                        e.printStackTrace();
                    } catch (BackendException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // Runs on the main thread after the fetch, whether it succeeded or not.
                    finishActivityWithBrand();
                }
            }.execute(pCountry);
        }else{
            finishActivityWithBrand();

        }



    }

    private void finishActivityWithBrand() {
        final Intent returnIntent = new Intent(UIConstants.BROADCAST_COUNTRY_CHOOSER_FINISH);
        // With no stored configuration no broadcast is sent and the activity just finishes.
        if (ApplicationPreferencesManager.getInstance().getPrefResellerConfigurationJSON() != null) {
            JSONObject resellerConfigurationObj = null;
            try {
                resellerConfigurationObj = new JSONObject(ApplicationPreferencesManager.getInstance().getPrefResellerConfigurationJSON());
                // Reads the path resellerConfigResponse, m_config, STRING_BRAND_NAME; optString
                // returns a default instead of throwing when the last key is missing.
                String stringBrandName = resellerConfigurationObj.optJSONObject("resellerConfigResponse").optJSONObject("m_config").optString("STRING_BRAND_NAME");
                returnIntent.putExtra(UIConstants.INTENT_BRAND_NAME, stringBrandName);
                sendBroadcast(returnIntent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            }

        // Reached on every path, whether or not a broadcast was sent.
        finish();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        final Intent returnIntent = new Intent(UIConstants.BROADCAST_COUNTRY_CHOOSER_FINISH);
        // EXTRA_FINISH_ACTIVITY fills the brand-name extra, so receivers tell a cancelled choice
        // from a real brand by this value.
        returnIntent.putExtra(UIConstants.INTENT_BRAND_NAME, UIConstants.EXTRA_FINISH_ACTIVITY);
        sendBroadcast(returnIntent);
        finish();
    }
    private static Properties getProperties(Context context) throws IOException {
        // The stream is closed in finally even if load fails; a failure to open propagates as
        // IOException to the caller.
        InputStream in = context.getAssets().open("environment_properties");
        final Properties props = new Properties();
        try {
            props.load(in);
        } finally {
            in.close();
        }
        return props;
    }


    @Override
    protected void onResume() {
        super.onResume();
        cntry = ApplicationPreferencesManager.getInstance().getPrefCountrySelection();
        // Null or the undefined marker both mean no country has been chosen yet.
        if (cntry == null || ApplicationPreferencesManager.PREFS_COUNTY_SELECTION_UNDEFINED.equals(cntry)) {
            if (savedInstanceState == null) {
                FragmentManager fragmentManager = getFragmentManager();
                CountryChoosingFragment countryChoosingFragment = new CountryChoosingFragment();
                Bundle args = new Bundle();
                // Both lists must be present; otherwise no fragment is added and only the activity
                // layout shows.
                if(getIntent().getExtras() != null && getIntent().getSerializableExtra(UIConstants.EXTRA_RESELLER_CONFIG_LIST) != null && getIntent().getSerializableExtra(UIConstants.EXTRA_COUNTRIES_LIST) != null){
                    args.putSerializable(UIConstants.EXTRA_RESELLER_CONFIG_LIST, getIntent().getSerializableExtra(UIConstants.EXTRA_RESELLER_CONFIG_LIST));
                    args.putSerializable(UIConstants.EXTRA_COUNTRIES_LIST, getIntent().getSerializableExtra(UIConstants.EXTRA_COUNTRIES_LIST));
                    countryChoosingFragment.setArguments(args);
                    // replace keeps a single chooser fragment in the R.id.content container.
                    fragmentManager.beginTransaction().replace(R.id.content, countryChoosingFragment).commit();
                }


            }

        } else {

           // A null configuration makes proceed fetch it in the background.
           proceed(cntry, null);

        }
    }
}
