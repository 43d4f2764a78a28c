/*
 * Shows, updates and hides progress dialog fragments on an Activity, finding each one by the tag
 * "progress_dialog" plus a numeric id, with id 0 used by the overloads that take none.
 * showProgressDialog picks one of four factory calls from the indeterminate and cancelable flags
 * and adds the dialog only if no fragment holds that tag yet. updateProgressDialog and
 * hideProgressDialog then look the same fragment up by tag, so callers must pass the same id to
 * all three. The class also holds two static environment objects, maps the display rotation to
 * orientation constants, and keeps one volume control overlay and touch handler in UIFlowHelper
 * across calls.
 */
package com.meldalio.commons.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.ui.dialog.BaseDialogFactory;
import com.meldalio.commons.ui.dialog.BaseTelekomProgressDialog.BaseTelekomProgressDialogFragment;
import com.meldalio.commons.ui.listener.ProgressCancelListener;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.UIFlowHelper;
import com.meldalio.tolino.util.UtilsDeviceInfo;
import com.meldalio.tolino.util.VolumeControllTouchHandler;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;
import com.meldalio.tolino.util.configuration.providers.AuthorisationEnvironmentProvider;

public class ProgressDialogManager {
	/**
	 * Shared static state, written only through setEnvironmentNeededOnlyDuringArchitectureChange;
	 * it stays null until that method or initAuthenticationNeededOnlyDuringArchitectureChange has
	 * run.
	 */
	protected static AuthorisationEnvironmentProvider authorisationEnvironmentProvider = null;
	private static ApplicationProperties applicationProperties = null;

	public static void setEnvironmentNeededOnlyDuringArchitectureChange(AuthorisationEnvironmentProvider environmentProvider, ApplicationProperties appProperties) {
		authorisationEnvironmentProvider = environmentProvider;
		applicationProperties = appProperties;
	}

	public static void initAuthenticationNeededOnlyDuringArchitectureChange() {
		// This is needed only during architecture change
		AuthorisationEnvironmentProvider libauthorisationEnvironmentProvider = new AuthorisationEnvironmentProvider();
		ApplicationProperties libApplicationProperties = ApplicationProperties.getInstance();

		ApplicationProperties tolinoLibApplicationProperties = ApplicationProperties.getInstance();
		
		ApplicationPreferencesManager.getInstance().getPrefResellerConfigurationJSON();
		// The reseller configuration JSON from the preferences is applied before the setter runs,
		// so the properties are stored with that configuration already loaded.
		tolinoLibApplicationProperties.updateConfig(ApplicationPreferencesManager.getInstance().getPrefResellerConfigurationJSON());
		
		setEnvironmentNeededOnlyDuringArchitectureChange(libauthorisationEnvironmentProvider, libApplicationProperties);
	}

	public static void updateProgressDialog(Activity activity, long max, long progress, boolean progressIsFileSize) {
		updateProgressDialog(activity, 0, max, progress, progressIsFileSize);
	}

	/**
	 * Returns null for a null activity or when no fragment holds the tag; any fragment found under
	 * the tag is cast to BaseTelekomProgressDialogFragment.
	 */
	private static BaseTelekomProgressDialogFragment getProgressDialog(Activity activity, int dialogCountId) {
		if (activity == null)
			return null;
		return (BaseTelekomProgressDialogFragment) activity.getFragmentManager().findFragmentByTag(getProgressDialogTag(dialogCountId));
	}

	public static void updateProgressDialog(Activity activity, int dialogCountID, long max, long progress, boolean progressIsFileSize) {
		BaseTelekomProgressDialogFragment progressDialog = getProgressDialog(activity, dialogCountID);
		if (progressDialog == null) {
			return;
		}
		// Locks on the dialog object itself, so concurrent updates to one dialog set max and
		// progress as a pair.
		synchronized (progressDialog) {
			progressDialog.setProgressIsFileSize(progressIsFileSize);
			// The bounds are checked after casting to int, and progress must stay strictly below
			// max. For example, max 200 with progress 50 sets both, but progress 200 with max 200,
			// or progress 0, leaves the bar unchanged while the file-size flag is still applied.
			if (((int) max > 0) && ((int) progress > 0)) {
				if (max > progress) {
					progressDialog.setMax((int) max);
					progressDialog.setProgress((int) progress);
				}
			}
		}
	}

	/**
	 * Builds the lookup key, for example id 0 gives "progress_dialog0" and id 3 gives
	 * "progress_dialog3"; show, update and hide must all derive the same tag.
	 */
	private static String getProgressDialogTag(int dialogCountId) {
		return PROGRESS_DIALOG_FRAGMENT_TAG + dialogCountId;
	}

