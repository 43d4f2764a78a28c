/*
 * Restarts the reseller configuration download once a connection exists. When this receiver is
 * enabled and a broadcast arrives while isOnline reports a connected network, it sends
 * ACTION_UPDATE_REQUEST to OneResellerConfigService; offline broadcasts are ignored.
 * setRegistrationForBroadcasts turns the receiver component on or off through PackageManager: the
 * service enables it when offline and disables it once online.
 */
package com.meldalio.tolino.resellerconfig;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Receiver which catches the connectivity event and runs the 
 * service again when online.
 *
 */
public class OneResellerConfigOnConnectivityReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent){

        final boolean online = OneResellerConfigService.isOnline(context);

        if (online) {

            Intent i = new Intent(context, OneResellerConfigService.class);
            i.setAction(OneResellerConfigService.ACTION_UPDATE_REQUEST);
            context.startService(i);

        }

    }

    public static void setRegistrationForBroadcasts(final Context context, Boolean running) {
        ComponentName receiver = new ComponentName(context,
                OneResellerConfigOnConnectivityReceiver.class);
        PackageManager pm = context.getPackageManager();

        // DONT_KILL_APP keeps the app process running while the component state changes.
        pm.setComponentEnabledSetting(receiver, running ?
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
