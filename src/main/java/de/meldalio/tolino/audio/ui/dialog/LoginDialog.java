/*
 * Shows a login lightbox that switches between three screens: an OAuth web view for login, a sync
 * progress screen, and a country picker. Callbacks from ControllerLogin and
 * ControllerChangeCountry set screenType and call initCurrentScreen, which toggles the views to
 * match. The constructor builds the views and locks the orientation. onCreate creates the login
 * controller, and onAttachedToWindow picks the first screen, starting login at once when a stored
 * authorisation code is waiting. Failures go through handleErrors, which shows at most one
 * exception dialog fragment. onStop detaches the controller handler, restores sensor orientation
 * and clears activity, after which change-country callbacks return early.
 */
package de.meldalio.tolino.audio.ui.dialog;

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
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.SharedPrefsHelper;
import com.meldalio.tolino.util.UIConstants;
import com.meldalio.tolino.util.UiUtils;
import com.meldalio.tolino.util.Utils;
import com.meldalio.tolino.util.UtilsDeviceInfo;
import com.meldalio.tolino.util.configuration.ConfigurationUtils;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.oauth2.ui.OAuthWebView;
import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.ui.activity.LoginAdditionActivity;

/**
 * Dialog to gather the login credentials
 */
public class LoginDialog extends Dialog {

  /**
   * Receives change-country outcomes; cancel and finish both return the dialog to the login
   * screen, and failures go to the shared error handling.
   */
  private class ChangeCountryListener implements ControllerChangeCountry.OnChangeCountryListener {

    @Override
    public void onChangeCountryCanceled() {
      // initCurrentScreen on the login type also reinitialises the web view through
      // controllerLogin, so returning here reloads the login page.
      LoginDialog.this.screenType = LOGIN_DIALOG_SCREEN_TYPE_LOGIN;
      initCurrentScreen();
    }

    @Override
    public void onChangeCountryFailed(final Throwable fail) {
      // activity is null once onStop has run, and handleErrors dereferences it through
      // hideProgress and the fragment manager.
      if (activity == null) {
        return;
      }
      handleErrors(fail);
    }

    @Override
    public void onChangeCountryFinished() {
      if (activity == null) {
        return;
      }
      // screenType is still the change-country type here, so hideProgress actually stops the
      // indicator before the switch back to login.
      hideProgress();
      LoginDialog.this.screenType = LOGIN_DIALOG_SCREEN_TYPE_LOGIN;
      initCurrentScreen();
    }

    @Override
    public void onChangeCountryStarted() {
      showProgress();
    }

  }

  /**
   * Controller Action Callback to react on different login actions
   */
  private class ControllerLoginHandler implements ControllerLogin.LoginActionHandler {

    @Override
    public void onAuthorisationFinished() {
      // Moves to the sync screen and stores the logged-in flag; any later onAttachedToWindow sees
      // that flag and dismisses the dialog straight away.
      screenType = LOGIN_DIALOG_SCREEN_TYPE_SYNC;
      SharedPrefsHelper.setLoggedInWithBooksPreference(getContext(), true);
      initCurrentScreen();

    }

    @Override
    public void onBackgroundActionFinished() {
      hideProgress();
    }

    @Override
    public void onBackgroundActionStarted(final boolean cancelable) {
      showProgress();
    }

