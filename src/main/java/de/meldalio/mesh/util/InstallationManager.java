/*
 * Asks an external installer to install or update an APK by inserting a row into its content
 * provider, then reports the outcome asynchronously. When a listener is given, a broadcast
 * receiver is registered on the calling Activity before the insert. On the first installer-result
 * or package-added broadcast it unregisters itself and calls onUpdateFinished or onUpdateFailed.
 * The return value of updateOrInstall only tells whether the insert call threw.
 */
package de.meldalio.mesh.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;

import com.meldalio.commons.exceptions.UpdateException;
import com.meldalio.tolino.util.Globals;

public class InstallationManager {
	private static final String TAG_LOG = InstallationManager.class.getSimpleName();

	private static final String AUTHORITY = "de.meldalio.tsc.installer";
	private static final String PATH_INSTALL_SINGLE = "install_single";
	private static final String ACTION_TSC_INSTALLATION_RESULT = "de.meldalio.enabler.intent.ACTION_INSTALLATION_RESULT";

	/**
	 * Built from AUTHORITY and PATH_INSTALL_SINGLE; a single insert on this URI is the whole
	 * install request.
	 */
	private static final Uri INSTALL_SINGLE_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH_INSTALL_SINGLE);
	private static final String EXTRA_INSTALLATION_RESULT_STRING = "extra_installation_rs";
	private static final String EXTRA_INSTALLATION_RESULT_CODE = "extra_installation_rc";
	private static final String EXTRA_INSTALLATION_PM_RESULT_CODE = "extra_installation_pm_rc";
	private static final String EXTRA_INSTALLATION_PACKAGE_NAME = "extra_installation_pkg";

	private static final String RS_OK = "success";
	/**
	 * Any other result code counts as failure, including a missing extra, which onReceive reads as
	 * RC_INTERNAL_ERROR.
	 */
	private static final int RC_OK = 200;

	@SuppressWarnings("unused")
	private static final String RS_BAD_REQUEST = "bad_request";
	@SuppressWarnings("unused")
	private static final int RC_BAD_REQUEST = 400;

	@SuppressWarnings("unused")
	private static final String RS_INTERNAL_ERROR = "internal error";
	private static final int RC_INTERNAL_ERROR = 500;

	public interface InstallationResultListener {

		void onUpdateFinished();

		void onUpdateFailed(Throwable e);
	}

	/**
	 * Holds the receiver from the latest registration. A second updateOrInstall call before the
	 * first finishes replaces it, and the catch block in updateOrInstall unregisters whatever this
	 * field holds.
	 */
	private UpdateResultReceiver updateResultReceiver;

	private class UpdateResultReceiver extends BroadcastReceiver {

		private final InstallationResultListener resultListener;
		private final Activity activity;

		public UpdateResultReceiver(final InstallationResultListener resultListener, final Activity activity) {
			this.resultListener = resultListener;
			this.activity = activity;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			if (Globals.DEBUG_MODE) {
				Log.d(TAG_LOG, "onReceive -> action = " + action);
			}
			if (ACTION_TSC_INSTALLATION_RESULT.equalsIgnoreCase(action)) {
				int resultCode = intent.getIntExtra(EXTRA_INSTALLATION_RESULT_CODE, RC_INTERNAL_ERROR);
				if (Globals.DEBUG_MODE) {
					Log.d(TAG_LOG, "onReceive -> resultCode = " + resultCode);
				}
				activity.unregisterReceiver(this);
				if (resultCode == RC_OK) {
					if (resultListener != null) {
						resultListener.onUpdateFinished();
					}
				} else {
					if (resultListener != null) {
						resultListener.onUpdateFailed(new UpdateException());
					}
				}
			} else if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(action)) {
				activity.unregisterReceiver(this);
				if (resultListener != null) {
					resultListener.onUpdateFinished();
				}
			}
		}
	}

	/**
	 * Registers the same receiver twice. The first filter declares no data scheme, so it matches
	 * the installer's result action. Android only delivers ACTION_PACKAGE_ADDED, which carries a
	 * package: URI, through a filter that declares the "package" scheme, hence the second filter.
	 */
	private void registerUpdateResultReceiver(final Activity activity, final InstallationResultListener resultListener) {
		final IntentFilter broadcastIntentFilter = new IntentFilter();
		broadcastIntentFilter.addAction(ACTION_TSC_INSTALLATION_RESULT);
		broadcastIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		updateResultReceiver = new UpdateResultReceiver(resultListener, activity);
		activity.registerReceiver(updateResultReceiver, broadcastIntentFilter);
		final IntentFilter packageIntentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		packageIntentFilter.addDataScheme("package");
		activity.registerReceiver(updateResultReceiver, packageIntentFilter);
	}

	/**
	 * Returns true when the provider insert did not throw, not when installation succeeded; the
	 * real outcome arrives later through resultListener. With a null listener no receiver is
	 * registered and the outcome is never reported.
	 */
	public boolean updateOrInstall(final Activity activity, final String apkPath, final String apkPackageName,
								   final String applicationName, final InstallationResultListener resultListener) {

		if (resultListener != null) {
			registerUpdateResultReceiver(activity, resultListener);
		}

		boolean returnValue = true;

		final ContentValues values = new ContentValues();
		values.put("package", apkPackageName);
		values.put("name", applicationName);
		values.put("sd_path_validated", true);
		values.put("resource", apkPath);
		try {
			final ContentResolver resolver = activity.getContentResolver();
			// The Uri returned by insert is ignored; only an exception marks the request as failed
			// here.
			resolver.insert(INSTALL_SINGLE_URI, values);

			if (Globals.DEBUG_MODE) {
				Log.v(TAG_LOG, "InstallerClient.installApk: applicationName with apkPackageName at " + apkPath);
			}
		} catch (final Exception e) {
			LogUtils.logError(e);
			// the receiver is only registered when a listener was given
			if (resultListener != null) {
				activity.unregisterReceiver(updateResultReceiver);
			}
			returnValue = false;
		}

		return returnValue;
	}

}
