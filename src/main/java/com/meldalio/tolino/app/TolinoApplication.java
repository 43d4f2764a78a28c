/*
 * Application subclass that sets up the process before any screen opens. A static build-info
 * holder is filled when the base context is attached and again at the start of onCreate. onCreate
 * then sets up logging, the UI command runner, preferences, token managers, the storage and reader
 * libraries, and a receiver for storage removal, and stores itself as the static instance. Two
 * optional helper applications are loaded by class name and, when the brand check is false, have
 * their onCreate and onTerminate run alongside this one. Static fields hold the authorisation
 * provider and application properties created at the end of onCreate.
 */
package com.meldalio.tolino.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.ui.runner.CommandUIRunner;
import com.meldalio.tolino.android.BuildConfig;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.BuildConfigHolder;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.InitUtils;
import com.meldalio.tolino.util.UIConstants;
import com.meldalio.tolino.util.configuration.BuildRevisionHolder;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;
import com.meldalio.tolino.util.configuration.environment.EnvironmentConstants;
import com.meldalio.tolino.util.configuration.environment.EnvironmentProperties;
import com.meldalio.tolino.util.configuration.providers.AuthorisationEnvironmentProvider;

import de.meldalio.epub.R;
import de.meldalio.epub.RmsdkApplication;
import de.meldalio.mesh.MeshApplication;
import de.meldalio.mesh.business.command.local.CleaningCommandCleanUpLocalContent;

public class TolinoApplication extends Application{
	
	public static final String companyRootFolder = ".tolino";
	public static final String applicationRootFolderBooks = "books";
	public static final String applicationRootFolderMusic = "music";
	
	public static final String applicationRootFolderVideo = "video";
	public static final String BOOK_SIDELOADING_RECEIVER = "BOOK_SIDELOADING_RECEIVER";
	public static final String VIDEO_SIDELOADING_RECEIVER = "VIDEO_SIDELOADING_RECEIVER";
	
	
		
	private static final String LOG_TAG = TolinoApplication.class.getSimpleName();

	private Handler uiHandler;
	
	private CommandUIRunner uiRunner;
	private boolean registeredMusicObserver = false;
	private boolean isBookInitializationDone = false; //true, if the books are already initialized for the current session
	
	/**
	 * Field initializers run during construction, before attachBaseContext, so each helper gets
	 * this object while its base context is still unset. Each field is null when the class is
	 * absent or its construction throws.
	 */
	private ContextWrapper audioDelegate = getAudioDelegateInstance();
	private ContextWrapper recentsDelegate = getRecentsDelegateInstance();

	/**
	 * Class to store and retrieve authorisation related Environment Variables.
	 */
	private static AuthorisationEnvironmentProvider authorisationEnvironmentProvider = null;
	
	/**
	 * Class to store and retrieve application related properties.
	 */
	private static ApplicationProperties applicationProperties = null;
	
	/**
	 * Returns null until onCreate reaches initAuthenticationNeededOnlyDuringArchitectureChange, or
	 * until the setter below is called.
	 */
	public static AuthorisationEnvironmentProvider getAuthorisationEnvironmentProvider() { return authorisationEnvironmentProvider; }
	
	public static void setEnvironmentNeededOnlyDuringArchitectureChange(AuthorisationEnvironmentProvider environmentProvider, ApplicationProperties applicationProperties) {
		TolinoApplication.authorisationEnvironmentProvider = environmentProvider; 
		TolinoApplication.applicationProperties = applicationProperties;
	}
	
	/**
	 * Creates and stores the authorisation environment provider and the application properties.
	 */
	public static void initAuthenticationNeededOnlyDuringArchitectureChange() {
		AuthorisationEnvironmentProvider libauthorisationEnvironmentProvider = new AuthorisationEnvironmentProvider();
		// Reads BuildConfigHolder.DEBUG, so it relies on setBuildConfigHolder having run first.
		ApplicationProperties libApplicationProperties = ApplicationProperties.getInstance(BrandHelper.isTolino(), BuildConfigHolder.DEBUG);
		setEnvironmentNeededOnlyDuringArchitectureChange(libauthorisationEnvironmentProvider, libApplicationProperties);
	}
	
	private static TolinoApplication instance = null;

	/**
	 * Null until onCreate reaches the assignment after the token managers are set up.
	 */
	public static TolinoApplication getInstance() {
		return instance;
	}
	
	
	@Override
	protected void attachBaseContext(Context base) {		
		super.attachBaseContext(base);
		// Fills the holder before any onCreate code runs. AuthUtils builds ACCOUNT_TYPE and
		// AUTH_TOKEN_TYPE from BuildConfigHolder.BRANDING when its class is first loaded, so it
		// must be loaded only after this has run.
		setBuildConfigHolder();
	}
	
