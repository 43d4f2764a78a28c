package com.meldalio.tolino.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Utility-class which checks the network availability (Wifi and Mobile Networks). It allows to get information about the connected Wifi SSID.
 */
public final class NetworkUtils {

	/**
	 * Constant defining the limit for refreshing the internet connection status.
	 */
	public static final int TIMESPAN_BETWEEN_TWO_INTERNET_CONNECTION_CHECKS = 180000;

	private static final String HTTPS_PREFIX = "https";

	/**
	 * Url used to test if the application has a valid internet connection.
	 */
	public static final String INTERNET_CONNECTION_TEST_GOOGLE_URL = "http://www.google.de";
	public static final String INTERNET_CONNECTION_TEST_TOLINO_URL = "http://reseller-status.example/status.html";

	private static final String LOG_TAG = NetworkUtils.class.getSimpleName();

	/**
	 * Timeout in milliseconds for the HTTP requests of the connection checks.
	 */
	public static final int NETWORK_CHECK_HTTP_TIMEOUT = 4500;
	private static final int THREAD_POOl = 3;
	/**
	 * One shared pool of 3 threads serves every probe from every caller.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(THREAD_POOl);
	private static boolean isConnectedToBOSH = false;
	private static boolean isConnectedToInternet = false;
	private static long lastBOSHConnectionTimestamp = 0;
	private static long lastInternetConnectionTimestamp = 0;
	/**
	 * These hold the most recent probe tasks and are overwritten on each check.
	 */
	private static FutureTask<Integer> boshCheck;
	private static FutureTask<Integer> googleCheck;
	private static FutureTask<Integer> tolinoCheck;

	/**
	 * A cached true is returned only while the last check is under 180000 ms old. A cached false
	 * always runs a new probe.
	 */
	private static boolean checkConnection(boolean checkOnlyBOSH) {
		boolean connected = true;
		if (checkOnlyBOSH) {
			// The validity check runs first and refreshes the timestamp when it has expired, even
			// if the flag is false.
			if (isLastBOSHCheckValidated() && (isConnectedToBOSH)) {
				if (Globals.DEBUG_MODE) {
					Log.i(LOG_TAG, "CONNECTED TO BOSH");
				}
			} else {
				connected = doCheck(true);
			}
		} else if (isLastInternetConnectionCheckValidated() && (isConnectedToInternet)) {
			if (Globals.DEBUG_MODE) {
				Log.i(LOG_TAG, "CONNECTED TO INTERNET");
			}
		} else {
			connected = doCheck(false);
		}
		return connected;
	}

	private static int createConnection(String url) {
		int responseCode;
		HttpURLConnection httpURLConnection = null;
		try {
			// Any IOException becomes 500, so callers treat it as not reachable.
			httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
			httpURLConnection.setConnectTimeout(NETWORK_CHECK_HTTP_TIMEOUT);
			httpURLConnection.setReadTimeout(NETWORK_CHECK_HTTP_TIMEOUT);
			httpURLConnection.setRequestMethod("GET");

			responseCode = httpURLConnection.getResponseCode();
		} catch (IOException exc) {
			if (Globals.DEBUG_MODE) {
				Log.e(LOG_TAG, exc.getMessage());
			}
			responseCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
		} finally {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}
		return responseCode;
	}

