/*
 * On the auth-finished broadcast, posts LoginFinishedEvent on the Otto bus, then starts a
 * synchronization of all metadata through DataFacade with new sync and local-content listeners.
 * Other actions are ignored.
 */
package com.meldalio.tolino.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.ui.listener.BooksSyncListener;
import com.meldalio.tolino.android.ui.events.LoginFinishedEvent;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.util.UIConstants;

import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.business.interfaces.LocalContentEventListener;

/**
 * <p>
 * Handles the auth finished event for handling the synchronization of all meta data.
 * </p>
 * 
 *
 */
public class LoginFinishedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(UIConstants.ACTION_INTENT_AUTH_FINISHED.equals(intent.getAction())) {
			// Subscribers are told of the login before the sync call is made.
			OttoBusManager.getBus().post(new LoginFinishedEvent());
			DataFacade.synchronizeAllMetaData(new BooksSyncListener(), TokenManager.getInstance(), new LocalContentEventListener(), false, false, false, 10);
		}
	}
}
