/*
 * Opens the book shop: it builds a shop fragment whose arguments carry the stored books mall deep
 * link and the caller's origin, swaps it into the activity's container, then destroys the
 * first-use shop popup.
 */
package com.meldalio.tolino.android.ui.listener;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.ui.fragments.ShopBaseFragment;
import com.meldalio.commons.ui.popup.FirstTimeUsagePopupFactory;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.app.TolinoApplication;
import com.meldalio.tolino.econtent.fragments.BookShopFragment;
import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.SharedPrefsHelper;
import com.meldalio.tolino.util.UIConstants;

public class BooksShopUtil {
	/**
	 * Opens the Shop
	 *
	 * @param context
	 */
	public static void openBooksShop(final Activity context, ShopBaseFragment.ShopOpenedFrom from) {
		Fragment bookShopFragment = new BookShopFragment();

		// The deep link is read from shared preferences on every call, so a changed link is picked
		// up the next time the shop opens.
		String deepLink = SharedPrefsHelper.getBooksMallDeepLink(context);
		Logger.d("deeplink:" + deepLink);
		Bundle args = new Bundle();
		args.putString(UIConstants.EXTRA_SHOP_DEEP_LINK, deepLink);
		// The origin travels as the enum constant's name, so the fragment must turn it back with
		// valueOf; a null from fails here with a NullPointerException.
		args.putString(UIConstants.EXTRA_FRAGMENT_OPENED_FROM, from.name());
		bookShopFragment.setArguments(args);

		FragmentUtils.replaceFragment(context.getFragmentManager(), R.id.container, bookShopFragment, true);

		// The popup is destroyed through the application instance, not the activity, after the
		// fragment replace has been requested.
		FirstTimeUsagePopupFactory.destroy(TolinoApplication.getInstance(), FirstTimeUsagePopupFactory.PopupType.SHOP);
	}
}