	private static boolean doCheck(boolean checkOnlyBOSH) {
		boolean connected;
		if (checkOnlyBOSH) {
			Integer boshStatus = -1;
			try {
				final String url = Globals.BOSH_PING_URL;
				boshCheck = new FutureTask<>(new Callable<Integer>() {
					@Override
					public Integer call() {
						return createConnection(url);
					}
				});
				executor.execute(boshCheck);
				// This has no wait limit of its own. Only the 4500 ms connect and read timeouts
				// bound it.
				boshStatus = boshCheck.get();
			} catch (ExecutionException exc) {
				if (Globals.DEBUG_MODE) {
					Log.i(LOG_TAG, "Execution Exception");
				}
				// On failure this returns false and leaves isConnectedToBOSH unchanged.
				return false;
			} catch (InterruptedException e) {
				if (Globals.DEBUG_MODE) {
					Log.i(LOG_TAG, "Interrupted Exception");
				}
				return false;
			}
			// Both 200 and 204 count as reachable.
			if ((boshStatus == HttpURLConnection.HTTP_OK) || (boshStatus == HttpURLConnection.HTTP_NO_CONTENT)) {
				isConnectedToBOSH = true;
				if (Globals.DEBUG_MODE) {
					Log.i(LOG_TAG, "CONNECTED TO BOSH");
				}
				connected = true;
			} else {
				isConnectedToBOSH = false;
				if (Globals.DEBUG_MODE) {
					Log.i(LOG_TAG, "NOT CONNECTED TO BOSH");
				}
				connected = false;
			}
		} else {
			Integer googleStatus = -1;
			Integer tolinoStatus = -1;
			Integer googleContent = -1;
			Integer tolinoContent = -1;
			try {
				googleCheck = new FutureTask<>(new Callable<Integer>() {
					@Override
					public Integer call() {
						int result = NetworkUtils.createConnection(NetworkUtils.INTERNET_CONNECTION_TEST_GOOGLE_URL);
						return result;
					}
				});
				executor.execute(googleCheck);
				// Waits up to 4500 ms. On timeout the status stays -1 and the task keeps running
				// in the pool.
				googleStatus = googleCheck.get(NETWORK_CHECK_HTTP_TIMEOUT, TimeUnit.MILLISECONDS);
				// The task has already finished here, so this returns the same code at once.
				googleContent = googleCheck.get();
			} catch (ExecutionException exceptionByExecution) {
				if (Globals.DEBUG_MODE) {
					Log.i(LOG_TAG, "Execution Exception");
				}
			} catch (InterruptedException exceptionByInterrupt) {
				if (Globals.DEBUG_MODE) {
					Log.i(LOG_TAG, "Interrupted Exception");
				}
			} catch (TimeoutException exceptionTimeout) {
				if (Globals.DEBUG_MODE) {
					Log.i(LOG_TAG, "CONNECTION TIMEOUT");
				}
			}
			// The two probes run one after the other, so the caller can wait about 9000 ms in
			// total.
			try {
				tolinoCheck = new FutureTask<>(new Callable<Integer>() {
					@Override
					public Integer call() {
						int result = NetworkUtils.createConnection(NetworkUtils.INTERNET_CONNECTION_TEST_TOLINO_URL);
						return result;
					}
				});
				executor.execute(tolinoCheck);
				tolinoStatus = tolinoCheck.get(NETWORK_CHECK_HTTP_TIMEOUT, TimeUnit.MILLISECONDS);
				tolinoContent = tolinoCheck.get();
			} catch (ExecutionException exceptionByExecution) {
				if (Globals.DEBUG_MODE) {
					Log.i(LOG_TAG, "Execution Exception");
				}
			} catch (InterruptedException exceptionByInterrupt) {
				if (Globals.DEBUG_MODE) {
					Log.i(LOG_TAG, "Interrupted Exception");
				}
			} catch (TimeoutException exceptionTimeout) {
				if (Globals.DEBUG_MODE) {
					Log.i(LOG_TAG, "CONNECTION TIMEOUT");
				}
			}
			// Internet counts as reachable if either probe answers 200 or 204.
			if ((googleStatus == HttpURLConnection.HTTP_OK) || (tolinoStatus == HttpURLConnection.HTTP_OK) || (googleContent == HttpURLConnection.HTTP_NO_CONTENT) || (tolinoContent
					== HttpURLConnection.HTTP_NO_CONTENT)) {
				isConnectedToInternet = true;
				if (Globals.DEBUG_MODE) {
					Log.i(LOG_TAG, "CONNECTED TO INTERNET");
				}
				connected = true;
			} else {
				isConnectedToInternet = false;
				if (Globals.DEBUG_MODE) {
					Log.i(LOG_TAG, "NOT CONNECTED TO INTERNET");
				}
				connected = false;
			}
		}
		return connected;
	}