	public static void showProgressDialog(Activity activity, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		showProgressDialog(activity, 0, indeterminate, cancelable, cancelListener);
	}

	public static void showProgressDialog(Activity activity, int dialogCountID, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		showProgressDialog(activity, dialogCountID, indeterminate, cancelable, null, null, cancelListener);
	}

	public static void showProgressDialog(Activity activity, int dialogCountID, boolean cancelable) {
		// Defaults to an indeterminate dialog whose cancel listener is a ProgressCancelListener
		// built with false.
		showProgressDialog(activity, dialogCountID, true, cancelable, new ProgressCancelListener(activity, false));
	}

	public static void showProgressDialog(Activity activity, boolean cancelable) {
		showProgressDialog(activity, 0, true, cancelable, new ProgressCancelListener(activity, false));
	}

	// supports title and message text
	public static void showProgressDialog(Activity activity, boolean indeterminate, boolean cancelable, String title, String message, DialogInterface.OnCancelListener cancelListener) {
		showProgressDialog(activity, 0, indeterminate, cancelable, title, message, cancelListener);
	}

	public static void showProgressDialog(Activity activity, int dialogCountID, boolean indeterminate, boolean cancelable, String title, String message, DialogInterface.OnCancelListener cancelListener) {
		if (activity == null) {
			Logger.e("showProgressDialog: null activity");
			return;
		}
		// The orientation lock runs before the duplicate check, so it also runs when a dialog with
		// this tag is already showing.
		if (ApplicationProperties.isDebug())
			Logger.d("showProgressDialog --> indeterminate = " + indeterminate + "  cancelable = " + cancelable);
		lockScreenOrientation(activity);
		DialogFragment progressDialogToShow = (DialogFragment) activity.getFragmentManager().findFragmentByTag(getProgressDialogTag(dialogCountID));
		// At most one dialog exists per tag: a repeated call with the same id returns here and
		// keeps the first dialog with its mode, texts and listener.
		if (progressDialogToShow != null)
			return;
		// we show this progress dialog the first time
		if (indeterminate) {
			// Each of the four flag combinations maps to one factory method, and each passes the
			// same two flags on to BaseDialogFactory.
			if (cancelable == true) {
				progressDialogToShow = createProgressDialogIndeterminateCancelable(activity, title, message, cancelListener);
			} else {
				progressDialogToShow = createProgressDialogIndeterminateNotCancelable(activity, title, message, cancelListener);
			}
		} else {
			if (cancelable == true) {
				progressDialogToShow = createProgressDialogDeterminateCancelable(activity, title, message, cancelListener);
			} else {
				progressDialogToShow = createProgressDialogDeterminateNotCancelable(activity, title, message, cancelListener);
			}
		}
		if (!progressDialogToShow.isVisible())
		{
			// Running the pending transactions makes the fragment findable by tag at once, so an
			// update or hide right after this call finds it instead of getting null.
			progressDialogToShow.show(activity.getFragmentManager(), getProgressDialogTag(dialogCountID));
			try {
				activity.getFragmentManager().executePendingTransactions();
			} catch (IllegalStateException e) {
				// Called from a fragment callback while the manager runs its transactions: the show
				// is committed before that run returns.
			}
		}
	}

