/*
 * Runs an OAuth login in a web view and stores the result in the Android AccountManager. onCreate
 * makes sure the static environment and properties exist, builds the action bar, prepares the
 * OAuthWebView and clears the tokens of an existing account. When the web view reports an
 * authorisation code, a background task trades it for access and refresh tokens and registers the
 * device with the backend, using headers from createHeaderList. On success, finishLoginWebView
 * writes the account data, sets the authenticator result, finishes and sends a sticky broadcast. A
 * 406 from registration shows a dialog; a DeviceManagementEvent from the Otto bus, received only
 * while the activity is resumed, then opens device management.
 */
package com.meldalio.tolino.authentication.service;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.ActionBar;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.meldalio.InitAppJSONBuilder;
import com.meldalio.commons.commands.HttpHeaderKeys;
import com.meldalio.commons.commands.ServerResponse;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.events.DeviceManagementEvent;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendNoDevicesLeftException;
import com.meldalio.commons.exceptions.BackendNoNetworkException;
import com.meldalio.commons.exceptions.BackendResponseException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthorisationEventListener;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.BeanHardwareRegistrationInfo;
import com.meldalio.commons.ui.ProgressDialogManager;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.commons.ui.dialog.BaseDialogFactory;
import com.meldalio.tolino.authentication.client.AuthUtils;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.BuildConfigHolder;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.UIConstants;
import com.meldalio.tolino.util.configuration.Config;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;
import com.meldalio.tolino.util.configuration.providers.AuthorisationEnvironmentProvider;
import com.meldalio.tolino.util.configuration.providers.ConnectionInformationProvider;

