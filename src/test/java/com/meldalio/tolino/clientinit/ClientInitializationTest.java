/*
 * Drives ClientInitializationActivity, started from the reseller-config helper's initialization
 * intent, through four paths: picking a country from lists passed as extras, fetching the config
 * for a country already stored in preferences, a chooser fragment created without lists, and
 * backing out. The checked paths end with the activity finishing, and where checked, a broadcast
 * with the country-chooser finish action. Its brand_name extra carries either the brand from the
 * chosen config or a fixed marker. Tests that need the server start ReplacementServer and reset
 * it, then poll the main looper until the activity finishes.
 */
package com.meldalio.tolino.clientinit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.tolino.clientinit.AbstractChoosingFragment.ChoosableItem;
import com.meldalio.tolino.resellerconfig.ResellerConfigHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubs.server.ReplacementServer;

/** The country chooser started by the client-init intent. */
@RunWith(RobolectricTestRunner.class)
public class ClientInitializationTest {

    /**
     * Config mapped to "at"; its STRING_BRAND_NAME, "Brand AT", is what the finish broadcast must
     * carry once Austria is picked.
     */
    private static final String CONFIG_AT = "{\"resellerConfigResponse\":{\"m_config\":{\"STRING_BRAND_NAME\":\"Brand AT\"}}}";

    /**
     * Scans every broadcast the application has sent and keeps the last one with the finish
     * action, so a later one replaces an earlier one. Returns null when none was sent, and the
     * callers' getStringExtra would then throw.
     */
    private static Intent finishBroadcast(Application app) {
        Intent found = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("broadcast_country_chooser_finish".equals(i.getAction())) {
                found = i;
            }
        }
        return found;
    }

    @Test
    public void chosenCountryAndItsConfigAreStoredAndTheFinishIsBroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the lists as the country receiver hands them on: countries by language, configs by country
        HashMap<String, List<ChoosableItem>> countries = new HashMap<>();
        List<ChoosableItem> en = new ArrayList<>();
        en.add(new ChoosableItem("Germany", "de"));
        en.add(new ChoosableItem("Austria", "at"));
        countries.put("EN", en);
        HashMap<String, String> configs = new HashMap<>();
        configs.put("de", "{}");
        configs.put("at", CONFIG_AT);
        Intent intent = ResellerConfigHelper.getStartInitializationActivityIntent();
        intent.putExtra("extra_countries_retreived_list", countries);
        intent.putExtra("extra_countries_reseller_config_list", configs);
        // Resolving the intent proves the manifest routes it to ClientInitializationActivity
        // before the test builds that activity directly with the same intent.
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(ClientInitializationActivity.class.getName(), target.activityInfo.name);

        ActivityController<ClientInitializationActivity> controller =
                Robolectric.buildActivity(ClientInitializationActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ClientInitializationActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.choose_list_list);
        Button forward = (Button) activity.findViewById(R.id.choosing_fragment_forward_button);
        // Two rows, one for each country in the EN list; forward stays disabled until a row has
        // been picked.
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(forward.isEnabled());

        // Position 1 is Austria, the second entry of the EN list, so the stored country and config
        // checked below are "at" and CONFIG_AT.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(forward.isEnabled());
        forward.performClick();

        assertEquals("at", ApplicationPreferencesManager.getInstance().getPrefCountrySelection());
        assertEquals(CONFIG_AT, ApplicationPreferencesManager.getInstance().getPrefResellerConfigurationJSON());
        assertEquals("Brand AT", finishBroadcast(app).getStringExtra("brand_name"));
        assertTrue(activity.isFinishing());
        // Besides the preferences, the choice is written as a small JSON file in the .tolino
        // folder of external storage.
        File saved = new File(new File(Environment.getExternalStorageDirectory(), ".tolino"), "country.json");
        assertEquals("{\"country\":\"at\"}", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
    }

    @Test
    public void aStoredCountryFetchesItsConfigFromTheServer() throws Exception {
        ReplacementServer server = ReplacementServer.start();
        server.reset();
        Application app = RuntimeEnvironment.getApplication();
        // With a country already stored and no lists in the intent, the activity asks the server
        // for that country's config instead of showing a chooser.
        ApplicationPreferencesManager.getInstance().setPrefCountrySelection("gb");

        ActivityController<ClientInitializationActivity> controller =
                Robolectric.buildActivity(ClientInitializationActivity.class, ResellerConfigHelper.getStartInitializationActivityIntent()).setup();
        // Polls at most 200 times with 25 ms sleeps, about five seconds, giving the config request
        // time to complete and whatever it posts to the main looper time to run.
        for (int i = 0; i < 200 && !controller.get().isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(controller.get().isFinishing());
        assertNotNull(server.lastRequest("GET", "/mesh/resellerconfig"));
        // The expected brand is the one in the config the server returns for the stored country,
        // read back through the helper and the broadcast alike.
        assertEquals("Seed Books", ResellerConfigHelper.getConfigValue("STRING_BRAND_NAME"));
        assertEquals("Seed Books", finishBroadcast(app).getStringExtra("brand_name"));
    }

    @Test
    public void aChooserWithoutTheCountryListsProceedsWithoutACountry() throws Exception {
        ReplacementServer server = ReplacementServer.start();
        server.reset();
        ActivityController<ClientInitializationActivity> controller =
                Robolectric.buildActivity(ClientInitializationActivity.class, ResellerConfigHelper.getStartInitializationActivityIntent()).setup();
        // a chooser created without the lists goes on without a country, and the config is fetched
        controller.get().getFragmentManager().beginTransaction().replace(R.id.content, new CountryChoosingFragment()).commit();
        for (int i = 0; i < 200 && !controller.get().isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }

        assertTrue(controller.get().isFinishing());
        assertNotNull(server.lastRequest("GET", "/mesh/resellerconfig"));
    }

    @Test
    public void backingOutBroadcastsTheFinishWithoutACountry() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<ClientInitializationActivity> controller =
                Robolectric.buildActivity(ClientInitializationActivity.class, ResellerConfigHelper.getStartInitializationActivityIntent()).setup();
        // without the two lists no chooser is shown
        assertEquals(0, controller.get().getFragmentManager().getFragments().size());
        // With no chooser shown, back broadcasts the finish with the fixed marker as brand_name
        // and leaves the stored country at "undefined".
        controller.get().onBackPressed();
        assertEquals("extra_finish_activity", finishBroadcast(app).getStringExtra("brand_name"));
        assertEquals("undefined", ApplicationPreferencesManager.getInstance().getPrefCountrySelection());
    }
}
