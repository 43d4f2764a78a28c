/*
 * Hosts the app's main content container and a SlidingMenu side menu, picking the first content
 * fragment from the launch intent's extras and action. onCreate tries the launch cases in a fixed
 * order, where the first match wins. The cases include settings, help, shop deep links, audio
 * fragments loaded by reflection, shelves, or a brand-dependent default. It then builds the action
 * bar and the menu and, when BrandHelper.isTolino() holds, registers a receiver for country
 * chooser results. onResume and onPause form a pair: they subscribe and unsubscribe the Otto
 * buses, three local menu receivers, a connectivity receiver while no brand is stored, and a
 * repeating alarm that re-requests country retrieval. Back presses go through a priority chain,
 * and onResume may also show a three-button rating dialog.
 */
package com.meldalio.tolino.android;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.squareup.otto.Subscribe;
import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.events.HideProgressBarEvent;
import com.meldalio.commons.events.OpenSlidingMenuEvent;
import com.meldalio.commons.events.ShowProgressBarEvent;
import com.meldalio.commons.interfaces.BackHandler;
import com.meldalio.commons.interfaces.BusinessServiceListener;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.MediaType;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.ui.dialog.BaseDialogFactory;
import com.meldalio.commons.ui.fragments.ShopBaseFragment;
import com.meldalio.commons.ui.popup.FirstTimeUsagePopupFactory;
import com.meldalio.tolino.android.fragment.CountryChoosingFragmentThalia;
import com.meldalio.tolino.android.fragment.FTULoginFragment;
import com.meldalio.tolino.android.fragment.GiveFeedbackFragment;
import com.meldalio.tolino.android.fragment.HelpFragment;
import com.meldalio.tolino.android.fragment.PartnerContactFragment;
import com.meldalio.tolino.android.fragment.SettingsAdobeFragment;
import com.meldalio.tolino.android.fragment.SettingsFragment;
import com.meldalio.tolino.android.fragment.SlidingMenuFragment;
import com.meldalio.tolino.android.ui.interfaces.PartnerLoginCallback;
import com.meldalio.tolino.authentication.client.AuthUtils;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.econtent.activities.BookSellersHandshakeActivity;
import com.meldalio.tolino.econtent.fragments.BookShelvesOverviewFragment;
import com.meldalio.tolino.econtent.fragments.BookShopFragment;
import com.meldalio.tolino.econtent.fragments.EBooksShelfFragment;
import com.meldalio.tolino.reader.activities.BaseActivity;
import com.meldalio.tolino.resellerconfig.ResellerConfigHelper;
import com.meldalio.tolino.util.BooksAndAudiobooksShoppingUtils;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.BuildConfigHolder;
import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.InitUtils;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.SharedPrefsHelper;
import com.meldalio.tolino.util.ShelfUtils;
import com.meldalio.tolino.util.TextUtils;
import com.meldalio.tolino.util.UIConstants;
import com.meldalio.tolino.util.UiUtils;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.mesh.DataFacade;

import java.text.MessageFormat;
import java.util.UUID;

/**
 * This Activity is responsible for the side menu
 */
public class NavigationActivity extends BaseActivity implements PartnerLoginCallback {



