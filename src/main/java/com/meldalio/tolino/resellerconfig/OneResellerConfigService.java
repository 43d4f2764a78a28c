/*
 * Downloads the reseller configuration JSON over HTTP and applies it, driven by
 * ACTION_UPDATE_REQUEST intents from a repeating alarm, a one-shot retry alarm or the connectivity
 * receiver. onHandleIntent checks for a connection and skips the download if a load succeeded
 * within MIN_UPDATE_TIME_MS. It then fetches the body with getOneResellerConfigString and hands it
 * to ApplicationProperties.populate; on success it records the lastModified timestamp, stores the
 * JSON in preferences and broadcasts an update. An empty body or an exception schedules a retry
 * after REPEAT_UPDATE_TIME_MS, while being offline enables the connectivity receiver instead.
 * lastUpdateTime is static and shared across intents in the process.
 */
package com.meldalio.tolino.resellerconfig;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.BuildConfigHolder;
import com.meldalio.tolino.util.TolinoLastModifiedTimestampManager;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;
import com.meldalio.tolino.util.configuration.application.OneResellerConfigLoader;
import com.meldalio.tolino.util.configuration.application.OneResellerConfigProvider;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Intent service, which runs and download the configuration file if there is any active 
 * connection.
 *
 */

public class OneResellerConfigService extends IntentService {

    /**
     * Header names and values sent with every configuration GET request.
     */
    public static final String HEADER_KEY_RESELLER_ID = "reseller_id";
    public static final String HEADER_KEY_FORMAT = "Accept";
    public static final String HEADER_VALUE_FORMAT_JSON = "application/json; charset=UTF-8";

    /**
     * Top-level key read by parseAndSetOneResellerConfigurationTimestamp.
     */
    public static final String JSON_ONE_RESELLER_CONFIG_TIMESTAMP_KEY_STRING = "lastModified";

    public static final String HEADER_KEY_CLIENT_TYPE = "client_type";
    public static final String HEADER_KEY_CLIENT_VERSION = "client_version";

    public static final String CLIENT_TYPE_TOLINO_ANDROID = "TOLINO_ANDROID";

    /**
     * onHandleIntent ignores intents without this action; both alarm intents and the connectivity
     * receiver use it.
     */
    public static final String ACTION_UPDATE_REQUEST = "OneResellerConfigService.Action.UpdateRequest";

    /**
     * Delay of the one-shot retry alarm: 2 * 60 * 1000 = 120000 ms.
     */
    public static final long REPEAT_UPDATE_TIME_MS = 2 * 60 * 1000l; // 2 minuti 

    /**
     * Minimum gap between successful loads outside debug mode: 2 * 60 * 60 * 1000 = 7200000 ms.
     */
    private static final long MIN_UPDATE_TIME_MS = 2 * 60 * 60 * 1000; // 2 ore
    
    //24h
    protected static final long RESELLER_CONFIG_RELOAD_INTERVAL =1000l * 60l * 60l * 24l;
    //2min
    protected static final long RESELLER_CONFIG_RELOAD_INTERVAL_DEBUG = 60l * 2l * 1000l;

    /**
     * Wall-clock time of the last successful load, 0 until then. Being static, it lasts between
     * intents but starts at 0 again in a new process.
     */
    protected static long lastUpdateTime = 0;

    /**
     * Does nothing unless the build sets ORC_USING; otherwise it starts the repeating reload
     * alarm.
     */
    public  static void initOneResellerConfigService(Context appContext) {

        if (BuildConfigHolder.ORC_USING) {
            initOneResellerConfigReloadAlarm(appContext);
        }
    }


	/**
	 * The name passed to IntentService names its worker thread.
	 */
	public OneResellerConfigService() {
        super(OneResellerConfigService.class.getSimpleName());
    }

