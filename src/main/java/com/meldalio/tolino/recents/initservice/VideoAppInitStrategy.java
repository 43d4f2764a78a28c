/*
 * Starts initialization by handing the context and a fixed video action string to
 * IntentServiceUtil.startIntentService.
 */
package com.meldalio.tolino.recents.initservice;

import android.content.Context;

public class VideoAppInitStrategy implements InitializationStrategy {

    public static final String RUN_VIDEO_INIT_SERVICE_ACTION = "com.meldalio.tolinolinit.app.video.RUN_INITIALIZATION";

    @Override
    public void execute(Context context) {
        IntentServiceUtil.startIntentService(context, RUN_VIDEO_INIT_SERVICE_ACTION);
    }
}