	private void setBuildConfigHolder() {
		BuildConfigHolder.ENVIRONMENT = "prod";
		BuildConfigHolder.BRANDING = "ottomedia";
		BuildConfigHolder.VERSIONNAME = "3.2.3";
		BuildConfigHolder.DEBUG = false;
		BuildConfigHolder.VERSION = "6bc013f";
		BuildConfigHolder.TAG = "release_3.2.3_rc1";
		BuildConfigHolder.ORC_JSON = BuildConfig.ORC_JSON;
		BuildConfigHolder.ORC_URL = BuildConfig.ORC_URL;
		BuildConfigHolder.ORC_USING = false;
		BuildConfigHolder.RESELLER_ID = "0";
		BuildConfigHolder.ORC_APPLANG_DEFAULT = "DE";
	}

	private ContextWrapper getAudioDelegateInstance() {
		try {
			// Loaded by name so the app still starts when the class is not in the build; it must
			// have a public constructor taking a Context.
			Class cls = Class.forName("de.meldalio.tolino.audio.TolinoApplication");
			return (ContextWrapper)cls.getConstructor(Context.class).newInstance(this);
		}
		catch(ClassNotFoundException e) {
		}
		catch(Exception e) {
		}
		return null;
	}
	
	private ContextWrapper getRecentsDelegateInstance() {
		try {
			Class cls = Class.forName("com.meldalio.tolino.recents.app.RecentActivityApplication");
			return (ContextWrapper)cls.getConstructor(Context.class).newInstance(this);
		}
		catch(ClassNotFoundException e) {
		}
		catch(Exception e) {
		}
		return null;
	}
	
	/**
	 * getDeclaredMethod finds only a no-argument onCreate declared on the helper's own class, not
	 * an inherited one. Both calls share one catch, so if the recents call throws, the audio call
	 * is skipped and nothing is logged.
	 */
	private void onCreateContextWrappers() {
		try {
			if (recentsDelegate != null)
				recentsDelegate.getClass().getDeclaredMethod("onCreate").invoke(recentsDelegate);
			audioDelegate.getClass().getDeclaredMethod("onCreate").invoke(audioDelegate);
		} catch (Exception e) {
		}		
	}
	
	/**
	 * Same lookup as onCreateContextWrappers, for onTerminate, with the same shared catch.
	 */
	private void onTerminateContextWrappers() {
		try {
			if (recentsDelegate != null)
				recentsDelegate.getClass().getDeclaredMethod("onTerminate").invoke(recentsDelegate);
			audioDelegate.getClass().getDeclaredMethod("onTerminate").invoke(audioDelegate);
		} catch (Exception e) {
		}
		
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		if ("ottomedia".equals("tolino")) {
			if (!InitUtils.checkClientCompletelyUpdated(this)) {
				System.exit(0);
			}
		}
		setBuildConfigHolder();
		BuildRevisionHolder.setRevision(BuildRevisionHolder.Library.BOOKS, "6bc013f");
		boolean debugMode = ApplicationProperties.isDebug();
		Logger.configureLogger(debugMode, Logger.LoggerType.CONSOLE_LOGGER, Logger.LoggerLevel.VERBOSE);
		
		this.uiHandler = new Handler();
		this.uiRunner = new CommandUIRunner();
		// A Handler built with no argument binds to the current thread's looper, and onCreate runs
		// on the main thread, so the runner posts work to the UI thread.
		CommandUIRunner.init(uiHandler);
		
		Globals.setApplicationContext(getApplicationContext());
		ApplicationPreferencesManager.init(getApplicationContext());
		TokenManager.init(getApplicationContext());
		de.meldalio.mesh.business.TokenManager.init(getApplicationContext());
		
		instance = this;
		
		// The helper applications only take part in the lifecycle when the brand check is false;
		// onTerminate applies the same check.
		if (!BrandHelper.isTolino()) {
			onCreateContextWrappers();
		}

		Logger.d("=============== Tolino is starting ==========================");
		Logger.drawTolino();
				
		// get the min - max - default value for font size
		Logger.d("initialize font size");
		Resources res = getResources();
		// getDimension returns pixels as a float, and the cast drops the fraction, so 22.7 becomes
		// 22.
		UIConstants.MAX_EPUB_FONTSIZE = (int) res.getDimension(R.dimen.epub_font_size_max);
		UIConstants.MIN_EPUB_FONTSIZE = (int) res.getDimension(R.dimen.epub_font_size_min);
		ApplicationPreferencesManager.defaultEpubFontSize = (int) res.getDimension(R.dimen.epub_default_font_size);
		

		// initializing sd card helper structure
		Logger.v("initializing sd card helper structure");
        // Both libraries get the same root and books folder names, so their book storage paths
        // match.
        MeshApplication.onCreate(this, debugMode, companyRootFolder, applicationRootFolderBooks, EnvironmentProperties.getInstance(getApplicationContext()).getProperty(EnvironmentConstants.PING_URL));
        RmsdkApplication.onCreate(this, debugMode, companyRootFolder, applicationRootFolderBooks, "Mein Tolino");
		
		// Unregistered in onTerminate; the field it sets is what the null check there tests.
		registerSdCardEjectBroadcastReceiver();
				
		// reset book related preferences
		ApplicationPreferencesManager.getInstance().removePrefBookViewMode();
		ApplicationPreferencesManager.getInstance().removePrefBookFilter();
		ApplicationPreferencesManager.getInstance().removePrefBookSorting();
		
		if (BrandHelper.isTolino()) {
			ApplicationPreferencesManager.getInstance().setPrefIsServerTimeRequested(true);			
		}
		initAuthenticationNeededOnlyDuringArchitectureChange();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (ApplicationProperties.isDebug()) {
			android.util.Log.w(LOG_TAG, "===============WARNING: LOW MEMORY==========================");
		}
        MeshApplication.onLowMemory();
        // Forwards the low-memory signal to both libraries before asking the VM to collect
        // garbage.
        RmsdkApplication.onLowMemory();
		System.gc();
	}

