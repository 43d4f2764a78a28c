/*
 * Opens the audiobook shop by building its fragment with the stored audiobook mall deep link and
 * the audiobook flag as arguments.
 */
package de.meldalio.tolino.audio.util;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.SharedPrefsHelper;
import com.meldalio.tolino.util.UIConstants;

import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.ui.fragment.AudiobookShopFragment;

public class AudioShopsUtil {
	public static void openAudioBooksShop(Activity currentActivity){
		// switch to audiobook shop
		final Fragment shopFragment = new AudiobookShopFragment();
		Bundle shopArguments = new Bundle();
		shopArguments.putString(UIConstants.EXTRA_SHOP_DEEP_LINK, SharedPrefsHelper.getAudioBooksMallDeepLink(currentActivity));
		shopArguments.putBoolean(UIConstants.EXTRA_SHOP_AUDIOBOOK, true);
		shopFragment.setArguments(shopArguments);
		// The shop fragment replaces whatever fragment is in the activity's container view.
		FragmentUtils.replaceFragment(currentActivity.getFragmentManager(), R.id.container, shopFragment, true);
	}
}
