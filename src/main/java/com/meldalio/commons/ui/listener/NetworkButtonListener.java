/*
 * Dialog button handler that forwards the click to an optional extra listener, opens the system
 * Settings screen, then dismisses the dialog.
 */
package com.meldalio.commons.ui.listener;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public class NetworkButtonListener implements DialogInterface.OnClickListener {

    /**
     * Value meaning no result is wanted; any other request code starts Settings for a result and
     * needs context to be an Activity.
     */
    public static final int WIFI_REQUEST_CODE_UNDEFINED = -1;

    private final Context context;
    private final DialogInterface.OnClickListener additionalClickListener;
    private final int wifiRequestCode;

    public NetworkButtonListener(Context context, DialogInterface.OnClickListener additionalClickListener, int wifiRequestCode) {
        this.context = context;
        this.additionalClickListener = additionalClickListener;
        this.wifiRequestCode = wifiRequestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (additionalClickListener != null) {
            additionalClickListener.onClick(dialog, which);
        }

        Intent mobileNetworkSettingsIntent = new Intent(Settings.ACTION_SETTINGS);
        mobileNetworkSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // With code 5, Settings starts through startActivityForResult(intent, 5) and the result
        // reaches that activity's onActivityResult; with -1 it uses plain startActivity.
        if (wifiRequestCode != WIFI_REQUEST_CODE_UNDEFINED)
            ((Activity)context).startActivityForResult(mobileNetworkSettingsIntent, wifiRequestCode);
        else
            context.startActivity(mobileNetworkSettingsIntent);

        dialog.dismiss();
    }
}
