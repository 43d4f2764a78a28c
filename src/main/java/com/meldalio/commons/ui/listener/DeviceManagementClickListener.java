/*
 * Dialog button handler that posts a new DeviceManagementEvent on the shared Otto bus, leaving the
 * response to registered subscribers; the dialog and button index are not used.
 */
package com.meldalio.commons.ui.listener;

import android.app.Activity;
import android.content.DialogInterface;

import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.events.DeviceManagementEvent;

public class DeviceManagementClickListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    public DeviceManagementClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        OttoBusManager.getBus().post(new DeviceManagementEvent());
    }
}
