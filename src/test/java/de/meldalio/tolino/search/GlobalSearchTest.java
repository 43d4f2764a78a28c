/*
 * Runs GlobalSearchActivity under Robolectric against rows written straight into the books
 * database. Each test types a term and presses Enter, then checks suggestions, result counts and
 * sections, the shop count request, the stored recent terms and the intents that tapping a book or
 * the shop footer starts. Search work runs on AsyncTasks, so results reach the views from other
 * threads. waitFor therefore polls while idling the main looper, and holdSearchTasks holds those
 * tasks until a test releases them. Shop checks compare against ReplacementServer's base URL and
 * its logged requests.
 */
package de.meldalio.tolino.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldalio.tolino.android.NavigationActivity;
import com.meldalio.tolino.econtent.Screens;

import de.meldalio.mesh.persistence.db.DbHelper;
import de.meldalio.tolino.search.business.model.SearchResult;
import de.meldalio.tolino.search.business.model.SectionContentItem;
import de.meldalio.tolino.search.business.read.BeanSearchResult;
import de.meldalio.tolino.search.persistence.SearchedTermsManager;
import de.meldalio.tolino.search.ui.activity.GlobalSearchActivity;
import de.meldalio.tolino.search.ui.adapter.SectionedListAdapter;
import de.meldalio.tolino.search.ui.fragments.TabCategoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubs.server.ReplacementServer;

