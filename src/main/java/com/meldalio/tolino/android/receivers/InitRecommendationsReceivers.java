/*
 * On each broadcast, if the application properties are loaded, starts an AsyncTask that sets up
 * the communication environment when needed and runs CommandGetRecommendationsForPublishing with
 * 10 as its numeric argument. The broadcast context is kept in a field so that
 * RecommendationListener can reach the content resolver after onReceive has returned. On success,
 * observers of the recommendations URI are notified.
 */
package com.meldalio.tolino.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.content_provider.BooksRecommendationsContract;
import com.meldalio.commons.interfaces.BusinessBaseListener;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;
import com.meldalio.tolino.util.configuration.providers.ConnectionInformationProvider;

import de.meldalio.mesh.MeshApplication;
import de.meldalio.mesh.business.TokenManager;
import de.meldalio.mesh.business.command.backend.CommandGetRecommendationsForPublishing;

/**
 * <p>
 * Initialize the book recommendations for the current publishing
 * </p>
 * 
 *
 */
public class InitRecommendationsReceivers extends BroadcastReceiver {

	private Context context;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Every broadcast overwrites this field, so the listener uses whichever context was stored
		// last.
		this.context = context;

		if (ApplicationProperties.getInstance().isLoaded()) {
			new GetRecommendationAsync().execute();
		}
	}
	
	class GetRecommendationAsync extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			// Checked again because the task runs later, on a background thread.
			if (ApplicationProperties.getInstance().isLoaded()) {
				
				if (!CommunicationProperties.getInstance().isInitialized()) {
					MeshApplication.initEnvironment(new ConnectionInformationProvider());
				}

				ServiceCommand commandRecommendations = new CommandGetRecommendationsForPublishing(TokenManager.getInstance(), 10, new RecommendationListener());
				try {
					commandRecommendations.execute();
				} catch (Exception e) {
					// A failing command is only printed, and no change notification follows.
					e.printStackTrace();
				}
			}
			return null;
		}
		
		protected void onPostExecute() {
		}
	}
	
	private class RecommendationListener implements BusinessBaseListener {

		/**
		 * Failures are ignored, so observers see no change.
		 */
		@Override
		public void onCallFailed(Throwable fail) {
		}

		@Override
		public void onCallFinished(Object result) {
			context.getContentResolver().notifyChange(BooksRecommendationsContract.Recommendations.CONTENT_URI, null, false);
		}
	}

}