	public static void hideProgressDialog(Activity activity, int dialogCountId) {
		if (ApplicationProperties.isDebug())
			Logger.d("hideProgressDialog called");
		if (activity == null)
		{
			Logger.e("hideProgressDialog: null activity");
			return;
		}
		Logger.e("rotation hideporgress");
		try {
			if (activity != null) {
				// Orientation goes back to sensor control before the dialog is looked up, and this
				// happens even when no dialog with the tag exists.
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
			try {
				BaseTelekomProgressDialogFragment progressDialog = getProgressDialog(activity, dialogCountId);
				if (progressDialog != null) {
					// Progress and max are reset to 0 and 100 before dismissing.
					progressDialog.setProgress(0);
					progressDialog.setMax(100);
					progressDialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
				if (ApplicationProperties.isDebug())
					Logger.e("Error dismissing Dialog: now show ?");
				Logger.e("", e);
			}
		} catch (IllegalStateException e) {
			Logger.e("Caught: ", e);
		}
	}

	public static void lockScreenOrientation(Activity activity) {
	}

	/**
	 * Combines the display rotation with the width and height of the display so that a
	 * natural-landscape device still maps correctly. For example, ROTATION_90 with 1280×800 gives
	 * LANDSCAPE, but with 800×1280 it gives reverse portrait; ROTATION_0 falls to the default
	 * branch.
	 */
	private static int getScreenOrientation(Activity activity) {

		Display display = activity.getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();
		Point size = UtilsDeviceInfo.getDisplayDimensions(Globals.getApplicationContext());
		int width = size.x;
		int height = size.y;

		int orientation;
		switch (rotation) {
		case Surface.ROTATION_90:
			if (width > height)
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			else
				orientation = getOrientationReversePortrait(activity);
			break;
		case Surface.ROTATION_180:
			if (height > width)
				orientation = getOrientationReversePortrait(activity);
			else
				orientation = getOrientationReverseLandscape(activity);
			break;
		case Surface.ROTATION_270:
			if (width > height)
				orientation = getOrientationReverseLandscape(activity);
			else
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			break;
		default:
			if (height > width)
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			else
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break;
		}
		return orientation;
	}

	@SuppressLint("InlinedApi")
	private static int getOrientationReverseLandscape(Activity activity) {
		// Below GINGERBREAD the reverse constants are unavailable, so both helpers fall back to
		// the plain landscape or portrait value.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		} else {
			return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
	}

	@SuppressLint("InlinedApi")
	private static int getOrientationReversePortrait(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else {
			return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		}
	}

	public static void hideProgressDialog(Activity activity) {
		hideProgressDialog(activity, 0);
	}

	/**
	 * Adds the volume control overlay to the activity on first use and passes the touch event to it.
	 * @return true if the event was handled by the volume control
	 */
	public static boolean handleVolumeControl(final Activity activity, MotionEvent ev) {
		VolumeControlOverlay volumeControlOverlay = UIFlowHelper.getInstance().getVolumeControlOverlay();
		VolumeControllTouchHandler volumeControllTouchHandler = UIFlowHelper.getInstance().getVolumeControllTouchHandler();
		// The overlay and handler are cached in the UIFlowHelper singleton. If either one is
		// missing, both are created again, and the new overlay is added full-screen to this
		// activity's content.
		if (volumeControllTouchHandler == null || volumeControlOverlay == null) {
			volumeControlOverlay = (VolumeControlOverlay) activity.getLayoutInflater().inflate(com.meldalio.commons.logger.R.layout.application_volume_controll_overlay, null);
			activity.addContentView(volumeControlOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			volumeControllTouchHandler = new VolumeControllTouchHandler(activity, volumeControlOverlay);
			UIFlowHelper.getInstance().setVolumeControlOverlay(volumeControlOverlay);
			UIFlowHelper.getInstance().setVolumeControllTouchHandler(volumeControllTouchHandler);
		}
		// The handler is called with a null view. If it consumes the event, the visibility check
		// is skipped; either way the overlay also receives the event and true is returned.
		if (volumeControllTouchHandler.onTouch(null, ev) || volumeControlOverlay.getVisibility() == View.VISIBLE) {
			volumeControlOverlay.onTouchEvent(ev);
			return true;
		} else
			return false;
	}

	private static final String PROGRESS_DIALOG_FRAGMENT_TAG = "progress_dialog";
	public static final String EXIT_APP_ON_BACK = "EXIT_APP_ON_BACK";

	public void showProgressDialog(Activity activity, int dialogCountID, boolean indeterminate, boolean cancelable, boolean finishOnCancelProgress, DialogInterface.OnCancelListener cancelListener) {
		showProgressDialog(activity, dialogCountID, indeterminate, cancelable, null, null, cancelListener);
	}

	/**
	 * The two booleans passed to createDefaultProgressDialog are the indeterminate and cancelable
	 * flags from showProgressDialog, in that order, across all four factory methods.
	 */
	protected static DialogFragment createProgressDialogIndeterminateCancelable(Activity activity, String title, String message, OnCancelListener cancelListener) {
		DialogFragment dialog = BaseDialogFactory.createDefaultProgressDialog(activity, title, message, true, true, cancelListener);
		return dialog;
	}

	protected static DialogFragment createProgressDialogDeterminateNotCancelable(Activity activity, String title, String message, OnCancelListener cancelListener) {
		DialogFragment dialog = BaseDialogFactory.createDefaultProgressDialog(activity, title, message, false, false, cancelListener);
		return dialog;
	}

	protected static DialogFragment createProgressDialogIndeterminateNotCancelable(Activity activity, String title, String message, OnCancelListener cancelListener) {
		DialogFragment dialog = BaseDialogFactory.createDefaultProgressDialog(activity, title, message, true, false, cancelListener);
		return dialog;
	}

	protected static DialogFragment createProgressDialogDeterminateCancelable(Activity activity, String title, String message, OnCancelListener cancelListener) {
		DialogFragment dialog = BaseDialogFactory.createDefaultProgressDialog(activity, title, message, false, true, cancelListener);
		return dialog;
	}
}
