/*
 * Listener for a book sync call: on success it broadcasts the sync-finished intent through the
 * application context and records the current time as the last book sync date; a failure changes
 * neither.
 */
package com.meldalio.commons.ui.listener;

import android.content.Intent;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.interfaces.BusinessServiceListener;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.UIConstants;

public class BooksSyncListener implements BusinessServiceListener {
    @Override
    public void onCallFinished() {
        Globals.getApplicationContext().sendBroadcast(new Intent(UIConstants.ACTION_INTENT_SYNC_FINISHED));
        ApplicationPreferencesManager.getInstance().setPrefBookLastSyncDate(System.currentTimeMillis());
    }

    @Override
    public void onCallFailed(Throwable fail) {
    }


}
