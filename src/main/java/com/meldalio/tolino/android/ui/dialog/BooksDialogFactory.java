/*
 * Builds the book-library dialogs as DialogFragments on top of the base dialog factory: progress
 * dialogs, an error dialog chosen by exception type, login, system update, reader errors and a
 * first-use prompt. Each method assembles a fragment and returns it without showing it. The one
 * exception is the device-limit error, whose button listener itself shows a login dialog. Caller
 * listeners are often reused for several roles (button, cancel, corner close), so one callback
 * sees every way out of a dialog. Several listeners read or write the shared
 * ApplicationPreferencesManager singleton, notably the first-start book-library flag and the
 * stored update data.
 */
package com.meldalio.tolino.android.ui.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendNoDevicesLeftException;
import com.meldalio.commons.exceptions.BackendNoNetworkException;
import com.meldalio.commons.exceptions.BackendNoNetworkExceptionAtDelete;
import com.meldalio.commons.exceptions.BackendServerException;
import com.meldalio.commons.exceptions.HttpBackendNoNetworkException;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.ui.dialog.BaseDialogFactory;
import com.meldalio.commons.ui.dialog.TelekomAlertDialog;
import com.meldalio.commons.ui.listener.DefaultCancelListener;
import com.meldalio.commons.ui.listener.DefaultKeyListener;
import com.meldalio.commons.ui.listener.DismissButtonListener;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.ui.events.FirstTimeUsageBooksDialogNegativeButtonEvent;
import com.meldalio.tolino.android.ui.listener.DeviceManagementClickListener;
import com.meldalio.tolino.app.TolinoApplication;
import com.meldalio.tolino.authentication.client.AuthUtils;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.reader.activities.BaseActivity;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.BuildConfigHolder;
import com.meldalio.tolino.util.configuration.ConfigurationUtils;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;
import com.meldalio.tolino.util.configuration.providers.AuthorisationEnvironmentProvider;
import com.meldalio.tolino.util.configuration.providers.ConnectionInformationProvider;
import com.meldalio.tolino.utils.business.UpdateUtils;

import de.meldalio.mesh.MeshApplication;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.business.exceptions.BackendHttpException;
import de.meldalio.mesh.util.InstallationManager;

import java.net.HttpURLConnection;

public class BooksDialogFactory extends BaseDialogFactory {

    public static final String EXCEPTION_DIALOG = "exceptionDialog";
    public static final String NO_INTERNET_CONNECTION = "noInternetConnectionDialog";
    /**
     * Sentinel value that createExceptionDialog passes as the Wi-Fi request code to both
     * no-network dialogs.
     */
    public static final int WIFI_REQUEST_CODE_UNDEFINED = -1;

