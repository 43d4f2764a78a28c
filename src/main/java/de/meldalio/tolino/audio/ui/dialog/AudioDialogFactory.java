/*
 * Builds dialog fragments on top of the base dialog factory: an error dialog chosen by the
 * exception's type, a login dialog, an update dialog and a first-use prompt for the book library.
 * Each method creates and configures a DialogFragment and returns it for the caller to show. Some
 * button listeners build and show a follow-up dialog themselves, such as the login dialog after a
 * device-limit error or a demo dialog after declining login. Several listeners set the first-start
 * book library preference to false through the shared preferences manager while handling the
 * click.
 */
package de.meldalio.tolino.audio.ui.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendNoDevicesLeftException;
import com.meldalio.commons.exceptions.BackendNoNetworkException;
import com.meldalio.commons.exceptions.BackendNoNetworkExceptionAtDelete;
import com.meldalio.commons.exceptions.HttpBackendNoNetworkException;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.ui.dialog.BaseDialogFactory;
import com.meldalio.commons.ui.dialog.TelekomAlertDialog;
import com.meldalio.commons.ui.listener.DefaultCancelListener;
import com.meldalio.commons.ui.listener.DefaultKeyListener;
import com.meldalio.commons.ui.listener.DismissButtonListener;
import com.meldalio.tolino.authentication.client.AuthUtils;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.util.BaseDialogFactoryUtils;
import com.meldalio.tolino.util.configuration.ConfigurationUtils;

import de.meldalio.mesh.util.InstallationManager;
import de.meldalio.tolino.audio.TolinoApplication;
import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.util.UpdateUtils;

import java.net.HttpURLConnection;

public class AudioDialogFactory extends BaseDialogFactory {

    /**
     * Passed as the final argument to both no-network dialog builders in createExceptionDialog.
     */
    public final static int WIFI_REQUEST_CODE_UNDEFINED = -1;
    public final static String EXCEPTION_DIALOG = "exceptionDialog";

