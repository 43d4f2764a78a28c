/*
 * An abstract base activity that gives every screen one shared progress dialog, error and
 * exception dialogs, a volume-control touch overlay and screen-orientation locking. The progress
 * dialog is a single fragment found by a fixed tag: showProgressDialog stores the title, message
 * and deliverable in fields, the create methods read them, hideProgressDialog clears them, and
 * onSaveInstanceState/onRestoreInstanceState carry them across recreation. A visibility flag set
 * in onResume and cleared in onPause decides whether a new progress dialog is shown at all.
 * Touches reach the volume overlay only when a subclass calls dispatchToVolumeControl, and the
 * overlay is created on the first such touch.
 */
package com.meldalio.tolino.reader.activities;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.events.otto.DialogCancelEvent;
import com.meldalio.commons.exceptions.BackendNoNetworkException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.exceptions.HttpBackendNoNetworkException;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.ui.VolumeControlOverlay;
import com.meldalio.tolino.android.ui.dialog.BooksDialogFactory;
import com.meldalio.tolino.android.ui.dialog.LoginDialog;
import com.meldalio.tolino.android.ui.dialog.TelekomProgressDialog;
import com.meldalio.tolino.util.BuildConfigHolder;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.KeyboardUtils;
import com.meldalio.tolino.util.UIConstants;
import com.meldalio.tolino.util.UiUtils;
import com.meldalio.tolino.util.UtilsDeviceInfo;
import com.meldalio.tolino.util.VolumeControllTouchHandler;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;
import com.meldalio.tolino.utils.business.UpdateUtils;

import de.meldalio.epub.R;
import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.business.UserTrackingManager;

import java.util.Timer;

/***
 * The Activity class for every activity.
 * <p>
 * It also contains code for common dialogs.
 * </p>
 */
public abstract class BaseActivity extends FragmentActivity {

    public static final String CONTENT_MENU_TAG = "contentMenu";
    public static final String TOP_MENU_TAG = "topMenu";
    public static final boolean IS_FOR_GOOGLE_CERTIFICATION = false;
    protected Timer hideMenuTimer;
    /**
     * Fragment tag of the single progress dialog; showProgressDialog checks it to avoid adding a
     * second one, and the hide and update methods look the dialog up by it.
     */
    private static final String PROGRESS_DIALOG_FRAGMENT_TAG = "progress_dialog";
    /**
     * Deliverable, title and message of the requested progress dialog: set by showProgressDialog,
     * read by the create methods, cleared by hideProgressDialog and saved and restored as strings
     * with the instance state.
     */
    private BeanDeliverable deliverable = null;
    private String title;
    /**
     * When true, cancelling the progress dialog also finishes the activity; each
     * showProgressDialog call resets it to false and only the three-argument overload sets it
     * again afterwards.
     */
    private boolean finishOnCancelProgress = false;
    private String message;
    // ================ Variables for VolumeControl Handing ==================
    private VolumeControlOverlay volumeControlOverlay;
    /**
     * The overlay and its handler are created together on the first touch passed to
     * handleVolumeControl; until then both are null.
     */
    private VolumeControllTouchHandler volumeControllTouchHandler;

    // ================ Variables for keeping track of the visibility of the activity ================
    private boolean activityVisible = false;

    /**
     * Starts true; only disableVolumeControl changes it, and nothing here turns it back on.
     */
    private boolean isVolumeControlHandlingEnabled = true;

    public BaseActivity() {
    }

    //========================= protected functions for sub classes ===============================

    protected void disableVolumeControl() {
        isVolumeControlHandlingEnabled = false;
    }

    /**
     * Only delegates, so touches go to the volume control only if a subclass calls
     * dispatchToVolumeControl itself.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true when the touch was taken by the volume control, telling the caller not to pass
     * it on to its own views.
     */
    protected boolean dispatchToVolumeControl(MotionEvent ev) {
        // Skips the volume control when a subclass has disabled it.
        if (!isVolumeControlHandlingEnabled) {
            return false;
        }
        return handleVolumeControl(ev);
    }


