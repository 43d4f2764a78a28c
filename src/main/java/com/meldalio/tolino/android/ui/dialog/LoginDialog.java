/*
 * Shows a login lightbox that switches between three screens held in screenType: the OAuth web
 * view login, a sync screen shown after authorisation, and a change-country screen.
 * ControllerLogin drives the login and reports back through ControllerLoginHandler, while
 * ControllerChangeCountry reports through ChangeCountryListener; both funnel failures into
 * handleErrors, which shows one error DialogFragment. The constructor pins the activity's
 * orientation, onCreate creates controllerLogin, onAttachedToWindow picks the screen and may start
 * a login with the static authorisation code, and onStop detaches the handler, releases the
 * orientation and clears activity. LoginDialogFragment keeps the settings and rebuilds the dialog
 * from them.
 */
package com.meldalio.tolino.android.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.exceptions.BackendNoNetworkException;
import com.meldalio.commons.exceptions.BackendWrongUserException;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.ui.listener.DefaultCancelListener;
import com.meldalio.commons.ui.listener.DefaultKeyListener;
import com.meldalio.tolino.android.LoginAdditionActivity;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.ui.controller.ControllerLogin;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.SharedPrefsHelper;
import com.meldalio.tolino.util.UIConstants;
import com.meldalio.tolino.util.UiUtils;
import com.meldalio.tolino.util.Utils;
import com.meldalio.tolino.util.UtilsDeviceInfo;
import com.meldalio.tolino.util.configuration.ConfigurationUtils;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.oauth2.ui.OAuthWebView;
import de.meldalio.tolino.audio.ui.dialog.ControllerChangeCountry;

public class LoginDialog extends Dialog {
    /**
     * Values of screenType; initCurrentScreen picks the visible views from it and hideProgress
     * only acts for the login and change-country values.
     */
    private static final int LOGIN_DIALOG_SCREEN_TYPE_SYNC = 0;
    private static final int LOGIN_DIALOG_SCREEN_TYPE_LOGIN = 1;
    private static final int LOGIN_DIALOG_SCREEN_TYPE_CHANGE_COUNTRY = 2;

    /**
     * Static, so a code set through one dialog is seen by the next LoginDialog attached, which
     * clears it once it has started the login with it.
     */
    private static String authorisationCode = null;

    /** When set to true, the current screen is reinitialised the next time the dialog window gains focus. */
    public static boolean REQUEST_RELOAD = false;

    /**
     * Assigned in the constructor and set to null in onStop; showProgress, hideProgress and
     * ChangeCountryListener copy it into a local and return early when it is null.
     */
    private Activity activity;

    private View loginProgressIndicatorContainer;
    private ImageView loginProgressIndicator;

    /**
     * Starts on the login screen; onAttachedToWindow, the controller callbacks and the country
     * listener change it before calling initCurrentScreen.
     */
    private int screenType = LOGIN_DIALOG_SCREEN_TYPE_LOGIN;
    private LinearLayout loginScreen;
    private LinearLayout syncScreen; // this screen for device synchronization, that follows after successful login
    private LinearLayout changeCountryScreen;
    private LoginDialog.LoginFinishedListener loginFinishedListener;
    private ControllerLogin controllerLogin;
    private ImageView closeButton;

    /**
     * Stays WIFI_REQUEST_CODE_UNDEFINED unless setWiFiRequestCode is called, in which case
     * handleErrors passes the caller's code to the no-network dialog instead of the default.
     */
    private int wifiRequestCode = BooksDialogFactory.WIFI_REQUEST_CODE_UNDEFINED;

    /**
     * Built in code rather than in the layout; controllerLogin.initWebView loads it each time the
     * login screen is initialised.
     */
    private OAuthWebView webView;