/** The global search as the side menu opens it, on books in the books database. */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchTest {

    /**
     * Inserts one publishing row and one deliverable row, linked by fkeyPublishing and the shared
     * publishingId "p" + id. Then, for each author, it inserts an author row and a relation row
     * naming author, deliverable and publishing; every call adds new author rows, even for a name
     * already present. Returns the deliverable's primary key, which the reader intent is checked
     * against.
     */
    private static long book(DbHelper db, String id, String title, int publishingType, String path, String... authors) {
        ContentValues p = new ContentValues();
        p.put("publishingId", "p" + id);
        p.put("title", title);
        p.put("type", publishingType);
        long pkPublishing = db.insert("publishings", p);
        ContentValues d = new ContentValues();
        d.put("deliverableId", id);
        d.put("title", title);
        d.put("contentFormat", 0);
        d.put("publishingId", "p" + id);
        d.put("fkeyPublishing", pkPublishing);
        d.put("contentPath", path);
        long pkDeliverable = db.insert("deliverables", d);
        for (String author : authors) {
            ContentValues a = new ContentValues();
            a.put("name", author);
            long pkAuthor = db.insert("authors", a);
            ContentValues r = new ContentValues();
            r.put("fkeyAuthor", pkAuthor);
            r.put("fkeyDeliverable", pkDeliverable);
            r.put("fkeyPublishing", pkPublishing);
            db.insert("allauthorPublishingRelations", r);
        }
        return pkDeliverable;
    }

    /**
     * Polls up to 500 times, 20 ms apart (about 10 s), idling the main looper each round so
     * results posted from background threads are delivered; the final assertTrue fails the test if
     * the condition never held.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** The search tasks queued from now on wait until the returned latch is counted down. */
    private static CountDownLatch holdSearchTasks() {
        final CountDownLatch typed = new CountDownLatch(1);
        final ExecutorService worker = Executors.newSingleThreadExecutor();
        // Each task first blocks the single worker thread on the latch, so no queued task runs
        // until countDown; afterwards they run one at a time in queue order. An interrupt while
        // waiting becomes an unchecked exception.
        ShadowPausedAsyncTask.overrideExecutor(r -> worker.execute(() -> {
            try {
                typed.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            r.run();
        }));
        return typed;
    }

    @Test
    public void theFooterOpensTheShopOnItsSearchForTheTerm() throws Exception {
        Screens screens = new Screens();
        Application app = screens.app;
        book(DbHelper.getInstance(app), "gs4", "Garden Notes", 3, "/books/garden.epub", "Ann Sea");
        GlobalSearchActivity search = Robolectric.buildActivity(GlobalSearchActivity.class,
                new Intent(app, GlobalSearchActivity.class).putExtra("brand_name", "ottomedia")).setup().get();
        AutoCompleteTextView box = (AutoCompleteTextView) search.findViewById(R.id.search_box);
        box.setText("garden");
        // Down and up are both sent as from a real key; the tests that send only ACTION_UP show
        // the release alone starts a search.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> search.findViewById(R.id.search_go_to_shop) != null);
        search.findViewById(R.id.search_go_to_shop).performClick();

        // the activity the tap starts shows the shop on its search page, which lists the hit
        Intent shop = shadowOf(app).getNextStartedActivity();
        // Resolving through the package manager checks the target class whether the intent names
        // it directly or only by an action.
        assertEquals(NavigationActivity.class.getName(), app.getPackageManager().resolveActivity(shop, 0).activityInfo.name);
        WebView web = screens.shopPage(screens.navigation(shop));
        assertEquals(ReplacementServer.BASE + "/shop/search?q=garden", shadowOf(web).getLastLoadedUrl());
        // The expected title is not the local book's, so the match must come from the page fetched
        // from the server's shop search.
        assertTrue(Screens.fetch(shadowOf(web).getLastLoadedUrl(), null).contains("Garden Birds"));
    }

    @Test
    public void theBooksFooterShowsTheShopsHitCount() throws Exception {
        Application app = new Screens().app;
        book(DbHelper.getInstance(app), "gs5", "Garden Notes", 3, "/books/garden.epub", "Ann Sea");
        GlobalSearchActivity search = Robolectric.buildActivity(GlobalSearchActivity.class,
                new Intent(app, GlobalSearchActivity.class).putExtra("brand_name", "ottomedia")).setup().get();
        AutoCompleteTextView box = (AutoCompleteTextView) search.findViewById(R.id.search_box);
        // as on a device, the search tasks finish after the results tab is in place
        final CountDownLatch typed = holdSearchTasks();
        box.setText("garden");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
        typed.countDown();
        waitFor(() -> search.findViewById(R.id.text_number_of_items_found) != null);
        TextView hits = (TextView) search.findViewById(R.id.text_number_of_items_found);
        // Polled apart from the view itself, since the footer can exist before its count text is
        // set.
        waitFor(() -> hits.getText().toString().startsWith("1 hits"));
    }

    @Test
    public void closingTheDrawerOfTheListedSectionsCallsBack() throws Exception {
        Application app = new Screens().app;
        DbHelper db = DbHelper.getInstance(app);
        book(db, "gs7", "Heron Tales", 3, "/books/heron.epub", "Finn Gray");
        book(db, "gs8", "Heron plan", 0, "/docs/heron.pdf", "Me");
        GlobalSearchActivity search = Robolectric.buildActivity(GlobalSearchActivity.class,
                new Intent(app, GlobalSearchActivity.class).putExtra("brand_name", "ottomedia")).setup().get();
        AutoCompleteTextView box = (AutoCompleteTextView) search.findViewById(R.id.search_box);
        final CountDownLatch typed = holdSearchTasks();
        box.setText("heron");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
        typed.countDown();
        // Four rows without footers: a header and one hit for each of the two sections.
        waitFor(() -> {
            ListView shown = (ListView) search.findViewById(R.id.category_list_view);
            return shown != null && shown.getCount() - shown.getFooterViewsCount() == 4;
        });

        // one book section and one documents section
        ListView list = (ListView) search.findViewById(R.id.category_list_view);
        // A ListView with footer views wraps its adapter in a HeaderViewListAdapter, so the
        // sections adapter is the wrapped one.
        SectionedListAdapter sections = (SectionedListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        final boolean[] closed = {false};
        // The callback must have run before closeDrawer returns, since closed is checked at once
        // with no waiting.
        sections.closeDrawer(() -> closed[0] = true);
        assertTrue(closed[0]);
    }

    @Test
    public void aBookWithTwoAuthorsIsSuggestedAndListedOnce() throws Exception {
        Application app = new Screens().app;
        // Two authors give two relation rows for one deliverable, which the suggestion and result
        // counts below must not double.
        book(DbHelper.getInstance(app), "gs6", "Quillwort Tales", 3, "/books/quillwort.epub", "Finn Gray", "Ida Ivers");
        GlobalSearchActivity search = Robolectric.buildActivity(GlobalSearchActivity.class,
                new Intent(app, GlobalSearchActivity.class).putExtra("brand_name", "ottomedia")).setup().get();
        AutoCompleteTextView box = (AutoCompleteTextView) search.findViewById(R.id.search_box);
        // The filter is asked again on each round, as its results are published asynchronously;
        // one suggestion is expected, not one per author.
        waitFor(() -> {
            ((Filterable) box.getAdapter()).getFilter().filter("quill");
            return box.getAdapter().getCount() > 0;
        });
        assertEquals(1, box.getAdapter().getCount());
        box.setText("quillwort");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Waiting past "[0]" lets the asynchronous count land; "[2]" would mean the book was
        // listed once per author.
        waitFor(() -> search.findViewById(R.id.search_results_header_book_count) != null
                && !"[0]".equals(((TextView) search.findViewById(R.id.search_results_header_book_count)).getText().toString()));
        assertEquals("[1]", ((TextView) search.findViewById(R.id.search_results_header_book_count)).getText().toString());
    }

    @Test
    public void aTermFindsBooksKeepsTheTermAndOpensTheReader() throws Exception {
        final ReplacementServer server = ReplacementServer.start();
        server.reset();
        Application app = RuntimeEnvironment.getApplication();
        DbHelper db = DbHelper.getInstance(app);
        // The deliverable key is kept to find the book's row and to check the reader intent's
        // extra.
        final long quillwortBook = book(db, "gs1", "Quillwort Tales", 3, "/books/quillwort.epub", "Finn Gray");
        book(db, "gs2", "Quillwort plan", 0, "/docs/quillwort.pdf", "Me");
        book(db, "gs3", "Sea Stories", 3, "/books/sea.epub", "Ann Sea");

        final GlobalSearchActivity activity = Robolectric.buildActivity(GlobalSearchActivity.class,
                new Intent(app, GlobalSearchActivity.class).putExtra("brand_name", "ottomedia")).setup().get();
        final AutoCompleteTextView box = (AutoCompleteTextView) activity.findViewById(R.id.search_box);

        // autocomplete offers titles
        waitFor(() -> {
            ((Filterable) box.getAdapter()).getFilter().filter("quill");
            return box.getAdapter().getCount() == 2;
        });

        // a blank term starts no search: the result tabs stay hidden
        box.setText("   ");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.search_results_header).getVisibility());

        // as on a device, the search tasks finish after the results tab is in place
        final CountDownLatch typed = holdSearchTasks();
        // The padded term is expected back trimmed: in the count query, the shop extra and the
        // recent terms.
        box.setText("  quillwort ");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
        typed.countDown();
        final TextView booksCount = (TextView) activity.findViewById(R.id.search_results_header_book_count);
        waitFor(() -> !"[0]".equals(booksCount.getText().toString()));
        // Both Quillwort rows count here, the one inserted with type 3 and the one with type 0.
        assertEquals("[2]", booksCount.getText().toString());

        // one book section and one documents section, each with its header
        final ListView list = (ListView) activity.findViewById(R.id.category_list_view);
        ListAdapter adapter = list.getAdapter();
        assertEquals(4, adapter.getCount() - list.getFooterViewsCount());

        // the shop hit count is asked for the trimmed term
        waitFor(() -> server.lastRequest("GET", "/shop/search/count") != null);
        assertEquals("q=quillwort", server.lastRequest("GET", "/shop/search/count").query);

        // the term is kept among the recent terms
        waitFor(() -> new SearchedTermsManager(activity).loadSearchedTerms().size() == 1);

        // tapping the book opens the reader
        int bookRow = -1;
        // Only SectionContentItem rows carry a search result, headers do not; the row whose
        // deliverable key matches is chosen, and bookRow stays -1 if none does.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof SectionContentItem) {
                SearchResult<?> r = (SearchResult<?>) ((SectionContentItem<?>) item).getItem();
                if (((BeanSearchResult) r.getSearchResultItem()).getDeliverablePrimaryKey() == quillwortBook) {
                    bookRow = i;
                }
            }
        }
        // The row's view is built from the adapter so the click reaches the list's item click
        // listener with that position and id.
        list.performItemClick(adapter.getView(bookRow, null, list), bookRow, bookRow);
        Intent reader = shadowOf(app).getNextStartedActivity();
        assertEquals(TabCategoryFragment.ACTION_START_READER_FROM_DELIVERABLE_WITH_BRAND, reader.getAction());
        // The -1 default makes a missing extra fail the comparison with the real key.
        assertEquals(quillwortBook, reader.getLongExtra(TabCategoryFragment.EXTRA_PK_DELIVERABLE, -1));

        // the footer opens the book shop with the term
        activity.findViewById(R.id.search_go_to_shop).performClick();
        Intent shop = shadowOf(app).getNextStartedActivity();
        assertEquals(TabCategoryFragment.BOOKS_FOR_PARTNERS, shop.getAction());
        assertEquals("quillwort", shop.getStringExtra(TabCategoryFragment.LAUNCH_BOOKS_SHOP_DEEP_LINK));

        // clearing the term shows the recent terms again, the new one among them
        activity.findViewById(R.id.clear_search).performClick();
        waitFor(() -> activity.findViewById(R.id.items) != null
                && ((ViewGroup) activity.findViewById(R.id.items)).getChildCount() == 1);
        ViewGroup items = (ViewGroup) activity.findViewById(R.id.items);
        // The term text sits in the second child of the first child of the row.
        assertEquals("quillwort", ((TextView) ((ViewGroup) ((ViewGroup) items.getChildAt(0)).getChildAt(0))
                .getChildAt(1)).getText().toString());
    }
}
