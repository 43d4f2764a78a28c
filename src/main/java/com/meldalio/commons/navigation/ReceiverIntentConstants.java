package com.meldalio.commons.navigation;

/**
 * Constant class holding the intent constants for {@link android.content.BroadcastReceiver}s.
 */
public final class ReceiverIntentConstants {

    /**
     * Intent action for account removal
     * send account removal intent.
     */
    public static final String ACCOUNT_REMOVED_ACTION = "com.meldalio.tolino.authentication.client.ACCOUNT_REMOVED_ACTION";

    /**
     * Key for account bundle
     */
    public static final String ACCOUNT_BUNDLE_KEY = "com.meldalio.tolino.authentication.client.account";


    /**
     * Holds only constants and is never instantiated.
     */
    private ReceiverIntentConstants() {
    }

}
