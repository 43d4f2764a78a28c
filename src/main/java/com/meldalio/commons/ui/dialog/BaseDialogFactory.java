package com.meldalio.commons.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.exceptions.BackendNoDevicesLeftException;
import com.meldalio.commons.exceptions.BackendNoNetworkException;
import com.meldalio.commons.exceptions.BackendNoNetworkExceptionAtDelete;
import com.meldalio.commons.exceptions.HttpBackendNoNetworkException;
import com.meldalio.commons.logger.R;
import com.meldalio.commons.ui.dialog.BaseTelekomProgressDialog.BaseTelekomProgressDialogFragment;
import com.meldalio.commons.ui.dialog.TelekomAlertDialog.TelekomAlertDialogFragment;
import com.meldalio.commons.ui.listener.DefaultCancelListener;
import com.meldalio.commons.ui.listener.DefaultKeyListener;
import com.meldalio.commons.ui.listener.DeviceManagementClickListener;
import com.meldalio.commons.ui.listener.DismissButtonListener;
import com.meldalio.commons.ui.listener.NetworkButtonListener;
import com.meldalio.tolino.util.BaseDialogFactoryUtils;
import com.meldalio.tolino.util.Utils;
import com.meldalio.tolino.util.configuration.ConfigurationUtils;

import java.net.HttpURLConnection;

/**
 * Helper class to create commonly used dialogs like network failure, for instance.
 */
public class BaseDialogFactory {

    /**
     * Passed to NetworkButtonListener when the caller has no WiFi request code, as
     * createExceptionDialog does.
     */
    public static final int WIFI_REQUEST_CODE_UNDEFINED = -1;

    //Tags just for identification reasons!
    /**
     * Tag identifier for the no internet connection dialog
     */
    public static final String NO_INTERNET_CONNECTION = "noInternetConnectionDialog";
    /**
     * Tag identifier for the mobile network warning dialog
     */
    public static final String MOBILE_NETWORK_WARNING_DIALOG = "networkTypeDialog";
    /**
     * Tag identifier for the exception dialog
     */
    public static final String EXCEPTION_DIALOG = "exceptionDialog";

