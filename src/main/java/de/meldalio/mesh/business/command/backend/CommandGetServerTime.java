/*
 * Queries up to three SNTP hosts in turn, stops at the first that answers, and sets the device
 * clock from that answer regardless of the time the user has set. The current time is the server
 * time plus the realtime that has passed since that reading. A successful set stores a preference
 * flag, which CommandInitializeApplication checks, so the request is repeated only until it has
 * once succeeded. No failure reaches the caller: unanswered hosts, a refused clock change and any
 * exception are only logged.
 */
package de.meldalio.mesh.business.command.backend;

import android.os.SystemClock;
import android.util.Log;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;
import com.meldalio.tolino.util.configuration.application.util.reflection.ProxySntpClient;

import java.util.Date;

/**
 * 
 * <p>
 * This command requests the current time from SNTP time servers and sets it as system time,
 * independent from the time set by the user.
 * </p>
 *
 */
public class CommandGetServerTime implements ServiceCommand {

    private final static String TIME_SERVER_URL1 = "ntp1.sda.t-online.de";
    private final static String TIME_SERVER_URL2 = "ntp1.sul.t-online.de";
    private final static String TIME_SERVER_URL3 = "de.pool.ntp.org";

    private final static String LOG_TAG = CommandGetServerTime.class.getSimpleName();
    
    /**
     * Order matters: hosts are tried first to last and the loop breaks on the first success, so
     * later hosts are contacted only when earlier ones fail.
     */
    private final String[] timeServer =
            new String[] {
                    TIME_SERVER_URL1,
                    TIME_SERVER_URL2,
                    TIME_SERVER_URL3
            };

    @Override
    public void cleanupAndClose() {
    }

    @Override
    public void execute() throws BackendException {

        final ProxySntpClient sntpClient = new ProxySntpClient();

        boolean serverRequestSuccessful = false;

        // Request the current time from time server
        for (int i = 0; i < timeServer.length; i++) {
            // serverRequestSuccessful keeps only the latest result, so after the loop it is true
            // exactly when one host answered.
            serverRequestSuccessful = sntpClient.requestTime(timeServer[i], 7000);

            if (!serverRequestSuccessful) {
                if (ApplicationProperties.isDebug()) {
                    Log.e(LOG_TAG, "Failed to requested time from: " + timeServer[i]);
                }
            } else {
                if (ApplicationProperties.isDebug()) {
                    Log.d(LOG_TAG, "Successfully requested time from: " + timeServer[i]);
                }    
                break;
            }
        }

        // Check if any time was received and set it as system time
        if (serverRequestSuccessful) {

            // Adds the realtime passed since the reading to the server time, e.g. server time
            // 1,000,000 at reference 5,000 with elapsedRealtime now 5,300 gives 1,000,300.
            final long timeOfNow =
                    sntpClient.getNtpTime() + SystemClock.elapsedRealtime()
                            - sntpClient.getNtpTimeReference();

            try {
                final boolean isSetSystemTimeSuccessful =
                        SystemClock.setCurrentTimeMillis(timeOfNow);

                // The flag is stored only on success; otherwise it stays unset and the time is
                // requested again on the next initialization.
                if (isSetSystemTimeSuccessful) {

                    // Lets save it to preferences
                    ApplicationPreferencesManager.getInstance().setPrefIsServerTimeRequested(true);

                    if (ApplicationProperties.isDebug()) {
                        Log.d(LOG_TAG, "requested time from server: " + timeOfNow + "formatted: "
                                + new Date(timeOfNow));
                    }
                } else {
                    Logger
                            .e("Failed to set the system time requested from server. Is system app installed?");
                }

            } catch (Exception e) {
                // Failures are only logged and never thrown to the caller.
                Logger
                        .e("Unable to set retrieved server time as system setting. Please ensure that you've deployed a system app?",
                                e);
            }

        }
    }

    @Override
    public String getUniqueIdentifier() {
        return CommandGetServerTime.class.getSimpleName();
    }
}
