/*
 * Reloads the reseller configuration from the backend each time its alarm broadcast arrives, but
 * only for the tolino brand. The work runs in an AsyncTask because onReceive runs on the main
 * thread and the command makes a backend call. The configuration URL comes from the environment
 * properties, and the request is sent with an authentication interface that supplies no
 * credentials. A BackendException is logged and swallowed, so a failed reload waits for the next
 * alarm.
 */
package de.meldalio.tolino.audio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.format.DateUtils;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.clientinit.NullAuthenticationInterface;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;
import com.meldalio.tolino.util.configuration.environment.EnvironmentConstants;
import com.meldalio.tolino.util.configuration.environment.EnvironmentProperties;

import de.meldalio.mesh.business.command.backend.CommandGetResellerConfiguration;
import de.meldalio.tolino.audio.TolinoApplication;

public class ResellerConfigUpdateAlarmReceiver extends BroadcastReceiver {
    private static final String CONFIG_URL = "CONFIG_URL";
    //Receive all 7 days the reseller configuration
    public static final int RESELLER_CONFIG_RELOAD_INTERVAL = 1000 * 60 * 60 * 24 * 7;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BrandHelper.isTolino()) {
            AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {
                @Override
                protected Void doInBackground(String... params) {
                    try {
                        // The timestamp is logged only in debug builds.
                        if (ApplicationProperties.isDebug()) {
                            Logger.d("Try to reload reseller configuration at " + DateUtils.formatDateTime(TolinoApplication.getInstance().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
                        }

                        String url = EnvironmentProperties.getInstance(TolinoApplication.getInstance().getApplicationContext()).getProperty(EnvironmentConstants.CONFIG_URL);
                        //Authentication intent not required
                        AuthenticationInterface tokenManager = new NullAuthenticationInterface();

                        CommandGetResellerConfiguration command = new CommandGetResellerConfiguration(tokenManager, url);
                        command.execute();
                    } catch (BackendException e) {
                        Logger.e(e);
                    }

                    return null;
                }
            };

            task.execute(ApplicationPreferencesManager.getInstance().getPrefCountrySelection());
        }
    }
}
