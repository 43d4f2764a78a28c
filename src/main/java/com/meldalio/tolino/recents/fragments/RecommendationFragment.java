/*
 * Shows a scrollable row of recommendation covers for the recently viewed item at the current
 * index: book recommendations by default, and music recommendations when that item's provider is
 * "sd_". A book cursor loader and, when the brand check passes, a music cursor loader read
 * content-provider tables into two synchronized lists. When a loader finishes with rows, or a
 * content observer, the connectivity receiver or a bus event fires, update() copies one list into
 * allRecommendations and fades the content area out. At the end of that fade,
 * updateRecommendations() sets the title and type, and showRecommendations() rebuilds the covers
 * and fades them in. Observers, receiver and bus subscription are active only between onResume and
 * onPause, and tapping a cover opens a shop activity and finishes the host activity.
 */
package com.meldalio.tolino.recents.fragments;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.content_provider.BooksRecommendationsContract;
import com.meldalio.commons.content_provider.RecommendationsContract;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.ContentType;
import com.meldalio.tolino.recents.business.beans.RecentViewedItem;
import com.meldalio.tolino.recents.business.beans.RecommendationItem;
import com.meldalio.tolino.recents.lib.R;
import com.meldalio.tolino.recents.ui.events.UpdateRecommendationsEvent;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.BuildConfigHolder;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.UIConstants;
import com.meldalio.tolino.util.configuration.application.AppPropertyConstants;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This fragment shows content recommendations for the recently viewed items.
 */
public class RecommendationFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>
{
    /**
     * Platform broadcast action for connectivity changes; the receiver is registered for it in
     * onResume and unregistered in onPause.
     */
    private static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Minimum gap in milliseconds between two handled cover taps; any tap within 1000 ms of the
     * last handled one is ignored.
     */
    private static int RECOMMENDATION_CLICK_TIME_THRESHOLD = 1000;
    public static String COMPANY_FOLDER_NAME = ".telekom";
    public static File FILE_COMPANY = new File(Environment.getExternalStorageDirectory(), COMPANY_FOLDER_NAME);
    public static final float FULL_TRANSPARENT_ALPHA_FLOAT = 0.0f;
    public static final float FULL_OPAQUE_ALPHA_FLOAT = 1.0f;
    public static final String BRAND_NAME = "brand_name";
    public static final String REPLACER_BRAND_NAME = "${BRAND_NAME}";
    /**
     * Base size in pixels that, together with the percentage below, gives the start offset of the
     * fade-in translation.
     */
    public static final int RECOMMENDATION_TRANSLATE_ANIMATION_BASE = 210;
    public static final float RECOMMENDATION_TRANSLATE_ANIMATION_PERCENTAGE = 0.95F;
    public static final int RECOMMENDATION_TRANSLATE_ANIMATION_DURATION_MILLIS = 350;
    public static final int RECOMMENDATION_ANIM_DURATION_MILLIS = 300;
    public static final float SCALE_100_PERCENT = 1.0f;
    /**
     * Loader ids: the fragment itself is the callback for the music loader, while
     * LoadBooksRecommendation serves the book loader.
     */
    public static final int RECOMMENDATION_LOADER_MUSIC = 2;
    public static final int RECOMMENDATION_LOADER_BOOKS = 3;
    private ImageView cover;
    private View recommArea;
    private LinearLayout recommViewPager;
    private View recommLoadingIndicator;
    private LinearLayout recommendationContainer;//recommendation container to append dynamically all views (recommendation items)
    private View recommendationScrollView;
    private TextView recommendationTitle;
    private RecommendationType lastRecentViewedItemType; // Recommendation type of the last recent viewed item
    /**
     * Index into allByRecent of the item whose recommendations are shown; it is reset to 0 in
     * onResume and on every handled cover tap.
     */
    private int currentlyShownRecentItemIndex = 0;
    /**
     * Time of the last handled cover tap, used to debounce taps in updateCover.
     */
    private long lastRecommendationClickTime = 0;
    /**
     * Recent items taken from the arguments; handleArguments can replace this empty default with
     * null when the arguments lack the list.
     */
    private List<RecentViewedItem> allByRecent = new ArrayList<>();
    /**
     * Content type chosen by the last update(); onRecentUpdateEvent compares against it to skip
     * redundant refreshes, and it starts as null, so the first event always refreshes.
     */
    private ContentType lastDisplayed;