	/**
	 * Registered in onResume only while no brand value is stored. When a change leaves a
	 * connection available, and reseller config is still missing under isTolino(), it sends a
	 * global BROADCAST_COUNTRY_RETREIVAL broadcast.
	 */
	private class NetworkChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			boolean conn = NetworkUtils.hasNetworkConnection(context,
					true);
			// A lost connection does nothing; only a connection that is present can trigger the
			// country lookup again.
			if (conn) {
				if(BrandHelper.isTolino() && !ResellerConfigHelper.isConfigured()){
					sendBroadcast(new Intent(UIConstants.BROADCAST_COUNTRY_RETREIVAL));
				}
			}
		}
	}



	/**
	 * Listens for BROADCAST_COUNTRY_CHOOSER_FINISH. The INTENT_BRAND_NAME extra carries either a
	 * control value or a brand. EXTRA_FINISH_ACTIVITY closes this activity, and
	 * EXTRA_RETRY_COUNTRY_CHOOSER is ignored so the alarm keeps retrying. Any other value stops
	 * the retry alarm and, if it is non-empty, is saved as the brand preference.
	 */
	private class CountryChooserReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Intents without extras, or without the brand-name extra, are dropped without effect.
			if (intent.getExtras() != null) {
				if (intent.getStringExtra(UIConstants.INTENT_BRAND_NAME) != null) {
					if ( intent.getStringExtra(UIConstants.INTENT_BRAND_NAME).equals(
							UIConstants.EXTRA_FINISH_ACTIVITY)) {
						NavigationActivity.this.finish();
					} else if (!intent.getStringExtra(UIConstants.INTENT_BRAND_NAME).equals(
							UIConstants.EXTRA_RETRY_COUNTRY_CHOOSER)){
						// The alarm is stopped before the value is checked, so an empty brand
						// string also ends the periodic retrieval broadcasts.
						unregisterAlarmBroadcast();
						String brandName = intent.getStringExtra(UIConstants.INTENT_BRAND_NAME);
						// An empty name leaves the stored brand unset, so the next onResume still
						// registers the connectivity receiver.
						if (brandName != null && brandName.length() > 0) {
							ApplicationPreferencesManager.getInstance()
							.setBrandPreferenceValue(brandName);
						}
					}
				}
			}

		}
	}
	/**
	 * onBackPressed finishes the activity when a fragment with this tag is found in the fragment
	 * manager.
	 */
	public static final String RECENT_FRAGMENT = "recent";

	/**
	 * Non-null only while registered. onPause and onActivityResult unregister it and reset it to
	 * null, and onResume creates a new one only when it is null, which keeps it from being
	 * registered twice.
	 */
	NetworkChangeReceiver networkChangeReceiverForCountrySelection;
	CountryChooserReceiver countryChooserReceiver;
	/**
	 * Local broadcast actions; onResume registers the open, close and toggle receivers under these
	 * filters and onPause removes them.
	 */
	private static final String CLOSE_SLIDING_MENU_EVENT = "close_sliding_menu_event";

	public static final String EXIT_APP_ON_BACK = "EXIT_APP_ON_BACK";
	private static final String OPEN_SLIDING_MENU_EVENT = "open_sliding_menu_event";
	private static final String TOGGLE_SLIDING_MENU_EVENT = "toggle_sliding_menu_event";
	/**
	 * For the launch extras, key and expected value are the same string: onCreate tests
	 * getString(KEY).equals(KEY). The matching *_DEEP_LINK keys carry the raw search term.
	 */
	public static final String LAUNCH_AUDIOBOOKS_SHOP_ARGUMENT = "launch_audiobooks_shop_argument";
	public static final String LAUNCH_BOOKS_ALL_CONTENT_SHELF = "launch_books_all_content_shelf";

	/**
	 * Full screen width from the top edge, with height equal to action bar height plus coverflow
	 * top padding; filled by initActionBarRect.
	 */
	private Rect actionBarRect;
	/**
	 * Created anew by integrateSlidingMenuAndActionBar on every onCreate. The menu receivers, the
	 * Otto handler and onBackPressed dereference it, and they all run after onCreate.
	 */
	public SlidingMenu slidingMenu;
	public static final int REQUEST_CODE_APP_SETUP = 123;
	private Fragment slideMenuFragment;
	public static final String LAUNCH_BOOKS_SHOP_DEEP_LINK = "launch_books_shop_deep_link";
	public static final String LAUNCH_AUDIOBOOKS_SHOP_DEEP_LINK = "launch_audiobooks_shop_deep_link";
	public static final String LAUNCH_BOOKS_SHOP_ARGUMENT = "launch_books_shop_argument";


	/**
	 * Tag shared by the shelves overview and the all-content shelf fragment.
	 */
	public static final String BOOKS_SHELVES_OVERVIEW_FRAGMENT = "booksShelvesOverviewFragment";

	/**
	 * These three are set together in registerAlarmBroadcast and torn down together in
	 * unregisterAlarmBroadcast, which swallows the exceptions thrown when they are still null or
	 * already unregistered.
	 */
	AlarmManager alarmManager;
	PendingIntent pendingIntent;
	BroadcastReceiver alarmReceiver;

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}



	/**
	 * Flips the menu whatever its current state, unlike the open and close receivers, which check
	 * it first.
	 */
	private BroadcastReceiver onToggleSlidingMenu = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			slidingMenu.toggle();
		}
	};

	private BroadcastReceiver onOpenSlidingMenuEvent = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			openSlidingMenu();
		}
	};

	/**
	 * Goes through closeSlidingMenu, so a close can be skipped once when
	 * SlidingMenuFragment.closeSideMenu is false.
	 */
	private BroadcastReceiver onCloseSlidingMenuEvent = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			closeSlidingMenu();
		}
	};

	/**
	 * The branch checks run in order and the first match wins. For example, an intent with the
	 * EXTRA_SETTINGS_FRAGMENT extra and the BOOKS_APPLICATION action opens settings, not the
	 * shelves overview. Menu, action bar and receiver setup run on every creation, including after
	 * a restore.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation);
		// Sets up TokenManager before any fragment or checkRatingLayer uses
		// TokenManager.getInstance().
		TokenManager.init(getApplicationContext());
		TokenManager.init(getApplicationContext());

		/* only create the fragment, if activity is newly created */
		if (savedInstanceState == null ) {
			// Hidden while the first fragment is placed; integrateSlidingMenuAndActionBar shows it
			// again later in this method and hides it only for its first-use states.
			getActionBar().hide();
			Bundle extrasBundle = getIntent().getExtras();
			if (extrasBundle != null) {
				// Each flag extra must hold exactly its own key string; any other value falls
				// through to the later branches.
				if (extrasBundle.getString(UIConstants.EXTRA_ADOBE_FRAGMENT) != null && extrasBundle.getString(UIConstants.EXTRA_ADOBE_FRAGMENT).equals(UIConstants.EXTRA_ADOBE_FRAGMENT)) {
					SettingsAdobeFragment settingsAdobeFragment = new SettingsAdobeFragment();
					settingsAdobeFragment.setArguments(extrasBundle);
					FragmentUtils.replaceFragment(getFragmentManager(), R.id.container, settingsAdobeFragment, false);
				} else if (extrasBundle.getString(UIConstants.EXTRA_HELP_FRAGMENT) != null && extrasBundle.getString(UIConstants.EXTRA_HELP_FRAGMENT).equals(UIConstants.EXTRA_HELP_FRAGMENT)) {
					Fragment newFragment;
					if (BrandHelper.isTolino()) {
						newFragment = new HelpFragment();
					} else {
						newFragment = new PartnerContactFragment();
					}
					FragmentUtils.replaceFragment(getFragmentManager(), R.id.container, newFragment, false);
				} else if (extrasBundle.getString(UIConstants.EXTRA_SETTINGS_FRAGMENT) != null && extrasBundle.getString(UIConstants.EXTRA_SETTINGS_FRAGMENT).equals(UIConstants.EXTRA_SETTINGS_FRAGMENT)) {
					FragmentUtils.replaceFragment(getFragmentManager(), R.id.container, new SettingsFragment(), false);
				} else if (getIntent().getAction().equals(UIConstants.BOOKS_APPLICATION) && extrasBundle.getBoolean(UIConstants.LAUNCH_BOOK_SHOP)) {
					Fragment shop = new BookShopFragment();
					// The deep link and the SHOPS opened-from marker are added to the launch
					// bundle itself, which then becomes the fragment's arguments, so every other
					// launch extra reaches the shop too.
					extrasBundle.putString(UIConstants.EXTRA_SHOP_DEEP_LINK, getIntent().getStringExtra(UIConstants.EXTRA_SHOP_DEEP_LINK));
					extrasBundle.putString(UIConstants.EXTRA_FRAGMENT_OPENED_FROM, ShopBaseFragment.ShopOpenedFrom.SHOPS.name());
					shop.setArguments(extrasBundle);
					FragmentUtils.replaceFragment(getFragmentManager(), R.id.container, shop, false);
				} else if (getIntent().getAction().equals("com.meldalio.tolino.audio.AUDIO_DETAIL_PAGE_" + BuildConfigHolder.BRANDING)) {
					startAudioDetailFragmentThroughReflection(extrasBundle);
				} else if (getIntent().getAction().equals("com.meldalio.tolino.audio.AUDIO_LIBRARY_" + BuildConfigHolder.BRANDING)) {
					startAudioLibraryFragmentThroughReflection(extrasBundle);
				} else if (UIConstants.INTENT_DEVICE_MANAGEMENT.equals(extrasBundle.getString(UIConstants.INTENT_WHERE_TO_GO_TO_DEVICE_MANAGEMENT))) {
					Intent toBeStarted = new Intent(this, BookSellersHandshakeActivity.class);
					toBeStarted.putExtra(UIConstants.INTENT_WHERE_TO_GO_TO_DEVICE_MANAGEMENT, UIConstants.INTENT_DEVICE_MANAGEMENT);
					startActivity(toBeStarted);
					overridePendingTransition(R.anim.right_slide_in_mediumanimtime, R.anim.left_slide_out_mediumanimtime);
					finish();
				} else if (UIConstants.INTENT_LIBRARY_HANDSHAKE.equals(extrasBundle.getString(UIConstants.INTENT_WHERE_TO_GO_TO_DEVICE_MANAGEMENT))) {
					Intent toBeStarted = new Intent(this, BookSellersHandshakeActivity.class);
					toBeStarted.putExtra(UIConstants.INTENT_WHERE_TO_GO_TO_DEVICE_MANAGEMENT, UIConstants.INTENT_LIBRARY_HANDSHAKE);
					startActivity(toBeStarted);
					overridePendingTransition(R.anim.right_slide_in_mediumanimtime, R.anim.left_slide_out_mediumanimtime);
					finish();
				} else if (getIntent().getAction().equals("com.meldalio.tolino.books.START_SHOP_" + BuildConfigHolder.BRANDING)) {
					Fragment shop = new BookShopFragment();
					String shopUrl;
					if (BrandHelper.isTolino()) {
						shopUrl= ApplicationProperties.getInstance().getConfigUrlShopStartPage() + getIntent().getStringExtra("url");
					} else {
						shopUrl= ApplicationProperties.getInstance().getUrlShopRecommendationBase() + getIntent().getStringExtra("url");
					}
					// Every double slash outside the scheme is collapsed, e.g. a base ending in "/"
					// joined to a path starting with "/" yields a single slash.
					shopUrl = shopUrl.replaceAll("(?<!:)//", "/");
					extrasBundle.putString(UIConstants.EXTRA_SHOP_DEEP_LINK,  shopUrl);
					shop.setArguments(extrasBundle);

					FragmentUtils.replaceFragment(getFragmentManager(), R.id.container, shop, false);
				} else if (extrasBundle != null && (extrasBundle.getString(LAUNCH_BOOKS_SHOP_ARGUMENT) != null && extrasBundle.getString(LAUNCH_BOOKS_SHOP_ARGUMENT).equals(LAUNCH_BOOKS_SHOP_ARGUMENT))) {
					Bundle args = new Bundle();
					String deepLink = buildBooksSearchUrl(extrasBundle);
					Fragment bookShop = new BookShopFragment();
					args.putString(UIConstants.EXTRA_SHOP_DEEP_LINK, deepLink);
					bookShop.setArguments(args);
					FragmentUtils.replaceFragment(getFragmentManager(), R.id.container, bookShop, true);

				} else if (extrasBundle != null && (extrasBundle.getString(LAUNCH_AUDIOBOOKS_SHOP_ARGUMENT)!= null && extrasBundle.getString(LAUNCH_AUDIOBOOKS_SHOP_ARGUMENT).equals(LAUNCH_AUDIOBOOKS_SHOP_ARGUMENT))) {
					Bundle args = new Bundle();
					String deepLink = buildAudiobooksSearchUrl(extrasBundle);
					Fragment audioBooksShopFragment = null;
					// The audiobook shop class is loaded by name. If loading or instantiation
					// fails, the error is logged and no fragment is placed, which leaves the
					// container as it was.
					try {
						Class<?> audiobookShopFragmentClass = Class.forName("de.meldalio.tolino.audio.ui.fragment.AudiobookShopFragment");
						audioBooksShopFragment = (Fragment) audiobookShopFragmentClass.newInstance();
					} catch (Exception e) {
						Logger.e(e);
					}
					args.putString(UIConstants.EXTRA_SHOP_DEEP_LINK, deepLink);
					if (audioBooksShopFragment != null) {
						audioBooksShopFragment.setArguments(args);
						FragmentUtils.replaceFragment(getFragmentManager(), R.id.container, audioBooksShopFragment, true);
					}
				} else if (extrasBundle.getString(LAUNCH_BOOKS_ALL_CONTENT_SHELF) != null && extrasBundle.getString(LAUNCH_BOOKS_ALL_CONTENT_SHELF).equals(LAUNCH_BOOKS_ALL_CONTENT_SHELF)) {
					// Opens a shelf of type ALL_READ_MEDIA instead of the overview.
					startAllContenttCollection();
				} else if (getIntent().getAction().equals(UIConstants.BOOKS_APPLICATION)) {
					// The BOOKS_APPLICATION action with none of the earlier extras leads to the
					// books shelves overview.
					startBooksCollectionOverview();
				}

				else {
					// Extras that match no case, and intents with no extras, both end in the
					// brand-dependent default.
					startApplicationFragment();
				}
			} else {
				startApplicationFragment();
			}
		}
		integrateSlidingMenuAndActionBar();
		initActionBarRect();
		// Registered under this brand check, and onDestroy unregisters under the same check, so
		// the two conditions must stay in step.
		if(BrandHelper.isTolino()){
			countryChooserReceiver = new CountryChooserReceiver();
			IntentFilter countryChooserIF = new IntentFilter(
					UIConstants.BROADCAST_COUNTRY_CHOOSER_FINISH);
			registerReceiver(countryChooserReceiver, countryChooserIF);
		}
	}

	/**
	 * Encodes the audiobook search term and puts it into the brand's search URL template. A
	 * template holding {0} is filled by MessageFormat, for example ".../search/{0}/list" with term
	 * "abc" gives ".../search/abc/list". Otherwise the term is appended, so ".../search?q=" gives
	 * ".../search?q=abc". MessageFormat treats apostrophes in a template as quote marks.
	 */
	private String buildAudiobooksSearchUrl(final Bundle extrasBundle) {
		String deepLink;
		String encodedSearchTerm = TextUtils.encodeString(extrasBundle.getString(LAUNCH_AUDIOBOOKS_SHOP_DEEP_LINK));
		String searchUrl;
		if (BrandHelper.isTolino()) {
			searchUrl = BooksAndAudiobooksShoppingUtils.getAudiobooksSearchUrl();
		} else {
			searchUrl = ApplicationProperties.getInstance().getConfigUrlShopAudioSearch();
		}
		if (searchUrl.contains("{0}")) {
			deepLink = MessageFormat.format(searchUrl, encodedSearchTerm);
		} else {
			deepLink = searchUrl + encodedSearchTerm;
		}
		return deepLink;
	}

	/**
	 * Same template rule as buildAudiobooksSearchUrl, but it takes the books search URL and the
	 * LAUNCH_BOOKS_SHOP_DEEP_LINK term.
	 */
	private String buildBooksSearchUrl(final Bundle extrasBundle) {
		String deepLink;
		String searchUrl;
		String encodedSearchTerm = TextUtils.encodeString(extrasBundle.getString(LAUNCH_BOOKS_SHOP_DEEP_LINK));
		if (BrandHelper.isTolino()) {
			searchUrl = BooksAndAudiobooksShoppingUtils.getBooksSearchUrl();
		} else {
			searchUrl = ApplicationProperties.getInstance().getConfigUrlShopEBookSearch();
		}
		if (searchUrl.contains("{0}")) {
			deepLink = MessageFormat.format(searchUrl, encodedSearchTerm);
		} else {
			deepLink = searchUrl + encodedSearchTerm;
		}
		return deepLink;
	}

	/**
	 * Builds a throwaway ALL_READ_MEDIA shelf whose id is a new random UUID on each call, so the
	 * id is not stable across launches. Edit mode is off and the fragment is tagged
	 * BOOKS_SHELVES_OVERVIEW_FRAGMENT.
	 */
	private void startAllContenttCollection() {
		Fragment booksFragment = new EBooksShelfFragment();
		Bundle args = new Bundle();
		String shelfName = getString(R.string.default_books_shelf_name_all_read_media);
		String id = UUID.randomUUID().toString();
		Shelf allContentShelf = new Shelf(id, shelfName, Shelf.ShelfType.ALL_READ_MEDIA);
		args.putParcelable(ShelfUtils.SHELF, allContentShelf);
		args.putString(ShelfUtils.SHELF_NAME, shelfName);
		args.putBoolean(ShelfUtils.IS_SHELF_IN_EDIT_MODE, Boolean.FALSE);
		booksFragment.setArguments(args);
		FragmentUtils.replaceFragment(getFragmentManager(), R.id.container, booksFragment,
				BOOKS_SHELVES_OVERVIEW_FRAGMENT);
	}

	/**
	 * Loads the audio library fragment by name and passes the whole launch bundle as its
	 * arguments. Failures are printed and the container is left unchanged.
	 */
	private void startAudioLibraryFragmentThroughReflection(final Bundle bundle) {
		try {
			Class<?> musicShelvesOverviewFragmentClass = Class.forName("de.meldalio.tolino.audio.ui.fragment.MusicShelvesOverviewFragment");
			Fragment fragment = (Fragment) musicShelvesOverviewFragmentClass.newInstance();
			fragment.setArguments(bundle);
			FragmentUtils.replaceFragment(this.getFragmentManager(),
					R.id.container, fragment, true);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Reacts to RESULT_OK from any request code. A non-empty brand is saved and the connectivity
	 * receiver is removed, and once a brand is stored onResume stops re-registering it. An
	 * unregister error is only logged, and finally clears the field in every case.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			String brandName = data.getStringExtra(UIConstants.INTENT_BRAND_NAME);
			if (brandName != null && brandName.length() > 0) {
				ApplicationPreferencesManager.getInstance()
				.setBrandPreferenceValue(brandName);
				try {
					if (networkChangeReceiverForCountrySelection != null) {
						unregisterReceiver(networkChangeReceiverForCountrySelection);
					}
				} catch (Exception unregisterReceiverIgnore) {
					Log.d(NavigationActivity.class.getSimpleName(), " unregisterReceiverIgnore="
							+ unregisterReceiverIgnore);
				}
				finally {
					networkChangeReceiverForCountrySelection = null;
				}

			}
		}

	}

	/**
	 * Shows the shelves overview filtered to MediaType.BOOKS, tagged so onCreate's other shelf
	 * paths and back handling share one tag.
	 */
	private void startBooksCollectionOverview() {
		Fragment booksFragment = new BookShelvesOverviewFragment();
		Bundle args = new Bundle();
		args.putSerializable(UiUtils.INTENT_EXTRA, MediaType.BOOKS);
		booksFragment.setArguments(args);
		FragmentUtils.replaceFragment(this.getFragmentManager(),
				R.id.container, booksFragment, BOOKS_SHELVES_OVERVIEW_FRAGMENT);
	}

	/**
	 * Default first screen, chosen in this order: the country chooser when isThalia_dach() holds
	 * and no country is selected; the books overview under isTolino(); otherwise a one-time login
	 * screen, or the recents fragment.
	 */
	private void startApplicationFragment() {


		if(BrandHelper.isThalia_dach() && ApplicationPreferencesManager.getInstance().getPrefCountrySelection().equalsIgnoreCase(ApplicationPreferencesManager.PREFS_COUNTY_SELECTION_UNDEFINED)){
			FragmentUtils.replaceFragment(this.getFragmentManager(),
					R.id.container, new CountryChoosingFragmentThalia());
		}else if(BrandHelper.isTolino() ){
			startBooksCollectionOverview();
		} else{
			if(ApplicationPreferencesManager.getInstance().getPrefShowFTULogin()){
				FragmentUtils.replaceFragment(this.getFragmentManager(),
						R.id.container, new FTULoginFragment());
				// The flag is cleared right after the login fragment is placed, so it shows on one
				// launch only and later launches go to recents.
				ApplicationPreferencesManager.getInstance().setPrefShowFTULogin(false);
			}else{
				startRecentsFragmentThroughReflection();
			}
		}
	}

	/**
	 * Loads the recents container by name, passes the configured brand name, and tags it
	 * RECENTS_APPLICATION, the tag onBackPressed looks for to finish. Exceptions other than the
	 * two listed, such as InstantiationException, are dropped without output.
	 */
	public void startRecentsFragmentThroughReflection() {
		try {
			Class<?> entryClassObject = Class
					.forName("com.meldalio.tolino.recents.fragments.RecentActivityContainerFragment");
			Fragment recentContainer = (Fragment) entryClassObject
					.newInstance();
			Bundle args = new Bundle();
			args.putString(UIConstants.BRAND_NAME,
					ApplicationProperties.getInstance().getConfigBrandName());
			recentContainer.setArguments(args);
			FragmentUtils.replaceFragment(this.getFragmentManager(),
					R.id.container, recentContainer, false,
					UIConstants.RECENTS_APPLICATION);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Exception e) {

		}

	}

	@Override
	protected void onProgressDialogCancel() {
		super.onProgressDialogCancel();
	}

	/**
	 * Releases the orientation lock taken in showProgressBar by returning to sensor orientation.
	 * Bus events arrive only between onResume and onPause, while this activity is registered.
	 */
	@Subscribe
	public void hideProgressBar(final HideProgressBarEvent event) {
		hideProgressDialog();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	@Subscribe
	public void openSlidingMenu(final OpenSlidingMenuEvent event) {
		openSlidingMenu();
	}
	/**
	 * Locks orientation before the dialog is shown; whether the dialog can be cancelled comes from
	 * the event.
	 */
	@Subscribe
	public void showProgressBar(final ShowProgressBarEvent event) {
		lockScreenOrientation();
		showProgressDialog(true, event.isCancelable());
	}

	/**
	 * Undoes onResume's registrations. The network receiver and the alarm teardown share one try
	 * block, so an exception from the first skips the second in that call, and finally clears the
	 * receiver field either way.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		OttoBusManager.getProgressDialogBus().unregister(this);
		OttoBusManager.getOpenSlidingMenuBus().unregister(this);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(onOpenSlidingMenuEvent);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(onCloseSlidingMenuEvent);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(onToggleSlidingMenu);
		try {
			if (networkChangeReceiverForCountrySelection != null) {
				unregisterReceiver(networkChangeReceiverForCountrySelection);
			}
			if(BrandHelper.isTolino()){
				unregisterAlarmBroadcast();
			}
		} catch (Exception eunregisterReceiverIgnore) {
			Logger.d("eunregisterReceiverIgnore"+eunregisterReceiverIgnore.getMessage());
		}
		finally {
			networkChangeReceiverForCountrySelection = null;
		}
	}

	/**
	 * Registers the buses and local receivers, arms the country alarm when a country selection or
	 * reseller config is missing under isTolino(), and adds the connectivity receiver while the
	 * brand is empty. It then runs the rating check.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		OttoBusManager.getProgressDialogBus().register(this);
		OttoBusManager.getOpenSlidingMenuBus().register(this);
		LocalBroadcastManager.getInstance(this).registerReceiver(onOpenSlidingMenuEvent, new IntentFilter(OPEN_SLIDING_MENU_EVENT));
		LocalBroadcastManager.getInstance(this).registerReceiver(onCloseSlidingMenuEvent, new IntentFilter(CLOSE_SLIDING_MENU_EVENT));
		LocalBroadcastManager.getInstance(this).registerReceiver(onToggleSlidingMenu, new IntentFilter(TOGGLE_SLIDING_MENU_EVENT));

		// Each resume creates a new alarm receiver and re-arms the alarm; the teardown in onPause
		// keeps receivers from piling up.
		if(BrandHelper.isTolino()
				&& (ApplicationPreferencesManager.getInstance().getPrefCountrySelection()==null || !ResellerConfigHelper.isConfigured())){
			registerAlarmBroadcast();
		}

		String brandName = ApplicationPreferencesManager.getInstance().getBrandValue();
		if (brandName == null || brandName.length() == 0) {
			IntentFilter internetIF = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			if (networkChangeReceiverForCountrySelection == null) {
				networkChangeReceiverForCountrySelection = new NetworkChangeReceiver();
				registerReceiver(networkChangeReceiverForCountrySelection, internetIF);
			}
		}

		checkRatingLayer();

	}


	/**
	 * Does nothing if the menu is already showing; when it opens the menu it also hides every
	 * first-time-usage popup.
	 */
	public void openSlidingMenu() {
		if (!slidingMenu.isMenuShowing()) {
			slidingMenu.toggle();
			FirstTimeUsagePopupFactory.hideAll();
		}
	}

	/**
	 * SlidingMenuFragment.closeSideMenu is a shared static flag. While it is false one close
	 * request is skipped, and the flag is then reset to true so the next request closes. The
	 * mini-player pref is cleared on every call, open menu or not.
	 */
	public void closeSlidingMenu() {
		if (slidingMenu.isMenuShowing() && SlidingMenuFragment.closeSideMenu) {
			slidingMenu.toggle();
		}
		SlidingMenuFragment.closeSideMenu = true;
		SharedPrefsHelper.setShowMimiPlayerFtuAfterGlobalSearch(this, false);

	}


	/**
	 * Sets up a custom-view action bar and attaches the SlidingMenu to the whole window, with
	 * margin touch mode. SlidingMenuFragment is committed into R.id.menu_frame. In onCreate this
	 * runs after startApplicationFragment, which clears the FTU login flag when it shows the login
	 * fragment.
	 */
	public void integrateSlidingMenuAndActionBar() {

		ActionBar actionBar = getActionBar();
		actionBar.show();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);

		slidingMenu = new SlidingMenu(this);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		slidingMenu.setBehindOffsetRes(R.dimen.side_menu__right_offset);
		slidingMenu.setMenu(R.layout.menu_frame);
		slideMenuFragment = new SlidingMenuFragment();
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.menu_frame, this.slideMenuFragment);

		fragmentTransaction.commit();

		// The action bar stays hidden while a country is still undefined under isTolino(), or
		// while the FTU login flag is set.
		if ((ApplicationPreferencesManager.getInstance().getPrefCountrySelection().equalsIgnoreCase(ApplicationPreferencesManager.PREFS_COUNTY_SELECTION_UNDEFINED) && BrandHelper.isTolino())
				|| ApplicationPreferencesManager.getInstance().getPrefShowFTULogin()) {
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

			actionBar.hide();

		}
	}

	/**
	 * Back is handled in priority order: close an open menu, pop a visible top menu, finish when a
	 * recents fragment is present, let a BackHandler fragment consume it, then treat an empty back
	 * stack specially, and otherwise pop.
	 */
	@Override
	public void onBackPressed() {
		Fragment currentFragment = getFragmentManager().findFragmentById(R.id.container);
		Fragment topMenuFragment = getFragmentManager().findFragmentByTag(
				TOP_MENU_TAG);
		if (this.slidingMenu.isMenuShowing()) {
			slidingMenu.toggle();
		} else if (topMenuFragment != null && topMenuFragment.isVisible()) {
			// The top menu was added to the back stack, so popping its entry removes it.
			getFragmentManager().popBackStack();
		}
		else if (getFragmentManager().findFragmentByTag(RECENT_FRAGMENT) != null) {
			finish();
		} else if (getFragmentManager().findFragmentByTag(
				UIConstants.RECENTS_APPLICATION) != null) {
			finish();
		} else if(currentFragment != null && currentFragment instanceof BackHandler && ((BackHandler)currentFragment).onBackPressed()){

		} else if (getFragmentManager().getBackStackEntryCount() == 0) {
			if (BrandHelper.isTolino()) {
				// With an empty back stack under isTolino(), the recents app's launch intent is
				// started with CLEAR_TOP. When the package has no launch intent nothing starts,
				// yet the activity still finishes.
				Intent recentActivitiesIntent = getPackageManager().getLaunchIntentForPackage(InitUtils.RECENTS_PACKAGE);
				if (recentActivitiesIntent != null) {
					recentActivitiesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(recentActivitiesIntent);
					overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_right);

				}
				finish();

			} else {
				startRecentsFragmentThroughReflection();
			}
		} else {
			getFragmentManager().popBackStack();
		}

	}


	/**
	 * Both partner login callbacks ignore the event; nothing in this activity reacts to partner
	 * login state.
	 */
	@Override
	public void partnerLoggedIn(MediaType mediaType) {
	}

	@Override
	public void partnerLoggedOut(MediaType mediaType) {
	}


	/**
	 * getDimension already returns pixels, and each value is truncated on its own. For example,
	 * width 1080, action bar 144.7 px and padding 24.5 px give Rect(0, 0, 1080, 168).
	 */
	private void initActionBarRect() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int screenWidht = size.x;
		int rectHeight = (int) getResources().getDimension(
				R.dimen.actionbar_height)
				+ (int) getResources().getDimension(
						R.dimen.main_coverflow_padding_top);
		actionBarRect = new Rect(0, 0, screenWidht, rectHeight);
	}

	/**
	 * A receiver for the "alarmBroadCast" action relays each alarm as BROADCAST_COUNTRY_RETREIVAL.
	 * The first alarm fires one INTERVAL_TO_RETRY_COUNTRYCHOOSER from now and then repeats
	 * inexactly. RTC alarms do not wake a sleeping device.
	 */
	private void registerAlarmBroadcast(){
		alarmReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				context.sendBroadcast(new Intent(UIConstants.BROADCAST_COUNTRY_RETREIVAL));
			}
		};
		registerReceiver(alarmReceiver, new IntentFilter("alarmBroadCast"));
		// Uses the same action string as the filter above, so the alarm reaches this receiver;
		// unregisterAlarmBroadcast cancels using this PendingIntent.
		pendingIntent = PendingIntent.getBroadcast( this, 0, new Intent("alarmBroadCast"), 0 );
		alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		alarmManager.setInexactRepeating(AlarmManager.RTC,System.currentTimeMillis()+UIConstants.INTERVAL_TO_RETRY_COUNTRYCHOOSER, UIConstants.INTERVAL_TO_RETRY_COUNTRYCHOOSER, pendingIntent);
	}

	@Override
	protected void onDestroy() {
		// Matches the brand condition under which onCreate registered countryChooserReceiver.
		if(BrandHelper.isTolino()){
			unregisterReceiver(countryChooserReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Called from onPause and from CountryChooserReceiver. The alarm is cancelled before the
	 * receiver is removed. Errors, such as null fields before the first registration or a receiver
	 * already removed, are ignored.
	 */
	private void unregisterAlarmBroadcast(){
		try {
			alarmManager.cancel(pendingIntent);
			unregisterReceiver(alarmReceiver);
		} catch (Exception ignore) {}
	}

	/**
	 * Loads the audio detail fragment by name with the launch bundle as its arguments; on failure
	 * the error is logged and the container is left unchanged.
	 */
	public void startAudioDetailFragmentThroughReflection(final Bundle bundle) {
		try {
			Class<?> audioDetailPageFragmentClass = Class.forName("de.meldalio.tolino.audio.ui.fragment.AudioDetailPageFragment");
			Fragment fragment = (Fragment) audioDetailPageFragmentClass.newInstance();
			fragment.setArguments(bundle);
			FragmentUtils.replaceFragment(this.getFragmentManager(),
					R.id.container, fragment, true);
		} catch (ClassNotFoundException e) {
			Logger.e(e);
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	/**
	 * On success it records that client config was retrieved, so later rating checks stop
	 * requesting it. A failure leaves the flag false, so the next check requests again.
	 */
	private class ClientConfigRetrievedListener implements BusinessServiceListener {
		@Override
		public void onCallFinished() {
			ApplicationPreferencesManager.getInstance().setClientConfigRetrieved(true);
		}

		@Override
		public void onCallFailed(final Throwable fail) {

		}
	}


	/**
	 * The 95%-read trigger is cleared before the account check, so it is used up even when no
	 * account exists. With an account, the dialog shows if rating is active and either no deferral
	 * was stored (-1) or the interval has passed. For example, previousTimeRate 1,000,000 and
	 * interval 86,400,000 show it from 87,400,000 ms on.
	 */
	public void checkRatingLayer() {
		// Checking if contact mail is set and if the current book is 95% read
		if (!android.text.TextUtils.isEmpty(ApplicationProperties.getInstance().getConfigContactEmail()) && ApplicationPreferencesManager.getInstance().is95PercentOfBookRead()) {
			ApplicationPreferencesManager.getInstance().set95PercentOfBookRead(false);
			if (AuthUtils.hasAccount(getApplicationContext())) {
				// The user account exists

				if (!ApplicationPreferencesManager.getInstance().isClientConfigRetrieved()) {
					// The listener only sets the retrieved flag; it does not run this rating check
					// again.
					DataFacade.getClientConfig(new ClientConfigRetrievedListener(), TokenManager.getInstance());
				}

				// Read once into finals, so the button handlers below act on the values as they
				// were when the dialog was built.
				final boolean isRatingActive = ApplicationPreferencesManager.getInstance().getRatingLayerActive();
				final int retryCount = ApplicationPreferencesManager.getInstance().getRetryCount();
				final long retryInterval = ApplicationPreferencesManager.getInstance().getRetryInterval();
				final long previousTimeRate = ApplicationPreferencesManager.getInstance().getPreviousTimeRate();
				// Checking if the rating layer is enabled
				if (isRatingActive) {
 					// Checking if we had a previous request from the user to ask later (stored the time of the request in previousTimeRate)
					if (previousTimeRate == -1 || System.currentTimeMillis() >= previousTimeRate + retryInterval) {
						// The dialog cannot be cancelled and ignores outside touches, so one of
						// its three buttons must close it.
						Dialog rateDialog = BaseDialogFactory.createThreeButtonDialog(
								this,
								String.format(getResources().getString(R.string.dialog_rate_layer_title), getResources().getString(R.string.app_name)),
								String.format(getResources().getString(R.string.dialog_rate_layer_message), getResources().getString(R.string.app_name)),
								null, null,
								getString(R.string.dialog_rate_layer_no_thanks_button_text),
								getString(R.string.dialog_rate_layer_remind_me_later_button_text),
								String.format(getString(R.string.dialog_rate_layer_rate_app_button_text), getResources().getString(R.string.app_name)),
								new DialogInterface.OnClickListener() { // Negative button "No thanks"
									@Override
									public void onClick(final DialogInterface dialog, final int which) {
										// Turns the rating layer off for good and sends feedback
										// value 2.
										ApplicationPreferencesManager.getInstance().setRatingLayerActive(false);
										DataFacade.putRatingFeedback(2, new RateFeedbackListener(), TokenManager.getInstance());
										dialog.dismiss();
									}
								},
								new DialogInterface.OnClickListener() { // Neutral button "Remind me later"
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Each deferral lowers the count. For example, count 2
										// goes to 1, then 0, and the next deferral turns the layer
										// off instead, so a count of n allows n deferrals before
										// the (n+1)th disables it.
										if (retryCount != 0) {
											ApplicationPreferencesManager.getInstance().setRetryCount(retryCount - 1);
										} else {
											// The retry count is 0, so the rating layer gets disabled
											ApplicationPreferencesManager.getInstance().setRatingLayerActive(false);
										}
										// Storing the current time in previousTimeRate field in order to use later
										ApplicationPreferencesManager.getInstance().setClientConfigPreviousTimeRate(System.currentTimeMillis());
										// Sends feedback value 1 after the deferral time is
										// stored.
										DataFacade.putRatingFeedback(1, new RateFeedbackListener(), TokenManager.getInstance());
										dialog.dismiss();
									}
								},
								new DialogInterface.OnClickListener() { // Positive button "Rate app"
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Opens the feedback screen without changing any rating
										// preference, so the dialog can appear again on a later
										// 95%-read trigger once the time check passes.
										FragmentUtils.replaceFragment(getFragmentManager(), R.id.container, new GiveFeedbackFragment(), false);
										dialog.dismiss();
									}
								},
								true, false, false, null);
						rateDialog.setCanceledOnTouchOutside(false);
						rateDialog.setCancelable(false);
						rateDialog.show();
					}
				}
			}
		}
	}


	/**
	 * Both results of the rating feedback calls are ignored.
	 */
	private class RateFeedbackListener implements BusinessServiceListener {
		@Override
		public void onCallFinished() {

		}

		@Override
		public void onCallFailed(final Throwable fail) {

		}
	}

}
