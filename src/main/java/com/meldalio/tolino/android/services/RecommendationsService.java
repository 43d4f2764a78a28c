/*
 * Fetches publishing recommendations from the backend on the IntentService worker thread whenever
 * an intent arrives; the intent itself is never read. The shared token manager is passed to the
 * command. A BackendException is printed as a stack trace and the handler returns normally, so the
 * service finishes either way.
 */
package com.meldalio.tolino.android.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.tolino.authentication.client.TokenManager;

import de.meldalio.mesh.business.command.backend.CommandGetRecommendationsForPublishing;

public class RecommendationsService extends IntentService {
    private static final String  RECOMMENDARTION_SERVICE = "RecommendationsService";

    // Constructor
    public RecommendationsService() {
        super(RECOMMENDARTION_SERVICE);
    }

    private void executeRecommendation() throws BackendException {
        // A new command is built for every intent, and the 10 is passed unchanged as its second
        // argument.
        ServiceCommand commandRecommendations = new CommandGetRecommendationsForPublishing(
                TokenManager.getInstance(), 10);
        commandRecommendations.execute();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            executeRecommendation();
        } catch (BackendException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

}