    public enum RecommendationType
    {
        ANY,
        VIDEO,
        MUSIC,
        BOOK
    }

    /**
     * Forces a book reload whenever data under the book recommendations URI changes; the activity
     * check is needed because loadRecommendations uses the activity context and loader manager.
     */
    private final ContentObserver bookObserver = new ContentObserver(new Handler())
    {
        @Override
        public void onChange(boolean selfChange)
        {
            if (getActivity() != null) {
                loadRecommendations();
            }
        }
    };
    /**
     * Same as the book observer, but reloads the music list; it is registered only when the brand
     * check passes.
     */
    private final ContentObserver musicObserver = new ContentObserver(new Handler())
    {
        @Override
        public void onChange(boolean selfChange)
        {
            if (getActivity() != null) {
                load7DigitalRecommendations();
            }
        }
    };

    /**
     * List of all recommendations for currently active type of media
     */
    List<RecommendationItem> allRecommendations = Collections.synchronizedList(new ArrayList<RecommendationItem>());
    /**
     * List of all 7Digital music recommendations
     */
    List<RecommendationItem> all7DigitalRecommendations = Collections.synchronizedList(new ArrayList<RecommendationItem>());
    /**
     * List of all book recommendations
     */
    List<RecommendationItem> allBooksRecommendations = Collections.synchronizedList(new ArrayList<RecommendationItem>());
    /**
     * Created in onActivityCreated and registered only between onResume and onPause.
     */
    NetworkChangeReceiver networkChangeReceiver;

    /**
     * Caches the views from the fragment's root, sets the default type, reads the arguments and
     * starts the loaders, so the views and allByRecent are ready before any loader result calls
     * update().
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	networkChangeReceiver = new NetworkChangeReceiver();
        recommArea = getView();
    	recommLoadingIndicator = getView().findViewById(R.id.loading_recommendation);
    	recommendationTitle = (TextView)getView().findViewById(R.id.recommendation_title);
    	recommendationContainer = (LinearLayout) getView().findViewById(R.id.recomms);
        recommendationScrollView = getView().findViewById(R.id.recommsScroll);

        // Default recommendation type
        lastRecentViewedItemType = RecommendationType.BOOK;

        recommViewPager = (LinearLayout)getView().findViewById(R.id.recommendation_content_area);
        // Must run before the loaders start, because their first results call update(), which
        // reads allByRecent.
        handleArguments();

        // The music loader exists only under this brand check; the same check gates the music
        // observer, which is what calls load7DigitalRecommendations to fetch this loader.
        if (BrandHelper.isTolino()) {
            getLoaderManager().initLoader(RECOMMENDATION_LOADER_MUSIC, null, this);
        }
        // The book loader gets its own callbacks object because this fragment's callbacks already
        // handle the music loader.
        getLoaderManager().initLoader(RECOMMENDATION_LOADER_BOOKS, null, new LoadBooksRecommendation());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.activity_main_recommendation, null);
    }

    /**
     * Reloads book recommendations only when a network connection is present; otherwise the
     * current list stays as it is. Requires the fragment to be attached, since it reads the
     * activity.
     */
    public void loadRecommendations() {
        if (NetworkUtils.hasNetworkConnection(getActivity().getApplicationContext(), false)) {
            getLoaderManager().getLoader(RECOMMENDATION_LOADER_BOOKS).forceLoad();
        }
    }

    /**
     * Reloads the music loader under the same network condition; it assumes the music loader was
     * initialised, which happens only under the brand check.
     */
    public void load7DigitalRecommendations() {
        if (NetworkUtils.hasNetworkConnection(getActivity().getApplicationContext(), false)) {
            getLoaderManager().getLoader(RECOMMENDATION_LOADER_MUSIC).forceLoad();
        }
    }

