/*
 * Serves as the recents module's application context. onCreate records a build revision,
 * initialises the shared preferences manager only when BrandHelper.isTolino() is true, stores
 * itself in a static field and then starts InitializationService. onLowMemory and onTerminate log
 * only in debug builds, and onLowMemory also requests garbage collection.
 */
package com.meldalio.tolino.recents.app;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.recents.initservice.InitializationService;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.configuration.BuildRevisionHolder;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

public class RecentActivityApplication extends ContextWrapper{
	private static RecentActivityApplication instance;
	
	/**
	 * Returns null until onCreate has assigned the instance.
	 */
	public static RecentActivityApplication getInstance() {
		return instance;
	}
	
	public RecentActivityApplication(Context base) {
		super(base);
	}
	
	public void onCreate() {
		ApplicationProperties.isDebug();
		
		// set revision version
		BuildRevisionHolder.setRevision(BuildRevisionHolder.Library.RECENTS, "0006f83"); // Initialization
		
		if (BrandHelper.isTolino()){
			ApplicationPreferencesManager.init (getApplicationContext());
		}
		
		new Handler();
		instance = this;
		startService(new Intent(this, InitializationService.class));
	}
	
	public void onLowMemory() {
		if(ApplicationProperties.isDebug()) {
			Logger.w("===============WARNING: LOW MEMORY==========================");
		}
		// System.gc is only a hint, and the runtime may skip the collection.
		System.gc();
	}
	
	public final void onTerminate() {
		if(ApplicationProperties.isDebug()) {
			Logger.d("=============== Tolino is terminating =======================");
		}
	}
	
}
