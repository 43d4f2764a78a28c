/*
 * On receipt, starts a metadata synchronization through DataFacade. It also runs the audiobook
 * metadata loader when audiobook shopping is off on the Tolino brand, or, on other brands, when no
 * shop audio start page URL is configured. It then removes the sticky broadcast so it is not
 * delivered again.
 */
package de.meldalio.tolino.audio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meldalio.commons.ui.listener.BooksSyncListener;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.util.BooksAndAudiobooksShoppingUtils;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.business.interfaces.LocalContentEventListener;
import de.meldalio.tolino.audio.cloud.audiobooks.tasks.AudiobooksMetadataLoaderTask;

public class LoginReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The token manager and fresh listeners are passed in, with the remaining flags and count
		// given as literal arguments.
		DataFacade.synchronizeAllMetaData(new BooksSyncListener(), TokenManager.getInstance(), new LocalContentEventListener(), false, false, false, 10);

		if ((!BooksAndAudiobooksShoppingUtils.isAudiobooksShoppingEnabled() && BrandHelper.isTolino())
				|| (!BrandHelper.isTolino() && TextUtils.isEmpty(ApplicationProperties.getInstance().getConfigUrlShopAudioStartPage()))) {
			AudiobooksMetadataLoaderTask.run(true, null);
		}
		// Removing the sticky intent stops later registrations of this action from receiving the
		// same login broadcast again.
		context.removeStickyBroadcast(intent);
	}
}
