/*
 * Restarts the app after an update install, reacting to the installer's result broadcast or to
 * PACKAGE_ADDED for this package. The restart-after-update preference gates the work and is
 * cleared before the result is read, so each setting of that preference allows at most one run.
 * The temporary update file is then deleted, and only a result code of 200 starts
 * SplashScreenActivity in a new task.
 */
package com.meldalio.tolino.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.FileUtils;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;
import com.meldalio.tolino.util.configuration.application.util.ConfigConstants;

/**
 * Receiver used to handle the PACKAGE_ADDED intent action to restart the main activity in case of a newly
 * installed app update. 
 *
 */
public class AppUpdateReceiver extends BroadcastReceiver {

	
	private static final String TAG = AppUpdateReceiver.class.getCanonicalName();
	
	private static final String ACTION_TSC_INSTALLATION_RESULT = "de.meldalio.enabler.intent.ACTION_INSTALLATION_RESULT";
	private static final String EXTRA_INSTALLATION_RESULT_CODE = "extra_installation_rc";
	
	
	private static final int RC_OK = 200;

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		
		if(ApplicationProperties.isDebug()) {
			Log.d(TAG, "onReceive action: " + action);
		}
			
		// The installer action is compared ignoring case, PACKAGE_ADDED exactly.
		if (ACTION_TSC_INSTALLATION_RESULT.equalsIgnoreCase(intent.getAction()) ||
			Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			
			boolean packageAdded = Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction());
			// PACKAGE_ADDED carries a package: URI whose scheme-specific part is the package name,
			// so installs of other apps stop here.
			if (packageAdded && (intent.getData() == null
					|| !context.getPackageName().equals(intent.getData().getSchemeSpecificPart()))) {
				return;
			}
			
			// Check if boolean value is not true then return
			if (!ApplicationPreferencesManager.getInstance().getPrefRestartAfterUpdate()) {
				return;
			}
			// Only execute the following code once		
			ApplicationPreferencesManager.getInstance().setPrefRestartAfterUpdate(false);
			
			// Without the extra, PACKAGE_ADDED counts as 200 and leads to a restart, while an
			// installer result counts as 500 and does not.
			int resultCode = intent.getIntExtra(EXTRA_INSTALLATION_RESULT_CODE, packageAdded ? RC_OK : 500);
			
			if(ApplicationProperties.isDebug()) {
				Log.d(TAG, "onReceive -> resultCode = " + resultCode);
			}
			
			//Delete the temporary update
			FileUtils.deleteFile(ConfigConstants.UPDATE_TARGET, context);
			
			if (resultCode == RC_OK) {
				//Restart the app
				if(ApplicationProperties.isDebug()) {
					Log.d(TAG, "onUpdateFinished -> try to restart");
				}
					
				try {
					Intent startMainActivityIntent = new Intent(Intent.ACTION_MAIN);
					startMainActivityIntent.setClassName("com.meldalio.tolino.android", "com.meldalio.tolino.android.SplashScreenActivity");
					// This flag is needed because the activity is started from the application
					// context, not from an activity.
					startMainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Globals.getApplicationContext().startActivity(startMainActivityIntent);
				} catch (Exception e) {
					Logger.e(e);
				}
			}
		} 

	}
}
