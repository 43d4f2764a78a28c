/*
 * Shows one media category's search results (video, audio or books) as a sectioned list, with a
 * footer row that links to a shop and, for books and audio, reports how many matches a background
 * shop search found. The host calls initFragment, setSearchTerm and one of the set…Results
 * methods; each setter rebuilds the list through initCategoryAdapter while the fragment is
 * attached, otherwise onCreateView builds it later from the held results. Tapping a result starts
 * the matching player, detail page or reader, and a horizontal fling asks the GlobalSearchActivity
 * to switch to the neighbouring category. Shop counts live in static fields shared by every
 * instance, so a count found once is reused when a footer is rebuilt until resetSearchResultsCount
 * sets it back to -1.
 */
package de.meldalio.tolino.search.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.MediaType;
import com.meldalio.commons.model.SortType;
import com.meldalio.commons.ui.EnhancedAbsScrollViewContainer;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.tolino.util.ApiLevelUtils;
import com.meldalio.tolino.util.BooksAndAudiobooksShoppingUtils;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.BuildConfigHolder;
import com.meldalio.tolino.util.UIConstants;
import com.meldalio.tolino.util.UiUtils;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.tolino.search.R;
import de.meldalio.tolino.search.async.SearchInShopAsyncTask;
import de.meldalio.tolino.search.business.listen.AudioSearchResult;
import de.meldalio.tolino.search.business.listen.MusicSearchResultType;
import de.meldalio.tolino.search.business.model.SearchResult;
import de.meldalio.tolino.search.business.model.SectionContentItem;
import de.meldalio.tolino.search.business.model.ShopType;
import de.meldalio.tolino.search.business.read.BeanSearchResult;
import de.meldalio.tolino.search.business.read.BookType;
import de.meldalio.tolino.search.business.view.VideoSearchResult;
import de.meldalio.tolino.search.business.view.VideoSearchResultType;
import de.meldalio.tolino.search.interfaces.SearchInShopListener;
import de.meldalio.tolino.search.ui.activity.GlobalSearchActivity;
import de.meldalio.tolino.search.ui.adapter.SearchResultsAdapter;
import de.meldalio.tolino.search.ui.adapter.SectionedListAdapter;
import de.meldalio.tolino.search.util.SearchCategoryUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps its fields across configuration changes because onActivityCreated calls
 * setRetainInstance(true), so the held result maps survive and are used again when the view is
 * recreated.
 */
public class TabCategoryFragment extends Fragment {

    /**
     * Last books shop count, or -1 (NUMBER_OF_SEARCH_RESULTS) while none is known; written by the
     * async task listener and read by setFooter in any instance.
     */
    private static int searchInBooksShopResultsCount = -1;

    /**
     * Last audiobooks shop count, or -1; the AUDIO footer starts a new shop search only while this
     * is still -1.
     */
    private static int searchInAudiobooksShopResultsCount = -1;

    /**
     * Extra key under which handleBooksResult passes the current display rotation to the reader.
     */
    private static final String SCREEN_ROTATION = "rotation";

    /**
     * Package the video view intent is restricted to, so only that app is asked to play the file.
     */
    private static final String VIDEO_PACKAGE = "de.meldalio.tolino.video";

    /**
     * Bundle key for the ordinal of the current MediaType, written in onSaveInstanceState and read
     * back in onCreate.
     */
    private static final String EXTRA_TYPE = "EXTRA_TYPE";

    public static final String EXTRA_PK_DELIVERABLE = "com.meldalio.epub.application.EXTRA_DELIVERABLE_IDENTIFIER";

    /**
     * Built once at class load from BuildConfigHolder.BRANDING, so each branding build sends its
     * own reader action.
     */
    public static final String ACTION_START_READER_FROM_DELIVERABLE_WITH_BRAND = "ACTION_START_READER_FROM_DELIVERABLE_"
            + BuildConfigHolder.BRANDING;

    /**
     * Action used by the books footer when isTolino() holds.
     */
    public static final String BOOKS = "de.meldalio.tolino.books.START_APPLICATION";

    /**
     * Action used by the books footer, and by the audiobooks footer, when isTolino() is false; it
     * carries the branding in its middle.
     */
    public static final String BOOKS_FOR_PARTNERS = "de.meldalio." + BuildConfigHolder.BRANDING
            + ".books.START_APPLICATION";

    /**
     * The three *_ARGUMENT extras are sent with their own name as value; the matching *_DEEP_LINK
     * extras carry the current search term.
     */
    public static final String LAUNCH_BOOKS_SHOP_ARGUMENT = "launch_books_shop_argument";

    public static final String LAUNCH_MUSIC_SHOP_ARGUMENT = "launch_music_shop_argument";

    public static final String LAUNCH_AUDIOBOOKS_SHOP_ARGUMENT = "launch_audiobooks_shop_argument";

    public static final String LAUNCH_BOOKS_SHOP_DEEP_LINK = "launch_books_shop_deep_link";

    public static final String LAUNCH_MUSIC_SHOP_DEEP_LINK = "launch_music_shop_deep_link";

    public static final String LAUNCH_AUDIOBOOKS_SHOP_DEEP_LINK = "launch_audiobooks_shop_deep_link";

    /**
     * Sentinel meaning "no shop count yet"; any count above it (zero or more) is shown in the
     * footer.
     */
    public static final int NUMBER_OF_SEARCH_RESULTS = -1;

    /**
     * List index restored with setSelection after every rebuild; only setListScrollPosition writes
     * it.
     */
    private int position;

    private View rootView;

    /**
     * Receives the current sectionedAdapter as its controller each time initCategoryAdapter runs.
     */
    private EnhancedAbsScrollViewContainer categoryListContainer;

    private ListView categoryListView;

    /**
     * Replaced by a fresh adapter on every initCategoryAdapter call, so sections are never
     * appended to an old one.
     */
    private SectionedListAdapter sectionedAdapter;

