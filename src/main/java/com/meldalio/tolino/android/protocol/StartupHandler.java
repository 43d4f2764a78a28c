/*
 * Reads protocol URLs arriving at an activity and forwards every protocol operation to one
 * handler. That handler is chosen in the constructor: the native one when the
 * SHOP_INTEGRATION_TYPE property equals "APP" ignoring case, otherwise the web-view one.
 * handleIncommingRequest matches the lowercased URL against prefixes from string resources in a
 * fixed order, and the first match wins. The inner listeners finish login flows by starting the
 * shop with their success or error URL and closing the activity.
 */
package com.meldalio.tolino.android.protocol;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.meldalio.commons.interfaces.ApplicationUrlTypes;
import com.meldalio.commons.interfaces.BusinessServiceListener;
import com.meldalio.tolino.android.NavigationActivity;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.ui.dialog.BooksDialogFactory;
import com.meldalio.tolino.android.ui.dialog.LoginDialog;
import com.meldalio.tolino.reader.activities.BaseActivity;
import com.meldalio.tolino.util.Utils;
import com.meldalio.tolino.util.configuration.application.AppPropertyConstants;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

public class StartupHandler implements ITolinoProtocolOut, ITolinoProtocolIn {

    /**
     * Supplies resources, the UI thread and finish() for the URL branches and listeners.
     */
    BaseActivity activity;
    private static final String APP_INTEGRATION_TYPE = "APP";

    @Override
    public void closeShop() {
        myProtocolHandler.closeShop();
    }


    /**
     * If true, the shop is handled by the native protocol handler,
     * otherwise by the web view protocol handler.
     */
    private boolean nativeImpl = false;



    /**
     * Set once in the constructor and never replaced; each interface method delegates to it.
     */
    TolinoProtocolAbstract myProtocolHandler;

    public StartupHandler(BaseActivity activity){

        // A missing property selects the web-view handler, as does any value other than "APP".
        String integrationType = ApplicationProperties.getInstance().getProperty(AppPropertyConstants.SHOP_INTEGRATION_TYPE);
        if (integrationType != null && integrationType.equalsIgnoreCase(APP_INTEGRATION_TYPE)) {
            nativeImpl = true;
        }else {
            nativeImpl = false;
        }


        this.activity = activity;

        if (nativeImpl) {
            myProtocolHandler = new TolinoProtocolNative(activity);
        } else {
            myProtocolHandler = new TolinoProtocolWebView(activity);
        }


    }

    /**
     * Lowercasing applies only to prefix matching; the original mURI goes to parameter parsing and
     * openSample so that values keep their case. Returns true for every URL, matched or not,
     * except the refresh-token one.
     */
    public boolean handleIncommingRequest(final String mURI) {

        String url = mURI.toLowerCase();
        boolean returnValue = true;
        Intent intent;


        if (ApplicationProperties.isDebug()) {
            Toast.makeText(activity, "Got incomming URL: " + mURI, Toast.LENGTH_LONG).show();
        }

        if (url.startsWith(activity.getResources().getString(R.string.tolino_protocol_in_open_library))) {
            openLibrary();


        } else if (url.startsWith(activity.getResources().getString(R.string.tolino_protocol_in_open_book_prefix))) {
            // Bundle.getString gives null when the deliverable-ID parameter is absent, and that
            // null is passed on to openBook.
            Bundle params = Utils.extractGetParametersFromUrl(mURI);
            String deliverableID = params.getString(ApplicationUrlTypes.URL_GET_PARAM_DELIVERABLE_ID);
            openBook(deliverableID);



        } else if (url.startsWith(activity.getResources().getString(R.string.tolino_protocol_in_close_shop))) {

            closeShop();

            //Show Start Screen
            intent = new Intent(activity, NavigationActivity.class);
            // CLEAR_TASK with NEW_TASK empties the current task so that NavigationActivity becomes
            // its only activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            // The transition must follow startActivity directly to replace the default animation.
            activity.overridePendingTransition(R.anim.top_slide_in, R.anim.bottom_slide_out);

        }else if (url.startsWith(activity.getResources().getString(R.string.tolino_protocol_in_open_sample_prefix))) {

            // Given the full, case-preserved URI, not only its parameters.
            openSample(mURI);
        }


        //refresh_token
        else if (url.startsWith(activity.getResources().getString(R.string.tolino_protocol_in_refresh_token))) {
            Bundle params = Utils.extractGetParametersFromUrl(mURI);

            if (!params.isEmpty() && params.containsKey(ApplicationUrlTypes.URL_GET_PARAM_TARGET_URL)) {
                params.getString(ApplicationUrlTypes.URL_GET_PARAM_TARGET_URL);
            }
            if (!params.isEmpty() && params.containsKey(ApplicationUrlTypes.URL_GET_PARAM_LOGIN_FAIL_URL)) {
                params.getString(ApplicationUrlTypes.URL_GET_PARAM_LOGIN_FAIL_URL);
            }

            // This branch only shows a progress dialog, and it is the only one that returns false.
            activity.showProgressDialog(true, true);
            returnValue = false;
        }


        return returnValue;
    }

