/*
 * Sets up process-wide services when onCreate is called and releases them in onTerminate. It
 * stores itself as a static instance and initialises the UI handler, command runner, Core and
 * TokenManager. It then registers media-store and SD-card listeners, creates shelf directories and
 * schedules a repeating alarm that refreshes the reseller configuration. That configuration is
 * also fetched once on a background AsyncTask when the stored version code is lower than the
 * installed one. All system calls go through the wrapped base Context, and getInstance returns
 * null until onCreate has assigned the instance.
 */
package de.meldalio.tolino.audio;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.webkit.WebView;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.ui.runner.CommandUIRunner;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.clientinit.NullAuthenticationInterface;
import com.meldalio.tolino.resellerconfig.OneResellerConfigService;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.BuildConfigHolder;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.SharedPrefsHelper;
import com.meldalio.tolino.util.configuration.BuildRevisionHolder;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;
import com.meldalio.tolino.util.configuration.environment.EnvironmentConstants;
import com.meldalio.tolino.util.configuration.environment.EnvironmentProperties;
import com.meldalio.tolino.util.configuration.providers.AuthorisationEnvironmentProvider;
import com.meldalio.tolino.util.configuration.providers.ConnectionInformationProvider;

import de.meldalio.mesh.MeshApplication;
import de.meldalio.mesh.business.command.backend.CommandGetResellerConfiguration;
import de.meldalio.tolino.audio.command.CleaningCommandCleanUpLocalContent;
import de.meldalio.tolino.audio.common.Core;
import de.meldalio.tolino.audio.common.mediastore.receiver.MusicContentObserver;
import de.meldalio.tolino.audio.player.AudioPlaybackController;
import de.meldalio.tolino.audio.receiver.ResellerConfigUpdateAlarmReceiver;
import de.meldalio.tolino.audio.util.AudioShelfUtils;

/**
 * Base class application to collect global context data and initializing whole application
 */
public class TolinoApplication extends ContextWrapper {

    private static final String LOG_TAG = TolinoApplication.class.getSimpleName();

    public static final String companyRootFolder = ".tolino";
    public static final String applicationRootFolderMusic = "music";

    /**
     * Assigned only in onCreate and never cleared, so getInstance is null before that call.
     */
    private static TolinoApplication instance;

    /**
     * Written only through setEnvironmentNeededOnlyDuringArchitectureChange, shared by every
     * caller in the process.
     */
    private static AuthorisationEnvironmentProvider authorisationEnvironmentProvider = null;

    private static ApplicationProperties applicationProperties = null;

    /**
     * Handler to run stuff on ui thread
     */
    private Handler uiHandler;

    /**
     * Runner to execute commands
     */
    private CommandUIRunner uiRunner;

    /**
     * listener for changes of the local music content
     */
    private LocalMusicObserverListener localMusicObserver;

    /**
     * receiver to observe eject actons for SD cards
     */
    private SDCardEjectListener sdCardEjectListener;

    /**
     * saves if the content observer has been already registered, to avoid double registrations
     */
    private boolean registeredMusicObserver = false;

    /**
     * The base Context supplies getSystemService, registerReceiver, getPackageManager and the
     * rest, so it must be a fully created context.
     */
    public TolinoApplication(Context base) {
        super(base);
    }

