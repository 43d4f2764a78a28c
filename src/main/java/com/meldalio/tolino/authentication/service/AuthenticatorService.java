/*
 * Creates one AccountAuthenticator in onCreate and returns its binder on each bind, so every
 * binding of this service instance reaches the same authenticator.
 */
package com.meldalio.tolino.authentication.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Binds the system's account manager to {@link AccountAuthenticator} (meta-data
 * res/xml/authenticator).
 */
public class AuthenticatorService extends Service {

    private AccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new AccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
