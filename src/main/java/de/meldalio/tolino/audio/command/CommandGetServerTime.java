/*
 * Asks the time servers in the array, in order, with a timeout argument of 7000 per request, and
 * stops at the first one that answers. From that reply it computes the current time and tries to
 * set the system clock. Failures to set the clock are logged, not thrown.
 */
package de.meldalio.tolino.audio.command;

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
 * Requests the time from the first reachable time server and sets it as system time.
 * On success the server time is marked as requested in the preferences.
 */
public class CommandGetServerTime implements ServiceCommand {

	private static final String TIME_SERVER_URL1 = "ntp1.sda.t-online.de";
	private static final String TIME_SERVER_URL2 = "ntp1.sul.t-online.de";
	private static final String TIME_SERVER_URL3 = "de.pool.ntp.org";
	private final static String LOG_TAG = CommandGetServerTime.class.getSimpleName();

	private final String[] timeServer = { TIME_SERVER_URL1 , TIME_SERVER_URL2, TIME_SERVER_URL3};

	@Override
	public void cleanupAndClose() {
		//other handling
	}

	@Override
	public void execute() throws BackendException {

	final  ProxySntpClient sntpClient = new ProxySntpClient();
	boolean serverRequestSuccessful = false;
		
		// serverRequestSuccessful ends up true only if some server answered; the break keeps the
		// first successful reply in sntpClient.
		for(int i = 0; i < timeServer.length; i++){
				serverRequestSuccessful = sntpClient.requestTime( timeServer[i], 7000 );
				if(!serverRequestSuccessful){
					if(ApplicationProperties.isDebug())Log.e(LOG_TAG, "Failed to requested time from: " + timeServer[i]);
					continue;
				}else{
					if(ApplicationProperties.isDebug())Log.d(LOG_TAG, "Successfully requested time from: " + timeServer[i]);
					break;
				}
		}


		 // if sntpClient failed, the following set attempt will fail -> no communication with time server
		if (serverRequestSuccessful) {
			// The NTP time is advanced by the uptime elapsed since the reply. For example, with an
			// NTP time of 1,000,000, a reference of 500 and a current elapsedRealtime of 800, the
			// result is 1,000,300.
			long serverTimeOfNow = sntpClient.getNtpTime() + SystemClock.elapsedRealtime() - sntpClient.getNtpTimeReference();

			try {
				final boolean setSystemTimeSuccessful = SystemClock.setCurrentTimeMillis(serverTimeOfNow);
				if (setSystemTimeSuccessful) {
					// The flag is set only after the clock was set, so
					// CommandInitializeApplication asks again on its next run whenever this fails.
					ApplicationPreferencesManager.getInstance().setPrefIsServerTimeRequested(true);
					if (ApplicationProperties.isDebug()){
						Log.d(LOG_TAG, "requested time from server: " + serverTimeOfNow +"formatted: " + new Date(serverTimeOfNow));
					}
						
				} else {
					Logger.e("Failed to set the system time requested from server. Is system app installed?");
				}
			} catch (Exception e) {
				Logger.e("Unable to set retrieved server time as system setting. Please ensure that you've deployed a system app?", e.getCause());
			}
		}
	}

	@Override
	public String getUniqueIdentifier() {
		return CommandGetServerTime.class.getSimpleName();
	}
}
