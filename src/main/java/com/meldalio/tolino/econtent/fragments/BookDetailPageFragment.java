/*
 * Shows the details of one book. The book id comes from the fragment arguments, and the book is
 * looked up again on every resume before the cover, texts, reseller grid and reading progress are
 * filled in. onActivityCreated must run first: it sets up the action bar and finds the views that
 * onResume later fills. A touch released on the cover opens the book through
 * ControllerBookContent.
 */
package com.meldalio.tolino.econtent.fragments;

import android.app.ActionBar;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldalio.commons.interfaces.Navigable;
import com.meldalio.commons.ui.CircularProgressIndicator;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.tolino.android.controller.ControllerBookContent;
import com.meldalio.tolino.android.fragment.ResellersListAdapter;
import com.meldalio.tolino.android.provider.CoverImageProvider;
import com.meldalio.tolino.android.ui.views.CoverImageView;

import de.meldalio.epub.R;
import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.beans.BeanResellerInformation;
import de.meldalio.mesh.beans.BookItem;
import de.meldalio.mesh.beans.BookStatistics;

import java.util.Date;
import java.util.List;

/**
 * Fragment for Book Detail Page
 */
public class BookDetailPageFragment extends Fragment implements Navigable {

    /**
     * Pattern handed to android.text.format.DateFormat.format for the last-read line: two-digit
     * day and month, four-digit year, separated by dots.
     */
    private static final String DATE_FORMAT = "dd.MM.yyyy";
    /**
     * Context for display current book
     */
    private String bookItemId;
    /**
     * Loaded from DataFacade on every onResume, then read by populateViews and by the cover touch
     * listener.
     */
    private BeanDeliverable bookItem;

    /**
     * Progress view
     */
    private CircularProgressIndicator bookProgress;

    /**
     * Content views
     */
    private CoverImageView bookDetailPageAuthorCover;
    private TelekomTextView bookDetailPageAuthor;
    private TelekomTextView bookDetailPageTitle;
    private TelekomTextView bookDetailPageBookType;
    private TelekomTextView bookDetailPageLastReadDate;
    private GridView resellersGridView;
    private TextView bookDetailPageReseller;

    /**
     * Provide access to images
     */
    protected CoverImageProvider<Bitmap> imageProvider;

    /**
     * Text formats
     */
    private String bookSizeTextFormat;
    private String bookTypeTextFormat;
    private String bookLastReadTextFormat;

    private final DateFormat dateFormatter = new DateFormat();

    /**
     * Called on every resume, after populateViews, so the progress indicator is set even when no
     * book was found.
     */
    private void calculateBookStatistics() {

        final BookItem bookAsItem = DataFacade.convertDeliverableToBookItem(this.bookItem);
        if (bookAsItem.getId() == null || bookAsItem.getId().length() == 0) {
            // getBookStatistics parses the id with Long.parseLong, so a null or empty id would
            // throw there; such a book shows zero progress instead.
            bookProgress.setProgress(0);
            return;
        }
        final BookStatistics bookStatistics = getStatistics(bookAsItem);
        final int progress = bookStatistics.getProgress();
        bookProgress.setProgress(progress);

    }

    private void handleArguments() {

        // Reads the custom view that initActionbar installed, so initActionbar must run before
        // this.
        final ActionBar actionBar = getActivity().getActionBar();
        final View v = actionBar.getCustomView();
        ((TextView) v.findViewById(de.meldalio.epub.R.id.title)).setText(getString(R.string.book_detail_page_action_bar_title));

        // getArguments() must be non-null and carry the id under the shelf fragment's key; a
        // missing key leaves bookItemId null, and onResume then skips the lookup.
        bookItemId = getArguments().getString(EBooksShelfFragment.BOOK_ITEM_ID);

    }

    /**
     * Public entry point that only delegates to getBookStatistics.
     */
    public BookStatistics getStatistics(final BookItem bookItem) {

        final BookStatistics result = getBookStatistics(bookItem);

        return result;
    }

    /**
     * Gets book statistics {@link BookStatistics} for given book
     * 
     * @param item
     *            {@link BookItem} witch statistics should be provided
     * @return book statistics object {@link BookStatistics}
     */
    private BookStatistics getBookStatistics(final BookItem item) {
        BookStatistics result = null;

        // item.getId() must be numeric text, because it is parsed to a long for the lookup.
        final BeanDeliverable bookDetails = DataFacade.getDeliverable(Long.parseLong(item.getId()));

        if (bookDetails != null) {
            // Progress is presented as a percentage of read pages
            final int pageCount = bookDetails.getPageCount();
            final int currentPage = bookDetails.getCurrentPage();

            int progress = 0;
            if (pageCount > 0 && currentPage > 0) {
                // The division is done in double, because int division would give 0 whenever
                // currentPage < pageCount. Example: page 100 of 250 gives 100 * 0.4 = 40. Page 1
                // of 3 gives 33.33, which the cast truncates to 33.
                progress = (int) (100 * ((double) currentPage / pageCount));
            }

            // Only the progress value is computed. The other numeric arguments are passed as 0.
            result = new BookStatistics(0, progress, 0, item);

        } else {
            // An unknown deliverable yields a progress of 0.
            result = new BookStatistics(0, 0, 0, item);
        }

        return result;
    }