    private LoginDialog(Activity activity) {
        super(activity);
        this.activity = activity;

        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // Needs this.activity, assigned just above; the orientation stays pinned until onStop sets
        // it back to sensor-driven.
        lockScreenOrientation();

        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window draws nothing itself, so only the layout's own views are visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.lightbox_login_dialog);

        loginScreen = (LinearLayout) findViewById(R.id.lightbox_login_dialog_login_screen);
        syncScreen = (LinearLayout) findViewById(R.id.lightbox_login_dialog_sync_screen);
        changeCountryScreen = (LinearLayout) findViewById(R.id.application_change_country_screen);

        closeButton = (ImageView) findViewById(R.id.lightbox_login_dialog_close_button);
        // Enlarges the close button's touch area by the given dimension without changing its drawn
        // size.
        Utils.extendTouchArea(activity, closeButton, R.dimen.lightbox_dialog_close_button_touch_padding);

        // Add login web view
        RelativeLayout loginContainer = (RelativeLayout) findViewById(R.id.login_webview_container);
        webView = new OAuthWebView(activity);
        // The height comes from a dimension resource while the width fills the container.
        LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) activity.getResources().getDimension(R.dimen.login_web_view_height));
        webView.setLayoutParams(webViewParams);
        // Index 0 puts the web view before the container's other children.
        loginContainer.addView(webView, 0);

        loginProgressIndicator = (ImageView) findViewById(R.id.lightbox_login_dialog_progress_indicator);
        loginProgressIndicatorContainer = findViewById(R.id.lightbox_login_dialog_progress_indicator_container);

        // The controller is only kept alive through the views and listener it is wired to; its
        // callbacks land in ChangeCountryListener.
        ControllerChangeCountry controllerChangeCountry = new ControllerChangeCountry();
        controllerChangeCountry.initViews(changeCountryScreen);
        controllerChangeCountry.setOnChangeCountryListener(new ChangeCountryListener());

        // Touches outside the dialog are ignored, so it closes only through the close button, a
        // key listener, the error dialogs or the login flow.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Inform listeners about successful login and close dialog.
     *
     * @param success
     *            indicates if login was successful
     */
    private void continueApplication(boolean success) {
        // Success dismisses, while failure cancels, so only the failure path reaches a cancel
        // listener such as LoginDialogFragment.onCancel.
        if (success) {
            if (loginFinishedListener != null)
                loginFinishedListener.onLoginFinished();
            dismiss();
        } else {
            cancel();
        }
    }

    /**
     * Picks one of three error dialogs by exception type, then shows it only while this dialog is
     * showing and no fragment tagged EXCEPTION_DIALOG exists, so a second error arriving while one
     * is displayed is dropped.
     */
    private void handleErrors(final Throwable fail) {
        hideProgress();

        DialogFragment dialog;

        // Two listeners on one class: the positive one retries through
        // controllerLogin.proceedUserChange, the other cancels this dialog.
        if (fail instanceof BackendWrongUserException) {
            dialog = BooksDialogFactory.createExceptionTwoButtonDialog(fail, activity, new WrongUserDialogListener(true),
                    new WrongUserDialogListener(false));
        } else if (fail instanceof BackendNoNetworkException) {
            // Closing after a network failure is the only place onLoginFailed is called; the login
            // dialog is then dismissed, not cancelled, so no cancel listener runs.
            DialogInterface.OnClickListener closeClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    if (loginFinishedListener != null)
                        loginFinishedListener.onLoginFailed(fail);

                    dismiss();
                }
            };
            // Only closes the error dialog and leaves the login dialog open; anything else this
            // button does is decided by BooksDialogFactory with the request code passed below.
            DialogInterface.OnClickListener networkStartClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };

            // With no code set, UIConstants.REQUEST_CODE_LOGIN_DIALOG_WIFI_SETTINGS is used; after
            // setWiFiRequestCode(7) the value 7 is passed instead.
            dialog = BooksDialogFactory.createNoNetworkExceptionDialog(activity, closeClickListener, networkStartClickListener,
                    wifiRequestCode != BooksDialogFactory.WIFI_REQUEST_CODE_UNDEFINED ? wifiRequestCode : UIConstants.REQUEST_CODE_LOGIN_DIALOG_WIFI_SETTINGS);
        } else {
            // For any other error, closing the error dialog also cancels the login dialog.
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    cancel();
                }
            };

            dialog = BooksDialogFactory.createExceptionDialog(fail, activity, onClickListener);
        }
        // If this dialog was dismissed before the error arrived, the built dialog is simply
        // discarded.
        if (isShowing()) {
            DialogFragment exceptionDialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(BooksDialogFactory.EXCEPTION_DIALOG);

            if (exceptionDialog == null)
            {
                dialog.show(activity.getFragmentManager(), BooksDialogFactory.EXCEPTION_DIALOG);
            }
        }
    }

    /**
     * Posts to the UI thread so it can be called from any thread, and does nothing once onStop has
     * cleared activity.
     */
    private void hideProgress() {
        final Activity current = activity;
        if (current == null) return;
        current.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The sync screen has its own spinner, so on that screen this indicator is left as
                // it is.
                if (screenType == LOGIN_DIALOG_SCREEN_TYPE_LOGIN || screenType == LOGIN_DIALOG_SCREEN_TYPE_CHANGE_COUNTRY) {
                    UiUtils.stopRotationAnimation(loginProgressIndicator, true);
                    loginProgressIndicatorContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Regarding the current screen type, make corresponding screen visible
     */
    private void initCurrentScreen() {
        // Each call resets visibility for the chosen screen, so it can be repeated on reload; the
        // login branch needs controllerLogin, which only exists after onCreate.
        if (screenType == LOGIN_DIALOG_SCREEN_TYPE_LOGIN) {

            loginScreen.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);

            syncScreen.setVisibility(View.GONE);
            changeCountryScreen.setVisibility(View.GONE);

            // Reinitialised every time the login screen is shown, including the return from the
            // change-country screen.
            controllerLogin.initWebView(webView);

        } else if (screenType == LOGIN_DIALOG_SCREEN_TYPE_SYNC) {

            // Looks the login screen up again before hiding it.
            loginScreen = (LinearLayout) findViewById(R.id.lightbox_login_dialog_login_screen);

            loginScreen.setVisibility(View.GONE);
            syncScreen.setVisibility(View.VISIBLE);

            closeButton.setVisibility(View.GONE);

            changeCountryScreen.setVisibility(View.GONE);

            // The sync spinner is started here and not stopped anywhere in this class; the screen
            // ends when the dialog is closed.
            View progressBar = findViewById(R.id.lightbox_login_dialog_sync_screen_progress_indicator);
            UiUtils.startRotationAnimation(progressBar, activity, true);

        } else if (screenType == LOGIN_DIALOG_SCREEN_TYPE_CHANGE_COUNTRY) {

            // The web view is only hidden, not reloaded; going back to the login screen calls
            // initWebView again.
            loginScreen.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);

            syncScreen.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);

            changeCountryScreen.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Fills the reseller footer icon and name views through ConfigurationUtils, passing the
     * application name string.
     */
    public void initResellerView() {
        // init reseller logo
        ConfigurationUtils.initResellerLogo(activity, (ImageView) findViewById(R.id.application_dialog_reseller_footer_icon),
                (TextView) findViewById(R.id.application_dialog_reseller_footer_name), activity.getString(R.string.app_name));
    }

    /**
     * Initialise with an auth code that is used to log in when the dialog is attached.
     *
     * @param authorisationCode
     *            the authorisation code
     */
    public void initWithAuthorisationCode(String authorisationCode) {
        // Writes a static field: if this dialog is already attached, the code waits for the next
        // LoginDialog to attach.
        LoginDialog.authorisationCode = authorisationCode;
    }

    /**
     * Called from the constructor; onStop undoes it by requesting sensor orientation.
     */
    public void lockScreenOrientation() {
        activity.setRequestedOrientation(getScreenOrientation());
    }

    /**
     * Compute orientation, taking into account the device's natural orientation.
     *
     * @return the requested orientation matching the current display
     */
    private int getScreenOrientation() {
        // Maps the display rotation plus its current proportions to a fixed orientation; a rotated
        // display that is taller than wide counts as reverse portrait and one wider than tall as
        // landscape or reverse landscape.
        Display display = activity.getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        int orientation;
        // Width and height are compared only to decide which of the two orientations fits each
        // rotation.
        Point displayDimensions = UtilsDeviceInfo.getDisplayDimensions(Globals.getApplicationContext());
        int width = displayDimensions.x;
        int height = displayDimensions.y;

        switch (rotation) {
        case Surface.ROTATION_0:
            if (height > width) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else {
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
            break;
        // A 1280x800 display at ROTATION_90 gives LANDSCAPE; an 800x1280 display at the same
        // rotation gives reverse portrait.
        case Surface.ROTATION_90:
            if (width > height) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else {
                orientation = getOrientationReversePortrait();
            }
            break;
        // At ROTATION_180 a 800x1280 display gives reverse portrait and a 1280x800 one reverse
        // landscape; a square display takes the else branch in every case.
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
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
            break;
        // Uses the same test as ROTATION_0.
        default:
            if (height > width) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else {
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
            break;
        }
        return orientation;
    }

    @SuppressLint("InlinedApi" )
    private int getOrientationReverseLandscape() {
        int orientation;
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
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        return orientation;
    }

    @Override
    public void onAttachedToWindow() {
        // A pending code switches to the sync screen and starts the login straight away; the
        // static is then cleared so the code is used only once.
        if (authorisationCode == null) {
            screenType = LOGIN_DIALOG_SCREEN_TYPE_LOGIN;
        } else {
            screenType = LOGIN_DIALOG_SCREEN_TYPE_SYNC;
            controllerLogin.loginAndLoadMetadata(authorisationCode);
            authorisationCode = null;
        }

        // If the stored preference already says logged in, the dialog is dismissed without
        // initialising any screen.
        boolean loggedIn = SharedPrefsHelper.isLoggedInWithBooks(getContext());

        if (loggedIn) {
            dismiss();
        } else {
            initCurrentScreen();
        }
        // Called after the screen setup.
        super.onAttachedToWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // controllerLogin is created here, so onAttachedToWindow and the login branch of
        // initCurrentScreen depend on onCreate having run first.
        super.onCreate(savedInstanceState);

        // init ControllerLogin
        controllerLogin = new ControllerLogin();
        // The handler is removed again in onStop so controller callbacks stop reaching a stopped
        // dialog.
        controllerLogin.setLoginActionHandler(new ControllerLoginHandler());
    }

    @Override
    protected void onStop() {
        // After this, activity is null, so the progress methods and ChangeCountryListener stop
        // doing anything.
        super.onStop();

        if (controllerLogin != null)
            controllerLogin.setLoginActionHandler(null);

        // Requests sensor orientation whatever orientation the activity had before the dialog was
        // created.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        activity = null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // REQUEST_RELOAD is static and public, so any code can request a reload; only the next
        // LoginDialog window that gains focus acts on it, and clears it so the reload happens
        // once.
        if (hasFocus && REQUEST_RELOAD) {
            initCurrentScreen();
            REQUEST_RELOAD = false;
        }
    }

    /**
     * Replaces any earlier click handler; a null listener still leaves a button that clears the
     * first-start preference and dismisses.
     */
    public void setCornerCloseListener(final DialogInterface.OnClickListener listener) {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before dismissing, so it is stored even if the listener throws.
                ApplicationPreferencesManager.getInstance().setPrefFirstStartBookLibrary(false);
                dismiss();
                // Dismiss rather than cancel, so cancel listeners do not run; the caller learns of
                // the close only through this BUTTON_NEGATIVE callback.
                if (listener != null)
                    listener.onClick(LoginDialog.this, DialogInterface.BUTTON_NEGATIVE);
            }
        });
    }

    /**
     * Shows the icon view, which the dialog only shows once an icon is set.
     */
    public void setIcon(Bitmap icon) {
        ImageView iconView = (ImageView) findViewById(R.id.lightbox_login_dialog_icon);
        iconView.setImageBitmap(icon);
        iconView.setVisibility(View.VISIBLE);
    }

    /**
     * Resource variant used by LoginDialogFragment when its icon id is non-zero.
     */
    public void setIcon(int iconResource) {
        ImageView iconView = (ImageView) findViewById(R.id.lightbox_login_dialog_icon);
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageDrawable(getContext().getResources().getDrawable(iconResource));
    }

    /**
     * Read when login succeeds, when the no-network error is closed and when a login addition
     * starts.
     */
    public void setLoginFinishedListener(LoginDialog.LoginFinishedListener onLoginFinishedListener) {
        this.loginFinishedListener = onLoginFinishedListener;
    }

    /**
     * A null message hides the view instead of showing empty text.
     */
    public void setMessage(String message) {
        TextView messageView = (TextView) findViewById(R.id.lightbox_login_dialog_message);
        if (message != null) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

    /**
     * The window has no title bar (FEATURE_NO_TITLE), so the title goes into the layout's own
     * view; null hides it.
     */
    @Override
    public void setTitle(CharSequence title) {
        TextView titleView = (TextView) findViewById(R.id.lightbox_login_dialog_title);
        if (title != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title.toString());
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * A value other than WIFI_REQUEST_CODE_UNDEFINED replaces the default request code in the
     * no-network dialog.
     */
    public void setWiFiRequestCode(int wifiRequestCode) {
        this.wifiRequestCode = wifiRequestCode;
    }

    /**
     * initCurrentScreen overrides this: the login screen shows the button and the sync and
     * change-country screens hide it.
     */
    public void showCornerCloseButton(boolean show) {
        if (show) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Posted to the UI thread; the runnable uses the captured activity for the animation.
     */
    private void showProgress() {
        final Activity current = activity;
        if (current == null) return;
        current.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginProgressIndicatorContainer.setVisibility(View.VISIBLE);
                UiUtils.startRotationAnimation(loginProgressIndicator, current, true);
            }
        });
    }

    /**
     * Stores every setting in fields so onCreateDialog can apply them to a new LoginDialog; each
     * setter also forwards to the dialog if one exists. Only title, message and icon survive saved
     * state; listeners, the close-button flag and the authorisation code must be set again after
     * recreation.
     */
    public static class LoginDialogFragment extends DialogFragment {
        private String title;
        private String message;

        private DialogInterface.OnClickListener cornerCloseListener;
        private boolean cornerCloseButtonShown;
        private LoginFinishedListener loginFinishedListener;
        private int icon;
        private DefaultCancelListener onCancelListener;
        private DefaultKeyListener onKeyListener;
        private String initWithAuthorisationCode;

        @Override
        public void onSaveInstanceState(Bundle outState) {
            // Keys read back in onCreateDialog.
            outState.putString("dialogTitle", title);
            outState.putString("dialogMessage", message);
            outState.putInt("dialogIcon", icon);
            super.onSaveInstanceState(outState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Saved values replace the fields only when the fragment is being restored.
            if (savedInstanceState != null) {
                title = savedInstanceState.getString("dialogTitle");
                message = savedInstanceState.getString("dialogMessage");
                icon = savedInstanceState.getInt("dialogIcon");
            }

            LoginDialog dialog = new LoginDialog(getActivity());

            dialog.setTitle(title);
            dialog.setMessage(message);
            // 0 is the field's default and means no icon was set.
            if (icon != 0) {
                dialog.setIcon(icon);
            }

            // Called even with a null listener, so the close button always gets its dismiss
            // handler.
            dialog.setCornerCloseListener(cornerCloseListener);

            dialog.setOnKeyListener(onKeyListener);

            dialog.setLoginFinishedListener(loginFinishedListener);
            dialog.showCornerCloseButton(cornerCloseButtonShown);
            dialog.initResellerView();

            // Passed into the static field, which onAttachedToWindow reads and clears.
            if (initWithAuthorisationCode != null) {
                dialog.initWithAuthorisationCode(initWithAuthorisationCode);
            }

            return dialog;
        }

        public void setTitle(String title) {
            this.title = title;

            // Goes to LoginDialog.setTitle, which writes the layout's title view.
            if (getDialog() != null) getDialog().setTitle(title);
        }

        public void setMessage(String message) {
            this.message = message;
            if (getDialog() != null) {
                ((LoginDialog) getDialog()).setMessage(message);
            }
        }

        /**
         * Only acts on an existing dialog; onCreateDialog already calls it for new ones.
         */
        public void initResellerView() {
            if (getDialog() != null) {
                ((LoginDialog) getDialog()).initResellerView();
            }
        }

        public void setIcon(int icon) {
            this.icon = icon;
            if (getDialog() != null) {
                ((LoginDialog) getDialog()).setIcon(icon);
            }
        }

        public void setLoginFinishedListener(LoginDialog.LoginFinishedListener loginFinishedListener) {
            this.loginFinishedListener = loginFinishedListener;
            if (getDialog() != null) {
                ((LoginDialog) getDialog()).setLoginFinishedListener(loginFinishedListener);
            }
        }

        public void setCornerCloseListener(DialogInterface.OnClickListener cornerCloseListener) {
            this.cornerCloseListener = cornerCloseListener;
            if (getDialog() != null) {
                ((LoginDialog) getDialog()).setCornerCloseListener(cornerCloseListener);
            }
        }

        public void showCornerCloseButton(boolean show) {
            cornerCloseButtonShown = show;
            if (getDialog() != null) {
                ((LoginDialog) getDialog()).showCornerCloseButton(show);
            }
        }

        /**
         * Stored only; onCancel forwards to it.
         */
        public void setOnCancelListener(DefaultCancelListener onCancelListener) {
            this.onCancelListener = onCancelListener;
        }

        /**
         * DialogFragment acts as its dialog's cancel listener, so every cancel() of the
         * LoginDialog, from a failed login, the generic error dialog or the wrong-user negative
         * button, arrives here.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            if (onCancelListener != null) {
                onCancelListener.onCancel(dialog);
            }
        }

        /**
         * Applied to an existing dialog at once and to new ones in onCreateDialog.
         */
        public void setOnKeyListener(DefaultKeyListener onKeyListener) {
            this.onKeyListener = onKeyListener;
            if (getDialog() != null) {
                getDialog().setOnKeyListener(onKeyListener);
            }
        }

        /**
         * Stored for onCreateDialog and also written to the static field at once when a dialog
         * already exists.
         */
        public void initWithAuthorisationCode(String authorisationCode) {
            this.initWithAuthorisationCode = authorisationCode;
            if (getDialog() != null) {
                ((LoginDialog) getDialog()).initWithAuthorisationCode(authorisationCode);
            }
        }

    }

    /**
     * onLoginFinished runs before the dialog is dismissed, onLoginFailed only when the no-network
     * error is closed, and onStartLoginAddition after LoginAdditionActivity has been started.
     */
    public interface LoginFinishedListener {
        void onLoginFinished();

        void onLoginFailed(Throwable fail);

        void onStartLoginAddition(LoginDialog loginDialog);
    }

    /**
     * A LoginFinishedListener may also implement this to add success and error URLs to the login
     * addition intent.
     */
    public interface LoginFinishedListenerExtension {
        String getSuccessUrl();
        String getErrorUrl();
    }

    /**
     * Cancel and finish return to the login screen, a failure shows the error. The country command
     * reports from its worker thread, so the screen changes are posted to the UI thread.
     */
    private class ChangeCountryListener implements ControllerChangeCountry.OnChangeCountryListener {

        @Override
        public void onChangeCountryCanceled() {
            final Activity current = activity;
            if (current == null) return;
            current.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again because onStop may clear activity between posting and running.
                    if (activity == null) return;
                    screenType = LOGIN_DIALOG_SCREEN_TYPE_LOGIN;
                    initCurrentScreen();
                }
            });
        }

        @Override
        public void onChangeCountryFailed(final Throwable fail) {
            final Activity current = activity;
            if (current == null) return;
            current.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity == null) return;
                    handleErrors(fail);
                }
            });
        }

        @Override
        public void onChangeCountryFinished() {
            // Success hides the progress and then reuses the cancel path to return to the login
            // screen, which reloads the web view.
            hideProgress();
            onChangeCountryCanceled();
        }

        @Override
        public void onChangeCountryStarted() {
            showProgress();
        }
    }

    /**
     * Receives ControllerLogin's callbacks; some post to the UI thread before touching views,
     * while onAuthorisationFinished and onLoginAdditionRequested act directly.
     */
    private class ControllerLoginHandler implements ControllerLogin.LoginActionHandler {

        @Override
        public void onAuthorisationFinished() {
            // Continue with application

            screenType = LOGIN_DIALOG_SCREEN_TYPE_SYNC;

            // Stored before the sync screen is shown, so a later onAttachedToWindow of any
            // LoginDialog dismisses at once.
            SharedPrefsHelper.setLoggedInWithBooksPreference(getContext(), true);

            initCurrentScreen();
        }

        @Override
        public void onBackgroundActionFinished() {
            hideProgress();
        }

        @Override
        public void onBackgroundActionStarted(boolean cancelable) {
            showProgress();
        }

        @Override
        public void onCountryChangeRequested() {
            // hideProgress posts its own runnable, which runs after this one and sees the
            // change-country value, so the indicator is hidden.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    screenType = LOGIN_DIALOG_SCREEN_TYPE_CHANGE_COUNTRY;
                    hideProgress();

                    initCurrentScreen();
                }
            });
        }

        @Override
        public void onErrorOccured(final Throwable fail) {
            // show error
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleErrors(fail);
                }
            });
        }

        @Override
        public boolean onUpdateAvailable() {
            // no update dialog in the login dialog
            return true;
        }

        @Override
        public void onLoginAdditionRequested(int loginAdditionType, String targetUrl) {
            // Carries the addition type and target URL; the extension URLs are added only when the
            // listener implements LoginFinishedListenerExtension.
            Intent loginAdditionIntent = new Intent(activity, LoginAdditionActivity.class);
            loginAdditionIntent.putExtra(UIConstants.EXTRA_LOGIN_ADDITION_TYPE, loginAdditionType);
            loginAdditionIntent.putExtra(UIConstants.EXTRA_TARGET_URL, targetUrl);
            if (loginFinishedListener != null && loginFinishedListener instanceof LoginFinishedListenerExtension) {
                LoginFinishedListenerExtension ext = (LoginFinishedListenerExtension) loginFinishedListener;
                loginAdditionIntent.putExtra(UIConstants.EXTRA_LOGIN_SUCCESS_URL, ext.getSuccessUrl());
                loginAdditionIntent.putExtra(UIConstants.EXTRA_LOGIN_ERROR_URL, ext.getErrorUrl());
            }
            // The login dialog stays open while the activity runs; the listener is told right
            // after and is given this dialog.
            activity.startActivity(loginAdditionIntent);

            if (loginFinishedListener != null) {
                loginFinishedListener.onStartLoginAddition(LoginDialog.this);
            }
        }

        @Override
        public void onLoginSuccessful() {
            // Logged only in debug builds.
            if (ApplicationProperties.isDebug()) Logger.v("onLoginSuccessful");
            // login successful
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Calls onLoginFinished and then dismisses this dialog.
                    continueApplication(true);
                }
            });
        }
    }

    /**
     * Used in pairs by handleErrors for the wrong-user dialog; positive chooses whether a click
     * retries with another user or cancels the login dialog.
     */
    private final class WrongUserDialogListener implements DialogInterface.OnClickListener {
        private boolean positive = false;

        public WrongUserDialogListener(boolean positive) {
            this.positive = positive;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

            if (positive) {
                // Retry with new user
                controllerLogin.proceedUserChange();
            } else {
                // Some other button pressed
                LoginDialog.this.cancel();
            }
        }
    }
}
