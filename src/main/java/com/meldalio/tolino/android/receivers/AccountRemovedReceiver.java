/*
 * On the account-removed broadcast, deletes all cloud book data through DataFacade, then posts
 * RefreshBookShelvesOnRemovalEvent on the Otto bus whether the deletion succeeded or failed. Other
 * actions are ignored.
 */
package com.meldalio.tolino.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.interfaces.BusinessServiceListener;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.navigation.ReceiverIntentConstants;
import com.meldalio.tolino.android.ui.events.RefreshBookShelvesOnRemovalEvent;

import de.meldalio.mesh.DataFacade;

/**
 * <p>Removes all cloud book data on account removal</p>
 * 
 *
 */
public class AccountRemovedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(ReceiverIntentConstants.ACCOUNT_REMOVED_ACTION.equals(intent.getAction())) {
			
			// The outcome arrives through this listener, and either branch asks the shelves to
			// refresh.
			DataFacade.deleteAllBookCloudData(new BusinessServiceListener() {
				
				@Override
				public void onCallFinished() {
					Logger.d("onCallFinished - successfully removed the cloud book data on logout...");
					
					OttoBusManager.getBus().post(new RefreshBookShelvesOnRemovalEvent());
				}
				
				@Override
				public void onCallFailed(Throwable fail) {
					Logger.e("onCallFailed - failed to remove the cloud book data on logout..." + fail);
					
					// The event is posted on failure too, so the shelves reload even when cloud
					// data may remain.
					OttoBusManager.getBus().post(new RefreshBookShelvesOnRemovalEvent());
				}
			});

		}
	}
}
