package com.meldalio.tolino.resellerconfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver which catches the event sent by the alarm to run it again the 
 * service.
 * 
 */
public class OnUpdateRequestForOneResellerConfigAlarmReceiver extends BroadcastReceiver {

    @Override
	public void onReceive(Context context, Intent intent) {
        // The service acts only on ACTION_UPDATE_REQUEST, so the action must be set for the retry
        // to do anything.
        Intent i = new Intent(context, OneResellerConfigService.class);
        i.setAction(OneResellerConfigService.ACTION_UPDATE_REQUEST);
        context.startService(i);
	}

}
