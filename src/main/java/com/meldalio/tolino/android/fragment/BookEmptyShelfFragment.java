/*
 * Supplies the book-specific pieces that the inherited empty-shelf screen asks for: how many
 * default shelves exist for the current shelf's type, the shelf icon, the layout, and which
 * shelves count as default ones. Its navigation hooks each build an argument Bundle from the
 * inherited shelf field and swap a new fragment into R.id.container through
 * FragmentUtils.replaceFragment. Those fragments are the shelves overview in edit mode, a default
 * shelf's contents, or the overview out of edit mode when the user goes back. The menu hook wires
 * the shop action view to open the book shop.
 */
package com.meldalio.tolino.android.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.meldalio.commons.interfaces.BackHandler;
import com.meldalio.commons.interfaces.Navigable;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.ui.fragments.BaseEmptyShelfFragment;
import com.meldalio.commons.ui.fragments.ShopBaseFragment;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.ui.listener.BooksShopUtil;
import com.meldalio.tolino.econtent.fragments.BookShelvesOverviewFragment;
import com.meldalio.tolino.econtent.fragments.EBooksShelfFragment;
import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.ShelfUtils;
import com.meldalio.tolino.util.UiUtils;
import com.meldalio.tolino.utils.business.BooksShelfUtils;

import de.meldalio.mesh.DataFacade;

import java.util.UUID;

public class BookEmptyShelfFragment extends BaseEmptyShelfFragment implements
		Navigable, BackHandler {

	@Override
	protected int getNumberOfDefaultShelvesForType() {
		// Delegates the count to DataFacade using the type of the inherited shelf field, so that
		// field must be set before the base class calls this.
		return DataFacade.getNumberOfDefaultShelvesForType(shelf.getType());
	}
	
	@Override
	protected void setShelfIcon() {
		BooksShelfUtils.setShelfIcon(shelf.getType(), shelfIcon);
	}

	@Override
	public int getEmptyLayoutid() {
		return R.layout.empty_shelf_fragment_books_lib;
	}

	@Override
	protected boolean isDefaultShelf(Shelf shelf) {
		return BooksShelfUtils.isDefaultBookShelf(shelf);
	}

	@Override
	protected void startOverviewFragment() {
		Bundle args = new Bundle();
		// The overview opens in edit mode for this shelf. The same shelf is passed as SHELF,
		// CURRENT_SHELF and PREVIOUS_SHELF, only default shelves are listed, and empty shelves are
		// left out.
		args.putSerializable(UiUtils.INTENT_EXTRA,
				ShelfUtils.getMediaTypeForShelfType(shelf.getType()));
		args.putParcelable(ShelfUtils.SHELF, shelf);
		args.putParcelable(ShelfUtils.CURRENT_SHELF, shelf);
		args.putBoolean(ShelfUtils.IS_SHELF_IN_EDIT_MODE, true);
		args.putBoolean(ShelfUtils.IS_NEW_SHELF, false);
		args.putBoolean(ShelfUtils.ONLY_DEFAULT_SHELVES, true);
		args.putSerializable(ShelfUtils.INCLUDE_EMPTY_SHELVES, false);
		args.putParcelable(ShelfUtils.PREVIOUS_SHELF, shelf);

		BookShelvesOverviewFragment fragment = new BookShelvesOverviewFragment();
		fragment.setArguments(args);

		FragmentUtils.replaceFragment(getFragmentManager(), R.id.container,
				fragment, true);
	}

	@Override
	protected void startDefaultShelfFragment(boolean checkEditMode) {
		// Looks up the default shelf whose type matches this custom shelf's type; the lookup can
		// return null.
		Shelf defaultShelf = DataFacade.getDefaultShelf(Shelf
				.getDefaultShelfTypeForCustomShelfType(shelf.getType()));

		// With no stored default shelf, a new one is built on the spot with a random UUID id, the
		// localized default books-shelf name and type ALL_READ_MEDIA. The Bundle below therefore
		// always gets a non-null shelf.
		if (defaultShelf == null) {
			defaultShelf = new Shelf(UUID.randomUUID().toString(), context
					.getResources().getString(
							R.string.default_books_shelf_name_books),
					Shelf.ShelfType.ALL_READ_MEDIA);
		}

		Bundle args = new Bundle();
		args.putParcelable(ShelfUtils.SHELF, defaultShelf);
		args.putSerializable(ShelfUtils.SHELF_TYPE, defaultShelf.getType());
		args.putString(ShelfUtils.SHELF_NAME, defaultShelf.getName());
		// Only when checkEditMode is true does the shelf view receive this shelf as CURRENT_SHELF
		// and PREVIOUS_SHELF and start in edit mode. Otherwise it gets just the default shelf, its
		// type and its name.
		if (checkEditMode) {
			args.putParcelable(ShelfUtils.CURRENT_SHELF, shelf);
			args.putParcelable(ShelfUtils.PREVIOUS_SHELF, shelf);
			args.putBoolean(ShelfUtils.IS_SHELF_IN_EDIT_MODE, true);
		}

		Fragment shelfFragment = new EBooksShelfFragment();

		shelfFragment.setArguments(args);

		FragmentUtils.replaceFragment(getFragmentManager(), R.id.container,
				shelfFragment, true);
	}

	@Override
	protected void handleBackInEmptyShelf() {
		// Going back leaves edit mode: the overview gets only the edit-mode flag set to false and
		// the media type, not the shelf itself.
		Bundle bundle = new Bundle();
		bundle.putBoolean(ShelfUtils.IS_SHELF_IN_EDIT_MODE, false);
		bundle.putSerializable(UiUtils.INTENT_EXTRA,
				ShelfUtils.getMediaTypeForShelfType(shelf.getType()));
		BookShelvesOverviewFragment bookShelvesOverviewFragment = new BookShelvesOverviewFragment();
		bookShelvesOverviewFragment.setArguments(bundle);
		FragmentUtils.replaceFragment(getActivity().getFragmentManager(),
				R.id.container, bookShelvesOverviewFragment, true);
	}

	@Override
	protected void initShop(Menu menu) {
		// findItem expects the menu to already hold shop_menu_button. Only the action view is
		// checked for null, and without one no click handler is set.
		View shopLink = menu.findItem(R.id.shop_menu_button).getActionView();
		if (shopLink != null) {
			shopLink.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Tells the shop that it was opened from the shelves screen.
					BooksShopUtil.openBooksShop(getActivity(),
							ShopBaseFragment.ShopOpenedFrom.SHELVES);
				}
			});
		}
	}
}