    /**
     * Picks a dialog by the throwable's runtime type, testing the checks in the order written, so
     * a throwable matching several checks takes the first branch. A null close listener is
     * replaced by a DismissButtonListener for the activity, and that one listener is then passed
     * in both listener positions of each builder call.
     */
    public static DialogFragment createExceptionDialog(Throwable throwable, final Activity activity,
            DialogInterface.OnClickListener closeDialogListener) {
        if (closeDialogListener == null) {
            closeDialogListener = new DismissButtonListener(activity);
        }
        // All four texts are derived from the throwable up front, but the two no-network branches
        // do not use them and their builders get only the activity, listeners and request code.
        final String errorMessage = BaseDialogFactoryUtils.getErrorMessage(throwable, activity);
        String errorTitle = BaseDialogFactoryUtils.getErrorTitle(throwable, activity);
        String mainErrorMessage = BaseDialogFactoryUtils.getErrorSubmessage(throwable, activity);
        String hintMessage = BaseDialogFactoryUtils.getErrorFooterMessage(throwable, activity);
        DialogFragment dialog = null;

        if (throwable instanceof BackendNoDevicesLeftException) {
            // A device-limit error with HTTP 406 (not acceptable) gets a dialog without buttons;
            // any other status code gets a single button that clears the auth tokens and then
            // opens the login dialog.
            if (((BackendNoDevicesLeftException) throwable).getHttpStatusCode() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                dialog = createNoButtonDialog(activity, errorTitle, errorMessage, mainErrorMessage,
                        hintMessage, true, closeDialogListener);
            } else {
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A failure to delete the tokens is only logged; the dialog is still
                        // dismissed and the login dialog still shown.
                        try {
                            TokenManager.getInstance().deleteAuthTokensOnly();
                        } catch (BackendException e) {
                            Logger.e("couldn't remove tokens", e);
                        }

                        dialog.dismiss();
                        // The login dialog gets a corner close button but no finished listener, so
                        // closing it only dismisses it and leaves the first-start preference
                        // unchanged.
                        DialogFragment loginDialog = createLoginDialog(activity, true, null);
                        loginDialog.show(activity.getFragmentManager(), null);

                    }
                };
                dialog = createSingleButtonDialog(
                    activity, errorTitle, errorMessage,
                    mainErrorMessage, hintMessage, null,
                    okListener, false, true, closeDialogListener);
            }

        } else if (throwable instanceof BackendNoNetworkException
                || throwable instanceof HttpBackendNoNetworkException) {
            dialog = createNoNetworkExceptionDialog(activity, closeDialogListener, closeDialogListener,
                    WIFI_REQUEST_CODE_UNDEFINED);
        } else if (throwable instanceof BackendNoNetworkExceptionAtDelete) {
            dialog = createNoNetworkAtDeleteExceptionDialog(activity, closeDialogListener, closeDialogListener,
                    WIFI_REQUEST_CODE_UNDEFINED);
        } else {
            // Every other throwable gets a single-button dialog whose button runs the close
            // listener.
            dialog = createSingleButtonDialog(
                activity, errorTitle, errorMessage,
                mainErrorMessage, hintMessage, null,
                closeDialogListener, false, true, closeDialogListener);
        }
        return dialog;
    }

    /**
     * Sets the branded title and message, the reseller view and the book header icon. One close
     * listener is shared by the corner button (registered only when showCornerCloseButton is true)
     * and the cancel and key listener wrappers. It always dismisses the dialog; only when a
     * finished listener was given does it also set the first-start book library preference to
     * false and report onLoginFailed(null).
     */
    public static LoginDialog.LoginDialogFragment createLoginDialog(Activity activity, boolean showCornerCloseButton,
            LoginDialog.LoginFinishedListener loginFinishedListener) {
        LoginDialog.LoginDialogFragment dialog = new LoginDialog.LoginDialogFragment();

        String title = ConfigurationUtils.getBrandSpecifiedText(activity.getString(R.string.application_login_request_books_library_dialog_title));
        String message = ConfigurationUtils.getBrandSpecifiedText(activity.getString(R.string.application_login_request_books_dialog_message));

        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.initResellerView();
        dialog.setIcon(R.drawable.dialog_header_icon_book);
        dialog.setLoginFinishedListener(loginFinishedListener);
        DialogInterface.OnClickListener closeDialogListenerToUse = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (loginFinishedListener != null) {
                    ApplicationPreferencesManager.getInstance().setPrefFirstStartBookLibrary(false);
                    loginFinishedListener.onLoginFailed(null);
                }
            }
        };
        if (showCornerCloseButton) {
            dialog.setCornerCloseListener(closeDialogListenerToUse);
            dialog.showCornerCloseButton(true);
        } else {
            dialog.showCornerCloseButton(false);
        }
        dialog.setOnCancelListener(new DefaultCancelListener(closeDialogListenerToUse));
        dialog.setOnKeyListener(new DefaultKeyListener(closeDialogListenerToUse));
        return dialog;
    }

    /**
     * Reads the update state from preferences when the dialog is built. With an update available
     * it builds a two-button dialog whose message has the version name formatted in; otherwise it
     * builds a single-button dialog saying the system is up to date. The cancel listener fills the
     * negative or only button and the final listener argument in both cases.
     */
    public static DialogFragment createUpadteDialog(final Activity activity,
            final DialogInterface.OnClickListener cancleListener, final InstallationManager.InstallationResultListener additionalUpdateResultListener) {
        ApplicationPreferencesManager pref = ApplicationPreferencesManager.getInstance();
        DialogFragment dialog = null;

        if (pref.getPrefUpdateAvailable()) {
            // Version and URL are captured now, so the download started by the button uses the
            // values stored when the dialog was built, not when it is clicked.
            final String updateVersion = pref.getPrefUpdateVersionName();
            final String updateUrl = pref.getPrefUpdateUrl();
            
            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog is dismissed before the download starts, and the caller's result
                    // listener is passed on to the update download.
                    dialog.dismiss();
                    UpdateUtils.downloadSystemUpdate(activity, updateUrl,
                            true, updateVersion, additionalUpdateResultListener);
                }
            };
            dialog = createTwoButtonDialog(activity, activity.getString(R.string.update_utils_update_available_title), String.format(
                    activity.getString(R.string.update_utils_update_available_message), updateVersion),
                null,
                null,
                activity.getString(R.string.update_utils_update_available_possitiv_button),
                activity.getString(R.string.update_utils_update_available_negativ_button),
                okListener,
                cancleListener, true, false, true, cancleListener);
        } else {
            dialog = createSingleButtonDialog(
                    activity,
                    activity.getString(R.string.update_utils_system_still_uptodate_title),
                    activity.getString(R.string.update_utils_system_still_uptodate_message), null,
                    null, null, cancleListener, false, true, cancleListener);

        }
        return dialog;
    }

    /**
     * Builds the first-use login prompt for the book library from branded texts, the caller's
     * negative button label, the book icon and a reseller footer. Each of the three listeners
     * (positive, negative and close) dismisses the dialog and sets the first-start book library
     * preference to false before doing anything else.
     */
    public static DialogFragment creatFirstUsageBooksDialog(final Activity activity,
            String negativeButton, final boolean displayTryOutDialog) {
        String title = ConfigurationUtils.getBrandSpecifiedText(activity.getString(R.string.book_content_activity_login_request_dialog_title));
        String message = ConfigurationUtils.getBrandSpecifiedText(activity.getString(R.string.book_content_activity_login_request_dialog_message));
        String positiv = ConfigurationUtils.getBrandSpecifiedText(activity.getString(R.string.book_content_activity_login_request_dialog_positive_button));
        DialogInterface.OnClickListener positivListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ApplicationPreferencesManager prefManager = ApplicationPreferencesManager.getInstance();
                prefManager.setPrefFirstStartBookLibrary(false);
                // Authentication setup, account creation and the slide transition all run in
                // doInBackground on a background thread, after the dialog has already been
                // dismissed.
                AsyncTask<Void, Void, Void> runLoginTest = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        TolinoApplication.initAuthenticationNeededOnlyDuringArchitectureChange();
                        AuthUtils.createAccount(activity, true);
                        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_left);
                        return null;
                    }
                };
                runLoginTest.execute();

            }
        };
        DialogInterface.OnClickListener negativListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ApplicationPreferencesManager prefManager = ApplicationPreferencesManager.getInstance();
                prefManager.setPrefFirstStartBookLibrary(false);
                // Declining shows a follow-up demo dialog only when displayTryOutDialog is true;
                // that dialog is built with null for every listener argument.
                if (displayTryOutDialog) {
                    String title = activity.getString(R.string.book_content_activity_start_demo_dialog_title);
                    String message = ConfigurationUtils.getBrandSpecifiedText(activity.getString(R.string.book_content_activity_start_demo_dialog_message));
                    TelekomAlertDialog.TelekomAlertDialogFragment cannotLoginDialog = (TelekomAlertDialog.TelekomAlertDialogFragment) createSingleButtonDialog(
                        activity,
                        title,
                        message, null, null, null, null, true, true, null);
                    cannotLoginDialog.show(activity.getFragmentManager(), null);
                }
            }
        };
        DialogInterface.OnClickListener onCloseButtonPressed = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ApplicationPreferencesManager prefManager = ApplicationPreferencesManager.getInstance();
                prefManager.setPrefFirstStartBookLibrary(false);
            }
        };
        // Inflated without a parent, then filled with the reseller logo and name (with the app
        // name as the third argument), and attached as the dialog's footer further down.
        View selectedReseller = activity.getLayoutInflater().inflate(
            R.layout.application_dialog_reseller_footer, null);
        ConfigurationUtils.initResellerLogo(activity, (ImageView) selectedReseller.findViewById(R.id.application_dialog_reseller_footer_icon),
                (TextView) selectedReseller.findViewById(R.id.application_dialog_reseller_footer_name),
                activity.getString(R.string.app_name));
        // Cast to the alert dialog fragment type so that the icon and the footer view can be set
        // on the returned dialog.
        TelekomAlertDialog.TelekomAlertDialogFragment dialog = (TelekomAlertDialog.TelekomAlertDialogFragment) createTwoButtonDialog(activity,
            title, message, null, null, positiv, negativeButton, positivListener, negativListener, true, false,
            true, onCloseButtonPressed);
        dialog.setIcon(R.drawable.dialog_header_icon_book);
        dialog.setFooterView(selectedReseller);
        return dialog;
    }
}
