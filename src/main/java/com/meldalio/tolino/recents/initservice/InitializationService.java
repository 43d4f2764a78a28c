/*
 * An IntentService that, for every intent it receives, runs each registered strategy in list order
 * on its worker thread, passing itself as the context; the constructor registers the audio and
 * video strategies.
 */
package com.meldalio.tolino.recents.initservice;

import android.app.IntentService;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class InitializationService extends IntentService {

    private List<InitializationStrategy> strategies = new ArrayList<>();

    public InitializationService() {
        super("InitializationService");
        strategies.add(new AudioAppInitStrategy());
        strategies.add(new VideoAppInitStrategy());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        for (InitializationStrategy strategy : strategies) {
            strategy.execute(this);
        }
    }
}