    /**
     * Initialize views
     */
    private void initViews() {
        // A new provider is created each time the views are initialised and passed to the cover
        // view in populateViews.
        imageProvider = new CoverImageProvider<Bitmap>();

        bookDetailPageAuthorCover = (CoverImageView) getView().findViewById(R.id.book_detail_page_cover);

        bookDetailPageAuthor = (TelekomTextView) getView().findViewById(R.id.book_detail_page_author);

        bookDetailPageTitle = (TelekomTextView) getView().findViewById(R.id.book_detail_page_title);

        bookDetailPageBookType = (TelekomTextView) getView().findViewById(R.id.book_detail_page_type);

        bookDetailPageLastReadDate = (TelekomTextView) getView().findViewById(R.id.book_detail_page_last_read);

        bookProgress = (CircularProgressIndicator) getView().findViewById(R.id.stats_progress);

        bookDetailPageReseller = (TextView) getView().findViewById(R.id.book_detail_page_reseller);

        bookSizeTextFormat = getString(R.string.book_detail_page_size);
        bookTypeTextFormat = getString(R.string.book_detail_page_type);
        bookLastReadTextFormat = getString(R.string.book_detail_page_last_read);

        resellersGridView = (GridView) getView().findViewById(R.id.resellers_list_view);

    }

    /**
     * Initialize listeners
     */
    private void initViewsListeners() {
        // Returning true for every event consumes the whole gesture, including ACTION_DOWN.
        // Without that the view would not receive the later ACTION_UP.
        bookDetailPageAuthorCover.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Uses the bookItem loaded by the latest onResume, so the book opened is the
                    // one currently shown.
                    ControllerBookContent.openBook(getActivity(), bookItem);
                }
                return true;
            }
        });

    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The action bar has to be set up before handleArguments, which writes the title into the
        // custom view installed here. The views must be found before listeners are attached to
        // them.
        initActionbar();

        handleArguments();
        initViews();
        initViewsListeners();

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_book_detail_page, container, false);

    }

    @Override
    public void onResume() {
        super.onResume();

        // The book is fetched again on each resume, so the page shows current data whenever the
        // fragment returns to the foreground.
        if (bookItemId != null) {
            bookItem = DataFacade.getDeliverable(bookItemId);
        }

        if (bookItem != null) {
            populateViews();
        }

        calculateBookStatistics();

    }

    /**
     * Accomplish filling of views with data
     */
    private void populateViews() {

        // The scaled cover is preferred. The front cover is used only when the scaled URL is null,
        // not when it is empty.
        String coverUri = bookItem.getScaledcoverUrl();

        if (coverUri == null) {
            coverUri = bookItem.getFrontcoverUrl();
        }

        // The cover view receives the chosen URL, the publishing type, status flags taken from the
        // item (the local-content flag negated), and the author and title strings.
        bookDetailPageAuthorCover.initializeForBookCover(imageProvider, coverUri, bookItem.getPublishingType(), bookItem.isNew(), bookItem.isCurrenReading(), !bookItem.hasLocalContent(), true, bookItem.getAuthorString(), bookItem.getTitle(), false);

        bookDetailPageAuthor.setText(bookItem.getAuthorString());
        bookDetailPageTitle.setText(bookItem.getTitle());
        // The enum constant's name() is inserted into the localized type format string.
        bookDetailPageBookType.setText(String.format(bookTypeTextFormat, bookItem.getType().name()));

        // The last-read value is treated as epoch milliseconds. The text is formatted even when
        // the value is 0, and the line is then hidden just below.
        bookDetailPageLastReadDate.setText(String.format(bookLastReadTextFormat, dateFormatter.format(DATE_FORMAT, new Date(bookItem.getLastReadDate()))));

        if (TextUtils.isEmpty(bookItem.getAuthorString())) {
            bookDetailPageAuthor.setVisibility(View.GONE);
        }

        // A last-read value of 0 hides the date line, and any other value shows it.
        if (bookItem.getLastReadDate() == 0) {
            bookDetailPageLastReadDate.setVisibility(View.GONE);
        } else {
            bookDetailPageLastReadDate.setVisibility(View.VISIBLE);
        }

        final List<BeanResellerInformation> associatedResellers = bookItem.getAssociatedResellers();

        boolean sideloadedBook = bookItem.isOfflineEdata();

        // The reseller grid and its label are shown together only when the list is non-empty and
        // the book is not offline edata. Otherwise both are hidden.
        if (associatedResellers != null && associatedResellers.size() > 0 && !sideloadedBook) {
            final ResellersListAdapter adapter = new ResellersListAdapter(getActivity(), associatedResellers);
            resellersGridView.setAdapter(adapter);
            resellersGridView.setVisibility(View.VISIBLE);
            bookDetailPageReseller.setVisibility(View.VISIBLE);

        } else {
            resellersGridView.setVisibility(View.GONE);
            bookDetailPageReseller.setVisibility(View.GONE);
        }
    }

    @Override
    public void initActionbar() {

        final ActionBar actionBar = getActivity().getActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);

        // Only the custom view is displayed, so the title and back control come from the
        // actionbar_title layout set next.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(de.meldalio.epub.R.layout.actionbar_title);
        if (!actionBar.isShowing()) {
            actionBar.show();
        }

        // The home button is found through the activity after setCustomView, because it belongs to
        // the custom layout just installed.
        final ImageButton ib = (ImageButton) getActivity().findViewById(de.meldalio.epub.R.id.home_button);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The back control just forwards to the activity's back handling.
                getActivity().onBackPressed();

            }
        });

    }

}
