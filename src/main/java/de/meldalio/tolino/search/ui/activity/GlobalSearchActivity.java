/*
 * Hosts a search screen that sends one typed or picked term to book, audio and, on the isTolino()
 * branch, video searches at once, and shows each kind in its own result tab. onCreate builds the
 * result fragments and the recent-terms fragment, then the setup methods wire the search box, its
 * autocomplete suggestions, the clear and cancel buttons and the tab headers. performSearch
 * normalises the term, starts one background search per kind and writes each result count into its
 * header. switchResult swaps the visible fragment and restyles the headers. The fields
 * searchInput, mediaType and listPosition are shared state: showEmptySearchRecom clears them,
 * onSaveInstanceState stores them, and onPostResume replays the search and restores the tab and
 * scroll position from them.
 */
package de.meldalio.tolino.search.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldalio.commons.model.MediaType;
import com.meldalio.commons.ui.FontManager;
import com.meldalio.tolino.util.BooksAndAudiobooksShoppingUtils;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.KeyboardUtils;
import com.meldalio.tolino.util.SharedPrefsHelper;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.tolino.search.R;
import de.meldalio.tolino.search.async.BooksSearchAsyncTask;
import de.meldalio.tolino.search.async.BooksSuggestionsAsyncTask;
import de.meldalio.tolino.search.async.MusicSearchAsyncTask;
import de.meldalio.tolino.search.async.MusicSuggestionsAsyncTask;
import de.meldalio.tolino.search.async.SaveSearchAsyncTask;
import de.meldalio.tolino.search.async.VideoSearchAsyncTask;
import de.meldalio.tolino.search.async.VideoSuggestionsAsyncTask;
import de.meldalio.tolino.search.business.listen.AudioSearchResult;
import de.meldalio.tolino.search.business.listen.MusicSearchResultType;
import de.meldalio.tolino.search.business.model.SearchResult;
import de.meldalio.tolino.search.business.read.BeanSearchResult;
import de.meldalio.tolino.search.business.read.BookType;
import de.meldalio.tolino.search.business.view.VideoSearchResult;
import de.meldalio.tolino.search.business.view.VideoSearchResultType;
import de.meldalio.tolino.search.interfaces.BooksSearchListener;
import de.meldalio.tolino.search.interfaces.BooksSuggestionsSuccessCallback;
import de.meldalio.tolino.search.interfaces.MusicSearchListener;
import de.meldalio.tolino.search.interfaces.MusicSuggestionsSuccessCallback;
import de.meldalio.tolino.search.interfaces.SuccessCallback;
import de.meldalio.tolino.search.interfaces.VideoSearchListener;
import de.meldalio.tolino.search.interfaces.VideoSuggestionsSuccessCallback;
import de.meldalio.tolino.search.ui.adapter.AutocompleteAdapter;
import de.meldalio.tolino.search.ui.fragments.RecentlySearchedTermsFragment;
import de.meldalio.tolino.search.ui.fragments.TabCategoryFragment;
import de.meldalio.tolino.search.ui.listener.AutocompleteClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GlobalSearchActivity extends FragmentActivity {

	protected static final String TAG = GlobalSearchActivity.class.getSimpleName();

	public static final String GO_TO_SHOP = "GO_TO_SHOP";
	public final static String CONTENT_TYPE = "CONTENT_TYPE";
	/**
	 * Used here as the bundle key for the saved search term.
	 */
	public final static String SEARCH_TERM = "SEARCH_TERM";
	public final static String RELEASE_ID = "RELEASE_ID";
	public final static String AUDIO_ITEM_ID = "AUDIO_ITEM_ID";
	public final static String CALL_FROM_GLOBAL_SEARCH = "CALL_FROM_GLOBAL_SEARCH";

	/**
	 * Bundle keys for the saved tab and the list scroll position, written in onSaveInstanceState
	 * and read back in onCreate.
	 */
	private static final String SEARCH_TAB = "SEARCH_TAB";
	private static final String LIST_POSITION = "LIST_POSITION";

	private View clearSearch = null;
	private AutoCompleteTextView mAutoCompleteTextView = null;
	private View cancelSearchButton = null;
	private LinearLayout headersLayout;
	private TabCategoryFragment resultsFragmentRead;
	private TabCategoryFragment resultsFragmentView;
	private TabCategoryFragment resultsFragmentHear;
	private RecentlySearchedTermsFragment recentlySearched;
	/**
	 * Last normalised term. It is null again after the box is emptied, and then
	 * onSaveInstanceState saves no state.
	 */
	private String searchInput;
	/** The currently selected result tab. */
	private MediaType mediaType = null;

	private AutocompleteAdapter autoCompleteAdapter;

	/**
	 * Scroll position of the current result list, read from the saved bundle in onCreate and
	 * applied in onPostResume; it stays 0 when nothing was saved.
	 */
	private int listPosition;
	
	/**
	 * Placeholder value that the video and book suggestion loaders skip, together with null.
	 */
	private final static String UNKNOWN = "<unknown>";
	
	/**
	 * Running search tasks, kept so that a new search can cancel the previous task of the same
	 * kind before starting its own.
	 */
	private MusicSearchAsyncTask musicSearchAsyncTask;
	private BooksSearchAsyncTask bookSearchAsyncTask;
	private VideoSearchAsyncTask videoSearchAsyncTask;

	

	/**
	 * Maps the selected tab to its fragment. mediaType must be set, because a switch on a null
	 * enum throws a NullPointerException, so the callers check it first. Any value other than the
	 * three tabs gives null.
	 */
	private TabCategoryFragment getCurrentFragment() {
		TabCategoryFragment result;
		switch (mediaType) {
			case BOOKS :
				result = resultsFragmentRead;
				break;
			case AUDIO :
				result = resultsFragmentHear;
				break;
			case VIDEO :
				result = resultsFragmentView;
				break;
			default :
				result = null;
				break;
		}
		return result;

	}

	/**
	 * Hides the soft keyboard bound to the search box's window; the cancel button calls this after
	 * finish().
	 */
	public void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mAutoCompleteTextView.getWindowToken(), 0);
	}

	@Override
	public void onBackPressed() {
		// Routes Back through the cancel button's click handler, so it runs the same finish,
		// keyboard and count teardown.
		View cancelSearch = findViewById(R.id.cancel_search);
		cancelSearch.performClick();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_global_search);
		super.onCreate(savedInstanceState);

		// We hide the ActionBar.
		ActionBar actionBar = getActionBar();
		if (null != actionBar) {
			actionBar.hide();
		}

		headersLayout = (LinearLayout) findViewById(R.id.search_results_header);
		recentlySearched = new RecentlySearchedTermsFragment();
		recentlySearched.setSearchCallback(this);

		resultsFragmentRead = new TabCategoryFragment();
		// initFragment binds each result fragment to its media type and to this activity.
		resultsFragmentRead.initFragment(MediaType.BOOKS, this);

		// The video fragment is created only on the isTolino() branch, and its later uses in
		// performSearch, resetSearchResultsCount and switchResult check the same flag.
		if (BrandHelper.isTolino()) {
			resultsFragmentView = new TabCategoryFragment();
			resultsFragmentView.initFragment(MediaType.VIDEO, this);
		}

		resultsFragmentHear = new TabCategoryFragment();
		resultsFragmentHear.initFragment(MediaType.AUDIO, this);

		// Restores what onSaveInstanceState wrote. The bundle holds these keys only when a term
		// and a tab were both set; otherwise the fields stay null and 0.
		if (savedInstanceState != null) {
			searchInput = savedInstanceState.getString(SEARCH_TERM);
			mediaType = (MediaType) savedInstanceState.getSerializable(SEARCH_TAB);
			listPosition = savedInstanceState.getInt(LIST_POSITION);
		}

		if (TextUtils.isEmpty(searchInput)) {
			// Without a search term the recently searched terms are shown.
			showRecentlySearchedItems();
		}
		setupAutoComplete();
		setupCancelSearch();
		setupClearSearch();
		setupSearchResultClickListeners();

		RelativeLayout searchContainer = (RelativeLayout) findViewById(R.id.search_results_container_layout);
		if (BrandHelper.isTolino()) {
			searchContainer.setBackgroundResource(R.drawable.sliding_menue_background);
		} else {
			searchContainer.setBackgroundResource(R.drawable.bg_sliding_menue_partner);
		}

		/** This will hide keyboard if user presses in any free-area on the screen. */
		View layout = searchContainer.findViewById(R.id.search_results_container_layout);
		// findViewById with the container's own id returns the container itself, so the listener
		// sits on the whole results area.
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyboardUtils.hideSoftKeyboard(GlobalSearchActivity.this);
			}
		});

		// Clears the count state in the result fragments before any search runs.
		resetSearchResultsCount();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		/* We're not using any menu here. */
		return false;
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

		// Only a restored or still-selected tab triggers a replay. After the box is emptied,
		// mediaType is null and nothing is redone.
		if (mediaType != null) {

			// Posting to a Handler created on the main thread defers this work until the current
			// resume pass has returned.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					// The bundle keeps only the term, so the results are rebuilt by searching
					// again. switchResult then shows the saved tab, and the saved scroll position
					// is applied to its list.
					if (!TextUtils.isEmpty(searchInput)) {
						performSearch(searchInput);
					}
					switchResult(mediaType);
					getCurrentFragment().setListScrollPosition(listPosition);
				}
			});

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// State is saved only while a term and a tab are both set, so an emptied box leaves
		// nothing to restore.
		if (searchInput != null && mediaType != null) {
			outState.putString(SEARCH_TERM, searchInput);
			outState.putSerializable(SEARCH_TAB, mediaType);

			if (getCurrentFragment() != null) {
				outState.putInt(LIST_POSITION, getCurrentFragment().getListScrollPosition());
				// This is kept in the field as well, for the scroll restore in onPostResume.
				listPosition = getCurrentFragment().getListScrollPosition();
			}
		}
		super.onSaveInstanceState(outState);
	}



	public void performSearch(String input) {
		// Collapses each run of two or more Unicode space characters into one space and then trims
		// the ends. For example, "  harry   potter " becomes " harry potter " and then "harry
		// potter"; a single space is left as it is.
		final String trimmedInput = input.replaceAll("\\p{javaSpaceChar}{2,}", " ").trim();
		this.searchInput = trimmedInput;

		// Writing the normalised term back into the box also fires the text watcher, which shows
		// the clear button for non-empty text.
		mAutoCompleteTextView.setText(trimmedInput);
		mAutoCompleteTextView.dismissDropDown();

		resultsFragmentRead.setSearchTerm(trimmedInput);

		// Hide keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mAutoCompleteTextView.getWindowToken(), 0);

		resultsFragmentHear.setSearchTerm(trimmedInput);

		final TextView musicCount = (TextView) findViewById(R.id.search_results_header_music_count);
		// "[-]" marks the music count as pending until the task reports back.
		musicCount.setText("[-]");

		// Cancels the previous music task so that only the newest term keeps running.
		if (musicSearchAsyncTask != null) {
			musicSearchAsyncTask.cancel(true);
		}

		musicSearchAsyncTask = new MusicSearchAsyncTask(new MusicSearchListener() {
			@Override
			public void onMusicSearchCompleted(Map<MusicSearchResultType, List<SearchResult<AudioSearchResult>>> musicSearchResult) {
				// The count is the total across all result groups; for example, groups of 3 and 5
				// results show "[8]".
				int count = 0;
				for (List<SearchResult<AudioSearchResult>> value : musicSearchResult.values()) {
					count += value.size();
				}
				musicCount.setText("[" + count + "]");
				resultsFragmentHear.setAudioResults(musicSearchResult);
			}
		}, this);

		// The searches run independently. Each listener updates only its own header count and
		// fragment, so they may finish in any order.
		musicSearchAsyncTask.execute(trimmedInput);

		if (BrandHelper.isTolino()) {

			// Video search runs only where the video fragment was created in onCreate.
			resultsFragmentView.setSearchTerm(trimmedInput);

			final TextView videoCount = (TextView) findViewById(R.id.search_results_header_video_count);
			videoCount.setText("[-]");

			if (videoSearchAsyncTask != null) {
				videoSearchAsyncTask.cancel(true);
			}

			videoSearchAsyncTask = new VideoSearchAsyncTask(new VideoSearchListener() {
				@Override
				public void onVideoSearchCompleted(Map<VideoSearchResultType, List<SearchResult<VideoSearchResult>>> videoSearchResult) {
					int count = 0;
					for (List<SearchResult<VideoSearchResult>> value : videoSearchResult.values()) {
						count += value.size();
					}
					videoCount.setText("[" + count + "]");
					resultsFragmentView.setVideoResults(videoSearchResult);
				}
			}, this);

			videoSearchAsyncTask.execute(trimmedInput);

		}

		final TextView booksCount = (TextView) findViewById(R.id.search_results_header_book_count);

		// Books start at "[0]" rather than the "[-]" pending marker used for music and video.
		booksCount.setText("[0]");
		if (bookSearchAsyncTask != null) {
			bookSearchAsyncTask.cancel(true);
		}
		
		bookSearchAsyncTask = new BooksSearchAsyncTask(new BooksSearchListener() {
			@Override
			public void onBooksSearchCompleted(Map<BookType, List<SearchResult<BeanSearchResult>>> booksSearchResultTypeListMap) {
				int count = 0;
				for (List<SearchResult<BeanSearchResult>> value : booksSearchResultTypeListMap.values()) {
					count += value.size();
				}
				booksCount.setText("[" + count + "]");
				resultsFragmentRead.setBooksResults(booksSearchResultTypeListMap);
			}
		}, this);
		bookSearchAsyncTask.execute(trimmedInput);
		// The first search with no tab selected opens the books tab; later searches keep whichever
		// tab is current.
		if (mediaType == null) {
			switchResult(MediaType.BOOKS);
		}
	}

	/**
	 * Wires the search box in three parts: a text watcher for the clear button and the empty
	 * state, Enter to search and save, and an adapter that background tasks fill with suggestions
	 * from up to three sources.
	 */
	private void setupAutoComplete() {
		mAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.search_box);

		mAutoCompleteTextView.setTypeface(FontManager.getFiraSansRegular(this));
		mAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {

				// Empty text hides the clear button and falls back to the recent terms, which also
				// clears searchInput and mediaType.
				if (s.length() == 0) {
					clearSearch.setVisibility(View.GONE);
					showEmptySearchRecom();
				} else {
					clearSearch.setVisibility(View.VISIBLE);
				}

				// Blank text, including text made only of spaces, removes all entries from the
				// suggestion adapter.
				if (s.toString().trim().length() == 0 && autoCompleteAdapter != null) {
					autoCompleteAdapter.clear();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		mAutoCompleteTextView.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;

				// Acts on the Enter event that is not ACTION_DOWN, so the search starts when the
				// key comes back up. The down event returns false and passes on.
				if ((event.getAction() != KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					searchInput = ((AutoCompleteTextView) v).getText().toString();

					// Blank input, either empty or spaces only, is consumed without a search. A
					// real term is searched and then saved in the background, and on success the
					// recent-terms list reloads.
					if (searchInput.length() != 0 && searchInput.trim().length() != 0) {

						performSearch(searchInput);
						(new SaveSearchAsyncTask(GlobalSearchActivity.this, new SuccessCallback() {
							@Override
							public void onSuccess() {
								recentlySearched.refreshTheSearchTerms();
							}
						})).execute(searchInput);

						mAutoCompleteTextView.dismissDropDown();
					}

					result = true;
				}

				return result;
			}
		});

		final ArrayList<String> musicSuggestions = new ArrayList<String>();
		// Picking a suggestion runs the same search-and-save path as Enter, without the blank
		// check.
		autoCompleteAdapter = new AutocompleteAdapter(this, new AutocompleteClickListener() {
			@Override
			public void optionSelected(String input) {

				searchInput = input;
				performSearch(input);
				(new SaveSearchAsyncTask(GlobalSearchActivity.this, new SuccessCallback() {
					@Override
					public void onSuccess() {
						recentlySearched.refreshTheSearchTerms();
					}
				})).execute(searchInput);

				mAutoCompleteTextView.setText(input);
				mAutoCompleteTextView.dismissDropDown();

			}
		});

		mAutoCompleteTextView.setAdapter(autoCompleteAdapter);

		// Music suggestions load only when audiobook shopping is off on the isTolino() branch, or,
		// off that branch, when no audio shop start page is configured.
		if ((!BooksAndAudiobooksShoppingUtils.isAudiobooksShoppingEnabled() && BrandHelper.isTolino())
				|| (!BrandHelper.isTolino() && TextUtils.isEmpty(ApplicationProperties.getInstance().getConfigUrlShopAudioStartPage()))) {
			// Fill with music suggestions.
			new MusicSuggestionsAsyncTask(new MusicSuggestionsSuccessCallback() {
				@Override
				public void onSuccess(List<AudioSearchResult> result) {
					// Each artist name and track title is added only if the list does not already
					// hold it.
					for (AudioSearchResult audioSearchResult : result) {
						if (!musicSuggestions.contains(audioSearchResult.getArtistName()))
							musicSuggestions.add(audioSearchResult.getArtistName());
						if (!musicSuggestions.contains(audioSearchResult.getTrackTitle()))
							musicSuggestions.add(audioSearchResult.getTrackTitle());
					}
					autoCompleteAdapter.addAll(musicSuggestions);
				}
			}, this).execute();
		}

		if (BrandHelper.isTolino()) {

			// Fill with video suggestions.
			final ArrayList<String> videoSuggestions = new ArrayList<String>();
			new VideoSuggestionsAsyncTask(new VideoSuggestionsSuccessCallback() {

				@Override
				public void onSuccess(List<VideoSearchResult> result) {
					// Video names are filtered for null and UNKNOWN but not checked for
					// duplicates.
					for (VideoSearchResult videoSearchResult : result) {
						// add only values, if not null
						if (videoSearchResult.getArtistName() != null && !UNKNOWN.equals(videoSearchResult.getArtistName())) {
							videoSuggestions.add(videoSearchResult.getArtistName());
						}
						if (videoSearchResult.getVideoDisplayName() != null && !UNKNOWN.equals(videoSearchResult.getVideoDisplayName())) {
							videoSuggestions.add(videoSearchResult.getVideoDisplayName());
						}
					}
					autoCompleteAdapter.addAll(videoSuggestions);
				}

			}, this).execute();

		}

		// Fill with books suggestions.
		final ArrayList<String> booksSuggestions = new ArrayList<String>();
		new BooksSuggestionsAsyncTask(new BooksSuggestionsSuccessCallback() {
			@Override
			public void onSuccess(List<BeanSearchResult> result) {
				for (BeanSearchResult bookSearchResult : result) {

					// Book titles are filtered and kept unique; author first names are filtered
					// only for null and UNKNOWN.
					if (bookSearchResult.getTitle() != null && !UNKNOWN.equals(bookSearchResult.getTitle()) && !booksSuggestions.contains(bookSearchResult.getTitle())) {
						booksSuggestions.add(bookSearchResult.getTitle());
					}
					if (bookSearchResult.getAuthorFirstName() != null && !UNKNOWN.equals(bookSearchResult.getAuthorFirstName())) {
						booksSuggestions.add(bookSearchResult.getAuthorFirstName());
					}

				}
				autoCompleteAdapter.addAll(booksSuggestions);
			}
		}, this).execute();

	}

	private void setupCancelSearch() {
		cancelSearchButton = findViewById(R.id.cancel_search);
		cancelSearchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the screen; overridePendingTransition(0, 0) drops the enter and exit
				// animations. Keyboard and counts are then cleared.
				finish();
				hideSoftKeyboard();
				overridePendingTransition(0, 0);
				resetSearchResultsCount();
			}
		});
	}

	private void setupClearSearch() {
		clearSearch = findViewById(R.id.clear_search);
		clearSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptying the box shows the recent terms again and clears the tab and term.
				mAutoCompleteTextView.setText("");
				showEmptySearchRecom();
			}
		});
	}

	private void setupSearchResultClickListeners() {

		// One listener serves all three header buttons and picks the tab from the clicked view's
		// id.
		OnClickListener l = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.search_results_header_book_button)
					switchResult(MediaType.BOOKS);
				if (v.getId() == R.id.search_results_header_video_button)
					switchResult(MediaType.VIDEO);
				if (v.getId() == R.id.search_results_header_music_button)
					switchResult(MediaType.AUDIO);
			}
		};

		findViewById(R.id.search_results_header_book_button).setOnClickListener(l);
		findViewById(R.id.search_results_header_video_button).setOnClickListener(l);
		findViewById(R.id.search_results_header_music_button).setOnClickListener(l);
	}

	/**
	 * Returns to the start state: recent terms in the container, counts reset and headers hidden.
	 * The tab and term are cleared only once headersLayout has been found, which onCreate does
	 * before any setup.
	 */
	private void showEmptySearchRecom() {
		showRecentlySearchedItems();

		resetSearchResultsCount();
		if (headersLayout != null) {
			headersLayout.setVisibility(View.GONE);
			mediaType = null;
			searchInput = null;
		}
	}

	/**
	 * The video and audio fragments are reset only on the isTolino() branch; the books fragment is
	 * always reset.
	 */
	private void resetSearchResultsCount() {
		resultsFragmentRead.resetSearchResultsCount();
		if (BrandHelper.isTolino()) {
			resultsFragmentView.resetSearchResultsCount();
			resultsFragmentHear.resetSearchResultsCount();
		}
	}

	/**
	 * Replaces whatever occupies the container, including a result fragment, with the recent-terms
	 * fragment.
	 */
	private void showRecentlySearchedItems() {
		FragmentManager fragmentManager = this.getFragmentManager();
		if (fragmentManager != null) {
			FragmentTransaction txn = fragmentManager.beginTransaction();
			txn.replace(R.id.container, recentlySearched).commit();
		}
	}

	/**
	 * Switches tabs without forcing a rebuild, so reselecting the current tab only restyles its
	 * header.
	 */
	public void switchResult(MediaType mediaType) {
		switchResult(mediaType, false);
	}

	private void setTextColor(int resourceId, int color) {
		((TextView) findViewById(resourceId)).setTextColor(color);
	}

	/**
	 * If the tab is unchanged and no refresh is forced, only the selected header's style is
	 * reapplied. Otherwise all headers go back to the unselected look, the result fragments are
	 * removed, the chosen one is put in the container, and mediaType is updated; the field changes
	 * only in this second path.
	 */
	public void switchResult(MediaType mediaType, boolean forceRefresh) {
		headersLayout.setVisibility(View.VISIBLE);

		// Off the isTolino() branch there is no video fragment, so its header button is hidden
		// each time the headers are shown.
		if (!BrandHelper.isTolino()) {
			View videoButton = headersLayout.findViewById(R.id.search_results_header_video_button);
			videoButton.setVisibility(View.GONE);
		}

		if (this.mediaType == mediaType && !forceRefresh) {
			// Just update the layout and not the fragments data.
			switch (mediaType) {

				case BOOKS :

					setTextColor(R.id.search_results_header_book_text, getResources().getColor(R.color.UI_branding_color));
					setTextColor(R.id.search_results_header_book_count, getResources().getColor(R.color.UI_branding_color));

					((ImageView) findViewById(R.id.search_results_header_book_icon)).setImageResource(R.drawable.search_tab_icon_book_selected);

					findViewById(R.id.search_results_header_book_button).setBackgroundResource(R.drawable.search_results_header_active);

					break;

				case AUDIO :

					setTextColor(R.id.search_results_header_music_text, getResources().getColor(R.color.UI_branding_color));
					setTextColor(R.id.search_results_header_music_count, getResources().getColor(R.color.UI_branding_color));

					((ImageView) findViewById(R.id.search_results_header_music_icon)).setImageResource(R.drawable.search_tab_icon_music_selected);

					findViewById(R.id.search_results_header_music_button).setBackgroundResource(R.drawable.search_results_header_active);
					break;

				case VIDEO :

					setTextColor(R.id.search_results_header_video_text, getResources().getColor(R.color.UI_branding_color));
					setTextColor(R.id.search_results_header_video_count, getResources().getColor(R.color.UI_branding_color));

					((ImageView) findViewById(R.id.search_results_header_video_icon)).setImageResource(R.drawable.search_tab_icon_video_selected);

					findViewById(R.id.search_results_header_video_button).setBackgroundResource(R.drawable.search_results_header_active);

					break;

				default :
					break;
			}
		} else {

			// Reset to default layout.
			setTextColor(R.id.search_results_header_book_text, getResources().getColor(R.color.white));
			setTextColor(R.id.search_results_header_music_text, getResources().getColor(R.color.white));
			setTextColor(R.id.search_results_header_video_text, getResources().getColor(R.color.white));

			setTextColor(R.id.search_results_header_book_count, getResources().getColor(R.color.grey));
			setTextColor(R.id.search_results_header_music_count, getResources().getColor(R.color.grey));
			setTextColor(R.id.search_results_header_video_count, getResources().getColor(R.color.grey));

			((ImageView) findViewById(R.id.search_results_header_book_icon)).setImageResource(R.drawable.search_tab_icon_book);
			((ImageView) findViewById(R.id.search_results_header_video_icon)).setImageResource(R.drawable.search_tab_icon_video);
			((ImageView) findViewById(R.id.search_results_header_music_icon))
					.setImageResource(R.drawable.search_tab_icon_music);

			findViewById(R.id.search_results_header_book_button).setBackgroundResource(R.color.black);
			findViewById(R.id.search_results_header_video_button).setBackgroundResource(R.color.black);
			findViewById(R.id.search_results_header_music_button).setBackgroundResource(R.color.black);

			// All result fragments are removed in the same transaction as the replace, so only the
			// chosen one stays attached after the commit.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			if (BrandHelper.isTolino()) {
				ft.remove(resultsFragmentView);
			}
			ft.remove(resultsFragmentHear);
			ft.remove(resultsFragmentRead);

			switch (mediaType) {

				case BOOKS :
					// Swap fragments in the wrap frame.
					ft.replace(R.id.container, resultsFragmentRead).commit();

					this.mediaType = MediaType.BOOKS;

					setTextColor(R.id.search_results_header_book_text, getResources().getColor(R.color.UI_branding_color));
					setTextColor(R.id.search_results_header_book_count, getResources().getColor(R.color.UI_branding_color));

					((ImageView) findViewById(R.id.search_results_header_book_icon)).setImageResource(R.drawable.search_tab_icon_book_selected);

					findViewById(R.id.search_results_header_book_button).setBackgroundResource(R.drawable.search_results_header_active);

					break;

				case AUDIO :
					// Swap fragments in the wrap frame.
					ft.replace(R.id.container, resultsFragmentHear).commit();

					this.mediaType = MediaType.AUDIO;

					setTextColor(R.id.search_results_header_music_text, getResources().getColor(R.color.UI_branding_color));
					setTextColor(R.id.search_results_header_music_count, getResources().getColor(R.color.UI_branding_color));

					((ImageView) findViewById(R.id.search_results_header_music_icon)).setImageResource(R.drawable.search_tab_icon_music_selected);

					findViewById(R.id.search_results_header_music_button).setBackgroundResource(R.drawable.search_results_header_active);
					break;

				case VIDEO :

					ft.replace(R.id.container, resultsFragmentView).commit();

					this.mediaType = MediaType.VIDEO;

					setTextColor(R.id.search_results_header_video_text, getResources().getColor(R.color.UI_branding_color));
					setTextColor(R.id.search_results_header_video_count, getResources().getColor(R.color.UI_branding_color));

					((ImageView) findViewById(R.id.search_results_header_video_icon)).setImageResource(R.drawable.search_tab_icon_video_selected);

					findViewById(R.id.search_results_header_video_button).setBackgroundResource(R.drawable.search_results_header_active);

					break;

				default :
					break;
			}

		}

	}

	/**
	 * Sets the flag to show the mimi player FTU after the global search.
	 */
	@Override
	protected void onPause() {
		// The flag is set on every pause, whether or not a search was run.
		SharedPrefsHelper.setShowMimiPlayerFtuAfterGlobalSearch(this, true);
		super.onPause();
	}

}
