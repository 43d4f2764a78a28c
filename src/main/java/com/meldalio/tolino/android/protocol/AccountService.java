/*
 * Bound service that hands the current user name, access token and refresh token to other apps
 * over a Messenger. Every incoming message passes AccountRequestHandler.sendMessageAtTime, which
 * throws SecurityException unless the calling uid's package name is listed and one of its
 * certificates has a listed issuer DN. The debug issuer also requires a signature match with this
 * app. handleMessage answers MSG_READ_ACCOUNT with a Bundle sent to the client's replyTo.
 * onDestroy detaches the handler so that later messages are dropped.
 */
package com.meldalio.tolino.android.protocol;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import javax.security.cert.CertificateException;
import javax.security.cert.X509Certificate;

public class AccountService extends Service {

    private static final String LOG_TAG = AccountService.class.getSimpleName();

    /**
     * Compared exactly with the name PackageManager reports for the calling uid.
     */
    private static final String[] TRUSTED_PACKAGE_NAMES = {"com.example.tolino", "com.example.thaliashop", "de.thalia.tolino.shop", "com.meldalio.tolino.android", "com.example.thaliaservicebindertest"};

    /**
     * Compared by exact string equality with the certificate's getIssuerDN().toString(); entry 0
     * is the debug issuer that verifyPackageSignature treats specially.
     */
    private static final String[] TRUSTED_ISSUER_DN = {
            "CN=Android Debug, O=Android, C=US",
            "CN=Thalia Holding GmbH, OU=Thalia Holding GmbH, O=Thalia Holding GmbH, L=Hagen, ST=Unknown, C=DE"
    };

    /**
     * The what code a client must use to request account data; other codes reach the default
     * Handler handling.
     */
    private static final int MSG_READ_ACCOUNT = 1337;
    /**
     * The what code of the reply that carries the account Bundle.
     */
    private static final int MSG_READ_ACCOUNT_REPLY = 20;

    private static final String BUNDLE_KEY_USERNAME = "username";
    private static final String BUNDLE_KEY_ACCESS_TOKEN = "access_token";
    private static final String BUNDLE_KEY_REFRESH_TOKEN = "refresh_token";

    @Override
    public void onDestroy() {
        // Detaching first makes sendMessageAtTime refuse new messages and makes handleMessage skip
        // any that are already queued.
        mHandler.invalidateService();
        super.onDestroy();
    }

    /**
     * Returns null when the bytes cannot be parsed, and the caller then skips that signature.
     */
    private static X509Certificate createCert(byte[] encodedCert) {
        X509Certificate cert = null;
        try {
            cert = X509Certificate.getInstance(encodedCert);
        } catch (CertificateException e) {
            Logger.e("", e);
        }
        return cert;
    }

    private static class AccountData{

        public final String username;
        public final String accessToken;
        public final String refreshToken;

        public AccountData(final String un, final String at, final String rt) {
            this.username = un;
            this.accessToken = at;
            this.refreshToken = rt;
        }
    }

    /**
     * The values are read fresh on each request; any of them may be null, which Bundle.putString
     * accepts.
     */
    private AccountData getAccountData() {
        final String accessToken = TokenManager.getInstance().getAccessToken();
        final String refreshToken = TokenManager.getInstance().getRefreshToken(false);
        final String username = TokenManager.getInstance().getUserId();
        return new AccountData(username, accessToken, refreshToken);
    }

    /**
     * Two stages: the package name must be listed, and only then is the signature checked. A null
     * name from getNameForUid matches nothing and is refused.
     */
    private boolean isAuthorized() {
        final int uid = Binder.getCallingUid();
        String callingApp = getPackageManager().getNameForUid(uid);
        if(ApplicationProperties.isDebug()) Log.d(LOG_TAG, "isAuthorized - callingApp: " + callingApp);
        boolean authorized = false;
        for (String packageName: TRUSTED_PACKAGE_NAMES) {
            if(packageName.equals(callingApp)) {
                authorized = true;
            }
        }

        if(ApplicationProperties.isDebug()) Log.d(LOG_TAG, "isAuthorized - return " + authorized);

        if (authorized) {
            authorized = verifyPackageSignature(callingApp);
        }


        return authorized;
    }