	/**
	 * Returns the SSID of the connected wifi network.
	 * 
	 * @param context
	 *            the calling context
	 * @return the SSID of the connected wifi network or empty string if no wifi connection is available
	 */
	public static String getConnectedWifiSsid(Context context) {
		// Returns empty unless wifi is linked and an SSID is reported. A null context throws
		// inside isWifiConnected.
		String ssid = "";
		if (isWifiConnected(context)) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if ((wifiInfo != null) && (wifiInfo.getSSID() != null) && (!"".equals(wifiInfo.getSSID()))) {
				ssid = wifiInfo.getSSID();
			}
		}
		return ssid;
	}

	/**
	 * Gets informations about the availablity of an internet connection over a mobile network.
	 * 
	 * @param context
	 *            the calling context
	 * @return true, if it is possible to connect over mobile network
	 */
	public static boolean hasMobileConnection(Context context) {
		boolean connected = false;
		// A null context or a null application context gives false without probing.
		if ((context != null) && (context.getApplicationContext() != null)) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if ((mobNetInfo != null) && (mobNetInfo.isConnected())) {
				connected = true;
			}
		}
		return connected;
	}

	/**
	 * Gets informations about the availablity of an internet connection. It can be wifi or mobile.
	 * 
	 * @param context
	 *            the calling context
	 * @param isOnlyBoshConnectionNeeded
	 *            true if you just need connection to Bosh, false if you request internet connection as well.
	 * @return true, if it is possible to connect over wifi or mobile network
	 */
	public static boolean hasNetworkConnection(Context context, boolean isOnlyBoshConnectionNeeded) {
		// Wifi is HTTP-probed, but mobile only checks link state. Mobile is checked only when wifi
		// gives false. The caller can block for the probe timeouts.
		return hasWifiConnection(context, isOnlyBoshConnectionNeeded) || hasMobileConnection(context);
	}

	/**
	 * Gets informations about the availablity of an internet connection over a wifi.
	 * 
	 * @param context
	 *            the calling context; the application needs the permission: ACCESS_NETWORK_STATE
	 * @param isOnlyBoshConnectionNeeded
	 *            true if you just need connection to Bosh, false if you request internet connection as well.
	 * @return true, if it is possible to connect over wifi
	 */
	public static boolean hasWifiConnection(Context context, boolean isOnlyBoshConnectionNeeded) {
		boolean connected = false;
		if ((context != null) && (context.getApplicationContext() != null)) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			connected = (wifiNetInfo != null) && (wifiNetInfo.isConnected());
			if (connected) {
				// Only a linked wifi network is probed; the flag selects the BOSH ping or the two
				// internet URLs.
				connected = checkConnection(isOnlyBoshConnectionNeeded);
			}
		}
		return connected;
	}

	private static boolean isLastBOSHCheckValidated() {
		boolean valid = false;
		long now = System.currentTimeMillis();
		// When stale, the timestamp is set to now before probing, so the next 180000 ms count as
		// fresh whatever the result.
		if ((now - lastBOSHConnectionTimestamp) > TIMESPAN_BETWEEN_TWO_INTERNET_CONNECTION_CHECKS) {
			lastBOSHConnectionTimestamp = now;
		} else {
			valid = true;
		}
		return valid;
	}

	private static boolean isLastInternetConnectionCheckValidated() {
		boolean valid = false;
		long now = System.currentTimeMillis();
		// The same rule applies here, with a timestamp kept separately from the BOSH one.
		if ((now - lastInternetConnectionTimestamp) > TIMESPAN_BETWEEN_TWO_INTERNET_CONNECTION_CHECKS) {
			lastInternetConnectionTimestamp = now;
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Gets informations about the availablity of a connection via wifi network.<br>
	 * 
	 * @param context
	 *            the calling context
	 * @return true if a wifi network is connected
	 */
	public static boolean isWifiConnected(Context context) {
		boolean connected = true;
		// Unlike the other checks, a null context throws here.
		if (context.getApplicationContext() != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			connected = (wifiNetInfo != null) && (wifiNetInfo.isConnected());
		} else {
			connected = false;
		}
		return connected;
	}

	/**
	 * Gets informations about the availablity of an internet connection only over a mobile network.
	 * 
	 * @param context
	 *            the calling context
	 * @return true if internet connection is estlished ONLY over Mobile Network, false if additionally an internet connection over wifi is available
	 */	public static boolean hasOnlyMobileConnection(Context context) {
			// Uses the internet probe, not BOSH, to decide that wifi is unavailable.
			return !hasWifiConnection(context, false) && hasMobileConnection(context);
		}
}