import de.meldalio.oauth2.http.ConnectorOAuth;
import de.meldalio.oauth2.http.ProxyConnector;
import de.meldalio.oauth2.ui.OAuthWebView;
import de.meldalio.oauth2.utils.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class AuthenticatorActivity extends AccountAuthenticatorActivity {


    /**
     * Boolean intent extra, false when absent. True makes finishLoginWebView add a new account and
     * makes clearAuthData leave stored data alone.
     */
    public static final String ARG_IS_ADDING_NEW_ACCOUNT = "IS_ADDING_ACCOUNT";
    public static final String ARG_AUTH_TYPE = "AUTH_TYPE";
    public static final String ARG_ACCOUNT_NAME = "ACCOUNT_NAME";
    /**
     * Intent extra holding the account type; it is used for the account lookup in clearAuthData
     * and copied into the result bundle.
     */
    public static final String ARG_ACCOUNT_TYPE = "ACCOUNT_TYPE";
    public static final String KEY_USERDATA_KEY = "KEY_USERDATA_KEY";
    public static final String KEY_ERROR_MESSAGE = "ERR_MSG";
    /**
     * Stored under AccountManager.KEY_ERROR_MESSAGE when registration fails with 406. The key's
     * presence makes onPostExecute keep the activity open instead of saving the account.
     */
    public static final String NO_DEVICE_LEFT = "NO_DEVICE_LEFT";


    /**
     * Static and shared by all instances; it is filled by
     * initAuthenticationNeededOnlyDuringArchitectureChange, and onCreate fills it again whenever
     * either field is still null.
     */
    private static AuthorisationEnvironmentProvider authorisationEnvironmentProvider = null;
    private static ApplicationProperties applicationProperties = null;

    /**
     * Written on the background thread in doInBackground and read on the UI thread by
     * openDeviceManagementPage. It keeps the token even when registration fails, so device
     * management can still receive it.
     */
    private String accessToken;
    private String accountType;
    private String accountName;
    /**
     * Null until a 406 occurs. It is then set on the UI thread and dismissed when a
     * DeviceManagementEvent arrives.
     */
    private DialogFragment noDevicesLeftDialog;

    /**
     * Package-private accessor that the background token exchange uses; it returns null until the
     * environment has been set up.
     */
    static AuthorisationEnvironmentProvider getAuthorisationEnvironmentProvider() {
        return authorisationEnvironmentProvider;
    }

    /**
     * these methods are needed only during the architecture change.
     * this methods don't have a reference to the activity nor to
     * any other static variable, so they can be called before
     * and onCreate method of the activity.
     */
    private static void setEnvironmentNeededOnlyDuringArchitectureChange(AuthorisationEnvironmentProvider environmentProvider, ApplicationProperties properties) {
        authorisationEnvironmentProvider = environmentProvider;
        applicationProperties = properties;
    }

    /**
     * Sets up CommunicationProperties with a ConnectionInformationProvider, then fills both static
     * fields. createHeaderList and the registration URL lookup depend on that
     * CommunicationProperties setup.
     */
    static void initAuthenticationNeededOnlyDuringArchitectureChange() {
        CommunicationProperties.getInstance().initEnvironment(new ConnectionInformationProvider());
        AuthorisationEnvironmentProvider environmentProvider = new AuthorisationEnvironmentProvider();
        ApplicationProperties properties = ApplicationProperties.getInstance(BrandHelper.isTolino(), BuildConfigHolder.DEBUG);
        setEnvironmentNeededOnlyDuringArchitectureChange(environmentProvider, properties);
    }

    /**
     * Builds the headers for a backend call.
     *
     * @param authToken the access token sent with the request
     */
    public static List<Header> createHeaderList(String authToken) throws BackendUnauthorizedException {
        List<Header> headerList = new ArrayList<>();
        BasicHeader header = new BasicHeader("t_auth_token", authToken);
        headerList.add(header);
        BasicHeader acceptHeader = new BasicHeader(HttpHeaderKeys.HEADER_KEY_FORMAT, HttpHeaderKeys.HEADER_VALUE_FORMAT_JSON);
        headerList.add(acceptHeader);
        BasicHeader m_id = new BasicHeader(HttpHeaderKeys.HEADER_KEY_MANDATOR_ID, CommunicationProperties.getInstance().getMandatorId());
        headerList.add(m_id);
        BasicHeader hw_id = new BasicHeader(HttpHeaderKeys.HEADER_KEY_HARDWARE_ID, CommunicationProperties.getInstance().getUniqueDeviceId());
        headerList.add(hw_id);
        BasicHeader acceptContentTypeEncoding = new BasicHeader(HttpHeaderKeys.HEADER_KEY_CONTENT_TYPE, HttpHeaderKeys.HEADER_VALUE_FORMAT_JSON);
        headerList.add(acceptContentTypeEncoding);
        return headerList;
    }

    /**
     * Sets up the custom actionbar with the brand's login title.
     */
    private void initActionBar() {
        // Without an action bar none of this runs, so there is no custom title and no back button.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.show();
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View actionBarCustomView = inflater.inflate(R.layout.login_actionbar_back, null);
            actionBar.setCustomView(actionBarCustomView);
            TelekomTextView titleTextView = (TelekomTextView) actionBarCustomView.findViewById(R.id.title);
            // This needs the static applicationProperties, which onCreate sets up before calling
            // this method.
            String brandName = applicationProperties.getConfigBrandName();
            // A null brand name becomes empty, so the title is a single space followed by the
            // login string.
            if (brandName == null) {
                brandName = "";
            }
            // For this brand, a non-empty configured name is replaced by the app_name resource; an
            // empty name stays empty.
            if (BrandHelper.isBoekhandel() && brandName.length() > 0) {
                brandName = getResources().getString(R.string.app_name);
            }
            titleTextView.setText(brandName + " " + getResources().getString(R.string.title_login));
            // The back button finishes without setting a result, so the caller sees the login as
            // cancelled.
            actionBarCustomView.findViewById(R.id.home_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AuthenticatorActivity.this.finish();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run before initActionBar, which reads applicationProperties, and before
        // initWebView, which passes the provider to the web view.
        if (authorisationEnvironmentProvider == null || applicationProperties == null) {
            initAuthenticationNeededOnlyDuringArchitectureChange();
        }

        setContentView(R.layout.login_activity);
        initActionBar();

        accountName = getResources().getString(R.string.app_name);
        final OAuthWebView oAuthWebView = (OAuthWebView) findViewById(R.id.oauthwebview);
        initWebView(oAuthWebView);
        // The account type must be read before clearAuthData, which looks up accounts by this
        // type.
        accountType = getIntent().getStringExtra(ARG_ACCOUNT_TYPE);

        // Every start of the activity wipes the stored tokens of the first existing account,
        // unless a new account is being added.
        clearAuthData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering only while resumed means device-management events are handled only while
        // this screen is in front.
        OttoBusManager.getBus().register(this);
    }

    @Override
    protected void onPause() {
        // Unregistered while not in front; onResume registers it again.
        OttoBusManager.getBus().unregister(this);
        super.onPause();
    }

    /**
     * Throws IllegalArgumentException for a null view. It must run after the static provider is
     * set, because initForAuthorization receives it.
     */
    public void initWebView(OAuthWebView oAuthWebView) {
        if (oAuthWebView == null) {
            throw new IllegalArgumentException("web view is not allowed to be null");
        }

        // Clearing the cache and cookies makes the login page start without data from an earlier
        // web session.
        oAuthWebView.clearCache(true);
        oAuthWebView.removeCookies();
        // For every brand except the two tested here, a fixed suffix is appended to the default
        // user agent.
        if (!(BrandHelper.isBoekhandel() || BrandHelper.isBuecherde())) {
            oAuthWebView.getSettings().setUserAgentString(oAuthWebView.getSettings().getUserAgentString() + "DTTolinoMediaTablet/1.1.9");
        }
        oAuthWebView.initForAuthorization(authorisationEnvironmentProvider);
        oAuthWebView.setAdditionalWebViewClient(new LoginWebViewClient() {
            @Override
            public void handleReceivedError(int errorCode, String description, String failingUrl) {
                // Load errors only lead to a dialog when there is no network connection; other
                // errors are left to the web view.
                if (!NetworkUtils.hasNetworkConnection(AuthenticatorActivity.this, false)) {
                    FragmentManager fm = getFragmentManager();
                    // Any exception dialog already showing under the shared tag is removed first,
                    // so only one is visible at a time.
                    DialogFragment fragment = (DialogFragment) fm.findFragmentByTag(BaseDialogFactory.EXCEPTION_DIALOG);
                    if (fragment != null) {
                        fm.beginTransaction().remove(fragment).commit();
                    }
                    DialogFragment dialog = BaseDialogFactory.createExceptionDialog(new BackendNoNetworkException(), AuthenticatorActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    });
                    dialog.show(fm, BaseDialogFactory.EXCEPTION_DIALOG);
                }
            }
        });
        oAuthWebView.setAuthorisationEventListener(new AuthorisationEventListener() {

            Intent accountManagerIntent = new Intent();
            Bundle data = new Bundle();

            @Override
            public void onAuthorisationFailed(String error) {
                Toast.makeText(AuthenticatorActivity.this.getBaseContext(), error, Toast.LENGTH_LONG).show();
                data.putString(KEY_ERROR_MESSAGE, error);
                clearAuthData();
            }

            @Override
            public void onAuthorisationFinished(final String authorisationCode) {

                ProgressDialogManager.showProgressDialog(AuthenticatorActivity.this, true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        AuthenticatorActivity.this.finish();
                    }
                });

                try {

                    // The token exchange and device registration are network calls, so they run
                    // off the UI thread; the resulting Intent reaches onPostExecute on the UI
                    // thread.
                    new AsyncTask<Void, Void, Intent>() {
                        @Override
                        protected Intent doInBackground(Void... params) {
                            Bundle data = new Bundle();
                            Intent res = new Intent();
                            try {
                                // The authorisation code is traded for a token response. Both
                                // tokens are parsed from it, and the access token is then used for
                                // the hardware registration.
                                String result = ConnectorOAuth.sendRequestForAccessTokenWithAuthorisationCode(getAuthorisationEnvironmentProvider(), authorisationCode);
                                accessToken = JsonParser.parseAccessTokenResponse(result);
                                String refreshToken = JsonParser.parseRefreshTokenResponse(result);
                                String hwInfo = hardwareRegistration(accessToken);
                                BeanHardwareRegistrationInfo beanHardwareRegistrationInfo = JsonParser.parseHardwareRegistrationUpdateInfo(hwInfo);
                                String deviceKey = beanHardwareRegistrationInfo.getDeviceKey();
                                // A missing or empty device key counts as failure: the
                                // BackendResponseException lands in the general catch, and its
                                // message becomes the error.
                                if (deviceKey == null || deviceKey.length() == 0) {
                                    throw new BackendResponseException("DeviceKey was not set");
                                }
                                data.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
                                data.putString(AccountManager.KEY_AUTHTOKEN, accessToken);
                                // The refresh token is stored as the account password, and
                                // finishLoginWebView reads it back under the same key.
                                data.putString(AccountManager.KEY_PASSWORD, refreshToken);
                                data.putString(AuthUtils.AUTHORIZATION_RESULTS_KEY, result);
                                data.putString(AuthUtils.KEY_USERDATA_HWREGISTRATION_RESULT, hwInfo);
                                data.putString(AuthUtils.KEY_USERDATA_DEVICEKEY, deviceKey);

                            } catch (BackendNoDevicesLeftException e) {
                                DialogInterface.OnClickListener closeDialogListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        AuthenticatorActivity.this.finish();
                                    }
                                };
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        noDevicesLeftDialog = BaseDialogFactory.createExceptionDialog(e, AuthenticatorActivity.this, closeDialogListener);
                                        if (!AuthenticatorActivity.this.isFinishing()) {
                                            DialogFragment fragment = (DialogFragment) getFragmentManager().findFragmentByTag(BaseDialogFactory.EXCEPTION_DIALOG);
                                            if (fragment == null) {
                                                noDevicesLeftDialog.show(getFragmentManager(), BaseDialogFactory.EXCEPTION_DIALOG);
                                            }
                                        }
                                    }
                                });
                                data.putString(AccountManager.KEY_ERROR_MESSAGE, NO_DEVICE_LEFT);
                                Logger.v(e.getMessage());
                            } catch (Exception e) {
                                data.putString(AccountManager.KEY_ERROR_MESSAGE, e.getMessage());
                                Logger.v(e.getMessage());
                            }

                            // The account name comes from the account_name resource and is added
                            // on success and on failure alike; finishLoginWebView uses it to name
                            // the Account.
                            String accountName = getResources().getString(R.string.account_name);
                            data.putString(AccountManager.KEY_ACCOUNT_NAME, accountName);
                            res.putExtras(data);
                            return res;
                        }

                        // Posts the init-app JSON to the hardware registration URL. A null or
                        // empty response throws BackendResponseException, and a JSONException from
                        // building the body is wrapped in the same type.
                        public String hardwareRegistration(String authToken) throws BackendException, BackendUnauthorizedException {
                            try {
                                String jsonPostData = InitAppJSONBuilder.createInitAppRequestJsonString();
                                String registerHardwareUrl = CommunicationProperties.getInstance().getRegisterHardwareUrl();
                                String result = executeBackendCall(authToken, jsonPostData, registerHardwareUrl);
                                if (result == null || result.length() == 0) {
                                    throw new BackendResponseException(registerHardwareUrl + ": InitAppResponse is empty!");
                                }
                                return result;

                            } catch (JSONException e) {
                                throw new BackendResponseException(e);
                            }
                        }

                        // Posts through the ProxyConnector singleton and logs the status and body.
                        // checkServerResponse throws on error responses, so a 406 reaches
                        // doInBackground as BackendNoDevicesLeftException.
                        private String executeBackendCall(String authToken, String jsonPostData, String urlString) throws BackendException {
                            List<Header> headerList = createHeaderList(authToken);
                            ProxyConnector instance = ProxyConnector.getInstance();
                            ServerResponse response = instance.post(urlString, headerList, jsonPostData);
                            Logger.v("rs status: " + response.getStatusCode() + " | " + urlString);
                            Logger.v("rs: " + response.getResult());
                            AudioHttpUtils.checkServerResponse(response, urlString, Config.getInstance().isDebugEnabled());
                            return response.getResult();
                        }

                        @Override
                        protected void onPostExecute(Intent resultIntent) {
                            // The progress dialog is hidden in every case before the result is
                            // checked.
                            ProgressDialogManager.hideProgressDialog(AuthenticatorActivity.this);
                            // KEY_ERROR_MESSAGE is set in both catch blocks. On error the activity
                            // stays open, and only debug builds show a toast.
                            if (resultIntent.hasExtra(AccountManager.KEY_ERROR_MESSAGE)) {
                                if (BuildConfigHolder.DEBUG) {
                                    Toast.makeText(AuthenticatorActivity.this.getBaseContext(), resultIntent.getStringExtra(AccountManager.KEY_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // Only the success path reaches this point, so the account is
                                // written and the activity finishes only when both the token
                                // exchange and the registration succeeded.
                                AuthenticatorActivity.this.finishLoginWebView(resultIntent);
                            }
                        }

                    }.execute();


                } catch (Exception e) {
                    Logger.v(e.toString());
                }

            }

            @Override
            public void onRegistrationFinished(final String authorisationCode) {
                // A non-empty code after registration continues exactly like a login. A null or
                // empty code finishes without a result.
                if (authorisationCode != null && authorisationCode.length() > 0) {
                    onAuthorisationFinished(authorisationCode);
                } else {
                    AuthenticatorActivity.this.finish();
                }
            }
        });
    }

    @Subscribe
    public void openDeviceManagementPage(DeviceManagementEvent event) {
        if (noDevicesLeftDialog != null) {
            noDevicesLeftDialog.dismiss();
        }
        // The implicit action name is built from the build's branding value.
        Intent deviceManagementIntent = new Intent("action_start_handshake_activity_" + BuildConfigHolder.BRANDING);

        // The intent is started only if some activity resolves it; otherwise nothing happens and
        // this screen stays open without the dialog.
        if (deviceManagementIntent != null && deviceManagementIntent.resolveActivity(getPackageManager()) != null) {
            deviceManagementIntent.addCategory(Intent.CATEGORY_DEFAULT);
            deviceManagementIntent.putExtra(UIConstants.INTENT_WHERE_TO_GO_TO_DEVICE_MANAGEMENT, UIConstants.INTENT_DEVICE_MANAGEMENT);
            // Passes the access token from the rejected registration, which doInBackground stored
            // before the 406 was thrown.
            deviceManagementIntent.putExtra("authtoken", accessToken);
            startActivity(deviceManagementIntent);
            finish();
        }
    }


    /**
     * Reads everything back from the bundle built in doInBackground. The Account is built from the
     * extras' name and type.
     */
    private void finishLoginWebView(Intent intent) {
        String accountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        final Account account = new Account(accountName, intent.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));

        final AccountManager am = (AccountManager) getSystemService(ACCOUNT_SERVICE);
        String authToken = intent.getStringExtra(AccountManager.KEY_AUTHTOKEN);
        String refreshToken = intent.getStringExtra(AccountManager.KEY_PASSWORD);
        boolean isAddingNewAccount = getIntent().getBooleanExtra(AuthenticatorActivity.ARG_IS_ADDING_NEW_ACCOUNT, false);
        // A new account is added with the refresh token as its password. Otherwise only the
        // password of the account with this name and type is updated. Both branches then store the
        // access token under AUTH_TOKEN_TYPE and the same three user-data entries.
        if (isAddingNewAccount) {
            am.addAccountExplicitly(account, refreshToken, null);
            am.setAuthToken(account, AuthUtils.AUTH_TOKEN_TYPE, authToken);
            am.setUserData(account, AuthUtils.AUTHORIZATION_RESULTS_KEY, intent.getStringExtra(AuthUtils.AUTHORIZATION_RESULTS_KEY));
            am.setUserData(account, AuthUtils.KEY_USERDATA_HWREGISTRATION_RESULT, intent.getStringExtra(AuthUtils.KEY_USERDATA_HWREGISTRATION_RESULT));
            am.setUserData(account, AuthUtils.KEY_USERDATA_DEVICEKEY, intent.getStringExtra(AuthUtils.KEY_USERDATA_DEVICEKEY));
        } else {
            am.setPassword(account, refreshToken);
            am.setAuthToken(account, AuthUtils.AUTH_TOKEN_TYPE, authToken);
            am.setUserData(account, AuthUtils.AUTHORIZATION_RESULTS_KEY, intent.getStringExtra(AuthUtils.AUTHORIZATION_RESULTS_KEY));
            am.setUserData(account, AuthUtils.KEY_USERDATA_HWREGISTRATION_RESULT, intent.getStringExtra(AuthUtils.KEY_USERDATA_HWREGISTRATION_RESULT));
            am.setUserData(account, AuthUtils.KEY_USERDATA_DEVICEKEY, intent.getStringExtra(AuthUtils.KEY_USERDATA_DEVICEKEY));
            Logger.v("no account added: ARG_IS_ADDING_NEW_ACCOUNT==false");
        }

        // The extras go back to the AccountManager caller, and the same Intent is the activity
        // result for startActivityForResult callers.
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        finish();
        // finish() does not stop this method, so the broadcast is still sent after the activity
        // has been marked as finishing.
        sendAuthFinishedBroadcast();
    }

    /**
     * broadcast is used to inform interested components that authentication has finished
     */
    private void sendAuthFinishedBroadcast() {
        Intent broadcast = new Intent(UIConstants.ACTION_INTENT_AUTH_FINISHED);
        // As a sticky broadcast, it is still delivered to receivers that register after it was
        // sent.
        sendStickyBroadcast(broadcast);
    }

    /**
     * delete all auth related data stored on device. if the flag ARG_IS_ADDING_NEW_ACCOUNT
     * is set, nothing will be deleted.
     */
    private void clearAuthData() {
        AccountManager am = (AccountManager) getSystemService(ACCOUNT_SERVICE);
        boolean isAddingNewAccount = getIntent().getBooleanExtra(AuthenticatorActivity.ARG_IS_ADDING_NEW_ACCOUNT, false);
        // Only the first account of the type is cleared; its password, auth token and three
        // user-data entries are set to null, while the account itself remains.
        if (!isAddingNewAccount) {
            Account[] accounts = am.getAccountsByType(accountType);
            if (accounts != null && accounts.length > 0) {
                Account account = accounts[0];
                am.setPassword(account, null);
                am.setAuthToken(account, AuthUtils.AUTH_TOKEN_TYPE, null);
                am.setUserData(account, AuthUtils.AUTHORIZATION_RESULTS_KEY, null);
                am.setUserData(account, AuthUtils.KEY_USERDATA_HWREGISTRATION_RESULT, null);
                am.setUserData(account, AuthUtils.KEY_USERDATA_DEVICEKEY, null);
            }

        }
    }

}
