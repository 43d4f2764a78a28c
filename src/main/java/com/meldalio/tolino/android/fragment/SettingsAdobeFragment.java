/*
 * Lets the user link the app to a DRM account ID with a password, or unlink it, and swaps between
 * an input form and an "activated" view depending on whether TokenManager holds a non-empty ID.
 * Each button tap first runs NetworkCheckAsyncTask off the UI thread; with a connection it calls
 * activateDrm, which starts ActivateDrmAsyncTask, or deactivateDrm, which starts the
 * DeactivateDrmAsyncTask loader. The SDK reports workflow results to RmsdkErrorEventHandler, which
 * is attached in onResume and removed in onPause; it stores the ID on success, shows result
 * dialogs and deactivates after a failed authentication. Outcomes reach other components as
 * integer result codes on the Otto bus. Every dialog uses the tag "exceptionDialog" and is shown
 * only when no fragment with that tag exists, so at most one is visible at a time.
 */
package com.meldalio.tolino.android.fragment;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.interfaces.BackHandler;
import com.meldalio.commons.interfaces.Navigable;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.commons.ui.dialog.TelekomAlertDialog;
import com.meldalio.tolino.android.NavigationActivity;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.ui.dialog.BooksDialogFactory;
import com.meldalio.tolino.android.ui.events.OpenBookEvent;
import com.meldalio.tolino.app.TolinoApplication;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.reader.activities.BaseActivity;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.configuration.ConfigurationUtils;

import de.meldalio.epub.RmsdkApplication;
import de.meldalio.epub.dom.rmsdk.RMEventHandler;
import de.meldalio.epub.dom.rmsdk.RMSDKWrapper;
import de.meldalio.mesh.beans.BeanDeliverable;

public class SettingsAdobeFragment extends Fragment implements Navigable, BackHandler {
    /**
     * Result code values posted on the bus
     */
    public static final int RESULT_LOGIN_SUCCESS = 1;
    public static final int RESULT_LOGIN_FAILURE = 2;
    private static final String TAG = SettingsAdobeFragment.class.getSimpleName();
    /**
     * intent code
     */
    private static final int ADOBE_SETTINGS_REQUIERED_REQUEST_CODE = 3;
    private EditText drmIdEditText;
    private EditText drmPasswordEditText;
    private Button activateDrmButton;
    private Button deactivateDrmButton;
    private TextView drmIdView;
    private LinearLayout deactivateArea;
    private RelativeLayout activateArea;
    private LinearLayout footerArea;
    private TextView drmDescriptionText;
    /**
     * Created once in onActivityCreated and reused for every attempt; reset and setActivation
     * prepare it before each activation or deactivation.
     */
    private RmsdkErrorEventHandler rmsdkWorkflowListener;
    /**
     * Obtained from RMSDKWrapper after the SDK is initialised; the workflow listener is added to
     * and removed from it in onResume and onPause.
     */
    private RMEventHandler eventHandler;
    /**
     * Set to true in activateDrm before the task starts and cleared only in
     * ActivateDrmAsyncTask.onPostExecute, so a second activation cannot start while one runs.
     */
    private boolean isActivating = false;
    /**
     * Captured from the input field when activation starts, so the value stored on success is the
     * one actually sent to the SDK.
     */
    private String activatingDrmId;
    /**
     * Read from the fragment arguments; when true, continueApplication pops the back stack after
     * reporting the result.
     */
    private boolean finishOnEnd;
    /**
     * Read from the fragment arguments and may be null; it is forwarded unchanged in the
     * OpenBookEvent posted after a successful activation.
     */
    private BeanDeliverable deliverable;
    /**
     * Non-null while the missing-input dialog is pending, which keeps repeated taps from building
     * another one; its button handler sets it back to null.
     */
    DialogFragment missingInputDialog = null;
    /**
     * Non-null while a deactivation loader is in flight; onStopLoading and onCanceled reset it to
     * null.
     */
    DeactivateDrmAsyncTask deactivateDrmTask;

    @Override
    public void initActionbar() {
        // The action bar may be absent for this activity; in that case neither the title nor the
        // home button is set up.
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.actionbar_title);
            if (!actionBar.isShowing()) {
                actionBar.show();
            }