    /**
     * Null until initFragment sets it or onCreate restores it; setFooter tolerates null, but the
     * switches in initCategoryAdapter, switchToNext and switchToPrev need it set.
     */
    private MediaType type = null;

    /**
     * Passed to the shop searches and adapters and read at click time for the deep link extras, so
     * a later setSearchTerm changes what the footer links send.
     */
    private String searchTerm;

    /**
     * Held so a new books shop search can cancel the one still running.
     */
    private SearchInShopAsyncTask searchInBooksShopAsyncTask;

    /**
     * Held so a new audiobooks shop search can cancel the one still running.
     */
    private SearchInShopAsyncTask searchInAudiobooksShopAsyncTask;

    /**
     * Set by onAttach and by initFragment, cleared in onDetach; the fling handlers call it to
     * switch categories.
     */
    private GlobalSearchActivity callback;

    /**
     * Footer row inflated by setFooter; for AUDIO it is only inflated when audiobook shopping
     * applies, and every method that looks up shop views in it needs it inflated first.
     */
    private View goToShopLayout;

    /**
     * Only the map matching the fragment's type is used; a null map yields an empty list with no
     * sections.
     */
    private Map<VideoSearchResultType, List<SearchResult<VideoSearchResult>>> videoResults;

    /**
     * Declared as HashMap, so setAudioResults casts whatever Map it receives.
     */
    private HashMap<MusicSearchResultType, List<SearchResult<AudioSearchResult>>> musicResults;

    private Map<BookType, List<SearchResult<BeanSearchResult>>> bookResults;

    /**
     * Points at the adapter of the last non-empty audio section built by iniAudioResultsAdapter.
     */
    private SearchResultsAdapter audioItemsAdapter;

    /**
     * Cleared at the start of every touch event and set when onFling recognises a horizontal
     * fling, so the item click that follows a fling is ignored.
     */
    private boolean flingDetected;

    /**
     * Index of the first visible row, or 0 before the view exists; pairs with
     * setListScrollPosition to carry the position over to a rebuilt list.
     */
    public int getListScrollPosition() {
        return categoryListView != null ? categoryListView.getFirstVisiblePosition() : 0;
    }

    /**
     * Opens the audio detail page for a music result; the action depends on the brand, and only
     * track results add the item id, other result types send just the release id and content type.
     */
    private void handleMusicResult(AudioSearchResult musicItem, MusicSearchResultType searchResultType) {
        Intent intent = new Intent();
        if (BrandHelper.isTolino()) {
            intent.setAction(UIConstants.AUDIO_DETAIL_PAGE);
        } else {
            // Other brands append BRANDING to the action so each build reaches its own detail
            // page.
            intent.setAction("com.meldalio.tolino.audio.AUDIO_DETAIL_PAGE_"
                    + BuildConfigHolder.BRANDING);
        }
        intent.putExtra(GlobalSearchActivity.RELEASE_ID, musicItem.getReleaseId());
        intent.putExtra(GlobalSearchActivity.CALL_FROM_GLOBAL_SEARCH, true);
        intent.putExtra(GlobalSearchActivity.CONTENT_TYPE, musicItem.getType());
        if (searchResultType.equals(MusicSearchResultType.TRACK_RESULT)) {
            intent.putExtra(GlobalSearchActivity.AUDIO_ITEM_ID, musicItem.getId());
        }
        startActivity(intent);
    }

    /**
     * Uses the window token of the activity's search_box view, so it needs the fragment attached
     * and that view present in the activity layout.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().findViewById(R.id.search_box)
                .getWindowToken(), 0);
    }

    /**
     * Starts the reader for a book result by its deliverable key; does nothing while detached,
     * since both the rotation lookup and the transition need the activity.
     */
    private void handleBooksResult(BeanSearchResult bookItem) {
        if (getActivity() != null) {
            Intent booksIntent = new Intent();
            booksIntent.setAction(TabCategoryFragment.ACTION_START_READER_FROM_DELIVERABLE_WITH_BRAND);
            booksIntent.putExtra(TabCategoryFragment.EXTRA_PK_DELIVERABLE,
                    bookItem.getDeliverablePrimaryKey());

            // Display.getRotation gives one of the Surface.ROTATION_* constants, passed so the
            // reader can start in the current orientation.
            booksIntent.putExtra(TabCategoryFragment.SCREEN_ROTATION,
                    ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE))
                            .getDefaultDisplay().getRotation());
            startActivity(booksIntent);
            // Called right after startActivity so the slide animations apply to that launch
            // instead of the default transition.
            getActivity().overridePendingTransition(R.anim.slide_launcher_in,
                    R.anim.slide_app_out);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a GlobalSearchActivity, otherwise this cast throws ClassCastException.
        callback = (GlobalSearchActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the enum's ordinal, which onCreate maps back with MediaType.values(); this needs
        // type to be set before the state is saved.
        outState.putInt(EXTRA_TYPE, type.ordinal());
    }

