/*
 * Starts initialization by handing the context and a fixed audio action string to
 * IntentServiceUtil.startIntentService.
 */
package com.meldalio.tolino.recents.initservice;

import android.content.Context;

public class AudioAppInitStrategy implements InitializationStrategy {

    public static final String RUN_AUDIO_INIT_SERVICE_ACTION = "com.meldalio.tolino.init.app.audio.RUN_INITIALIZATION";

    @Override
    public void execute(Context context) {
        IntentServiceUtil.startIntentService(context, RUN_AUDIO_INIT_SERVICE_ACTION);
    }
}