    /**
     * Shows last recommendations in the recommendation container.
     *
     * @param items The recommendations to show.
     * @param recommendationType The type of media whose recommendation are shown.
     */
    private void showRecommendations(List<RecommendationItem> items, RecommendationType recommendationType)
    {

        // Skips rendering when detached or before onActivityCreated has cached the container.
        if (getActivity() == null || !isAdded() || recommendationContainer == null)
        {
            return;
        }
        recommArea.setVisibility(View.VISIBLE);
        //kick out all views
        recommendationContainer.removeAllViews();

        //add new views
        int coverWidth = 0, coverHeight = 0;
        for (RecommendationItem item : items) {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            FrameLayout reco = (FrameLayout) inflater.inflate(R.layout.activity_main_recommendation_item, null);
            // The base height is the same for every content type; only the width differs per type.
            coverHeight = getResources().getDimensionPixelSize(R.dimen.main_recommendation_item_cover_height);

            // Books, audiobooks and any other type get a portrait cover (width dimension by height
            // dimension), while video and music use the height dimension for both sides, giving a
            // square cover.
            switch (item.getContentType()) {
                case BOOK:
                    coverWidth = getResources()
                        .getDimensionPixelSize(R.dimen.main_recommendation_item_cover_width);
                break;
                case AUDIOBOOK:
                    coverWidth = getResources()
                        .getDimensionPixelSize(R.dimen.main_recommendation_item_cover_width);
                    break;
                case VIDEO:
                    coverWidth = getResources()
                        .getDimensionPixelSize(R.dimen.main_recommendation_item_cover_height);
                    break;
                case MUSIC:
                    coverWidth = getResources()
                        .getDimensionPixelSize(R.dimen.main_recommendation_item_cover_height);
                    break;
                default:
                    coverWidth = getResources()
                            .getDimensionPixelSize(R.dimen.main_recommendation_item_cover_width);
                    break;
            }

            // Scales each cover so its height fills the container's inner height; for example an
            // inner height of 300 with a base height of 200 gives a scale of 1.5, turning a 140 by
            // 200 book cover into 210 by 300.
            int containerHeight = recommendationContainer.getMeasuredHeight()
                - recommendationContainer.getPaddingBottom() - recommendationContainer.getPaddingTop();
            double coverScale = containerHeight / (double)coverHeight;
            coverWidth = (int)(coverWidth * coverScale);
            coverHeight = (int)(coverHeight * coverScale);

            cover = (ImageView)reco.findViewById(R.id.recomm_cover);
            // FrameLayout parameters are used because the cover sits inside the inflated
            // FrameLayout item.
            ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(coverWidth, coverHeight);
            cover.setLayoutParams(layoutParams);
            cover.requestLayout();

            recommendationContainer.addView(reco);
            // The cover is filled only after its item is in the container, so the click listener
            // and image load attach to a view that is already shown.
            updateCover(item, cover, recommendationType);
            cover.postInvalidate();
        }
        // Scrolls back to the start so a new set of covers always begins with its first item.
        recommendationScrollView.scrollTo(0,0);
        playFadeRecommendationInAnimation();
    }