    /**
     * Builds one section per non-empty book list in two passes over the same entrySet order: the
     * first counts non-empty lists, the second flags the last of them. Example: A with 3, B with
     * 0, C with 2 gives entrySize 2; A gets entryNum 0 (not last), B is skipped, C gets entryNum
     * 1, equal to entrySize - 1, so it is last. A null map adds nothing, and a map whose entries
     * are all empty adds one placeholder section.
     */
    private void initBookResultsAdapter() {
        int entryNum = 0;
        int entrySize = 0;
        boolean isLastSection = false;
        if (bookResults != null) {

            for (Map.Entry<BookType, List<SearchResult<BeanSearchResult>>> entry : bookResults.entrySet()) {
                if (entry.getValue().size() > 0) {
                    entrySize++;
                }
            }

            for (Map.Entry<BookType, List<SearchResult<BeanSearchResult>>> entry : bookResults.entrySet()) {
                String catName = SearchCategoryUtils.getBookCategoryName(getActivity(),
                        entry.getKey());
                // The check gives the same answer on every pass, so the first entry decides: an
                // all-empty map adds a single untitled placeholder adapter with null data and the
                // loop stops.
                if (isBookMapFullyEmpty(bookResults)) {
                    SearchResultsAdapter itemSearchResultsAdapter = new SearchResultsAdapter((GlobalSearchActivity) getActivity(), null, true, getResources().getString(R.string.global_search_book_cat_book), MediaType.BOOKS, searchTerm);
                    sectionedAdapter.addSection("", itemSearchResultsAdapter);
                    break;
                }
                if (entry.getValue().size() > 0) {
                    // Once set, isLastSection stays true; since only the final non-empty entry
                    // reaches this index, earlier sections are built with false.
                    if (entryNum == entrySize - 1) {
                        isLastSection = true;
                    }
                    SearchResultsAdapter itemsAdapter = new SearchResultsAdapter(
                            (GlobalSearchActivity) getActivity(), R.layout.item_search_result,
                            entry.getValue(), MediaType.BOOKS, entry.getKey(), searchTerm, isLastSection);
                    sectionedAdapter.addSection(catName, itemsAdapter);
                    entryNum++;
                }
            }
        }
    }