    /**
     * The handler is created on the thread that constructs the service and so runs on that
     * thread's Looper; the Messenger wraps it for remote clients.
     */
    private final AccountRequestHandler mHandler = new AccountRequestHandler(this);
    private final Messenger mMessenger = new Messenger(mHandler);

    @Override
    public IBinder onBind(Intent intent) {
        if(ApplicationProperties.isDebug()) Log.d(LOG_TAG, "binding");
        return mMessenger.getBinder();
    }

    private static class AccountRequestHandler extends Handler{

        /**
         * Cleared from onDestroy while binder threads may still deliver messages; volatile plus
         * the synchronized methods keep that change visible to them.
         */
        private volatile AccountService accountService;

        private AccountRequestHandler(AccountService accountService) {
            this.accountService = accountService;
        }

        @Override
        public synchronized void handleMessage(Message msg) {
            if(accountService != null){
                switch (msg.what) {
                    case MSG_READ_ACCOUNT:
                        if(ApplicationProperties.isDebug()) Log.d(LOG_TAG, "MSG_READ_ACCOUNT");

                        final AccountData accountData = accountService.getAccountData();
                        Bundle accountDataBundle = new Bundle();
                        accountDataBundle.putString(BUNDLE_KEY_USERNAME, accountData.username);
                        accountDataBundle.putString(BUNDLE_KEY_ACCESS_TOKEN, accountData.accessToken);
                        accountDataBundle.putString(BUNDLE_KEY_REFRESH_TOKEN, accountData.refreshToken);

                        Message requestReceivedMessage = Message.obtain(null, MSG_READ_ACCOUNT_REPLY, null);
                        requestReceivedMessage.setData(accountDataBundle);
                        // The reply goes to the client's replyTo Messenger; if the client is gone,
                        // the RemoteException is only printed.
                        Messenger acitvity = msg.replyTo;
                        try {
                            acitvity.send(requestReceivedMessage);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        }

        public synchronized void invalidateService() {
            this.accountService = null;
        }

        @Override
        public synchronized boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            if(accountService == null){
                return false;
            }
            if(!accountService.isAuthorized()){
                throw new SecurityException();
            }
            return super.sendMessageAtTime(msg, uptimeMillis);
        }
    }

    /**
     * Succeeds if any one certificate of the caller has a listed issuer, with the debug issuer
     * also needing checkSignatures to match. An unknown package is logged and refused.
     */
    private boolean verifyPackageSignature(String callingApp) {
        boolean isVerified = false;

        PackageManager pm = getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(callingApp, PackageManager.GET_SIGNATURES);

            Signature[] signs = info.signatures;
            if (signs == null) {
                return false;
            }

            for (Signature sign : signs) {
                if (sign == null) {
                    continue;
                }

                X509Certificate cert = createCert(sign.toByteArray());
                if (cert == null) {
                    continue;
                }

                String issuerdn = cert.getIssuerDN().toString();
                String sigAlgName = cert.getSigAlgName();
                String sigAlgOID = cert.getSigAlgOID();
                for (String truestedIssuerDn : TRUSTED_ISSUER_DN) {

                    // The generic debug issuer name is shared by every debug key, so a caller with
                    // it must also be signed with this app's own key.
                    if (truestedIssuerDn.equals(issuerdn) && (!TRUSTED_ISSUER_DN[0].equals(issuerdn)
                            || pm.checkSignatures(getPackageName(), callingApp) == PackageManager.SIGNATURE_MATCH)) {
                        isVerified = true;
                    }
                }
                // The algorithm name and OID are read only for this debug logging.
                if(ApplicationProperties.isDebug()){
                    Log.d(LOG_TAG, "issuer dn:  " + issuerdn);
                    Log.d(LOG_TAG, "sigAlgName: " + sigAlgName);
                    Log.d(LOG_TAG, "sigAlgOID:  " + sigAlgOID);
                }

            }



        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("", e);
        }
        return isVerified;
    }
}