    /**
     * IntentService calls this on its worker thread, one intent at a time, so the blocking HTTP
     * call below stays off the main thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (BuildConfigHolder.ORC_USING) {
            if (intent != null && intent.getAction() != null) {

                if (intent.getAction().contentEquals(ACTION_UPDATE_REQUEST)) {
                    if (isOnline(OneResellerConfigService.this)) {

                        // Once online, the connectivity receiver is disabled so later network
                        // changes no longer start the service.
                        OneResellerConfigOnConnectivityReceiver.setRegistrationForBroadcasts(
                                OneResellerConfigService.this, false);

                        // Within MIN_UPDATE_TIME_MS of a successful load, nothing is downloaded
                        // and no retry is set. For example, a load at t followed by a request at t
                        // + 60000 ms is skipped, while one at t + 7200000 ms proceeds.
                        if (!resellerConfigJustUpdated()) {

                            String reseller_id = CommunicationProperties.getInstance()
                                    .getMandatorId();
                            String versionName = BuildConfigHolder.VERSIONNAME;
                            // An empty result means the request failed or returned no body.
                            String json = getOneResellerConfigString(reseller_id, versionName);

                            if (!TextUtils.isEmpty(json)) {
                                try {
                                    JSONObject jObj = new JSONObject(json);
                                    // toString(1) pretty-prints with one-space indentation for the
                                    // log.
                                    Logger.v(" OneResellerConfigService json=" + jObj.toString(1));
                                    // Set the one reseller configuration and get a response.
                                    if (ApplicationProperties.getInstance()
                                            .populate(new OneResellerConfigLoader(json))) {
                                        // OneResellerConfig loaded successfully.
                                        // Setting initially loaded.
                                        OneResellerConfigProvider.setInitiallyLoaded(true);
                                        // Parses the JSON again just for lastModified; its
                                        // JSONException is handled inside, so it never triggers
                                        // the retry below.
                                        parseAndSetOneResellerConfigurationTimestamp(json);
                                        // Store json
                                        ApplicationPreferencesManager.getInstance()
                                                .setPrefOneResellerConfigurationJSON(json,
                                                        BuildConfigHolder.ORC_APPLANG_DEFAULT);
                                        // Only set after populate returns true; if populate
                                        // returns false, the throttle stays unchanged and no retry
                                        // alarm is set.
                                        lastUpdateTime = System.currentTimeMillis();
                                        // Notify if some provider have been register for broadcast.
                                        OneResellerConfigProvider.broadcastUpdateNotification(getApplication().getApplicationContext());
                                    }

                                } catch (Exception ex) {
                                    // Any exception from parsing, populate, storing or
                                    // broadcasting ends here and leads to a retry alarm.
                                    Logger.e(" can't parse one reseller config" + ex.toString());
                                    Logger.e(" OneResellerConfigService json>>>>>" + json + "<<<<<");
                                    oneTimeUpdateRequest(OneResellerConfigService.this);
                                }
                            } else {
                                // error on downloading. Setup new update alarm.
                                oneTimeUpdateRequest(OneResellerConfigService.this);
                            }
                        }
                    } else {
                        // No active Internet connection. Setting up receiver for connectivity
                        OneResellerConfigOnConnectivityReceiver.setRegistrationForBroadcasts(
                                OneResellerConfigService.this, true);
                    }
                }
            }
        }
    }

    /**
     * Run the service call and return the response as string by GET to the 
     * resellerconfiguration service.
     * 
     * @param reseller_id {@link String}	The reseller id
     * @param versionName {@link String}	The client version name
     * @return {@link String}	The resellerconfiguration file.
     */
    public static String getOneResellerConfigString(final String reseller_id, final String versionName) {
        // Stays empty if any step fails, which onHandleIntent treats as a download error. Lines
        // are joined without their line breaks.
        String result = "";
        Header[] headers = new Header[] { new BasicHeader(HEADER_KEY_FORMAT, HEADER_VALUE_FORMAT_JSON), new BasicHeader(HEADER_KEY_RESELLER_ID, reseller_id),
                new BasicHeader(HEADER_KEY_CLIENT_TYPE, CLIENT_TYPE_TOLINO_ANDROID), new BasicHeader(HEADER_KEY_CLIENT_VERSION, versionName) };

        // A new client is created for each call and shut down in finally, so no connections are
        // reused between calls.
        HttpClient httpclient = new DefaultHttpClient();
        BufferedReader in = null;

        try {
            HttpGet request = new HttpGet(BuildConfigHolder.ORC_URL);
            request.setHeaders(headers);
            HttpResponse response = httpclient.execute(request);
            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String line = "";
            while ((line = in.readLine()) != null) {
                result = result + line;
            }

        } catch ( Exception ex ) {
            Logger.e(" executeOneResellerConfigRequest can't get content by GET");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch ( Exception ex ) {
                    ;
                }
            }
            httpclient.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * Sets a new alarm for the future run of the service.
     * 
     * @param context	Current context
     */
	private void oneTimeUpdateRequest(Context context) {
        // The retry alarm is delivered to OnUpdateRequestForOneResellerConfigAlarmReceiver, which
        // restarts this service with the same action.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, OnUpdateRequestForOneResellerConfigAlarmReceiver.class);
        i.setAction(ACTION_UPDATE_REQUEST);
        // Request code 0 with the same explicit intent yields an equal PendingIntent each time, so
        // a new retry replaces a pending one instead of adding another.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);

        // RTC does not wake the device; the alarm fires when the device is next awake after the
        // time has passed.
        am.set(AlarmManager.RTC, System.currentTimeMillis() + REPEAT_UPDATE_TIME_MS, pi);
    }

    /**
     * Get the configurationTimestamp from the given json result configuration, then it
     * sets the timestmap into the TolinoLastModifiedTimestampManager class.
     * 
     * @param result the string of the json object.  
     */
    public static void parseAndSetOneResellerConfigurationTimestamp(final String result) {
        try {
            JSONObject resellerConfigJsonObject = new JSONObject(result);
            if (resellerConfigJsonObject != null) {
                // optString returns an empty string when lastModified is missing, and that empty
                // string is stored as the timestamp.
                String oneResellerConfigurationTimestamp = resellerConfigJsonObject.optString(JSON_ONE_RESELLER_CONFIG_TIMESTAMP_KEY_STRING);
                TolinoLastModifiedTimestampManager.setResellerConfigurationTimestamp(oneResellerConfigurationTimestamp);
            }
        } catch ( JSONException jsonException ) {
            Logger.e("Unable to set a timestamp for the reseller configuration due to a json parse exception");
        }
    }

    /**
     * Checks for an active connection.
     * 
     * @param context	Current context
     * @return {@link Boolean }	True if online, false otherwise.
     */
	public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that exists but is not yet connected counts as offline.
        return ((netInfo != null) && (netInfo.isConnected()));
    }
    