    /**
     * Chooses the list for the recent item at index, then fades the content area out over 300 ms;
     * the rebuild happens only when that fade ends. An IllegalStateException thrown on the way is
     * logged and ignored.
     */
    public void update(int index) {
    	try {
    		currentlyShownRecentItemIndex = index;
            // Cleared first, so a provider other than the three handled values leaves the list
            // empty and lastDisplayed unchanged.
            allRecommendations.clear();

	        if (allByRecent != null && allByRecent.size() > 0) {
                // index must be a valid position in allByRecent; an out-of-range index throws
                // IndexOutOfBoundsException, which the catch below does not handle.
                RecentViewedItem currentRecentViewedItem = allByRecent.get(index);
                if (currentRecentViewedItem == null || currentRecentViewedItem.getProvider() == null) {
                    lastDisplayed = ContentType.BOOK;
                    allRecommendations.addAll(allBooksRecommendations);
                } else {
                    if (currentRecentViewedItem.getProvider().equalsIgnoreCase("ms_")
                            || currentRecentViewedItem.getProvider().equalsIgnoreCase("th_")) {
                        lastDisplayed = ContentType.BOOK;
                        allRecommendations.addAll(allBooksRecommendations);
                    } else if (currentRecentViewedItem.getProvider().equalsIgnoreCase("sd_")) {
                        lastDisplayed = ContentType.MUSIC;
                        allRecommendations.addAll(all7DigitalRecommendations);
                    }
                }

		        // Returns before the fade when the content area is not cached yet, although
		        // allRecommendations has already been refilled.
		        if (recommViewPager == null) {
		        	return;
		        }


	            if (currentRecentViewedItem != null) {
	                lastRecentViewedItemType = getRecommendationTypeForContentType(currentRecentViewedItem.getType(), currentRecentViewedItem.getProvider());
	            }

	        } else {
                // With no recent items, book recommendations are shown.
                lastDisplayed = ContentType.BOOK;
                allRecommendations.addAll(allBooksRecommendations);
            }

	        // The indicator stays visible until the fade-in animation ends.
	        recommLoadingIndicator.setVisibility(View.VISIBLE);

	        AlphaAnimation animation = new AlphaAnimation(FULL_OPAQUE_ALPHA_FLOAT, FULL_TRANSPARENT_ALPHA_FLOAT);
	        animation.setDuration(RECOMMENDATION_ANIM_DURATION_MILLIS );
			animation.setAnimationListener(new Animation.AnimationListener()
			{
	            @Override
	            public void onAnimationStart(Animation animation) {}

	            @Override
	            public void onAnimationRepeat(Animation animation) {}

	            @Override
	            public void onAnimationEnd(Animation animation)
	            {
	            	// An AlphaAnimation does not keep its end state here, so the alpha is set to 0
	            	// by hand to keep the area invisible until the fade-in restores it.
	            	recommViewPager.setAlpha(FULL_TRANSPARENT_ALPHA_FLOAT);
	            	updateRecommendations(index);
	            }
			});
	        recommViewPager.startAnimation(animation);
    	} catch (IllegalStateException e) {
    		// the fragment may not be attached at this moment, so don't throw
    		Logger.d("recommendation fragment not attached, ignore");
    	}
    }