    /**
     * Replaces the list's adapter with a fresh SectionedListAdapter filled for the given type,
     * then installs the item click listener. Clicks are ignored right after a fling, header and
     * footer rows are skipped, and a content row starts the player, detail page or reader for its
     * result and then hides the keyboard.
     */
    private void initCategoryAdapter(MediaType type) {
        SectionedListAdapter adapter = new SectionedListAdapter(callback, rootView, categoryListView, null, SortType.DEFAULT, false);

        sectionedAdapter = adapter;

        categoryListContainer.setListViewContainerController(sectionedAdapter);

        // Switching on a null type throws NullPointerException, so the type must be known before
        // the view is created or results arrive.
        switch (type) {
            case VIDEO:
                initVideoResultsAdapter();
                break;
            case AUDIO:
                iniAudioResultsAdapter();
                break;
            case BOOKS:
                initBookResultsAdapter();
                break;
            default:
                break;
        }

        // Set only after all sections are added, so the list sees the complete section layout from
        // the start.
        categoryListView.setAdapter(sectionedAdapter);

        categoryListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                if (!flingDetected) {

                    // With a footer added the list wraps the adapter, and getItem on the wrapper
                    // maps the position past headers and footers; footer rows return the footer's
                    // data object (null here), which the instanceof check filters out.
                    Object obj = adapterView.getAdapter().getItem(position);
                    if (obj instanceof SectionContentItem) {
                        Object o = ((SectionContentItem) obj).getItem();

                        if (o != null) {

                            // This is the method parameter captured by the listener, not the
                            // field, so the click uses the type the adapter was built for.
                            switch (type) {
                                case VIDEO:
                                    // The casts are unchecked and rely on the section adapters for
                                    // this type holding SearchResult items of the matching kind.
                                    VideoSearchResult videoItem = ((SearchResult<VideoSearchResult>) o)
                                            .getSearchResultItem();
                                    strartVideoConsumer(videoItem.getContentPath());
                                    break;
                                case AUDIO:
                                    AudioSearchResult musicItem = ((SearchResult<AudioSearchResult>) o)
                                            .getSearchResultItem();
                                    // The result's own type is what tells tracks from other music
                                    // results in handleMusicResult.
                                    MusicSearchResultType musicResultType = (MusicSearchResultType) ((SearchResult<AudioSearchResult>) o)
                                            .getType();
                                    handleMusicResult(musicItem, musicResultType);

                                    break;
                                case BOOKS:
                                    BeanSearchResult bookSearchResult = ((SearchResult<BeanSearchResult>) o)
                                            .getSearchResultItem();
                                    handleBooksResult(bookSearchResult);
                                    break;
                                default:
                                    Logger.w("invalid type when consuming item.");
                            }

                            hideKeyboard();

                        }
                    }
                }

            }
        });
    }

    /**
     * Must be called before the view is created, since onCreateView's footer and adapter setup
     * read type; onAttach later replaces callback with the attached activity.
     */
    public void initFragment(MediaType type, GlobalSearchActivity callback) {
        this.type = type;
        this.callback = callback;
    }

    /**
     * Same two-pass section building as initBookResultsAdapter, for music results;
     * audioItemsAdapter ends up holding the adapter of the last section added.
     */
    private void iniAudioResultsAdapter() {
        int entryNum = 0;
        int entrySize = 0;
        boolean isLastSection = false;
        if (musicResults != null) {

            for (Map.Entry<MusicSearchResultType, List<SearchResult<AudioSearchResult>>> entry : musicResults.entrySet()) {
                if (entry.getValue().size() > 0) {
                    entrySize++;
                }
            }

            for (Map.Entry<MusicSearchResultType, List<SearchResult<AudioSearchResult>>> entry : musicResults.entrySet()) {
                String catName = SearchCategoryUtils.getMusicCategoryName(getActivity(),
                        entry.getKey());
                if (isMusicMapFullyEmpty(musicResults)) {
                    SearchResultsAdapter fakeAdapter = new SearchResultsAdapter((GlobalSearchActivity) getActivity(), null, true, getResources().getString(R.string.global_search_music_cat_title), MediaType.AUDIO, searchTerm);
                    sectionedAdapter.addSection("", fakeAdapter);
                    break;
                }
                if (entry.getValue().size() > 0) {
                    if (entryNum == entrySize - 1) {
                        isLastSection = true;
                    }
                    audioItemsAdapter = new SearchResultsAdapter(
                            (GlobalSearchActivity) getActivity(), R.layout.item_search_result,
                            entry.getValue(), MediaType.AUDIO, entry.getKey(), searchTerm, isLastSection);
                    sectionedAdapter.addSection(catName, audioItemsAdapter);
                    entryNum++;
                }
            }
        }
    }

    /**
     * Same two-pass section building as initBookResultsAdapter, for video results, with a
     * placeholder section when every list is empty.
     */
    private void initVideoResultsAdapter() {
        int entryNum = 0;
        int entrySize = 0;
        boolean isLastSection = false;
        if (videoResults != null) {
            for (Map.Entry<VideoSearchResultType, List<SearchResult<VideoSearchResult>>> entry : videoResults.entrySet()) {
                if (entry.getValue().size() > 0) {
                    entrySize++;
                }
            }
            for (Map.Entry<VideoSearchResultType, List<SearchResult<VideoSearchResult>>> entry : videoResults.entrySet()) {
                String catName = SearchCategoryUtils.getVideoCategoryName(getActivity(), entry.getKey());
                if (isVideoMapFullyEmpty(videoResults)) {
                    SearchResultsAdapter fakeAdapter = new SearchResultsAdapter((GlobalSearchActivity) getActivity(), null, true, getResources().getString(R.string.global_search_video_cat_movies), MediaType.VIDEO, searchTerm);
                    sectionedAdapter.addSection("", fakeAdapter);
                    break;
                }
                if (entry.getValue().size() > 0) {
                    if (entryNum == entrySize - 1) {
                        isLastSection = true;
                    }
                    SearchResultsAdapter itemsAdapter = new SearchResultsAdapter((GlobalSearchActivity) getActivity(), R.layout.item_search_result, entry.getValue(), MediaType.VIDEO, entry.getKey(), searchTerm, isLastSection);
                    sectionedAdapter.addSection(catName, itemsAdapter);
                    entryNum++;
                }
            }
        }
    }

    /**
     * True when no list holds an item, including a map with no entries; the loop stops at the
     * first non-empty list.
     */
    private boolean isBookMapFullyEmpty(final Map<BookType, List<SearchResult<BeanSearchResult>>> map) {
        for (List<SearchResult<BeanSearchResult>> list : map.values()) {
            if (!list.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same test as isBookMapFullyEmpty for the music map.
     */
    private boolean isMusicMapFullyEmpty(final HashMap<MusicSearchResultType, List<SearchResult<AudioSearchResult>>> results) {
        for (List<SearchResult<AudioSearchResult>> list : results.values()) {
            if (!list.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same test as isBookMapFullyEmpty for the video map.
     */
    private boolean isVideoMapFullyEmpty(final Map<VideoSearchResultType, List<SearchResult<VideoSearchResult>>> results) {
        for (List<SearchResult<VideoSearchResult>> list : results.values()) {
            if (!list.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the type saved in onSaveInstanceState; without saved state the type from
            // initFragment is kept.
            type = MediaType.values()[savedInstanceState.getInt(EXTRA_TYPE)];
        }
    }

    /**
     * Inflates the list layout, wires keyboard hiding and fling detection, then adds the footer
     * before building the adapter, because older Android versions require addFooterView to be
     * called before setAdapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.global_search_category_list, container, false);

        categoryListContainer = (EnhancedAbsScrollViewContainer) rootView
                .findViewById(R.id.category_list_container);
        categoryListContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });
        categoryListView = (ListView) rootView.findViewById(R.id.category_list_view);
        TelekomTextView currentHeaderText = (TelekomTextView) rootView.findViewById(R.id.current_category);
        // Gives the sticky category header the search variant of its background.
        currentHeaderText.setBackgroundResource(R.drawable.list_header_sticky_search);

        // Only onFling does anything; the other callbacks return false so normal scrolling, taps
        // and long presses stay with the list.
        final GestureDetector gd = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            // The keyboard is hidden on every fling, including vertical ones that are not used for
            // switching.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                ((GlobalSearchActivity) getActivity()).hideSoftKeyboard();

                // A fling faster vertically than horizontally is left to the list as a scroll.
                if (Math.abs(velocityX) < Math.abs(velocityY)) {
                    return false;
                }
                // Without both start and end events the gesture is not treated as a switch.
                if (e1 != null && e2 != null) {
                    // A move that travelled farther vertically than horizontally is also left to
                    // the list, even if the velocity was mostly horizontal.
                    if (Math.abs(e1.getY() - e2.getY()) > Math.abs(e1.getX() - e2.getX())) {
                        return false;
                    }
                    // A left-to-right move with under 100 px of vertical drift calls switchToNext;
                    // every other horizontal fling calls switchToPrev. Example: from (50, 200) to
                    // (300, 260) gives dx 250, dy 60, so next; from (300, 200) to (50, 220) goes
                    // to previous; from (50, 200) to (350, 350) gives dy 150, passes the check
                    // above and also goes to previous.
                    if (e1.getX() < e2.getX() && Math.abs(e1.getY() - e2.getY()) < 100) {
                        flingDetected = true;
                        switchToNext();
                        return true;
                    } else {
                        flingDetected = true;
                        switchToPrev();
                        return true;
                    }
                }

                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }
        });

        // Clears the flag before feeding each event to the detector and returns false so the list
        // still handles the touch; a flag set by a fling on ACTION_UP is still true when the list
        // turns that same touch into an item click.
        categoryListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                flingDetected = false;
                gd.onTouchEvent(event);
                return false;
            }

        });

        // Footer first, then adapter, matching the order older list views require.
        setFooter(type);

        initCategoryAdapter(type);
        return rootView;
    }

    private void strartVideoConsumer(String path) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (intent != null) {
                String fileName = ("file://" + path);
                intent.setPackage(VIDEO_PACKAGE);
                Uri data = Uri.parse(fileName);
                intent.setDataAndType(data, "video/*");
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the book results; when attached it rebuilds the list, restores the scroll position
     * and starts a new books shop search. Before attachment only the map is stored, and
     * onCreateView builds the list later without starting a shop search.
     */
    public void setBooksResults(Map<BookType, List<SearchResult<BeanSearchResult>>> searchResults) {

        bookResults = searchResults;
        if (isAdded() && getActivity() != null) {
            initCategoryAdapter(type);
            // Applied after the adapter is set, since a selection on the old adapter would be
            // lost.
            categoryListView.setSelection(position);
            performSearchInBooksShop(searchTerm);
        }

    }

    /**
     * Spins the progress icon inside the footer, so goToShopLayout must be inflated.
     */
    private void startIndeterminateBooksSearchInShopProgressAnimation() {
        View booksProgressIndicator = goToShopLayout
                .findViewById(R.id.search_progress_icon);
        UiUtils.startRotationAnimation(booksProgressIndicator, getActivity(),
                true);
    }

    /**
     * Shows the in-progress footer row, starts the spinner, cancels any earlier books shop task
     * and starts a new one; on completion the count is stored in the static field and written into
     * the footer.
     */
    private void performSearchInBooksShop(final String searchTerm) {
        if (getActivity() != null) {
            toggleSearchAreaForBooksShop(true);
            startIndeterminateBooksSearchInShopProgressAnimation();

            if (searchInBooksShopAsyncTask != null) {
                searchInBooksShopAsyncTask.cancel(true);
            }

            searchInBooksShopAsyncTask = new SearchInShopAsyncTask(new SearchInShopListener() {

                @Override
                public void onSearchCompleted(int searchResultsCount) {
                    // Stored statically so a footer rebuilt later, in this or another instance,
                    // can show the count without searching again.
                    searchInBooksShopResultsCount = searchResultsCount;
                    fillBooksSearchResultCount(searchResultsCount, goToShopLayout);
                }

            }, getActivity(), ShopType.BOOKS);
            searchInBooksShopAsyncTask.execute(searchTerm);
        }
    }

    /**
     * Runs only when attached and when audiobook shopping applies: under isTolino() it must be
     * enabled, otherwise the configured audio shop start page URL must be non-empty. This is the
     * same rule setFooter uses before inflating the AUDIO footer.
     */
    private void performSearchInAudiobooksShop(final String searchTerm) {
        if (getActivity() != null
                && (BooksAndAudiobooksShoppingUtils
                .isAudiobooksShoppingEnabled() || !BrandHelper.isTolino())
                && (BrandHelper.isTolino() || !TextUtils
                .isEmpty(ApplicationProperties.getInstance()
                        .getConfigUrlShopAudioStartPage()))) {
            toggleSearchAreasForAudiobooksShop(true);
            startIndeterminateAudiobooksSeachInShopProgressAnimation();

            if (searchInAudiobooksShopAsyncTask != null) {
                searchInAudiobooksShopAsyncTask.cancel(true);
            }

            searchInAudiobooksShopAsyncTask = new SearchInShopAsyncTask(
                    new SearchInShopListener() {
                        @Override
                        public void onSearchCompleted(int searchResultsCount) {
                            searchInAudiobooksShopResultsCount = searchResultsCount;
                            fillAudiobooksSearchResultCount(searchResultsCount);
                        }
                    }, getActivity(), ShopType.AUDIOBOOKS);
            searchInAudiobooksShopAsyncTask.execute(searchTerm);
        }
    }

    /**
     * True shows the "search in shop" progress row and hides the "go to shop" row; false does the
     * reverse. Missing views are skipped.
     */
    private void toggleSearchAreasForAudiobooksShop(
            boolean isSearchInShopVisible) {
        View searchInAudiobooksShop = goToShopLayout
                .findViewById(R.id.search_in_shop);
        if (searchInAudiobooksShop != null) {
            searchInAudiobooksShop.setVisibility(isSearchInShopVisible ? View.VISIBLE
                    : View.GONE);
        }
        View goToAudiobooksShop = goToShopLayout
                .findViewById(R.id.search_go_to_shop);
        if (goToAudiobooksShop != null) {
            goToAudiobooksShop.setVisibility(isSearchInShopVisible ? View.GONE
                    : View.VISIBLE);
        }
    }

    /**
     * Same row swap as toggleSearchAreasForAudiobooksShop, used by the books footer.
     */
    private void toggleSearchAreaForBooksShop(boolean isSearchInShopVisible) {
        View searchInBooksShop = goToShopLayout.findViewById(R.id.search_in_shop);
        if (searchInBooksShop != null) {
            searchInBooksShop
                    .setVisibility(isSearchInShopVisible ? View.VISIBLE
                            : View.GONE);
        }
        View goToBooksShop = goToShopLayout.findViewById(R.id.search_go_to_shop);
        if (goToBooksShop != null) {
            goToBooksShop.setVisibility(isSearchInShopVisible ? View.GONE
                    : View.VISIBLE);
        }
    }

    /**
     * Inflates the per-type footer and adds it to the list: the video footer shows a fixed link,
     * the books footer always appears, and the audio footer only when audiobook shopping applies.
     * Each link builds its intent when clicked and does nothing if no activity can handle it.
     */
    private void setFooter(MediaType type) {
        if (type != null) {
            switch (type) {
                case VIDEO:
                    goToShopLayout = getActivity().getLayoutInflater().inflate(
                            R.layout.search_go_to_shop, null);
                    categoryListView.addFooterView(goToShopLayout);
                    ImageView videoShopIcon = (ImageView) goToShopLayout.findViewById(R.id.go_to_shop_provider_icon);
                    TelekomTextView videoShopName = (TelekomTextView) goToShopLayout.findViewById(R.id.text_search_in_shop);
                    // setBackground exists only from API 16, so older devices use the deprecated
                    // setBackgroundDrawable.
                    if (ApiLevelUtils.isSdkLowerThanJellyBean()) {
                        videoShopIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.youtube_logo));
                    } else {
                        videoShopIcon.setBackground(getResources().getDrawable(R.drawable.youtube_logo));
                    }
                    videoShopName.setText(String.format(
                            getString(R.string.global_search_go_to_shop_msg_search_running), getString(R.string.ab_youtube_title)));

                    // The video footer runs no shop search and goes straight to its final state.
                    fillYoutubeSearchResults();

                    goToShopLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent activityIntent = new Intent(
                                    UIConstants.VIDEO_APPLICATION);
                            // resolveActivity returns null when no installed activity handles the
                            // action, so the click is then ignored instead of crashing.
                            if (activityIntent != null
                                    && activityIntent.resolveActivity(getActivity()
                                    .getPackageManager()) != null) {
                                activityIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                activityIntent.putExtra(
                                        GlobalSearchActivity.CALL_FROM_GLOBAL_SEARCH,
                                        true);
                                activityIntent.putExtra(
                                        UIConstants.LAUNCH_YOUTUBE_ARGUMENT,
                                        UIConstants.LAUNCH_YOUTUBE_ARGUMENT);
                                activityIntent.putExtra(
                                        UIConstants.LAUNCH_YOUTUBE_DEEP_LINK,
                                        searchTerm);
                                startActivity(activityIntent);
                            }
                        }
                    });
                    break;
                case AUDIO:
                    // Equivalent to the check in performSearchInAudiobooksShop, so the audio shop
                    // search runs only when this footer exists.
                    if (!(!BooksAndAudiobooksShoppingUtils
                            .isAudiobooksShoppingEnabled() && BrandHelper
                            .isTolino())
                            && (BrandHelper.isTolino() || !TextUtils
                            .isEmpty(ApplicationProperties.getInstance()
                                    .getConfigUrlShopAudioStartPage()))) {
                        goToShopLayout = getActivity().getLayoutInflater().inflate(
                                R.layout.search_go_to_shop, null);
                        categoryListView.addFooterView(goToShopLayout);
                        initAudiobooksSearchInShopArea(goToShopLayout);

                        // A count of -1 starts a shop search; any known count is shown directly.
                        // Example: the first audio footer starts a search that stores 12; a footer
                        // rebuilt later shows 12 without searching until resetSearchResultsCount
                        // runs.
                        if (searchInAudiobooksShopResultsCount == NUMBER_OF_SEARCH_RESULTS) {
                            performSearchInAudiobooksShop(searchTerm);
                        } else if (searchInAudiobooksShopResultsCount > NUMBER_OF_SEARCH_RESULTS) {
                            fillAudiobooksSearchResultCount(searchInAudiobooksShopResultsCount);
                        }

                        View goToMusicShop = goToShopLayout
                                .findViewById(R.id.search_go_to_shop);
                        goToMusicShop.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent activityIntent = new Intent(
                                        UIConstants.AUDIO_APPLICATION);
                                if (activityIntent != null
                                        && activityIntent.resolveActivity(getActivity()
                                        .getPackageManager()) != null) {
                                    activityIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                    activityIntent.putExtra(
                                            GlobalSearchActivity.CALL_FROM_GLOBAL_SEARCH,
                                            true);
                                    activityIntent
                                            .putExtra(LAUNCH_MUSIC_SHOP_ARGUMENT,
                                                    LAUNCH_MUSIC_SHOP_ARGUMENT);
                                    activityIntent
                                            .putExtra(LAUNCH_MUSIC_SHOP_DEEP_LINK,
                                                    searchTerm);
                                    startActivity(activityIntent);
                                }
                            }
                        });

                        View goToAudiobooksShop = goToShopLayout
                                .findViewById(R.id.search_go_to_shop);
                        // The audiobooks shop action depends on the brand: the audio application
                        // under isTolino(), BOOKS_FOR_PARTNERS otherwise.
                        goToAudiobooksShop.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent activityIntent;
                                if (BrandHelper.isTolino()) {
                                    activityIntent = new Intent(
                                            UIConstants.AUDIO_APPLICATION);
                                } else {
                                    activityIntent = new Intent(BOOKS_FOR_PARTNERS);
                                }
                                if (activityIntent != null
                                        && activityIntent.resolveActivity(getActivity()
                                        .getPackageManager()) != null) {
                                    activityIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                    activityIntent.putExtra(
                                            GlobalSearchActivity.CALL_FROM_GLOBAL_SEARCH,
                                            true);
                                    activityIntent
                                            .putExtra(LAUNCH_AUDIOBOOKS_SHOP_ARGUMENT,
                                                    LAUNCH_AUDIOBOOKS_SHOP_ARGUMENT);
                                    activityIntent
                                            .putExtra(LAUNCH_AUDIOBOOKS_SHOP_DEEP_LINK,
                                                    searchTerm);
                                    startActivity(activityIntent);
                                }
                            }
                        });

                    }
                    break;
                case BOOKS:
                    goToShopLayout = getActivity().getLayoutInflater().inflate(
                            R.layout.search_go_to_shop, null);
                    categoryListView.addFooterView(goToShopLayout);
                    initBooksSearchInShopArea(goToShopLayout);

                    // The books footer never starts a search itself; setBooksResults does that, so
                    // here only an already known count is shown.
                    if (searchInBooksShopResultsCount > NUMBER_OF_SEARCH_RESULTS) {
                        fillBooksSearchResultCount(searchInBooksShopResultsCount, goToShopLayout);
                    }

                    View goToBooksShop = goToShopLayout
                            .findViewById(R.id.search_go_to_shop);
                    goToBooksShop.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both branches send the same extras and differ only in the action,
                            // BOOKS or BOOKS_FOR_PARTNERS.
                            if (BrandHelper.isTolino()) {
                                Intent activityIntent = new Intent(
                                        TabCategoryFragment.BOOKS);
                                if (activityIntent != null
                                        && activityIntent.resolveActivity(getActivity()
                                        .getPackageManager()) != null) {
                                    activityIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                    activityIntent.putExtra(
                                            GlobalSearchActivity.CALL_FROM_GLOBAL_SEARCH,
                                            true);
                                    activityIntent
                                            .putExtra(LAUNCH_BOOKS_SHOP_ARGUMENT,
                                                    LAUNCH_BOOKS_SHOP_ARGUMENT);
                                    activityIntent
                                            .putExtra(LAUNCH_BOOKS_SHOP_DEEP_LINK,
                                                    searchTerm);
                                    startActivity(activityIntent);
                                }
                            } else {
                                Intent activityIntent = new Intent(
                                        BOOKS_FOR_PARTNERS);
                                if (activityIntent != null
                                        && activityIntent.resolveActivity(getActivity()
                                        .getPackageManager()) != null) {
                                    activityIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                    activityIntent.putExtra(
                                            GlobalSearchActivity.CALL_FROM_GLOBAL_SEARCH,
                                            true);
                                    activityIntent
                                            .putExtra(LAUNCH_BOOKS_SHOP_ARGUMENT,
                                                    LAUNCH_BOOKS_SHOP_ARGUMENT);
                                    activityIntent
                                            .putExtra(LAUNCH_BOOKS_SHOP_DEEP_LINK,
                                                    searchTerm);
                                    startActivity(activityIntent);
                                }
                            }
                        }

                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Puts the video footer in its final state: progress row hidden, link row and arrow shown,
     * with fixed text instead of a result count.
     */
    private void fillYoutubeSearchResults() {
        goToShopLayout.findViewById(R.id.search_in_shop).setVisibility(View.GONE);
        goToShopLayout.findViewById(R.id.search_go_to_shop).setVisibility(View.VISIBLE);
        goToShopLayout.findViewById(R.id.arrow_right).setVisibility(View.VISIBLE);

        TextView itemCountView = (TextView) goToShopLayout.findViewById(R.id.text_number_of_items_found);
        itemCountView.setText(R.string.search_youtube_results);
    }

    /**
     * Fills the books footer's name and icon and starts its spinner; the spinner uses the
     * goToShopLayout field, which setFooter has just pointed at the same view as the parameter.
     */
    private void initBooksSearchInShopArea(View goToShopLayout) {
        TelekomTextView shopName = (TelekomTextView) goToShopLayout
                .findViewById(R.id.text_search_in_shop);
        startIndeterminateBooksSearchInShopProgressAnimation();
        String stringBrandName = BooksAndAudiobooksShoppingUtils
                .getAudiobooksBrandName();
        if (stringBrandName != null) {
            // Keeps only the text before the first literal dot, e.g. "Store.com" becomes "Store";
            // a name without a dot is kept whole.
            String brandName = stringBrandName.split("\\.")[0];
            shopName.setText(String.format(
                    getString(R.string.global_search_go_to_shop_msg_search_running),
                    brandName));
        }
        ImageView shopIcon = (ImageView) goToShopLayout.findViewById(R.id.go_to_shop_provider_icon);
        if (BrandHelper.isTolino()) {
            // Under isTolino() the logo is loaded from the configured source with Picasso only
            // when it is non-empty; other brands use a country drawable or the bundled logo.
            if (!BooksAndAudiobooksShoppingUtils.getAudiobooksLogo().equals("")
                    && shopIcon != null) {
                Picasso.with(getActivity())
                        .load(BooksAndAudiobooksShoppingUtils.getAudiobooksLogo())
                        .into(shopIcon);
            }
        } else if (shopIcon != null) {
            if (BrandHelper.isThalia_dach()) {
                setDachActionBarLogo(shopIcon);
            } else {
                Picasso.with(getActivity()).load(R.drawable.logo).into(shopIcon);
            }
        }
    }

    /**
     * Picks a logo drawable by name from a fixed prefix plus the lower-cased country preference,
     * e.g. country "AT" looks up the prefix followed by "at". getIdentifier returns 0 when no such
     * drawable exists, and the image is then cleared.
     */
    private void setDachActionBarLogo(ImageView partnerLogo) {
        String lang = ApplicationPreferencesManager.getInstance()
                .getPrefCountrySelection();
        Logger.i("lang choosen . " + lang);
        int drawableID = getActivity().getApplicationContext().getResources()
                .getIdentifier("thalia__" + lang.toLowerCase(), "drawable",
                        getActivity().getApplicationContext().getPackageName());

        partnerLogo.setImageResource(drawableID);
    }

    /**
     * Under the same audiobook shopping rule as setFooter it shows the progress row, starts the
     * spinner and fills in brand name and icon; otherwise both footer rows are hidden, leaving the
     * footer empty.
     */
    private void initAudiobooksSearchInShopArea(View goToShopLayout) {
        if ((BrandHelper.isTolino()
                && BooksAndAudiobooksShoppingUtils.isAudiobooksShoppingEnabled())
                || (!TextUtils.isEmpty(ApplicationProperties.getInstance()
                        .getConfigUrlShopAudioStartPage())
                && !BrandHelper.isTolino())) {
            goToShopLayout.findViewById(R.id.search_in_shop).setVisibility(View.VISIBLE);

            ImageView audiobooksShopIcon = (ImageView) goToShopLayout.findViewById(R.id.go_to_shop_provider_icon);
            TelekomTextView audiobooksShopName = (TelekomTextView) goToShopLayout.findViewById(R.id.text_search_in_shop);
            startIndeterminateAudiobooksSeachInShopProgressAnimation();

            audiobooksShopName.setText(String.format(
                    getString(R.string.global_search_go_to_shop_msg_search_running),
                    BooksAndAudiobooksShoppingUtils.getAudiobooksBrandName()));
            if (BrandHelper.isTolino()) {
                if (!BooksAndAudiobooksShoppingUtils.getAudiobooksLogo().equals("")
                        && audiobooksShopIcon != null) {
                    Picasso.with(getActivity()).load(BooksAndAudiobooksShoppingUtils.getAudiobooksLogo()).into(audiobooksShopIcon);
                }
            } else if (audiobooksShopIcon != null) {
                if (BrandHelper.isThalia_dach()) {
                    setDachActionBarLogo(audiobooksShopIcon);
                } else {
                    Picasso.with(getActivity()).load(R.drawable.logo).into(audiobooksShopIcon);
                }
            }

        } else {
            goToShopLayout.findViewById(R.id.search_in_shop).setVisibility(View.GONE);
            goToShopLayout.findViewById(R.id.search_go_to_shop).setVisibility(View.GONE);
        }
    }

    /**
     * Spins the footer's progress icon, so goToShopLayout must already be inflated.
     */
    private void startIndeterminateAudiobooksSeachInShopProgressAnimation() {
        View audiobooksProgressIndicator = goToShopLayout
                .findViewById(R.id.search_progress_icon);
        UiUtils.startRotationAnimation(audiobooksProgressIndicator, getActivity(),
                true);
    }

    /**
     * Only stored; it takes effect at the next results setter, which calls setSelection after
     * rebuilding the list.
     */
    public void setListScrollPosition(int position) {
        this.position = position;
    }

    /**
     * The map is cast to HashMap, so a caller passing another Map type gets a ClassCastException;
     * when attached it rebuilds the list and starts a new audiobooks shop search, cancelling any
     * running one.
     */
    public void setAudioResults(Map<MusicSearchResultType, List<SearchResult<AudioSearchResult>>> results) {

        musicResults = (HashMap) results;
        if (isAdded() && getActivity() != null) {
            initCategoryAdapter(type);
            categoryListView.setSelection(position);
            performSearchInAudiobooksShop(searchTerm);
        }
    }

    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    /**
     * Stores the video results and rebuilds the list when attached; video has no shop search, so
     * nothing else starts.
     */
    public void setVideoResults(Map<VideoSearchResultType, List<SearchResult<VideoSearchResult>>> results) {
        videoResults = results;
        if (isAdded() && getActivity() != null) {
            initCategoryAdapter(type);
            categoryListView.setSelection(position);
        }
    }

    /**
     * Categories run VIDEO, AUDIO, BOOKS; BOOKS has no next. callback must be non-null, which
     * holds while attached.
     */
    private void switchToNext() {
        switch (type) {

            case VIDEO:
                callback.switchResult(MediaType.AUDIO);
                break;

            case AUDIO:
                callback.switchResult(MediaType.BOOKS);
                break;

            default:
                break;
        }
    }

    /**
     * BOOKS goes back to AUDIO, and AUDIO goes back to VIDEO only under isTolino(); VIDEO has no
     * previous.
     */
    private void switchToPrev() {
        switch (type) {

            case AUDIO:
                if (BrandHelper.isTolino()) {
                    callback.switchResult(MediaType.VIDEO);
                }
                break;

            case BOOKS:
                callback.switchResult(MediaType.AUDIO);
                break;

            default:
                break;
        }
    }

    /**
     * Swaps to the "go to shop" row and writes the count text into the goToShopLayout field; the
     * parameter is not used. For other brands the brand name comes from the activity's intent
     * extra, under isTolino() it stays empty. Example: 42 formats the count message with "42"; 0
     * uses the message without a number and an empty count.
     */
    public void fillBooksSearchResultCount(Integer number, View goToShopLayout) {
        if (getActivity() != null) {
            toggleSearchAreaForBooksShop(false);

            String stringBrandName = "";
            if (!BrandHelper.isTolino()) {
                if (getActivity().getIntent().getExtras() != null
                        && getActivity().getIntent().getStringExtra(UIConstants.INTENT_BRAND_NAME) != null) {
                    stringBrandName = getActivity().getIntent()
                            .getStringExtra(UIConstants.INTENT_BRAND_NAME);
                }
            }

            String itemCountText;
            // The count is unboxed here, so a null number would throw.
            if (number > 0) {
                itemCountText = getActivity().getResources().getString(
                        R.string.global_search_go_to_shop_msg);
                itemCountText = SearchCategoryUtils.shrink(getActivity(), itemCountText, "" + number, stringBrandName);
            } else {
                itemCountText = getActivity().getResources().getString(
                        R.string.global_search_go_to_shop_msg_no_prefix);
                itemCountText = SearchCategoryUtils.shrink(getActivity(), itemCountText, "", stringBrandName);
            }
            TextView itemCountView = (TextView) this.goToShopLayout
                    .findViewById(R.id.text_number_of_items_found);
            itemCountView.setText(itemCountText);
        }
    }

    /**
     * Same row swap as the books variant, but the text is formatted with the count and the search
     * term. Example: 7 matches for "cats" gives format(message, "7", "cats"); 0 uses the message
     * without a number, with "" and the term.
     */
    public void fillAudiobooksSearchResultCount(Integer number) {
        if (getActivity() != null) {
            toggleSearchAreasForAudiobooksShop(false);

            String itemCountText;
            if (number > 0) {
                itemCountText = getActivity().getResources().getString(
                        R.string.global_search_go_to_shop_msg);
                itemCountText = String.format(itemCountText, "" + number, searchTerm);
            } else {
                itemCountText = getActivity().getResources().getString(
                        R.string.global_search_go_to_shop_msg_no_prefix);
                itemCountText = String.format(itemCountText, "", searchTerm);
            }
            TextView itemCountView = (TextView) goToShopLayout
                    .findViewById(R.id.text_number_of_items_found);
            itemCountView.setText(itemCountText);
        }
    }

    /**
     * Retaining the instance means onCreate is not called again on a configuration change; the
     * recreated view is rebuilt in onCreateView from the held results.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
    }

    /**
     * Static fields, so this clears the counts for every instance: the next AUDIO footer starts a
     * new search, and a BOOKS footer shows no count until the next setBooksResults search
     * completes.
     */
    public void resetSearchResultsCount() {
        searchInBooksShopResultsCount = NUMBER_OF_SEARCH_RESULTS;
        searchInAudiobooksShopResultsCount  = NUMBER_OF_SEARCH_RESULTS;
    }
}
