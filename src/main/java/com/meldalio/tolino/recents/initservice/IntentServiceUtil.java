package com.meldalio.tolino.recents.initservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.meldalio.commons.logger.Logger;

import java.util.List;

/**
 * Starts the intent service that declares the given action. A service intent must be explicit,
 * so the action is resolved to its component first.
 */
public class IntentServiceUtil {

    /**
     * Starts nothing when no service declares the action.
     */
    public static void startIntentService(Context context, String action) {
        Intent intent = new Intent(action);
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            Logger.w("No service found for " + action);
            return;
        }
        ResolveInfo service = services.get(0);
        intent.setComponent(new ComponentName(service.serviceInfo.packageName, service.serviceInfo.name));
        context.startService(intent);
    }
}