    public static TolinoApplication getInstance() {
        return instance;
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper and throws if there is none, so
     * onCreate must run on a Looper thread, normally the main thread, for uiRunner work to land on
     * the UI thread.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onCreate() {
        boolean debugMode = ApplicationProperties.isDebug();

        BuildRevisionHolder.setRevision(BuildRevisionHolder.Library.AUDIO, "418bb3e");

        Globals.setApplicationContext(getApplicationContext());
        uiHandler = new Handler();
        uiRunner = new CommandUIRunner();
        CommandUIRunner.init(uiHandler);
        Core.init(getApplicationContext(), uiRunner);

        // init Token Manager
        TokenManager.init(getApplicationContext());

        // Published only after Core and TokenManager are initialised, so anything calling
        // getInstance during those init calls still sees null.
        instance = this;

        Logger.d("=============== Tolino is starting ==========================");

        Logger.drawTolino();

        Logger.v("initializing sd card helper structure");

        Core.getInstance().registerContentObserver();

        // only register the local storage observer for tolino
        if (BrandHelper.isTolino()) {
            // Guarded by registeredMusicObserver, so a repeated onCreate does not add a second
            // listener to the shared MusicContentObserver.
            registerLocalMusicObserver();
        }

        registerSdCardEjectBroadcastReceiver();

        // These saved book view mode, filter and sorting preferences are cleared on every start,
        // so they only last for one process run.
        ApplicationPreferencesManager.getInstance().removePrefBookViewMode();
        ApplicationPreferencesManager.getInstance().removePrefBookFilter();
        ApplicationPreferencesManager.getInstance().removePrefBookSorting();

        AudioPlaybackController.start(null);

        MusicContentObserver mediaStoreContentObserver = MusicContentObserver.getInstance();
        // notifyForDescendants is true, so changes to individual track URIs under the external
        // audio table also reach the observer. unregisterMusicContentObserver undoes this in
        // onTerminate.
        getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, mediaStoreContentObserver);

        AudioShelfUtils.createDirIfNotExists("Music");
        AudioShelfUtils.createDirIfNotExists("Audiobooks");

        MeshApplication.initEnvironment(new ConnectionInformationProvider());

        // Runs before the alarm is scheduled, so an upgrade triggers an immediate background
        // reload in addition to the periodic one.
        reloadRCifNeeded();

        initResellerConfigReloadAlarm();

        // init onereseller config service with application context
        OneResellerConfigService.initOneResellerConfigService(this);

        // in debug mode enable webview debugging
        if (debugMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // setWebContentsDebuggingEnabled exists only from API 19, hence the SDK check next to
            // the debug flag.
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    /**
     * reloads Reseller Configuration when an updated application version is found
     */
    private void reloadRCifNeeded() {
        boolean isTolinoApplication = BrandHelper.isTolino();
        if (isTolinoApplication) {
            try {
                // Flag 0 asks only for basic package data, which is enough to read versionCode.
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                int currentVersionCode = packageInfo.versionCode;
                // Example: stored 41 and installed 42 triggers a reload, while stored 42 does
                // nothing. The stored value only moves forward after a successful fetch in
                // reloadResellerConfig, so a failed fetch is retried on the next start.
                if (SharedPrefsHelper.getApplicationVersionCode(this) < currentVersionCode) {
                    reloadResellerConfig();
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.e("Cound not retrieve package info - RC will not be reloaded!");
            }
        }
    }

    /**
     * registers alarm to fire every week (every 20 minutes in debug mode)
     */
    private void initResellerConfigReloadAlarm() {
        Intent alarmIntent = new Intent(this, ResellerConfigUpdateAlarmReceiver.class);
        // Request code 0 and the same receiver component are reused in
        // cancelResellerConfigReloadAlarm, which is how that call finds this PendingIntent.
        // FLAG_UPDATE_CURRENT keeps a single PendingIntent across restarts instead of creating
        // another.
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmMgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        int weekInMilliseconds = ResellerConfigUpdateAlarmReceiver.RESELLER_CONFIG_RELOAD_INTERVAL;
        if (ApplicationProperties.isDebug()) {
            // 1000 × 60 × 20 = 1,200,000 ms, which fits easily in an int.
            weekInMilliseconds = 1000 * 60 * 20; // 20 min in debug mode
        }
        // The first firing comes one full interval after now, not immediately. RTC_WAKEUP wakes
        // the device, and setRepeating replaces any earlier alarm with the same PendingIntent.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + weekInMilliseconds, weekInMilliseconds, alarmPendingIntent);
    }

    public void reloadResellerConfig() {

        // The network request and the package lookup run in doInBackground, off the UI thread, and
        // return nothing to the caller.
        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                try {
                    if (ApplicationProperties.isDebug()) {
                        Logger.d("Try to reload reseller configuration at " + DateUtils.formatDateTime(TolinoApplication.this,
                                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
                    }

                    // init basic command and execute
                    String baseUrl = EnvironmentProperties.getInstance(getInstance()
                            .getApplicationContext()).getProperty(EnvironmentConstants.CONFIG_URL);
                    AuthenticationInterface authenticationManager = new NullAuthenticationInterface();
                    // The command is built with the config URL read from environment properties
                    // and executed synchronously on the background thread.
                    CommandGetResellerConfiguration command = new CommandGetResellerConfiguration(authenticationManager, baseUrl);
                    command.execute();

                    // store current version in shared preferences
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    // Reached only when execute returns without BackendException, so the version
                    // code marks a configuration that was actually fetched.
                    SharedPrefsHelper.setApplicationVersionCode(TolinoApplication.this, packageInfo.versionCode);
                } catch (BackendException e) {
                    // Failures are logged only. The stored version stays old, and reloadRCifNeeded
                    // tries again on the next onCreate.
                    Logger.e(e);
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.e("Cound not retrieve package info - RC will not be reloaded!");
                }

                return null;
            }
        }.execute(ApplicationPreferencesManager.getInstance().getPrefCountrySelection());
    }

    /**
     * sets the static authorisationEnvironmentProvider & applicationProperties objects for initialising
     * the backend interfaces
     *
     * @param authorisationProvider  an instance of a authorisation environment provider
     * @param properties an instance of a applicationProperties provider
     */
    public static void setEnvironmentNeededOnlyDuringArchitectureChange(AuthorisationEnvironmentProvider authorisationProvider,
                                                                        ApplicationProperties properties) {
        // Both values are replaced together, so a later call overwrites whatever an earlier caller
        // set.
        authorisationEnvironmentProvider = authorisationProvider;
        applicationProperties = properties;
    }

    /**
     * initializes the static objects for authorisationEnvironmentProvider & applicationProperties
     * needed for Backend Interface Initialisation
     */
    public static void initAuthenticationNeededOnlyDuringArchitectureChange() {
        AuthorisationEnvironmentProvider authorisationProvider = new AuthorisationEnvironmentProvider();
        // The brand check and the BuildConfig debug flag pick which ApplicationProperties instance
        // is returned.
        ApplicationProperties applicationProperties = ApplicationProperties.getInstance(BrandHelper.isTolino(), BuildConfigHolder.DEBUG);
        setEnvironmentNeededOnlyDuringArchitectureChange(authorisationProvider, applicationProperties);
    }

    public void onLowMemory() {
        if (ApplicationProperties.isDebug()) {
            Logger.w("===============" + "WARNING: " + "LOW MEMORY" + "==========================");
        }
        // Only a hint to the runtime; the collection may not happen.
        System.gc();
    }

    /**
     * Undoes onCreate's registrations and cancels the reseller alarm. unregisterLocalMusicObserver
     * checks its flag, so it does nothing when the brand check skipped that registration.
     */
    public final void onTerminate() {
        if (ApplicationProperties.isDebug()) {
            Logger.d("=============== Tolino is terminating =======================");
        }
        Core.getInstance().unregisterContentObserver();
        unregisterLocalMusicObserver();
        unregisterSdCardEjectBroadcastReceiver();

        unregisterMusicContentObserver();

        cancelResellerConfigReloadAlarm();
    }

    private void cancelResellerConfigReloadAlarm() {
        Intent intent = new Intent(this, ResellerConfigUpdateAlarmReceiver.class);
        // PendingIntent matching uses the request code and the Intent's component rather than
        // these flags, so this rebuilds a match for the scheduled alarm and cancel removes it.
        PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pIntent);
    }

    private void unregisterMusicContentObserver() {
        MusicContentObserver mediaStoreContentObserver = MusicContentObserver.getInstance();
        // Listeners are cleared before the observer is detached from the ContentResolver, so no
        // callback reaches a listener after teardown.
        mediaStoreContentObserver.clearContentListeners();
        Context context = getApplicationContext();
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.unregisterContentObserver(mediaStoreContentObserver);
    }

    //
    // REGISTER EXTERNAL LOCAL STORAGE OBSERVER
    //

    private void registerLocalMusicObserver() {

        // The flag makes registration idempotent; it is reset only in
        // unregisterLocalMusicObserver.
        if (!registeredMusicObserver) {
            registeredMusicObserver = true;
            localMusicObserver = new LocalMusicObserverListener();
            MusicContentObserver.getInstance().registerListener(localMusicObserver);
        }
    }

    private class LocalMusicObserverListener implements MusicContentObserver.MusicContentListener {

        @Override
        public void onContentHasChanged() {
            // Runs for each change MusicContentObserver reports, so a burst of media-store changes
            // triggers repeated shelf refreshes.
            Core.getInstance().updateDefaultShelfItems(null);
        }

    }

    //
    // REGISTER SD CARD EJECT BROADCAST LISTENER
    //

    private void registerSdCardEjectBroadcastReceiver() {
        sdCardEjectListener = new SDCardEjectListener();
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry the volume as a file: URI, and a filter without this data scheme
        // would match none of these actions.
        intentFilter.addDataScheme("file");

        registerReceiver(sdCardEjectListener, intentFilter);
    }

    private class SDCardEjectListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            // The comparison ignores case and accepts exactly the four actions added to the
            // filter.
            if ((intentAction.equalsIgnoreCase(Intent.ACTION_MEDIA_REMOVED))
                    || (intentAction.equalsIgnoreCase(Intent.ACTION_MEDIA_UNMOUNTED))
                    || (intentAction.equalsIgnoreCase(Intent.ACTION_MEDIA_BAD_REMOVAL))
                    || (intentAction.equalsIgnoreCase(Intent.ACTION_MEDIA_EJECT))) {
                // if we are here, the SD card has been removed to we should clean up local content based on the SD card
                CleaningCommandCleanUpLocalContent command = new CleaningCommandCleanUpLocalContent();
                int deleteCount = 0;
                try {
                    // Runs synchronously inside onReceive on the main thread. A BackendException
                    // is logged and the broadcast is otherwise ignored.
                    deleteCount = command.executeCommand();
                } catch (BackendException e) {
                    Logger.e("", e);
                }
            }
        }
    }

    private void unregisterLocalMusicObserver() {
        // Both conditions must hold, so a second call after teardown does nothing.
        if (localMusicObserver != null && registeredMusicObserver) {
            MusicContentObserver.getInstance().unRegisterListener(localMusicObserver);
            localMusicObserver = null;
            registeredMusicObserver = false;
        }
    }

    private void unregisterSdCardEjectBroadcastReceiver() {
        // Skips the call when onCreate never registered the receiver.
        if (sdCardEjectListener != null) {
            unregisterReceiver(sdCardEjectListener);
        }
    }

}