    /**
     * Show a <b>custom progress dialog</b>. If indeterminate is true only the message is shown, otherwise
     * only the title.
     *
     * @param context
     *          Context to range over all resources
     * @param title
     *          Title to show at progress dialog (in determinate progress dialog only)
     * @param message
     *          Message to show
     * @param indeterminate
     *          Indeterminate progress state (progressbar in - determined mode)
     * @param isCancelable
     *          Cancelable dialog
     * @param cancelListener
     *          Listener for cancel event
     */
    public static DialogFragment createCustomProgressDialog(final Context context, String title, String message,
                                                            boolean indeterminate, boolean isCancelable, final OnCancelListener cancelListener) {
    	BaseTelekomProgressDialogFragment progressDialog = new BaseTelekomProgressDialogFragment();
        progressDialog.setIndeterminate(indeterminate);
        // set either title (determinate style) will be shown or just the message
        if (indeterminate) {
            if (message != null) {
                progressDialog.setIndeterminateMessage(message);
            }
        }
        else {
            progressDialog.setTitle(title);
        }

        OnClickListener closeListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (cancelListener != null) {
                    cancelListener.onCancel(dialog);
                }
            }
        };
        
        // The corner button only forwards to cancelListener, so with a null cancelListener a
        // corner click calls nothing here. The listener is installed even when the button is
        // hidden.
        progressDialog.setCornerCloseListener(closeListener);
        
        progressDialog.showCornerCloseButton(isCancelable);
        progressDialog.setCancelable(isCancelable);
        
        // Define further actions for cancellation
        if (isCancelable) {
            progressDialog.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (cancelListener != null) {
                        cancelListener.onCancel(dialog);
                    }
                }
            });

            progressDialog.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning false below leaves the back key unconsumed, so normal cancel
                    // handling still applies.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Only a determinate ProgressDialog is changed; other dialog types pass
                        // through untouched.
                        if (dialog instanceof ProgressDialog) {
                            if (!((ProgressDialog) dialog).isIndeterminate()) {
                                //avoid animation on dismiss...
                                ((ProgressDialog) dialog).setProgress(0);
                                ((ProgressDialog) dialog).setMax(100);
                            }
                        }
                    }

                    // Do not consume the event
                    return false;
                }
            });
        }

        return progressDialog;
    }

    /**
     * Shows a custom progress dialog with a default message if none is given.
     *
     * @param context
     *          Context to range over all resources
     * @param title
     * @param message
     *          Default message is set here @string/progress_dialog_message
     * @param indeterminate
     * @param isCancelable
     * @param cancelListener
     */
    public static DialogFragment createDefaultProgressDialog(Context context, String title, String message,
                                                             boolean indeterminate, boolean isCancelable, OnCancelListener cancelListener) {
        // The default also applies to a determinate dialog, which never shows the message.
        String progressMessage = message != null ? message : context.getString(R.string.progress_dialog_message);
        return createCustomProgressDialog(context, title, progressMessage, indeterminate, isCancelable, cancelListener);
    }

    /**
     * Creates two button dialog with OK and Cancel button for the given exception.
     *
     * @param throwable
     *          Exception cause the callee
     * @param context
     *          Context to range over all resources
     * @param onOkClickListener
     * @param onCancelClickListener
     * @return Return a new instance of the dialog
     */
    public static DialogFragment createExceptionTwoButtonDialog(Throwable throwable, Context context,
                                                                OnClickListener onOkClickListener, OnClickListener onCancelClickListener) {

        String message = BaseDialogFactoryUtils.getErrorMessage(throwable, context);
        String title = BaseDialogFactoryUtils.getErrorTitle(throwable, context);
        String submessage = BaseDialogFactoryUtils.getErrorSubmessage(throwable, context);
        String footerMessage = BaseDialogFactoryUtils.getErrorFooterMessage(throwable, context);
        String positiveButtonLabel = context.getString(R.string.dialog_ok);
        String negativeButtonLabel = context.getString(R.string.dialog_cancel);
        
        // No highlight, vertical buttons and no corner button. Because no close listener is
        // passed, cancel and back fall back to a DismissButtonListener.
        DialogFragment dialog = createTwoButtonDialog(context, title, message, submessage, footerMessage,
                positiveButtonLabel, negativeButtonLabel, onOkClickListener, onCancelClickListener, false, false, false, null);
        
        return dialog;
    }

    public static DialogFragment createNoButtonDialog(Context context, String title, String subtitle, String description, String footer,
                                                      boolean cornerCloseEnabled, OnClickListener cornerClickListener) {
        TelekomAlertDialogFragment dialog = new TelekomAlertDialogFragment();

        dialog.setTitle(title);
        dialog.setMessage(subtitle);
        dialog.setSubmessage(description);
        dialog.setFooterMessage(footer);

        // Chosen before the corner check so cancel and back always have a listener, even when the
        // corner button is hidden.
        OnClickListener corserClickListenerToUse = cornerClickListener != null ? cornerClickListener : new DismissButtonListener(context);

        //setting corner button
        if(cornerCloseEnabled) {
            dialog.setCornerCloseListener(corserClickListenerToUse);
            dialog.showCornerCloseButton(true);
        }
        else {
            dialog.showCornerCloseButton(false);
        }

        dialog.setOnCancelListener(new DefaultCancelListener(corserClickListenerToUse));
        dialog.setOnKeyListener(new DefaultKeyListener(corserClickListenerToUse));

        return dialog;
    }

    /**
     * Creates a two button dialog with button Settings & OK where the buttons are linked to
     * {@link NetworkButtonListener} and the cancel listener, respectively.<br/>
     *
     * @param activity
     *          Activity for resources
     * @param cancleListener
     */
    public static DialogFragment createNoNetworkExceptionDialog(Activity activity, OnClickListener cancleListener,
                                                                OnClickListener networkStartListener, int wifiRequestCode) {

        // The same listener serves the OK button, the corner button, cancel and back.
        OnClickListener cancelClickListener = cancleListener != null ? cancleListener : new DismissButtonListener(activity);

        // Created only to look up the standard no-network texts; it is never thrown.
        Throwable noNetworkException = new BackendNoNetworkException();
        String message = BaseDialogFactoryUtils.getErrorMessage(noNetworkException, activity);
        String title = BaseDialogFactoryUtils.getErrorTitle(noNetworkException, activity);
        String subtitle = BaseDialogFactoryUtils.getErrorSubmessage(noNetworkException, activity);
        String footer = BaseDialogFactoryUtils.getErrorFooterMessage(noNetworkException, activity);
        
        String networkSettingsButtonLabel = activity.getString(R.string.dialog_network_settings);
        String okButtonLabel = activity.getString(R.string.dialog_ok);
        
        // The network settings label goes on the positive button with NetworkButtonListener. OK is
        // the neutral button bound to the cancel listener. Positive is highlighted, buttons are
        // vertical, and the corner button is shown.
        DialogFragment dialog = createTwoButtonDialog(activity, title, message, subtitle, footer, networkSettingsButtonLabel, okButtonLabel,
                new NetworkButtonListener(activity, networkStartListener, wifiRequestCode),
                cancelClickListener, true, false, true, cancelClickListener);
        
        return dialog;
    }
    
    /**
     * Creates a two button dialog offering to delete the selected or all items when there is no space left
     * on the SD card.<br/>
     *
     * @param context
     *          Context for resources
     * @param deleteAllClickListener
     * @param deleteSelectedClickListener
     * @param cancelClickListener
     * @param requiredSize
     */
    public static DialogFragment createNoSpaceOnSdCardWithDeleteOptionDialog(Context context, OnClickListener deleteAllClickListener,
            OnClickListener deleteSelectedClickListener, OnClickListener cancelClickListener, long requiredSize) {
        
    	String message = context.getString(R.string.exception_no_space_left_on_sdcard_with_delete_option_message_part_1);
    	// The part 2 string is a format pattern that takes the formatted required size as its only
    	// argument. Brand text substitution applies only to this submessage.
    	String submessage = String.format(context.getString(R.string.exception_no_space_left_on_sdcard_with_delete_option_message_part_2), Utils.formatFileSize(requiredSize));
    	
        // The positive button deletes the selected items and the neutral one deletes all. There is
        // no footer, and the corner, cancel and back use cancelClickListener.
        DialogFragment dialog = createTwoButtonDialog(context, context.getString(R.string.exception_no_space_left_on_sdcard_with_delete_option_title),
                message, 
                ConfigurationUtils.getBrandSpecifiedText(submessage), null,
                context.getString(R.string.exception_no_space_left_on_sdcard_with_delete_option_positive_button_text),
                context.getString(R.string.exception_no_space_left_on_sdcard_with_delete_option_neutral_button_text),
                deleteSelectedClickListener, deleteAllClickListener, true, false, true, cancelClickListener);
        
        return dialog;
    }

    /**
     * Creates a three button dialog with positive, neutral and negative button. Missing listeners are replaced by
     * {@link DismissButtonListener}.<br/>
     *
     * @param context
     *          Context for resources
     */
    public static Dialog createThreeButtonDialog(Context context, String title, String message, String submessage, String footerMessage,
    		String positiveButtonLabel, String neutralButtonLabel, String negativeButtonLabel,
            OnClickListener positiveListener, OnClickListener neutralListener, OnClickListener negativeListener, 
            boolean highlightPositiveButton, boolean horizontalButtons, boolean closeButton, OnClickListener closeListener) {
        // Unlike the other factories, this returns a plain Dialog, not a DialogFragment.
        TelekomAlertDialog dialog = new TelekomAlertDialog(context);

        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setSubmessage(submessage);
        dialog.setFooterMessage(footerMessage);
        
        positiveButtonLabel = positiveButtonLabel != null ? positiveButtonLabel : context.getString(R.string.dialog_ok);
        positiveListener = positiveListener != null ? positiveListener : new DismissButtonListener(context);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonLabel, positiveListener);
        
        neutralListener = neutralListener != null ? neutralListener : new DismissButtonListener(context);
        // The neutral label is not defaulted, so a null label is passed on as is.
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralButtonLabel, neutralListener);
        
        negativeButtonLabel = negativeButtonLabel != null ? negativeButtonLabel : context.getString(R.string.dialog_cancel);
        negativeListener = negativeListener != null ? negativeListener : new DismissButtonListener(context);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonLabel, negativeListener);
        
        if(highlightPositiveButton){
            dialog.highlightPositiveButton();
        }
        
        if (horizontalButtons) {
        	dialog.setButtonOrientation(LinearLayout.HORIZONTAL);
        } else {
        	dialog.setButtonOrientation(LinearLayout.VERTICAL);
        }
        
        // Defaulted before the closeButton check so cancel and back always reach a non-null
        // listener.
        closeListener = closeListener != null ? closeListener : new DismissButtonListener(context);
        if(closeButton){
        	dialog.setCornerCloseListener(closeListener);
        	dialog.showCornerCloseButton(true);
        }else{
        	dialog.showCornerCloseButton(false);
        }
        
        dialog.setOnCancelListener(new DefaultCancelListener(closeListener));
        dialog.setOnKeyListener(new DefaultKeyListener(closeListener));
        
        return dialog;
    }
    
    /**
     * Creates a dialog for the given exception: a device management dialog for no devices left (HTTP 406),
     * a no network dialog for network exceptions and a single button dialog otherwise.<br/>
     *	
     * @param dismissListenerToCancel
     *          prepared listener to cancel. If null all action will be bound to dismiss
     * @return the dialog or null if no dialog is shown for the exception
     */
    public static DialogFragment createExceptionDialog(Throwable exception, Activity context, OnClickListener dismissListenerToCancel) {
        // In every branch this handles the cancel button, the corner button, cancel and back.
        OnClickListener clickListenerToUse = dismissListenerToCancel != null ? dismissListenerToCancel : new DismissButtonListener(context);
        
        String message = BaseDialogFactoryUtils.getErrorMessage(exception, context);
        String title = BaseDialogFactoryUtils.getErrorTitle(exception, context);
        String submessage = BaseDialogFactoryUtils.getErrorSubmessage(exception, context);
        String footer = BaseDialogFactoryUtils.getErrorFooterMessage(exception, context);

        DialogFragment dialog = null;

        // A BackendNoDevicesLeftException with any status other than 406 leaves dialog null, so
        // callers must handle a null result.
        if (exception instanceof BackendNoDevicesLeftException) {
        	int httpStatusCode = ((BackendNoDevicesLeftException) exception).getHttpStatusCode();
            if (httpStatusCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
            	String deviceManagementLabel = context.getString(R.string.settings_account_fragment_device_management).toUpperCase();
            	String cancelButtonLabel = context.getString(R.string.dialog_cancel);
            	// Only title and message are shown here; the submessage and footer computed above
            	// are dropped. The device management label is upper-cased with the default locale.
            	dialog = createTwoButtonDialog(context, title, message, null, null, deviceManagementLabel, cancelButtonLabel,
            			new DeviceManagementClickListener(context), clickListenerToUse, true, false, true, clickListenerToUse);
       		}
        } else if (exception instanceof BackendNoNetworkException || exception instanceof HttpBackendNoNetworkException) {
        	// The network dialog looks up its own texts, and the same listener handles OK, cancel
        	// and the network callback.
        	dialog = createNoNetworkExceptionDialog(context, clickListenerToUse, clickListenerToUse, BaseDialogFactory.WIFI_REQUEST_CODE_UNDEFINED);
        } else {
        	// A null button text gives the default OK label.
        	dialog = createSingleButtonDialog(context, title, message, submessage, footer, null, clickListenerToUse, false, true, clickListenerToUse);
        }
        
        return dialog;
    }

    public static DialogFragment createSingleButtonDialog(Context context, String title, String subtitle, String description, String footer,
                                                          String okButtonText, OnClickListener okButtonListener, boolean highlightOkButton, boolean showCornerCloseButton, OnClickListener corserClickListener) {
        TelekomAlertDialogFragment dialog = new TelekomAlertDialogFragment();

        dialog.setTitle(title);
        dialog.setMessage(subtitle);
        dialog.setSubmessage(description);
        dialog.setFooterMessage(footer);

        okButtonText = okButtonText != null ? okButtonText : context.getString(R.string.dialog_ok);
        // A null OK listener also clears the first-start music library preference, and a null
        // corner listener does the same below. Passing both as null writes it twice.
        if (okButtonListener == null) {
        	ApplicationPreferencesManager.getInstance().setPrefFirstStartMusicLibrary(false);
        	okButtonListener = new DismissButtonListener(context);
        }

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, okButtonText, okButtonListener);
        // Single-button dialogs always use horizontal orientation.
        dialog.setButtonOrientation(LinearLayout.HORIZONTAL);

        if (highlightOkButton)
        	dialog.highlightPositiveButton();
        
        if (corserClickListener == null) {
        	corserClickListener = new DismissButtonListener(context);
        	ApplicationPreferencesManager.getInstance().setPrefFirstStartMusicLibrary(false);
        }
        
        if(showCornerCloseButton) {
        	dialog.setCornerCloseListener(corserClickListener);
        	dialog.showCornerCloseButton(true);
        } else {
        	dialog.showCornerCloseButton(false);
        }

        dialog.setOnCancelListener(new DefaultCancelListener(corserClickListener));
        dialog.setOnKeyListener(new DefaultKeyListener(corserClickListener));

        return dialog;
    }
    
   /**
    * Shared builder for most dialogs here. Null labels become OK and Cancel, and null listeners
    * become a DismissButtonListener.
    */
   public static DialogFragment createTwoButtonDialog(Context context, String title, String subtitle, String description, String footer,
                                                       String okButtonText, String cancelButtonText, OnClickListener okButtonListener, OnClickListener cancelButtonListener, boolean highlightOkButton,
                                                       boolean horizontal, boolean corserCloseEnabled, OnClickListener corserClickListener) {

        TelekomAlertDialogFragment dialog = new TelekomAlertDialogFragment();

        dialog.setTitle(title);
        dialog.setMessage(subtitle);
        dialog.setSubmessage(description);
        dialog.setFooterMessage(footer);

        okButtonText = okButtonText != null ? okButtonText : context.getString(R.string.dialog_ok);
        okButtonListener = okButtonListener != null ? okButtonListener : new DismissButtonListener(context);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, okButtonText, okButtonListener);
        
        cancelButtonText = cancelButtonText != null ? cancelButtonText : context.getString(R.string.dialog_cancel);
        cancelButtonListener = cancelButtonListener != null ? cancelButtonListener : new DismissButtonListener(context);
        
        // The second button sits at BUTTON_NEUTRAL, not BUTTON_NEGATIVE, so its listener receives
        // that which value.
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, cancelButtonText, cancelButtonListener);

        if(highlightOkButton) {
            dialog.highlightPositiveButton();
        }

        if(horizontal) {
            dialog.setButtonOrientation(LinearLayout.HORIZONTAL);
        }
        else {
            dialog.setButtonOrientation(LinearLayout.VERTICAL);
        }
        
        // Defaulted before the corner check so cancel and back always reach a non-null listener,
        // even when the corner button is hidden.
        corserClickListener = corserClickListener != null ? corserClickListener : new DismissButtonListener(context);
        
        if(corserCloseEnabled){
        	dialog.setCornerCloseListener(corserClickListener);
        	dialog.showCornerCloseButton(true);
        }else{
        	dialog.showCornerCloseButton(false);
        }
        
        dialog.setOnCancelListener(new DefaultCancelListener(corserClickListener));
        dialog.setOnKeyListener(new DefaultKeyListener(corserClickListener));

        return dialog;
    }

    /**
     * Creates a two button dialog with button Cancel & Settings where the buttons are linked to
     * the cancel listener and {@link NetworkButtonListener}, respectively.<br/>
     *
     * @param context
     *          Activity for resources
     * @param cancelClickListener
     */
    public static DialogFragment createNoNetworkAtDeleteExceptionDialog(Activity context, OnClickListener cancelClickListener, OnClickListener networksettingsOnCLickListener,
                                                                        int wifiRequestCode) {
        cancelClickListener = cancelClickListener != null ? cancelClickListener : new DismissButtonListener(context);

        // Created only to look up the no-network-at-delete texts; it is never thrown.
        Throwable noNetworkAtDeleteException = new BackendNoNetworkExceptionAtDelete();
        String message = BaseDialogFactoryUtils.getErrorMessage(noNetworkAtDeleteException, context);
        String title = BaseDialogFactoryUtils.getErrorTitle(noNetworkAtDeleteException, context);
        String subtitle = BaseDialogFactoryUtils.getErrorSubmessage(noNetworkAtDeleteException, context);
        String footer = BaseDialogFactoryUtils.getErrorFooterMessage(noNetworkAtDeleteException, context);

        // Both labels are upper-cased with the default locale.
        String networkSettingsButtonLabel = context.getString(R.string.dialog_network_settings).toUpperCase();
        String cancelButtonLabel = context.getString(R.string.dialog_cancel).toUpperCase();
        
        // Cancel and cancelClickListener go on the positive
        // button, and network settings with NetworkButtonListener on the neutral one. With no
        // corner button and null passed, cancel and back go to a new DismissButtonListener, not to
        // cancelClickListener.
        DialogFragment dialog =  createTwoButtonDialog(context, title, message, subtitle, footer, cancelButtonLabel, networkSettingsButtonLabel,
                cancelClickListener, new NetworkButtonListener(context, networksettingsOnCLickListener, wifiRequestCode), false, false, false, null);
        
        return dialog;
    }
}
