/*
 * Supplies the audio-specific pieces that BaseEmptyShelfFragment calls back into for a shelf with
 * no content: the layout, the icon, the default-shelf count and test, and where to navigate. Every
 * navigation builds a Bundle of shelf and mode flags and replaces the fragment in R.id.container.
 * The overview and the back action lead to MusicShelvesOverviewFragment, and the default-shelf
 * jump leads to MusicShelfFragment. The shop menu item is either removed or wired to the audiobook
 * shop, depending on brand and configuration, and the shop chooser from the base view is always
 * hidden. When a LoadShelvesEvent reaches the Otto subscriber while the shown shelf is of type
 * DEFAULT_MUSIC, the fragment jumps straight to the default shelf.
 */
package de.meldalio.tolino.audio.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;
import com.meldalio.commons.events.LoadShelvesEvent;
import com.meldalio.commons.interfaces.BackHandler;
import com.meldalio.commons.interfaces.Navigable;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.ui.fragments.BaseEmptyShelfFragment;
import com.meldalio.tolino.util.BooksAndAudiobooksShoppingUtils;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.ShelfUtils;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.tolino.audio.common.Core;
import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.util.AudioShelfUtils;
import de.meldalio.tolino.audio.util.AudioShopsUtil;

import java.util.UUID;

/**
 * View for the empty shelf in the audio version
 *
 */
public class AudioEmptyShelfFragment extends BaseEmptyShelfFragment implements Navigable, BackHandler {

    /**
     * Relative layout that holds the shop chooser including both button and the logos and text
     */
    private RelativeLayout shopChooserLayout;

    @Override
    protected int getNumberOfDefaultShelvesForType() {
        // Core looks the count up by the current shelf's type, so shelf must already be set when
        // this is called or it throws NullPointerException.
        return Core.getInstance().getNumberOfDefaultShelvesForType(this.shelf.getType());
    }

    /**
     * Overrides from super class
     */
    @Override
    protected void setShelfIcon() {
        // Every audio shelf gets the same icon from AudioShelfUtils, whatever its type.
        AudioShelfUtils.setShelfIcon(shelfIcon);
    }

    @Override
    public int getEmptyLayoutid() {
        return R.layout.empty_shelf_fragment_audio_lib;
    }

    @Override
    protected void startOverviewFragment() {
        // The overview opens in edit mode, limited to default shelves, and the same empty shelf is
        // passed as SHELF, CURRENT_SHELF and PREVIOUS_SHELF.
        Bundle args = new Bundle();
        args.putParcelable(ShelfUtils.SHELF, shelf);
        args.putParcelable(ShelfUtils.CURRENT_SHELF, shelf);
        args.putBoolean(ShelfUtils.IS_SHELF_IN_EDIT_MODE, true);
        args.putBoolean(ShelfUtils.IS_NEW_SHELF, false);
        args.putBoolean(ShelfUtils.ONLY_DEFAULT_SHELVES, true);
        args.putParcelable(ShelfUtils.PREVIOUS_SHELF, shelf);
        Fragment fragment = new MusicShelvesOverviewFragment();
        fragment.setArguments(args);
        FragmentUtils.replaceFragment(getFragmentManager(), R.id.container, fragment, true);
    }

    @Override
    protected void startDefaultShelfFragment(boolean isInSpecialDefaultMode) {
        // Start the default-Music-Shelf fragment
        Shelf defaultMusicShelf = Core.getInstance().getDefaultShelf(
                Shelf.getDefaultShelfTypeForCustomShelfType(this.shelf.getType()));
        // When Core has no default shelf for the type mapped from this custom shelf, a shelf of
        // type ALL_AUDIO_MEDIA with the localized music name is built here, with a fresh random
        // UUID as id on every call.
        if (defaultMusicShelf == null) {
            // Fall back to a standard default shelf
            defaultMusicShelf = new Shelf(UUID.randomUUID().toString(), context.getResources().getString(R.string.default_music_shelf_name_music), Shelf.ShelfType.ALL_AUDIO_MEDIA);
        }
        Bundle args = new Bundle();
        args.putParcelable(ShelfUtils.SHELF, defaultMusicShelf);
        // Type and name go into the Bundle as separate extras next to the parcelled shelf.
        args.putSerializable(ShelfUtils.SHELF_TYPE, defaultMusicShelf.getType());
        args.putString(ShelfUtils.SHELF_NAME, defaultMusicShelf.getName());

        // Only in special default mode does the target get the empty shelf as current and previous
        // shelf and the edit-mode flag; otherwise it receives just the shelf, type and name.
        if (isInSpecialDefaultMode) {
            args.putParcelable(ShelfUtils.CURRENT_SHELF, this.shelf);
            args.putParcelable(ShelfUtils.PREVIOUS_SHELF, this.shelf);
            args.putBoolean(ShelfUtils.IS_SHELF_IN_EDIT_MODE, true);
        }

        Fragment fragment = new MusicShelfFragment();
        fragment.setArguments(args);
        FragmentUtils.replaceFragment(getFragmentManager(), R.id.container, fragment, true);
    }

    @Override
    protected void initShop(Menu menu) {
        // The shop item is removed for a Tolino build with audiobook shopping disabled, or for any
        // other brand whose audio shop start page URL is empty; this is the exact inverse of
        // ClusteredShopsFragment.showAudiobooksShop.
        if ((!BooksAndAudiobooksShoppingUtils.isAudiobooksShoppingEnabled() && BrandHelper.isTolino())
                || (!BrandHelper.isTolino() && TextUtils.isEmpty(ApplicationProperties.getInstance()
                .getConfigUrlShopAudioStartPage()))) {
            menu.removeItem(R.id.shop_menu_button);
        } else {
            View shopButton = menu.findItem(R.id.shop_menu_button).getActionView();
            // If the item has no action view, no listener is set and this code gives the button no
            // click handling.
            if (shopButton != null) {
                shopButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AudioShopsUtil.openAudioBooksShop(AudioEmptyShelfFragment.this.getActivity());
                    }
                });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The base class inflates the root, and the chooser is looked up in it; if the layout
        // lacks shop_chooser_layout, the next line throws NullPointerException.
        this.shopChooserLayout = (RelativeLayout) rootView.findViewById(R.id.shop_chooser_layout);
        this.shopChooserLayout.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    protected boolean isDefaultShelf(Shelf shelf) {
        return (AudioShelfUtils.isDefaultAudioShelf(shelf));
    }

    @Override
    protected void handleBackInEmptyShelf() {
        // Leaving an empty shelf returns to the overview out of edit mode, using the activity's
        // fragment manager rather than this fragment's.
        Bundle args = new Bundle();
        args.putBoolean(ShelfUtils.IS_SHELF_IN_EDIT_MODE, false);

        MusicShelvesOverviewFragment shelvesOverview = new MusicShelvesOverviewFragment();
        shelvesOverview.setArguments(args);
        FragmentUtils.replaceFragment(getActivity().getFragmentManager(), R.id.container,
                shelvesOverview,
                true);
    }

    @Subscribe
    public void handleLoadShelvesEvent(LoadShelvesEvent event) {
        // A null shelf or any type other than DEFAULT_MUSIC ignores the event; the jump passes
        // false, so no edit-mode extras are added.
        if (shelf != null && Shelf.ShelfType.DEFAULT_MUSIC.equals(shelf.getType())) {
            startDefaultShelfFragment(false);
        }
    }
}