    /**
     * On the first call the overlay is inflated and added over the whole content through
     * addContentView, so later touches can be forwarded to it.
     */
    private boolean handleVolumeControl(MotionEvent ev) {
        // Stays false when the handler reports no gesture and the overlay is hidden, so the caller
        // keeps handling the event normally.
        boolean result = false;
        if (volumeControllTouchHandler == null) {
            volumeControlOverlay = (VolumeControlOverlay) getLayoutInflater().
                    inflate(R.layout.application_volume_controll_overlay, null);
            this.addContentView(volumeControlOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            volumeControllTouchHandler = new VolumeControllTouchHandler(this, volumeControlOverlay);
        }

        // if the touch event has been handeled as gesture or the volume overlay is active
        if (volumeControllTouchHandler.onTouch(null, ev) || volumeControlOverlay.getVisibility() == View.VISIBLE) {
            // remove the touch gesture from the activity by returning true
            // touch event from the overlay
            volumeControlOverlay.onTouchEvent(ev);
            // Because of the short-circuit or, the overlay visibility is only checked when the
            // handler reported no gesture; either way the event is forwarded to the overlay and
            // reported as consumed.
            result = true;
        }
        return result;
    }

    /***
     * Stops the animation of an in-screen progress indicator.
     *
     * @param progressView
     *            progress indicator to hide
     */
    public void hideInScreenProgressIndicator(View progressView) {
        UiUtils.stopRotationAnimation(progressView, true);
    }

    /***
     * Dismiss progressdialog
     */
    public void hideProgressDialog() {
        if (ApplicationProperties.isDebug()) {
            Logger.d("hideProgressDialog called");
        }

        try {
            // Null when no progress dialog is attached; then nothing is dismissed, but the fields
            // below are still cleared.
            TelekomProgressDialog.TelekomProgressDialogFragment pd = (TelekomProgressDialog.TelekomProgressDialogFragment) getFragmentManager().findFragmentByTag(PROGRESS_DIALOG_FRAGMENT_TAG);
            if (pd != null) {
                pd.setProgress(0);
                pd.setMax(100);
            }

            if (pd != null) {
                // dismissAllowingStateLoss lets the dismiss go through even after the activity
                // state has been saved, where a plain dismiss would throw.
                pd.dismissAllowingStateLoss();
            }

        } catch (Exception e) {
            if (ApplicationProperties.isDebug()) {
                Logger.e("Error dismissing Dialog: now show ?");
            }
            // The exception is logged and swallowed, so the field reset below always runs.
            Logger.e("", e);
        }

        // With the fields cleared, a later onSaveInstanceState stores no progress keys and a
        // restored instance starts without them.
        this.deliverable = null;
        this.title = null;
        this.message = null;
    }

    /***
     * Check whether the activity is currently visible (between onResume and onPause).
     */
    public boolean isActivityVisible() {
        return activityVisible;
    }

    public boolean isVolumeControlActive() {
        // False before the first handled touch, since the overlay does not exist yet.
        return (volumeControlOverlay != null && volumeControlOverlay.getVisibility() == View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This request code sets LoginDialog.REQUEST_RELOAD whatever the result code is.
        if (requestCode == UIConstants.REQUEST_CODE_LOGIN_DIALOG_WIFI_SETTINGS) {
            LoginDialog.REQUEST_RELOAD = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.d("onConfigurationChanged(" + newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /***
     * Create indeterminate progress dialog (e.g. waiting for data).
     *
     * @return progress dialog
     */
    protected DialogFragment createProgressDialogIndeterminateCancelable() {
        // Reads title, message and deliverable from the fields, so showProgressDialog must set
        // them first; going by the method names, the two flags are indeterminate and cancelable,
        // here both true.
        DialogFragment progress = BooksDialogFactory.createDefaultProgressDialog(this, title, message, true, true,
                new ProgressCancelListener(), deliverable);

        return progress;
    }

    protected DialogFragment createProgressDialogIndeterminateNotCancelable() {
        // Same as above with indeterminate true and cancelable false; each create method gets its
        // own ProgressCancelListener bound to this activity.
        DialogFragment progress = BooksDialogFactory.createDefaultProgressDialog(this, title, message, true, false,
                new ProgressCancelListener(), deliverable);

        return progress;
    }

    protected DialogFragment createProgressDialogDeterminateCancelable() {
        DialogFragment progress = BooksDialogFactory.createDefaultProgressDialog(this, title, message, false, true,
                new ProgressCancelListener(), deliverable);

        return progress;
    }

    protected DialogFragment createProgressDialogDeterminateNotCancelable() {
        DialogFragment progress = BooksDialogFactory.createDefaultProgressDialog(this, title, message, false, false,
                new ProgressCancelListener(), deliverable);

        return progress;
    }

    @Override
    protected void onPause() {
        // Cleared before tracking and super, so a showProgressDialog call from here on creates no
        // visible dialog.
        activityVisible = false;
        UserTrackingManager.leaveActivity(getClass());
        super.onPause();
    }

    protected void onProgressDialogCancel() {
        // Posts a DialogCancelEvent on the shared bus; ProgressCancelListener calls this after
        // hiding the dialog, and subclasses may override it.
        OttoBusManager.getBus().post(new DialogCancelEvent());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // the deliverable is looked up again by its saved id
        String deliverableId = savedInstanceState.getString(UIConstants.SAVE_INSTANCE_KEY_PROGRESS_DELIVERABLE_ID);
        if (deliverableId != null) {
            // Only the deliverable id is stored, so the bean is looked up again through
            // DataFacade.
            this.deliverable = DataFacade.getDeliverable(deliverableId);
        } else {
            this.deliverable = null;
        }

        String titleString = savedInstanceState.getString(UIConstants.SAVE_INSTANCE_KEY_PROGRESS_TITLE);
        // Title and message are only overwritten when their key is present; a missing key leaves
        // the field as it is, null in a fresh instance.
        if (titleString != null) {
            this.title = titleString;
        }
        String messageString = savedInstanceState.getString(UIConstants.SAVE_INSTANCE_KEY_PROGRESS_MESSAGE);
        if (messageString != null) {
            this.message = messageString;
        }

        // The fields are restored before super, so they are already set when restored fragments
        // are handled by the superclass.
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Set before super.onResume, so code running during resume already sees the activity as
        // visible.
        activityVisible = true;
        super.onResume();
        UserTrackingManager.enterActivity(getClass());
        // The soft keyboard is hidden on every resume.
        KeyboardUtils.hideSoftKeyboard(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys are written only for non-null fields, which matches the restore side treating a
        // missing key as null or unchanged.
        if (this.deliverable != null) {
            outState.putString(UIConstants.SAVE_INSTANCE_KEY_PROGRESS_DELIVERABLE_ID, this.deliverable.getDeliverableId());
        }
        if (this.title != null) {
            outState.putString(UIConstants.SAVE_INSTANCE_KEY_PROGRESS_TITLE, this.title);
        }
        if (this.message != null) {
            outState.putString(UIConstants.SAVE_INSTANCE_KEY_PROGRESS_MESSAGE, this.message);
        }
        super.onSaveInstanceState(outState);
    }

    // ================= The Dialogs section =============================
    public void showErrorDialog(String theTitel, String theMessage, String theDetail, String theLog, boolean finish) {
        // Stays null when finish is false, so a listener is only passed when the OK button must
        // close the activity.
        DialogInterface.OnClickListener buttonListener = null;

        if (finish) {
            buttonListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            };
        }
        final DialogFragment errorDialog = BooksDialogFactory.createSingleButtonDialog(this, theTitel, theMessage, theDetail, theLog,
                getString(R.string.dialog_ok), buttonListener, false, false, null);

        // The dialog is built on the calling thread but shown through runOnUiThread, so this
        // method can be called from a background thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                errorDialog.show(getFragmentManager(), null);
            }
        });
    }

    /***
     * Show dialog based on type of given excetion.
     *
     * @param exception
     *            exception
     */
    public void showExceptionDialog(Throwable exception) {
        // Delegates with no cancel listener.
        showExceptionDialog(exception, null);
    }

    /***
     * Show dialog based on type of given exception.
     *
     * @param exception
     *            exception
     * @param cancelListener
     *            listener passed to the exception dialog
     */
    public void showExceptionDialog(final Throwable exception, final DialogInterface.OnClickListener cancelListener) {
        // IllegalStateException from show or commit, for example once the activity state has been
        // saved, is caught here and logged only in debug builds.
        try {

            DialogFragment dlgInstance = null;
            if (exception instanceof BackendUnauthorizedException) {
                // An unauthorized backend error opens the login dialog with no finished listener.
                dlgInstance = BooksDialogFactory.createLoginDialog(this, true, null);
                dlgInstance.show(getFragmentManager(), null);
            } else if (exception instanceof HttpBackendNoNetworkException
                    || exception instanceof BackendNoNetworkException) {
                // An earlier no-internet dialog under the same tag is removed before the new one
                // is added under that tag.
                DialogFragment noInternetConnectionDialog = (DialogFragment) getFragmentManager().findFragmentByTag(
                        BooksDialogFactory.NO_INTERNET_CONNECTION);
                if (noInternetConnectionDialog != null) {
                    getFragmentManager().beginTransaction().remove(noInternetConnectionDialog).commit();
                }
                noInternetConnectionDialog = BooksDialogFactory.createExceptionDialog(exception, this, cancelListener);
                noInternetConnectionDialog.show(getFragmentManager(), BooksDialogFactory.NO_INTERNET_CONNECTION);
            } else {
                // For any other exception no dialog is created; only an existing fragment under
                // the exception-dialog tag is shown again, so nothing appears if there is none.
                dlgInstance = (DialogFragment) getFragmentManager().findFragmentByTag(BooksDialogFactory.EXCEPTION_DIALOG);
                if (dlgInstance != null) {
                    dlgInstance.show(getFragmentManager(), BooksDialogFactory.EXCEPTION_DIALOG);
                }
            }
        } catch (final IllegalStateException e) {
            if (BuildConfigHolder.DEBUG) {
                Log.e("Activity destroyed", e.getMessage());
            }
        }
    }

    /***
     * Show dialog based on type of given exception.
     *
     * @param exception
     *            exception
     * @param cancelListener
     *            listener passed to the exception dialog
     * @param loginFinishedListener
     *            listener passed to the login dialog
     */
    public void showExceptionDialog(final Throwable exception, final DialogInterface.OnClickListener cancelListener,
                                    LoginDialog.LoginFinishedListener loginFinishedListener) {
        // Unlike the two-argument variant, this one passes loginFinishedListener to the login
        // dialog, shows the no-internet dialog without a tag or removing an older one, and catches
        // no IllegalStateException.
        if (exception instanceof BackendUnauthorizedException) {
            final DialogFragment loginDialog = BooksDialogFactory.createLoginDialog(this, true, loginFinishedListener);
            loginDialog.show(getFragmentManager(), null);
        } else if (exception instanceof HttpBackendNoNetworkException || exception instanceof BackendNoNetworkException) {
            final DialogFragment noInternetConnectionDialog = BooksDialogFactory.createExceptionDialog(exception, this, cancelListener);
            noInternetConnectionDialog.show(getFragmentManager(), null);
        } else {
            DialogFragment dlgInstance = (DialogFragment) getFragmentManager().findFragmentByTag(BooksDialogFactory.EXCEPTION_DIALOG);
            if (dlgInstance != null) {
                dlgInstance.show(getFragmentManager(), BooksDialogFactory.EXCEPTION_DIALOG);
            }
        }
    }

    /***
     * show animation that runs till a required action is finished.
     *
     * @param progressView
     *            progress indicator to show
     */
    public void showInScreenProgressIndicator(View progressView) {
        UiUtils.startRotationAnimation(progressView, this, true);
    }

    /***
     * Show a ProgressDialog, unless one is already shown.
     *
     * @param indeterminate
     *            Set type of progress dialog (determine / indeterminate)
     * @param cancelable
     *            Whether the user can cancel the dialog
     */
    public void showProgressDialog(boolean indeterminate, boolean cancelable) {
        // Delegates with no deliverable, title or message, so the dialog is built with null texts.
        finishOnCancelProgress = false;
        showProgressDialog(indeterminate, cancelable, null, null, null);
    }

    public void showProgressDialog(boolean indeterminate, boolean cancelable, BeanDeliverable beanDeliverable,
                                   String theTitle, String theMessage) {
        if (ApplicationProperties.isDebug()) {
            Logger.d("showProgressDialog --> indeterminate = " + indeterminate + "  cancelable = " + cancelable);
        }
        // Reset on every call so a finish flag from an earlier three-argument call does not carry
        // over to a new dialog.
        finishOnCancelProgress = false;

        // The fields are stored before the existing-dialog check, so they change even when no new
        // dialog is built.
        this.deliverable = beanDeliverable;
        this.title = theTitle;
        this.message = theMessage;

        // If a dialog with the tag is already attached, this call only updates the fields; the
        // shown dialog keeps its mode and is not replaced.
        if (getFragmentManager().findFragmentByTag(PROGRESS_DIALOG_FRAGMENT_TAG) == null) {
            DialogFragment progressDialog;
            if (indeterminate) {
                if (cancelable) {
                    progressDialog = createProgressDialogIndeterminateCancelable();
                } else {
                    progressDialog = createProgressDialogIndeterminateNotCancelable();
                }
            } else {
                if (cancelable) {
                    progressDialog = createProgressDialogDeterminateCancelable();
                } else {
                    progressDialog = createProgressDialogDeterminateNotCancelable();
                }
            }
            // When the activity is hidden the new dialog is created but never shown and is
            // dropped, while the fields still keep the new values.
            if (isActivityVisible()) {
                progressDialog.show(getFragmentManager(), PROGRESS_DIALOG_FRAGMENT_TAG);
            }
        }
    }

    /**
     * The flag is set after delegating because the delegate resets it to false; setting it first
     * would lose it.
     */
    public void showProgressDialog(boolean indeterminate, boolean cancelable, boolean theFinishOnCancelProgress) {
        showProgressDialog(indeterminate, cancelable, null, null, null);
        this.finishOnCancelProgress = theFinishOnCancelProgress;
    }

    /**
     * Max and progress change only when both sizes are positive after the int cast and total is
     * strictly greater than loaded; for example 1000 and 250 give max 1000 and progress 250, while
     * 1000 and 1000 are skipped; a size of 3000000000 casts to a negative int and is skipped as
     * well.
     */
    public void updateProgressDialog(long totalSize, long loadedSize, boolean isFileSize) {
        final TelekomProgressDialog.TelekomProgressDialogFragment pd = (TelekomProgressDialog.TelekomProgressDialogFragment) getFragmentManager()
                .findFragmentByTag(PROGRESS_DIALOG_FRAGMENT_TAG);
        if (pd != null) {
            // Both update methods lock on the dialog fragment, so updates from different threads
            // are applied one at a time.
            synchronized (pd) {
                pd.setProgressIsFileSize(isFileSize);
                if ((int) totalSize > 0 && (int) loadedSize > 0) {
                    if (totalSize > loadedSize) {
                        pd.setMax((int) totalSize);
                        pd.setProgress((int) loadedSize);
                    }
                }
            }
        }
    }

    /**
     * Passes the bean only to the dialog; the stored deliverable field, and with it the saved
     * instance state, is not changed.
     */
    public void updateProgressDialog(BeanDeliverable beanDeliverable) {
        final TelekomProgressDialog.TelekomProgressDialogFragment pd = (TelekomProgressDialog.TelekomProgressDialogFragment) getFragmentManager()
                .findFragmentByTag(PROGRESS_DIALOG_FRAGMENT_TAG);
        if (pd != null) {
            synchronized (pd) {
                pd.showProgressInformation(beanDeliverable);
            }
        }
    }

    private void enableSearchBox() {
        // The layout must contain this view, otherwise findViewById returns null and the calls
        // below throw.
        TextView textView = (TextView) findViewById(de.meldalio.epub.R.id.sidemenu_search_text);
        textView.setText("");
        textView.setEnabled(true);
        // The box is emptied and enabled but made non-focusable.
        textView.setFocusable(false);
    }

    /***
     * check if search textbox is visible
     *
     * @param sideMenuSearchText
     *            modal object for sidemenu search textbox
     */
    private boolean isSearchBoxVisible(EditText sideMenuSearchText) {
        // A null box counts as not visible.
        return sideMenuSearchText != null && sideMenuSearchText.getVisibility() == View.VISIBLE;
    }

    public void lockScreenOrientation() {
        Logger.d("lockScreenOrientation()");
        // Fixes the activity to the orientation it is in now, as computed by getScreenOrientation;
        // unLockScreenRotation undoes it.
        setRequestedOrientation(getScreenOrientation());
    }

    /**
     * The display rotation alone cannot tell portrait from landscape, because the device's natural
     * orientation may be either; comparing display width and height settles it, for example
     * ROTATION_90 with 1280x800 gives sensor landscape and with 800x1280 gives reverse portrait.
     */
    protected int getScreenOrientation() {
        int rotation = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        Point size = UtilsDeviceInfo.getDisplayDimensions(Globals.getApplicationContext());
        int width = size.x;
        int height = size.y;
        int orientation;
        switch (rotation) {
            case Surface.ROTATION_90:
                if (width > height) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                } else {
                    orientation = getOrientationReversePortrait();
                }
                break;
            case Surface.ROTATION_180:
                if (height > width) {
                    orientation = getOrientationReversePortrait();
                } else {
                    orientation = getOrientationReverseLandscape();
                }
                break;
            case Surface.ROTATION_270:
                if (width > height) {
                    orientation = getOrientationReverseLandscape();
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                }
                break;
            case Surface.ROTATION_0:
            // Unknown rotation values are treated like ROTATION_0.
            default:
                if (height > width) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                }
        }
        return orientation;
    }

