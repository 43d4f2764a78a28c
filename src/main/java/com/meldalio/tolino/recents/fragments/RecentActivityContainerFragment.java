/*
 * Hosts the home screen of recent activity. It inflates a placeholder stub and loads the
 * recent-activities provider, newest first, through a CursorLoader. Each row becomes a
 * RecentViewedItem, with its progress kept in a parallel list. The stub is then replaced by either
 * a first-time-usage layout or a container holding a RecentActivityFragment and a
 * RecommendationFragment. The viewStub field is shared state: whichever of inflateLastRecentLayout
 * or makeFirstTimeUsageVisible runs first consumes it and sets it to null, so the other does
 * nothing. onActivityCreated must run before onResume, because it creates the handler and
 * menuButton that onResume uses.
 */
package com.meldalio.tolino.recents.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.content_provider.RecentActivitiesContract;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.interfaces.Navigable;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.ContentType;
import com.meldalio.commons.model.MediaType;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.commons.ui.popup.FirstTimeUsagePopupFactory;
import com.meldalio.tolino.recents.business.beans.RecentViewedItem;
import com.meldalio.tolino.recents.lib.R;
import com.meldalio.tolino.recents.ui.events.UpdateStatisticsEvent;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.SharedPrefsHelper;
import com.meldalio.tolino.util.UIConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecentActivityContainerFragment extends Fragment implements Navigable, LoaderManager.LoaderCallbacks<Cursor> {

	public static final String RECENT_FRAGMENT = "recent";

	/**
	 * Argument keys under which the item list and the progress list are passed to both child
	 * fragments.
	 */
	public static final String ALL_BY_RECENT = "all_by_recent";
	public static final String ALL_PROGRESS = "all_progress";
	/**
	 * Package and service class pairs started by startInitializationServices; for books, the app's
	 * own package name is used with the service class.
	 */
	private static final String VIDEO_PACKAGE = "de.meldalio.tolino.video";
	private static final String VIDEO_INITIALIZATION_SERVICE = "com.meldalio.tolino.android.initservice.VideoAppInitService";
	private static final String AUDIO_PACKAGE = "de.meldalio.tolino.audio";
	private static final String AUDIO_INITIALIZATION_SERVICE = "de.meldalio.tolino.audio.initservice.InitializationService";
	private static final String BOOKS_PACKAGE = "com.meldalio.tolino.android";
	private static final String BOOKS_INITIALIZATION_SERVICE = "com.meldalio.tolino.android.services.BooksInitService";

	/**
	 * Items kept from the latest load, newest first, at most nine; allProgress holds the matching
	 * progress at the same index, so both lists are cleared and appended together.
	 */
	private List<RecentViewedItem> allbyrecent = new ArrayList<RecentViewedItem>();
	private ArrayList<Integer> allProgress = new ArrayList<>();
	private ViewStub viewStub;
	private Handler handler;
	/**
	 * Delayed popup task created in each onResume and removed again in onPause.
	 */
	private Runnable showPopupRunnable;
	private ImageButton menuButton;
	private RecentActivityFragment recentActivityFragment;
	private RecommendationFragment recommandationFragment;
	private ViewGroup view;
	private TelekomTextView recentActivities;
	private static final String UNKNOWN_METADATA = "<unknown>";
	ImageView partnerLogo;

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns only a stub; the real layout is inflated later, once the loader result or the
		// first-time-usage check decides which layout to show.
		viewStub = (ViewStub) inflater.inflate(R.layout.activity_main_stub, container, false);
		return viewStub;
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initActionbar();
		startInitializationServices();
		// Closes the sliding menu through a local broadcast when the home screen appears.
		Intent intent = new Intent(UIConstants.CLOSE_SLIDING_MENU_EVENT);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
		// Loader id 1 is also used by restartLoader in onResume, so both calls drive the same
		// query.
		getLoaderManager().initLoader(1, null, this);
		handler = new Handler();
		// Posting defers the first-time layout to a later message, after this lifecycle callback
		// returns.
		if (SharedPrefsHelper.isFirstTimeUsage(getActivity().getApplicationContext()) && BrandHelper.isTolino()) {
			handler.post(new Runnable() {
				@Override public void run() {
					makeFirstTimeUsageVisible();
				}
			});
		}

	}

	/**
	 * Starts the audio and video init services only when BrandHelper.isTolino() is true; the books
	 * init service is always started, with INITIALIZE_ALL_BOOKS set to false.
	 */
	private void startInitializationServices() {
		if (BrandHelper.isTolino()) {
			Intent service = new Intent();
			service.setAction(Intent.ACTION_VIEW);
			service.setClassName(AUDIO_PACKAGE, AUDIO_INITIALIZATION_SERVICE);
			Globals.getApplicationContext().startService(service);

			Intent videoService = new Intent();
			videoService.setAction(Intent.ACTION_VIEW);
			videoService.setClassName(VIDEO_PACKAGE, VIDEO_INITIALIZATION_SERVICE);
			Globals.getApplicationContext().startService(videoService);
		}
		Intent booksService = new Intent();
		booksService.setAction(Intent.ACTION_VIEW);
		booksService.setClassName(Globals.getApplicationContext().getPackageName(), BOOKS_INITIALIZATION_SERVICE);
		booksService.putExtra(UIConstants.INITIALIZE_ALL_BOOKS, false);
		Globals.getApplicationContext().startService(booksService);
	}

	@Override public void onResume() {
		super.onResume();

		// The popup is anchored to menuButton, which initActionbar set during onActivityCreated.
		FirstTimeUsagePopupFactory.initialize(getActivity(), menuButton, FirstTimeUsagePopupFactory.PopupType.LOS_GEHT_S);
		showPopupRunnable = new Runnable() {
			public void run() {
				FirstTimeUsagePopupFactory.show(getActivity(), FirstTimeUsagePopupFactory.PopupType.LOS_GEHT_S);
			}
		};
		// The popup appears 200 ms later; onPause removes this exact runnable, so pausing within
		// that window prevents it.
		handler.postDelayed(showPopupRunnable, 200);
		// Reruns the query on every resume; onLoadFinished then rebuilds both lists from scratch.
		getLoaderManager().restartLoader(1, null, this);
	}

	@Override public void onPause() {
		super.onPause();
		handler.removeCallbacks(showPopupRunnable);
		FirstTimeUsagePopupFactory.hide(FirstTimeUsagePopupFactory.PopupType.LOS_GEHT_S);
	}

	/**
	 * Runs at most once per view: after the stub is inflated it is set to null. Later calls,
	 * including those after makeFirstTimeUsageVisible consumed the stub, do nothing.
	 */
	private void inflateLastRecentLayout() {
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.recent_activity_container_layout);
			view = (ViewGroup) viewStub.inflate();
			viewStub = null;

			Bundle args = new Bundle();
			// The cast relies on allbyrecent being created as an ArrayList.
			args.putParcelableArrayList(ALL_BY_RECENT, (ArrayList<? extends Parcelable>) allbyrecent);
			args.putIntegerArrayList(ALL_PROGRESS, allProgress);
			recentActivityFragment = new RecentActivityFragment();
			recentActivityFragment.setArguments(args);

			// Child fragments are only placed while this fragment is added, attached and not
			// hidden.
			if (isAdded() && !isDetached() && !isHidden()) {
				FragmentUtils.replaceFragment(getFragmentManager(), R.id.application_homescreen_lastread, recentActivityFragment, false, true);
			}

			recommandationFragment = new RecommendationFragment();

			// The recommendation fragment receives the same bundle, plus BRAND_NAME when this
			// fragment's own arguments carry one.
			if(getArguments() != null) {
				if (getArguments().getString(UIConstants.BRAND_NAME) != null)
					args.putString(UIConstants.BRAND_NAME, getArguments().getString(UIConstants.BRAND_NAME));
			}

			recommandationFragment.setArguments(args);

			if (isAdded() && !isDetached() && !isHidden()) {
				FragmentUtils.replaceFragment(getFragmentManager(), R.id.application_homescreen_recommends, recommandationFragment, false, true);
			}
			// Recommendations show only in portrait; switchRecommendationVisibility also checks
			// the orientation itself.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				switchRecommendationVisibility(true);
			else
				switchRecommendationVisibility(false);

		}
	}

	@Override public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Replaces the recent list child with a new instance built from the current lists. For brands
	 * other than tolino it runs after every load, since inflateLastRecentLayout builds the
	 * children only once.
	 */
	private void refreshRecentFragment() {
		Bundle args = new Bundle();
		args.putParcelableArrayList(ALL_BY_RECENT, (ArrayList<? extends Parcelable>) allbyrecent);
		args.putIntegerArrayList(ALL_PROGRESS, allProgress);
		recentActivityFragment = new RecentActivityFragment();
		recentActivityFragment.setArguments(args);
		if (isAdded() && !isHidden() && !isHidden()) {
			FragmentUtils.replaceFragment(getFragmentManager(), R.id.application_homescreen_lastread, recentActivityFragment, false, true);
		}
	}

	/**
	 * Chooses the action bar custom view by brand: a title text for tolino, otherwise a partner
	 * logo image. Its views are looked up through the activity, because the custom view lives in
	 * the action bar.
	 */
	@Override public void initActionbar() {
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.show();
		setHasOptionsMenu(true);

		if (BrandHelper.isTolino()) {
			actionBar.setCustomView(R.layout.actionbar_recents_title);
			recentActivities = (TelekomTextView) getActivity().findViewById(R.id.title);
			recentActivities.setText(getString(R.string.menu_last_activities));
		} else {
			actionBar.setCustomView(R.layout.actionbar_image);
			partnerLogo = (ImageView) getActivity().findViewById(R.id.partner_logo);

			if (BrandHelper.isThalia_dach( ))
				setDachActionBarLogo(partnerLogo);
			else
				partnerLogo.setImageResource(R.drawable.logo);
		}

		menuButton = (ImageButton) getActivity().findViewById(R.id.home_button);
		menuButton.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				// During first-time usage, a tap destroys the popup before toggling the sliding
				// menu.
				if (SharedPrefsHelper.isFirstTimeUsage(getActivity().getApplicationContext())) {
					removeFirstTimeUsage();
				}
				Intent intent = new Intent(UIConstants.TOGGLE_SLIDING_MENU_EVENT);
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
			}
		});
		menuButton.setContentDescription(getString(R.string.description_actionbar_menu));
	}

	/**
	 * Builds the drawable name from a fixed prefix followed by the lower-cased country selection,
	 * so DE becomes the suffix de, and looks it up by name; getIdentifier returns 0 when no such
	 * drawable exists.
	 */
	private void setDachActionBarLogo(ImageView partnerLogo) {
		String lang = ApplicationPreferencesManager.getInstance().getPrefCountrySelection();
		Logger.i("lang choosen . " + lang);
		int drawableID = getActivity().getApplicationContext().getResources().getIdentifier("thalia__" + lang.toLowerCase(), "drawable", getActivity().getApplicationContext().getPackageName());
		partnerLogo.setImageResource(drawableID);
	}

	private void removeFirstTimeUsage() {
		FirstTimeUsagePopupFactory.destroy(getActivity().getApplicationContext(), FirstTimeUsagePopupFactory.PopupType.LOS_GEHT_S);
	}

	/**
	 * First time usage stub
	 */
	private void makeFirstTimeUsageVisible() {

		// Consumes the stub for the first-time layout; afterwards inflateLastRecentLayout finds
		// viewStub null and leaves this layout in place.
		if (viewStub != null) {
			if (BrandHelper.isTolino()) {
				recentActivities.setText("");
			}
			viewStub.setLayoutResource(R.layout.activity_main_first_time_usage);
			ViewGroup view = (ViewGroup) viewStub.inflate();
			viewStub = null;
			TelekomTextView tolinoTitle = (TelekomTextView) view.findViewById(R.id.tolino_title);
		}

		
	}

	@Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Removes every menu item so this screen shows no options.
		menu.clear();
	}

	/**
	 * Opens the books app shop only when the BOOKS_APPLICATION action resolves to an activity,
	 * then finishes this activity with a slide transition.
	 */
	private void launchShopFragmentFromBooksApk() {
		Intent intent = new Intent(UIConstants.BOOKS_APPLICATION);
		if (intent != null && intent.resolveActivity(getActivity().getPackageManager()) != null) {
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(UIConstants.LAUNCH_BOOK_SHOP, true);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_left);
			getActivity().finish();
		}
	}

	@Override public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		// Queries all columns of every recent activity, ordered by last_modified, newest first.
		CursorLoader cursorLoader = new CursorLoader(getActivity(), RecentActivitiesContract.RecentActivities.CONTENT_URI, null, null, null, "last_modified DESC");
		return cursorLoader;
	}

	@Override public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {

		// Both lists are rebuilt from scratch on each load, so restarting the loader never
		// duplicates entries.
		allbyrecent.clear();

		allProgress.clear();

		if (data != null && data.moveToFirst()) {
			do {
				String id = data.getString(data.getColumnIndex("_id"));
				String title = data.getString(data.getColumnIndex("title"));
				String author = data.getString(data.getColumnIndex("author"));
				String url = data.getString(data.getColumnIndex("url"));
				String contentPath = data.getString(data.getColumnIndex("contentpath"));
				String mediaType = data.getString(data.getColumnIndex("mediatype"));
				String provider = data.getString(data.getColumnIndex("provider"));
				int progress = data.getInt(data.getColumnIndex("progress"));

				StringBuilder sb = new StringBuilder();
				if (title != null) {
					sb.append(title);
				}

				RecentViewedItem item = new RecentViewedItem(id, getTypeFor(mediaType), sb.toString(), url, contentPath, false, provider, author);

				// An item counts as a duplicate when an already kept item has the same cover and
				// the same author; if either value is null on either side, no match is made.
				boolean exists = false;
				for (RecentViewedItem keptItem : allbyrecent) {
					if (keptItem != null && keptItem.getCover() != null && keptItem.getAuthor() != null && item.getAuthor() != null && item.getCover() != null ) {
						if (keptItem.getCover().equals(item.getCover()) && keptItem.getAuthor().equals(item.getAuthor())) {
							exists = true;
						}
					}
				}
				if (item != null && !exists) {
					// last_modified is read as epoch milliseconds for the Date.
					item.setTimestamp(new Date(data.getLong(data.getColumnIndex("last_modified"))));
					// Null authors, and authors containing <unknown> in any case, become an empty
					// description.
					if (author == null || (author  != null && author.toLowerCase().contains(UNKNOWN_METADATA.toLowerCase()))) {
						author = "";
					}
					item.setDescription(author);
					File file = null;
					if (item.getContentPath() != null)
						file = new File(item.getContentPath());
					// Rows whose content path is null, whose file is missing, or that arrive once
					// nine items are kept are deleted from the provider; duplicates are skipped
					// without deletion. For example, with 12 valid rows, the first nine are kept
					// and the last three deleted.
					if ((file == null || !file.exists()) || allbyrecent.size() >= 9) {
						removeRecentItemForId(id);
					} else {
						allbyrecent.add(item);
						// Any negative progress is stored as -1.
						allProgress.add(progress >= 0 ? progress : -1);
						// Each kept item that is not music or an audiobook posts a statistics
						// update on the bus.
						if (item.getType() != ContentType.MUSIC && item.getType() != ContentType.AUDIOBOOK)
							OttoBusManager.getBus().post(new UpdateStatisticsEvent());
					}
				}

			} while (data.moveToNext());
		}

		// Posting moves view inflation and fragment transactions out of onLoadFinished into a
		// later message.
		new Handler().post(new Runnable() {

			@Override public void run() {
				// The full layout is shown unless this is a first-time tolino user. For other
				// brands the recent list is also replaced after every load, because
				// inflateLastRecentLayout does nothing once the stub is gone.
				if (isAdded() && getActivity() != null && (!SharedPrefsHelper.isFirstTimeUsage(getActivity().getApplicationContext()) || !BrandHelper.isTolino())) {
					inflateLastRecentLayout();
				}
				if (!BrandHelper.isTolino()) {
					refreshRecentFragment();
				}
			}
		});
	}

	/**
	 * Deletes the provider row with this _id; the delete is skipped when the fragment has no
	 * activity.
	 */
	private void removeRecentItemForId(String id) {
		String selection = "_id = ?";
		String[] args = { id };
		Activity activity = getActivity();
		if (activity != null) {
			ContentResolver contentResolver = activity.getContentResolver();
			contentResolver.delete(RecentActivitiesContract.RecentActivities.CONTENT_URI, selection, args);
		}
	}

	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Recomputes recommendation visibility when the configuration changes, such as on
		// rotation.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			switchRecommendationVisibility(true);
		else
			switchRecommendationVisibility(false);
	}

	/**
	 * Matches case-insensitively against the MediaType strings. Null or unrecognised types fall
	 * back to MUSIC, which also keeps them from posting statistics events.
	 */
	private ContentType getTypeFor(String mediaType) {
		if (mediaType != null) {
			if (MediaType.AUDIO.getStringType().equalsIgnoreCase(mediaType))
				return ContentType.MUSIC;
			else if (MediaType.BOOKS.getStringType().equalsIgnoreCase(mediaType))
				return ContentType.BOOK;
			else if (MediaType.VIDEO.getStringType().equalsIgnoreCase(mediaType))
				return ContentType.VIDEO;
			else if (MediaType.AUDIOBOOK.getStringType().equalsIgnoreCase(mediaType)) {
				return ContentType.AUDIOBOOK;
			}
		}
		return ContentType.MUSIC;
	}

	@Override public void onLoaderReset(Loader<Cursor> cursorLoader) {
	}

	/**
	 * Shows the recommendation container only when visibility is true and the current orientation
	 * is portrait; does nothing if the container has not been inflated yet.
	 */
	public void switchRecommendationVisibility(boolean visibility) {
		View v = getActivity().findViewById(R.id.application_homescreen_recommends);
		if (v != null) {
			if (visibility && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				v.setVisibility(View.VISIBLE);
			else
				v.setVisibility(View.GONE);
		}
	}
}