	/**
     * Checks whether the configuration was updated less than MIN_UPDATE_TIME_MS ago.
     * Always false in debug mode.
     * 
     * @return {@link Boolean }	True if recently updated, false otherwise.
     */
    private boolean resellerConfigJustUpdated() {
        // False whenever lastUpdateTime is 0 or debug mode is on, so in those cases every request
        // downloads.
        return (lastUpdateTime != 0
                && System.currentTimeMillis() - lastUpdateTime < MIN_UPDATE_TIME_MS) && !ApplicationProperties.isDebug();
    }
    

    private static void initOneResellerConfigReloadAlarm(Context context) {

        // This intent carries only the action and no component, so its PendingIntent differs from
        // the explicit retry intent and the two alarms do not replace each other.
        Intent i = new Intent();
        i.setAction(OneResellerConfigService.ACTION_UPDATE_REQUEST);

        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // 1000 * 60 * 60 * 24 = 86400000 ms (24 h) normally, or 120000 ms (2 min) in debug.
        long alarmLatency = RESELLER_CONFIG_RELOAD_INTERVAL;
        if (ApplicationProperties.isDebug()) {
           alarmLatency = RESELLER_CONFIG_RELOAD_INTERVAL_DEBUG;
        }
        // The first trigger is now, so the alarm fires right away and then once per interval;
        // registering with an equal PendingIntent replaces the earlier alarm.
        am.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), alarmLatency, pi);

    }

}