    /**
     * Configures a progress fragment whose mode decides which inputs count. Indeterminate mode
     * uses only the message, and a null message leaves the fragment's default. Determinate mode
     * uses title and deliverable and ignores the message. The cancelable flag switches the corner
     * button, cancellation and back-key handling together.
     */
    public static DialogFragment createCustomProgressDialog(Context context, String title, String message,
            boolean indeterminate, boolean cancelable, final OnCancelListener onCancelListener,
            final BeanDeliverable deliverable) {

        TelekomProgressDialog.TelekomProgressDialogFragment progressDialogFragment = new TelekomProgressDialog.TelekomProgressDialogFragment();

        progressDialogFragment.setIndeterminate(indeterminate);
        if (indeterminate) {
            if (message != null) {
                progressDialogFragment.setIndeterminateMessage(message);
            }
        } else {
            progressDialogFragment.setTitle(title);
            progressDialogFragment.showProgressInformation(deliverable);
        }

        // Installed even when the dialog is not cancelable, where the button is hidden. It
        // forwards to the caller's cancel listener with a null check, so the corner button and a
        // normal cancel reach the same callback.
        progressDialogFragment.setCornerCloseListener(new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onCancelListener != null) {
                    onCancelListener.onCancel(dialog);
                }
            }
        });
        progressDialogFragment.showCornerCloseButton(cancelable);

        // The cancel and key listeners are only attached when cancelable, so a non-cancelable
        // dialog keeps the fragment's default handling.
        progressDialogFragment.setCancelable(cancelable);
        if (cancelable) {
            progressDialogFragment.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (onCancelListener != null) {
                        onCancelListener.onCancel(dialog);
                    }
                }
            });
            // Every path returns false, so no key is ever consumed. For back on a determinate
            // ProgressDialog it only resets the bar before the default back handling runs.
            progressDialogFragment.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode != KeyEvent.KEYCODE_BACK) {
                        // Default android key behavior
                        return false;
                    }
                    // Dialogs that are not a ProgressDialog pass through without any change.
                    if (dialog instanceof ProgressDialog) {
                        final ProgressDialog progressDialog = (ProgressDialog) dialog;
                        if (progressDialog.isIndeterminate()) {
                            // indeterminate progress is ok to cancel
                            return false;
                        }

                        // reset the determinate progress on back press
                        progressDialog.setProgress(0);
                        // For example, a bar standing at 40 of 250 becomes 0 of 100 before the
                        // dialog goes away.
                        progressDialog.setMax(100);
                    }
                    return false;
                }
            });
        }
        return progressDialogFragment;
    }

    /**
     * Replaces a null message with the default progress text, so an indeterminate dialog built
     * here always shows text, then delegates unchanged.
     */
    public static DialogFragment createDefaultProgressDialog(Context context, String title, String message,
            boolean indeterminate, boolean cancelable, final OnCancelListener onCancelListener,
            final BeanDeliverable deliverable) {

        message = message == null ? context.getString(R.string.progress_dialog_message) : message;
        return createCustomProgressDialog(context, title, message, indeterminate, cancelable, onCancelListener,
                deliverable);
    }

    /**
     * Picks the dialog from the exception's class. The else-if chain is tested top to bottom, so a
     * throwable matching several types takes the first branch. A null click listener is replaced
     * by a DismissButtonListener. In most branches that same listener then serves as both button
     * listener and cancel listener.
     */
    public static DialogFragment createExceptionDialog(final Throwable throwable, final Activity activity,
            DialogInterface.OnClickListener clickListener) {

        DialogFragment dialogFragment;

        if (clickListener == null) {
            clickListener = new DismissButtonListener(activity);
        }

        // These four texts are computed for every throwable, but only the device-limit branch and
        // the final fallback pass them on. The network and HTTP branches build their own dialogs
        // from the throwable or from fixed resources.
        String message = DialogFactoryUtils.getErrorMessage(throwable, activity);
        String title = DialogFactoryUtils.getErrorTitle(throwable, activity);
        String submessage = DialogFactoryUtils.getErrorSubmessage(throwable, activity);
        String footerMessage = DialogFactoryUtils.getErrorFooterMessage(throwable, activity);

        if (throwable instanceof BackendNoDevicesLeftException) {
            // Status 406 gives a dismiss-only dialog with no buttons. Any other status offers
            // re-login plus device management.
            if (((BackendNoDevicesLeftException) throwable).getHttpStatusCode() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                dialogFragment = BaseDialogFactory.createNoButtonDialog(activity, title, message, submessage,
                        footerMessage, true, clickListener);
            } else {
                // This overwrites the caller's listener, so in this branch the listener passed in
                // is never called.
                clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // remove tokens
                        try {
                            // A failed token deletion is only logged; the dialog is still
                            // dismissed and the login dialog still opens.
                            TokenManager.getInstance().deleteAuthTokensOnly();
                        } catch (BackendException e) {
                            Logger.e("couldn't remove tokens", e);
                        }

                        // open login dialog
                        dialog.dismiss();
                        // Shown from inside the listener with a corner close button and no
                        // finished listener. Closing it therefore only dismisses it and leaves the
                        // first-start flag untouched.
                        DialogFragment dialogFragment = BooksDialogFactory.createLoginDialog(activity, true, null);
                        dialogFragment.show(activity.getFragmentManager(), null);
                    }
                };

                // The positive label is null and the negative button opens device management. The
                // re-login listener handles both the positive button and cancel/corner close, so
                // backing out also drops the tokens.
                dialogFragment = BooksDialogFactory.createTwoButtonDialog(activity, title, message, submessage,
                        footerMessage, null, activity.getResources().getString(
                                R.string.settings_account_fragment_device_management),
                        clickListener, new DeviceManagementClickListener(activity), false, false, true,
                        clickListener);

            }

        } else if (throwable instanceof BackendNoNetworkException
                || throwable instanceof HttpBackendNoNetworkException) {

            // Both buttons get the same listener, and the request code is the undefined sentinel.
            dialogFragment = BooksDialogFactory.createNoNetworkExceptionDialog(activity, clickListener, clickListener,
                    BooksDialogFactory.WIFI_REQUEST_CODE_UNDEFINED);

        } else if (throwable instanceof BackendNoNetworkExceptionAtDelete) {

            dialogFragment = BooksDialogFactory.createNoNetworkAtDeleteExceptionDialog(activity, clickListener,
                    clickListener, BooksDialogFactory.WIFI_REQUEST_CODE_UNDEFINED);

        } else if (throwable instanceof BackendHttpException || throwable instanceof BackendServerException) {

            // HTTP and server failures delegate to the two-button exception dialog and ignore the
            // texts computed above.
            dialogFragment = BooksDialogFactory.createExceptionTwoButtonDialog(throwable, activity, clickListener,
                    clickListener);

        } else {

            // Fallback for any other throwable: one button with the default label, whose listener
            // also handles cancel.
            dialogFragment = createSingleButtonDialog(activity, title, message, submessage, footerMessage, null,
                    clickListener, false, true, clickListener);
        }

        return dialogFragment;
    }

    /**
     * Builds the login fragment with brand-adjusted title and message, the reseller view and the
     * book icon. Cancel and key events are always routed into closeDialogListenerToUse through the
     * default wrappers. The corner button gets that listener only when it is shown.
     */
    public static LoginDialog.LoginDialogFragment createLoginDialog(final Activity activity,
            final boolean showCornerCloseButton, final LoginDialog.LoginFinishedListener loginFinishedListener) {

        LoginDialog.LoginDialogFragment dialog = new LoginDialog.LoginDialogFragment();

        String dialogTitle = ConfigurationUtils.getBrandSpecifiedText( activity
                .getString(R.string.application_login_request_books_library_dialog_title));
        String dialogMessage = ConfigurationUtils.getBrandSpecifiedText(activity
                .getString(R.string.application_login_request_books_dialog_message));

        dialog.setTitle(dialogTitle);
        dialog.setMessage(dialogMessage);

        dialog.initResellerView();
        dialog.setIcon(R.drawable.dialog_header_icon_book);

        dialog.setLoginFinishedListener(loginFinishedListener);

        OnClickListener closeDialogListenerToUse = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                // Only with a finished listener does closing clear the first-start flag and report
                // a failed login with a null argument. Without one, closing just dismisses.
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
     * Reads the stored update state. If an update is flagged, the user gets a two-button offer
     * with the version name formatted into the message. Otherwise a single-button "up to date"
     * dialog appears. In both cases cancleListener handles the negative or only button and
     * cancellation.
     */
    public static DialogFragment createUpadteDialog(final BaseActivity activity,
            final OnClickListener cancleListener,
            final InstallationManager.InstallationResultListener additionalUpdateResultListener) {

        ApplicationPreferencesManager preferencesManager = ApplicationPreferencesManager.getInstance();

        DialogFragment dialogFragment;

        if (preferencesManager.getPrefUpdateAvailable()) {
            // Version and URL are read once when the dialog is built and captured by the listener.
            // Preference changes made while the dialog is open do not reach the download.
            final String versionName = preferencesManager.getPrefUpdateVersionName();
            final String url = preferencesManager.getPrefUpdateUrl();
            OnClickListener positiveButtonListener = new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The dialog is dismissed before the download starts, and the extra result
                    // listener is passed through unchanged.
                    UpdateUtils
                            .downloadSystemUpdate(activity, url, true, versionName, additionalUpdateResultListener);
                }
            };

            dialogFragment = createTwoButtonDialog(
                    activity,
                    activity.getString(R.string.update_utils_update_available_title),
                    String.format(activity
                            .getString(R.string.update_utils_update_available_message), versionName), null, null,
                    activity.getString(R.string.update_utils_update_available_possitiv_button),
                    activity.getString(R.string.update_utils_update_available_negativ_button), positiveButtonListener,
                    cancleListener, true, false, true, cancleListener);

        } else {
            dialogFragment = createSingleButtonDialog(
                    activity,
                    activity.getString(R.string.update_utils_system_still_uptodate_title),
                    activity.getString(R.string.update_utils_system_still_uptodate_message), null, null, null,
                    cancleListener, false, true, cancleListener);

        }
        return dialogFragment;
    }

    /**
     * Both variants share the button labels, listeners and flags; only the title and message
     * depend on whether an Adobe ID is stored.
     */
    public static DialogFragment createViewerAdobeErrorDialog(Context context,
            OnClickListener positiveButtonClickListener, OnClickListener cancelListener) {
        DialogFragment dialog;

        // With no Adobe ID the user sees the brand-adjusted missing-activation text. With one, the
        // text says the content is assigned to another ID.
        if (!TokenManager.getInstance().isAdobeIdSet()) {

            String adobeIdMissingTitle = context.getString(R.string.exception_acsm_account_missing_activation_title);
            String adobeIdMissingMessage = ConfigurationUtils.getBrandSpecifiedText(context
                    .getString(R.string.exception_acsm_account_missing_activation));
            String enterAdobeId = context.getString(R.string.exception_acsm_dialog_button_enter_adobe_id);
            String cancel = context.getString(R.string.exception_acsm_dialog_button_cancel);

            dialog = BooksDialogFactory.createTwoButtonDialog(context, adobeIdMissingTitle, adobeIdMissingMessage, null,
                    null, enterAdobeId, cancel, positiveButtonClickListener, cancelListener, true, false, false,
                    cancelListener);
        } else {
            String adobeIdTitle = context.getString(R.string.exception_acsm_dialog_title);
            String accountAssignedToAnotherAdobeId = context.getString(R.string.exception_acsm_content_already_assigned);
            String enterAdobeId = context.getString(R.string.exception_acsm_dialog_button_enter_adobe_id);
            String cancel = context.getString(R.string.exception_acsm_dialog_button_cancel);

            dialog = BooksDialogFactory.createTwoButtonDialog(context, adobeIdTitle, accountAssignedToAnotherAdobeId,
                    null, null, enterAdobeId, cancel, positiveButtonClickListener, cancelListener, true, false, false,
                    cancelListener);
        }
        return dialog;
    }

    /**
     * Four fixed resource strings in a no-button dialog, with cancelListener as its only listener.
     */
    public static DialogFragment createViewerErrorDialog(final Context context, OnClickListener cancelListener) {
        DialogFragment dialog;

        String title = context.getString(R.string.viewer_open_document_failed_title);
        String message = context.getString(R.string.viewer_open_document_failed_message);
        String submessage = context.getString(R.string.viewer_open_document_failed_submessage);
        String footerMessage = context.getString(R.string.viewer_open_document_failed_footer);

        dialog = BooksDialogFactory.createNoButtonDialog(context, title, message, submessage, footerMessage, true,
                cancelListener);

        return dialog;
    }

    /**
     * First-use prompt with three exits. The positive button clears the first-start flag and
     * creates an account in the background. The negative button posts a bus event and leaves the
     * flag set. Corner close only clears the flag. The negative label comes from the caller, while
     * the other texts are brand-adjusted resources.
     */
    public static DialogFragment creatFirstUsageBooksDialog(final Activity activity, String negativeButtonText,
            boolean displayTryOutDialog) {

        String title = ConfigurationUtils.getBrandSpecifiedText(
                activity.getString(R.string.book_content_activity_login_request_dialog_title));
        String message = ConfigurationUtils.getBrandSpecifiedText(
                activity.getString(R.string.book_content_activity_login_request_dialog_message));
        String positiveButtonText = ConfigurationUtils.getBrandSpecifiedText(
                activity.getString(R.string.book_content_activity_login_request_dialog_positive_button));
        OnClickListener positiveButtonListener = new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                ApplicationPreferencesManager preferencesManager = ApplicationPreferencesManager.getInstance();
                // The flag is cleared on the calling thread before the background work starts, so
                // it stays cleared whatever account creation does.
                preferencesManager.setPrefFirstStartBookLibrary(false);

                AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {

                        // These environment objects are set up in this order inside the task, and
                        // only then is createAccount called.
                        MeshApplication.initEnvironment(new ConnectionInformationProvider());

                        AuthorisationEnvironmentProvider libauthorisationEnvironmentProvider = new AuthorisationEnvironmentProvider();

                        ApplicationProperties libApplicationProperties = ApplicationProperties.getInstance(
                                BrandHelper.isTolino(), BuildConfigHolder.DEBUG);

                        TolinoApplication.setEnvironmentNeededOnlyDuringArchitectureChange(
                                libauthorisationEnvironmentProvider, libApplicationProperties);

                        AuthUtils.createAccount(activity, true);

                        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_left);

                        return null;
                    }
                };

                asyncTask.execute();
            }
        };

        OnClickListener negativeButtonListener = new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                // Unlike the positive button and corner close, this path does not touch the
                // first-start flag. It leaves the reaction to whatever subscribes to the event.
                OttoBusManager.getBus().post(new FirstTimeUsageBooksDialogNegativeButtonEvent());
            }
        };

        OnClickListener cornerCloseButtonListener = new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                ApplicationPreferencesManager.getInstance().setPrefFirstStartBookLibrary(false);
            }
        };

        // The footer is inflated without a parent. The reseller logo and name are filled in, with
        // the app name passed as the text to use.
        View customViewForDialog = activity.getLayoutInflater().inflate(
                R.layout.application_dialog_reseller_footer, null);

        ImageView appIconImageView = (ImageView) customViewForDialog
                .findViewById(R.id.application_dialog_reseller_footer_icon);
        TextView appNameTextView = (TextView) customViewForDialog
                .findViewById(R.id.application_dialog_reseller_footer_name);
        ConfigurationUtils.initResellerLogo(activity, appIconImageView, appNameTextView,
                activity.getString(R.string.app_name));

        // The cast assumes the base factory returns a TelekomAlertDialogFragment, and a
        // ClassCastException is thrown otherwise. It is needed to set the icon and the footer
        // view.
        TelekomAlertDialog.TelekomAlertDialogFragment dialog = (TelekomAlertDialog.TelekomAlertDialogFragment) createTwoButtonDialog(activity, title,
                message, null, null, positiveButtonText, negativeButtonText, positiveButtonListener,
                negativeButtonListener, true, false, true, cornerCloseButtonListener);

        dialog.setIcon(R.drawable.dialog_header_icon_book);
        dialog.setFooterView(customViewForDialog);

        return dialog;
    }
}