            ((TelekomTextView) getActivity().findViewById(R.id.title)).setText(R.string.settings_adobe_drm_action_bar_title);
            ImageButton ibHome = (ImageButton) getActivity().findViewById(R.id.home_button);

            if (ibHome != null) {

                ibHome.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (getActivity() instanceof NavigationActivity) {
                            ((NavigationActivity) SettingsAdobeFragment.this.getActivity()).onBackPressed();
                        } else {
                            SettingsAdobeFragment.this.getActivity().onBackPressed();
                        }
                    }
                });
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns whether an activation is currently running.
        return isActivating;
    }

    /**
     * Both fields must be non-empty; for example ID "a" with an empty password shows the
     * missing-input dialog and starts nothing.
     */
    private void activateDrm() {
        String drmId = drmIdEditText.getText().toString();
        String drmPassword = drmPasswordEditText.getText().toString();
        if (drmId != null && drmId.length() > 0 && drmPassword != null && drmPassword.length() > 0) {
            // The button stays disabled until ActivateDrmAsyncTask.onPostExecute enables it again.
            activateDrmButton.setEnabled(false);
            // Clearing the error latch and switching to activation mode keeps an error from an
            // earlier attempt from suppressing this attempt's success in onWorkflowDone.
            rmsdkWorkflowListener.reset();
            rmsdkWorkflowListener.setActivation(true);
            // If an activation is already running, no second task starts; the running task's
            // onPostExecute re-enables the button.
            if (!isActivating) {
                isActivating = true;
                activatingDrmId = drmId;
                new ActivateDrmAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{drmId, drmPassword});
            }
        } else {
            if (missingInputDialog == null) {
                String title = getString(R.string.settings_account_activity_adobe_fragment_dialog_title_missing_input);
                String message = getString(R.string.settings_account_activity_adobe_fragment_dialog_message_missing_input);
                missingInputDialog = BooksDialogFactory.createSingleButtonDialog(getActivity(), title, message, null, null, getString(R.string.settings_account_activity_adobe_fragment_dialog_missing_or_invalid_input_button_ack), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        missingInputDialog = null;

                    }

                }, false, false, null);
                // Shows the dialog only when no other dialog with the shared tag is attached.
                DialogFragment exceptionDialog = (DialogFragment) getFragmentManager().findFragmentByTag("exceptionDialog");
                if (exceptionDialog == null) {
                    missingInputDialog.show(getFragmentManager(), "exceptionDialog");
                }
            }
        }
    }

    /**
     * The ID is read on the calling thread and the views are changed through runOnUiThread, so
     * loader callbacks and SDK listener threads can call this method too.
     */
    private void checkAdobeId() {
        final String adobeId = TokenManager.getInstance().getAdobeId();
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Both null and "" count as not activated; deactivation stores "" to reach this
                // branch.
                if (adobeId != null && !adobeId.equals("")) {
                    drmDescriptionText.setText(R.string.settings_account_activity_adobe_fragment_description_activated_format);
                    drmIdView.setText(adobeId);
                    activateArea.setVisibility(View.GONE);
                    deactivateArea.setVisibility(View.VISIBLE);
                    footerArea.setVisibility(View.GONE);
                } else {
                    // Resets both inputs so the form never shows the credentials from an earlier
                    // attempt.
                    drmDescriptionText.setText(ConfigurationUtils.getBrandSpecifiedText(getString(R.string.settings_account_activity_adobe_fragment_description_deactivated_format)));
                    drmIdEditText.setText("");
                    drmPasswordEditText.setText("");
                    activateArea.setVisibility(View.VISIBLE);
                    deactivateArea.setVisibility(View.GONE);
                    footerArea.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Success posts RESULT_LOGIN_SUCCESS on the main bus and an OpenBookEvent with the deliverable
     * on the settings dialog bus; failure posts only RESULT_LOGIN_FAILURE.
     */
    private void continueApplication(final boolean loginSuccessful) {
        if (loginSuccessful) {
            OttoBusManager.getBus().post(RESULT_LOGIN_SUCCESS);
            OttoBusManager.getSettingsAdobeDialogBus().post(new OpenBookEvent(deliverable));
        } else {
            OttoBusManager.getBus().post(RESULT_LOGIN_FAILURE);
        }
        if (finishOnEnd) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Switching the listener out of activation mode makes SDK errors show the deactivation-failed
     * message; startLoading calls onStartLoading, which forces loadInBackground onto a worker
     * thread.
     */
    private void deactivateDrm() {
        rmsdkWorkflowListener.reset();
        rmsdkWorkflowListener.setActivation(false);
        deactivateDrmTask = new DeactivateDrmAsyncTask(Globals.getApplicationContext());
        deactivateDrmTask.startLoading();
    }

    /**
     * Without arguments, finishOnEnd stays false and deliverable stays null.
     */
    private void handleBundleArguments() {
        if (getArguments() != null) {
            finishOnEnd = getArguments().getBoolean("de.meldalio.tolino.intent.EXTRA_SETTINGS_ADOBE_FINISH_ON_SUCCESS", false);
            deliverable = (BeanDeliverable) getArguments().getSerializable("de.meldalio.tolino.intent.EXTRA_SETTINGS_ADOBE_DELIVERABLE");
        }
    }

    /**
     * Does nothing when no view has focus, since there is no window token to hide the keyboard
     * from.
     */
    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Uses getView(), so it must run after onCreateView; onActivityCreated calls it in that order.
     */
    private void initCommenViews() {
        drmIdEditText = (EditText) getView().findViewById(R.id.settings_account_activity_adobe_fragment_username_input);
        drmPasswordEditText = (EditText) getView().findViewById(R.id.settings_account_activity_adobe_fragment_password_input);
        activateDrmButton = (Button) getView().findViewById(R.id.settings_account_activity_adobe_fragment_activate_button);
        activateDrmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag true tells NetworkCheckAsyncTask to call activateDrm once a connection
                // is confirmed.
                new NetworkCheckAsyncTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{true});
            }
        });

        drmPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done key takes the same path as a button tap; returning false
                // leaves the event for the default editor handling too.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    activateDrmButton.performClick();
                }
                return false;
            }
        });

        deactivateDrmButton = (Button) getView().findViewById(R.id.settings_account_activity_adobe_fragment_deactivate_button);
        deactivateDrmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag false routes to deactivateDrm after the network check.
                new NetworkCheckAsyncTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{false});
            }
        });
        drmDescriptionText = (TextView) getView().findViewById(R.id.settings_account_activity_adobe_fragment_description);
        footerArea = (LinearLayout) getView().findViewById(R.id.settings_account_activity_adobe_fragment_footer);
        activateArea = (RelativeLayout) getView().findViewById(R.id.adobe_drm_activate_account_input_container);
        deactivateArea = (LinearLayout) getView().findViewById(R.id.settings_account_activity_adobe_fragment_deactivate_area);
        drmIdView = (TextView) getView().findViewById(R.id.settings_account_activity_adobe_fragment_username);

        TelekomTextView getAdobeIdTextView = (TelekomTextView) getView().findViewById(R.id.settings_account_activity_adobe_fragment_get_adobe_id_link);
        getAdobeIdTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens a URL from string resources in whichever app handles ACTION_VIEW.
                Intent openUrlIntent = new Intent(Intent.ACTION_VIEW);
                openUrlIntent.setData(Uri.parse(getString(R.string.settings_account_activity_adobe_fragment_get_adobe_id_url)));
                startActivity(openUrlIntent);
            }
        });

        TelekomTextView getAdobeIdPassordForgotten = (TelekomTextView) getView().findViewById(R.id.settings_account_activity_adobe_fragment_password_forgotten_link);
        getAdobeIdPassordForgotten.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent openUrlIntent = new Intent(Intent.ACTION_VIEW);
                openUrlIntent.setData(Uri.parse(getString(R.string.settings_account_activity_adobe_fragment_password_forgotten_url)));
                startActivity(openUrlIntent);
            }
        });

        // While the input form is visible, a touch outside the focused EditText hides the
        // keyboard; returning false lets the touch reach other handlers.
        getView().findViewById(R.id.container).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                if (activateArea.getVisibility() == View.VISIBLE) {
                    View currentFocus = getActivity().getCurrentFocus();
                    if (!(currentFocus instanceof EditText) || !isTouchInsideView(ev, currentFocus)) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Focus is read again here because it can change between the instanceof
                        // check and hiding the keyboard.
                        if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
                            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                                    0);
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Compares raw screen coordinates with the view's bounds on screen, edges excluded; for a
     * 300x50 view at (100,200), a touch at (150,220) is inside, one at x=100 is not.
     */
    private boolean isTouchInsideView(MotionEvent ev, View currentFocus) {
        int[] loc = new int[2];
        currentFocus.getLocationOnScreen(loc);
        return (ev.getRawX() > loc[0] && ev.getRawY() > loc[1] && ev.getRawX() < (loc[0] + currentFocus.getWidth()) && ev.getRawY() < (loc[1] + currentFocus.getHeight()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings_adobe_activity, null);
        return rootView;
    }

    /**
     * Order matters: the bus is registered and the arguments read first, then the views are bound,
     * the SDK is initialised if needed, the handler and listener are created, and only then the
     * stored ID decides which view is shown.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        OttoBusManager.getBus().register(this);
        handleBundleArguments();
        initActionbar();
        initCommenViews();
        if (!TolinoApplication.getInstance().isBookInitializationDone()) {
            // Just re-init the rmsdk when it's not done until now
            String companyRootFolder = ".tolino";
            String applicationRootFolderBooks = "books";
            RmsdkApplication.onCreate(Globals.getApplicationContext(), false, companyRootFolder, applicationRootFolderBooks, "Mein Tolino");
        }
        // Fetched only after the initialisation above, so the wrapper's event handler exists.
        eventHandler = RMSDKWrapper.getInstance().getRMEventHandler();
        rmsdkWorkflowListener = new RmsdkErrorEventHandler(getActivity());
        // A failure result is posted on every creation, before any attempt; a success is posted
        // only later by continueApplication.
        OttoBusManager.getBus().post(SettingsAdobeFragment.RESULT_LOGIN_FAILURE);

        checkAdobeId();
    }

    @Override
    public void onPause() {
        // Paired with onResume, so SDK callbacks are delivered to this fragment only while it is
        // resumed.
        eventHandler.removeDRMWorkflowListener(rmsdkWorkflowListener);
        if (deactivateDrmTask != null && deactivateDrmTask.isStarted()) {
            deactivateDrmTask.cancelLoadInBackground();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Added before super.onResume and removed in onPause, so each resume attaches exactly one
        // registration of the same listener.
        eventHandler.addDRMWorkflowListener(rmsdkWorkflowListener);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onActivityCreated.
        OttoBusManager.getBus().unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item already in the menu, so this screen shows no option items.
        menu.clear();
    }

    /**
     * Runs outside a LoaderManager: deactivateDrm calls startLoading directly, onStartLoading
     * shows progress and forces the load, and loadInBackground deactivates the SDK, stores an
     * empty ID and then posts stopLoading to the UI thread, whose callback refreshes the view and
     * hides progress.
     */
    private class DeactivateDrmAsyncTask extends AsyncTaskLoader {

        public DeactivateDrmAsyncTask(Context context) {
            super(context);
        }

        @Override
        protected void onStartLoading() {
            ((BaseActivity) getActivity()).showProgressDialog(true, false);
            // forceLoad runs loadInBackground on the loader's worker thread; without it only the
            // progress dialog would appear.
            forceLoad();
            super.onStartLoading();
        }

        @Override
        protected void onStopLoading() {
            // The stored ID, not the SDK result, decides the view; after "" was stored, the form
            // is shown.
            checkAdobeId();
            ((BaseActivity) getActivity()).hideProgressDialog();
            deactivateDrmTask = null;
            super.onStopLoading();
        }

        @Override
        public Void loadInBackground() {
            RMSDKWrapper.getInstance().deactivateApp();
            try {
                // A BackendException is only logged and the view refresh still runs, so a failed
                // write can leave the activated view in place.
                TokenManager.getInstance().setAdobeId("");
            } catch (BackendException e) {
                Logger.e(e);
            }
            // stopLoading must be called on the main thread, so it is posted there instead of
            // called from the worker thread.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    stopLoading();
                }
            });

            return null;
        }

        /**
         * A cancelled deactivation still clears the stored ID and refreshes the view, which then
         * shows the form.
         */
        @Override
        public void onCanceled(Object data) {
            try {
                TokenManager.getInstance().setAdobeId("");
            } catch (BackendException e) {
                Logger.e(e);
            }
            checkAdobeId();
            deactivateDrmTask = null;
            super.onCanceled(data);
        }

    }

    /**
     * One listener serves both directions: activation picks which messages appear, and gotError
     * latches the first error of an attempt until reset is called for the next one.
     */
    private class RmsdkErrorEventHandler implements RMEventHandler.RMDRMWorkflowListener {

        private boolean activation = true;
        private boolean gotError = false;
        private Context context;

        public RmsdkErrorEventHandler(Context context) {
            this.context = context;
        }

        @Override
        public void onWorkflowDocumentWritten(String url) {
            Log.e(TAG, "onWorkflowDocumentWritten, " + url);
        }

        @Override
        public void onWorkflowDone(String workflow, boolean successful) {
            if (activation) {
                // A success after an error is ignored
                if (successful && workflow.equals("DW_ACTIVATE") && !gotError) {
                    try {
                        // Stores the ID that was passed to ActivateDrmAsyncTask, so editing the
                        // field during activation does not change the stored value.
                        TokenManager.getInstance().setAdobeId(activatingDrmId);
                    } catch (BackendException e) {
                        Logger.e("", e);
                    }
                    // The SDK calls back off the UI thread, so dialog and progress changes are
                    // posted to it.
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    continueApplication(true);
                                }
                            };

                            ((BaseActivity) getActivity()).hideProgressDialog();
                            String title = getString(R.string.settings_account_activity_adobe_fragment_dialog_title_activation_succeeded);
                            String message = getString(R.string.settings_account_activity_adobe_fragment_dialog_description_activation_succeeded);
                            TelekomAlertDialog.TelekomAlertDialogFragment successfulDialog = (TelekomAlertDialog.TelekomAlertDialogFragment) BooksDialogFactory.createSingleButtonDialog(context, title, message, null, null, getString(R.string.dialog_ok), clickListener, false, false, null);
                            int timeout = getResources().getInteger(R.integer.settings_account_activity_adobe_fragment_success_dialog_timeout);
                            // The dialog continues the flow either when its button is pressed or
                            // when the timeout from resources runs out.
                            successfulDialog.enableAutoClose(timeout, new Runnable() {

                                @Override
                                public void run() {
                                    continueApplication(true);
                                }
                            });

                            DialogFragment exceptionDialog = (DialogFragment) getFragmentManager().findFragmentByTag("exceptionDialog");
                            if (exceptionDialog == null) {
                                successfulDialog.show(getFragmentManager(), "exceptionDialog");
                            }
                        }
                    });
                    // Runs right after the ID is stored, so the refresh switches to the activated
                    // view; checkAdobeId posts its own UI update.
                    checkAdobeId();
                }
            }

        }

        @Override
        public void onWorkflowError(String workflow, final String error) {
            gotError = true;
            String title = null;
            String message = null;
            String buttonText = null;
            if (activation) {
                if (error.startsWith("E_AUTH_FAILED")) {
                    title = getString(R.string.settings_account_activity_adobe_fragment_dialog_title_missing_input);
                    message = getString(R.string.settings_account_activity_adobe_fragment_dialog_message_invalid_input);
                    buttonText = getString(R.string.settings_account_activity_adobe_fragment_dialog_missing_or_invalid_input_button_ack);
                    // Deactivate after a failed authentication
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // deactivateDrm switches the listener out of activation mode, so any
                            // errors from that deactivation show the deactivation texts.
                            deactivateDrm();
                        }
                    });
                } else if (error.startsWith("E_ACT_TOO_MANY_ACTIVATIONS")) {
                    title = getString(R.string.settings_account_activity_adobe_fragment_dialog_title_activation_failed);
                    message = getString(R.string.settings_account_activity_adobe_fragment_dialog_description_too_many_activations);
                    // Uses the current field text, which can differ from activatingDrmId if the
                    // field was edited during activation.
                    message = message.replace("${ADOBE_ID}", drmIdEditText.getText().toString());
                    buttonText = getString(R.string.dialog_cancel);
                } else if (error.startsWith("E_ADEPT_REQUEST_EXPIRED")) {
                    title = getString(R.string.exception_acsm_dialog_title);
                    message = getString(R.string.exception_acsm_firewall_or_wrong_clock);
                    message = message.replace("${ADOBE_ID}", drmIdEditText.getText().toString());
                    buttonText = getString(R.string.dialog_ok);
                } else {
                    title = getString(R.string.settings_account_activity_adobe_fragment_dialog_title_activation_failed);
                    message = getString(R.string.settings_account_activity_adobe_fragment_dialog_description_activation_failed);
                    String brand = "examplebrand";
                    message = message.replace("${BRAND_NAME}", brand);
                    buttonText = getString(R.string.dialog_ok);
                }
            } else {
                title = getString(R.string.settings_account_activity_adobe_fragment_dialog_title_deactivation_failed);
                message = getString(R.string.settings_account_activity_adobe_fragment_dialog_description_deactivation_failed);
                buttonText = getString(R.string.dialog_ok);
            }
            // Final copies let the anonymous Runnable below read the texts chosen in the branches
            // above.
            final String s = title;
            final String s1 = message;
            final String s2 = buttonText;
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ((BaseActivity) getActivity()).hideProgressDialog();
                    // This local hides the field of the same name, so the field's duplicate guard
                    // for missing input is not touched here.
                    DialogFragment missingInputDialog;
                    final String textAdobeSupport = getString(R.string.settings_account_activity_adobe_fragment_dialog_button_support);
                    if (error.startsWith("E_ACT_TOO_MANY_ACTIVATIONS")) {
                        // The first button opens the support URL through the context given to the
                        // constructor; the second only dismisses.
                        missingInputDialog = BooksDialogFactory.createTwoButtonDialog(context, s, s1, null, null, textAdobeSupport, s2, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent openUrlIntent = new Intent(Intent.ACTION_VIEW);
                                String str = context.getString(R.string.settings_account_activity_adobe_fragment_customer_support_url);
                                openUrlIntent.setData(Uri.parse(str));
                                context.startActivity(openUrlIntent);
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        }, false, false, false, null);

                        DialogFragment exceptionDialog = (DialogFragment) getFragmentManager().findFragmentByTag("exceptionDialog");
                        if (exceptionDialog == null) {
                            missingInputDialog.show(getFragmentManager(), "exceptionDialog");
                        }
                    } else {
                        missingInputDialog = BooksDialogFactory.createSingleButtonDialog(context, s, s1, null, null, s2, null, false, false, null);
                        DialogFragment exceptionDialog = (DialogFragment) getFragmentManager().findFragmentByTag("exceptionDialog");
                        if (exceptionDialog == null) {
                            missingInputDialog.show(getFragmentManager(), "exceptionDialog");
                        }
                    }
                }
            });

        }

        @Override
        public void onWorkflowFollowUpURL(String workflow, String url) {
            Log.e(TAG, "onWorkflowFollowUpUrl, " + url);
        }

        @Override
        public void onWorkflowProgress(String workflow, String action, double progress) {
            Log.e(TAG, "onWorkflowProgress, " + action);
        }

        /**
         * Called at the start of each activation and deactivation, so an error from an earlier
         * attempt cannot block the next success.
         */
        public void reset() {
            gotError = false;
        }

        public void setActivation(boolean isActivation) {
            activation = isActivation;
        }

    }

    /**
     * onPreExecute shows progress, doInBackground records which action was asked for and checks
     * connectivity on a pool thread, and onPostExecute hides progress and either dispatches to
     * activateDrm or deactivateDrm or shows a dialog that offers Wi-Fi settings.
     */
    private class NetworkCheckAsyncTask extends AsyncTask<Boolean, Void, Boolean> {

        private Boolean activateDRMFlag = null;
        Context context;

        public NetworkCheckAsyncTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            // Kept in a field because onPostExecute receives only the connectivity result, not the
            // parameters.
            activateDRMFlag = params[0];
            return NetworkUtils.hasNetworkConnection(TolinoApplication.getInstance(), false);
        }

        @Override
        protected void onPostExecute(Boolean hasNetworkConnection) {
            ((BaseActivity) getActivity()).hideProgressDialog();
            if (hasNetworkConnection) {
                if (activateDRMFlag) {
                    activateDrm();
                } else {
                    deactivateDrm();
                }
            } else {
                String title = null;
                if (activateDRMFlag) {
                    title = getString(R.string.settings_account_activity_adobe_fragment_dialog_title_no_network);
                } else {
                    title = getString(R.string.settings_account_activity_adobe_fragment_dialog_title_deactivation_failed);
                }

                // Activation gets the no-network texts; deactivation reuses the
                // deactivation-failed texts.
                String s = activateDRMFlag ?
                        getString(R.string.settings_account_activity_adobe_fragment_dialog_message_no_network) :
                        getString(R.string.settings_account_activity_adobe_fragment_dialog_description_deactivation_failed);

                final String positiveButtonText = getString(R.string.settings_account_activity_adobe_fragment_dialog_button_wifi_settings);
                final String negativeButtonText = getString(R.string.settings_account_activity_adobe_fragment_dialog_button_abbort);

                final String s1 = title;
                final String message = s;
                // onPostExecute already runs on the UI thread, so runOnUiThread executes this
                // block at once.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ((BaseActivity) getActivity()).hideProgressDialog();
                        DialogFragment missingInputDialog;

                        missingInputDialog = BooksDialogFactory.createTwoButtonDialog(context, s1, message, null, null, positiveButtonText, negativeButtonText, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                // Targets the system Wi-Fi settings screen by explicit component;
                                // if it is missing or not reachable, the exception is logged and
                                // the dialog stays dismissed.
                                intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Log.e(TAG, "Wi-Fi settings screen not available", e);
                                } catch (SecurityException e) {
                                    Log.e(TAG, "Wi-Fi settings screen not available", e);
                                }
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        }, false, false, false, null);

                        DialogFragment exceptionDialog = (DialogFragment) getFragmentManager().findFragmentByTag("exceptionDialog");
                        if (exceptionDialog == null) {
                            missingInputDialog.show(getFragmentManager(), "exceptionDialog");
                        }

                    }
                });

            }
        }

        @Override
        protected void onPreExecute() {
            ((BaseActivity) getActivity()).showProgressDialog(true, false);
        }

    }

    /**
     * onPreExecute shows progress, doInBackground calls activateApp synchronously on a pool
     * thread, and onPostExecute hides progress, clears isActivating, re-enables the button and
     * shows the invalid-input dialog on false. Storing the ID and the success dialog happen in the
     * listener's onWorkflowDone instead.
     */
    private class ActivateDrmAsyncTask extends AsyncTask<String, Void, Boolean> {

        private String drmId;

        @Override
        protected Boolean doInBackground(String... params) {

            drmId = params[0];
            String drmPassword = params[1];
            return RMSDKWrapper.getInstance().activateApp(drmId, drmPassword);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // The progress dialog is hidden only while the fragment is still attached to an
            // activity.
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).hideProgressDialog();
            }
            // Cleared on every result, success or not, so the next tap can start a new activation.
            isActivating = false;
            if (activateDrmButton != null) {
            }
            activateDrmButton.setEnabled(true);
            // Only a false result from activateApp opens this dialog; SDK workflow errors show
            // their own dialogs through onWorkflowError.
            if (!success) {
                String title = getString(R.string.settings_account_activity_adobe_fragment_dialog_title_invalid_input);
                String message = getString(R.string.settings_account_activity_adobe_fragment_dialog_message_invalid_input);
                DialogFragment wrongInputDialog = BooksDialogFactory.createSingleButtonDialog(getActivity(), title, message, null, null, getString(R.string.settings_account_activity_adobe_fragment_dialog_missing_or_invalid_input_button_ack), null, false, false, null);

                DialogFragment exceptionDialog = (DialogFragment) getFragmentManager().findFragmentByTag("exceptionDialog");
                if (exceptionDialog == null) {
                    wrongInputDialog.show(getFragmentManager(), "exceptionDialog");
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((BaseActivity) getActivity()).showProgressDialog(true, false);
        }

    }
}
