/*
 * Checks under Robolectric that an update-request broadcast starts the reseller-config service,
 * and that handling it while the config is off schedules no alarm, leaves the connectivity
 * receiver at its default enabled state and marks nothing as loaded. It also checks that values a
 * loader populates from JSON are then answered by the content provider per key, including
 * language-specific keys. The value helper reads the second column of the first row of a per-key
 * uri, so every lookup goes through the resolver exactly as other components would.
 */
package com.meldalio.tolino.resellerconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.meldalio.tolino.util.configuration.application.AppPropertyConstants;
import com.meldalio.tolino.util.configuration.application.OneResellerConfigContract;
import com.meldalio.tolino.util.configuration.application.OneResellerConfigContract.OneResellerConfig;
import com.meldalio.tolino.util.configuration.application.OneResellerConfigLoader;
import com.meldalio.tolino.util.configuration.application.OneResellerConfigProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import java.util.HashMap;

/** The one-reseller config receivers, service and provider as the manifest wires them; the config is off in this build. */
@RunWith(RobolectricTestRunner.class)
public class OneResellerConfigTest {

    /**
     * Queries the uri built for one key and returns the second column of its first row, or null
     * when the cursor has no row; the cursor is closed before returning.
     */
    private static String value(ContentResolver resolver, String key) {
        Cursor c = resolver.query(OneResellerConfig.buildKeyUri(key), null, null, null, null);
        String v = c.moveToFirst() ? c.getString(1) : null;
        c.close();
        return v;
    }

    @Test
    public void updateRequestStartsTheServiceWhichDoesNothingWhileTheConfigIsOff() {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing first makes getNextStartedService return the start caused by this test's
        // broadcast and not one left over from application start.
        shadowOf(app).clearStartedServices();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // the audio delegate's onCreate schedules its own reseller-config alarm before this test runs
        int alarmsBefore = shadowOf(alarms).getScheduledAlarms().size();
        OneResellerConfigService.initOneResellerConfigService(app);

        app.sendBroadcast(new Intent(OneResellerConfigService.ACTION_UPDATE_REQUEST));
        // The broadcast is only delivered when the main looper runs, so the started-service list
        // is read after idling it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OneResellerConfigService.class.getName(), started.getComponent().getClassName());
        assertEquals(OneResellerConfigService.ACTION_UPDATE_REQUEST, started.getAction());

        // Robolectric records service starts without running them, so the test builds the intent
        // service with the recorded intent and handles it itself.
        Robolectric.buildIntentService(OneResellerConfigService.class, started).create().handleIntent();

        // Comparing with the count taken before the broadcast, not with zero, keeps the delegate's
        // own alarm out; an equal count means the service added none.
        assertEquals(alarmsBefore, shadowOf(alarms).getScheduledAlarms().size());
        // DEFAULT means the service neither enabled nor disabled the receiver.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, app.getPackageManager().getComponentEnabledSetting(
                new ComponentName(app, OneResellerConfigOnConnectivityReceiver.class)));
        assertFalse(OneResellerConfigProvider.isInitiallyLoaded());
    }

    @Test
    public void providerServesLoadedValuesByKey() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String json = "{\"lastModified\":\"2026-01-01\",\"config\":{\"USER_AGENT\":\"agent-x\"},"
                + "\"configLanguageSpecific\":[{\"language\":\"de\",\"languageConfig\":{\"B\":\"b-de\"}},"
                + "{\"language\":\"en\",\"languageConfig\":{\"B\":\"b-en\"}}]}";
        // A JSON with a config object is accepted, and the values it holds become readable through
        // the provider below.
        assertTrue(new OneResellerConfigLoader(json).populateMap(new HashMap<AppPropertyConstants, String>()));

        assertEquals("agent-x", value(resolver, OneResellerConfigContract.ORC_CONFIG_USER_AGENT));
        assertEquals("2026-01-01", value(resolver, OneResellerConfigContract.ORC_JSON_LAST_MODIFIED_KEY));
        // Language entries are stored under configLanguageSpecific, the upper-cased language and
        // the key, so the en entry with key B is read as configLanguageSpecific.EN.B.
        assertEquals("b-en", value(resolver, "configLanguageSpecific.EN.B"));
        // the build's default language (DE) is also stored without its language segment
        assertEquals("b-de", value(resolver, "configLanguageSpecific..B"));
        // An unknown key gives an empty cursor, which the helper turns into null.
        assertEquals(null, value(resolver, "config.UNKNOWN"));
        // The static accessor reads through the provider and gives the same value as the resolver
        // query.
        assertEquals("agent-x", OneResellerConfigProvider.getORCValueViaContentProvider(OneResellerConfigContract.ORC_CONFIG_USER_AGENT));

        // a JSON without a "config" object is refused and changes nothing
        assertFalse(new OneResellerConfigLoader("{\"USER_AGENT\":\"other\"}").populateMap(new HashMap<AppPropertyConstants, String>()));
        // The refused load left the earlier value in place.
        assertEquals("agent-x", value(resolver, OneResellerConfigContract.ORC_CONFIG_USER_AGENT));

        // A query on the bare content uri, without a key segment, throws
        // UnsupportedOperationException; fail is reached only if it returns.
        try {
            resolver.query(OneResellerConfig.CONTENT_URI, null, null, null, null);
            fail("the bare config uri is not served");
        } catch (UnsupportedOperationException expected) {
        }
    }
}
