/*
 * Reacts to an installation-result broadcast or a package-added broadcast, but only while the
 * restart-after-update preference is set. It clears that flag, deletes the stored update file and,
 * when the result code is 200, launches the splash activity of another package in a new task.
 */
package de.meldalio.tolino.audio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.ConfigurationConstants;
import com.meldalio.tolino.util.Utils;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.tolino.audio.common.Core;

public class AppUpdateReceiver extends BroadcastReceiver {
    private static final String EXTRA_INSTALLATION_RESULT_CODE = "extra_installation_rc";
    private static final String ACTION_TSC_INSTALLATION_RESULT = "de.meldalio.enabler.intent.ACTION_INSTALLATION_RESULT";
    private static final int RC_OK = 200;
    private static final String TAG = AppUpdateReceiver.class.getCanonicalName();

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (ApplicationProperties.isDebug()) {
            Log.d(TAG, "onReceive action: " + action);
        }
        // The installation-result action is compared without regard to case; the package-added
        // action must match exactly.
        if (ACTION_TSC_INSTALLATION_RESULT.equalsIgnoreCase(action) ||
                Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            if (ApplicationPreferencesManager.getInstance().getPrefRestartAfterUpdate()) {
                // The flag is cleared before anything else, so a second matching broadcast does
                // nothing until the flag is set again.
                ApplicationPreferencesManager.getInstance().setPrefRestartAfterUpdate(false);
                // An intent without the result extra falls back to 500, which is not RC_OK, so the
                // app is not restarted.
                int resultCode = intent.getIntExtra(EXTRA_INSTALLATION_RESULT_CODE, 500);
                if (ApplicationProperties.isDebug()) {
                    Log.d(TAG, "onReceive -> resultCode = " + resultCode);
                }
                // clear old update file
                Utils.deleteFile(ConfigurationConstants.UPDATE_TARGET);
                if (resultCode == RC_OK) {
                    if (ApplicationProperties.isDebug()) {
                        Log.d(TAG, "onUpdateFinished -> try to restart");
                    }
                    try {
                        // restart client app
                        Intent i = new Intent(Intent.ACTION_MAIN);
                        i.setClassName("com.meldalio.tolino.android", "com.meldalio.tolino.android.SplashActivity");
                        // The activity is started from the application context rather than an
                        // activity, which requires FLAG_ACTIVITY_NEW_TASK.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Core.getInstance().getApplicationContext().startActivity(i);
                    } catch (Exception ex) {
                        // A failed launch is logged and not rethrown, so the receiver returns
                        // normally.
                        Logger.e(ex);
                    }
                }
            }
        }
    }
}