    @Override
    public void openBook(String deliverableID) {
       myProtocolHandler.openBook(deliverableID);
    }

    @Override
    public void openBookDetailPage(String publicationID) {
        myProtocolHandler.openBookDetailPage(publicationID);
    }

    @Override
    public void openLibrary() {

        // The handler opens the library first; this activity is then finished with a slide-out
        // transition, which must be set right after finish().
        myProtocolHandler.openLibrary();
        activity.finish();
        activity.overridePendingTransition(R.anim.top_slide_in, R.anim.bottom_slide_out);

    }

    @Override
    public void openSample(String url) {
        myProtocolHandler.openSample(url);
    }


    @Override
    public void openSearch(String searchString) {
        myProtocolHandler.openSearch(searchString);
    }

    @Override
    public void openShop(Runnable strategyCallback) {
        myProtocolHandler.openShop(strategyCallback);
    }

    @Override
    public void openShop(Runnable strategyCallback, String deeplink) {

        myProtocolHandler.openShop(strategyCallback, deeplink);
    }


    @Override
    public void startShop(String deepLink) {

        myProtocolHandler.startShop(deepLink);

    }





    /**
     * Carries the shop URL for each login outcome. The result callbacks post to the UI thread,
     * start the shop with the matching URL and finish the activity, but do nothing if there is no
     * protocol handler.
     */
    private class LoginListenerNative implements LoginDialog.LoginFinishedListener, LoginDialog.LoginFinishedListenerExtension {

        String success;
        String error;

        LoginListenerNative(String success, String error){
            this.success = success;
            this.error = error;

        }

        @Override
        public String getErrorUrl() {
            return error;
        }

        @Override
        public String getSuccessUrl() {
            return success;
        }

        @Override
        public void onLoginFailed(Throwable fail) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (myProtocolHandler != null) {

                        myProtocolHandler.startShop(error);

                        activity.finish();

                    }
                }
            });
        }

        @Override
        public void onLoginFinished() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (myProtocolHandler != null) {

                        myProtocolHandler.startShop(success);

                        activity.finish();

                    }
                }
            });
        }

        @Override
        public void onStartLoginAddition(final LoginDialog loginDialog) {
            loginDialog.dismiss();
            activity.finish();
        }
    }

    /**
     * Handles a re-login with the refresh token. On success it starts the shop with the success
     * URL. On failure it falls back to an interactive login dialog that carries the same two URLs,
     * so either way the shop is started with one of them.
     */
    private class ReLoginWithRefreshTokenBusinessServiceListenerNative implements BusinessServiceListener {

        String success;
        String error;

        ReLoginWithRefreshTokenBusinessServiceListenerNative(String success, String error) {
            this.success = success;
            this.error = error;
        }

        @Override
        public void onCallFailed(Throwable fail) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.hideProgressDialog();
                    // The dialog reports through LoginListenerNative, which finishes this flow.
                    DialogFragment dialog = BooksDialogFactory.createLoginDialog(activity, true, new LoginListenerNative(success, error));
                    dialog.show(activity.getFragmentManager(), null);

                }
            });
        }

        @Override
        public void onCallFinished() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.hideProgressDialog();

                    if (myProtocolHandler != null) {

                        myProtocolHandler.startShop(success);

                        activity.finish();

                    }
                }
            });
        }
    }
}