    @SuppressLint("InlinedApi")
    private int getOrientationReverseLandscape() {
        int orientation;
        // Reverse orientation constants exist only from Gingerbread on; older versions fall back
        // to plain landscape, and the SuppressLint covers the inlined constant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return orientation;
    }

    @SuppressLint("InlinedApi")
    private int getOrientationReversePortrait() {
        int orientation;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        } else {
            // On older versions the fallback is sensor portrait rather than a fixed portrait.
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }
        return orientation;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Only adds logging, so every orientation change made through this class is logged here.
        Logger.d("setRequestedOrientation(" + requestedOrientation);
        super.setRequestedOrientation(requestedOrientation);
    }

    public void unLockScreenRotation() {
        Logger.d("unLockScreenRotation()");
        // UNSPECIFIED hands the orientation choice back to the system.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    // ================ Needed to close the Activity when the ProgressDialog is cancelled ==============

    private class ProgressCancelListener implements
            DialogInterface.OnCancelListener {
        /**
         * Runs in this order: dismiss the dialog and clear its fields, post the cancel event,
         * cancel the update, then finish if the flag is still set; the flag is read at cancel
         * time, so the latest show call's setting applies.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            hideProgressDialog();
            onProgressDialogCancel();
            UpdateUtils.cancelUpdate();
            if (finishOnCancelProgress) {
                finish();
            }
        }
    }
}
