/*
 * Shows a chooser with a book shop entry and an audiobook shop entry, each a RelativeLayout whose
 * touch listener highlights it on press and launches the shop on release. onCreateView inflates
 * the layout, and onActivityCreated then looks up the views and attaches the listeners; onResume
 * sets the audiobook entry's visibility and rebuilds the action bar. The audiobook entry clears
 * the back stack and puts AudiobookShopFragment in the container. The book entry starts an
 * activity for the UIConstants.BOOKS_APPLICATION action and finishes the current one. Both shops
 * read their deep link from SharedPrefsHelper and pass it through convertFromHttpToHttps when
 * TokenManager reports an authenticated user.
 */
package de.meldalio.tolino.audio.ui.fragment;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldalio.commons.interfaces.Navigable;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.util.BooksAndAudiobooksShoppingUtils;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.SharedPrefsHelper;
import com.meldalio.tolino.util.TextUtils;
import com.meldalio.tolino.util.UIConstants;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.tolino.audio.lib.R;

public class ClusteredShopsFragment extends Fragment implements Navigable {

    /**
     * Filled by initTitleSubtitleAndImageViews and recolored by the touch listeners to show and
     * clear the pressed highlight.
     */
    private TelekomTextView bookShopTitle;
    private TelekomTextView bookShopSubtitle;
    private TelekomTextView audiobookShopTitle;
    private TelekomTextView audiobookShopSubtitle;

    private ImageView bookShopImageView;
    private ImageView audiobookShopImageView;

    /**
     * Kept as a field, unlike the book layout, because onResume toggles its visibility.
     */
    private RelativeLayout audiobookShopLayout;

    /**
     * Boolean extra key set to true on the intent sent to the books application.
     */
    public static final String LAUNCH_BOOK_SHOP = "launch_book_shop_argument";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Closes the sliding menu through a local broadcast each time the view is created.
        Intent i = new Intent(UIConstants.CLOSE_SLIDING_MENU_EVENT);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
        // Inflating with a null parent leaves the view unattached and ignores the root's layout_
        // attributes that a parent would resolve.
        View rootView = inflater.inflate(R.layout.clustered_shops_layout_audio_lib, null);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears every item already in the menu, so this screen shows no option items from the
        // activity or earlier fragments.
        menu.clear();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // getView() is non-null here because onCreateView has returned; the views must be found
        // before the listeners below touch them.
        super.onActivityCreated(savedInstanceState);
        // Init
        initTitleSubtitleAndImageViews();

        // One Bundle is created per onActivityCreated call and shared by every audiobook launch;
        // each release overwrites the same two keys in it.
        final Bundle args = new Bundle();

        RelativeLayout bookShopLayout =
                (RelativeLayout) getView().findViewById(R.id.clustered_book_shop_layout);
        audiobookShopLayout =
                (RelativeLayout) getView().findViewById(R.id.clustered_audiobook_shop_layout);