    @Override
    public void onCountryChangeRequested() {
      // Switching screens touches views, so the whole change is posted to the UI thread.
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          screenType = LOGIN_DIALOG_SCREEN_TYPE_CHANGE_COUNTRY;
          // Called on the UI thread, runOnUiThread inside hideProgress runs at once, and because
          // screenType was just set to change-country the indicator is hidden.
          hideProgress();
          initCurrentScreen();

        }
      });
    }

    @Override
    public void onErrorOccured(final Throwable fail) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          handleErrors(fail);
        }
      });
    }

    @Override
    public void onLoginAdditionRequested(final int additionType, final String url) {
      // Login additions run in a separate activity that receives the addition type and the target
      // URL as extras.
      Intent loginAdditionIntent = new Intent(activity, LoginAdditionActivity.class);
      loginAdditionIntent.putExtra(UIConstants.EXTRA_LOGIN_ADDITION_TYPE, additionType);
      loginAdditionIntent.putExtra(UIConstants.EXTRA_TARGET_URL, url);
      // Only a listener that also implements LoginFinishedListenerExtension supplies success and
      // error URLs; the instanceof test alone already rejects null.
      if (loginFinishedListener != null && loginFinishedListener instanceof LoginFinishedListenerExtension) {
        LoginFinishedListenerExtension extension = (LoginFinishedListenerExtension) loginFinishedListener;
        loginAdditionIntent.putExtra(UIConstants.EXTRA_LOGIN_SUCCESS_URL, extension.getSuccessUrl());
        loginAdditionIntent.putExtra(UIConstants.EXTRA_LOGIN_ERROR_URL, extension.getErrorUrl());
      }
      activity.startActivity(loginAdditionIntent);
      // The listener is told after the addition activity has been started, and the login dialog is
      // passed along while still open.
      if (loginFinishedListener != null) {
        loginFinishedListener.onStartLoginAddition(LoginDialog.this);
      }
    }

    @Override
    public void onLoginSuccessful() {

      if (ApplicationProperties.isDebug()) {
        Logger.v("onLoginSuccessful");
      }
      // continueApplication dismisses the dialog, so it is posted to the UI thread.
      activity.runOnUiThread(new Runnable() {

        @Override
        public void run() {
          continueApplication(true);
        }
      });

    }

    @Override
    public boolean onUpdateAvailable() {
      return true;
    }

  }

  /**
   * Dialog fragment wrapper for the login dialog
   */
  public static class LoginDialogFragment extends DialogFragment {
    /**
     * These fields keep every setting so onCreateDialog can apply them whenever the framework
     * creates the dialog, including after a configuration change.
     */
    private boolean cornerCloseButtonShown;
    private OnClickListener cornerCloseListener;
    private int icon;
    private String initWithAuthorisationCode;
    private LoginFinishedListener loginFinishedListener;
    private String message;
    private DefaultCancelListener onCancelListener;
    private DefaultKeyListener onKeyListener;
    private String title;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
      // Only title, message and icon are restored from saved state; listeners, the close-button
      // flag and the authorisation code keep whatever the fields hold after recreation.
      if (savedInstanceState != null) {
        title = savedInstanceState.getString("dialogTitle");
        message = savedInstanceState.getString("dialogMessage");
        icon = savedInstanceState.getInt("dialogIcon");
      }
      // initWithAuthorisationCode only fills the static field, so it has to happen before the
      // dialog is attached, where onAttachedToWindow consumes it.
      LoginDialog dialog = new LoginDialog(getActivity());
      dialog.setTitle(title);
      dialog.setMessage(message);
      // An icon id of 0 is treated as no icon, leaving the icon view untouched.
      if (icon != 0) {
        dialog.setIcon(icon);
      }
      dialog.setCornerCloseListener(cornerCloseListener);
      dialog.setOnKeyListener(onKeyListener);
      dialog.setLoginFinishedListener(loginFinishedListener);
      dialog.showCornerCloseButton(cornerCloseButtonShown);
      dialog.initResellerView();
      if (initWithAuthorisationCode != null) {
        dialog.initWithAuthorisationCode(initWithAuthorisationCode);
      }
      return dialog;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.DialogFragment#onCancel(android.content.DialogInterface)
     */
    @Override
    public void onCancel(final DialogInterface dialog) {
      // Only the stored DefaultCancelListener is informed; the super implementation is not called.
      if (onCancelListener != null) {
        onCancelListener.onCancel(dialog);
      }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Fragment#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
      // These keys must match the ones read back in onCreateDialog.
      outState.putString("dialogTitle", title);
      outState.putString("dialogMessage", message);
      outState.putInt("dialogIcon", icon);
      super.onSaveInstanceState(outState);
    }

    /**
     * Each setter stores its value for the next dialog creation and also applies it to a live
     * dialog; getDialog is null before onCreateDialog has run.
     */
    public void setCornerCloseListener(final OnClickListener listener) {
      cornerCloseListener = listener;
      if (getDialog() != null) {
        ((LoginDialog) getDialog()).setCornerCloseListener(listener);
      }
    }

    public void setIcon(final int iconId) {
      icon = iconId;
      if (getDialog() != null) {
        ((LoginDialog) getDialog()).setIcon(iconId);
      }
    }

    /**
     * Passes through to the dialog's static code field, which is consumed on the next attach.
     */
    public void initWithAuthorisationCode(final String authorisationCode) {
      initWithAuthorisationCode = authorisationCode;
      if (getDialog() != null) {
        ((LoginDialog) getDialog()).initWithAuthorisationCode(authorisationCode);
      }
    }

    /**
     * Sets the listener to be called when this dialog is cancelled
     * 
     * @param onCancelListener
     */
    public void setOnCancelListener(final DefaultCancelListener onCancelListener) {
      this.onCancelListener = onCancelListener;
    }

    public void setOnKeyListener(final DefaultKeyListener listener) {
      onKeyListener = listener;
      if (getDialog() != null) {
        // Applied through the base Dialog setter, as LoginDialog does not override it.
        getDialog().setOnKeyListener(listener);
      }
    }

    public void setLoginFinishedListener(final LoginFinishedListener listener) {
      loginFinishedListener = listener;
      if (getDialog() != null) {
        ((LoginDialog) getDialog()).setLoginFinishedListener(listener);
      }
    }

    public void setMessage(final String message) {
      this.message = message;
      if (getDialog() != null) {
        ((LoginDialog) getDialog()).setMessage(message);
      }
    }

    /**
     * Unlike the other setters nothing is stored, since onCreateDialog always calls
     * initResellerView itself.
     */
    public void initResellerView() {
      if (getDialog() != null) {
        ((LoginDialog) getDialog()).initResellerView();
      }
    }

    public void setTitle(final String title) {
      this.title = title;
      if (getDialog() != null) {
        getDialog().setTitle(title);
      }
    }

    public void showCornerCloseButton(final boolean show) {
      cornerCloseButtonShown = show;
      if (getDialog() != null) {
        ((LoginDialog) getDialog()).showCornerCloseButton(show);
      }
    }
  }

  /**
   * Callback for the login dialog to react on different login events
   */
  public static interface LoginFinishedListener {

    /**
     * Called when the login request fails
     */
    public void onLoginFailed(Throwable t);

    /**
     * Called when the login was done successfully
     */
    public void onLoginFinished();

    /**
     * Called right after LoginAdditionActivity has been started, with the login dialog that
     * started it.
     */
    public void onStartLoginAddition(LoginDialog loginDialog);
  }

  /**
   * Optional second interface for a LoginFinishedListener; its URLs become extras of the login
   * addition intent.
   */
  public static interface LoginFinishedListenerExtension {
    public String getErrorUrl();

    public String getSuccessUrl();

  }

  /**
   * listener for the user change dialog
   */
  private final class WrongUserDialogListener implements OnClickListener {
    /**
     * True for the button that proceeds with the user change, false for the one that cancels the
     * whole login dialog.
     */
    private boolean positive;

    public WrongUserDialogListener(final boolean positive) {
      this.positive = positive;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
      dialog.dismiss();
      if (positive) {
        controllerLogin.proceedUserChange();
      } else {
        LoginDialog.this.cancel();
      }
    }

  }

  /**
   * screenType values read by initCurrentScreen and hideProgress: 0 sync, 1 login, 2 change
   * country.
   */
  private static final int LOGIN_DIALOG_SCREEN_TYPE_CHANGE_COUNTRY = 2;
  private static final int LOGIN_DIALOG_SCREEN_TYPE_LOGIN = 1;
  private static final int LOGIN_DIALOG_SCREEN_TYPE_SYNC = 0;

  /**
   * Requests a full reload of the dialog
   */
  public static boolean REQUEST_RELOAD;

  /**
   * if set, login will be instantly triggered and result should be
   * delivered via login finished listener
   */
  private static String authorisationCode = null;

  /** Current activity the dialog is running in. */
  private Activity activity;

  /**
   * Hidden on the sync and change-country screens and shown again on the login screen.
   */
  private ImageView closeButton;

  /**
   * Created in onCreate, so it is null while the constructor runs and must not be used there.
   */
  private ControllerLogin controllerLogin;
  private LoginFinishedListener loginFinishedListener;
  private LinearLayout loginScreen;
  private LinearLayout syncScreen;

  /** Login progress indicator */
  private ImageView loginProgressIndicator;
  private View loginProgressIndicatorContainer;

  /** Current screen type to display **/
  private int screenType = LOGIN_DIALOG_SCREEN_TYPE_LOGIN;
  /**
   * Used only by the no-network dialog; while undefined, handleErrors substitutes the login
   * dialog's own wifi settings request code.
   */
  private int wifiRequestCode = AudioDialogFactory.WIFI_REQUEST_CODE_UNDEFINED;
  private OAuthWebView webView;
  private LinearLayout changeCountryScreen;

  /**
   * Private; instances come from LoginDialogFragment.onCreateDialog.
   */
  private LoginDialog(final Activity activity) {
    super(activity);
    this.activity = activity;
    Display display = activity.getWindowManager().getDefaultDisplay();
    display.getRotation();
    // Orientation is pinned before any content is set and released again in onStop.
    lockScreenOrientation();
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Transparent window background so only the layout's own lightbox is drawn.
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    this.setContentView(R.layout.lightbox_login_dialog);
    loginScreen = (LinearLayout) findViewById(R.id.lightbox_login_dialog_login_screen);
    Logger.e(loginScreen.toString());
    syncScreen = (LinearLayout) findViewById(R.id.lightbox_login_dialog_sync_screen);
    changeCountryScreen = (LinearLayout) findViewById(R.id.application_change_country_screen);

    closeButton = (ImageView) findViewById(R.id.lightbox_login_dialog_close_button);
    Utils.extendTouchArea(activity, closeButton, R.dimen.lightbox_dialog_close_button_touch_padding);
    RelativeLayout loginContainer = (RelativeLayout) findViewById(R.id.login_webview_container);
    // The web view is built in code and inserted as the first child of its container, full width
    // with a fixed height from resources.
    webView = new OAuthWebView(activity);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) activity
        .getResources().getDimension(R.dimen.login_web_view_height));
    webView.setLayoutParams(layoutParams);
    loginContainer.addView(webView, 0);
    loginProgressIndicator =
        (ImageView) findViewById(R.id.lightbox_login_dialog_progress_indicator);
    loginProgressIndicatorContainer =
        findViewById(R.id.lightbox_login_dialog_progress_indicator_container);

    // Only the listener keeps this controller tied to the dialog; its outcomes come back through
    // ChangeCountryListener.
    ControllerChangeCountry controllerChangeCountry = new ControllerChangeCountry();
    controllerChangeCountry.initViews(changeCountryScreen);
    controllerChangeCountry.setOnChangeCountryListener(new ChangeCountryListener());
    // Touches outside the window do not cancel the dialog.
    setCanceledOnTouchOutside(false);

  }

  /**
   * True notifies the listener and then dismisses; false cancels, firing cancel listeners without
   * onLoginFinished. Every call in this file passes true.
   */
  private void continueApplication(final boolean loginSuccessful) {
    if (loginSuccessful) {
      if (loginFinishedListener != null) {
        loginFinishedListener.onLoginFinished();
      }
      dismiss();
    } else {
      cancel();
    }
  }

  /**
   * Handles all errors triggered during login
   * 
   * @param fail
   *          The error to handle
   */
  private void handleErrors(final Throwable fail) {
    // Progress is stopped first so the spinner does not keep running behind the error dialog.
    hideProgress();
    DialogFragment dialog;
    // Three cases: a wrong-user error asks whether to change user, a missing network offers close
    // or network settings, and anything else shows the error and cancels the login.
    if (fail instanceof BackendWrongUserException) {
      dialog =
          AudioDialogFactory.createExceptionTwoButtonDialog(fail, activity,
              new WrongUserDialogListener(true), new WrongUserDialogListener(false));

    } else if (fail instanceof BackendNoNetworkException) {
      // Close reports the failure to the listener and then dismisses, not cancels, the login
      // dialog.
      OnClickListener closeClickListener = new OnClickListener() {

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
          dialog.dismiss();
          if (loginFinishedListener != null) {
            loginFinishedListener.onLoginFailed(fail);
          }
          LoginDialog.this.dismiss();
        }
      };
      // This button only closes the error dialog; the login dialog stays open for another attempt.
      OnClickListener networkStartClickListener = new OnClickListener() {

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
          dialog.dismiss();
        }
      };
      // Example: with wifiRequestCode still at WIFI_REQUEST_CODE_UNDEFINED,
      // REQUEST_CODE_LOGIN_DIALOG_WIFI_SETTINGS is passed instead.
      dialog =
          AudioDialogFactory.createNoNetworkExceptionDialog(activity, closeClickListener,
              networkStartClickListener, wifiRequestCode != AudioDialogFactory.WIFI_REQUEST_CODE_UNDEFINED ? wifiRequestCode : UIConstants.REQUEST_CODE_LOGIN_DIALOG_WIFI_SETTINGS);

    } else {
      OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
          dialog.dismiss();
          LoginDialog.this.cancel();
        }
      };
      dialog = AudioDialogFactory.createExceptionDialog(fail, activity, onClickListener);
    }

    // The error dialog is shown only while the login dialog is visible and no fragment with the
    // EXCEPTION_DIALOG tag exists, so a second error during an open one is dropped.
    if (LoginDialog.this.isShowing()) {
      DialogFragment exceptionDialog =
          (DialogFragment) activity.getFragmentManager().findFragmentByTag(AudioDialogFactory.EXCEPTION_DIALOG);
      if (exceptionDialog == null) {
        dialog.show(activity.getFragmentManager(), AudioDialogFactory.EXCEPTION_DIALOG);
      }
    }

  }

  /**
   * Hides the progress animation.
   */
  private void hideProgress() {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // On the sync screen the login indicator is left alone; that screen runs its own indicator
        // started in initCurrentScreen.
        if (screenType == LOGIN_DIALOG_SCREEN_TYPE_LOGIN
            || screenType == LOGIN_DIALOG_SCREEN_TYPE_CHANGE_COUNTRY) {
          UiUtils.stopRotationAnimation(loginProgressIndicator, true);
          loginProgressIndicatorContainer.setVisibility(View.GONE);
        }

      }
    });
  }

  /**
   * Sets view visibility for the current screenType; the login branch also calls controllerLogin,
   * so this must not run before onCreate.
   */
  private void initCurrentScreen() {
    if (screenType == LOGIN_DIALOG_SCREEN_TYPE_LOGIN) {
      loginScreen.setVisibility(View.VISIBLE);
      closeButton.setVisibility(View.VISIBLE);
      webView.setVisibility(View.VISIBLE);
      syncScreen.setVisibility(View.GONE);
      changeCountryScreen.setVisibility(View.GONE);
      controllerLogin.initWebView(webView);

    } else if (screenType == LOGIN_DIALOG_SCREEN_TYPE_SYNC) {
      // loginScreen is looked up again here, although the constructor already stored it.
      loginScreen = (LinearLayout) findViewById(R.id.lightbox_login_dialog_login_screen);
      loginScreen.setVisibility(View.GONE);
      syncScreen.setVisibility(View.VISIBLE);
      closeButton.setVisibility(View.GONE);
      changeCountryScreen.setVisibility(View.GONE);
      UiUtils.startRotationAnimation(
          findViewById(R.id.lightbox_login_dialog_sync_screen_progress_indicator), activity, true);
    } else if (screenType == LOGIN_DIALOG_SCREEN_TYPE_CHANGE_COUNTRY) {
      // The login screen stays visible as the frame, while its web view and close button are
      // hidden and the country screen is shown.
      loginScreen.setVisibility(View.VISIBLE);
      closeButton.setVisibility(View.GONE);
      syncScreen.setVisibility(View.GONE);
      webView.setVisibility(View.GONE);
      changeCountryScreen.setVisibility(View.VISIBLE);
    }

  }

  /**
   * Fills the reseller footer icon and name views, passing the application name to
   * ConfigurationUtils along with them.
   */
  public void initResellerView() {
    ConfigurationUtils.initResellerLogo(activity,
        (ImageView) findViewById(R.id.application_dialog_reseller_footer_icon),
        (TextView) findViewById(R.id.application_dialog_reseller_footer_name),
        activity.getString(R.string.app_name));

  }

  /**
   * Allows to initialize the dialog with an authorisation code instead if login
   * data
   * 
   * @param authorisationCode
   *          the authorisation Code to be used for login
   */
  public void initWithAuthorisationCode(final String authorisationCode) {
    // Stored statically, so the code is shared by all instances and waits until the next
    // onAttachedToWindow consumes it.
    LoginDialog.authorisationCode = authorisationCode;
  }

  /**
   * Lock screen orientation to the display orientation the application was
   * started.
   */
  public void lockScreenOrientation() {
    // Pins the activity to its current orientation until onStop sets it back to sensor.
    int orientation = getScreenOrientation();
    activity.setRequestedOrientation(orientation);
  }

  /**
   * Helper method to get the current screen orientation.
   * 
   * @return screen orientation
   */
  private int getScreenOrientation() {
    // Combines rotation with display size. Example: ROTATION_90 on 1280x800 gives landscape, but
    // on 800x1280 gives reverse portrait.
    int orientation;
    Display display = activity.getWindowManager().getDefaultDisplay();
    int rotation = display.getRotation();
    Point size = UtilsDeviceInfo.getDisplayDimensions(Globals.getApplicationContext());
    int width = size.x;
    int height = size.y;
    switch (rotation) {
    case Surface.ROTATION_90:
      if (width > height) {
        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
      } else {
        orientation = getOrientationReversePortrait();
      }
      break;
    // At 180 degrees a taller display means reverse portrait, otherwise reverse landscape.
    case Surface.ROTATION_180:
      if (height > width) {
        orientation = getOrientationReversePortrait();
      } else {
        orientation = getOrientationReverseLandscape();
      }
      break;
    // At 270 degrees a wider display means reverse landscape, otherwise portrait.
    case Surface.ROTATION_270:
      if (width > height) {
        orientation = getOrientationReverseLandscape();
      } else {
        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
      }
      break;

    // ROTATION_0 and any other value use the aspect alone; equal width and height fall to
    // landscape.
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

  @SuppressLint("InlinedApi")
  private int getOrientationReverseLandscape() {
    // The reverse constants are used from GINGERBREAD on; older versions fall back to plain
    // landscape, and plain portrait in the method below.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
  }

  @SuppressLint("InlinedApi")
  private int getOrientationReversePortrait() {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
  }

  @Override
  public void onAttachedToWindow() {
    // The static code is used once: login starts with it, the sync screen is chosen, and the field
    // is cleared so the next attach shows the login screen.
    if (authorisationCode == null) {
      screenType = LOGIN_DIALOG_SCREEN_TYPE_LOGIN;
    } else {
      screenType = LOGIN_DIALOG_SCREEN_TYPE_SYNC;
      controllerLogin.loginAndLoadMetadata(authorisationCode);
      authorisationCode = null;
    }
    // dismiss dialog if app already have login and show initial screen
    // otherwise
    if (SharedPrefsHelper.isLoggedInWithBooks(getContext())) {
      dismiss();
    } else {
      initCurrentScreen();
    }

    super.onAttachedToWindow();
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    // onAttachedToWindow and initCurrentScreen rely on the controller created here.
    super.onCreate(savedInstanceState);
    controllerLogin = new ControllerLogin();
    controllerLogin.setLoginActionHandler(new ControllerLoginHandler());
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (controllerLogin != null) {
      // Detaching the handler keeps later controller callbacks from reaching a stopped dialog,
      // whose activity is cleared just below.
      controllerLogin.setLoginActionHandler(null);
    }
    // Undoes lockScreenOrientation, handing orientation back to the sensor.
    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    activity = null;
  }

  @Override
  public void onWindowFocusChanged(final boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // REQUEST_RELOAD is static, so the first dialog regaining focus rebuilds its current screen
    // and clears the flag for every instance.
    if (hasFocus && REQUEST_RELOAD) {
      initCurrentScreen();
      REQUEST_RELOAD = false;
    }
  }

  public void setCornerCloseListener(final OnClickListener listener) {
    // Replaces any earlier click handler; even with a null listener, the button still clears the
    // first-start preference and dismisses.
    closeButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(final View v) {
        ApplicationPreferencesManager.getInstance().setPrefFirstStartBookLibrary(false);
        LoginDialog.this.dismiss();
        if (listener != null) {
          // The listener sees the click as the negative button of this dialog.
          listener.onClick(LoginDialog.this, DialogInterface.BUTTON_NEGATIVE);
        }

      }
    });
  }

  /**
   * Fills the same icon view as the resource variant below and makes it visible.
   */
  public void setIcon(final Bitmap bitmap) {
    ImageView iconView = (ImageView) findViewById(R.id.lightbox_login_dialog_icon);
    iconView.setImageBitmap(bitmap);
    iconView.setVisibility(View.VISIBLE);
  }

  /**
   * Sets the icon for the dialog.
   * 
   * @param resId
   *          the resource id of the icon.
   */
  public void setIcon(final int resId) {
    ImageView iconView = (ImageView) findViewById(R.id.lightbox_login_dialog_icon);
    iconView.setVisibility(View.VISIBLE);
    iconView.setImageDrawable(getContext().getResources().getDrawable(resId));
  }

  /**
   * Sets the listener triggered when the login process finishes.
   * 
   * @param loginFinishedListener
   *          {@link LoginFinishedListener} with the login finish callback
   */
  public void setLoginFinishedListener(final LoginFinishedListener loginFinishedListener) {
    this.loginFinishedListener = loginFinishedListener;
  }

  /**
   * Sets a default message for the login dialog. The message view is hidden
   * when the message is null.
   * 
   * @param message
   *          the message to display.
   */
  public void setMessage(final String message) {
    // A null message hides the view; earlier text is left in place.
    TextView messageTextView = (TextView) findViewById(R.id.lightbox_login_dialog_message);
    if (message != null) {
      messageTextView.setText(message);
      messageTextView.setVisibility(View.VISIBLE);
    } else {
      messageTextView.setVisibility(View.GONE);
    }
  }

  @Override
  public void setTitle(final CharSequence title) {
    // A null title hides the title view instead of clearing it.
    TextView titleView = (TextView) findViewById(R.id.lightbox_login_dialog_title);
    if (title != null) {
      titleView.setVisibility(View.VISIBLE);
      titleView.setText(title.toString());
    } else {
      titleView.setVisibility(View.GONE);
    }
  }

  /**
   * Read only by handleErrors when it builds the no-network dialog.
   */
  public void setWiFiRequestCode(final int wifiRequestCode) {
    this.wifiRequestCode = wifiRequestCode;

  }

  public void showCornerCloseButton(final boolean show) {
    if (show) {
      closeButton.setVisibility(View.VISIBLE);
    } else {
      closeButton.setVisibility(View.GONE);
    }

  }

  /**
   * Shows the progress animation.
   */
  private void showProgress() {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Unlike hideProgress, this shows the indicator whatever the current screen type.
        loginProgressIndicatorContainer.setVisibility(View.VISIBLE);
        UiUtils.startRotationAnimation(loginProgressIndicator, activity, true);

      }
    });
  }

}