	@Override
	public final void onTerminate() {
		if (ApplicationProperties.isDebug()) {
			android.util.Log.d(LOG_TAG, "=============== Tolino is terminating =======================");
		}

		unregisterLocalBookObserver();
		unregisterSdCardEjectBroadcastReceiver();
		if(!BrandHelper.isTolino())
			onTerminateContextWrappers();
		super.onTerminate();
	}
	

	/** Listens for removal of the sd card to clean up the local content. */
	private SDCardEjectListener sdCardEjectListener;
	
	/**
	 * Runs on the main thread. Each of the four storage actions triggers a synchronous cleanup of
	 * local content. A BackendException is logged; any other exception escapes onReceive.
	 */
	private class SDCardEjectListener extends BroadcastReceiver {		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
		

			if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_REMOVED) ||
					action.equalsIgnoreCase(Intent.ACTION_MEDIA_UNMOUNTED) ||
					action.equalsIgnoreCase(Intent.ACTION_MEDIA_BAD_REMOVAL) ||
					action.equalsIgnoreCase(Intent.ACTION_MEDIA_EJECT)) {				
			
				if(BrandHelper.isTolino()){
				}
				CleaningCommandCleanUpLocalContent command = new CleaningCommandCleanUpLocalContent();
				int deleteCount = 0;
				try {
					deleteCount = command.executeCommand();
				} catch (BackendException ex) {
					Logger.e("" , ex);
				}
			}
		}
	}

	private void registerSdCardEjectBroadcastReceiver() {
		sdCardEjectListener = new SDCardEjectListener();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		// Storage broadcasts carry a file URI for the mount point. A filter with no data scheme
		// matches only intents without data, so these actions would never arrive without this
		// line.
		intentFilter.addDataScheme("file");
		registerReceiver(sdCardEjectListener, intentFilter);
	}
	
	/**
	 * method to send a broadcast announcing book sideloading
	 */
	private void sendBookSideloadBroadcast() {
		// An implicit broadcast with the custom action and no extras, so receivers learn only that
		// sideloading happened.
		android.content.Intent intent =  new android.content.Intent();
		intent.setAction(BOOK_SIDELOADING_RECEIVER);
		sendBroadcast(intent);
	}
	
	private void sendVideoSideloadBroadcast() {
		android.content.Intent intent =  new android.content.Intent();
		intent.setAction(VIDEO_SIDELOADING_RECEIVER);
		sendBroadcast(intent);
	}
		
	/**
	 * No observer is unregistered here; in debug mode it only logs.
	 */
	private void unregisterLocalBookObserver() {
		if (ApplicationProperties.isDebug()) {
			Log.i(getClass().getSimpleName(), "unregistered " + this + " as MediaObserver.");
		}
	}
	
	private void unregisterSdCardEjectBroadcastReceiver() {
		// Guards against onTerminate running when registration never happened.
		if (sdCardEjectListener != null) {
			unregisterReceiver(sdCardEjectListener);
		}
	}

	public boolean isBookInitializationDone() {
		return isBookInitializationDone;
	}

	public void setBookInitializationDone(boolean isBookInitializationDone) {
		this.isBookInitializationDone = isBookInitializationDone;
	}
	
	
	
}