        // for audiobooks shop
        audiobookShopLayout.setOnTouchListener(new View.OnTouchListener() {

            // Only DOWN (highlight), UP (open, reset highlight) and CANCEL (reset highlight) are
            // consumed. Any other action returns false.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                String deepLinkUrl;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Start Audio books shop
                    Fragment audiobookShopFragment = new AudiobookShopFragment();
                    // The stored audiobook deep link is used as is for guests and goes through
                    // convertFromHttpToHttps only for authenticated users.
                    deepLinkUrl = SharedPrefsHelper.getAudioBooksMallDeepLink(getActivity());
                    if (TokenManager.getInstance().isAuthenticated()) {
                        deepLinkUrl = TextUtils.convertFromHttpToHttps(deepLinkUrl);
                    }
                    args.putString(UIConstants.EXTRA_SHOP_DEEP_LINK, deepLinkUrl);
                    args.putBoolean(UIConstants.EXTRA_SHOP_AUDIOBOOK, true);
                    audiobookShopFragment.setArguments(args);
                    // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry. The
                    // recents start fragment is then removed by its tag, so the shop becomes the
                    // only content in the container.
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    FragmentUtils.removeFragment(getFragmentManager(), getFragmentManager()
                            .findFragmentByTag("com.meldalio.tolino.recents.START_APPLICATION"));
                    FragmentUtils.replaceFragment(getFragmentManager(), R.id.container,
                            audiobookShopFragment, false);
                    // Clears the highlight set on ACTION_DOWN once the shop has been launched.
                    audiobookShopTitle.setTextColor(getResources().getColor(R.color.black));
                    audiobookShopSubtitle.setTextColor(getResources().getColor(R.color.black));
                    audiobookShopImageView.setImageResource(R.drawable.icon_list_arrow);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Highlight
                    audiobookShopTitle.setTextColor(
                            getResources().getColor(R.color.UI_branding_color));
                    audiobookShopSubtitle.setTextColor(
                            getResources().getColor(R.color.UI_branding_color));
                    audiobookShopImageView.setImageResource(R.drawable.icon_list_arrow_selected);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    audiobookShopTitle.setTextColor(getResources().getColor(R.color.black));
                    audiobookShopSubtitle.setTextColor(getResources().getColor(R.color.black));
                    audiobookShopImageView.setImageResource(R.drawable.icon_list_arrow);
                } else {
                    return false;
                }
                return true;
            }
        });

        // for books shop
        bookShopLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                String deepLinkUrl;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Start books shop
                    Intent intent = new Intent(UIConstants.BOOKS_APPLICATION);
                    // Resolving the action first means nothing launches when no installed activity
                    // handles it, though the highlight is still reset below.
                    if (intent != null
                            && intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        deepLinkUrl = SharedPrefsHelper.getBooksMallDeepLink(getActivity());
                        if (TokenManager.getInstance().isAuthenticated()) {
                            deepLinkUrl = TextUtils.convertFromHttpToHttps(deepLinkUrl);
                        }
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.putExtra(LAUNCH_BOOK_SHOP, true);
                        intent.putExtra(
                                UIConstants.EXTRA_SHOP_DEEP_LINK, deepLinkUrl);
                        startActivity(intent);

                        // Finishes this activity after starting the books application, so Back
                        // does not return to the chooser.
                        getActivity().finish();
                    }
                    bookShopTitle.setTextColor(getResources().getColor(R.color.black));
                    bookShopSubtitle.setTextColor(getResources().getColor(R.color.black));
                    bookShopImageView.setImageResource(R.drawable.icon_list_arrow);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Highlight
                    bookShopTitle.setTextColor(getResources().getColor(R.color.UI_branding_color));
                    bookShopSubtitle
                            .setTextColor(getResources().getColor(R.color.UI_branding_color));
                    bookShopImageView.setImageResource(R.drawable.icon_list_arrow_selected);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    bookShopTitle.setTextColor(getResources().getColor(R.color.black));
                    bookShopSubtitle.setTextColor(getResources().getColor(R.color.black));
                    bookShopImageView.setImageResource(R.drawable.icon_list_arrow);
                } else {
                    return false;
                }
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onActivityCreated, so audiobookShopLayout is already set; visibility and the
        // action bar are rebuilt on every resume.
        showAudiobooksShop();
        initActionbar();
    }

    /**
     * Depending on the current brand or the given branding property we hide the audiobooks shop
     * preview item or not.
     */
    private void showAudiobooksShop() {
        // Visible for a Tolino build with audiobook shopping enabled, or for any other brand with
        // a non-empty audio shop start page URL. The fully qualified android.text.TextUtils is
        // used because the imported TextUtils is a different class.
        boolean visible = (BooksAndAudiobooksShoppingUtils.isAudiobooksShoppingEnabled()
                && BrandHelper.isTolino())
                || (!BrandHelper.isTolino()
                        && !android.text.TextUtils
                                .isEmpty(ApplicationProperties.getInstance()
                                        .getConfigUrlShopAudioStartPage()));

        audiobookShopLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void initTitleSubtitleAndImageViews() {
        // Initializations
        bookShopTitle =
                (TelekomTextView) getView().findViewById(R.id.clustered_book_shop_title);
        // Only the titles get text here; the subtitles keep whatever the layout gives them.
        bookShopTitle.setText(getString(R.string.shop_chooser_books_shop));
        bookShopSubtitle =
                (TelekomTextView) getView().findViewById(R.id.clustered_book_shop_subtitle);
        bookShopImageView = (ImageView) getView()
                .findViewById(R.id.clustered_book_shop_layout_image_view);

        audiobookShopTitle =
                (TelekomTextView) getView().findViewById(R.id.clustered_audiobook_shop_title);
        audiobookShopTitle.setText(getString(R.string.shop_chooser_audiobooks_shop));
        audiobookShopSubtitle =
                (TelekomTextView) getView().findViewById(R.id.clustered_audiobook_shop_subtitle);
        audiobookShopImageView = (ImageView) getView()
                .findViewById(R.id.clustered_audiobook_shop_layout_image_view);
    }

    @Override
    public void initActionbar() {

        // Get actionbar object
        ActionBar actionbar = getActivity().getActionBar();

        // Make the actionbar visible
        actionbar.show();
        // Without this, onCreateOptionsMenu would not run, and the menu would not be cleared.
        setHasOptionsMenu(true);

        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The custom title view is inflated with a null parent and installed as the action bar's
        // custom view on each resume.
        View view = inflater.inflate(R.layout.actionbar_title, null);
        actionbar.setCustomView(view);

        // set the title
        TelekomTextView tv = (TelekomTextView) view.findViewById(R.id.title);

        String brandName;
        // Tolino builds take the audiobooks brand name and other builds take the configured brand
        // name. Boekhandel then replaces either with the app name, so for Boekhandel the title is
        // the app name, a space, and the menu_clusterd_shops string.
        if (BrandHelper.isTolino()) {
            brandName = BooksAndAudiobooksShoppingUtils.getAudiobooksBrandName();
        } else {
            brandName = ApplicationProperties.getInstance().getConfigBrandName();
        }
        if (BrandHelper.isBoekhandel()) {
            brandName = getString(R.string.app_name);
        }
        tv.setText(brandName + " " + getString(R.string.menu_clusterd_shops));

        // Set event for navigation button (sliding menu)
        ImageButton homeButton = (ImageButton) view.findViewById(R.id.home_button);
        homeButton.setBackgroundResource(R.drawable.ab_home_stateful);
        homeButton.setContentDescription(getString(R.string.description_actionbar_menu));
        // Tapping the home button toggles the sliding menu through a local broadcast instead of
        // navigating up.
        homeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(UIConstants.TOGGLE_SLIDING_MENU_EVENT);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
            }
        });
    }
}