    /**
     * Fades the content area in over 350 ms, combining an alpha change from 0 to 1, a slide from
     * an offset back to 0 and a scale from 95 percent to full size, all sharing one interpolator.
     */
    private void playFadeRecommendationInAnimation() {
        AnimationSet set = new AnimationSet(true);

        // animation from transparent to fully opaque
        Animation alphaAnimation = new AlphaAnimation(FULL_TRANSPARENT_ALPHA_FLOAT, FULL_OPAQUE_ALPHA_FLOAT);

        float percentageVariation = RECOMMENDATION_TRANSLATE_ANIMATION_PERCENTAGE;
        // With base 210 and percentage 0.95 this is round(210 - 199.5) = round(10.5) = 11, so the
        // area slides in from 11 pixels right and down.
        int diff = Math.round(RECOMMENDATION_TRANSLATE_ANIMATION_BASE - RECOMMENDATION_TRANSLATE_ANIMATION_BASE * percentageVariation);

        Animation translateAnimation = new TranslateAnimation(diff, 0f, diff, 0f);

        // The duration set on the AnimationSet applies to every animation added to it.
        set.setDuration(RECOMMENDATION_TRANSLATE_ANIMATION_DURATION_MILLIS);
        set.addAnimation(alphaAnimation);
        set.addAnimation(translateAnimation);

        // This four-argument ScaleAnimation pivots at the view's top-left corner, so growing from
        // 95 percent combines with the translation toward the top-left.
        Animation scaleAnimation = new ScaleAnimation(percentageVariation,
                SCALE_100_PERCENT,
                percentageVariation,
                SCALE_100_PERCENT);

        set.addAnimation(scaleAnimation);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The loading indicator shown in update() is hidden only once the covers have
                // fully faded in.
                recommLoadingIndicator.setVisibility(View.GONE);
            }
        });

        // Restores the alpha that the fade-out listener set to 0; without this the fade-in would
        // animate an invisible view.
        recommViewPager.setAlpha(FULL_OPAQUE_ALPHA_FLOAT);

        recommViewPager.startAnimation(set);
    }

    /**
     * If arguments exist but lack the list key, allByRecent becomes null, which update() and
     * updateRecommendations() tolerate through their null checks.
     */
    private void handleArguments() {

        if (getArguments() != null) {
            allByRecent = getArguments().getParcelableArrayList(RecentActivityContainerFragment.ALL_BY_RECENT);
        }
    }

	/**
     * Sets the click handling on the cover image view and loads the specified recommendation cover into it
     * using Picasso.
     *
     * @param item The recommendation whose cover is shown.
     */
    private void updateCover(final RecommendationItem item, ImageView coverImage, RecommendationType recommendationType) {
    	// The tap listener is attached only while the fragment is attached, whereas the image load
    	// below runs in either case.
    	if (getActivity() != null && isAdded()) {
            View.OnTouchListener listener = new View.OnTouchListener()
            {
                // Only onSingleTapUp acts; the other gesture callbacks return false or do nothing.
                GestureDetector gestureDetector = new GestureDetector(getActivity(),
                new GestureDetector.OnGestureListener()
                {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return false;
                    }

                    @Override
                    public void onShowPress(MotionEvent e)
                    {

                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e)
                    {
                        // Example: a tap handled at 5000 ms blocks one at 5800 ms (800 is not
                        // above 1000), while a tap at 6200 ms is handled again.
                        long time = System.currentTimeMillis();
                        if (time - lastRecommendationClickTime > RECOMMENDATION_CLICK_TIME_THRESHOLD)
                        {
                            lastRecommendationClickTime = time;
                            currentlyShownRecentItemIndex = 0;

                            String itemShopUrl;
                            // The shop URL is the item URL with the provider id appended; items
                            // without a URL fall back to the configured base recommendation URL.
                            if (!TextUtils.isEmpty(item.getUrl())) {
                                itemShopUrl =  item.getUrl() + ApplicationProperties.getInstance().getProvID(true);
                            } else {
                                itemShopUrl = ApplicationProperties.getInstance().getProperty(AppPropertyConstants.SHOP_RECOMMENDATION_BASE);
                            }


                            // Books and audiobooks open the book shop, music opens the audio shop,
                            // and video taps do nothing.
                            if (item.getContentType() == ContentType.BOOK) {
                                openBookRecommendation(itemShopUrl);
                            } else if (item.getContentType() != ContentType.VIDEO) {
                                if (item.getContentType() == ContentType.MUSIC) {
                                    openAudioRecommendation(itemShopUrl, false);
                                } else if (item.getContentType() == ContentType.AUDIOBOOK) {
                                    openBookRecommendation(itemShopUrl);
                                }
                            }
                        }
                        // The tap is consumed even when the debounce ignores it.
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        return false;
                    }

                    @Override
                    public void onLongPress(MotionEvent e)
                    {

                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        return false;
                    }
                });

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    // Returning true consumes every touch, so the cover keeps receiving the events
                    // the gesture detector needs to recognise a tap.
                    return true;
                }
            };
            coverImage.setOnTouchListener(listener);
    	}

        // Music covers are loaded at their natural size with the listening placeholder; all other
        // types are resized to the book cover dimensions with the reading placeholder, independent
        // of the scaled layout size set in showRecommendations.
        if (recommendationType == RecommendationType.MUSIC) {
            Picasso.with(getActivity())
                    .load(item.getImageUrl())
                    .placeholder(getActivity().getResources().getDrawable(R.drawable.icon_default_hoeren))
                    .into(coverImage);
        } else {
            Picasso.with(getActivity())
                    .load(item.getImageUrl())
                    .placeholder(getActivity().getResources().getDrawable(R.drawable.icon_default_lesen))
                    .resize(
                            getResources().getDimensionPixelSize(R.dimen.main_recommendation_item_cover_width),
                            getResources().getDimensionPixelSize(R.dimen.main_recommendation_item_cover_height)
                    )
                    .into(coverImage);
        }

    }

    /**
     * Starts the audio shop with the URL and an audiobook flag, returning silently when no
     * activity resolves the intent or the fragment is detached; on success it slides in the shop
     * and finishes the host activity.
     */
    private void openAudioRecommendation(String recommendationUrl, boolean isAudiobook) {
        Intent activityIntent = new Intent("de.meldalio.tolino.audio.START_SHOP");
        // Check if there is an Activity to receive the intent
        if (activityIntent == null || getActivity() == null || !isAdded() ||
                activityIntent.resolveActivity(getActivity().getPackageManager()) == null) {
            return;
        }
        activityIntent.addCategory(Intent.CATEGORY_DEFAULT);
        activityIntent.putExtra("url", recommendationUrl);
        activityIntent.putExtra(UIConstants.EXTRA_SHOP_AUDIOBOOK, isAudiobook);
        startActivity(activityIntent);
        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_left);
        getActivity().finish();

    }

    /**
     * The action is suffixed with the build's branding constant, so each branded build starts its
     * own shop activity.
     */
    private void openBookRecommendation(String recommendationUrl) {
        Intent activityIntent = new Intent("com.meldalio.tolino.books.START_SHOP_" + BuildConfigHolder.BRANDING);
        // Check if there is an Activity to receive the intent
        if (activityIntent == null || getActivity() == null || !isAdded() ||
                activityIntent.resolveActivity(getActivity().getPackageManager()) == null) {
            return;
        }
        activityIntent.addCategory(Intent.CATEGORY_DEFAULT);
        activityIntent.putExtra("url", recommendationUrl);
        // Tells the shop it was opened from recommendations.
        activityIntent.putExtra(UIConstants.EXTRA_FRAGMENT_OPENED_FROM, UIConstants.ShopOpenedFrom.RECOMMENDATIONS.name());
        startActivity(activityIntent);
        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_left);
        getActivity().finish();

    }


    /**
     * Sets the title text; because both branches use the brand-specific text, the passed title
     * shows only when that text is null or empty, and a null title then yields an empty string.
     */
    private void setupRecommendationViewPager(String title) {
        if (recommViewPager == null) {
            return;
        }

        String brandTitle;
        if(title == null) {
            brandTitle = getBrandSpecificText();
        } else {
            brandTitle = getBrandSpecificText();
        }

        // the brand specific text wins over the given title when it is available
        if (brandTitle != null && !brandTitle.isEmpty()) {
            title = brandTitle;
        }

        if (title != null) {
            recommendationTitle.setText(title);
        } else {
            recommendationTitle.setText("");
        }
    }


    /**
     * Formats the recommendation title resource with the brand name from getBrandName() as its
     * argument.
     */
    public String getBrandSpecificText() {

        String brandName = getBrandName();
        return getResources().getString(R.string.recommendation_title, brandName);
    }

    /**
     * Sets the title and picks the recommendation type from the recent item at the given index,
     * then renders allRecommendations; the type only changes the placeholder and resizing in
     * updateCover, since update() has already chosen the list.
     */
    private void updateRecommendations(int currentlyShownRecommendationIndex) {
        RecommendationType recommendationType;

        // The index must be within allByRecent, as in update(); a null item or empty list falls
        // back to book type and the app name title.
        if (allByRecent != null && allByRecent.size() > 0 && allByRecent.get(currentlyShownRecommendationIndex) != null) {
            RecentViewedItem recentItem = allByRecent.get(currentlyShownRecommendationIndex);

            switch (recentItem.getType()) {
                case AUDIOBOOK:
                    recommendationType = RecommendationType.BOOK;
                    setupRecommendationViewPager(getResources().getString(R.string.app_name));
                break;
                case BOOK:
                    recommendationType = RecommendationType.BOOK;
                    setupRecommendationViewPager(getResources().getString(R.string.app_name));
                    break;
                case VIDEO:
                    recommendationType = RecommendationType.VIDEO;
                    setupRecommendationViewPager(null);
                    break;
                // "sd_" is the receiver of equalsIgnoreCase, so a null provider is safe and yields
                // BOOK; for example provider "SD_" gives MUSIC.
                case MUSIC:
                    // music items from the music provider use the music recommendation type
                    recommendationType = "sd_".equalsIgnoreCase(recentItem.getProvider())
                            ? RecommendationType.MUSIC : RecommendationType.BOOK;
                    setupRecommendationViewPager(getResources().getString(R.string.app_name));
                    break;
                default:
                    recommendationType = RecommendationType.BOOK;
                    setupRecommendationViewPager(null);
                    break;
            }
        } else {
            recommendationType = RecommendationType.BOOK;
            setupRecommendationViewPager(getResources().getString(R.string.app_name));
        }

        showRecommendations(allRecommendations, recommendationType);

    }


    @Override
    public void onResume() {
    	super.onResume();
        currentlyShownRecentItemIndex = 0;
        IntentFilter filter = new IntentFilter(ACTION_CONNECTIVITY_CHANGE);
        getActivity().registerReceiver(networkChangeReceiver, filter);
        OttoBusManager.getBus().register(this);
        getActivity().getContentResolver().registerContentObserver(BooksRecommendationsContract.Recommendations.CONTENT_URI, true,
                bookObserver);
        if (BrandHelper.isTolino()) {
            getActivity().getContentResolver().registerContentObserver(RecommendationsContract.Recommendations.CONTENT_URI, true,
                    musicObserver);
        }
        getActivity().sendBroadcast(new Intent(UIConstants.BROADCAST_RECOMMENDATIONS_INIT));

        // Redraws from the lists kept in memory, even before any loader delivers new rows.
        update(currentlyShownRecentItemIndex);
    }

    @Override
    public void onPause() {
    	getActivity().unregisterReceiver(networkChangeReceiver);
        if (BrandHelper.isTolino()) {
            getActivity().getContentResolver().unregisterContentObserver(musicObserver);
        }
        getActivity().getContentResolver().unregisterContentObserver(bookObserver);
    	OttoBusManager.getBus().unregister(this);
    	super.onPause();
    }

    /**
     * Refreshes only when the content type for the event's index differs from lastDisplayed; for
     * example moving from a "th_" item to an "sd_" item refreshes, while moving between two book
     * items does not. Outside the brand check the type is always BOOK, and allByRecent must be
     * non-null with a valid index here.
     */
    @Subscribe
    public void onRecentUpdateEvent(UpdateRecommendationsEvent updateRecommendationsEvent)
    {
        ContentType type = ContentType.BOOK;
        if (BrandHelper.isTolino() && allByRecent.get(updateRecommendationsEvent.getLastIndex()) != null
                && allByRecent.get(updateRecommendationsEvent.getLastIndex()).getProvider() != null) {
            String itemProvider = allByRecent.get(updateRecommendationsEvent.getLastIndex()).getProvider();
            if (itemProvider.equalsIgnoreCase("ms_") || itemProvider.equalsIgnoreCase("th_")) {
                type = ContentType.BOOK;
            } else if (itemProvider.equalsIgnoreCase("sd_")) {
                type = ContentType.MUSIC;
            }
        }

        if (type != lastDisplayed) {
            update(updateRecommendationsEvent.getLastIndex());
        }

    }

    /**
     * Tries sources in order: under the first brand check a stored preference value (null becomes
     * ""), under the second the argument and then the configured name, for the listed brands the
     * configured name, and otherwise the app name.
     */
    private String getBrandName() {
        String brandName;

        if (BrandHelper.isTolino())
        {
            brandName = ApplicationPreferencesManager.getInstance().getBrandValue();
            if (brandName == null) {
                brandName = "";
            }
        }
        else if (BrandHelper.isThalia_dach() && getArguments() != null && getArguments().getString(BRAND_NAME) != null)
        {
            brandName = getArguments().getString(BRAND_NAME);
        }
        else if (BrandHelper.isThalia_dach() && ApplicationProperties.getInstance() != null && ApplicationProperties.getInstance().getConfigBrandName() != null)
        {
            brandName = ApplicationProperties.getInstance().getConfigBrandName();
        }
        else if (BrandHelper.isEBookDe() || BrandHelper.isBooksCh() || BrandHelper.isBuchDe() || BrandHelper.isBuchCh())
        {
            brandName = ApplicationProperties.getInstance().getConfigBrandName();
        }
        else
        {
            brandName = getString(R.string.app_name);
        }

        return brandName;
    }

    /**
     * Converts content type to recommendation type, taking the provider of music items into account.
     *
     * @param contentType Source content type
     * @param provider Provider prefix of the item, may be null
     * @return The matching recommendation type, or null for unknown content types
     */
    public static RecommendationType getRecommendationTypeForContentType(ContentType contentType, String provider) {
        // Example mappings: MUSIC with "th_" gives BOOK, with "sd_" gives MUSIC, with any other
        // non-null provider gives VIDEO, and with a null provider gives MUSIC. contentType must be
        // non-null, as switching on null throws NullPointerException.
        switch (contentType) {
            case BOOK:
                return RecommendationType.BOOK;
            case AUDIOBOOK:
                return RecommendationType.BOOK;
            case VIDEO:
                return RecommendationType.VIDEO;
            case MUSIC:
                if (provider != null) {
                    if (provider.equalsIgnoreCase("ms_") || provider.equalsIgnoreCase("th_")) {
                        return RecommendationType.BOOK;
                    } else if (provider.equalsIgnoreCase("sd_")) {
                        return RecommendationType.MUSIC;
                    }
                    return RecommendationType.VIDEO;
                } else {
                    return RecommendationType.MUSIC;
                }

            default:
                return null;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle)
    {
        // Queries the whole music recommendations table with no projection, selection or sort
        // order.
        return new CursorLoader(getActivity(), RecommendationsContract.Recommendations.CONTENT_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor)
    {
        // Results arriving while detached are dropped, leaving the music list as it was.
        if (getActivity() == null)
            return;


        // The list is rebuilt from scratch each time and every row is tagged MUSIC; the cursor
        // must have the id, url and imageUrl columns, because getColumnIndex returns -1 for a
        // missing column and getString then fails.
        all7DigitalRecommendations.clear();
        if (cursor != null && cursor.moveToFirst())
        {
            do
            {
                String id = cursor.getString(cursor.getColumnIndex("id"));
                String url = cursor.getString(cursor.getColumnIndex("url"));
                String imegeUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
                RecommendationItem item = new RecommendationItem(id, url, imegeUrl, ContentType.MUSIC);
                all7DigitalRecommendations.add(item);
            } while (cursor.moveToNext());
        }

        // An empty result clears the music list but does not redraw, so covers already shown stay
        // until the next update().
        if (all7DigitalRecommendations.size() > 0)
            update(currentlyShownRecentItemIndex);
    }

    /**
     * Nothing is held from the cursor, so there is nothing to release on reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader)
    {

    }

    /**
     * When connectivity returns it shows the recommendation area in the container fragment,
     * resends the initialisation broadcast and refreshes; on loss it only hides the area. It acts
     * only when the fragment in R.id.container is a RecentActivityContainerFragment.
     */
    private class NetworkChangeReceiver
        extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            boolean hasConnection = NetworkUtils.hasNetworkConnection(context, true);
            Fragment fragment = getFragmentManager().findFragmentById(R.id.container);
            if (fragment instanceof RecentActivityContainerFragment)
            {
                if (hasConnection == true)
                {
                    ((RecentActivityContainerFragment) fragment).switchRecommendationVisibility(true);

                   getActivity().sendBroadcast(new Intent(UIConstants.BROADCAST_RECOMMENDATIONS_INIT));
                    update(currentlyShownRecentItemIndex);
                }
                else
                {
                    ((RecentActivityContainerFragment) fragment).switchRecommendationVisibility(false);

                }
            }

        }
    }

    /**
     * Book loader callbacks: they read the _id, shopUrl and frontCoverUrl columns of the book
     * recommendations table into allBooksRecommendations, tagging each row BOOK. Unlike the music
     * callback there is no activity check, so a detached update() relies on its
     * IllegalStateException catch.
     */
    private class LoadBooksRecommendation
        implements LoaderManager.LoaderCallbacks<Cursor>
    {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args)
        {
            return new CursorLoader(getActivity(), BooksRecommendationsContract.Recommendations.CONTENT_URI, null, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
        {
            allBooksRecommendations.clear();
            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    String id = cursor.getString(cursor.getColumnIndex("_id"));
                    String url = cursor.getString(cursor.getColumnIndex("shopUrl"));
                    String imegeUrl = cursor.getString(cursor.getColumnIndex("frontCoverUrl"));
                    RecommendationItem item = new RecommendationItem(id, url, imegeUrl, ContentType.BOOK);
                    allBooksRecommendations.add(item);
                } while (cursor.moveToNext());
            }

            // As with music, an empty result clears the book list without redrawing.
            if (allBooksRecommendations.size() > 0)
                update(currentlyShownRecentItemIndex);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader)
        {

        }
    }

}
