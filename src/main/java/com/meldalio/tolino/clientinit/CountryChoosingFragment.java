/*
 * Fills the chooser with countries for the device language and hands the chosen country value and
 * its reseller configuration JSON to the host through operations.proceed. Both maps arrive in the
 * fragment arguments: country lists keyed by upper-case language code, and configuration JSON
 * keyed by country value. With a single country the list is skipped and that country is taken at
 * once; without both arguments the host is told to proceed with nulls. Each choice is also written
 * as a small JSON file on external storage.
 */
package com.meldalio.tolino.clientinit;

import android.os.Environment;
import android.util.JsonWriter;
import android.util.Log;
import android.view.View;

import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.UIConstants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CountryChoosingFragment extends AbstractChoosingFragment {


    /**
     * Maps country value to configuration JSON; empty until getCountryJSON replaces it with the
     * argument map.
     */
    HashMap<String, String> resellerJSONByCountry = new HashMap<String, String>();


    @Override
    protected void onProceed() {
        // getCheckedItemPosition is reached only after the base class has confirmed exactly one
        // checked item.
        String country = ((ChoosableItem) listView.getAdapter().getItem(listView.getCheckedItemPosition())).value;
        saveAndGoOn(country);
    }

    private void saveAndGoOn(final String pCountry) {
            saveChosenCountry(pCountry);
            // A country missing from the map yields null, which makes the host fetch the
            // configuration itself.
            operations.proceed(pCountry, resellerJSONByCountry.get(pCountry));
    }


    /**
     * Writes an object with a single country field to .tolino/country.json under external storage;
     * any failure is logged and swallowed, so the choice still goes on.
     */
    public static void saveChosenCountry(final String pCountry) {
        JsonWriter writer = null;
        try {
            final File dir = new File(Environment.getExternalStorageDirectory(), ".tolino");
            // The mkdirs result is ignored; if the directory is missing, FileWriter throws and the
            // catch below logs it.
            dir.mkdirs();
            final File f = new File(dir, "country.json");
            writer = new JsonWriter(new FileWriter(f));
            writer.beginObject();
            writer.name("country").value(pCountry);
            writer.endObject();
            writer.flush();
        } catch (Exception pE) {
            Logger.e("Unable to persist choosen country.", pE);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Logger.e("Problem closing writer", e);
                }
            }
        }
    }


    @Override
    protected void getCountryJSON() {
        HashMap<String, List<ChoosableItem>> countriesRetreivedMapFOrAdapter = null;

        if (getArguments() != null
                && getArguments().getSerializable(UIConstants.EXTRA_RESELLER_CONFIG_LIST) != null
                && getArguments().getSerializable(UIConstants.EXTRA_COUNTRIES_LIST) != null) {
            resellerJSONByCountry = (HashMap) getArguments().getSerializable(UIConstants.EXTRA_RESELLER_CONFIG_LIST);
            countriesRetreivedMapFOrAdapter = new HashMap<String, List<ChoosableItem>>();
            countriesRetreivedMapFOrAdapter = (HashMap) getArguments().getSerializable(UIConstants.EXTRA_COUNTRIES_LIST);
            final String language = getLanguageForCurrentLocale();
            // For example, a German locale gives DE; with no DE list the EN list is used, and with
            // neither nothing is bound.
            List<ChoosableItem> countries = countriesRetreivedMapFOrAdapter.get(language);
            if (countries == null) {
                countries = countriesRetreivedMapFOrAdapter.get("EN");
            }

            // Work is skipped when the fragment is no longer attached to its activity.
            if (isAdded()) {
                if (countries != null && countries.size() > 0) {
                    if (countries.size() > 1) {
                        bindAdapter(countries);
                    } else {
                        // if there is only one country do not show this
                        // fragment:
                        if (isAdded()) {
                            // With a single country the choice is made at once, still inside
                            // onCreateView.
                            saveAndGoOn(countries.get(0).value);
                        }
                    }
                }

            }
        } else {
            if (isAdded()) {
                Log.d(CountryChoosingFragment.class.getSimpleName(), " onLoadFinished new Handler with post calling proceed with null;");
                // Without both argument maps the host proceeds with a null country and null
                // configuration.
                operations.proceed(null, null);
            }
        }
    }



    private String getLanguageForCurrentLocale() {
        String lang = Locale.getDefault().getLanguage().toUpperCase();
        // The split trims the code at the first underscore, if it has one after its first
        // character.
        int idx = lang.indexOf("_");
        if (idx > 0) {
            lang = lang.substring(0, idx);
        }
        return lang;
    }

    @Override
    protected void initViews() {
        headline1.setText(R.string.ctry_choosing_fragment_choose_country);
        // Only the first headline is used for the country list.
        headline2.setVisibility(View.GONE);
        subheadline.setVisibility(View.GONE);

    }

    @Override
    protected void onItemClickedCallback(final int pPosition, final ChoosableItem pItem) {
        // no further reaction
    }


}
